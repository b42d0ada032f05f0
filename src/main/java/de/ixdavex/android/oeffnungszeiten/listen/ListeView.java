/*
 * Shows one saved search and the branches found for it. The search comes in through the launching
 * intent's "suche" extra. Each row first takes its background from the stored open flag. A
 * background thread then fetches the branch details and may switch the row to the closed
 * background. That thread logs in only while the shared authenticated flag is still false. Tapping
 * a row loads the branch details on a worker thread and opens DetailsActivity, or shows an error
 * dialog if the load returns null. The info button opens the imprint and the back button closes
 * this screen.
 */
package de.ixdavex.android.oeffnungszeiten.listen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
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
import de.ixdavex.android.oeffnungszeiten.service.FilialeElement;
import de.ixdavex.android.oeffnungszeiten.service.OZService;
import de.ixdavex.android.oeffnungszeiten.service.SucheElement;
import de.ixdavex.android.oeffnungszeiten.service.TextFitTextView;

import java.util.List;

public class ListeView extends Activity implements View.OnClickListener {

	/**
	 * Set once in onCreate from the intent extra; it supplies the header, the search line and the
	 * branch list.
	 */
	private SucheElement sucheElement;
	
	/**
	 * Shared by all row threads: while it is false each thread calls connectToServer and auth, and
	 * once a thread stores true, later threads go straight to getFiliale.
	 */
	private boolean authenticated;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listeview);

        Button btnBack, btnInfo;
        btnBack = (Button)findViewById (R.id.btnBack);
        btnBack.setOnClickListener(this);

        btnInfo = (Button)findViewById (R.id.btnInfo);
        btnInfo.setOnClickListener(this);

		Bundle extras = getIntent().getExtras();
		// Precondition: the intent must carry a SucheElement under "suche", as ListenView puts it
		// there; without it extras or sucheElement is null and onCreate fails.
		sucheElement = (SucheElement) extras.getSerializable("suche");

		TextFitTextView txtHeader = (TextFitTextView)findViewById(R.id.txtHeader);
		txtHeader.setText(sucheElement.getName());
		txtHeader.setMinEms(12);
		txtHeader.setFitTextToBox(true);
		 
        TextView txtSuche = (TextView)findViewById (R.id.txtSuche);
        // For example, Begriff "Apotheke" and Ort "Berlin" give "Apotheke in Berlin".
        txtSuche.setText(sucheElement.getBegriff()+" in "+sucheElement.getOrt());

        TextView txtName = (TextView)findViewById (R.id.txtName);
        txtName.setText(sucheElement.getName());

    	reloadListe(sucheElement.getFilialen());

 		Tracker tracker = GoogleAnalytics.getInstance(this).getTracker("UA-00000000-0");
 		tracker.send(MapBuilder
         .createAppView()
         .set("&cd", "Gespeicherte Suche View")
      .build());
    }

    /**
     * Adapter rows and click handlers both read the captured resultsList, so a position always
     * indexes the same list the ListView shows.
     */
    public void reloadListe(final List<FilialeElement> resultsList)
    {
		ArrayAdapter<FilialeElement> arrayAdapter = new ArrayAdapter<FilialeElement>(this, R.layout.sucheview, resultsList)
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				final FilialeElement entry;
				// A new row is inflated on each call, so the background thread below changes only
				// the row returned by this call.
				final View row = getLayoutInflater().inflate(R.layout.sucherow, parent, false);
				
				entry = resultsList.get(position);
				
				TextView txtName = (TextView)row.findViewById(R.id.txtName);
				txtName.setText(entry.getSName());

				TextView txtAdresse = (TextView)row.findViewById(R.id.txtAdresse);
				txtAdresse.setText(entry.getAdresse());

				TextView txtAdresse2 = (TextView)row.findViewById(R.id.txtAdresse2);
				txtAdresse2.setText(entry.getLName());

				TextView txtEntfernung = (TextView)row.findViewById(R.id.txtEntfernung);
				// Entfernung is a numeric string printed with two decimals, such as "1.5" →
				// "1.50km". String.format uses the default locale, so the decimal separator may be
				// a comma.
				txtEntfernung.setText(String.format("%.2fkm", Float.parseFloat(entry.getEntfernung())));

				// An Offen value of "0" marks a closed branch, which gets the listebg2 background.
				if (entry.getOffen().equals("0"))
				{
					RelativeLayout rowBG = (RelativeLayout)row.findViewById(R.id.rowBG);
					rowBG.setBackgroundResource(R.drawable.listebg2);
				}

				// Refresh the open state of the row from the branch details in the background
				Thread t = new Thread(null, new Runnable()
				{
					public void run()
					{
						OZService svc = new OZService(ListeView.this);
						if (!authenticated)
						{
							AuthElement auth = svc.connectToServer();
							// connectToServer yields a session id and auth code, which auth turns
							// into the success flag.
							authenticated = svc.auth(auth.getSid(), auth.getAuthCode());
						}
						// If login fails, the row keeps the background set above.
						if (authenticated)
						{
							final FilialeDetailElement filialeDetail = svc.getFiliale(entry.getId());
							// The background change must run on the UI thread, so the fetched
							// detail and the row are handed over there.
							runOnUiThread(new Runnable()
							{
								public void run()
								{
									// A null detail leaves the row as it is; this step only ever
									// switches a row to the closed background, never back.
									if ((filialeDetail != null)&&(filialeDetail.getOffen().equals("0")))
									{
										RelativeLayout rowBG = (RelativeLayout)row.findViewById(R.id.rowBG);
										rowBG.setBackgroundResource(R.drawable.listebg2);
									}								
								}
							});
						}
					};
				}, "Load");
				t.start();
				
				return row;
			}
		};
		ListView lstView = (ListView)findViewById(R.id.listView);
		lstView.setAdapter(arrayAdapter);
		
		lstView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View v, final int pos, long id)
			{
				// The dialog stays up until the worker thread's result reaches the UI thread.
				final ProgressDialog progressDialog = ProgressDialog.show(ListeView.this, "", "Lade. Bitte warten...", false);
				Thread t = new Thread(null, new Runnable()
				{
					public void run()
					{
						OZService svc = new OZService(ListeView.this);
						final FilialeDetailElement filialeDetail = svc.getFiliale(resultsList.get(pos).getId());
						runOnUiThread(new Runnable()
						{
							public void run()
							{
								// Dismissed before the result is checked, so it closes on both the
								// error and the success path.
								progressDialog.dismiss();
								if (filialeDetail == null)
								{
									AlertDialog.Builder dlgAlert = new AlertDialog.Builder(ListeView.this);
									dlgAlert.setMessage("Es ist ein Fehler aufgetreten");
									dlgAlert.setTitle("Fehler!");
									dlgAlert.setPositiveButton("OK", null);
									dlgAlert.setCancelable(true);
									dlgAlert.create().show();
								}
								else
								{
									Intent intent = new Intent(ListeView.this, DetailsActivity.class);
									// DetailsActivity receives the branch id as a long under "id";
									// the detail's id string must parse as a long here.
									intent.putExtra("id", Long.parseLong(filialeDetail.getId()));
									startActivity(intent);
								}
							}
						});
					};
				}, "Load");
				t.start();
			}
		});
    }
    
    @Override
    public void onClick(View src)
    {
    	switch (src.getId())
    	{
	    	case R.id.btnInfo:
	            Intent intent = new Intent(this, ImprintActivity.class);
	            startActivity(intent);
  				// Applies the grow/shrink animation to the switch to the imprint screen.
  				overridePendingTransition(R.anim.grow, R.anim.shrink);
	    		break;
	    	case R.id.btnBack:
	    		// Closes this screen and returns to the one that started it.
	    		finish();
	    		break;
    	}
    }
}
