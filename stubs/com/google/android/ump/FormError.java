// Stand-in for com.google.android.ump.FormError (User Messaging Platform).
package com.google.android.ump;

public final class FormError {
    FormError(int errorCode, String message) {
    }
}
