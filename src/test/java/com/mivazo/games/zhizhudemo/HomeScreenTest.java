/*
 * Starts MainActivity for each test and skips the splash to reach PocetnaActivity. It checks the
 * home screen's other actions through Robolectric shadows: the share chooser, the store link, the
 * about dialog's links, and the daily and rating dialogs driven by day strings in preferences. It
 * also covers Back showing and hiding the start panel and its exit, the notification permission
 * asked before play, and the intro music following the sound setting.
 */
package com.mivazo.games.zhizhudemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The home screen's other actions: share, store, about, the daily and rating prompts, Back, exit. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    private MainActivity main;
    private SharedPreferences prefs;
    /**
     * Two-digit day of the month. Choosing "01" or "02" guarantees otherDay never equals today.
     */
    private final String today = new SimpleDateFormat("dd", Locale.US).format(new Date());
    private final String otherDay = today.equals("01") ? "02" : "01";

    @Before
    public void setUp() {
        AppRobot.registerMedia();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The same preferences file the app reads, named after the package.
        prefs = main.getSharedPreferences(main.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    @Test
    public void shareMoreAndAbout() {
        PocetnaActivity home = AppRobot.home(main);
        // With nothing stored yet, no dialog appears.
        assertNull("no prompt on the first day", ShadowAlertDialog.getLatestAlertDialog());

        AppRobot.click(home, R.id.btnShare);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual share intent in EXTRA_INTENT, and its text must end with
        // the app's store details path.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + home.getPackageName()));

        AppRobot.click(home, R.id.btnOtvoriMore);
        assertEquals("market://details?id=" + home.getPackageName(), shadowOf(home).getNextStartedActivity().getDataString());

        AppRobot.click(home, R.id.btnOtvoriAbout);
        AlertDialog about = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        TextView message = about.findViewById(android.R.id.message);
        // LinkMovementMethod makes the message's links tappable. At least two links must be
        // present.
        assertTrue(message.getMovementMethod() instanceof LinkMovementMethod);
        assertTrue(message.getUrls().length >= 2);
    }

    @Test
    public void dailyAndRatingPromptsOnALaterDay() {
        // Storing another day under both keys makes both prompts due on this start.
        prefs.edit().putString("poslednje_prikazivanje", otherDay).putString("poslednje_otvaranje_direct", otherDay).commit();
        PocetnaActivity home = AppRobot.home(main);
        AppRobot.idle();
        // the review stand-in does not succeed, so the app's own rating prompt follows the daily one
        AlertDialog rating = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The rating dialog is shown after the daily one, so it is the latest.
        assertEquals(home.getString(R.string.message_rating), shadowOf(rating).getMessage().toString());
        rating.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRobot.idle();
        // Accepting the rating prompt stores the rated flag.
        assertTrue(prefs.getBoolean("ocenjena_app", false));
        // The daily dialog was the first one shown.
        AlertDialog daily = (AlertDialog) ShadowAlertDialog.getShownDialogs().get(0);
        assertEquals(home.getString(R.string.daily_message), shadowOf(daily).getMessage().toString());
        daily.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppRobot.idle();
        // Dismissing the daily dialog with its negative button still records today as the day it
        // was shown.
        assertEquals(today, prefs.getString("poslednje_prikazivanje", ""));

        // once rated, the prompt never shows again
        ShadowAlertDialog.reset();
        prefs.edit().putString("poslednje_otvaranje_direct", otherDay).commit();
        // The open day is old again, but the rated flag stays set, so no dialog may appear.
        Robolectric.buildActivity(PocetnaActivity.class).setup();
        AppRobot.idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void backTogglesTheStartPanelWhoseExitEndsTheApp() throws Exception {
        PocetnaActivity home = AppRobot.home(main);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first Back shows the start panel.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        AppRobot.idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.rootStartPanel).getVisibility());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // A second of looper time lets the second Back's hiding take effect before the check.
        AppRobot.run(1000);
        assertEquals(View.GONE, home.findViewById(R.id.rootStartPanel).getVisibility());

        // A third Back shows the panel again. Its exit button finishes the home screen, and
        // delivering that result makes MainActivity finish too.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        AppRobot.click(home, R.id.btnOtvoriStartPanel);
        AppRobot.deliver(main, home);
        assertTrue(main.isFinishing());
    }

    @Test
    public void playAsksForNotificationsFirstAndARefusalIsExplained() {
        PocetnaActivity home = AppRobot.home(main);
        // Without the permission granted, play asks for it and the home screen stays open.
        AppRobot.click(home, R.id.btnOtvoriWhite);
        assertFalse(home.isFinishing());
        String[] asked = shadowOf(home).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, asked[0]);
        // A denial is answered with a toast.
        home.onRequestPermissionsResult(shadowOf(home).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Notifications are necessary for proper functioning.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theIntroMusicPlaysOnlyWithSoundOn() {
        AppRobot.home(main);
        assertTrue(MainActivity.soundManager.isMusicPlaying());
        // stopped as when MainActivity ends, the melody plays again on the next home screen; the
        // player keeps to the states that a device's player does
        shadowOf(MainActivity.soundManager.musicPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        MainActivity.soundManager.stopMusic();
        Robolectric.buildActivity(PocetnaActivity.class).setup();
        assertTrue(MainActivity.soundManager.isMusicPlaying());
        MainActivity.soundManager.pauseMusic();

        // Sound mode 0 turns the music off. soundManager is static, so the setting must be
        // reloaded before the next home screen reads it.
        prefs.edit().putInt("sound_mode", 0).commit();
        MainActivity.soundManager.loadSoundSetting();
        Robolectric.buildActivity(PocetnaActivity.class).setup();
        assertFalse(MainActivity.soundManager.isMusicPlaying());
        assertNotNull(MainActivity.soundManager);
    }
}
