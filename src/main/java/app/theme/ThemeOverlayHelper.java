/*
 * Builds a themed Context for a view from its XML attributes and default style. wrapWithTheme
 * first looks up the materialThemeOverlay style, wraps the context in a ContextThemeWrapper
 * carrying that overlay, and then applies the view's own theme attribute on top. When no overlay
 * is found, or the context already wraps that same overlay, the context passed in is returned
 * unchanged. The class only has static members and keeps no state.
 */
package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.mivazo.games.zhizhudemo.R;

public abstract class ThemeOverlayHelper {

    private static final int[] themeAttrs = {
            android.R.attr.theme,
            R.attr.theme
    };

    private static final int[] overlayAttrs = {
            R.attr.materialThemeOverlay
    };

    /**
     * Returns the style from android:theme if it is set, otherwise the one from the app theme
     * attribute, or 0 if neither is set. Index 0 and 1 follow the order of themeAttrs.
     */
    private static int getThemeStyleResId(Context context, AttributeSet set) {
        TypedArray typedArray =
            context.obtainStyledAttributes(set, themeAttrs);

        int androidTheme = typedArray.getResourceId(0, 0);
        int appTheme = typedArray.getResourceId(1, 0);

        // The TypedArray must be recycled after its values are read and before returning, because
        // the ids are already copied into locals.
        typedArray.recycle();

        if (androidTheme == 0) {
            return appTheme;
        } else {
            return androidTheme;
        }
    }

    private static int getOverlayStyleResId(
            Context context,
            AttributeSet set,
            int defStyleAttr,
            int defStyleRes) {

        // The overlay may come from the XML attributes, from the theme's defStyleAttr, or from
        // defStyleRes. The result is 0 if none of them sets it.
        TypedArray typedArray =
            context.obtainStyledAttributes(set, overlayAttrs, defStyleAttr, defStyleRes);

        int overlay = typedArray.getResourceId(0, 0);
        typedArray.recycle();

        return overlay;
    }

    public static Context wrapWithTheme(
            Context context,
            AttributeSet set,
            int defStyleAttr,
            int defStyleRes) {

        int overlayResId = getOverlayStyleResId(context, set, defStyleAttr, defStyleRes);

        // No new wrapper is made when the context is already a ContextThemeWrapper whose getThemeResId()
        // equals this overlay id.
        boolean isAlreadyWrapped = context instanceof ContextThemeWrapper &&
            ((ContextThemeWrapper) context).getThemeResId() == overlayResId;

        if (overlayResId != 0 && !isAlreadyWrapped) {
            Context themedContext = new ContextThemeWrapper(context, overlayResId);

            // The theme is read from the original context and not from the wrapper. The second
            // argument of applyStyle is true, so this style overrides any values the overlay set.
            int androidTheme = getThemeStyleResId(context, set);
            if (androidTheme != 0) {
                themedContext.getTheme().applyStyle(androidTheme, true);
            }

            return themedContext;
        }

        return context;
    }
}
