/*
 * Checks the consent screen's behaviour. Accepting stores a flag in the "default" preferences and
 * hands over to SearchActivity, and a later start with that flag set skips the screen. Denying
 * closes without storing anything. A view link given to the consent screen reaches DetailsActivity
 * with the shop id taken from its path.
 */
package de.ixdavex.android.oeffnungszeiten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import de.ixdavex.android.oeffnungszeiten.ui.GDPRActivity;
import de.ixdavex.android.oeffnungszeiten.ui.details.DetailsActivity;
import de.ixdavex.android.oeffnungszeiten.ui.search.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The consent job: accept, deny, a stored consent, and a deep link passed on to the details.
 */
@RunWith(RobolectricTestRunner.class)
public class GDPRActivityTest {

    /**
     * Reads the stored consent flag and falls back to false, so a flag that was never written
     * counts as no consent.
     */
    private static boolean consent() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("default", Context.MODE_PRIVATE)
                .getBoolean(GDPRActivity.SETTING_GDPR_ACCEPTED, false);
    }

    @Test
    public void acceptStoresConsentAndStartsSearchThenNextStartGoesStraightOn() {
        GDPRActivity activity = Robolectric.buildActivity(GDPRActivity.class).setup().get();
        activity.buttonAcceptGdpr.performClick();
        assertTrue(consent());
        // Checks the class name of the queued Intent, so the check holds whatever extras the
        // consent screen adds.
        assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // The second activity is built in the same test, so the flag written by the first click is
        // still stored; setup alone makes it finish and start the search without any click.
        GDPRActivity again = Robolectric.buildActivity(GDPRActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(SearchActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void denyOnlyCloses() {
        GDPRActivity activity = Robolectric.buildActivity(GDPRActivity.class).setup().get();
        activity.buttonDenyGdpr.performClick();
        assertTrue(activity.isFinishing());
        // Denial must leave the flag unwritten or false; the helper's default of false covers both
        // cases.
        assertTrue(!consent());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void deepLinkOpensTheShopsDetails() {
        // The last path segment mixes digits with other characters, and the assertions below
        // expect only the number 1234 to come out as the id.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.shopdirectory.example/shops/shop-1234B.html"));
        GDPRActivity activity = Robolectric.buildActivity(GDPRActivity.class, link).setup().get();
        activity.buttonAcceptGdpr.performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        // Uses 0 as the default so that a missing extra fails the check instead of matching.
        assertEquals(1234L, search.getLongExtra("deepLinkId", 0));

        // Replays the Intent the consent screen queued into SearchActivity, so the deepLinkId
        // extra arrives just as it would in the app.
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class, search).setup();
        // getNextStartedActivity removes each Intent from the queue, so every pass of the loop
        // looks at the next one; if none has a component, the call returns null and the loop
        // throws.
        Intent details = shadowOf(controller.get()).getNextStartedActivity();
        // the location permission is asked first when it is not granted
        while (details.getComponent() == null) details = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(1234L, details.getLongExtra("id", 0));
    }
}
