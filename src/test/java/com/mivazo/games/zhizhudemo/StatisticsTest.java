/*
 * Stores four win counters in the default shared preferences before the home screen opens. It then
 * reaches StatistikaActivity through the home screen's zatvoriAplikaciju button and reads each
 * row's text view, where counters never set show 0. Both ways out are checked: the E button
 * finishes the screen so that MainActivity opens the home screen again, and Back sets RESULT_OK.
 */
package com.mivazo.games.zhizhudemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Statistics: each stored count in its row; close and Back return home. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    @Test
    public void showsTheStoredWinsPerRow() throws Exception {
        AppRobot.registerMedia();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // commit writes synchronously, so the values are stored before the statistics screen reads
        // them.
        main.getSharedPreferences(main.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit()
                .putInt("pobedio_igrac_lok_0", 5).putInt("pobedio_cpu_lok_4", 7)
                .putInt("pobedio_prijatelj_vsfriend", 2).putInt("pobedio_igrac_net", 3).commit();
        PocetnaActivity home = AppRobot.home(main);
        AppRobot.click(home, R.id.zatvoriAplikaciju);
        AppRobot.deliver(main, home);
        StatistikaActivity stats = AppRobot.startedBy(main, StatistikaActivity.class);

        assertEquals("5", text(stats, R.id.j0));
        // No key was stored for this row, so it shows 0.
        assertEquals("0", text(stats, R.id.h0));
        assertEquals("7", text(stats, R.id.t0));
        assertEquals("2", text(stats, R.id.w0));
        assertEquals("3", text(stats, R.id.E0));
        // Also never stored, so it shows 0.
        assertEquals("0", text(stats, R.id.B0));

        stats.findViewById(R.id.E).performClick();
        assertTrue(stats.isFinishing());
        AppRobot.deliver(main, stats);
        AppRobot.startedBy(main, PocetnaActivity.class);

        // Built directly, this instance is checked only for the result that Back sets.
        stats = Robolectric.buildActivity(StatistikaActivity.class).setup().get();
        stats.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Activity.RESULT_OK, shadowOf(stats).getResultCode());
    }

    /**
     * Reads a view's text; each id passed in must name a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
