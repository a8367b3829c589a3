package kd.ebg.aqap.common.core.utils;

import java.util.concurrent.atomic.AtomicLong;

/** Sequence ids. */
public final class Sequence {
    private static final AtomicLong LAST = new AtomicLong();

    private Sequence() {
    }

    /** 18 digits: the current milliseconds and a 5-digit counter, strictly increasing within the process. */
    public static String gen18Sequence() {
        long now = System.currentTimeMillis() * 100000L;
        return String.format("%018d", LAST.updateAndGet(last -> Math.max(last + 1, now)));
    }
}
