// Stand-in for androidx.work.WorkerParameters (AndroidX WorkManager).
package androidx.work;

public final class WorkerParameters {
    WorkerParameters() {
    }
}
