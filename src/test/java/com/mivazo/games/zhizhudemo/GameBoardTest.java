/*
 * Checks DefaultBoard's rules directly, with two players holding nine stones each. Positions are
 * built by placing stones, and the checks cover which moves generateMoves offers and what they
 * capture, what findLine and canFormLine see, how getGameState ends a game, and that undoMove
 * restores cells, weights, stones in hand and the draw count. Some tests call setUp again to start
 * over from an empty board.
 */
package com.mivazo.games.zhizhudemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mivazo.games.zhizhudemo.GameSnapshot.CellState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedList;

/** The rules that every game rests on: lines, captures, endings, the draw count and undo. */
@RunWith(RobolectricTestRunner.class)
public class GameBoardTest {

    private GameBoard board;
    private Player white;
    private Player black;

    @Before
    public void setUp() {
        board = new DefaultBoard();
        white = new Player(CellState.WHITE);
        black = new Player(CellState.BLACK);
        white.setOpponent(black);
        black.setOpponent(white);
        white.setStonesInHand(9);
        black.setStonesInHand(9);
    }

    /**
     * Takes coordinate pairs and places one stone per pair for the same player, as moves with no
     * source, no capture and weights of -1.
     */
    private void place(Player player, int... xy) {
        for (int i = 0; i < xy.length; i += 2)
            board.makeMove(new Move(new Position(xy[i], xy[i + 1]), null, null, null, -1, -1), player);
    }

    /**
     * Keeps the moves aimed at (x, y). Position equality compares coordinates only, so a fresh
     * Position matches.
     */
    private static LinkedList<Move> movesTo(LinkedList moves, int x, int y) {
        LinkedList<Move> result = new LinkedList<>();
        for (Object o : moves)
            if (((Move) o).getTarget().equals(new Position(x, y))) result.add((Move) o);
        return result;
    }

    @Test
    public void aLineOfThreeAcrossTheRingsCapturesOneStoneOutsideLines() {
        place(white, 4, 4, 6, 6);
        // black: a line of its own along the spoke (10,1)-(10,4)-(10,7), and two loose stones
        place(black, 10, 1, 10, 4, 10, 7, 19, 10, 1, 10);

        LinkedList<Move> closing = movesTo(board.generateMoves(white), 8, 8);
        // Two moves close the line at (8,8), one per black stone that may be taken. The three
        // spoke stones form a line, so only the loose stones at (19,10) and (1,10) are offered.
        assertEquals(2, closing.size());
        for (Move m : closing) {
            assertNotNull(m.getCapture1());
            assertNull(m.getCapture2());
            assertFalse(board.canFormLine(m.getCapture1(), CellState.BLACK));
        }
        // a point that closes nothing carries no capture
        for (Move m : movesTo(board.generateMoves(white), 16, 16)) assertNull(m.getCapture1());
        // three points of one ring are no line of three
        place(white, 4, 16, 10, 19, 16, 16);
        assertNull(board.findLine(new Position(10, 19), CellState.WHITE));
    }

    @Test
    public void aStoneInALineIsTakenOnlyWhenAllAreInLines() {
        place(white, 4, 4, 6, 6);
        place(black, 10, 1, 10, 4, 10, 7);
        LinkedList<Move> closing = movesTo(board.generateMoves(white), 8, 8);
        // With all of black's stones in a line, each of the three may be taken, which gives three
        // closing moves.
        assertEquals(3, closing.size());
    }

    @Test
    public void aLineOfFiveAlongARingCapturesTwoStones() {
        place(white, 4, 4, 10, 1, 16, 4, 19, 10);
        place(black, 6, 6, 10, 4, 14, 14);
        LinkedList<Move> closing = movesTo(board.generateMoves(white), 16, 16);
        assertFalse(closing.isEmpty());
        for (Move m : closing) {
            assertNotNull(m.getCapture2());
            assertFalse(m.getCapture1().equals(m.getCapture2()));
        }
        // Three black stones give three pairs, and each pair appears in both orders: 3 × 2 = 6
        // moves.
        assertEquals(6, closing.size());
        place(white, 16, 16);
        assertEquals(5, board.findLine(new Position(16, 16), CellState.WHITE).length);
    }

    @Test
    public void makeMoveThenApplyMoveRestoresTheBoard() {
        place(white, 4, 4, 6, 6);
        place(black, 10, 1, 19, 10);
        String before = snapshot();
        int inHand = white.getStonesInHand();
        Move capture = movesTo(board.generateMoves(white), 8, 8).getFirst();
        board.makeMove(capture, white);
        assertEquals(CellState.NOTHING, board.getColorAt(capture.getCapture1()));
        board.undoMove(capture, white);
        assertEquals(before, snapshot());
        assertEquals(inHand, white.getStonesInHand());
        // Four placements came before the capture, and undoing it must bring the count back to 4.
        assertEquals("the count toward the draw too", 4, board.getDepth());

        // a line of five takes two stones, and the undo gives back the count from before it
        setUp();
        place(white, 4, 4, 10, 1, 16, 4, 19, 10);
        place(black, 6, 6, 10, 4, 14, 14);
        before = snapshot();
        Move twoCaptures = movesTo(board.generateMoves(white), 16, 16).getFirst();
        board.makeMove(twoCaptures, white);
        // A capture resets the count to 0. The undo must return the 7 counted from the seven
        // placements.
        assertEquals(0, board.getDepth());
        board.undoMove(twoCaptures, white);
        assertEquals(before, snapshot());
        assertEquals(7, board.getDepth());
    }

    @Test
    public void theGameEndsWithTooFewStonesOrNoMoveAndDrawsAfterFiftyQuietMoves() {
        // An empty board with full hands is still running.
        assertEquals(GameBoard.GameResult.RUNNING, board.getGameState(white));
        place(black, 10, 1, 10, 4);
        black.setStonesInHand(0);
        // Black has two stones on the board and none in hand, which counts as a win for white.
        assertEquals(GameBoard.GameResult.WON_KILLED_ALL, board.getGameState(white));

        // black's three stones on the outer ring's corner, walled in by white
        setUp();
        place(black, 4, 4, 10, 1, 1, 10);
        place(white, 6, 6, 10, 4, 16, 4, 4, 10, 4, 16);
        black.setStonesInHand(0);
        assertFalse(board.hasMoves(black));
        assertEquals(GameBoard.GameResult.WON_NO_MOVES, board.getGameState(white));

        setUp();
        place(white, 4, 4, 16, 16, 14, 6);
        place(black, 10, 19, 19, 10, 6, 14);
        white.setStonesInHand(0);
        black.setStonesInHand(0);
        // Six placements plus 44 steps make 50 moves. The steps are rebuilt without captures, so
        // none of them resets the count.
        for (int i = 0; i < 44; i++) {
            Player p = i % 2 == 0 ? white : black;
            Move step = (Move) board.generateMoves(p).getFirst();
            board.makeMove(new Move(step.getTarget(), step.getSource(), null, null, -1, -1), p);
        }
        assertEquals(50, board.getDepth());
        assertEquals(GameBoard.GameResult.REMIS, board.getGameState(white));
    }

    /**
     * Records each valid point's colour and weight, so an undo must restore the weights as well as
     * the colours.
     */
    private String snapshot() {
        StringBuilder s = new StringBuilder();
        for (int y = 0; y < 21; y++)
            for (int x = 0; x < 21; x++)
                if (board.colorAt(x, y) != CellState.INVALID)
                    s.append(board.colorAt(x, y)).append(board.cellAt(x, y).getWeight()).append(' ');
        return s.toString();
    }
}
