// Stand-in for com.google.android.play.core.appupdate.AppUpdateOptions (Play In-App Updates).
package com.google.android.play.core.appupdate;

public final class AppUpdateOptions {
    private AppUpdateOptions() {
    }

    /** No update flow ever starts here, so the type plays no part. */
    public static Builder newBuilder(int appUpdateType) {
        return new Builder();
    }

    public static final class Builder {
        private Builder() {
        }

        public AppUpdateOptions build() {
            return new AppUpdateOptions();
        }
    }
}
