// Stand-in for androidx.work.ExistingWorkPolicy (AndroidX WorkManager).
package androidx.work;

public enum ExistingWorkPolicy {
    REPLACE
}
