// Stand-in for com.google.android.ump.UserMessagingPlatform (User Messaging Platform): no consent
// form exists here, so loading one fails.
package com.google.android.ump;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {
    /** FormError.ErrorCode.INTERNAL_ERROR */
    private static final int INTERNAL_ERROR = 1;

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation();
    }

    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener onSuccess,
                                       OnConsentFormLoadFailureListener onFailure) {
        // Always posts the failure to the main looper, so it arrives after this method returns.
        // onSuccess is never called, unlike the library, which delivers a loaded form when one is
        // configured.
        new Handler(Looper.getMainLooper()).post(() ->
                onFailure.onConsentFormLoadFailure(new FormError(INTERNAL_ERROR, "No consent form is available")));
    }

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm form);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError error);
    }
}
