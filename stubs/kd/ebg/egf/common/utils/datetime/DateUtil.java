// Stand-in for the framework library (kd.ebg.egf): date parsing, formatting and arithmetic.
package kd.ebg.egf.common.utils.datetime;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;
import kd.ebg.egf.common.utils.LocalDateUtil;

public final class DateUtil {
    private DateUtil() {
    }

    /** Parses the whole text with the pattern; null for null or empty text, IllegalArgumentException when it does not match. */
    public static Date string2Date(String text, String pattern) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        ParsePosition pos = new ParsePosition(0);
        Date date = format.parse(text, pos);
        if (date == null || pos.getIndex() != text.length()) {
            throw new IllegalArgumentException("date '" + text + "' does not match pattern " + pattern);
        }
        return date;
    }

    /** Formats the date with the pattern; null for null. */
    public static String formatDate(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    /** The date the given number of months before base. */
    public static Date preMonth(Date base, int months) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(base);
        calendar.add(Calendar.MONTH, -months);
        return calendar.getTime();
    }

    public static boolean isBefore(Date a, Date b) {
        return a.before(b);
    }

    /** Whole calendar days from a to b (negative when b is earlier). */
    public static long getDayDiff(Date a, Date b) {
        return ChronoUnit.DAYS.between(LocalDateUtil.date2LocalDate(a), LocalDateUtil.date2LocalDate(b));
    }

    /** The date as yyyy-MM-dd HH:mm:ss in the user's time zone (the system default zone here); null for null. */
    public static String transTimeZoneSystemToUser(Date date) {
        return formatDate(date, "yyyy-MM-dd HH:mm:ss");
    }
}
