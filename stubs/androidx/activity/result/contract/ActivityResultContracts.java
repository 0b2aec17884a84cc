// Stand-in for androidx.activity.result.contract.ActivityResultContracts (AndroidX Activity): the
// three contracts that the app registers.
package androidx.activity.result.contract;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.IntentSenderRequest;

public final class ActivityResultContracts {

    public static final class StartActivityForResult extends ActivityResultContract<Intent, ActivityResult> {
        @Override
        public Intent createIntent(Context context, Intent input) {
            return input;
        }

        @Override
        public ActivityResult parseResult(int resultCode, Intent intent) {
            return new ActivityResult(resultCode, intent);
        }
    }

    public static final class RequestPermission extends ActivityResultContract<String, Boolean> {
        public static final String ACTION = "androidx.activity.result.contract.action.REQUEST_PERMISSIONS";
        public static final String EXTRA = "androidx.activity.result.contract.extra.PERMISSIONS";

        @Override
        public Intent createIntent(Context context, String input) {
            return new Intent(ACTION).putExtra(EXTRA, new String[]{input});
        }

        @Override
        public Boolean parseResult(int resultCode, Intent intent) {
            // Reads only the result code, unlike AndroidX, which also needs a granted entry in the
            // returned intent's grant results.
            return resultCode == Activity.RESULT_OK;
        }
    }

    public static final class StartIntentSenderForResult extends ActivityResultContract<IntentSenderRequest, ActivityResult> {
        public static final String ACTION = "androidx.activity.result.contract.action.INTENT_SENDER_REQUEST";
        public static final String EXTRA = "androidx.activity.result.contract.extra.INTENT_SENDER";

        @Override
        public Intent createIntent(Context context, IntentSenderRequest input) {
            // Puts the bare IntentSender in the extra, where AndroidX puts the whole
            // IntentSenderRequest.
            return new Intent(ACTION).putExtra(EXTRA, input.getIntentSender());
        }

        @Override
        public ActivityResult parseResult(int resultCode, Intent intent) {
            return new ActivityResult(resultCode, intent);
        }
    }
}
