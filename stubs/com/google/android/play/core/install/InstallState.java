// Stand-in for com.google.android.play.core.install.InstallState (Play In-App Updates).
package com.google.android.play.core.install;

/**
 * Holds only the install status, unlike the library's class, which also reports download progress
 * and an error code.
 */
public final class InstallState {
    private final int installStatus;

    InstallState(int installStatus) {
        this.installStatus = installStatus;
    }

    public int installStatus() {
        return installStatus;
    }
}
