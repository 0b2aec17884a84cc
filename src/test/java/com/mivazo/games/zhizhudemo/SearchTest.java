/*
 * Runs SearchCoordinator on small DefaultBoard positions with a SearchProgress that counts
 * moveFinished calls and is reset by each start. players wires a white and a black Player as
 * opponents, giving white the level as its id and black -1. place puts stones down through
 * placeOrMove and then leaves the player with none in hand. The tests check the capture chosen
 * when a line closes and, for levels 0 to 4, a legal target, 23 progress reports and a board left
 * as it was found.
 */
package com.mivazo.games.zhizhudemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.mivazo.games.zhizhudemo.GameSnapshot.CellState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

import common.SearchProgress;

/** The computer's search: a legal move, a capture when one is there, progress per scored move. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Shared by both tests; start resets it, so the count covers only the latest search.
     */
    private final AtomicInteger scored = new AtomicInteger();
    private final SearchProgress progress = new SearchProgress() {
        public void start(int total) {
            scored.set(0);
        }

        public void moveFinished() {
            scored.incrementAndGet();
        }

        public void finish() {
        }
    };

    private static Player[] players(int level) {
        Player white = new Player(CellState.WHITE);
        Player black = new Player(CellState.BLACK);
        white.setOpponent(black);
        black.setOpponent(white);
        // White's id carries the level being tested; black's is -1.
        white.setId(level);
        black.setId(-1);
        return new Player[]{white, black};
    }

    @Test
    public void closesALineAndCapturesWhenItCan() throws Exception {
        GameBoard board = new DefaultBoard();
        Player[] p = players(2);
        // white's step (10,13) -> (8,12) closes the spoke (4,16)-(6,14)-(8,12)
        place(board, p[0], 4, 16, 6, 14, 10, 13);
        place(board, p[1], 10, 1, 19, 10, 16, 4);

        Move move = new SearchCoordinator(board, p[0], progress, 2).search();
        assertEquals(new Position(8, 12), move.getTarget());
        assertEquals(new Position(10, 13), move.getSource());
        assertNotNull(move.getCapture1());
        // The capture names a black stone still on the board, so the search left the board as it
        // found it.
        assertEquals(CellState.BLACK, board.getColorAt(move.getCapture1()));
    }

    private static void place(GameBoard board, Player player, int... xy) {
        // Nine in hand allow the placements; setting zero afterwards makes the search step an
        // existing stone, as the source (10,13) in the first test shows.
        player.setStonesInHand(9);
        for (int i = 0; i < xy.length; i += 2)
            board.placeOrMove(new Move(new Position(xy[i], xy[i + 1]), null, null, null, -1, -1), player);
        player.setStonesInHand(0);
    }

    @Test
    public void everyLevelPlaysALegalMoveAndReportsEachScoredMove() throws Exception {
        for (int level = 0; level <= 4; level++) {
            GameBoard board = new DefaultBoard();
            Player[] p = players(level);
            place(board, p[1], 10, 1);
            p[0].setStonesInHand(9);
            p[1].setStonesInHand(8);
            Move move = new SearchCoordinator(board, p[0], progress, 3).search();
            assertNotNull(move);
            assertEquals(CellState.NOTHING, board.getColorAt(move.getTarget()));
            // Every level reports the same 23 scored moves for this position.
            assertEquals(23, scored.get());
            // Any placements the search tried for white are undone by the time it returns.
            assertTrue(board.getPositionsOf(CellState.WHITE).isEmpty());
        }
    }
}
