/*
 * Collects a place's weekly opening hours as the last step of a report and submits them together
 * with the place data passed in from the previous screen. onCreate reads the MeldenElement from
 * the launching intent and binds the layout's buttons and time fields, and onClick then dispatches
 * each registered button by its view id. Each day starts with one from/to pair. A day's N button
 * builds a second pair at runtime and sets that day's flag, and the copy buttons and the
 * submission touch second pairs only where those flags are set. Submitting checks that at least
 * one complete pair exists, calls OZService on a worker thread and reports the outcome in dialogs
 * on the UI thread.
 */
package de.ixdavex.android.oeffnungszeiten.melden;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.ixdavex.android.oeffnungszeiten.ui.search.SearchActivity;
import de.ixdavex.android.oeffnungszeiten.ui.imprint.ImprintActivity;
import de.ixdavex.android.oeffnungszeiten.R;
import de.ixdavex.android.oeffnungszeiten.service.MeldenElement;
import de.ixdavex.android.oeffnungszeiten.service.OZService;

/**
 * Acts as its own click listener, so all button behaviour lives in onClick, and the state it needs
 * between clicks is kept in the fields below.
 */
public class NGTextStep3View extends Activity implements View.OnClickListener {

	/**
	 * Set to true once the day's N button has built its second pair of fields, and never reset in
	 * this class. It guards every access to the matching txtN fields, which stay null until then.
	 */
	private boolean boolMon = false;
	private boolean boolDi = false;
	private boolean boolMi = false;
	private boolean boolDo = false;
	private boolean boolFr = false;
	private boolean boolSa = false;
	private boolean boolSo = false;
	
	/**
	 * First from/to pair for each day, bound from the layout in onCreate.
	 */
	private EditText txtMoVon;
	private EditText txtMoBis;
	/**
	 * Second from/to pair, created in code by the day's N button. It is null until that button is
	 * pressed, and each further press replaces it with fresh empty fields.
	 */
	private EditText txtNMoVon;
	private EditText txtNMoBis;
	private EditText txtDiVon;
	private EditText txtDiBis;
	private EditText txtNDiVon;
	private EditText txtNDiBis;
	private EditText txtMiVon;
	private EditText txtMiBis;
	private EditText txtNMiVon;
	private EditText txtNMiBis;
	private EditText txtDoVon;
	private EditText txtDoBis;
	private EditText txtNDoVon;
	private EditText txtNDoBis;
	private EditText txtFrVon;
	private EditText txtFrBis;
	private EditText txtNFrVon;
	private EditText txtNFrBis;
	private EditText txtSaVon;
	private EditText txtSaBis;
	private EditText txtNSaVon;
	private EditText txtNSaBis;
	private EditText txtSoVon;
	private EditText txtSoBis;
	private EditText txtNSoVon;
	private EditText txtNSoBis;
	/**
	 * Reporter's name and email. The worker thread reads these views directly when the report is
	 * sent.
	 */
	private EditText txtVName;
	private EditText txtEmail;

	/**
	 * Place data from the earlier steps, received as a serializable intent extra and forwarded
	 * through its getters to meldeFiliale.
	 */
	private MeldenElement meldenElement;

	/**
	 * Text snapshots of every time field, taken on the UI thread when Weiter is pressed; the
	 * worker thread sends these strings instead of reading the time views. Second-pair entries
	 * stay empty strings for days without a second pair, and the validation treats such a pair as
	 * incomplete.
	 */
	private String strMoVon = "";
	private String strMoBis = "";
	private String strNMoVon = "";
	private String strNMoBis = "";
	private String strDiVon = "";
	private String strDiBis = "";
	private String strNDiVon = "";	
	private String strNDiBis = "";
	private String strMiVon = "";
	private String strMiBis = "";
	private String strNMiVon = "";
	private String strNMiBis = "";
	private String strDoVon = "";
	private String strDoBis = "";
	private String strNDoVon = "";
	private String strNDoBis = "";
	private String strFrVon = "";
	private String strFrBis = "";
	private String strNFrVon = "";
	private String strNFrBis = "";
	private String strSaVon = "";
	private String strSaBis = "";
	private String strNSaVon = "";
	private String strNSaBis = "";
	private String strSoVon = "";
	private String strSoBis = "";
	private String strNSoVon = "";
	private String strNSoBis = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ngtextstep3view);
		// getExtras returns null when the intent carries no extras, so this screen must be started
		// with the MeldenElement under the key meldenElement, or the next line throws.
		Bundle extras = getIntent().getExtras();

		meldenElement = (MeldenElement) extras.getSerializable("meldenElement");

		// Registers this activity for the navigation, second-pair and copy buttons; onClick tells
		// them apart by view id.
		Button btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		Button btnInfo = (Button) findViewById(R.id.btnInfo);
		btnInfo.setOnClickListener(this);
		Button btnWeiter = (Button) findViewById(R.id.btnWeiter);
		btnWeiter.setOnClickListener(this);
		Button btnMonn = (Button) findViewById(R.id.btnMonN);
		btnMonn.setOnClickListener(this);
		Button btnDin = (Button) findViewById(R.id.btnDiN);
		btnDin.setOnClickListener(this);
		Button btnMin = (Button) findViewById(R.id.btnMiN);
		btnMin.setOnClickListener(this);
		Button btnDon = (Button) findViewById(R.id.btnDoN);
		btnDon.setOnClickListener(this);
		Button btnFrn = (Button) findViewById(R.id.btnFrN);
		btnFrn.setOnClickListener(this);
		Button btnSan = (Button) findViewById(R.id.btnSaN);
		btnSan.setOnClickListener(this);
		Button btnSon = (Button) findViewById(R.id.btnSoN);
		btnSon.setOnClickListener(this);
		Button btnFueralle = (Button) findViewById(R.id.btnFuerAlle);
		btnFueralle.setOnClickListener(this);
		Button btnWieMo = (Button) findViewById(R.id.btnWieMo);
		btnWieMo.setOnClickListener(this);
		Button btnWieDi = (Button) findViewById(R.id.btnWieDi);
		btnWieDi.setOnClickListener(this);
		Button btnWieMi = (Button) findViewById(R.id.btnWieMi);
		btnWieMi.setOnClickListener(this);
		Button btnWieDo = (Button) findViewById(R.id.btnWieDo);
		btnWieDo.setOnClickListener(this);
		Button btnWieFr = (Button) findViewById(R.id.btnWieFr);
		btnWieFr.setOnClickListener(this);
		Button btnWieSa = (Button) findViewById(R.id.btnWieSa);
		btnWieSa.setOnClickListener(this);
		
		// Only the first pairs and the contact fields come from the layout, because the second
		// pairs are built later in onClick.
		txtVName = (EditText) findViewById(R.id.txtVName);
		txtEmail = (EditText) findViewById(R.id.txtEmail);
		txtMoVon = (EditText) findViewById(R.id.txtMoVon);
		txtMoBis = (EditText) findViewById(R.id.txtMoBis);
		txtDiVon = (EditText) findViewById(R.id.txtDiVon);
		txtDiBis = (EditText) findViewById(R.id.txtDiBis);
		txtMiVon = (EditText) findViewById(R.id.txtMiVon);
		txtMiBis = (EditText) findViewById(R.id.txtMiBis);
		txtDoVon = (EditText) findViewById(R.id.txtDoVon);
		txtDoBis = (EditText) findViewById(R.id.txtDoBis);
		txtFrVon = (EditText) findViewById(R.id.txtFrVon);
		txtFrBis = (EditText) findViewById(R.id.txtFrBis);
		txtSaVon = (EditText) findViewById(R.id.txtSaVon);
		txtSaBis = (EditText) findViewById(R.id.txtSaBis);
		txtSoVon = (EditText) findViewById(R.id.txtSoVon);
		txtSoBis = (EditText) findViewById(R.id.txtSoBis);
	}

	/**
	 * Dispatches on the clicked view's id; ids without a case reach default and do nothing.
	 */
	public void onClick(View v) {
		// Converts 40 dp into physical pixels, rounding to the nearest value by adding 0.5 before
		// the cast. At density 2.0 this gives 80.5, so 80 pixels; at 1.5 it gives 60.5, so 60. The
		// result is used only as the width of newly built second-pair fields.
		final float scale = getResources().getDisplayMetrics().density;
		int pixels = (int) (40 * scale + 0.5f);

		switch (v.getId()) {
		// Opens the imprint screen with the grow/shrink transition animations and leaves this
		// screen underneath it.
		case R.id.btnInfo:
			Intent intent = new Intent(NGTextStep3View.this, ImprintActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.grow, R.anim.shrink);
			break;

		// Closes this step and returns to the screen below it in the stack.
		case R.id.btnBack:
			this.finish();
			break;
			
		// Snapshots all fields into the str fields, validates them, then submits. A second pair is
		// read only when its day flag is set, because its views are null otherwise.
		case R.id.btnWeiter:
			strMoVon = txtMoVon.getText().toString();
			strMoBis = txtMoBis.getText().toString();
			// When the flag is unset, strNMoVon and strNMoBis keep their initial empty strings;
			// the other six days follow the same pattern.
			if(boolMon){
				strNMoVon = txtNMoVon.getText().toString();
				strNMoBis = txtNMoBis.getText().toString();
			}			
			strDiVon = txtDiVon.getText().toString();
			strDiBis = txtDiBis.getText().toString();
			if(boolDi)
			{
				strNDiVon = txtNDiVon.getText().toString();
				strNDiBis = txtNDiBis.getText().toString();
			}			
			strMiVon = txtMiVon.getText().toString();
			strMiBis = txtMiBis.getText().toString();
			if(boolMi){
				strNMiVon = txtNMiVon.getText().toString();
				strNMiBis = txtNMiBis.getText().toString();
			}			
			strDoVon = txtDoVon.getText().toString();
			strDoBis = txtDoBis.getText().toString();
			if(boolDo){
				strNDoVon = txtNDoVon.getText().toString();
				strNDoBis = txtNDoBis.getText().toString();
			}
			strFrVon = txtFrVon.getText().toString();
			strFrBis = txtFrBis.getText().toString();
			if(boolFr){
				strNFrVon = txtNFrVon.getText().toString();
				strNFrBis = txtNFrBis.getText().toString();
			}			
			strSaVon = txtSaVon.getText().toString();
			strSaBis = txtSaBis.getText().toString();
			if(boolSa){
				strNSaVon = txtNSaVon.getText().toString();
				strNSaBis = txtNSaBis.getText().toString();
			}			
			strSoVon = txtSoVon.getText().toString();
			strSoBis = txtSoBis.getText().toString();
			if(boolSo){
				strNSoVon = txtNSoVon.getText().toString();
				strNSoBis = txtNSoBis.getText().toString();
			}

			// Starts as an error and is cleared by any day's pair, first or second, whose two
			// times are both non-empty. Example: Monday from 08:00 with an empty to, plus Tuesday
			// 09:00 to 17:00, passes because of Tuesday, while Monday alone with only 08:00 fails.
			// The contents are not checked beyond being non-empty, and half-filled pairs are still
			// sent.
			boolean boolFehler = true;
			
			if(!strMoVon.equals("") && !strMoBis.equals(""))
			{
				boolFehler = false;
			}
			
			// Second pairs count the same way. For a day without one, both strings are empty, so
			// that pair can never clear the error.
			if(!strNMoVon.equals("") && !strNMoBis.equals(""))
			{
				boolFehler = false;
			}			
			if(!strDiVon.equals("") && !strDiBis.equals(""))
			{
				boolFehler = false;
			}
			
			if(!strNDiVon.equals("") && !strNDiBis.equals(""))
			{
				boolFehler = false;
			}			
			if(!strMiVon.equals("") && !strMiBis.equals(""))
			{
				boolFehler = false;
			}
			
			if(!strNMiVon.equals("") && !strNMiBis.equals(""))
			{
				boolFehler = false;
			}			
			if(!strDoVon.equals("") && !strDoBis.equals(""))
			{
				boolFehler = false;
			}
			
			if(!strNDoVon.equals("") && !strNDoBis.equals(""))
			{
				boolFehler = false;
			}							
			if(!strFrVon.equals("") && !strFrBis.equals(""))
			{
				boolFehler = false;
			}
			
			if(!strNFrVon.equals("") && !strNFrBis.equals(""))
			{
				boolFehler = false;
			}							
			if(!strSaVon.equals("") && !strSaBis.equals(""))
			{
				boolFehler = false;
			}
			
			if(!strNSaVon.equals("") && !strNSaBis.equals(""))
			{
				boolFehler = false;
			}							
			if(!strSoVon.equals("") && !strSoBis.equals(""))
			{
				boolFehler = false;
			}
			
			if(!strNSoVon.equals("") && !strNSoBis.equals(""))
			{
				boolFehler = false;
			}
		
			// With no complete pair anywhere, a dismissable error is shown and the form stays open
			// without contacting the service.
			if (boolFehler) {
				AlertDialog.Builder dlgAlert = new AlertDialog.Builder(NGTextStep3View.this);

				dlgAlert.setMessage("Du musst mindestens eine Zeit eingeben.");
				dlgAlert.setTitle("Fehler");

				dlgAlert.setPositiveButton("OK", null);
				dlgAlert.setCancelable(true);
				dlgAlert.create().show();
			} else {

				// Shown before the worker starts and dismissed from the UI thread once the result
				// arrives.
				final ProgressDialog progressDialog = ProgressDialog.show(this, "", "Lade. Bitte warten...", false);
				// The service call runs on a separate thread named Load so the UI thread is not
				// blocked. The str snapshots were already taken above, before this thread starts.
				final Thread t = new Thread(null, new Runnable() {
					public void run() {
						// The service is created on the worker thread, with this activity as its
						// context.
						OZService ozService = new OZService(NGTextStep3View.this);
						// Returns its success flag directly to this thread. The arguments are the
						// place data, the reporter's name and email, and then the from/to strings
						// for Monday through Sunday, with each day's first pair followed by its
						// second pair.
						final boolean result = ozService.meldeFiliale(
								meldenElement.getName(), 
								meldenElement.getBemerkungen(), 
								meldenElement.getStrasse(),
								meldenElement.getNummer(), 
								meldenElement.getPLZ(), 
								meldenElement.getOrt(),
								meldenElement.getTelefonnummer(), 
								meldenElement.getWebseite(),
								meldenElement.getTags(), 
								txtVName.getText().toString(),
								txtEmail.getText().toString(),
								strMoVon,strMoBis,
								strNMoVon,strNMoBis,
								strDiVon,strDiBis,
								strNDiVon,strNDiBis,
								strMiVon,strMiBis,
								strNMiVon,strNMiBis,
								strDoVon,strDoBis,
								strNDoVon,strNDoBis,
								strFrVon,strFrBis,
								strNFrVon,strNFrBis,
								strSaVon,strSaBis,
								strNSaVon,strNSaBis,
								strSoVon,strSoBis,
								strNSoVon,strNSoBis);

						// Dialogs must be created and shown on the UI thread, so the result is
						// handed back there.
						runOnUiThread(new Runnable() {
							public void run() {
								// A screen destroyed meanwhile has no window left for dialogs.
								if (isFinishing() || isDestroyed()) return;
								progressDialog.dismiss();

								// On failure the user stays on the filled-in form, so pressing
								// Weiter again resends the same data.
								if (!result) {
									AlertDialog.Builder dlgAlert = new AlertDialog.Builder(NGTextStep3View.this);

									dlgAlert.setMessage("Ein Fehler ist aufgetreten. Bitte versuch es später erneut!");
									dlgAlert.setTitle("Fehler");

									dlgAlert.setPositiveButton("OK", null);
									dlgAlert.setCancelable(true);
									dlgAlert.create().show();
								} else {
									// The success dialog cannot be cancelled, so its OK button is
									// the only way out of it.
									AlertDialog.Builder dlgAlert = new AlertDialog.Builder(NGTextStep3View.this);

									dlgAlert.setMessage("Wir haben deinen Vorschlag erhalten und werden diesen prüfen.");
									dlgAlert.setTitle("Melden erfolgreich");

									dlgAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											// FLAG_ACTIVITY_CLEAR_TOP brings an existing
											// SearchActivity in the task to the front and finishes
											// the activities above it, which removes this
											// reporting flow from the back stack. NO_ANIMATION
											// suppresses the transition.
											Intent intent = new Intent(NGTextStep3View.this,SearchActivity.class);
											intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
											startActivityForResult(intent, 0);
										}
									});
									dlgAlert.setCancelable(false);
									dlgAlert.create().show();
								}
							}
						});
					}
				}, "Load");
				t.start();				
			}		
			break;
		// Copies Monday's first pair into every other day unconditionally. A second pair is copied
		// only where both Monday and the target day have built one; otherwise the target's second
		// fields are left as they are or do not exist.
		case R.id.btnFuerAlle:
			txtDiVon.setText(txtMoVon.getText().toString());
			txtDiBis.setText(txtMoBis.getText().toString());
			if(boolDi && boolMon)
			{
				txtNDiVon.setText(txtNMoVon.getText().toString());
				txtNDiBis.setText(txtNMoBis.getText().toString());
			}			
			txtMiVon.setText(txtMoVon.getText().toString());
			txtMiBis.setText(txtMoBis.getText().toString());
			if(boolMi && boolMon){
				txtNMiVon.setText(txtNMoVon.getText().toString());
				txtNMiBis.setText(txtNMoBis.getText().toString());
			}			
			txtDoVon.setText(txtMoVon.getText().toString());
			txtDoBis.setText(txtMoBis.getText().toString());
			if(boolDo && boolMon){
				txtNDoVon.setText(txtNMoVon.getText().toString());
				txtNDoBis.setText(txtNMoBis.getText().toString());
			}
			txtFrVon.setText(txtMoVon.getText().toString());
			txtFrBis.setText(txtMoBis.getText().toString());
			if(boolFr && boolMon){
				txtNFrVon.setText(txtNMoVon.getText().toString());
				txtNFrBis.setText(txtNMoBis.getText().toString());
			}			
			txtSaVon.setText(txtMoVon.getText().toString());
			txtSaBis.setText(txtMoBis.getText().toString());
			if(boolSa && boolMon){
				txtNSaVon.setText(txtNMoVon.getText().toString());
				txtNSaBis.setText(txtNMoBis.getText().toString());
			}			
			txtSoVon.setText(txtMoVon.getText().toString());
			txtSoBis.setText(txtMoBis.getText().toString());
			if(boolSo && boolMon){
				txtNSoVon.setText(txtNMoVon.getText().toString());
				txtNSoBis.setText(txtNMoBis.getText().toString());
			}
			break;
		// Builds Monday's second pair inside layoutMonN. The six other N cases below repeat this
		// with their own container, ids and focus targets.
		case R.id.btnMonN:
			boolMon = true;
			LinearLayout layoutTblMonN = (LinearLayout) findViewById(R.id.layoutMonN);
			// Clearing first means a repeated press replaces the pair with new empty fields
			// instead of adding more. Any text typed into the old pair is discarded.
			layoutTblMonN.removeAllViews();	

			txtNMoVon = new EditText(this);
			txtNMoVon.setSingleLine(true);
			// Ids are fixed numbers per day, from 1001/1002 for Monday up to 7001/7002 for Sunday,
			// so the focus chain can refer to them before the views are attached.
			txtNMoVon.setId(1001);
			// Splices the new pair into keyboard navigation: Monday's to-field, then 1001, then
			// 1002, then Tuesday's from-field as set below.
			txtMoBis.setNextFocusDownId(1001);
			txtNMoVon.setNextFocusDownId(1002);
			// A time field, as the layout's inputType="time".
			txtNMoVon.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_TIME);
			txtNMoVon.setBackgroundResource(R.drawable.edittextshape);
			
			// The width becomes the density-scaled pixels value from the top of onClick. The
			// to-field additionally gets a 10-pixel left margin that separates it from the
			// from-field.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			params.width = pixels;
			txtNMoVon.setLayoutParams(params);
			txtNMoBis = new EditText(this);
			txtNMoBis.setSingleLine(true);
			txtNMoBis.setId(1002);
			txtNMoBis.setNextFocusDownId(R.id.txtDiVon);
			txtNMoBis.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_TIME);
			txtNMoBis.setBackgroundResource(R.drawable.edittextshape);
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			params1.width = pixels;
			params1.setMargins(10, 0, 0, 0);

			txtNMoBis.setLayoutParams(params1);

			// Narrows the day label to a fixed width of 50 pixels; unlike the field width, this
			// value is not multiplied by density.
			TextView lblMoN = (TextView) findViewById(R.id.lblMon);
			LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) lblMoN.getLayoutParams();
			params2.width = 50;
			lblMoN.setLayoutParams(params2);

			// Adding the views in this order keeps them from-then-to inside the container.
			layoutTblMonN.addView(txtNMoVon);
			layoutTblMonN.addView(txtNMoBis);	
			break;			
		// Copies Monday into Tuesday. Each Wie button below copies its day into the following day
		// the same way, including the second pair only when both days have one.
		case R.id.btnWieMo:
			txtDiVon.setText(txtMoVon.getText().toString());
			txtDiBis.setText(txtMoBis.getText().toString());
			if(boolMon && boolDi)
			{
				txtNDiVon.setText(txtNMoVon.getText().toString());
				txtNDiBis.setText(txtNMoBis.getText().toString());
			}			
			break;		
		// Same as Monday's N case, with ids 2001/2002 and focus continuing to Wednesday's
		// from-field.
		case R.id.btnDiN:
			boolDi = true;
			LinearLayout layoutTblDiN = (LinearLayout) findViewById(R.id.layoutDiN);
			layoutTblDiN.removeAllViews();	
			txtNDiVon = new EditText(this);
			txtNDiVon.setSingleLine(true);
			txtNDiVon.setId(2001);
			txtDiBis.setNextFocusDownId(2001);
			txtNDiVon.setNextFocusDownId(2002);
			txtNDiVon.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_TIME);
			txtNDiVon.setBackgroundResource(R.drawable.edittextshape);
			LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			params3.width = pixels;
			txtNDiVon.setLayoutParams(params3);
			txtNDiBis = new EditText(this);
			txtNDiBis.setSingleLine(true);
			txtNDiBis.setId(2002);
			txtNDiBis.setNextFocusDownId(R.id.txtMiVon);
			txtNDiBis.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_TIME);
			txtNDiBis.setBackgroundResource(R.drawable.edittextshape);
			LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			params4.width = pixels;
			params4.setMargins(10, 0, 0, 0);

			txtNDiBis.setLayoutParams(params4);

			TextView lblDiN = (TextView) findViewById(R.id.lblDi);
			LinearLayout.LayoutParams params5 = (LinearLayout.LayoutParams) lblDiN.getLayoutParams();
			params5.width = 50;
			lblDiN.setLayoutParams(params5);
			
			layoutTblDiN.addView(txtNDiVon);
			layoutTblDiN.addView(txtNDiBis);
			break;	
		// Copies Tuesday into Wednesday.
		case R.id.btnWieDi:
			txtMiVon.setText(txtDiVon.getText().toString());
			txtMiBis.setText(txtDiBis.getText().toString());
			if(boolMi && boolDi)
			{
				txtNMiVon.setText(txtNDiVon.getText().toString());
				txtNMiBis.setText(txtNDiBis.getText().toString());
			}			
			break;	
		// Wednesday's second pair, with ids 3001/3002 and focus continuing to Thursday.
		case R.id.btnMiN:
			boolMi = true;
			LinearLayout layoutTblMiN = (LinearLayout) findViewById(R.id.layoutMiN);
			layoutTblMiN.removeAllViews();
			txtNMiVon = new EditText(this);
			txtNMiVon.setSingleLine(true);
			txtNMiVon.setId(3001);
			txtMiBis.setNextFocusDownId(3001);
			txtNMiVon.setNextFocusDownId(3002);
			txtNMiVon.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_TIME);
			txtNMiVon.setBackgroundResource(R.drawable.edittextshape);
			LinearLayout.LayoutParams params13 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			params13.width = pixels;
			txtNMiVon.setLayoutParams(params13);
			txtNMiBis = new EditText(this);
			txtNMiBis.setSingleLine(true);
			txtNMiBis.setId(3002);
			txtNMiBis.setNextFocusDownId(R.id.txtDoVon);
			txtNMiBis.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_TIME);
			txtNMiBis.setBackgroundResource(R.drawable.edittextshape);
			LinearLayout.LayoutParams params14 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			params14.width = pixels;
			params14.setMargins(10, 0, 0, 0);

			txtNMiBis.setLayoutParams(params14);

			TextView lblMiN = (TextView) findViewById(R.id.lblMi);
			LinearLayout.LayoutParams params15 = (LinearLayout.LayoutParams) lblMiN.getLayoutParams();
			params15.width = 50;
			lblMiN.setLayoutParams(params15);

			layoutTblMiN.addView(txtNMiVon);
			layoutTblMiN.addView(txtNMiBis);	
			break;	
		// Copies Wednesday into Thursday.
		case R.id.btnWieMi:
			txtDoVon.setText(txtMiVon.getText().toString());
			txtDoBis.setText(txtMiBis.getText().toString());
			if(boolMi && boolDo)
			{
				txtNDoVon.setText(txtNMiVon.getText().toString());
				txtNDoBis.setText(txtNMiBis.getText().toString());
			}			
			break;	
		// Thursday's second pair, with ids 4001/4002 and focus continuing to Friday.
		case R.id.btnDoN:
			boolDo = true;
			LinearLayout layoutTblDoN = (LinearLayout) findViewById(R.id.layoutDoN);
			layoutTblDoN.removeAllViews();
			txtNDoVon = new EditText(this);
			txtNDoVon.setSingleLine(true);
			txtNDoVon.setId(4001);
			txtDoBis.setNextFocusDownId(4001);
			txtNDoVon.setNextFocusDownId(4002);
			txtNDoVon.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_TIME);
			txtNDoVon.setBackgroundResource(R.drawable.edittextshape);
			LinearLayout.LayoutParams params19 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			params19.width = pixels;
			txtNDoVon.setLayoutParams(params19);
			txtNDoBis = new EditText(this);
			txtNDoBis.setSingleLine(true);
			txtNDoBis.setId(4002);
			txtNDoBis.setNextFocusDownId(R.id.txtFrVon);
			txtNDoBis.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_TIME);
			txtNDoBis.setBackgroundResource(R.drawable.edittextshape);
			LinearLayout.LayoutParams params12 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			params12.width = pixels;
			params12.setMargins(10, 0, 0, 0);

			txtNDoBis.setLayoutParams(params12);

			TextView lblDoN = (TextView) findViewById(R.id.lblDo);
			LinearLayout.LayoutParams params20 = (LinearLayout.LayoutParams) lblDoN.getLayoutParams();
			params20.width = 50;
			lblDoN.setLayoutParams(params20);

			layoutTblDoN.addView(txtNDoVon);
			layoutTblDoN.addView(txtNDoBis);	
			break;
		// Copies Thursday into Friday.
		case R.id.btnWieDo:
			txtFrVon.setText(txtDoVon.getText().toString());
			txtFrBis.setText(txtDoBis.getText().toString());
			if(boolFr && boolDo)
			{
				txtNFrVon.setText(txtNDoVon.getText().toString());
				txtNFrBis.setText(txtNDoBis.getText().toString());
			}			
			break;	
		// Friday's second pair, with ids 5001/5002 and focus continuing to Saturday.
		case R.id.btnFrN:
			boolFr = true;
			LinearLayout layoutTblFrN = (LinearLayout) findViewById(R.id.layoutFrN);
			layoutTblFrN.removeAllViews();
			txtNFrVon = new EditText(this);
			txtNFrVon.setSingleLine(true);
			txtNFrVon.setId(5001);
			txtFrBis.setNextFocusDownId(5001);
			txtNFrVon.setNextFocusDownId(5002);
			txtNFrVon.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_TIME);
			txtNFrVon.setBackgroundResource(R.drawable.edittextshape);
			LinearLayout.LayoutParams params6 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			params6.width = pixels;
			txtNFrVon.setLayoutParams(params6);
			txtNFrBis = new EditText(this);
			txtNFrBis.setSingleLine(true);
			txtNFrBis.setId(5002);
			txtNFrBis.setNextFocusDownId(R.id.txtSaVon);
			txtNFrBis.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_TIME);
			txtNFrBis.setBackgroundResource(R.drawable.edittextshape);
			LinearLayout.LayoutParams params7 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			params7.width = pixels;
			params7.setMargins(10, 0, 0, 0);

			txtNFrBis.setLayoutParams(params7);

			TextView lblFrN = (TextView) findViewById(R.id.lblFr);
			LinearLayout.LayoutParams params8 = (LinearLayout.LayoutParams) lblFrN.getLayoutParams();
			params8.width = 50;
			lblFrN.setLayoutParams(params8);

			layoutTblFrN.addView(txtNFrVon);
			layoutTblFrN.addView(txtNFrBis);	
			break;	
		// Copies Friday into Saturday.
		case R.id.btnWieFr:
			txtSaVon.setText(txtFrVon.getText().toString());
			txtSaBis.setText(txtFrBis.getText().toString());
			if(boolFr && boolSa)
			{
				txtNSaVon.setText(txtNFrVon.getText().toString());
				txtNSaBis.setText(txtNFrBis.getText().toString());
			}			
			break;	
		// Saturday's second pair, with ids 6001/6002 and focus continuing to Sunday.
		case R.id.btnSaN:
			boolSa = true;
			LinearLayout layoutTblSaN = (LinearLayout) findViewById(R.id.layoutSaN);
			layoutTblSaN.removeAllViews();
			txtNSaVon = new EditText(this);
			txtNSaVon.setSingleLine(true);
			txtNSaVon.setId(6001);
			txtSaBis.setNextFocusDownId(6001);
			txtNSaVon.setNextFocusDownId(6002);
			txtNSaVon.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_TIME);
			txtNSaVon.setBackgroundResource(R.drawable.edittextshape);
			LinearLayout.LayoutParams params9 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			params9.width = pixels;
			txtNSaVon.setLayoutParams(params9);
			txtNSaBis = new EditText(this);
			txtNSaBis.setSingleLine(true);
			txtNSaBis.setId(6002);
			txtNSaBis.setNextFocusDownId(R.id.txtSoVon);
			txtNSaBis.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_TIME);
			txtNSaBis.setBackgroundResource(R.drawable.edittextshape);
			LinearLayout.LayoutParams params10 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			params10.width = pixels;
			params10.setMargins(10, 0, 0, 0);

			txtNSaBis.setLayoutParams(params10);

			TextView lblSaN = (TextView) findViewById(R.id.lblSa);
			LinearLayout.LayoutParams params11 = (LinearLayout.LayoutParams) lblSaN.getLayoutParams();
			params11.width = 50;
			lblSaN.setLayoutParams(params11);

			layoutTblSaN.addView(txtNSaVon);
			layoutTblSaN.addView(txtNSaBis);	
			break;	
		// Copies Saturday into Sunday, the last day that has a copy target.
		case R.id.btnWieSa:
			txtSoVon.setText(txtSaVon.getText().toString());
			txtSoBis.setText(txtSaBis.getText().toString());
			if(boolSo && boolSa)
			{
				txtNSoVon.setText(txtNSaVon.getText().toString());
				txtNSoBis.setText(txtNSaBis.getText().toString());
			}			
			break;	
		// Sunday's second pair, with ids 7001/7002.
		case R.id.btnSoN:
			boolSo = true;
			LinearLayout layoutTblSoN = (LinearLayout) findViewById(R.id.layoutSoN);
			layoutTblSoN.removeAllViews();
			txtNSoVon = new EditText(this);
			txtNSoVon.setSingleLine(true);
			txtNSoVon.setId(7001);
			txtSoBis.setNextFocusDownId(7001);
			txtNSoVon.setNextFocusDownId(7002);
			txtNSoVon.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_TIME);
			txtNSoVon.setBackgroundResource(R.drawable.edittextshape);
			LinearLayout.LayoutParams params16 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			params16.width = pixels;
			txtNSoVon.setLayoutParams(params16);
			txtNSoBis = new EditText(this);
			txtNSoBis.setSingleLine(true);
			txtNSoBis.setId(7002);
			// Because Sunday has no following day, focus passes from the last second-pair field to
			// the reporter's name field.
			txtNSoBis.setNextFocusDownId(R.id.txtVName);
			txtNSoBis.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_TIME);
			txtNSoBis.setBackgroundResource(R.drawable.edittextshape);
			LinearLayout.LayoutParams params17 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			params17.width = pixels;
			params17.setMargins(10, 0, 0, 0);

			txtNSoBis.setLayoutParams(params17);

			TextView lblSoN = (TextView) findViewById(R.id.lblSo);
			LinearLayout.LayoutParams params18 = (LinearLayout.LayoutParams) lblSoN.getLayoutParams();
			params18.width = 50;
			lblSoN.setLayoutParams(params18);

			layoutTblSoN.addView(txtNSoVon);
			layoutTblSoN.addView(txtNSoBis);	
			break;	
		default:
			break;
		}
	}
}
