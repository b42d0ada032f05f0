/*
 * Checks the older offers screens and the older three-step report form against the test server.
 * Offers load in pages of 20 tiles spread over three columns. Clicking a tile opens the offer, and
 * from there the company with its opening hours; tracking calls are recorded on the server. The
 * report steps refuse missing fields, pass their data on by Intent, and send the report once again
 * after a single forced server failure.
 */
package de.ixdavex.android.oeffnungszeiten.old;

import static de.ixdavex.android.oeffnungszeiten.AppTestSupport.await;
import static de.ixdavex.android.oeffnungszeiten.AppTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import de.ixdavex.android.oeffnungszeiten.R;
import de.ixdavex.android.oeffnungszeiten.angebote.AngebotView;
import de.ixdavex.android.oeffnungszeiten.angebote.AngeboteView;
import de.ixdavex.android.oeffnungszeiten.angebote.CompanyView;
import de.ixdavex.android.oeffnungszeiten.melden.NGTextStep1View;
import de.ixdavex.android.oeffnungszeiten.melden.NGTextStep2View;
import de.ixdavex.android.oeffnungszeiten.melden.NGTextStep3View;
import de.ixdavex.android.oeffnungszeiten.service.AngebotElement;
import de.ixdavex.android.oeffnungszeiten.service.CompanyElement;
import de.ixdavex.android.oeffnungszeiten.ui.search.SearchActivity;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * The old version's offers and its report form, against the stand-in server (45 offers).
 */
@RunWith(RobolectricTestRunner.class)
public class OldOffersAndReportTest {

    /**
     * Tiles are spread over three columns, so the total is the sum of the three child counts.
     */
    private static int tiles(AngeboteView view) {
        return ((LinearLayout) view.findViewById(R.id.layoutLeft)).getChildCount()
                + ((LinearLayout) view.findViewById(R.id.layoutCenter)).getChildCount()
                + ((LinearLayout) view.findViewById(R.id.layoutRight)).getChildCount();
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void offersPageOnScrollAndLeadToTheOfferItsCompanyAndItsHours() {
        // The server's tracking log is shared, so it is cleared and only this test's entries are
        // checked.
        server().trackings.clear();
        AngeboteView offers = Robolectric.buildActivity(AngeboteView.class).setup().get();
        await(() -> tiles(offers) == 20);
        await(() -> server().trackings.contains("list:120"));

        ScrollView scroll = offers.findViewById(R.id.scrollView);
        // Scrolling to the bottom and then sending a move event makes the screen load the next
        // page: 20 more tiles, 40 in total.
        scroll.scrollTo(0, 1000000);
        long now = SystemClock.uptimeMillis();
        scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 10, 0));
        await(() -> tiles(offers) == 40);

        View tile = ((LinearLayout) offers.findViewById(R.id.layoutLeft)).getChildAt(0);
        tile.performClick();
        Intent open = shadowOf(offers).getNextStartedActivity();
        assertEquals(AngebotView.class.getName(), open.getComponent().getClassName());
        float scale = offers.getResources().getDisplayMetrics().density;
        AngebotElement shown = (AngebotElement) open.getSerializableExtra("angebot");
        float tileRatio = Float.parseFloat(shown.getImgWidth()) / Float.parseFloat(shown.getImgHeight());
        // The tile height is (92 × density + 0.5) divided by the image's width/height ratio,
        // rounded down; at density 3 with a ratio of 2 that gives floor(276.5 / 2) = 138.
        assertEquals((int) Math.floor((92 * scale + 0.5f) / tileRatio), tile.getLayoutParams().height);
        AngebotView offer = Robolectric.buildActivity(AngebotView.class, open).setup().get();
        assertTrue(((TextView) offer.findViewById(R.id.txtPreis)).getText().toString().endsWith("€"));
        // Waits until the company logo has its click listener and no activity has been started on
        // the way.
        await(() -> shadowOf(offer).peekNextStartedActivity() == null && offer.findViewById(R.id.imgCompany).hasOnClickListeners());
        String id = shown.getId();
        await(() -> server().trackings.contains("detail:" + id));

        offer.findViewById(R.id.imgCompany).performClick();
        Intent company = shadowOf(offer).getNextStartedActivity();
        assertEquals(CompanyView.class.getName(), company.getComponent().getClassName());
        CompanyElement logo = (CompanyElement) company.getSerializableExtra("company");
        float logoRatio = Float.parseFloat(logo.getImgWidth()) / Float.parseFloat(logo.getImgHeight());
        // The logo width is (40 × density + 0.5) times its width/height ratio, rounded down; at
        // density 3 with a ratio of 1.5 that gives floor(120.5 × 1.5) = 180.
        assertEquals((int) Math.floor((scale * 40 + 0.5f) * logoRatio), offer.findViewById(R.id.imgCompany).getLayoutParams().width);
        CompanyView view = Robolectric.buildActivity(CompanyView.class, company).setup().get();
        assertTrue(((TextView) view.findViewById(R.id.txtName)).getText().length() > 0);
        ListView hours = view.findViewById(R.id.listOZ);
        // The company screen must show a name and at least one opening-hours row.
        assertTrue(hours.getAdapter().getCount() > 0);
    }

    @Test
    public void companyHoursTextGivesEachOfItsPeriods() throws Exception {
        Element element = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(
                "<company><hours_text>Mo-Fr 09:00-18:00 Uhr, Sa 09:00-14:00 Uhr</hours_text></company>"))).getDocumentElement();
        CompanyElement company = new CompanyElement();
        company.deserialize(element);
        // The text is split at the comma into two periods; the second gets the day "Sa" and the
        // time range without the trailing "Uhr".
        assertEquals(2, company.getZeiten().size());
        assertEquals("Sa", company.getZeiten().get(1).getTag());
        assertEquals("09:00-14:00", company.getZeiten().get(1).getZeit());
    }

    @Test
    public void reportBackButtonStopsTheGps() {
        // With the location permission granted, step 1 registers a location listener, which the
        // back button must remove.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        NGTextStep1View step1 = Robolectric.buildActivity(NGTextStep1View.class).setup().get();
        LocationManager manager = (LocationManager) step1.getSystemService(Context.LOCATION_SERVICE);
        assertFalse(shadowOf(manager).getLocationUpdateListeners().isEmpty());
        step1.findViewById(R.id.btnBack).performClick();
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
    }

    /**
     * Idles the main looper so the dialog shows, checks that the newest dialog carries the
     * message, then dismisses it before the test goes on.
     */
    private static void assertDialog(String message) {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.dismiss();
    }

    @Test
    public void reportStepsRefuseMissingFieldsAndSendTheReport() {
        NGTextStep1View step1 = Robolectric.buildActivity(NGTextStep1View.class).setup().get();
        ((EditText) step1.findViewById(R.id.txtName)).setText("Kiosk am See");
        // Only the name is filled in, so continuing shows the dialog and starts no activity.
        step1.findViewById(R.id.btnWeiter).performClick();
        assertDialog("Bitte füll die geforderten Felder aus um fortzufahren.");
        assertNull(shadowOf(step1).getNextStartedActivity());
        ((EditText) step1.findViewById(R.id.txtStrasse)).setText("Seeweg");
        ((EditText) step1.findViewById(R.id.txtPLZ)).setText("53111");
        ((EditText) step1.findViewById(R.id.txtOrt)).setText("Bonn");
        step1.findViewById(R.id.btnWeiter).performClick();
        // Step 2 is built from the Intent step 1 queued, so the data entered so far is passed on
        // the same way as in the app.
        NGTextStep2View step2 = Robolectric.buildActivity(NGTextStep2View.class, shadowOf(step1).getNextStartedActivity()).setup().get();
        step2.findViewById(R.id.btnWeiter).performClick();
        assertDialog("Bitte füll die geforderten Felder aus um fortzufahren.");
        ((EditText) step2.findViewById(R.id.txtTags)).setText("Kiosk, Zeitungen");
        step2.findViewById(R.id.btnWeiter).performClick();
        NGTextStep3View step3 = Robolectric.buildActivity(NGTextStep3View.class, shadowOf(step2).getNextStartedActivity()).setup().get();

        step3.findViewById(R.id.btnWeiter).performClick();
        // Step 3 refuses to continue with no time entered.
        assertDialog("Du musst mindestens eine Zeit eingeben.");
        ((EditText) step3.findViewById(R.id.txtMoVon)).setText("06:00");
        ((EditText) step3.findViewById(R.id.txtMoBis)).setText("12:00");
        // Adding a second Monday row gives its fields the ids 1001 and 1002 used below.
        step3.findViewById(R.id.btnMonN).performClick();
        ((EditText) step3.findViewById(1001)).setText("14:00");
        ((EditText) step3.findViewById(1002)).setText("20:00");
        step3.findViewById(R.id.btnDiN).performClick();
        // After Tuesday gets its own second row, copying from Monday fills field 2002 with the
        // 20:00 typed into field 1002.
        step3.findViewById(R.id.btnWieMo).performClick();
        assertEquals("20:00", ((EditText) step3.findViewById(2002)).getText().toString());

        // The server fails the next report request exactly once, so the first send ends in the
        // error dialog and the second send succeeds.
        server().failOn = "typ=melden";
        server().failures.set(1);
        step3.findViewById(R.id.btnWeiter).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString().equals("Fehler"));
        ShadowDialog.getLatestDialog().dismiss();

        step3.findViewById(R.id.btnWeiter).performClick();
        await(() -> ShadowDialog.getLatestDialog().isShowing()
                && shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString().equals("Melden erfolgreich"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles the main looper so that the start queued by the positive button click is there to
        // be read; it leads back to SearchActivity.
        shadowOf(Looper.getMainLooper()).idle();
        Intent home = shadowOf(step3).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), home.getComponent().getClassName());

    }
}
