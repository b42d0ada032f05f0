/*
 * Checks FilialeSubmitDAO and ValidationHelper directly, without any screen: the key/value map
 * sent for a new entry and for an edit, copying a loaded shop into a form, the per-day
 * opening-time checks, and the input patterns. The examples show each conversion with concrete
 * inputs and the exact strings produced.
 */
package de.ixdavex.android.oeffnungszeiten.ui.newfiliale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import de.ixdavex.android.oeffnungszeiten.api.data.FilialeDAO;
import de.ixdavex.android.oeffnungszeiten.util.regex.ValidationHelper;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The form's rules: what toMap sends for a new entry and an edit, fromFilialeDAO, the time checks
 * per day, and ValidationHelper.
 */
@RunWith(RobolectricTestRunner.class)
public class FilialeSubmitDAOTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void toMapEncodesAsIso88591AndNamesTheRecordOnlyWhenEditing() throws Exception {
        FilialeSubmitDAO form = new FilialeSubmitDAO();
        form.name = "Bäckerei & Söhne";
        form.city = "Köln";
        // Tags with stray spaces around the commas, to show how they are trimmed.
        form.tags = "Brot ,  Kuchen,Café";
        form.mon1open = "08:00";
        // Id and urlcode show up only in the "e" key, and only when editing.
        form.id = "12";
        form.urlcode = "1012B";

        Map<String, String> created = form.toMap(context);
        // Percent-encoded as ISO-8859-1 with spaces as "+": "ä" becomes %E4, "ö" becomes %F6 and
        // "&" becomes %26.
        assertEquals("B%E4ckerei+%26+S%F6hne", created.get("name"));
        // With no house number set, "o.Nr." is sent.
        assertEquals("o.Nr.", created.get("house_number"));
        // The tags are trimmed and joined with plain commas ("Brot,Kuchen,Café") before encoding,
        // so each comma becomes %2C and "é" becomes %E9.
        assertEquals("Brot%2CKuchen%2CCaf%E9", created.get("tags"));
        // "aa_ne" carries the city unencoded.
        assertEquals("Köln", created.get("aa_ne"));
        assertEquals("08:00", created.get("mon1open"));
        assertEquals("0", created.get("edit_mode"));
        assertNull(created.get("e"));

        Map<String, String> edited = form.toMap(context, true);
        assertEquals("1", edited.get("edit_mode"));
        // The edit map's "e" is id followed by urlcode: "12" + "1012B" = "121012B".
        assertEquals("121012B", edited.get("e"));
    }

    @Test
    public void fromFilialeDAOCopiesTheShopAndMakesTagsOfItsName() {
        FilialeDAO shop = new FilialeDAO();
        shop.id = 7;
        shop.urlcode = "1007B";
        shop.sname = "Bäckerei Meyer";
        shop.lname = "Bäcker";
        shop.strasse = "Ring";
        shop.sozu2 = "20:00";
        shop.latitude = 50.1;
        FilialeSubmitDAO form = FilialeSubmitDAO.fromFilialeDAO(shop);
        assertEquals("7", form.id);
        // With no tags on the shop, tags are made from the words of its name joined by commas.
        assertEquals("Bäckerei,Meyer", form.tags);
        assertEquals("Bäcker", form.notes);
        // Index 6 reads the shop's sozu2 value.
        assertEquals("20:00", form.getSecondClose(6));
        assertEquals(50.1, form.latitude, 0);
        // An unset contact name comes back as an empty string, not null.
        assertEquals("", form.contactName);
    }

    @Test
    public void timesPerDayMustBeWellFormedAndSetInPairs() {
        FilialeSubmitDAO form = new FilialeSubmitDAO();
        // A day with no times at all counts as valid.
        assertTrue(form.isValidTimeFirst(0));
        form.setFirstOpen(0, "08:00");
        // An open time without a close time fails both the pair check and the day check.
        assertFalse(form.isValidCombinationFirst(0));
        assertFalse(form.isValidTimeFirst(0));
        form.setFirstClose(0, "8 Uhr");
        // Once both are set the pair check passes even though "8 Uhr" is no time; the close time's
        // format is checked separately.
        assertTrue(form.isValidCombinationFirst(0));
        assertFalse(form.isValidCloseFirst(0));
        form.setFirstClose(0, "18:00");
        assertTrue(form.isValidTimeFirst(0));
        // "25:00" as day 3's second close is out of range, while the untouched day 4 stays valid.
        form.setSecondClose(3, "25:00");
        assertFalse(form.isValidTimeSecond(3));
        assertTrue(form.isValidTimeSecond(4));
    }

    @Test
    public void validationHelper() {
        // An area code must be exactly five digits.
        assertTrue(ValidationHelper.checkIsAreaCode("50667"));
        assertFalse(ValidationHelper.checkIsAreaCode("5066"));
        assertFalse(ValidationHelper.checkIsAreaCode("5066a"));
        // A phone number may contain spaces, "/", "-" and a leading "+".
        assertTrue(ValidationHelper.checkIsPhone("+49 221 / 12345-6"));
        assertFalse(ValidationHelper.checkIsPhone("abc"));
        // A URL is accepted with or without a scheme but needs a dot.
        assertTrue(ValidationHelper.checkIsUrl("www.example.org/laden"));
        assertTrue(ValidationHelper.checkIsUrl("https://example.org"));
        assertFalse(ValidationHelper.checkIsUrl("example"));
        assertTrue(ValidationHelper.checkTags("Eis, Café"));
        // A trailing empty tag after the comma makes the tags invalid.
        assertFalse(ValidationHelper.checkTags("Eis, "));
        assertTrue(ValidationHelper.checkIsTime("00:00"));
        assertTrue(ValidationHelper.checkIsTime("23:59"));
        assertFalse(ValidationHelper.checkIsTime("24:01"));
        // A time needs a two-digit hour and must not pass 23:59.
        assertFalse(ValidationHelper.checkIsTime("9:00"));
    }
}
