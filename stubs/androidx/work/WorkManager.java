// Stand-in for androidx.work.WorkManager (AndroidX WorkManager): unique one-time work only. The
// worker's doWork() runs once on the main looper when its initial delay has passed; REPLACE drops
// what is still pending under the same name. There is one instance per application.
package androidx.work;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class WorkManager {
    private static WorkManager instance;

    private final Context appContext;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private WorkManager(Context context) {
        appContext = context.getApplicationContext();
    }

    public static synchronized void initialize(Context context, Configuration configuration) {
        if (instance != null && instance.appContext == context.getApplicationContext())
            throw new IllegalStateException("WorkManager is already initialized");
        instance = new WorkManager(context);
    }

    public static synchronized WorkManager getInstance(Context context) {
        if (instance == null || instance.appContext != context.getApplicationContext())
            instance = new WorkManager(context);
        return instance;
    }

    public WorkContinuation beginUniqueWork(final String uniqueWorkName, ExistingWorkPolicy policy,
                                            final OneTimeWorkRequest request) {
        return new WorkContinuation(() -> {
            handler.removeCallbacksAndMessages(uniqueWorkName);
            handler.postDelayed(() -> run(request), uniqueWorkName, request.initialDelayMillis);
        });
    }

    private void run(OneTimeWorkRequest request) {
        try {
            request.workerClass.getConstructor(Context.class, WorkerParameters.class)
                    .newInstance(appContext, new WorkerParameters()).doWork();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + request.workerClass, e);
        }
    }
}
