/*
 * Null-safe string helpers: equals and isEmpty delegate to the framework's StringUtils,
 * equalsIgnoreCase is computed here, and isNotEmpty negates isEmpty.
 */
package kd.ebg.aqap.formplugin.util;

/** Null-safe string comparisons and emptiness checks, as the framework's StringUtils plus equalsIgnoreCase. */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean equals(String a, String b) {
        return kd.ebg.egf.common.utils.string.StringUtils.equals(a, b);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        // Two nulls are equal and a null never equals a non-null; otherwise
        // String.equalsIgnoreCase decides.
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static boolean isEmpty(String s) {
        return kd.ebg.egf.common.utils.string.StringUtils.isEmpty(s);
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }
}
