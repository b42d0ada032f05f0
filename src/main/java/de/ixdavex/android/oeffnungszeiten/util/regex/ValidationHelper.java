package de.ixdavex.android.oeffnungszeiten.util.regex;

import java.util.regex.Pattern;

/**
 * Checks of the entry form's fields.
 */
public class ValidationHelper {
    private static final Pattern AREA_CODE = Pattern.compile("^\\d{5}$");
    /**
     * An optional +, a digit, then at least four digits, spaces, brackets, slashes or hyphens:
     * "+49 221/12" passes, "1234" fails.
     */
    private static final Pattern PHONE = Pattern.compile("^\\+?[0-9][0-9 ()/-]{4,}$");
    /**
     * The scheme is optional. The host needs a dot and a last part of two or more letters, so
     * "localhost" fails.
     */
    private static final Pattern URL = Pattern.compile("^(https?://)?([\\w-]+\\.)+[a-zA-Z]{2,}(:\\d+)?(/\\S*)?$");
    /**
     * 24:00 is the only value with hour 24, so a closing time at midnight passes, while 24:30
     * fails.
     */
    private static final Pattern TIME = Pattern.compile("^(([01]\\d|2[0-3]):[0-5]\\d|24:00)$");

    /** A German area code: five digits. */
    public static boolean checkIsAreaCode(String areaCode) {
        return AREA_CODE.matcher(areaCode).matches();
    }

    public static boolean checkIsPhone(String phone) {
        return PHONE.matcher(phone).matches();
    }

    public static boolean checkIsUrl(String url) {
        return URL.matcher(url).matches();
    }

    /** At least two tags, separated by commas. */
    public static boolean checkTags(String tags) {
        int count = 0;
        // Blank pieces are not counted: "a,,b" holds two tags, "a, " only one.
        for (String tag : tags.split(",")) {
            if (!tag.trim().isEmpty()) {
                count++;
            }
        }
        return count >= 2;
    }

    /** A time of day as HH:MM. */
    public static boolean checkIsTime(String time) {
        return TIME.matcher(time).matches();
    }
}
