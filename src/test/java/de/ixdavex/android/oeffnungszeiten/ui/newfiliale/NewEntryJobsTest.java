/*
 * Drives NewFilialeActivity, the three-page entry wizard, under Robolectric with
 * KnownPlacesGeocoder shadowing the geocoder and with the test server from AppTestSupport. Each
 * page is left through next(), which clicks the next button and idles the main looper, so page
 * checks and field errors can be read right after. The new-entry test fills the pages, triggers
 * every validation it covers, forces one failed send, then reads the saved entry back through the
 * API service. The edit test opens the wizard with a shop from the server and checks that the edit
 * form's request changes it.
 */
package de.ixdavex.android.oeffnungszeiten.ui.newfiliale;

import static de.ixdavex.android.oeffnungszeiten.AppTestSupport.await;
import static de.ixdavex.android.oeffnungszeiten.AppTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import de.ixdavex.android.oeffnungszeiten.AppTestSupport;
import de.ixdavex.android.oeffnungszeiten.OZApp;
import de.ixdavex.android.oeffnungszeiten.R;
import de.ixdavex.android.oeffnungszeiten.api.data.FilialeDAO;
import de.ixdavex.android.oeffnungszeiten.ui.dialogs.AlertDialogFragment;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The entry wizard: a new entry from the drawer, and an edit from the details screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestSupport.KnownPlacesGeocoder.class)
public class NewEntryJobsTest {

    /**
     * Set by start and read by every helper.
     */
    private NewFilialeActivity activity;

    @Before
    public void setUp() {
        server().failures.set(0);
        AppTestSupport.forgetSnackbars();
    }

    /**
     * Idles the main looper after setup so work the wizard posts while starting has run before the
     * test reads views.
     */
    private NewFilialeActivity start(Intent intent) {
        activity = Robolectric.buildActivity(NewFilialeActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private EditText field(int id) {
        return activity.findViewById(id);
    }

    /**
     * Current page of the wizard's ViewPager: 0 address, 1 contact and tags, 2 times.
     */
    private int page() {
        return ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem();
    }

    private void next() {
        activity.findViewById(R.id.button_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the "timePicker" dialog fragment, checks it is a TimePickerDialog, and delivers the
     * time by calling the fragment's listener directly with a null picker view, then dismisses it.
     */
    private void pickTime(EditText timeField, int hour, int minute) {
        timeField.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("timePicker");
        assertTrue(picker.getDialog() instanceof TimePickerDialog);
        ((TimePickerDialog.OnTimeSetListener) picker).onTimeSet(null, hour, minute);
        picker.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newEntryChecksEachPageAndSendsTheForm() {
        start(new Intent(RuntimeEnvironment.getApplication(), NewFilialeActivity.class));
        // The previous button is invisible on the first page.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.button_previous).getVisibility());
        next();
        // An empty form stays on page 0 with an error on the name, which also gets focus.
        assertEquals(0, page());
        assertNotNull(field(R.id.name).getError());
        assertTrue(field(R.id.name).hasFocus());

        field(R.id.name).setText("Eisdiele Venezia");
        field(R.id.street).setText("Hauptstraße");
        field(R.id.number).setText("5");
        field(R.id.area_code).setText("9999");
        field(R.id.city).setText("Atlantis");
        next();
        // The four-digit area code "9999" is rejected before any address lookup.
        assertEquals(activity.getString(R.string.please_enter_area_code), field(R.id.area_code).getError().toString());
        field(R.id.area_code).setText("99999");
        next();
        // "99999 Atlantis" is well formed but the geocoder finds no place, so a snackbar appears
        // and the page stays 0.
        await(() -> AppTestSupport.shows(activity.getWindow().getDecorView(), activity.getString(R.string.address_not_valid)));
        assertEquals(0, page());
        field(R.id.area_code).setText("53721");
        field(R.id.city).setText("Siegburg");
        next();
        await(() -> page() == 1);
        // The wizard asked the geocoder for exactly one result.
        assertEquals(1, AppTestSupport.KnownPlacesGeocoder.lastMaxResults);

        field(R.id.phone_number).setText("abc");
        field(R.id.tags).setText("Eis");
        // An invalid phone and a single tag keep page 1, and both errors are set at once.
        next();
        assertEquals(1, page());
        assertEquals(activity.getString(R.string.please_enter_valid_phone_number), field(R.id.phone_number).getError().toString());
        assertEquals(activity.getString(R.string.please_enter_at_least_two_tags), field(R.id.tags).getError().toString());
        field(R.id.phone_number).setText("02241 12345");
        field(R.id.website).setText("www.venezia.example");
        field(R.id.tags).setText("Eis, Café");
        next();
        assertEquals(2, page());
        // On the last page the next button reads as submit.
        assertEquals(activity.getString(R.string.submit), ((Button) activity.findViewById(R.id.button_next)).getText().toString());

        pickTime(field(R.id.mon_first_open), 11, 0);
        pickTime(field(R.id.mon_first_close), 14, 0);
        // The more button reveals Monday's second period.
        activity.findViewById(R.id.mon_more_button).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mon_second_container).getVisibility());
        pickTime(field(R.id.mon_second_open), 15, 0);
        pickTime(field(R.id.mon_second_close), 21, 30);
        // Monday's action button copies Monday's times on to the other days; Sunday's second close
        // becomes 21:30.
        activity.findViewById(R.id.mon_action_button).performClick();
        assertEquals("21:30", field(R.id.sun_second_close).getText().toString());
        pickTime(field(R.id.sat_first_open), 10, 0);
        // Sunday's action button takes Saturday's first open of 10:00.
        activity.findViewById(R.id.sun_action_button).performClick();
        assertEquals("10:00", field(R.id.sun_first_open).getText().toString());
        // Clearing Saturday's close leaves an open time without a close, which gives
        // please_enter_time; the bad email is flagged in the same pass.
        field(R.id.sat_first_close).setText("");
        field(R.id.contact_email).setText("kein-mail");
        next();
        assertEquals(activity.getString(R.string.please_enter_time), field(R.id.sat_first_close).getError().toString());
        assertEquals(activity.getString(R.string.please_enter_valid_email), field(R.id.contact_email).getError().toString());
        pickTime(field(R.id.sat_first_close), 18, 0);
        field(R.id.contact_email).setText("melder@example.org");
        field(R.id.contact_name).setText("Mia");

        // The first send fails once with a send_error snackbar; the second send goes through and
        // shows the thanks dialog.
        server().failOn = "neueFiliale";
        server().failures.set(1);
        next();
        await(() -> AppTestSupport.shows(activity.getWindow().getDecorView(), activity.getString(R.string.send_error)));
        next();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog thanks = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.data_send_successful_thanks), ((TextView) thanks.findViewById(android.R.id.message)).getText().toString());
        ((android.app.AlertDialog) thanks).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // The contact name is kept in the "default" preferences under PREF_CONTACT_NAME.
        assertEquals("Mia", activity.getSharedPreferences("default", Context.MODE_PRIVATE).getString(NewFilialeActivityPresenter.PREF_CONTACT_NAME, ""));

        // A search by the name "Venezia" finds exactly the sent entry, with Sunday's second open
        // 15:00 copied from Monday and Saturday's close 18:00 as picked.
        List<FilialeDAO> found = OZApp.getApiService().getFilialen("gps", 5, 0, "50.7952", "7.2075", 50, "Venezia", 1, "").toBlocking().first();
        assertEquals(1, found.size());
        assertEquals("15:00", found.get(0).soauf2);
        assertEquals("18:00", found.get(0).sazu1);
    }

    /** A screen that counts its OKs. */
    public static class OkCounter extends Fragment implements AlertDialogFragment.AlertDialogFragmentListener {
        /**
         * Number of onClickOk calls received.
         */
        int oks;

        @Override
        public void onClickOk() {
            oks++;
        }
    }

    @Test
    public void okOnAMessageRunsItsActionOnce() {
        start(new Intent(RuntimeEnvironment.getApplication(), NewFilialeActivity.class));
        OkCounter target = new OkCounter();
        // commitNow adds the fragment at once, so it is in the manager before it becomes the
        // dialog's target.
        activity.getSupportFragmentManager().beginTransaction().add(target, "target").commitNow();
        AlertDialogFragment message = AlertDialogFragment.NewInstance("Danke");
        // The message reports its OK to the target fragment.
        message.setTargetFragment(target, 1);
        message.show(activity.getSupportFragmentManager(), "message");
        shadowOf(Looper.getMainLooper()).idle();
        ((android.app.AlertDialog) message.getDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // One click on OK must call onClickOk exactly once.
        assertEquals(1, target.oks);
    }

    @Test
    public void editOpensFilledWithoutTagsAndSendsToTheEditForm() {
        // Shop 6 is fetched from the server and passed as JSON under "filiale", which puts the
        // wizard into edit mode.
        FilialeDAO shop = OZApp.getApiService().getFilialenDetails(6).toBlocking().first().get(0);
        start(new Intent(RuntimeEnvironment.getApplication(), NewFilialeActivity.class).putExtra("filiale", new Gson().toJson(shop)));
        // The title switches to edit_entry, and the fields start filled from the shop.
        assertEquals(activity.getString(R.string.edit_entry), activity.getTitle().toString());
        assertEquals(shop.sname, field(R.id.name).getText().toString());
        assertEquals(shop.ort, field(R.id.city).getText().toString());
        next();
        await(() -> page() == 1);
        // Tags and their description are hidden when editing.
        assertEquals(View.GONE, activity.findViewById(R.id.tags).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tags_description).getVisibility());
        field(R.id.phone_number).setText("0228 999999");
        next();
        assertEquals(2, page());
        // Submitting from page 2 with the times left unchanged.
        next();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The request went to the edit endpoint "filialeBearbeiten".
        assertTrue(server().requests.stream().anyMatch(r -> r.contains("filialeBearbeiten")));
        // Loading shop 6 again shows the changed phone number.
        assertEquals("0228 999999", OZApp.getApiService().getFilialenDetails(6).toBlocking().first().get(0).telefon);
    }
}
