/*
 * Writes two games into the app's istorija.txt and opens the saved-games list from the home
 * screen. It then replays an entry with the history buttons. Each record holds '×'-separated
 * fields: a flag, a timestamp, a level label and the moves joined by '*'. hold keeps a button
 * pressed until a board condition holds, and tap presses again and again until a single step
 * lands. After the steps, assertBoardShown checks that the cell views agree with the board model,
 * including views that an undo detached.
 */
package com.mivazo.games.zhizhudemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mivazo.games.zhizhudemo.GameSnapshot.CellState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStreamWriter;
import java.util.function.BooleanSupplier;

/** The list of saved games, and the replay of one of them, forward to its end and back. */
@RunWith(RobolectricTestRunner.class)
public class ReplayTest {

    // white places (4,4) (6,6) (8,8), the last closing a line and taking black's (10,1)
    private static final String OLDER = "true×2026.12.01. 10:00×Beginner×"
            + "4,4;null;null;null*10,1;null;null;null*6,6;null;null;null*19,10;null;null;null*8,8;null;10,1;null*16,4;null;null;null";
    // eighteen stones placed, then white steps (12,8) to (10,7) and takes black's (10,13)
    private static final String NEWER = "false×2026.12.02. 11:00×Master×"
            + "10,1;null;null;null*4,10;null;null;null*10,16;null;null;null*16,4;null;null;null*6,14;null;null;null*"
            + "10,13;null;null;null*10,19;null;null;null*14,6;null;null;null*16,10;null;null;null*6,6;null;null;null*"
            + "10,4;null;null;null*13,10;null;null;null*12,8;null;null;null*19,10;null;null;null*16,16;null;null;null*"
            + "8,12;null;null;null*7,10;null;null;null*4,4;null;null;null*10,7;12,8;10,13;null";

    @Test
    public void theListOpensTheOlderGameWhichStepsToItsEndAndBack() throws Exception {
        // savedGames writes the file and returns the list with its rows laid out.
        ListView entries = savedGames().findViewById(R.id.historyList);
        // The second line of the file, the NEWER game, is entry 0.
        assertEquals(2, entries.getCount());
        assertEquals("Master", ((TextView) entries.getChildAt(0).findViewById(R.id.historySubtitle)).getText().toString());
        assertEquals("2026.12.01. 10:00", ((TextView) entries.getChildAt(1).findViewById(R.id.historyTitle)).getText().toString());
        // Entry 1 is the OLDER game.
        GameModeActivity replay = open(entries, 1);

        // In a replay, the status and timer views show the saved level label and timestamp.
        assertEquals("Beginner", replay.statusText.getText().toString());
        assertEquals("2026.12.01. 10:00", replay.timerText.getText().toString());
        // During a replay no game thread runs and no ad view is added.
        assertFalse(replay.gameThread.isAlive());
        assertEquals(0, ((LinearLayout) replay.findViewById(R.id.ad_container)).getChildCount());

        // held, the replay steps on by itself to the last move
        hold(replay, R.id.history_forward, () -> replay.board.getColorAt(new Position(16, 4)) == CellState.BLACK);
        assertBoardShown(replay);

        // One step back removes black's last placement at (16,4).
        tap(replay, R.id.history_back, () -> replay.board.getColorAt(new Position(16, 4)) == CellState.NOTHING);
        assertEquals(CellState.WHITE, replay.board.getColorAt(new Position(8, 8)));
        // (10,1) is still empty because the capture made with (8,8) has not been undone yet.
        assertEquals(CellState.NOTHING, replay.board.getColorAt(new Position(10, 1)));
        assertBoardShown(replay);
        ImageView emptyPoint = replay.boardController.getCell(new Position(10, 1));
        // Undoing (8,8) also puts black's captured stone back at (10,1).
        tap(replay, R.id.history_back, () -> replay.board.getColorAt(new Position(8, 8)) == CellState.NOTHING);
        assertEquals(CellState.BLACK, replay.board.getColorAt(new Position(10, 1)));
        assertNull("the taken stone's empty point leaves the board", emptyPoint.getParent());
        // With (8,8) undone, only white's (4,4) and (6,6) remain placed, and 7 stones are in hand.
        assertEquals(7, replay.firstPlayer.getStonesInHand());
        assertBoardShown(replay);
        // Held back to the start, the board has no stones of either colour.
        hold(replay, R.id.history_back, () -> replay.board.getPositionsOf(CellState.WHITE).size() + replay.board.getPositionsOf(CellState.BLACK).size() == 0);
        assertBoardShown(replay);
    }

    @Test
    public void aCaptureByAStepIsTakenBackOnTheBoard() throws Exception {
        GameModeActivity replay = open(savedGames().findViewById(R.id.historyList), 0);
        // Forward to the last move, white's step to (10,7).
        hold(replay, R.id.history_forward, () -> replay.board.getColorAt(new Position(10, 7)) == CellState.WHITE);
        // The view at (10,13) is kept before the undo, to check afterwards that the undo detached
        // it.
        ImageView emptyPoint = replay.boardController.getCell(new Position(10, 13));
        tap(replay, R.id.history_back, () -> replay.board.getColorAt(new Position(10, 13)) == CellState.BLACK);
        // Undoing the step puts white back on its source point (12,8).
        assertEquals(CellState.WHITE, replay.board.getColorAt(new Position(12, 8)));
        assertNull("the taken stone's empty point leaves the board", emptyPoint.getParent());
        assertBoardShown(replay);
    }

    /** The list of saved games, reached from the home screen, with the two games above saved. */
    private static ListaIgaraActivity savedGames() throws Exception {
        AppRobot.registerMedia();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MODE_PRIVATE overwrites any earlier file, so the list holds exactly these two games.
        try (OutputStreamWriter out = new OutputStreamWriter(main.openFileOutput("istorija.txt", Context.MODE_PRIVATE))) {
            out.write(OLDER + "\n" + NEWER);
        }
        PocetnaActivity home = AppRobot.home(main);
        // This button leads to ListaIgaraActivity, as startedBy asserts below.
        AppRobot.click(home, R.id.btnOtvoriSettings);
        AppRobot.deliver(main, home);
        ListaIgaraActivity list = AppRobot.startedBy(main, ListaIgaraActivity.class);
        // populateItems creates the list's row views so that getChildAt can return them.
        shadowOf((ListView) list.findViewById(R.id.historyList)).populateItems();
        return list;
    }

    private static GameModeActivity open(ListView entries, int position) {
        // The click makes the list start the replay; its intent is taken from the list activity's
        // shadow and used to build GameModeActivity directly.
        shadowOf(entries).performItemClick(position);
        Intent replayIntent = shadowOf((ListaIgaraActivity) entries.getContext()).getNextStartedActivity();
        return Robolectric.buildActivity(GameModeActivity.class, replayIntent).setup().get();
    }

    @Test
    public void withoutSavedGamesTheListIsEmptyAndBackReturnsHome() {
        AppRobot.registerMedia();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The splash request is taken off the queue first, so that the next started activity read
        // is the list.
        shadowOf(main).getNextStartedActivityForResult();   // the splash
        // Handing MainActivity code 8 leads to the list here; no istorija.txt was written, so the
        // list is empty.
        main.onActivityResultCode(8, null);
        ListaIgaraActivity list = AppRobot.startedBy(main, ListaIgaraActivity.class);
        assertEquals(0, ((ListView) list.findViewById(R.id.historyList)).getCount());
        // Back on the list finishes it, and delivering that result makes MainActivity open the
        // home screen.
        list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppRobot.deliver(main, list);
        AppRobot.startedBy(main, PocetnaActivity.class);
    }

    /** Holds the button down until the board shows the step, then lets go. */
    private static void hold(GameModeActivity replay, int button, BooleanSupplier reached) throws InterruptedException {
        touch(replay, button, MotionEvent.ACTION_DOWN);
        // Allows up to 30 seconds for the repeated steps that the held button makes.
        AppRobot.waitFor(reached, 30000);
        touch(replay, button, MotionEvent.ACTION_UP);
        // 1500 ms of looper time after release lets any step still running finish before the board
        // is checked.
        AppRobot.run(1500);
    }

    /** One step: a press while the last step still runs is ignored, so it is pressed again until the step shows. */
    private static void tap(GameModeActivity replay, int button, BooleanSupplier shown) throws InterruptedException {
        // At most 100 presses 100 ms apart, that is 10 seconds of looper time, before the
        // assertion below reports a failure.
        for (int i = 0; i < 100 && !shown.getAsBoolean(); i++) {
            touch(replay, button, MotionEvent.ACTION_DOWN);
            touch(replay, button, MotionEvent.ACTION_UP);
            AppRobot.run(100);
        }
        assertTrue("the step shows", shown.getAsBoolean());
        AppRobot.run(1500);
    }

    private static void touch(GameModeActivity replay, int button, int action) {
        long now = SystemClock.uptimeMillis();
        // dispatchTouchEvent reaches the button's touch handling, which performClick would bypass.
        replay.findViewById(button).dispatchTouchEvent(MotionEvent.obtain(now, now, action, 0, 0, 0));
    }

    /**
     * Checks both ways: no visible stone on any empty point, and a visible stone on every white or
     * black point.
     */
    private static void assertBoardShown(GameModeActivity replay) {
        for (Object o : replay.board.getPositionsOf(CellState.NOTHING))
            assertFalse("no stone shown at an empty point", shows(replay.boardController.getCell((Position) o)));
        for (CellState color : new CellState[]{CellState.WHITE, CellState.BLACK})
            for (Object o : replay.board.getPositionsOf(color))
                assertEquals("a stone shown at " + color, true, shows(replay.boardController.getCell((Position) o)));
    }

    /** A view that an undo took off the board shows nothing, whatever it holds. */
    private static boolean shows(ImageView cell) {
        Drawable d = cell.getDrawable();
        // A detached view, a drawable that is not a bitmap, or a missing bitmap each count as
        // showing nothing.
        return cell.getParent() != null && d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null;
    }
}
