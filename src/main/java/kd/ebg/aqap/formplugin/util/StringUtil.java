package kd.ebg.aqap.formplugin.util;

/** Null-safe checks for text that may be missing: null and "" both count as nil. */
public final class StringUtil {

    private StringUtil() {
    }

    public static boolean isNil(String s) {
        return StringUtils.isEmpty(s);
    }

    public static boolean isNotNil(String s) {
        return !isNil(s);
    }

    public static boolean isNullOrEmpty(String s) {
        return isNil(s);
    }
}
