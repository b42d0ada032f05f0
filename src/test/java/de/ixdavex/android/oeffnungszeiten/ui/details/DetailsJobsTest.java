/*
 * Runs the details screen under Robolectric against the test server from AppTestSupport, opening
 * it either by a shop id or by a shop record passed as JSON. Each test first waits on the screen's
 * ViewAnimator before reading views, because the data arrives asynchronously. The tests then check
 * the shown fields, the highlighted weekday, the intents started by the action buttons, and the
 * favourite button's round trip through the favourites content provider. The activity field is set
 * by each open call and read by the helpers, so a helper only works after a test has opened a
 * screen.
 */
package de.ixdavex.android.oeffnungszeiten.ui.details;

import static de.ixdavex.android.oeffnungszeiten.AppTestSupport.await;
import static de.ixdavex.android.oeffnungszeiten.AppTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.provider.ContactsContract;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import android.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;

import de.ixdavex.android.oeffnungszeiten.R;
import de.ixdavex.android.oeffnungszeiten.api.data.FilialeDAO;
import de.ixdavex.android.oeffnungszeiten.db.DBHelper;
import de.ixdavex.android.oeffnungszeiten.db.FavoritesContract;
import de.ixdavex.android.oeffnungszeiten.ui.newfiliale.NewFilialeActivity;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The details jobs: a shop by id or by its record, its intents, and the favourite button.
 * In the stand-in's data shop 1 opens Mon-Fri 07:00-12:30 and 14:00-18:30, Sat 07:00-12:00 and
 * Sun 08:00-11:00; shop 5 has no times.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailsJobsTest {

    /**
     * Screen opened by the current test; text, appFor and assertDialog all read from it.
     */
    private DetailsActivity activity;

    /**
     * Calls server() before building so the screen's load goes to the test server; setup() runs
     * the activity up to resumed, and the wait for child 1 is what the tests treat as the loaded
     * details view.
     */
    private DetailsActivity open(Intent intent) {
        server();
        ActivityController<DetailsActivity> controller = Robolectric.buildActivity(DetailsActivity.class, intent).setup();
        activity = controller.get();
        ViewAnimator animator = activity.findViewById(R.id.viewAnimator);
        await(() -> animator.getDisplayedChild() == 1);
        return activity;
    }

    /**
     * Passes the id as a long extra under "id", so openId(1) puts 1L into the intent.
     */
    private DetailsActivity openId(long id) {
        return open(new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class).putExtra("id", id));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Registers a ResolveInfo for exactly this intent so the package manager can resolve it and
     * the screen starts it instead of showing its app-needed message; the package falls back to
     * "some.app" when the intent names none.
     */
    private void appFor(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = intent.getPackage() != null ? intent.getPackage() : "some.app";
        info.activityInfo.name = "App";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void shopByIdShowsItsDataAndTheWeekWithTodayHighlighted() {
        openId(1);
        assertEquals("Bäckerei Korn", text(R.id.name));
        assertEquals("Bäcker in Köln", text(R.id.description));
        assertTrue(text(R.id.address).endsWith(", Köln"));
        assertFalse(text(R.id.phone).isEmpty());
        assertEquals(View.GONE, activity.findViewById(R.id.faxContainer).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.website).getVisibility());
        String state = text(R.id.openState);
        // The open state badge's background must be a ColorDrawable, and its colour must follow
        // the label: open_state for "geöffnet", closed_state for anything else.
        int color = ((ColorDrawable) activity.findViewById(R.id.openState).getBackground()).getColor();
        int expected = activity.getColor(state.equals("geöffnet") ? R.color.open_state : R.color.closed_state);
        assertEquals(expected, color);
        // A day with two periods shows both joined by " / ".
        assertEquals("07:00 - 12:30 / 14:00 - 18:30", text(R.id.day1_hours));
        assertEquals("08:00 - 11:00", text(R.id.day7_hours));

        // Maps Calendar's Sunday=1 to Saturday=7 onto Monday=1 to Sunday=7: for Monday (2) it
        // gives (2+5)%7+1 = 1, and for Sunday (1) it gives 6%7+1 = 7.
        int today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
        int[] containers = {R.id.day1_container, R.id.day2_container, R.id.day3_container, R.id.day4_container, R.id.day5_container, R.id.day6_container, R.id.day7_container};
        for (int day = 1; day <= 7; day++) {
            View container = activity.findViewById(containers[day - 1]);
            // Only today's row may carry a background; every other row must have none.
            assertEquals(day == today, container.getBackground() != null);
        }
    }

    @Test
    public void shopWithoutTimesPromptsToAddThemAndOpensTheWizardInEditMode() {
        openId(5);
        // Shop 5 has no times, so the week table is hidden and the prompt to supply data is shown
        // instead.
        assertEquals(View.GONE, activity.findViewById(R.id.days_container).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.container_supplement_data).getVisibility());
        activity.findViewById(R.id.supplement_data_button).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewFilialeActivity.class.getName(), edit.getComponent().getClassName());
        // The edit intent carries the shop as JSON under "filiale", and parsing it back yields id
        // 5.
        assertEquals(5, new Gson().fromJson(edit.getStringExtra("filiale"), FilialeDAO.class).id);

        // The edit menu item leads to the same wizard as the prompt button.
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        assertEquals(NewFilialeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shopFromItsRecordWithClosedDaysAndFalseTimes() {
        FilialeDAO shop = new FilialeDAO();
        shop.id = 999;
        shop.sname = "Kiosk";
        shop.strasse = "Weg";
        shop.nr = "1";
        shop.ort = "Bonn";
        shop.monauf1 = "06:00";
        shop.monzu1 = "22:00";
        // Tuesday's times are the string "false"; Wednesday has no times at all, and both must
        // read "geschlossen".
        shop.diauf1 = "false";
        shop.dizu1 = "false";
        shop.setIsOpen();
        // The record goes in under "filiale" instead of an id, so the screen shows it without a
        // lookup by id.
        open(new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class).putExtra("filiale", new Gson().toJson(shop)));
        assertEquals("Kiosk", text(R.id.name));
        assertEquals("06:00 - 22:00", text(R.id.day1_hours));
        assertEquals("geschlossen", text(R.id.day2_hours));
        assertEquals("geschlossen", text(R.id.day3_hours));
    }

    @Test
    public void phoneWebsiteAddressNavigateAndContactStartTheirIntentOrNameTheAppNeeded() {
        // Shop 2 with no apps registered yet: each click must start nothing and instead show a
        // dialog naming the app that is needed.
        openId(2);
        activity.findViewById(R.id.phone).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertDialog(R.string.phone_app_needed);
        activity.findViewById(R.id.addressContainer).performClick();
        assertDialog(R.string.google_maps_needed);
        activity.findViewById(R.id.fabNavigate).performClick();
        assertDialog(R.string.google_maps_needed);
        assertEquals(activity.getString(R.string.website), text(R.id.website));
        activity.findViewById(R.id.website).performClick();
        assertDialog(R.string.browser_app_needed);

        // The dial intent is registered only after the first round, so the same click that showed
        // the dialog now starts an intent whose data is "tel:" plus the shown number.
        Intent dial = new Intent(Intent.ACTION_DIAL).setData(android.net.Uri.parse("tel:" + text(R.id.phone)));
        appFor(dial);
        activity.findViewById(R.id.phone).performClick();
        assertEquals(dial.getData(), shadowOf(activity).getNextStartedActivity().getData());
        Intent browse = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://www.example.org/shop2"));
        appFor(browse);
        activity.findViewById(R.id.website).performClick();
        assertEquals(browse.getData(), shadowOf(activity).getNextStartedActivity().getData());

        // The add-contact button starts the contacts insert intent without any registration, and
        // the name extra must match the shown shop name.
        activity.findViewById(R.id.fabAddContact).performClick();
        Intent contact = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactsContract.Intents.Insert.ACTION, contact.getAction());
        assertEquals(text(R.id.name), contact.getStringExtra(ContactsContract.Intents.Insert.NAME));
    }

    @Test
    public void navigateWhileNoShopIsLoadedDoesNothing() {
        // One failure on "typ=list" makes the first load fail, so the wait below is for child 2
        // instead of the loaded child 1.
        server().failOn = "typ=list";
        server().failures.set(1);
        activity = Robolectric.buildActivity(DetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class).putExtra("id", 1L)).setup().get();
        ViewAnimator animator = activity.findViewById(R.id.viewAnimator);
        await(() -> animator.getDisplayedChild() == 2);
        ((DetailsActivityFragment) activity.getSupportFragmentManager().findFragmentById(R.id.details_fragment)).onNavigateClicked();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("AlertDialogFragmentRoute"));
    }

    /**
     * Idles the main looper so the dialog is shown, checks its message against the given string,
     * then dismisses it before the next click.
     */
    private void assertDialog(int message) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals(activity.getString(message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.dismiss();
    }

    @Test
    public void favouriteButtonAddsToAChosenOrNewListAndRemovesFromAll() {
        // The list "Alltag" is inserted before the screen opens, so the chooser offers exactly one
        // list.
        ContentValues list = new ContentValues();
        list.put(FavoritesContract.FavoritesList.COLUMN_NAME_NAME, "Alltag");
        activity = null;
        RuntimeEnvironment.getApplication().getContentResolver().insert(FavoritesContract.FavoritesList.CONTENT_URI, list);
        openId(3);
        FloatingActionButton fab = activity.findViewById(R.id.fabFavorite);
        // Shop 3 starts as no favourite, shown by the border icon.
        await(() -> shadowOf(fab.getDrawable()).getCreatedFromResId() == R.drawable.ic_favorite_border_black_24dp);

        fab.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlertDialog choose = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ChooseListFragment")).getDialog();
        ListView lists = choose.getListView();
        await(() -> lists.getAdapter().getCount() == 1);
        // Picking the only list adds the shop, which switches to the filled icon and makes
        // isFavorite true.
        shadowOf(lists).performItemClick(0);
        await(() -> shadowOf(fab.getDrawable()).getCreatedFromResId() == R.drawable.ic_favorite_black_24dp);
        assertTrue(DBHelper.isFavorite(activity.getContentResolver(), "3"));

        // Clicking while the shop is a favourite removes it without a chooser; isFavorite then
        // reports false.
        fab.performClick();
        await(() -> shadowOf(fab.getDrawable()).getCreatedFromResId() == R.drawable.ic_favorite_border_black_24dp);
        assertFalse(DBHelper.isFavorite(activity.getContentResolver(), "3"));

        fab.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        choose = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ChooseListFragment")).getDialog();
        // The chooser's positive button leads to NewListFragment instead of choosing an existing
        // list.
        choose.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog named = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("NewListFragment")).getDialog();
        EditText name = named.findViewById(R.id.list_name);
        name.setText("Neu");
        // Confirming the name with the done action creates the list "Neu" and adds the shop to it.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        await(() -> shadowOf(fab.getDrawable()).getCreatedFromResId() == R.drawable.ic_favorite_black_24dp);
        assertTrue(DBHelper.isFavorite(activity.getContentResolver(), "3"));
    }
}
