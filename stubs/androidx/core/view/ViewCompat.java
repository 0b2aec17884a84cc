// Stand-in for androidx.core.view.ViewCompat (AndroidX Core): animate() only.
package androidx.core.view;

import android.view.View;

public final class ViewCompat {
    public static ViewPropertyAnimatorCompat animate(View view) {
        return new ViewPropertyAnimatorCompat(view);
    }
}
