package kd.ebg.aqap.formplugin.util;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

public final class LocalDateUtils {

    private LocalDateUtils() {
    }

    /** The day of the date in the system time zone; null stays null. */
    public static LocalDate date2LocalDate(Date date) {
        return date == null ? null : Instant.ofEpochMilli(date.getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
