/*
 * Shows the user's favorite lists as pages of tiles and, in add mode, lets a branch passed in the
 * intent be added to one of them. On every resume the lists are reloaded from OZAccount, and
 * LoadFavoriten builds a new PageAdapter over that same list object. The adapter calls back into
 * neueListe, delFavorit and setPagePosition. A new list entered in the overlay is saved at once,
 * while deletions made in edit mode are saved only when the edit button is pressed again.
 */
package de.ixdavex.android.oeffnungszeiten.favoriten;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import de.ixdavex.android.oeffnungszeiten.ui.imprint.ImprintActivity;
import de.ixdavex.android.oeffnungszeiten.R;
import de.ixdavex.android.oeffnungszeiten.service.FilialeDetailElement;
import de.ixdavex.android.oeffnungszeiten.service.FilialeElement;
import de.ixdavex.android.oeffnungszeiten.service.OZAccount;
import de.ixdavex.android.oeffnungszeiten.service.SucheElement;

import java.util.ArrayList;

public class FavoritenView extends Activity implements View.OnClickListener{

	ViewPager mViewPager;
	/**
	 * Replaced by every LoadFavoriten call, and still null if the first load found no lists.
	 */
	PageAdapter adapter;
	
	private ArrayList<SucheElement> favoriten;
	/**
	 * 0 for show and 1 for edit; each new adapter gets it, so freshly built pages show or hide
	 * their delete buttons to match.
	 */
	private int edit = 0;
	private Button btnBearbeiten;
	private EditText txtSuche;
	/**
	 * Overlay holding the name field and the save and cancel buttons for a new list.
	 */
	private RelativeLayout layoutOverlay; 
	private Button btnLAbbrechen;
	private Button btnLSpeichern;
	private Button btnNeueListe;
	private FilialeDetailElement filiale;
	private ImageView txtFavoriten;
	private LinearLayout layoutKeineListe;
	/**
	 * The "type" intent extra: "add" means a branch was passed in to be added. The adapter treats
	 * any value other than "show" as add mode.
	 */
	private String type;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        
        setContentView(R.layout.favoritenview);
        
        Bundle extras = getIntent().getExtras();
        // The type extra is required, because a missing value makes equals throw.
        this.type = extras.getString("type");
        if(this.type.equals("add")){
        	// Modus Filiale hinzufügen
        	this.filiale = (FilialeDetailElement) extras.getSerializable("filiale");
        }
       
        
        this.layoutKeineListe = (LinearLayout) findViewById(R.id.layoutKeineListe);
        this.txtSuche = (EditText) findViewById(R.id.txtSuche);
        
        this.btnNeueListe = (Button) findViewById(R.id.btnNeueListe);
        this.btnNeueListe.setOnClickListener(this);
        
        this.btnLSpeichern = (Button) findViewById(R.id.btnLSpeichern);
        this.btnLSpeichern.setOnClickListener(this);
        
        this.btnLAbbrechen = (Button) findViewById(R.id.btnLAbbrechen);
        this.btnLAbbrechen.setOnClickListener(this);
        
        this.layoutOverlay = (RelativeLayout) findViewById(R.id.layoutOverlay);
        
        this.btnBearbeiten = (Button) findViewById(R.id.btnBearbeiten);
        this.btnBearbeiten.setOnClickListener(this);
        
        this.txtFavoriten = (ImageView) findViewById(R.id.txtFavoriten);
        
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        
        Button b = (Button) findViewById(R.id.btnInfo);
        b.setOnClickListener(this);
        
        b = (Button) findViewById(R.id.btnBack);
        b.setOnClickListener(this);
        
        Tracker easyTracker = GoogleAnalytics.getInstance(this).getTracker("UA-XXXXXXXX-X");
	    easyTracker.send(MapBuilder.createAppView()
	    		.set("&cd", "Favoriten View")
	    		.build());
        
    }
    
    
    private void LoadFavoriten(){
    	
    	// With no lists and edit mode off, only the empty-state layout is shown. In edit mode the
    	// pager stays visible even after the last list has been deleted.
    	if(this.favoriten.size() <= 0 && this.edit != 1){
                
            this.mViewPager.setVisibility(View.INVISIBLE);
            this.layoutKeineListe.setVisibility(View.VISIBLE);
            this.txtFavoriten.setVisibility(View.INVISIBLE);
            this.btnBearbeiten.setVisibility(View.INVISIBLE);
        }else{
        	// Favoriten Laden
        	this.layoutKeineListe.setVisibility(View.GONE);
        	this.txtFavoriten.setVisibility(View.VISIBLE);
        	this.btnBearbeiten.setVisibility(View.VISIBLE);
        	
        	this.mViewPager.setVisibility(View.VISIBLE);
        	// A new adapter is built instead of updating the old one, so the pager builds every
        	// page again and callers must restore the current page themselves.
        	this.adapter = new PageAdapter(this);
        	this.adapter.setFavoriten(favoriten);
        	this.adapter.setMode(edit);
        	this.adapter.setType(this.type);
        	// Filiale übergeben?
        	if(this.type.equals("add")){
        		this.adapter.setFiliale(this.filiale);
        	}
            
            this.mViewPager.setAdapter(adapter);
            mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

				@Override
				public void onPageScrollStateChanged(int arg0) {
					
				}

				@Override
				public void onPageScrolled(int arg0,
						float arg1, int arg2) {
					Log.i("PageListener","pageScrolled : "+arg0+" : "+arg2);
					
				}

				@Override
				public void onPageSelected(int arg0) {
					
				}});
            
        } 	
    	
    	
    }
    
    @Override
    protected void onResume(){
    	
    	super.onResume();
    	
    	// Reloads on each resume, because FavoritView and the add flow in PageAdapter save their
    	// changes to storage while this activity is in the background.
    	this.favoriten = OZAccount.loadFavoriten(this);
    	LoadFavoriten();
    	
    	
    }

	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		
			case R.id.btnInfo:
				Intent intent = new Intent(this, ImprintActivity.class);
				startActivity(intent);
				overridePendingTransition( R.anim.grow , R.anim.shrink );
				break;
			case R.id.btnBack:
				finish();
				break;

			case R.id.btnLAbbrechen:
				this.layoutOverlay.setVisibility(View.GONE);
				break;
			case R.id.btnLSpeichern:
				this.layoutOverlay.setVisibility(View.GONE);
				// Read before the new list is added, so it holds the last page index. Example: 8
				// lists give getCount 1 and page 0, and the ninth list lands on page 0. If no
				// adapter exists yet, getCount throws and page stays 1.
				int page = 1;
				try{
					page = this.adapter.getCount() - 1;
				}catch(Exception ex){}
				// The new list takes the overlay text as its name, empty strings for the other two
				// fields and no branches, and is saved right away.
				this.favoriten.add(new SucheElement(this.txtSuche.getText().toString(),"","",new ArrayList<FilialeElement>()));
				OZAccount.saveFavoriten(this, this.favoriten);
				this.LoadFavoriten();
				mViewPager.setCurrentItem(page); 
				break;
			case R.id.btnNeueListe:
				this.layoutOverlay.setVisibility(View.VISIBLE);
				break;
			case R.id.btnBearbeiten:
				// Entering edit mode shows the delete buttons of pages already built and sets the
				// mode for pages built later. Leaving it saves the removals made through
				// delFavorit and rebuilds the pager.
				if(this.edit == 0){
					
					this.btnBearbeiten.setBackgroundResource(R.drawable.btnfertig);
					this.adapter.showDelButtons();
					this.adapter.setMode(1);
					this.edit = 1;
					
				}else{
					OZAccount.saveFavoriten(this, this.favoriten);
					
					this.btnBearbeiten.setBackgroundResource(R.drawable.btnbearbeiten);
					this.adapter.hideDelButtons();
					this.edit = 0;
					
					this.LoadFavoriten();
				}
				break;
		
		}
		
	}


	/**
	 * Called by the adapter's new-list tile to open the naming overlay.
	 */
	public void neueListe() {
		this.layoutOverlay.setVisibility(View.VISIBLE);
	}


	public void buttonClicked(View v) {
		
	}


	/**
	 * Called by the adapter for each page it builds, and only writes a log entry.
	 */
	public void setPagePosition(int i) {
		Log.i("PAGE Position",i+"");
	}
	
	/**
	 * Called by a tile's delete button with the list's index in favoriten. It removes the list in
	 * memory only, rebuilds the adapter and returns to the page that was shown before; the removal
	 * is stored when edit mode ends.
	 */
	public void delFavorit(int i){
		Log.i("DELFAVORITE","I:"+i);

		int page = 1;
		try{
			page = mViewPager.getCurrentItem();
		}catch(Exception ex){}
		
		this.favoriten.remove(i);
		
		this.LoadFavoriten();
		
		mViewPager.setCurrentItem(page); 
	}
	

}
