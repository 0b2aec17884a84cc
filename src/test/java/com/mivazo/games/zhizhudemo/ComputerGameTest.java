/*
 * Plays a whole game against the computer through the real activities under Robolectric. The play
 * button leads to GameModeActivity, where a loop advances the main looper while the computer
 * thinks on its own thread, and taps the board whenever the person is to move. After the game it
 * checks the result panel, the win or loss count in preferences, the one saved history entry, and
 * a rematch with the sides swapped.
 */
package com.mivazo.games.zhizhudemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.mivazo.games.zhizhudemo.GameModeActivity.TurnState;
import com.mivazo.games.zhizhudemo.GameSnapshot.CellState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import static org.robolectric.Shadows.shadowOf;

/** A game against the computer, played by taps from the home screen's play button to the result. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class ComputerGameTest {

    /**
     * A fixed seed makes the person's choices among legal moves the same on each run.
     */
    private final Random random = new Random(7);
    private int captures;

    @Test
    public void aGameAgainstTheComputerToItsResult() throws Exception {
        AppRobot.registerMedia();
        // Granted beforehand so the play button goes on to the game instead of stopping at the
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PocetnaActivity home = AppRobot.home(main);
        AppRobot.click(home, R.id.btnOtvoriWhite);
        AppRobot.deliver(main, home);

        GameModeActivity game = AppRobot.startedBy(main, GameModeActivity.class);
        // The computer at level 0 moves first and the person (-1) second.
        assertEquals(0, game.firstPlayer.getId());
        assertEquals(-1, game.secondPlayer.getId());

        boolean wrongTapTried = false;
        // Five minutes of wall-clock time as the limit for a finished game.
        long deadline = System.currentTimeMillis() + 300_000;
        // The loop also stops if the game thread ends, so a thread that dies without reaching
        // GAMEOVER does not keep it waiting until the deadline.
        while (game.turnState != TurnState.GAMEOVER && game.gameThread.isAlive()) {
            assertTrue("the game ends", System.currentTimeMillis() < deadline);
            AppRobot.run(100);
            // On the computer's turn only time moves on.
            if (game.currentPlayer.getId() != -1) continue;
            // Once, during placing, tap an occupied point. The state must stay SET and the stone
            // keep its colour.
            if (game.turnState == TurnState.SET && !wrongTapTried) {
                wrongTapTried = true;
                Position taken = (Position) game.board.getPositionsOf(CellState.WHITE).getFirst();
                tap(game, taken);
                assertEquals(TurnState.SET, game.turnState);
                assertEquals(CellState.WHITE, game.board.getColorAt(taken));
            }
            if (game.turnState == TurnState.SET || game.turnState == TurnState.MOVEFROM) play(game);
            else if (game.turnState == TurnState.KILL) capture(game);
        }
        // Gives the end-of-game display a second of looper time before the screenshot and the
        // checks.
        AppRobot.run(1000);
        AppRobot.screenshot(game, "game_result");

        String result = ((TextView) game.findViewById(R.id.result_text)).getText().toString();
        assertEquals(View.VISIBLE, game.findViewById(R.id.result_panel).getVisibility());
        SharedPreferences prefs = game.getSharedPreferences(game.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        int won = prefs.getInt("pobedio_igrac_lok_0", 0), lost = prefs.getInt("pobedio_cpu_lok_0", 0);
        if (result.equals(game.getString(R.string.you_won))) assertEquals(1, won);
        else if (result.equals(game.getString(R.string.you_lost))) assertEquals(1, lost);
        else assertEquals(game.getString(R.string.draw), result);
        // Stones taken by the computer show only in moveLog, so either count proves a capture.
        assertTrue("a stone was taken", captures > 0 || countCaptures(game.moveLog) > 0);

        List<String> saved = new ArrayList<>(new MoveHistory(game).readHistory());
        assertEquals(1, saved.size());
        // The saved entry's fields are split on "×". The fourth field holds one "*"-separated part
        // per logged move.
        String[] fields = saved.get(0).split("×");
        assertEquals("true", fields[0]);
        assertEquals(game.getString(R.string.level_1), fields[2]);
        assertEquals(game.moveLog.size(), fields[3].split("\\*").length);

        // rematch: the first press asks for a rating, the next starts a game with the sides swapped
        AppRobot.click(game, R.id.rematch_button);
        // The first press only shows the rating dialog and starts nothing.
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        AppRobot.click(game, R.id.rematch_button);
        AppRobot.deliver(main, game);
        GameModeActivity next = AppRobot.startedBy(main, GameModeActivity.class);
        assertEquals(-1, next.firstPlayer.getId());
        assertEquals(0, next.secondPlayer.getId());
        // Stops the rematch's game thread so it does not keep running after the check.
        next.gameThread.interrupt();
    }

    /** The person's turn: a move that closes a line when there is one, else any legal move. */
    private void play(GameModeActivity game) throws InterruptedException {
        // Only the first generated move is checked for a capture. When it has none, a random move
        // from the list is played instead.
        LinkedList moves = game.board.generateMoves(game.currentPlayer);
        Move move = (Move) moves.getFirst();
        if (move.getCapture1() == null) move = (Move) moves.get(random.nextInt(moves.size()));
        // A step needs two taps: the source first, which must switch the state to MOVETO, then the
        // target.
        if (move.getSource() != null) {
            tap(game, move.getSource());
            assertEquals(TurnState.MOVETO, game.turnState);
        }
        tap(game, move.getTarget());
    }

    /** A closed line: the first opponent stone that may be taken is taken. */
    private void capture(GameModeActivity game) {
        // Opponent stones are tapped in turn. A stone that may not be taken leaves the state at
        // KILL, so the next one is tried.
        for (Object stone : game.board.getPositionsOf(game.currentPlayer.getOpponent().getColor())) {
            tap(game, (Position) stone);
            if (game.turnState != TurnState.KILL) break;
        }
        captures++;
    }

    private static void tap(GameModeActivity game, Position p) {
        game.boardController.getCell(p).performClick();
        AppRobot.idle();
    }

    private static int countCaptures(List<Move> moves) {
        int n = 0;
        for (Move m : moves) if (m.getCapture1() != null) n++;
        return n;
    }
}
