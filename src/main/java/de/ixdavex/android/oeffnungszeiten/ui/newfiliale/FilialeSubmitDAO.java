/*
 * Holds the data of one shop entry being submitted and turns it into request parameters. Opening
 * hours are kept as up to two open/close pairs per weekday, reachable by field or by day index 0
 * (Monday) to 6 (Sunday) through the get and set helpers, which the isValid methods use to check
 * each pair. fromFilialeDAO fills an instance from a loaded entry for editing, and toMap then
 * builds the form map, whose keys come from string resources and whose free-text values are
 * URL-encoded as ISO-8859-1.
 */
package de.ixdavex.android.oeffnungszeiten.ui.newfiliale;

import android.content.Context;

import de.ixdavex.android.oeffnungszeiten.R;
import de.ixdavex.android.oeffnungszeiten.api.data.FilialeDAO;
import de.ixdavex.android.oeffnungszeiten.util.regex.ValidationHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilialeSubmitDAO {

    /**
     * Every string field starts empty, so a freshly built instance has no null text; id and
     * urlcode are used only in edit mode, where they form the e parameter.
     */
    public String id = "";
    public String urlcode = "";
    public String name = "";
    public String notes = "";
    public String street = "";
    public String number = "";
    public String areaCode = "";
    public String city = "";
    public String phone = "";
    public String website = "";
    public String tags = "";
    /**
     * The suffix 1 marks the day's first open/close pair and 2 its second; times are held as text
     * and an empty pair means no hours for that slot.
     */
    public String mon1open = "";
    public String mon2open = "";
    public String mon1close = "";
    public String mon2close = "";
    public String tue1open = "";
    public String tue2open = "";
    public String tue1close = "";
    public String tue2close = "";
    public String wed1open = "";
    public String wed2open = "";
    public String wed1close = "";
    public String wed2close = "";
    public String thu1open = "";
    public String thu2open = "";
    public String thu1close = "";
    public String thu2close = "";
    public String fri1open = "";
    public String fri2open = "";
    public String fri1close = "";
    public String fri2close = "";
    public String sat1open = "";
    public String sat2open = "";
    public String sat1close = "";
    public String sat2close = "";
    public String sun1open = "";
    public String sun2open = "";
    public String sun1close = "";
    public String sun2close = "";
    /**
     * Coordinates default to 0 and are sent as decimal text.
     */
    public double latitude = 0d;
    public double longitude = 0d;
    /**
     * Contact data of the submitter; fromFilialeDAO resets both to empty.
     */
    public String contactName = "";
    public String contactEmail = "";

    public FilialeSubmitDAO()
    {

    }

    /**
     * Builds the map for a new entry, exactly as toMap(context, false) does.
     */
    public Map<String, String> toMap(Context context) throws IOException
    {
        return toMap(context, false);
    }

    public Map<String, String> toMap(Context context, boolean isEdit) throws UnsupportedEncodingException
    {
        // Keys are read from string resources; a HashMap keeps no order, so the parameters come
        // out in no fixed order.
        Map<String, String> data = new HashMap<>();

        // Free-text values are URL-encoded as ISO-8859-1 before they are stored;
        // UnsupportedEncodingException is declared because encode takes the charset by name.
        data.put(context.getString(R.string.submit_name), URLEncoder.encode(this.name, "iso-8859-1"));
        data.put(context.getString(R.string.submit_street), URLEncoder.encode(this.street, "iso-8859-1"));
        // An empty house number is replaced by the submit_hnr_value_empty resource text; a filled
        // one is sent as typed.
        String housenumber = this.number.isEmpty() ? context.getString(R.string.submit_hnr_value_empty) : this.number;
        data.put(context.getString(R.string.submit_house_number), URLEncoder.encode(housenumber, "iso-8859-1"));
        data.put(context.getString(R.string.submit_area_code), URLEncoder.encode(this.areaCode, "iso-8859-1"));
        data.put(context.getString(R.string.submit_city), URLEncoder.encode(this.city, "iso-8859-1"));
        // The state always comes from the submit_current_country resource, not from a field of
        // this object.
        data.put(context.getString(R.string.submit_state), URLEncoder.encode(context.getString(R.string.submit_current_country), "iso-8859-1"));
        data.put(context.getString(R.string.submit_phone), URLEncoder.encode(this.phone, "iso-8859-1"));
        // Fax and shop email are always sent empty.
        data.put(context.getString(R.string.submit_fax), "");
        data.put(context.getString(R.string.submit_website), URLEncoder.encode(this.website, "iso-8859-1"));
        data.put(context.getString(R.string.submit_fil_email), "");

        // Splits on commas with any spaces around them, trims each piece and rejoins with plain
        // commas. Example: " Bakery , Cafe,Shop " splits into " Bakery", "Cafe" and "Shop ", which
        // join to "Bakery,Cafe,Shop" before encoding turns each comma into %2C; empty tags give
        // one empty piece and an empty value.
        String[] tags = this.tags.split("[ ]*,[ ]*");
        List<String> tagsList = new ArrayList<>();
        for (String tag : tags) {
            tagsList.add(tag.trim());
        }
        data.put(context.getString(R.string.submit_tags), URLEncoder.encode(join(",", tagsList), "iso-8859-1"));

        // The accuracy value and the cn_ne value are fixed: "101" and a resource text
        // respectively.
        data.put(context.getString(R.string.submit_accuracy), "101");
        data.put(context.getString(R.string.submit_cn_ne), context.getString(R.string.submit_cn_ne_value));
        // The city is sent a second time under aa_ne, here without URL encoding.
        data.put(context.getString(R.string.submit_aa_ne), this.city);
        data.put(context.getString(R.string.submit_sa_ne), "");
        data.put(context.getString(R.string.submit_loc_ne), "");
        data.put(context.getString(R.string.submit_dloc_ne), "");
        data.put(context.getString(R.string.submit_pc_ne), "");
        data.put(context.getString(R.string.submit_tf_ne), "");
        data.put(context.getString(R.string.submit_notes), URLEncoder.encode(this.notes, "iso-8859-1"));

        // Opening and closing times go in as stored, without URL encoding.
        data.put(context.getString(R.string.submit_mon1open), mon1open);
        data.put(context.getString(R.string.submit_mon1close), mon1close);
        data.put(context.getString(R.string.submit_mon2open), mon2open);
        data.put(context.getString(R.string.submit_mon2close), mon2close);
        data.put(context.getString(R.string.submit_tue1open), tue1open);
        data.put(context.getString(R.string.submit_tue1close), tue1close);
        data.put(context.getString(R.string.submit_tue2open), tue2open);
        data.put(context.getString(R.string.submit_tue2close), tue2close);
        data.put(context.getString(R.string.submit_wed1open), wed1open);
        data.put(context.getString(R.string.submit_wed1close), wed1close);
        data.put(context.getString(R.string.submit_wed2open), wed2open);
        data.put(context.getString(R.string.submit_wed2close), wed2close);
        data.put(context.getString(R.string.submit_thu1open), thu1open);
        data.put(context.getString(R.string.submit_thu1close), thu1close);
        data.put(context.getString(R.string.submit_thu2open), thu2open);
        data.put(context.getString(R.string.submit_thu2close), thu2close);
        data.put(context.getString(R.string.submit_fri1open), fri1open);
        data.put(context.getString(R.string.submit_fri1close), fri1close);
        data.put(context.getString(R.string.submit_fri2open), fri2open);
        data.put(context.getString(R.string.submit_fri2close), fri2close);
        data.put(context.getString(R.string.submit_sat1open), sat1open);
        data.put(context.getString(R.string.submit_sat1close), sat1close);
        data.put(context.getString(R.string.submit_sat2open), sat2open);
        data.put(context.getString(R.string.submit_sat2close), sat2close);
        data.put(context.getString(R.string.submit_sun1open), sun1open);
        data.put(context.getString(R.string.submit_sun1close), sun1close);
        data.put(context.getString(R.string.submit_sun2open), sun2open);
        data.put(context.getString(R.string.submit_sun2close), sun2close);

        data.put(context.getString(R.string.submit_contact_name), URLEncoder.encode(contactName, "iso-8859-1"));
        data.put(context.getString(R.string.submit_contact_email), URLEncoder.encode(contactEmail, "iso-8859-1"));
        // The duplicate check is always "0", while edit mode is "1" only when isEdit is true.
        data.put(context.getString(R.string.submit_dupe_check), "0");
        data.put(context.getString(R.string.submit_edit_mode), isEdit ? "1" : "0");

        // Coordinates use literal keys and Double.toString, so 52.52 becomes "52.52" and the
        // default 0 becomes "0.0".
        data.put("latitude", Double.toString(latitude));
        data.put("longitude", Double.toString(longitude));
        if (isEdit) {
            // In edit mode e joins id and urlcode with no separator; for example, "42" and "ab3"
            // give "42ab3".
            data.put("e", this.id + this.urlcode);

        }

        return data;
    }

    /**
     * Copies a loaded entry into a submit object: the name comes from sname, the notes from lname,
     * then the address, phone, website, every open and close time, and the coordinates.
     */
    public static FilialeSubmitDAO fromFilialeDAO(FilialeDAO filialeDAO)
    {
        FilialeSubmitDAO submit = new FilialeSubmitDAO();
        // The numeric id is turned into text so toMap can later join it with urlcode.
        submit.id = Long.toString(filialeDAO.id);
        submit.urlcode = filialeDAO.urlcode;
        submit.name = filialeDAO.sname;
        submit.notes = filialeDAO.lname;
        submit.street = filialeDAO.strasse;
        submit.number = filialeDAO.nr;
        submit.areaCode = filialeDAO.plz;
        submit.city = filialeDAO.ort;
        submit.phone = filialeDAO.telefon;
        submit.website = filialeDAO.url;
        // Tags come from the name, with each space turned into a comma, so "Bio Markt" becomes
        // "Bio,Markt"; two spaces in a row leave an empty tag between two commas.
        submit.tags = submit.name.replaceAll(" ", ",");

        submit.mon1open = filialeDAO.monauf1;
        submit.mon2open = filialeDAO.monauf2;
        submit.mon1close = filialeDAO.monzu1;
        submit.mon2close = filialeDAO.monzu2;

        submit.tue1open = filialeDAO.diauf1;
        submit.tue2open = filialeDAO.diauf2;
        submit.tue1close = filialeDAO.dizu1;
        submit.tue2close = filialeDAO.dizu2;

        submit.wed1open = filialeDAO.miauf1;
        submit.wed2open = filialeDAO.miauf2;
        submit.wed1close = filialeDAO.mizu1;
        submit.wed2close = filialeDAO.mizu2;

        submit.thu1open = filialeDAO.doauf1;
        submit.thu2open = filialeDAO.doauf2;
        submit.thu1close = filialeDAO.dozu1;
        submit.thu2close = filialeDAO.dozu2;

        submit.fri1open = filialeDAO.frauf1;
        submit.fri2open = filialeDAO.frauf2;
        submit.fri1close = filialeDAO.frzu1;
        submit.fri2close = filialeDAO.frzu2;

        submit.sat1open = filialeDAO.saauf1;
        submit.sat2open = filialeDAO.saauf2;
        submit.sat1close = filialeDAO.sazu1;
        submit.sat2close = filialeDAO.sazu2;

        submit.sun1open = filialeDAO.soauf1;
        submit.sun2open = filialeDAO.soauf2;
        submit.sun1close = filialeDAO.sozu1;
        submit.sun2close = filialeDAO.sozu2;

        submit.latitude = filialeDAO.latitude;
        submit.longitude = filialeDAO.longitude;

        // The contact fields are cleared, so an edit starts without submitter data.
        submit.contactName = "";
        submit.contactEmail = "";

        return submit;
    }

    /**
     * Puts the delimiter only between elements, never before the first or after the last:
     * ["a","b","c"] with "," gives "a,b,c", a single element comes back unchanged and an empty
     * list gives "".
     */
    public static String join(String delimiter, List<String> elements) {
        StringBuilder sb = new StringBuilder();

        boolean first = true;
        for (String element : elements) {
            if (first) {
                first = false;
            } else {
                sb.append(delimiter);
            }
            sb.append(element);
        }

        return sb.toString();
    }

    /**
     * Any index outside 0 to 6 falls through the switch and returns an empty string, which the
     * isValid checks treat as an unset time.
     */
    public String getFirstClose(int day) {
        String requestMapValue = "";
        switch (day) {
            case 0: //monday
                requestMapValue = mon1close;
                break;
            case 1: //tuesday
                requestMapValue = tue1close;
                break;
            case 2: //wed
                requestMapValue= wed1close;
                break;
            case 3: //thu
                requestMapValue = thu1close;
                break;
            case 4: //friday
                requestMapValue= fri1close;
                break;
            case 5: //sat
                requestMapValue = sat1close;
                break;
            case 6: //sunday
                requestMapValue = sun1close;
                break;
        }
        return requestMapValue;
    }
    /**
     * Same day mapping as getFirstClose, applied to the first opening time.
     */
    public String getFirstOpen(int day) {
        String requestMapValue = "";
        switch (day) {
            case 0: //monday
                requestMapValue= mon1open;
                break;
            case 1: //tuesday
                requestMapValue = tue1open;
                break;
            case 2: //wed
                requestMapValue = wed1open;
                break;
            case 3: //thu
                requestMapValue = thu1open;
                break;
            case 4: //friday
                requestMapValue = fri1open;
                break;
            case 5: //sat
                requestMapValue = sat1open;
                break;
            case 6: //sunday
                requestMapValue = sun1open;
                break;
        }
        return requestMapValue;
    }
    /**
     * Same day mapping, applied to the second closing time.
     */
    public String getSecondClose(int day) {
        String requestMapValue = "";
        switch (day) {
            case 0: //monday
                requestMapValue = mon2close;
                break;
            case 1: //tuesday
                requestMapValue= tue2close;
                break;
            case 2: //wed
                requestMapValue = wed2close;
                break;
            case 3: //thu
                requestMapValue = thu2close;
                break;
            case 4: //friday
                requestMapValue = fri2close;
                break;
            case 5: //sat
                requestMapValue = sat2close;
                break;
            case 6: //sunday
                requestMapValue = sun2close;
                break;
        }
        return requestMapValue;
    }
    /**
     * Same day mapping, applied to the second opening time.
     */
    public String getSecondOpen(int day) {
        String requestMapValue = "";
        switch (day) {
            case 0: //monday
                requestMapValue= mon2open;
                break;
            case 1: //tuesday
                requestMapValue = tue2open;
                break;
            case 2: //wed
                requestMapValue = wed2open;
                break;
            case 3: //thu
                requestMapValue= thu2open;
                break;
            case 4: //friday
                requestMapValue = fri2open;
                break;
            case 5: //sat
                requestMapValue = sat2open;
                break;
            case 6: //sunday
                requestMapValue= sun2open;
                break;
        }
        return requestMapValue;
    }
    public boolean isValidCloseFirst(int day) {
        // A close time passes when it is empty or when ValidationHelper.checkIsTime accepts it.
        return getFirstClose(day).isEmpty() || ValidationHelper.checkIsTime(getFirstClose(day));
    }
    public boolean isValidCloseSecond(int day) {
        return getSecondClose(day).isEmpty() || ValidationHelper.checkIsTime(getSecondClose(day));
    }
    public boolean isValidCombinationFirst(int day) {
        // Since && binds tighter than ||, this reads as both empty or both filled; for example,
        // open "08:00" with an empty close fails.
        return getFirstOpen(day).isEmpty() && getFirstClose(day).isEmpty() || !getFirstOpen(day).isEmpty() && !getFirstClose(day).isEmpty();
    }
    public boolean isValidCombinationSecond(int day) {
        return getSecondOpen(day).isEmpty() && getSecondClose(day).isEmpty() || !getSecondOpen(day).isEmpty() && !getSecondClose(day).isEmpty();
    }
    public boolean isValidOpenFirst(int day) {
        return getFirstOpen(day).isEmpty() || ValidationHelper.checkIsTime(getFirstOpen(day));
    }
    public boolean isValidOpenSecond(int day) {
        return getSecondOpen(day).isEmpty() || ValidationHelper.checkIsTime(getSecondOpen(day));
    }
    public boolean isValidTimeFirst(int day) {
        // Combines the format checks and the pairing check for the first pair; an out-of-range day
        // reads as empty values and so passes.
        return isValidOpenFirst(day) && isValidCloseFirst(day) && isValidCombinationFirst(day);
    }
    public boolean isValidTimeSecond(int day) {
        // The same combination of checks, applied to the second pair.
        return isValidOpenSecond(day) && isValidCloseSecond(day) && isValidCombinationSecond(day);
    }
    /**
     * Writes the day's first closing time; an index outside 0 to 6 changes nothing.
     */
    public void setFirstClose(int day, String value) {
        switch (day) {
            case 0:
                this.mon1close = value;
                break;
            case 1:
                this.tue1close = value;
                break;
            case 2:
                this.wed1close = value;
                break;
            case 3:
                this.thu1close = value;
                break;
            case 4:
                this.fri1close = value;
                break;
            case 5:
                this.sat1close = value;
                break;
            case 6:
                this.sun1close = value;
                break;
        }
    }
    /**
     * Writes the day's first opening time, with the same indices as setFirstClose.
     */
    public void setFirstOpen(int day, String value) {
        switch (day)
        {
            case 0:
                this.mon1open = value;
                break;
            case 1:
                this.tue1open = value;
                break;
            case 2:
                this.wed1open = value;
                break;
            case 3:
                this.thu1open = value;
                break;
            case 4:
                this.fri1open = value;
                break;
            case 5:
                this.sat1open = value;
                break;
            case 6:
                this.sun1open = value;
                break;
        }
    }
    /**
     * Writes the day's second closing time; other indices are ignored.
     */
    public void setSecondClose(int day, String value) {
        switch (day) {
            case 0: //monday
                this.mon2close = value;
                break;
            case 1: //tuesday
                this.tue2close = value;
                break;
            case 2: //wed
                this.wed2close = value;
                break;
            case 3: //thu
                this.thu2close = value;
                break;
            case 4: //friday
                this.fri2close = value;
                break;
            case 5: //sat
                this.sat2close = value;
                break;
            case 6: //sunday
                this.sun2close = value;
                break;
        }
    }
    /**
     * Writes the day's second opening time; other indices are ignored.
     */
    public void setSecondOpen(int day, String value) {
        switch (day)
        {
            case 0:
                this.mon2open = value;
                break;
            case 1:
                this.tue2open = value;
                break;
            case 2:
                this.wed2open = value;
                break;
            case 3:
                this.thu2open = value;
                break;
            case 4:
                this.fri2open = value;
                break;
            case 5:
                this.sat2open = value;
                break;
            case 6:
                this.sun2open = value;
                break;
        }
    }
}
