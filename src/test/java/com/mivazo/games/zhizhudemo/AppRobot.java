package com.mivazo.games.zhizhudemo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Test helper: plays the host's part (media, results, the main looper) around the app's own code. */
final class AppRobot {

    /** MediaPlayer.create only works under Robolectric for data sources it was told of. */
    static void registerMedia() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.mivazo.games.zhizhudemo/" + R.raw.pocetna_melodija),
                new ShadowMediaPlayer.MediaInfo(600000, 0));
    }

    /** Builds the activity that the parent last started for a result. */
    static <T extends Activity> T startedBy(Activity parent, Class<T> type) {
        ShadowActivity.IntentForResult next = shadowOf(parent).getNextStartedActivityForResult();
        if (next == null || !type.getName().equals(next.intent.getComponent().getClassName()))
            throw new AssertionError("expected " + type.getSimpleName() + " to be started, got " + (next == null ? null : next.intent));
        return Robolectric.buildActivity(type, next.intent).setup().get();
    }

    /** Hands a finished child's result back to the parent, as the framework does. */
    static void deliver(Activity parent, Activity child) {
        if (!child.isFinishing()) throw new AssertionError(child.getClass().getSimpleName() + " did not finish");
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Lets the app run: the main looper's clock goes ten times as fast as the real one. */
    static void run(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** Skips the splash (StartTest runs it): MainActivity gets its result and opens the home screen. */
    static PocetnaActivity home(MainActivity main) {
        ShadowActivity.IntentForResult splash = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(splash.intent, Activity.RESULT_CANCELED, null);
        return startedBy(main, PocetnaActivity.class);
    }

    /** Runs the main looper until the condition holds; background threads go on meanwhile. */
    static void waitFor(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (!view.performClick()) throw new AssertionError("no click listener on " + activity.getResources().getResourceEntryName(id));
        idle();
    }

    /** Draws the activity's window into target/screens/NAME.png. */
    static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
