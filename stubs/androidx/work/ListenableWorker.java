// Stand-in for androidx.work.ListenableWorker (AndroidX WorkManager).
package androidx.work;

import android.content.Context;

public abstract class ListenableWorker {
    private final Context appContext;

    public ListenableWorker(Context appContext, WorkerParameters workerParams) {
        // Ignores workerParams; AndroidX rejects null arguments here.
        this.appContext = appContext;
    }

    public final Context getApplicationContext() {
        return appContext;
    }

    public static class Result {
        public static Result success() {
            return new Result();
        }
    }
}
