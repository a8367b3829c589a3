package kd.ebg.aqap.formplugin.util;

import java.time.LocalDate;
import java.util.Date;

import kd.ebg.egf.common.utils.LocalDateUtil;

public final class LocalDateUtils {

    private LocalDateUtils() {
    }

    /** The day of the date in the system time zone; null stays null. */
    public static LocalDate date2LocalDate(Date date) {
        return LocalDateUtil.date2LocalDate(date);
    }
}
