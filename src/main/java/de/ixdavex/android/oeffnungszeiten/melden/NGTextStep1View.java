/*
 * First step of a report form: collects name, remarks, street, house number, postcode and city,
 * starts GPS through OZService when created and stops it when the user leaves backwards. onCreate
 * wires three buttons to onClick and caches the six text fields. onClick opens the imprint screen,
 * goes back, or, once the required fields are filled, copies all six inputs into a MeldenElement
 * and hands it to NGTextStep2View as an intent extra.
 */
package de.ixdavex.android.oeffnungszeiten.melden;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import de.ixdavex.android.oeffnungszeiten.ui.imprint.ImprintActivity;
import de.ixdavex.android.oeffnungszeiten.R;
import de.ixdavex.android.oeffnungszeiten.service.MeldenElement;
import de.ixdavex.android.oeffnungszeiten.service.OZService;

public class NGTextStep1View extends Activity implements View.OnClickListener 
{
	
	private EditText txtName;
	private EditText txtBemerkungen;
	private EditText txtStrasse;
	private EditText txtNr;
	private EditText txtPLZ;
	private EditText txtOrt;
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.ngtextstep1view);
        
        //Click-Listener
        Button btnInfo = (Button) findViewById(R.id.btnInfo);
    	btnInfo.setOnClickListener(this);
        
        
        Button btnBack = (Button) findViewById(R.id.btnBack);
    	btnBack.setOnClickListener(this);
    	
    	Button btnWeiter = (Button) findViewById(R.id.btnWeiter);
    	btnWeiter.setOnClickListener(this);
    	
    	// Only the construction is used here; the instance is discarded, and the static startGPS
    	// call runs after it.
    	new OZService(this);
		
		//Starte GPS
		OZService.startGPS();
		
		//Handles
		txtName = (EditText) findViewById(R.id.txtName);
		txtBemerkungen = (EditText) findViewById(R.id.txtBemerkungen);
		txtStrasse = (EditText) findViewById(R.id.txtStrasse);
		txtNr = (EditText) findViewById(R.id.txtNr);
		txtPLZ = (EditText) findViewById(R.id.txtPLZ);
		txtOrt = (EditText) findViewById(R.id.txtOrt);
    }
    
    public void onClick(View v)
	{
		switch (v.getId()) 
		{        	
        	case R.id.btnInfo:
        		Intent intent = new Intent(this, ImprintActivity.class);
				this.startActivity(intent);
				overridePendingTransition(R.anim.grow, R.anim.shrink);
				break;
			case R.id.btnBack:
				// Leaving backwards stops GPS first; moving forward to step 2 does not, so GPS
				// keeps running while this activity waits on the stack.
				OZService.stopGPS();
				finish();
				break;
				
			case R.id.btnWeiter:
				// Name, street, postcode and city are required; remarks and house number may stay
				// empty. The check compares with the empty string only, so a field holding a
				// single space counts as filled.
				if(!txtName.getText().toString().equals("") &&	!txtStrasse.getText().toString().equals("") && !txtPLZ.getText().toString().equals("") && !txtOrt.getText().toString().equals(""))
				{
					//Eingaben an den naechsten Schritt weitergeben
					MeldenElement meldenElement = new MeldenElement();
					meldenElement.setName(txtName.getText().toString());
					meldenElement.setBemerkungen(txtBemerkungen.getText().toString());
					meldenElement.setStrasse(txtStrasse.getText().toString());
					meldenElement.setNummer(txtNr.getText().toString());
					meldenElement.setPLZ(txtPLZ.getText().toString());
					meldenElement.setOrt(txtOrt.getText().toString());
					Intent inten = new Intent(this, NGTextStep2View.class);
					// Step 2 reads this object back with getSerializable under the same key, so
					// the key string there must match this one.
					inten.putExtra("meldenElement", meldenElement);
					this.startActivity(inten);		
				}
				else
				{
					AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
			        dlgAlert.setMessage("Bitte füll die geforderten Felder aus um fortzufahren.");	     	 
			        dlgAlert.setTitle("Fehler");
			        dlgAlert.setPositiveButton("OK", null);
			        dlgAlert.setCancelable(true);
			        dlgAlert.create().show();
				}
				break;
        }
	}

    @Override
    public void onBackPressed() 
    {
    	//Stoppe GPS!
		OZService.stopGPS();
        finish();
    }
}
