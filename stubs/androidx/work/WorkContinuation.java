// Stand-in for androidx.work.WorkContinuation (AndroidX WorkManager).
package androidx.work;

public final class WorkContinuation {
    private final Runnable enqueue;

    WorkContinuation(Runnable enqueue) {
        this.enqueue = enqueue;
    }

    /**
     * Returns nothing, unlike WorkManager's WorkContinuation.enqueue(), which returns an
     * Operation.
     */
    public void enqueue() {
        enqueue.run();
    }
}
