/*
 * Second step of the report form: receives the MeldenElement built in step 1, collects tags, phone
 * number and website, and forwards the extended object to NGTextStep3View. onCreate restores the
 * object and wires the buttons. onClick either finishes back to step 1, opens the imprint, or
 * validates and moves on.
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

public class NGTextStep2View extends Activity implements View.OnClickListener 
{
	private MeldenElement meldenElement;
	private EditText txtTags;
	private EditText txtTelefon;
	private EditText txtWebseite;
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);        
        
        Intent intent = getIntent();
        // Requires the starting intent to carry the "meldenElement" extra as step 1 supplies it;
        // an intent without any extras makes getExtras return null and this line throw.
        meldenElement = (MeldenElement) intent.getExtras().getSerializable("meldenElement");
        
        setContentView(R.layout.ngtextstep2view);
        
    	Button btnBack = (Button) findViewById(R.id.btnBack);
    	btnBack.setOnClickListener(this);
    	
    	Button btnInfo = (Button) findViewById(R.id.btnInfo);
    	btnInfo.setOnClickListener(this);
    	
    	Button btnWeiter = (Button) findViewById(R.id.btnWeiter);
    	btnWeiter.setOnClickListener(this);

    	//Handles
    	txtTelefon = (EditText) findViewById(R.id.txtTelefon);
    	txtWebseite = (EditText) findViewById(R.id.txtWebseite);
    	txtTags = (EditText) findViewById(R.id.txtTags);
    }
    
    public void onClick(View v)
	{
		switch (v.getId()) 
		{
			case R.id.btnBack:
				// Finishing returns to step 1, which was not finished when it started this
				// activity; GPS is left untouched here.
				finish();
				break;
				
			case R.id.btnInfo:
        		Intent intent = new Intent(this, ImprintActivity.class);
				this.startActivity(intent);
				overridePendingTransition(R.anim.grow, R.anim.shrink);
				break;
				
			case R.id.btnWeiter:
				// Only tags are required; phone and website may be empty. Pressing Weiter again
				// after returning from step 3 overwrites the same three fields on the same object
				// before it is sent again.
				if(!txtTags.getText().toString().equals(""))
				{
					Intent inten = new Intent(this, NGTextStep3View.class);
					
					meldenElement.setTags(txtTags.getText().toString());
					meldenElement.setTelefonnummer(txtTelefon.getText().toString());
					meldenElement.setWebseite(txtWebseite.getText().toString());
					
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

}
