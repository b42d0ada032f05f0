/*
 * Shows the branches stored in one favorite list and lets the user delete some of them. onCreate
 * reads the list, the whole favorites collection and the list's index from the intent extras, then
 * reloadListe binds the branches to the ListView. Each row starts a background thread that fetches
 * the branch's current status and may tint the row. The Bearbeiten button switches between show
 * and edit mode and re-renders through reloadListe; deletions change the collection in memory and
 * are stored through OZAccount.saveFavoriten only when edit mode is left.
 */
package de.ixdavex.android.oeffnungszeiten.favoriten;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import de.ixdavex.android.oeffnungszeiten.ui.details.DetailsActivity;
import de.ixdavex.android.oeffnungszeiten.ui.imprint.ImprintActivity;
import de.ixdavex.android.oeffnungszeiten.R;
import de.ixdavex.android.oeffnungszeiten.service.AuthElement;
import de.ixdavex.android.oeffnungszeiten.service.FilialeDetailElement;
import de.ixdavex.android.oeffnungszeiten.service.OZAccount;
import de.ixdavex.android.oeffnungszeiten.service.OZService;
import de.ixdavex.android.oeffnungszeiten.service.SucheElement;
import de.ixdavex.android.oeffnungszeiten.service.TextFitTextView;

import java.util.ArrayList;
import java.util.List;

public class FavoritView extends Activity implements View.OnClickListener{

	private SucheElement favoritElement;
	private List<FilialeDetailElement> filialen;
	/**
	 * Shared by all row loader threads: once OZService.auth succeeds, later rows skip the
	 * handshake, while a failed auth leaves it false so the next row tries again.
	 */
	private boolean authenticated;
	private Button btnBearbeiten;
	/**
	 * The whole collection and the index of the shown list in it; this collection is what
	 * saveFavoriten stores, so edits must be written into favoriten.get(favPos).
	 */
	private ArrayList<SucheElement> favoriten;
	private int favPos;
	/**
	 * 0 means show mode and 1 means edit mode; only btnBearbeiten toggles it.
	 */
	private int edit = 0;
	
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.favoritview);

        
        
        
        Button b = (Button) findViewById(R.id.btnBack);
        b.setOnClickListener(this);
        
        b = (Button) findViewById(R.id.btnInfo);
        b.setOnClickListener(this);
        this.btnBearbeiten = (Button) findViewById(R.id.btnBearbeiten);
        this.btnBearbeiten.setOnClickListener(this);
        
        // Extras holen
        Bundle extras = getIntent().getExtras();
        // All three extras are expected; if the extras bundle or favorit is missing, this line or
        // getName below throws.
        this.favoritElement = (SucheElement) extras.getSerializable("favorit");
        this.favoriten = (ArrayList<SucheElement>) extras.getSerializable("favoriten");
        this.favPos = extras.getInt("pos");
    	Log.i("FAVPOS","POS:"+this.favPos);
        TextFitTextView txt = (TextFitTextView) findViewById(R.id.txtHeader);
        txt.setText(this.favoritElement.getName());
        txt.setMinEms(12);
        txt.setFitTextToBox(true);
        
        // The list that row deletions remove from and that every reloadListe call here is given.
        this.filialen = this.favoritElement.getDFilialen();
        reloadListe(this.filialen,"show");
        
        // Sends a screen view to Google Analytics, with the screen name carried in the &cd
        // parameter.
        Tracker easyTracker = GoogleAnalytics.getInstance(this).getTracker("UA-XXXXXXXX-X");
	    easyTracker.send(MapBuilder.createAppView()
	    		.set("&cd", "Favoritenliste View")
	    		.build());
    }
    
    
    /**
     * Rendert die Suchliste und zeigt die uebergebene Liste der Filialen an
     * @param resultsList anzuzeigende Filialen
     * @param type "edit" zeigt die Loeschbuttons, sonst werden sie ausgeblendet
     */
    public void reloadListe(final List<FilialeDetailElement> resultsList,final String type){
    	
    	
    	// Liste generieren
    	ArrayAdapter<FilialeDetailElement> adapter = 
    			new ArrayAdapter<FilialeDetailElement>(this, R.layout.sucheview, resultsList){
    		
    		
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
			
				// Inflates a new row on every call instead of reusing convertView, so each getView
				// call also starts a new status thread for that row.
				final View row = getLayoutInflater().inflate(R.layout.sucherowedit, parent, false);
				final FilialeDetailElement entry = resultsList.get(position);

				TextView txt = (TextView) row.findViewById(R.id.txtName);
				txt.setText(entry.getSName());
				
				txt = (TextView) row.findViewById(R.id.txtAdresse);
				txt.setText(entry.getAdresse());
				
				txt = (TextView) row.findViewById(R.id.txtAdresse2);
				txt.setText(entry.getLName());
				
				txt = (TextView) row.findViewById(R.id.txtEntfernung);
				// getEntfernung must be a numeric string; for example "1.5" is shown as 1.50km,
				// with the default locale's decimal separator. Any other string throws
				// NumberFormatException.
				txt.setText(String.format("%.2fkm",Float.parseFloat(entry.getEntfernung())));
				
				if(type.equals("edit")){
					Button b = (Button) row.findViewById(R.id.btnDel);
					b.setVisibility(View.VISIBLE);
					b.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							
							// Removes the branch by its row position and rebinds the whole list,
							// so the rows after it get new positions.
							FavoritView.this.filialen.remove(position);
							// Puts the edited list onto the collection entry, so the next
							// saveFavoriten call stores the deletion.
							favoriten.get(favPos).setDFilialen(FavoritView.this.filialen);
							
							reloadListe(FavoritView.this.filialen,type);
							
						}});
				}else{
					Button b = (Button) row.findViewById(R.id.btnDel);
					b.setVisibility(View.GONE);
				}
				
				// Filialstatus Laden
				Thread t = new Thread(null,
						new Runnable(){
    					
							public void run(){
								
			    				
			    				OZService service = new OZService(FavoritView.this);
			    				// connectToServer returns a session id and an auth code, and the
			    				// result of auth is stored in the shared flag.
			    				if(FavoritView.this.authenticated == false){
			    					final AuthElement ae = service.connectToServer();
			    					Log.i("SID","SID:"+ae.getSid());
			    					FavoritView.this.authenticated =  service.auth(ae.getSid(),ae.getAuthCode());
			    				}
			    				if(FavoritView.this.authenticated == true){
			    					// Loads fresh branch data by id; the row object only carries
			    					// the values that were saved in the list.
			    					final FilialeDetailElement fe = service.getFiliale(entry.getId());
			    					// Views may only be changed on the UI thread, so the tint is
			    					// posted there.
			    					runOnUiThread(new Runnable(){
				    					
				    					public void run(){
				    					
				    						if(fe != null){
				    							// A null result or any status other than "0" keeps
				    							// the default background; "0" switches the row to
				    							// listebg2.
				    							if(fe.getOffen().equals("0")){
				    								RelativeLayout layout = (RelativeLayout) row.findViewById(R.id.rowBG);
				    								layout.setBackgroundResource(R.drawable.listebg2);
				    							}
				    						}
				    					}
				    				});
			    					
			    				}
			    				
								
							}
    					
    					}
    			,"Load");
    			t.start();
				
				return row;
			}  		
    	};
    	    	
    	
    	// A new adapter and a new item listener are installed on every reload.
    	ListView list = (ListView) findViewById(R.id.listView);
    	list.setAdapter(adapter);
    	// ItemListener
    	list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				
				// Detailansicht oeffnen
				FilialeDetailElement resultElement = resultsList.get(position);
				
				Intent intent = new Intent(FavoritView.this,DetailsActivity.class);
	    		// DetailsActivity gets the branch id as a long, and Long.parseLong throws if the
	    		// id is not numeric.
	    		intent.putExtra("id", Long.parseLong(resultElement.getId()));
	    		
	    		startActivityForResult(intent,0);
				
			}});
    }
    
    
    private void loadDetail(final String fid){
    	
    	
    	
    }

	@Override
	public void onClick(View v) {
		
		
		switch(v.getId()){
		
			case R.id.btnInfo:
				Intent intent = new Intent(this, ImprintActivity.class);
				startActivity(intent);
				// The grow and shrink animations replace the default transition to the imprint
				// screen.
				overridePendingTransition( R.anim.grow , R.anim.shrink );
				break;
			case R.id.btnBack:
				finish();
				break;
			case R.id.btnBearbeiten:
				// Entering edit mode re-renders the list with delete buttons. Leaving it first
				// saves the whole collection, then re-renders without them.
				if(this.edit == 0){
					
					this.btnBearbeiten.setBackgroundResource(R.drawable.btnfertig);
					reloadListe(this.filialen,"edit");
					this.edit = 1;
					
				}else{
					OZAccount.saveFavoriten(this, this.favoriten);
					
					this.btnBearbeiten.setBackgroundResource(R.drawable.btnbearbeiten);
					reloadListe(this.filialen,"show");
					this.edit = 0;
				}
				break;
		
		}
		
	}
	
	
	
}
