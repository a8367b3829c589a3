// Stand-in for the framework library (kd.ebg.egf): LocalDate conversion.
package kd.ebg.egf.common.utils;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

public final class LocalDateUtil {
    private LocalDateUtil() {
    }

    /** The day of the date in the system time zone; null for null. */
    public static LocalDate date2LocalDate(Date date) {
        return date == null ? null : date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
