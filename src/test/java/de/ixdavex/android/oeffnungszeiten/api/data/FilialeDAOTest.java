/*
 * Checks how FilialeDAO works out whether a shop is open, using a Joda clock fixed per case. One
 * shop pattern is used throughout: Monday 09:00–18:00, Friday 22:00–02:00 running past midnight,
 * Sunday 10:00–24:00, and no times on the other days. setIsOpen is called after the clock is
 * fixed, then isOpen and stillOpenOrOpensIn are read.
 */
package de.ixdavex.android.oeffnungszeiten.api.data;

import static org.junit.Assert.assertEquals;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The opening rules of setIsOpen/isOpen with a fixed clock. 2026-12-14 is a Monday.
 */
@RunWith(RobolectricTestRunner.class)
public class FilialeDAOTest {

    /**
     * Adds day to 13, so day 1 is the Monday named in the class comment, day 5 a Friday, day 6 a
     * Saturday and day 7 a Sunday.
     */
    private static FilialeDAO at(int day, int hour, int minute) {
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2026, 12, 13 + day, hour, minute).getMillis());
        FilialeDAO shop = new FilialeDAO();
        shop.monauf1 = "09:00";
        shop.monzu1 = "18:00";
        shop.frauf1 = "22:00";
        shop.frzu1 = "02:00";
        shop.soauf1 = "10:00";
        shop.sozu1 = "24:00";
        shop.setIsOpen();
        return shop;
    }

    /**
     * The fixed Joda clock is global, so it must be reset after every test or it would affect the
     * following tests.
     */
    @After
    public void resetClock() {
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void openInsideARangeWithMinutesLeft() {
        FilialeDAO shop = at(1, 16, 40);
        assertEquals(1, shop.isOpen());
        // 16:40 to the 18:00 closing time leaves 80 minutes, and the value comes back as a string.
        assertEquals("80", shop.stillOpenOrOpensIn());
    }

    @Test
    public void closedAtTheExactOpeningMinuteAndOnADayWithoutTimes() {
        assertEquals(0, at(1, 9, 0).isOpen());
        // A day without times gives 0 (closed) and not -1, because the shop has times on other
        // days.
        assertEquals(0, at(2, 12, 0).isOpen());
    }

    @Test
    public void rangeOverMidnightFromBothDays() {
        FilialeDAO friday = at(5, 23, 0);
        assertEquals(1, friday.isOpen());
        // 23:00 Friday to 02:00 is 180 minutes; at 01:00 Saturday the Friday range still applies
        // and leaves 60.
        assertEquals("180", friday.stillOpenOrOpensIn());
        FilialeDAO saturday = at(6, 1, 0);
        assertEquals(1, saturday.isOpen());
        assertEquals("60", saturday.stillOpenOrOpensIn());
    }

    @Test
    public void closingAt2400CountsAsOpenUntilMidnight() {
        // At 23:30, a closing time of 24:00 still lies ahead, so the shop is open.
        assertEquals(1, at(7, 23, 30).isOpen());
    }

    @Test
    public void noTimesAtAllIsUnknown() {
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2026, 12, 14, 12, 0).getMillis());
        FilialeDAO shop = new FilialeDAO();
        shop.setIsOpen();
        // A shop with no times on any day gives -1, meaning its state is unknown.
        assertEquals(-1, shop.isOpen());
    }
}
