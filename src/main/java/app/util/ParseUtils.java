/*
 * Gathers parsing helpers for int, long, boolean and string parameters behind one static class.
 * Each method forwards its arguments unchanged to ParseSupport or RangeParser and returns that
 * result, so ranges, defaults and the handling of null or bad input are decided there.
 */
package app.util;

/**
 * Abstract, so it cannot be instantiated; every member is static.
 */
public abstract class ParseUtils
    {
    public static final int getDefaultLimit()
        {
        return ParseSupport.getDefaultLimit();
        }

    public static final int parseIntInRange(final String pParam, final int pMin, final int pMax, final int pDefault)
        {
        return RangeParser.parseIntInRange(pParam, pMin, pMax, pDefault);
        }

    public static final long parseLongInRange(final String pParam, final long pMin, final long pMax, final long pDefault)
        {
        return RangeParser.parseLongInRange(pParam, pMin, pMax, pDefault);
        }

    public static final String normalizeString(final String pParam)
        {
        return ParseSupport.normalizeString(pParam);
        }

    public static final boolean parseBooleanOrDefault(final String pParam, final boolean pDefault)
        {
        return RangeParser.parseBooleanOrDefault(pParam, pDefault);
        }

    /**
     * Its last three parameters are not final, but they are passed on as received and in the same
     * order.
     */
    public static int parseIntWithOptions(final String pParam, final int pMin, final int pMax, int pDefault, int pDefaultsMask, Object pMarker)
        {
        return RangeParser.parseIntWithOptions(pParam, pMin, pMax, pDefault, pDefaultsMask, pMarker);
        }

    public static long parseLongWithOptions(final String pParam, final long pMin, final long pMax, long pDefault, int pDefaultsMask, Object pMarker)
        {
        return RangeParser.parseLongWithOptions(pParam, pMin, pMax, pDefault, pDefaultsMask, pMarker);
        }
    }
