/*
 * Follows the app's start. MainActivity starts AnimacijaActivity, which finishes by itself and
 * starts MainActivity again with NEW_TASK and CLEAR_TOP. Delivering the splash's result makes
 * MainActivity open PocetnaActivity with its three sub-panels hidden. Native graphics mode lets
 * the two screenshots render.
 */
package com.mivazo.games.zhizhudemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start: MainActivity opens the splash, which hands back, and then the home screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void splashThenHomeScreen() throws Exception {
        AppRobot.registerMedia();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        AnimacijaActivity splash = AppRobot.startedBy(main, AnimacijaActivity.class);
        // The splash is given up to 20 seconds to finish on its own.
        AppRobot.waitFor(splash::isFinishing, 20000);
        AppRobot.screenshot(splash, "splash");
        Intent handBack = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), handBack.getComponent().getClassName());
        // The flags must equal exactly this pair, so any extra flag fails the check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, handBack.getFlags());

        AppRobot.deliver(main, splash);
        PocetnaActivity home = AppRobot.startedBy(main, PocetnaActivity.class);
        AppRobot.idle();
        // Each sub-panel of the home screen starts hidden.
        assertEquals(View.GONE, home.findViewById(R.id.rootStartPanel).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.rootZhizhuPanel).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.rootZhizhuBlackPanel).getVisibility());
        assertEquals(home.getString(R.string.app_name), ((TextView) home.findViewById(R.id.pocetnaPlavaTitle)).getText().toString());
        assertNotNull(((TextView) home.findViewById(R.id.pocetnaPlavaTitle)).getTypeface());
        AppRobot.screenshot(home, "home");
    }
}
