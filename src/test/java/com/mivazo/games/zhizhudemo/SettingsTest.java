/*
 * Walks PodesavanjaActivity through three instances. An unchanged one is closed by Back at once. A
 * second changes level, remi and sound and is saved. A third changes the level and leaves through
 * the confirm panel without saving. Saved values are read back from the default shared preferences
 * file, and a game started through MainActivity is checked to carry the saved level.
 * MainActivity.soundManager is static, so the sound switch's effect is visible outside the
 * settings screen.
 */
package com.mivazo.games.zhizhudemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Settings: the level within its ends, the switches, saving, and leaving without saving. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void savedSettingsReachTheNextGameAndUnsavedOnesAreAskedFor() throws Exception {
        AppRobot.registerMedia();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PocetnaActivity home = AppRobot.home(main);
        // This button leads to the settings screen, as startedBy asserts below.
        AppRobot.click(home, R.id.btnTutorial);
        AppRobot.deliver(main, home);
        PodesavanjaActivity settings = AppRobot.startedBy(main, PodesavanjaActivity.class);
        TextView level = settings.findViewById(R.id.level_label);
        assertEquals(settings.getString(R.string.level_1), level.getText().toString());

        settings.findViewById(R.id.prev_button).performClick();    // already the lowest
        assertEquals(settings.getString(R.string.level_1), level.getText().toString());
        settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue("no change, so Back leaves at once", settings.isFinishing());

        // A fresh instance built directly, reading the same stored settings.
        settings = Robolectric.buildActivity(PodesavanjaActivity.class).setup().get();
        level = settings.findViewById(R.id.level_label);
        // Six presses from level 1 stop at level 5, the top.
        for (int i = 0; i < 6; i++) settings.findViewById(R.id.next_button).performClick();
        assertEquals(settings.getString(R.string.level_5), level.getText().toString());
        settings.findViewById(R.id.prev_button).performClick();
        assertEquals(settings.getString(R.string.level_4), level.getText().toString());
        // remi is switched once, and it is saved as 0 below.
        settings.findViewById(R.id.remi_button).performClick();
        settings.findViewById(R.id.sound_button).performClick();
        assertFalse("the sound switch pauses the music at once", MainActivity.soundManager.isMusicPlaying());
        settings.findViewById(R.id.sound_button).performClick();
        assertTrue("and starts it at once", MainActivity.soundManager.isMusicPlaying());
        // The third press leaves sound off, and it is saved as 0 below.
        settings.findViewById(R.id.sound_button).performClick();

        // close with unsaved changes asks first; "stay" keeps the screen
        settings.findViewById(R.id.close_button).performClick();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.panel).getVisibility());
        settings.findViewById(R.id.no_button).performClick();
        assertEquals(View.GONE, settings.findViewById(R.id.panel).getVisibility());
        assertFalse(settings.isFinishing());

        settings.findViewById(R.id.accept_button).performClick();
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        SharedPreferences prefs = settings.getSharedPreferences(settings.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        // Shown level_4 is stored as 3, one below the level's number.
        assertEquals(3, prefs.getInt("level", -1));
        assertEquals(0, prefs.getInt("remi_mode", -1));
        assertEquals(0, prefs.getInt("sound_mode", -1));
        assertEquals("sound off is read again", 0, MainActivity.soundManager.playSound(SoundManager.SoundEffect.KLIK));

        // the next game has the computer at the saved level
        main.onActivityResultCode(7, null);
        Intent game = shadowOf(main).getNextStartedActivityForResult().intent;
        // The class loader is set so that the GameSnapshot can be unparcelled from the extras.
        game.setExtrasClassLoader(GameSnapshot.class.getClassLoader());
        GameSnapshot snap = game.getParcelableExtra("com.mivazo.igre", GameSnapshot.class);
        // The computer's stone carries the stored 3 as its id, and the label is level_4's text.
        assertEquals(3, snap.firstStone.getId());
        assertEquals(settings.getString(R.string.level_4), snap.label);

        // leaving with unsaved changes: yes leaves and nothing is saved
        settings = Robolectric.buildActivity(PodesavanjaActivity.class).setup().get();
        settings.findViewById(R.id.next_button).performClick();
        settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.panel).getVisibility());
        settings.findViewById(R.id.yes_button).performClick();
        assertTrue(settings.isFinishing());
        // The level is still 3, although the last instance raised it before leaving.
        assertEquals(3, prefs.getInt("level", -1));
    }
}
