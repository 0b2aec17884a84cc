// Stand-in for androidx.activity.ComponentActivity (AndroidX Activity): only the activity result
// registry that the app calls, handed on to the framework's startActivityForResult and
// requestPermissions.
package androidx.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;

import java.util.ArrayList;

public class ComponentActivity extends Activity {

    private static final int FIRST_REQUEST_CODE = 0x100;

    /** Filled by registerForActivityResult, which field initializers may call before onCreate. */
    private final ArrayList<Registration<?, ?>> registrations = new ArrayList<>();

    private static final class Registration<I, O> {
        final ActivityResultContract<I, O> contract;
        final ActivityResultCallback<O> callback;

        Registration(ActivityResultContract<I, O> contract, ActivityResultCallback<O> callback) {
            this.contract = contract;
            this.callback = callback;
        }

        void dispatch(int resultCode, Intent data) {
            callback.onActivityResult(contract.parseResult(resultCode, data));
        }
    }

    public final <I, O> ActivityResultLauncher<I> registerForActivityResult(
            ActivityResultContract<I, O> contract, ActivityResultCallback<O> callback) {
        // Request codes are 0x100 plus the registration's index, which lets the result callbacks
        // map them back; AndroidX assigns codes through its result registry instead.
        final int requestCode = FIRST_REQUEST_CODE + registrations.size();
        // There is no lifecycle check here, whereas AndroidX throws if registration happens once
        // the activity is started.
        registrations.add(new Registration<>(contract, callback));
        return new ActivityResultLauncher<I>() {
            @Override
            public void launch(I input) {
                Intent intent = contract.createIntent(ComponentActivity.this, input);
                if (ActivityResultContracts.RequestPermission.ACTION.equals(intent.getAction())) {
                    requestPermissions(intent.getStringArrayExtra(ActivityResultContracts.RequestPermission.EXTRA), requestCode);
                } else if (ActivityResultContracts.StartIntentSenderForResult.ACTION.equals(intent.getAction())) {
                    try {
                        startIntentSenderForResult(intent.getParcelableExtra(ActivityResultContracts.StartIntentSenderForResult.EXTRA),
                                requestCode, null, 0, 0, 0);
                    } catch (Exception e) {
                        registrations.get(requestCode - FIRST_REQUEST_CODE).dispatch(RESULT_CANCELED, null);
                    }
                } else {
                    startActivityForResult(intent, requestCode);
                }
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        int index = requestCode - FIRST_REQUEST_CODE;
        if (index >= 0 && index < registrations.size()) registrations.get(index).dispatch(resultCode, data);
        else super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        int index = requestCode - FIRST_REQUEST_CODE;
        if (index < 0 || index >= registrations.size()) return;
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        registrations.get(index).dispatch(granted ? RESULT_OK : RESULT_CANCELED, null);
    }
}
