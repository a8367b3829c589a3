// Stand-in for the host platform (kd.bos): transactions over the in-memory store.
package kd.bos.db.tx;

import kd.bos.servicehelper.MemoryStore;

public class TX {
    private TX() {
    }

    /** A new transaction; it remembers the whole store so that a rollback can put it back. */
    public static TXHandle requiresNew() {
        return new TXHandle(MemoryStore.snapshot());
    }
}
