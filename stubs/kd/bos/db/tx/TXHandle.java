// Stand-in for the host platform (kd.bos): the handle of a transaction.
package kd.bos.db.tx;

import kd.bos.servicehelper.MemoryStore;

public class TXHandle implements AutoCloseable {
    private final Object snapshot;
    private boolean rollback;
    private boolean closed;

    TXHandle(Object snapshot) {
        this.snapshot = snapshot;
    }

    public void markRollback() {
        rollback = true;
    }

    /** Ends the transaction: after markRollback the store is put back as it was when the handle was opened. */
    @Override
    public void close() {
        if (rollback && !closed) {
            MemoryStore.restore(snapshot);
        }
        closed = true;
    }
}
