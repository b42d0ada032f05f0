/*
 * Lists the saved searches loaded through OZAccount and builds one row per search in code. Each
 * row holds a delete button and a card that opens ListeView for that search. The edit button
 * switches between normal mode and edit mode, tracked in edit. In edit mode the delete buttons
 * collected in delButtons are shown. A deletion removes the search from the in-memory list and
 * rebuilds the rows. Pressing the button again saves the list through OZAccount.saveListen, so
 * deletions are stored only at that point.
 */
package de.ixdavex.android.oeffnungszeiten.listen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import de.ixdavex.android.oeffnungszeiten.ui.imprint.ImprintActivity;
import de.ixdavex.android.oeffnungszeiten.R;
import de.ixdavex.android.oeffnungszeiten.service.OZAccount;
import de.ixdavex.android.oeffnungszeiten.service.SucheElement;

import java.util.ArrayList;

public class ListenView  extends Activity implements android.view.View.OnClickListener {

	/**
	 * The in-memory copy of the saved searches; delete buttons change it, and it is written back
	 * only when edit mode ends.
	 */
	private ArrayList<SucheElement> listen;
	private LinearLayout layoutListe;
	/**
	 * showListen appends every delete button it creates, and the edit toggle shows or hides every
	 * button in this list.
	 */
	private ArrayList<Button> delButtons;
	private Button btnEdit;
	
	/**
	 * 0 means normal mode and 1 means edit mode, switched only by the edit button.
	 */
	private int edit = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listenview);

        Button btnEdit, btnBack, btnInfo;
        btnEdit = (Button)findViewById (R.id.btnEdit);
        btnEdit.setOnClickListener(this);
        this.btnEdit = btnEdit;

        btnBack = (Button)findViewById (R.id.btnBack);
        btnBack.setOnClickListener(this);

        btnInfo = (Button)findViewById (R.id.btnInfo);
        btnInfo.setOnClickListener(this);

        listen = OZAccount.loadListen(this);
     
        layoutListe = (LinearLayout)findViewById (R.id.layoutListe);
        delButtons = new ArrayList<Button>();
        
        showListen(0);
        
 		Tracker tracker = GoogleAnalytics.getInstance(this).getTracker("UA-00000000-0");
 		tracker.send(MapBuilder
         .createAppView()
         .set("&cd", "Gespeicherte Suchen View")
      .build());
    }

    /**
     * mode 0 builds the rows with delete buttons hidden and shows the placeholder for an empty
     * list. mode 1 is the rebuild after a deletion: delete buttons stay visible, and an empty list
     * leaves no rows and no placeholder.
     */
    private void showListen(int mode)
    {
    	layoutListe.removeAllViews();

        // Sizes below are in dp and become pixels by scale, rounded to nearest. For example, 23 dp
        // at density 1.5 gives (int)(34.5 + 0.5) = 35 px.
        float scale = getResources().getDisplayMetrics().density;

        if ((listen.size() == 0)&&(mode == 0))
        {
        	ImageView img = (ImageView)findViewById (R.id.bgKeineSuchen);
        	img.setVisibility(View.VISIBLE);
        	
        	btnEdit.setVisibility(View.GONE);
        }
        else
        {
        	ImageView img = (ImageView)findViewById (R.id.bgKeineSuchen);
        	img.setVisibility(View.GONE);
        	
	        for (int i = 0; i < listen.size(); i++)
	        {
	        	// The row index is captured for the click handlers; after each removal the rows
	        	// are rebuilt, so the indices match the list again.
	        	final int position = i;
	        	
	        	LinearLayout layoutGListe = new LinearLayout(this);
	        	layoutGListe.setOrientation(LinearLayout.HORIZONTAL);
	        	
	        	Button btnDel = new Button(this);
	        	android.widget.LinearLayout.LayoutParams layout = new android.widget.LinearLayout.LayoutParams((int)(23 * scale + 0.5f), (int)(23 * scale + 0.5f));
	        	layout.topMargin = (int)(40 * scale + 0.5f);
	        	btnDel.setLayoutParams(layout);
	        	btnDel.setBackgroundResource(R.drawable.icondel);
	        	
	        	if (mode == 0) btnDel.setVisibility(View.GONE);
	        	btnDel.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						listen.remove(position);
						// Rebuilds in mode 1 so the user stays in edit mode with the delete
						// buttons visible.
						showListen(1);						
					}				
				});
	        	
	        	delButtons.add(btnDel);

				LinearLayout layoutListeDetails = new LinearLayout(this);
				layoutListeDetails.setOrientation(LinearLayout.VERTICAL);
				layout = new android.widget.LinearLayout.LayoutParams((int)(212 * scale + 0.5f), (int)(92 * scale + 0.5f));
				layout.leftMargin = (int)(20 * scale + 0.5f);
				layout.topMargin = (int)(10 * scale + 0.5f);
				layoutListeDetails.setLayoutParams(layout);
				layoutListeDetails.setBackgroundResource(R.drawable.btngespsuche);
				layoutListeDetails.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						SucheElement resultElement = listen.get(position);
						Intent intent = new Intent(ListenView.this, ListeView.class);
						intent.putExtra("suche", resultElement);
						// Opens ListeView with the search under "suche", the extra ListeView reads
						// in onCreate.
						startActivityForResult(intent, 0);
					}									
				});	
				
				TextView lblSucheName = new TextView(this);
				lblSucheName.setText(listen.get(position).getName());
				// ARGB value for opaque white.
				lblSucheName.setTextColor(0xFFFFFFFF);
				layout = new android.widget.LinearLayout.LayoutParams((int)(140 * scale + 0.5f), (int)(20 * scale + 0.5f));
				layout.leftMargin = (int)(50 * scale + 0.5f);
				layout.topMargin = (int)(10 * scale + 0.5f);
				lblSucheName.setLayoutParams(layout);
				
				TextView lblSucheBegriff = new TextView(this);
				lblSucheBegriff.setText("Was: " + listen.get(position).getBegriff());
				layout = new android.widget.LinearLayout.LayoutParams((int)(140 * scale + 0.5f), (int)(20 * scale + 0.5f));
				layout.leftMargin = (int)(30 * scale + 0.5f);
				layout.topMargin = (int)(5 * scale + 0.5f);			
				lblSucheBegriff.setLayoutParams(layout);
				
				TextView lblSucheOrt = new TextView(this);
				lblSucheOrt.setText("Wo: " + listen.get(position).getOrt());
				layout = new android.widget.LinearLayout.LayoutParams((int)(140 * scale + 0.5f), (int)(20 * scale + 0.5f));
				layout.leftMargin = (int)(30 * scale + 0.5f);
				layout.topMargin = (int)(5 * scale + 0.5f);		
				lblSucheOrt.setLayoutParams(layout);
	
				layoutListeDetails.addView(lblSucheName);
				layoutListeDetails.addView(lblSucheBegriff);
				layoutListeDetails.addView(lblSucheOrt);			
				
				layoutGListe.addView(btnDel);
				layoutGListe.addView(layoutListeDetails);
				
				layoutListe.addView(layoutGListe);
	        }
        }
    }
    
    @Override
    public void onClick(View src)
    {
    	switch (src.getId())
    	{
	    	case R.id.btnInfo:
	            Intent intent = new Intent(this, ImprintActivity.class);
	            startActivity(intent);
  				overridePendingTransition(R.anim.grow, R.anim.shrink);
	    		break;
	    	case R.id.btnBack:
	    		finish();
	    		break;
	    	case R.id.btnEdit:
				if (edit == 0)
				{
					btnEdit.setBackgroundResource(R.drawable.btnfertig);
	        		for (Button btnDel : delButtons)
	        		{
	        			btnDel.setVisibility(View.VISIBLE);
	        		}
	        		edit = 1;
				}
				else
				{
					btnEdit.setBackgroundResource(R.drawable.btnbearbeiten);
					// Persists the list, including all deletions made since edit mode began.
					OZAccount.saveListen(this, listen);
	        		for (Button btnDel : delButtons)
	        		{
	        			btnDel.setVisibility(View.GONE);
	        		}
	        		edit = 0;
	        		
	        		// If every search was deleted, show the empty placeholder and hide the edit
	        		// button, as showListen(0) does for an empty list.
	        		if (listen.size() == 0)
	        		{
	                	ImageView img = (ImageView)findViewById (R.id.bgKeineSuchen);
	                	img.setVisibility(View.VISIBLE);
	                	
	                	btnEdit.setVisibility(View.GONE);
	        		}
				}
	    		break;
    	}
    }
}
