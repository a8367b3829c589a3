// Stand-in for the host platform (kd.bos): the id generator.
package kd.bos.id;

import java.util.concurrent.atomic.AtomicLong;

public class ID {
    private static final AtomicLong LAST = new AtomicLong();

    private ID() {
    }

    /** A new id, unique in the process and larger than every earlier one. */
    public static long genLongId() {
        return LAST.updateAndGet(v -> Math.max(v + 1, System.currentTimeMillis() * 1000));
    }
}
