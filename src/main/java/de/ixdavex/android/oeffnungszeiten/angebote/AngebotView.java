/*
 * Shows one offer in detail from the offer object and preview bitmap passed in the starting
 * Intent, then looks up the offer's company on background threads and shows its logo. onCreate
 * fills the title, price, HTML description and image at once, then starts loadCompany and
 * sendTracking, which both return immediately. loadCompany hands the first company it gets to
 * showCompany on the UI thread. showCompany downloads the logo on another thread and, back on the
 * UI thread, sizes the logo view and makes it open CompanyView. The background work touches views
 * only inside runOnUiThread callbacks.
 */
package de.ixdavex.android.oeffnungszeiten.angebote;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import de.ixdavex.android.oeffnungszeiten.ui.imprint.ImprintActivity;
import de.ixdavex.android.oeffnungszeiten.R;
import de.ixdavex.android.oeffnungszeiten.service.AngebotElement;
import de.ixdavex.android.oeffnungszeiten.service.CompanyElement;
import de.ixdavex.android.oeffnungszeiten.service.OZService;
import de.ixdavex.android.oeffnungszeiten.service.TextFitTextView;

import java.util.ArrayList;

public class AngebotView extends Activity implements View.OnClickListener {

    /**
     * Set once in onCreate from the "angebot" extra; the background threads later read its id and
     * company id from it.
     */
    private AngebotElement angebot = null;
    private TextFitTextView txtTitle = null;
    private TextView txtPreis = null;
    private WebView webView = null;
    private ImageView imgBild = null;
    private ImageView imgCompany = null;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.angebotview);

        // Get the Extras (angebot)
        angebot = (AngebotElement) getIntent().getExtras().getSerializable("angebot");
        // and the Extras (Angebotbild)
        Bitmap bitmap = (Bitmap) getIntent().getParcelableExtra("bmp");

        // Titel (anpasst Anzahl Zeile am Inhalt)
        txtTitle = (TextFitTextView) findViewById(R.id.txtTitle);
        txtTitle.setMinEms(12);
        txtTitle.setFitTextToBox(true);
        txtTitle.setText(angebot.getTitle());

        // Preis
        txtPreis = (TextView) findViewById(R.id.txtPreis);
        // The price string is shown as delivered with the euro sign appended, e.g. "1,99" becomes
        // "1,99€".
        txtPreis.setText(angebot.getPreis() + "\u20ac");

        // Beschreibung
        webView = (WebView) findViewById(R.id.webView);
        // The description is treated as HTML in UTF-8 rather than plain text, so markup from the
        // service is rendered formatted.
        webView.loadDataWithBaseURL("fake://not/needed", angebot.getBeschreibung(), "text/html", "utf-8", "");

        // Angebotbild
        imgBild = (ImageView) findViewById(R.id.imgBild);
        imgBild.setImageBitmap(bitmap);

        // Company Icon
        imgCompany = (ImageView) findViewById(R.id.imgCompany);

        // Berschrift
        TextFitTextView txtHeader = (TextFitTextView) findViewById(R.id.txtHeader);
        txtHeader.setText(angebot.getTitle());
        txtHeader.setMinEms(12);
        txtHeader.setFitTextToBox(true);

        // Button
        Button btnMJ = (Button) findViewById(R.id.btnMarktjagd);
        btnMJ.setOnClickListener(this);
        Button btnInfo = (Button) findViewById(R.id.btnInfo);
        btnInfo.setOnClickListener(this);
        Button btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        // Company laden
        loadCompany();

        // Auf den Server merken (FIRE AND FORGET!!!)
        sendTracking();

        // Tracking
        Tracker tracker = GoogleAnalytics.getInstance(this).getTracker("UA-XXXXXXX-X");
        // Reports a screen view named "Angebot Detail View" through the Analytics tracker on every
        // onCreate, so a recreated activity is counted again.
        tracker.send(MapBuilder.createAppView().set("&cd", "Angebot Detail View").build());
    }

    /**
     * Records a "detail" hit for this offer's id on its own thread; nothing waits for the call or
     * reads its result.
     */
    private void sendTracking() {

        Thread thread = new Thread(null, new Runnable() {
            public void run() {

                OZService service = new OZService(AngebotView.this);
                service.tracking(angebot.getId(), "detail");
            }
        }, "Load");
        thread.start();
    }

    /**
     * Lade Company zum Angebot
     */
    private void loadCompany() {

        // Fetches the companies for the offer's company id off the UI thread and posts the outcome
        // back. A null or empty list shows an alert, otherwise only element 0 is shown and any
        // further entries are ignored.
        Thread thread = new Thread(null, new Runnable() {
            public void run() {

                final OZService service = new OZService(AngebotView.this);
                final ArrayList<CompanyElement> result = service.getCompany(angebot.getCompanyId());

                if (result == null || result.size() == 0) {

                    AngebotView.this.runOnUiThread(new Runnable() {
                        public void run() {

                            // A screen left meanwhile has no window left for the dialog.
                            if (isFinishing() || isDestroyed()) return;
                            AlertDialog.Builder dlgAlert = new AlertDialog.Builder(AngebotView.this);
                            dlgAlert.setMessage("Keine Company bekommen");
                            dlgAlert.setTitle("Keine Angebote");
                            dlgAlert.setPositiveButton("OK", null);
                            dlgAlert.setCancelable(true);
                            AlertDialog dialog = dlgAlert.create();
                            dialog.show();
                        }
                    });
                }
                else {

                    AngebotView.this.runOnUiThread(new Runnable() {
                        public void run() {
                            showCompany(result.get(0));
                        }
                    });
                }
            }
        }, "Load");
        thread.start();
    }

    /**
     * Called on the UI thread with the chosen company; the density is read here, and the logo
     * download then runs on a new thread before the layout work is posted back.
     */
    private void showCompany(final CompanyElement company) {

        // Umrechnen fuer die Breite
        final float scale = getResources().getDisplayMetrics().density;

        Thread thread = new Thread(null, new Runnable() {
            public void run() {

                // Company Bild runterladen
                final Bitmap bmp = OZService.getBitmapFromURL(company.getImgURL());

                AngebotView.this.runOnUiThread(new Runnable() {

                    public void run() {

                        // Bild anpassen Breite/Hoehe(40)
                        final float factor =  Float.parseFloat(company.getImgWidth())/Float.parseFloat(company.getImgHeight());
                        // The logo is 40dp high and its width follows the aspect ratio, so the
                        // width and height strings must parse as floats. Example at density 2 with
                        // a 200×100 image: factor is 2, scale*40+0.5 is 80.5, and iWidth is
                        // floor(161.0) = 161 px.
                        final int iWidth = (int) Math.floor(((scale*40+0.5f) * factor));

                        // iWidth already holds pixels; the height is 40dp converted once.
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(iWidth, (int) ((40)*scale + 0.5f));
                        imgCompany.setLayoutParams(params);

                        // Bild zeigen
                        imgCompany.setImageBitmap(bmp);

                        // Listener um auf Company gehen zu koennen
                        imgCompany.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // Passes the company and a smaller copy of the logo to
                                // CompanyView, which reads them as the "company" and "bmp" extras.
                                Intent iCompany = new Intent(AngebotView.this, CompanyView.class);

                                // Company weiterreichen
                                iCompany.putExtra("company", company);

                                // Bild weiterreichen
                                int newWidth = (int) Math.floor(((int) (100*scale+0.5f) * factor));
                                // The copy is 100dp high and keeps the aspect ratio: at density 2
                                // and factor 2 the height is (int) 200.5 = 200 px and newWidth is
                                // floor(400.0) = 400 px.
                                Bitmap resizedbmp = Bitmap.createScaledBitmap(bmp, newWidth, (int) (100*scale+0.5f), true);

                                iCompany.putExtra("bmp", resizedbmp);
                                startActivity(iCompany);
                            }
                        });
                    }
                });
            }
        }, "Load");
        thread.start();
    }

    /**
     * OnClick Listener
     */
    @Override
    public void onClick(View view) {

        // Dispatches by view id for the three buttons registered in onCreate; any other id falls
        // through with no effect.
        switch (view.getId()) {

            case R.id.btnBack:

                finish();
                break;

            case R.id.btnMarktjagd:

                // Opens the store listing through ACTION_VIEW, so the system picks a handler for
                // the https link.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=de.marktjagd.android"));
                startActivity(intent);
                break;

            case R.id.btnInfo:

                // overridePendingTransition must come right after startActivity so that the grow
                // and shrink animations apply to this switch.
                Intent iInfo = new Intent(this, ImprintActivity.class);
                startActivity(iInfo);
                // Animation beim wechseln
                overridePendingTransition(R.anim.grow, R.anim.shrink);
                break;
        }
    }
}
