/*
 * Checks ThemeOverlayHelper.wrapWithTheme under Robolectric, using attribute sets built in code,
 * in three steps. With no overlay attribute it returns the activity itself. With an overlay it
 * wraps the activity, and a second call on that wrapper returns it unchanged. A theme attribute on
 * the view outweighs the overlay. Themes are told apart by their resolved colorBackground.
 */
package com.mivazo.games.zhizhudemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.view.ContextThemeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.theme.ThemeOverlayHelper;

/** ThemeOverlayHelper.wrapWithTheme: the overlay from a view's attributes, its own theme on top. */
@RunWith(RobolectricTestRunner.class)
public class ThemeOverlayHelperTest {

    private static final String DARK = "@android:style/ThemeOverlay.Material.Dark";

    @Test
    public void wrapsInTheOverlayOnlyWhenItIsSetAndNotThereYet() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        AttributeSet none = Robolectric.buildAttributeSet().build();
        assertSame(activity, ThemeOverlayHelper.wrapWithTheme(activity, none, 0, 0));

        AttributeSet overlay = Robolectric.buildAttributeSet().addAttribute(R.attr.materialThemeOverlay, DARK).build();
        Context wrapped = ThemeOverlayHelper.wrapWithTheme(activity, overlay, 0, 0);
        // The cast checks that the helper returns the AppCompat ContextThemeWrapper, whose
        // getThemeResId gives the overlay style it was made with.
        assertEquals(android.R.style.ThemeOverlay_Material_Dark, ((ContextThemeWrapper) wrapped).getThemeResId());
        assertNotEquals(background(activity), background(wrapped));
        assertSame(wrapped, ThemeOverlayHelper.wrapWithTheme(wrapped, overlay, 0, 0));

        AttributeSet own = Robolectric.buildAttributeSet().addAttribute(R.attr.materialThemeOverlay, DARK)
                .addAttribute(R.attr.theme, "@android:style/Theme.Material.Light").build();
        Context light = ThemeOverlayHelper.wrapWithTheme(activity, own, 0, 0);
        // The light theme laid over the dark overlay brings the background back to the activity's,
        // so the view's own theme is applied last.
        assertEquals(background(activity), background(light));
    }

    private static int background(Context context) {
        TypedValue value = new TypedValue();
        // With resolveRefs true, references are followed down to the final color, which is read
        // from data.
        context.getTheme().resolveAttribute(android.R.attr.colorBackground, value, true);
        return value.data;
    }
}
