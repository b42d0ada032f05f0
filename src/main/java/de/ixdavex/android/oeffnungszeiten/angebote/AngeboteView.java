/*
 * Lists offers as image tiles spread over three columns inside a scroll view, and loads further
 * pages as the user scrolls. reloadAngebote fetches one page from offset on a background thread
 * while a progress dialog shows. showAngebote reports the page's ids, then starts one thread per
 * offer to download its image and, on the UI thread, adds a tile to a column chosen from the
 * running column heights. The loading flag blocks new requests while a page is in flight, and
 * swell holds the tallest column's height once every tile of the page is in. onTouch compares the
 * visible bottom with swell, raises offset by 20 and starts the next load; tapping a tile opens
 * AngebotView.
 */
package de.ixdavex.android.oeffnungszeiten.angebote;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import de.ixdavex.android.oeffnungszeiten.ui.imprint.ImprintActivity;
import de.ixdavex.android.oeffnungszeiten.R;
import de.ixdavex.android.oeffnungszeiten.service.AngebotElement;
import de.ixdavex.android.oeffnungszeiten.service.OZService;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class AngeboteView extends Activity implements View.OnClickListener, View.OnTouchListener {

    private ScrollView scrollView = null;

    /**
     * Each offset is the summed pixel height of the tile images in one column, used to pick the
     * column for the next tile; the 5dp margins are not counted.
     */
    private int offsetLeft = 0;
    private LinearLayout layoutLeft = null;
    private int offsetCenter = 0;
    private LinearLayout layoutCenter = null;
    private int offsetRight = 0;
    private LinearLayout layoutRight = null;
    /**
     * swell is the tallest column after the last completed page and drives the reload test in
     * onTouch; offset is the paging position passed to getAngebote and grows by 20 per reload.
     */
    private int swell = 0, offset = 0;
    /**
     * True from the start of a request until the last tile of the page is placed, or until an
     * empty answer arrives; while it is true, onTouch starts no reload.
     */
    private boolean loading = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.angeboteview);

        // With all column heights at zero, the first tile of the first page goes into the left
        // column.
        offsetLeft = 0; offsetCenter = 0; offsetRight = 0;

        // Button
        Button btnMJ = (Button) findViewById(R.id.btnMarktjagd);
        btnMJ.setOnClickListener(this);
        Button btnInfo = (Button) findViewById(R.id.btnInfo);
        btnInfo.setOnClickListener(this);
        Button btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        // Linearlayout der Spalten
        layoutLeft = (LinearLayout) findViewById(R.id.layoutLeft);
        layoutCenter = (LinearLayout) findViewById(R.id.layoutCenter);
        layoutRight = (LinearLayout) findViewById(R.id.layoutRight);

        // ScrollView
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        // This touch listener is the only place where further pages are requested.
        scrollView.setOnTouchListener(this);

        // Lade Angebote
        reloadAngebote();

        // Tracking
        Tracker tracker = GoogleAnalytics.getInstance(this).getTracker("UA-XXXXXXX-X");
        // Reports a screen view named "Angebote View" once per onCreate.
        tracker.send(MapBuilder.createAppView().set("&cd", "Angebote View").build());
    }


    /**
     * Sends all ids of one page as a single "list" hit on its own thread; nothing reads the
     * result.
     */
    private void sendTrackings(final String[] articleID) {

        Thread thread = new Thread(null, new Runnable() {
            public void run() {

                OZService service = new OZService(AngeboteView.this);
                service.trackings(articleID, "list");
            }
        }, "Load");
        thread.start();
    }

    /**
     * Aktualisiere/lade die Angebote nach
     */
    private void reloadAngebote() {

        // Set before the thread starts, so touches meanwhile start no second load.
        loading = true;

        // Lade Angebote im Hintergrund
        final ProgressDialog progressDialog = ProgressDialog.show(this, "", "Lade Angebote...", false);

        // getAngebote(offset) runs on this thread so the network work stays off the UI thread;
        // both outcomes dismiss the progress dialog on the UI thread.
        Thread thread = new Thread(null, new Runnable() {
            public void run() {

                // Loading auf true (keine weiteren Anfragen senden
                loading = true;

                final OZService service = new OZService(AngeboteView.this);
                final ArrayList<AngebotElement> result = service.getAngebote(offset);

                // A null or empty page clears loading without changing swell, so the next touch
                // with the visible bottom past swell raises offset by another 20 and asks again.
                if (result == null || result.size() == 0) {

                    AngeboteView.this.runOnUiThread(new Runnable() {
                        public void run() {

                            progressDialog.dismiss();

                            loading = false;
                        }
                    });
                }
                else {

                    // On success loading stays true here; showAngebote clears it only after the
                    // page's last tile is placed.
                    AngeboteView.this.runOnUiThread(new Runnable() {
                        public void run() {

                            progressDialog.dismiss();

                            // Zeige Angebote
                            showAngebote(result);
                        }
                    });
                }
            }
        }, "Load");
        thread.start();
    }

    /**
     * Called on the UI thread with a non-empty page from reloadAngebote.
     */
    private void showAngebote(final ArrayList<AngebotElement> result) {

        loading = true;

        // Ermittle die Dpi (Umrechnen in Dp)
        final float scale = getResources().getDisplayMetrics().density;

        // Ids are gathered in result order so one call reports the whole page.
        String[] articleID = new String[result.size()];
        for (int i = 0; i < result.size(); i++) {

            AngebotElement angebot = result.get(i);
            articleID[i] = angebot.getId();
        }
        sendTrackings(articleID);

        // Images arrive in any order, so the page counts as loaded when all its tiles are in.
        final int[] tilesIn = {0};

        // Durchlaufe alle Angebote
        for (int i = 0; i < result.size(); i++) {

            // Each offer gets its own final reference and its own RelativeLayout, which the loader
            // thread and click listener below capture.
            final AngebotElement angebot = result.get(i);

            // Relativ fuer Grafik/Preis ausrichtung (zentrieren)
            final RelativeLayout layoutAngebot = new RelativeLayout(AngeboteView.this);

            // Loader im Hintergrund
            Thread thread = new Thread(null, new Runnable() {
                public void run() {

                    // Bild runterladen und pro Row erzeugen
                    final Bitmap bmp = OZService.getBitmapFromURL(angebot.getImgURL());

                    // Everything from here runs on the UI thread, including the increment of the
                    // one-element tilesIn array, so tiles from different loader threads never
                    // update the column heights or the count at the same time.
                    AngeboteView.this.runOnUiThread(new Runnable() {
                        public void run() {

                            // Ermittle Hoehe des Angebots (abhaengig von der Dichte - Neue Breite: 92dp)
                            final float factor = Float.parseFloat(angebot.getImgWidth()) / Float.parseFloat(angebot.getImgHeight());
                            // Tiles are 92dp wide with height taken from the aspect ratio; the
                            // size strings must parse as floats. Example at density 2 with a
                            // 300×600 image: factor is 0.5, 92*2+0.5 is 184.5, newHeight is
                            // floor(369.0) = 369 px and the width is (int) 184.5 = 184 px.
                            int newHeight = (int) Math.floor((92 * scale + 0.5f) / factor);

                            // newHeight is already in pixels, while the width uses 92dp converted
                            // once.
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) ((92 * scale + 0.5f)), newHeight);

                            // Margins setzen
                            int p = (int) ((5 * scale + 0.5f));
                            // 5dp above and below each tile, e.g. (int) 10.5 = 10 px at density 2.
                            params.topMargin = p; params.bottomMargin = p;
                            // ImageView zeigen
                            layoutAngebot.setLayoutParams(params);

                            // Passes the offer and a 100dp-high copy of its image to AngebotView
                            // as the "angebot" and "bmp" extras; the width follows the same
                            // factor, e.g. 200 px high gives floor(100.0) = 100 px wide for factor
                            // 0.5.
                            layoutAngebot.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    Intent iAngebot = new Intent(AngeboteView.this, AngebotView.class);

                                    // Angebot
                                    iAngebot.putExtra("angebot", angebot);

                                    // Bild weiterreichen (in klein (amp Bild im AngeboteView))
                                    int newWidth = (int) Math.floor(((int) (100*scale+0.5f) * factor));
                                    Bitmap resizedbmp = Bitmap.createScaledBitmap(bmp, newWidth, (int) (100*scale+0.5f), true);

                                    iAngebot.putExtra("bmp", resizedbmp);
                                    startActivity(iAngebot);
                                }
                            });

                            // (Angebot)Bild
                            ImageView imgBG = new ImageView(AngeboteView.this);
                            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams((int) ((92*scale+0.5f)), newHeight);

                            imgBG.setLayoutParams(params1);

                            // Preisbackground
                            final RelativeLayout imgPBG = new RelativeLayout(AngeboteView.this);
                            imgPBG.setBackgroundResource(R.drawable.lblpbg);

                            // Preis
                            TextView txtPreis = new TextView(AngeboteView.this);

                            // getPreis must be non-null; an empty price shows "kein Preis" instead
                            // of a bare euro sign.
                            if (angebot.getPreis().equals("")) {

                                txtPreis.setText("kein Preis");
                            }
                            else {

                                txtPreis.setText(angebot.getPreis() + "\u20ac");
                            }

                            txtPreis.setBackgroundColor(Color.TRANSPARENT);
                            txtPreis.setTextColor(Color.WHITE);
                            // Zentriere
                            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            params2.addRule(RelativeLayout.CENTER_IN_PARENT);

                            txtPreis.setLayoutParams(params2);
                            // Preis
                            imgPBG.addView(txtPreis);

                            // Groesse Preisbackground
                            RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams((int) ((92*scale + 0.5f)), (int) (20 * scale + 0.5f));
                            // The price strip is 20dp high and sits 20dp above the tile's bottom
                            // edge; because it is added after the image, it is drawn on top of it.
                            params3.bottomMargin =  (int) (20 * scale + 0.5f);
                            params3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                            imgPBG.setLayoutParams(params3);

                            // Bild (1)
                            imgBG.setImageBitmap((Bitmap) bmp);

                            layoutAngebot.addView(imgBG);
                            // Preis (2)
                            layoutAngebot.addView(imgPBG);

                            // Als Raster(3) einfuegen
                            if (offsetLeft > offsetCenter || offsetLeft > offsetRight) {

                                // The left column takes the tile unless it is strictly taller than
                                // one of the other columns; otherwise the right column takes it
                                // only when the center is strictly taller than the right. Starting
                                // from zero with 369 px tiles, this gives left, center, right,
                                // then left again, since ties favour left and then center.
                                if (offsetCenter > offsetRight) {

                                    layoutRight.addView(layoutAngebot);
                                    offsetRight += newHeight;
                                }
                                else {

                                    layoutCenter.addView(layoutAngebot);
                                    offsetCenter += newHeight;
                                }
                            }
                            else {

                                layoutLeft.addView(layoutAngebot);
                                offsetLeft += newHeight;
                            }

                            // Loading beendet
                            if (++tilesIn[0] == result.size()) {

                                // Hoehe festlegen (liegt an den sichtbaren XX Angeboten bis zum naechstuen laden)
                                swell = offsetLeft;

                                // swell becomes the tallest column, e.g. left 738, center 369 and
                                // right 500 give 738.
                                if (offsetCenter > swell)
                                    swell = offsetCenter;

                                if (offsetRight > swell)
                                    swell = offsetRight;

                                // Wir laden nicht
                                loading = false;
                            }
                        }
                    });
                }
            }, "Load");
            thread.start();
        }
    }

    /**
     * OnClick Listener
     */
    @Override
    public void onClick(View view) {

        // Same three buttons as the detail screen: back finishes, the store button opens the
        // listing, and info opens ImprintActivity with the grow and shrink transitions.
        switch (view.getId()) {

            case R.id.btnBack:

                finish();
                break;

            case R.id.btnMarktjagd:

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=de.marktjagd.android"));
                startActivity(intent);
                break;

            case R.id.btnInfo:

                Intent iInfo = new Intent(this, ImprintActivity.class);
                startActivity(iInfo);
                // Animation beim wechseln
                overridePendingTransition(R.anim.grow, R.anim.shrink);
                break;
        }
    }

    /**
     * Runs for every touch event on the scroll view, so the reload test below is checked on each
     * down, move and up, not only when scrolling stops.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Ermittle die Dpi (Umrechnen in Dp)
        final float scale = getResources().getDisplayMetrics().density;

        // Debug
        Log.i("ScrollPosition", "Y : " + scrollView.getScrollY() + " SWELL : " + swell + " SWELL2 : " + (int)(swell * scale + 0.5f));

        // The switch only writes the action to the log; no branch changes state.
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:

                Log.i("SCROLLING", "DOWN");
                break;

            case MotionEvent.ACTION_UP:

                Log.i("SCROLLING", "UP");
                break;

            case MotionEvent.ACTION_MOVE:

                Log.i("SCROLLING", "MOVE");
                break;

            case MotionEvent.ACTION_CANCEL:

                Log.i("SCROLLING", "CANCEL");
                break;

            case MotionEvent.ACTION_SCROLL:

                Log.i("SCROLLING", "SCROLL");
                break;
        }

        // Nachladen der Angebote
        // Compares the bottom of the visible area, as the tiles' heights are in pixels too.
        if (scrollView.getScrollY() + scrollView.getHeight() > swell && loading == false) {

            // Example: swell 738, scrollY 300 and height 500 give 800 > 738, so offset goes from 0
            // to 20 and the next page is requested.
            offset += 20;
            reloadAngebote();
        }

        // Returning false leaves the event to the ScrollView, so normal scrolling continues.
        return false;
    }
}
