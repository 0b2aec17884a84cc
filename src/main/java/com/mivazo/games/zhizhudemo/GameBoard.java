package com.mivazo.games.zhizhudemo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import com.mivazo.games.zhizhudemo.GameSnapshot.CellState;

import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;

//game board with three rings of eight fields each; subclasses create the cell grid
public abstract class GameBoard {

    final static BoardCell normal = new BoardCell(10, 1);
    /**
     * Null entries in cells mark places that are not part of the board.
     */
    final static BoardCell offBoard = null;
    /**
     * initBoard fills this with every board field.
     */
    private LinkedList positions = new LinkedList(); //valid positions
    private LinkedList fiveLines = new LinkedList();
    private LinkedList threeLines = new LinkedList();
    /**
     * Moves since the last capture; captures reset it to 0.
     */
    private int depth = 0;
    private int savedDepth = 0;


    public int getDepth() {
        return depth;
    }

    //the board circles
    private final Position[] outerRing = {new Position(4, 4), new Position(10, 1), new Position(16, 4), new Position(19, 10), new Position(16, 16), new Position(10, 19), new Position(4, 16), new Position(1, 10)};
    private final Position[] middleRing = {new Position(6, 6), new Position(10, 4), new Position(14, 6), new Position(16, 10), new Position(14, 14), new Position(10, 16), new Position(6, 14), new Position(4, 10)};
    private final Position[] innerRing = {new Position(8, 8), new Position(10, 7), new Position(12, 8), new Position(13, 10), new Position(12, 12), new Position(10, 13), new Position(8, 12), new Position(7, 10)};
    /**
     * Index order matches ringOf: 0 outer, 1 middle, 2 inner. Each ring lists its eight fields in
     * order around the ring.
     */
    private final Position[][] rings = {outerRing, middleRing, innerRing};


    //checks if the positions contain at least 1 stone of each ring
    private boolean spansAllRings(Position[] position) {
        // A line3 must touch all three rings, so three fields of one ring are never accepted.
        boolean hasOuter = false;
        boolean hasMiddle = false;
        boolean hasInner = false;

        for (int p = 0; p < position.length; p++) {
            for (int r = 0; r < 8; r++) {
                if (position[p].equals(outerRing[r])) hasOuter = true;
                if (position[p].equals(middleRing[r])) hasMiddle = true;
                if (position[p].equals(innerRing[r])) hasInner = true;
            }
        }

        return hasOuter && hasMiddle && hasInner;
    }

    //clears board at the given position
    private void clearField(Position position) {
        // A weight of -1 marks a field without a stone.
        cells[position.getY()][position.getX()].setState(CellState.NOTHING);
        cells[position.getY()][position.getX()].setWeight(-1);
    }

    //moves a stone of given color to another field
    private void movePiece(Position from, Position to, CellState color) {
        // The weight travels with the stone, so a stepped stone keeps its identity for recorded
        // lines.
        int weightBackup = cells[from.getY()][from.getX()].getWeight();
        cells[from.getY()][from.getX()].setState(CellState.NOTHING);
        cells[from.getY()][from.getX()].setWeight(-1);
        cells[to.getY()][to.getX()].setState(color);
        cells[to.getY()][to.getX()].setWeight(weightBackup);
    }

    //sets a stone of given color to a field
    private void placePiece(Position position, CellState color, int weight) {
        cells[position.getY()][position.getX()].setState(color);
        cells[position.getY()][position.getX()].setWeight(weight);
    }

    //checks if the stone can step to the empty neighbor "down"
    private Move findStepDown(Position position) {
        // Gives a step with the neighbor as target, position as source and no captures. Returns
        // null when there is no neighbor or it is occupied. The other seven directions work alike.
        BoardCell left = getCellAt(position).getDown();
        if (left != null && getColorAt(left).equals(CellState.NOTHING)) {
            return new Move(left, position, null, null, -1, -1);
        }
        return null;
    }

    //checks if the stone can step to the empty neighbor "left"
    private Move findStepLeft(Position position) {
        BoardCell left = getCellAt(position).getLeft();
        if (left != null && getColorAt(left).equals(CellState.NOTHING)) {
            return new Move(left, position, null, null, -1, -1);
        }
        return null;
    }

    //checks if the stone can step to the empty neighbor "up right"
    private Move findStepUpRight(Position position) {
        BoardCell left = getCellAt(position).getUpRight();
        if (left != null && getColorAt(left).equals(CellState.NOTHING)) {
            return new Move(left, position, null, null, -1, -1);
        }
        return null;
    }

    //checks if the stone can step to the empty neighbor "up left"
    private Move findStepUpLeft(Position position) {
        BoardCell left = getCellAt(position).getUpLeft();
        if (left != null && getColorAt(left).equals(CellState.NOTHING)) {
            return new Move(left, position, null, null, -1, -1);
        }
        return null;
    }

    //checks if the stone can step to the empty neighbor "right"
    private Move findStepRight(Position position) {
        BoardCell left = getCellAt(position).getRight();
        if (left != null && getColorAt(left).equals(CellState.NOTHING)) {
            return new Move(left, position, null, null, -1, -1);
        }
        return null;
    }


    //checks if the stone can step to the empty neighbor "down right"
    private Move findStepDownRight(Position position) {
        BoardCell left = getCellAt(position).getDownRight();
        if (left != null && getColorAt(left).equals(CellState.NOTHING)) {
            return new Move(left, position, null, null, -1, -1);
        }
        return null;
    }

    //checks if the stone can step to the empty neighbor "down left"
    private Move findStepDownLeft(Position position) {
        BoardCell left = getCellAt(position).getDownLeft();
        if (left != null && getColorAt(left).equals(CellState.NOTHING)) {
            return new Move(left, position, null, null, -1, -1);
        }
        return null;
    }

    //checks if the stone can step to the empty neighbor "up"
    private Move findStepUp(Position position) {
        BoardCell left = getCellAt(position).getUp();
        if (left != null && getColorAt(left).equals(CellState.NOTHING)) {
            return new Move(left, position, null, null, -1, -1);
        }
        return null;
    }

    //draws the board with all recorded lines and sets it as background of the board view
    private void drawBoardBackground(Position[] p, Context context) {
        Bitmap mBM = BitmapFactory.decodeResource(context.getResources(), R.drawable.board);
        // Decoded bitmaps are immutable by default, and Canvas needs a mutable copy to draw on.
        Bitmap bitmap = mBM.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);

        // The picture is rebuilt from the plain board each time, with every recorded line drawn on
        // top.
        for (int i = 0; i < fiveLines.size(); i++) {
            // The name lists the five fields in stored order as "_<x>y<y>" each. Five lines are
            // not sorted, so the drawable matches only in that order.
            String draw = "_" + PlacedStone.getPosition(((PlacedStone[]) fiveLines.get(i))[0]).getX() + "y" + PlacedStone.getPosition(((PlacedStone[]) fiveLines.get(i))[0]).getY()
                    + "_" + PlacedStone.getPosition(((PlacedStone[]) fiveLines.get(i))[1]).getX() + "y" + PlacedStone.getPosition(((PlacedStone[]) fiveLines.get(i))[1]).getY()
                    + "_" + PlacedStone.getPosition(((PlacedStone[]) fiveLines.get(i))[2]).getX() + "y" + PlacedStone.getPosition(((PlacedStone[]) fiveLines.get(i))[2]).getY()
                    + "_" + PlacedStone.getPosition(((PlacedStone[]) fiveLines.get(i))[3]).getX() + "y" + PlacedStone.getPosition(((PlacedStone[]) fiveLines.get(i))[3]).getY()
                    + "_" + PlacedStone.getPosition(((PlacedStone[]) fiveLines.get(i))[4]).getX() + "y" + PlacedStone.getPosition(((PlacedStone[]) fiveLines.get(i))[4]).getY();
            // getIdentifier returns 0 when no drawable has that name, and such a line is not
            // drawn.
            int resId = context.getResources().getIdentifier(draw, "drawable", context.getPackageName());
            if (resId != 0) {
                Bitmap bM = BitmapFactory.decodeResource(context.getResources(), resId);
                canvas.drawBitmap(bM, 0, 0, new Paint());
            }
        }

        for (int i = 0; i < threeLines.size(); i++) {
            String draw = "_" + PlacedStone.getPosition(((PlacedStone[]) threeLines.get(i))[0]).getX() + "y" + PlacedStone.getPosition(((PlacedStone[]) threeLines.get(i))[0]).getY()
                    + "_" + PlacedStone.getPosition(((PlacedStone[]) threeLines.get(i))[1]).getX() + "y" + PlacedStone.getPosition(((PlacedStone[]) threeLines.get(i))[1]).getY()
                    + "_" + PlacedStone.getPosition(((PlacedStone[]) threeLines.get(i))[2]).getX() + "y" + PlacedStone.getPosition(((PlacedStone[]) threeLines.get(i))[2]).getY();
            int resId = context.getResources().getIdentifier(draw, "drawable", context.getPackageName());
            if (resId != 0) {
                Bitmap bM = BitmapFactory.decodeResource(context.getResources(), resId);
                canvas.drawBitmap(bM, 0, 0, new Paint());
            }
        }

        // Views may only be changed on the UI thread. The context must be a GameModeActivity.
        final Bitmap finalBm = bitmap;
        ((GameModeActivity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((GameModeActivity)context).boardLayout.setBackground(new BitmapDrawable(context.getResources(), finalBm));
            }
        });
    }

    /**
     * True when one field holds the color and the other is empty, which is the line3 counterpart
     * of checkQuadAny.
     */
    private boolean isOpenPair(BoardCell cell, BoardCell neighbor, CellState color) {
        if (cell.getState().equals(color) && neighbor.getState().equals(CellState.NOTHING)) return true;
        else if (neighbor.getState().equals(color) && cell.getState().equals(CellState.NOTHING)) return true;
        else return false;
    }

    //adds a placement move for every empty field
    private void addPlacements(LinkedList moves, Player player) {
        for (Position target : (LinkedList<Position>) getAllPositions()) {
            if (getColorAt(target).equals(CellState.NOTHING)) {
                Move m = new Move(target, null, null, null, -1, -1);
                expandMove(moves, m, player);

            }
        }
    }

    //adds every step of the player's stones to an empty neighbor field
    private void addStepMoves(LinkedList moves, Player player) {
        // Every direction is tried, and each free neighbor gives its own step.
        for (Position source : (LinkedList<Position>) getPositionsOf(player.getColor())) {
            //check all eight directions
            if (findStepUp(source) != null)
                expandMove(moves, findStepUp(source), player);
            if (findStepDown(source) != null)
                expandMove(moves, findStepDown(source), player);
            if (findStepRight(source) != null)
                expandMove(moves, findStepRight(source), player);
            if (findStepLeft(source) != null)
                expandMove(moves, findStepLeft(source), player);
            if (findStepUpLeft(source) != null)
                expandMove(moves, findStepUpLeft(source), player);
            if (findStepUpRight(source) != null)
                expandMove(moves, findStepUpRight(source), player);
            if (findStepDownLeft(source) != null)
                expandMove(moves, findStepDownLeft(source), player);
            if (findStepDownRight(source) != null)
                expandMove(moves, findStepDownRight(source), player);
        }
    }

    //returns the index of the stone's ring (0 outer, 1 middle, 2 inner)
    private int ringOf(Position p) {
        // Each ring field appears in exactly one ring, so the loop ends with that ring's index. A
        // field in no ring yields 0.
        int r = 0;
        for (int i = 0; i < 8; i++) {
            if (p.equals(outerRing[i])) r = 0;
            else if (p.equals(middleRing[i])) r = 1;
            else if (p.equals(innerRing[i])) r = 2;

        }
        return r;
    }

    /**
     * hypothetical allows one empty field, so the search also finds lines that one more stone
     * would complete.
     */
    private boolean checkPair(BoardCell a, BoardCell b, CellState color, boolean hypothetical) {
        if (hypothetical) return isOpenPair(a, b, color);
        else return isPairOf(a, b, color);
    }

    //sorts positions first by x and then by y
    private Position[] sortByCoordinates(Position[] line) {
        // Arrays.sort on objects is stable, so the second sort by y keeps the x order among equal
        // y. The result is ordered by y, then by x. The given array is sorted in place and
        // returned.
        Arrays.sort(line, new Comparator<Position>() {
            @Override
            public int compare(Position p1, Position p2) {
                return Integer.compare(p1.getX(), p2.getX());
            }
        });
        Arrays.sort(line, new Comparator<Position>() {
            @Override
            public int compare(Position p1, Position p2) {
                return Integer.compare(p1.getY(), p2.getY());
            }
        });
        return line;
    }

    private boolean checkQuad(BoardCell a, BoardCell b, BoardCell c, BoardCell d, CellState color, boolean hypothetical) {
        if (hypothetical) return checkQuadAny(a, b, c, d, color);
        else return isQuadOf(a, b, c, d, color);
    }

    /**
     * True when exactly three of the four fields hold the color and the fourth is empty. With a
     * itself, that is a line5 one stone short.
     */
    private boolean checkQuadAny(BoardCell a, BoardCell b, BoardCell c, BoardCell d, CellState color) {
        //exactly one of the four cells is free
        if (a.getState().equals(color) && b.getState().equals(color) && c.getState().equals(color) &&
                d.getState().equals(CellState.NOTHING)) return true;
        else if (b.getState().equals(color) && c.getState().equals(color) && d.getState().equals(color) &&
                a.getState().equals(CellState.NOTHING)) return true;
        else if (c.getState().equals(color) && d.getState().equals(color) && a.getState().equals(color) &&
                b.getState().equals(CellState.NOTHING)) return true;
        else if (d.getState().equals(color) && a.getState().equals(color) && b.getState().equals(color) &&
                c.getState().equals(CellState.NOTHING)) return true;
        return false;
    }

    private boolean isPairOf(BoardCell a, BoardCell b, CellState color) {
        return a.getState().equals(color) && b.getState().equals(color);
    }

    private boolean isQuadOf(BoardCell a, BoardCell b, BoardCell c, BoardCell d, CellState color) {
        return a.getState().equals(color) && b.getState().equals(color) && c.getState().equals(color) && d.getState().equals(color);
    }

    private LinkedList getAllPositions() {
        return positions;
    }

    GameBoard.GameResult getGameState(Player currentPlayer) {
        // The checks run in order: fewer than 3 stones on the board and in hand together, then no
        // moves, then the 50-move draw.
        if (getPositionsOf(currentPlayer.getOpponent().getColor()).size() + currentPlayer.getOpponent().getStonesInHand() < 3)
            return GameResult.WON_KILLED_ALL;
        else if (!hasMoves(currentPlayer.getOpponent()))
            return GameResult.WON_NO_MOVES;
        else if (depth >= 50)
            return GameResult.REMIS;
        else
            return GameResult.RUNNING;
    }

    /**
     * represents the possible states in which the game can be.
     */
    enum GameResult {
        /**
         * game is running
         */
        RUNNING,
        /**
         * game is remis resolved, when 50 turns without hitting are reached
         */
        REMIS,
        /**
         * game is won, because the opponent has no moves left
         */
        WON_NO_MOVES,
        /**
         * game is won, because the opponent has less than 3 stones left
         */
        WON_KILLED_ALL
    }


    void initBoard() {
        //setting all cells
        for (int y = 0; y < 21; y++) {
            for (int x = 0; x < 21; x++) {
                // The subclass must allocate cells with a non-null entry for every field of the
                // board; null entries stay off board. Each field gets a fresh empty cell and is
                // appended to positions, so a second call would list every field twice.
                if (cells[y][x] != offBoard) {
                    cells[y][x] = new BoardCell(x, y);
                    cells[y][x].setState(CellState.NOTHING);
                    cells[y][x].setWeight((-1));
                    positions.add(cells[y][x]);
                }
            }
        }
    }

    BoardCell[][] cells;

    GameBoard() {

    }

    abstract GameBoard newInstance();

    void copyFrom(GameBoard template) {
        for (int y = 0; y < 21; y++) {
            for (int x = 0; x < 21; x++) {
                // Only state and weight are copied, not recorded lines or depth. This board needs
                // a cell wherever the template has one.
                if (template.cells[y][x] != null) {
                    cells[y][x].setState(template.cells[y][x].getState());
                    cells[y][x].setWeight(template.cells[y][x].getWeight());
                }
            }
        }
    }

    boolean canFormLine(Position position, CellState stone) {
        return findLine(position, stone) != null;
    }

    /**
     * evaluates a stone of the given color on the given field.
     * <p>
     * 0 means no line can be formed there<br><br>
     * 1 means a line can be formed, but none remains when one of its other occupied fields is cleared<br><br>
     * 2 means a line3 remains possible when one of its other occupied fields is cleared<br><br>
     * 3 means a line5 remains possible when one of its other occupied fields is cleared<br>
     *
     * @return evaluation as described above, searching for lines for the given color on the given field
     */
    public int evaluateMove(Position position, CellState color) {

        // The field at position is not itself checked, so this works for an empty field.
        Position[] checkLine = findLineIfPlaced(position, color);

        if (checkLine != null) {
            for (Position candidate : checkLine) {
                CellState oldCellState = getCellAt(candidate).getState();
                int oldCellWeight = getCellAt(candidate).getWeight();
                // Each other occupied field of the line is cleared in turn. The first one whose
                // removal still leaves a line decides between 2 and 3 by that line's length.
                if (!candidate.equals(position) && !oldCellState.equals(CellState.NOTHING)) {
                    //clear the field temporarily and look for a line again
                    placePiece(candidate, CellState.NOTHING, -1);
                    Position[] hypo = findLineIfPlaced(position, color);
                    // Restores both state and weight, so the board is unchanged on return.
                    placePiece(candidate, oldCellState, oldCellWeight);

                    if (hypo != null) {
                        if (hypo.length == 5) return 3;
                        else return 2;
                    }
                }
            }
            // No single removal leaves a line, so the line depends on each of its other stones.
            return 1;
        } else return 0;

    }


    /**
     * @param toMove assumes that toMove is the next player to make a move.
     * @return true if player to let move has at least 1 move to play.
     * this method is needed for determining the game state at the start of the
     * next run of the game's loop.
     */
    public boolean hasMoves(Player toMove) {
        //may always move if stones are left in hand

        if (toMove.getStonesInHand() > 0) return true;
        //with less than 3 stones on the board and none in hand no move is possible
        LinkedList l = getPositionsOf(toMove.getColor());
        // Fewer than 3 stones on the board with none in hand means no move at all.
        if (l.size() < 3 && toMove.getStonesInHand() <= 0) return false;

        //if pieces are left, iterate through them and search for move possibilities
        for (int sizeIt = l.size(), it = 0; it < sizeIt; it++)
            if (findStepUp((Position) l.get(it)) != null) return true;
            else if (findStepDown((Position) l.get(it)) != null) return true;
            else if (findStepRight((Position) l.get(it)) != null) return true;
            else if (findStepLeft((Position) l.get(it)) != null) return true;
            else if (findStepUpLeft((Position) l.get(it)) != null) return true;
            else if (findStepUpRight((Position) l.get(it)) != null) return true;
            else if (findStepDownLeft((Position) l.get(it)) != null) return true;
            else if (findStepDownRight((Position) l.get(it)) != null) return true;

        return false;
    }


    public boolean hasFiveInRow(Position[] line) {
        if (line.length != 5)
            return false;
        for (int i = 0; i < fiveLines.size(); i++) {
            // p counts recorded stones that match a field of line by position and by the weight
            // now on that field. 5 means the same five stones still stand on that recorded line,
            // in any order.
            int p = 0;
            for (int j = 0; j < ((PlacedStone[]) fiveLines.get(i)).length; j++) {
                for (Position line1 : line) {
                    if (PlacedStone.getPosition(((PlacedStone[]) fiveLines.get(i))[j]).getX() == line1.getX()
                            && PlacedStone.getPosition(((PlacedStone[]) fiveLines.get(i))[j]).getY() == line1.getY()
                            && PlacedStone.getOwner(((PlacedStone[]) fiveLines.get(i))[j]) == getCellAt(line1).getWeight())
                        p++;
                }
            }
            if (p == 5)
                return true;
        }
        return false;
    }

    public boolean hasFiveInRowWithColors(Position[] line, int[] colors) {
        if (line.length != 5)
            return false;
        // Same as hasFiveInRow, but compares against the given weights, so a line can be checked
        // with weights read earlier.
        for (int i = 0; i < fiveLines.size(); i++) {
            int p = 0;
            for (int j = 0; j < ((PlacedStone[]) fiveLines.get(i)).length; j++) {
                for (int k = 0; k < line.length; k++) {
                    if (PlacedStone.getPosition(((PlacedStone[]) fiveLines.get(i))[j]).getX() == line[k].getX()
                            && PlacedStone.getPosition(((PlacedStone[]) fiveLines.get(i))[j]).getY() == line[k].getY()
                            && PlacedStone.getOwner(((PlacedStone[]) fiveLines.get(i))[j]) == colors[k])
                        p++;
                }
            }
            if (p == 5)
                return true;
        }
        return false;
    }

    public boolean hasLine(Position[] line) {
        if (hasFiveInRow(line))
            return true;
        if (hasThreeInRow(line))
            return true;
        return false;
    }

    public boolean hasThreeInRow(Position[] line) {
        if (line.length != 3)
            return false;
        for (int i = 0; i < threeLines.size(); i++) {
            // p reaching 3 means all three recorded stones still stand there, matched by weight.
            int p = 0;
            for (int j = 0; j < ((PlacedStone[]) threeLines.get(i)).length; j++) {
                for (Position line1 : line) {
                    if (PlacedStone.getPosition(((PlacedStone[]) threeLines.get(i))[j]).getX() == line1.getX()
                            && PlacedStone.getPosition(((PlacedStone[]) threeLines.get(i))[j]).getY() == line1.getY()
                            && PlacedStone.getOwner(((PlacedStone[]) threeLines.get(i))[j]) == getCellAt(line1).getWeight())
                        p++;
                }
            }
            if (p == 3)
                return true;
        }
        return false;
    }

    public boolean hasThreeInRowWithColors(Position[] line, int[] colors) {
        if (line.length != 3)
            return false;
        for (int i = 0; i < threeLines.size(); i++) {
            // Same as hasThreeInRow, but against the given weights.
            int p = 0;
            for (int j = 0; j < ((PlacedStone[]) threeLines.get(i)).length; j++) {
                for (int k = 0; k < line.length; k++) {
                    if (PlacedStone.getPosition(((PlacedStone[]) threeLines.get(i))[j]).getX() == line[k].getX()
                            && PlacedStone.getPosition(((PlacedStone[]) threeLines.get(i))[j]).getY() == line[k].getY()
                            && PlacedStone.getOwner(((PlacedStone[]) threeLines.get(i))[j]) == colors[k])
                        p++;
                }
            }
            if (p == 3)
                return true;
        }
        return false;
    }


    boolean canStepTo(Position start, Position destination) {
        // True only for an empty field one step from start in one of the eight directions.
        if (!getColorAt(destination).equals(CellState.NOTHING)) return false;

        if (findStepUp(start) != null)
            if (destination.equals(findStepUp(start).getTarget()))
                return true;
        if (findStepDown(start) != null)
            if (destination.equals(findStepDown(start).getTarget()))
                return true;
        if (findStepRight(start) != null)
            if (destination.equals(findStepRight(start).getTarget()))
                return true;
        if (findStepLeft(start) != null)
            if (destination.equals(findStepLeft(start).getTarget()))
                return true;
        if (findStepUpLeft(start) != null)
            if (destination.equals(findStepUpLeft(start).getTarget()))
                return true;
        if (findStepUpRight(start) != null)
            if (destination.equals(findStepUpRight(start).getTarget()))
                return true;
        if (findStepDownLeft(start) != null)
            if (destination.equals(findStepDownLeft(start).getTarget()))
                return true;
        if (findStepDownRight(start) != null)
            if (destination.equals(findStepDownRight(start).getTarget()))
                return true;
        return false;
    }


    int countFreeNeighbors(Position position) {
        int n = 0;
        for (BoardCell cell : getCellAt(position).getNeighbors()) {
            // Directions without a neighbor are null and are skipped.
            if (cell != null && cell.getState().equals(CellState.NOTHING)) n++;
        }
        return n;
    }

    public void addFiveLine(Position[] five, Context context) {
        //five not sorted by x y
        if (five.length != 5)
            return;
        this.fiveLines.add(new PlacedStone[]{new PlacedStone(five[0], getCellAt(five[0]).getWeight()), new PlacedStone(five[1], getCellAt(five[1]).getWeight()), new PlacedStone(five[2], getCellAt(five[2]).getWeight()), new PlacedStone(five[3], getCellAt(five[3]).getWeight()), new PlacedStone(five[4], getCellAt(five[4]).getWeight())});
        drawBoardBackground(five, context);
    }

    public void addLine(Position[] line, Context context) {
        if (line.length == 3)
            addThreeLine(line, context);
        if (line.length == 5)
            addFiveLine(line, context);
    }

    public void addThreeLine(Position[] three, Context context) {
        if (three.length != 3)
            return;
        // Example: (8,8), (4,4), (6,6) become (4,4), (6,6), (8,8), and the drawable name becomes
        // "_4y4_6y6_8y8".
        Position[] three2 = sortByCoordinates(three);
        this.threeLines.add(new PlacedStone[]{new PlacedStone(three2[0], getCellAt(three2[0]).getWeight()), new PlacedStone(three2[1], getCellAt(three2[1]).getWeight()), new PlacedStone(three2[2], getCellAt(three2[2]).getWeight())});
        drawBoardBackground(three2, context);
    }

    /**
     * generates all valid moves available from the current state of the game.
     *
     * @param player is the player getting the moves generated.
     * @return a list of valid moves: placements while the player has stones in hand,
     * steps to empty neighbor fields otherwise.
     */
    LinkedList generateMoves(Player player) {
        LinkedList moves = new LinkedList();

        // This is the same rule as hasMoves, and it gives an empty list.
        if (getPositionsOf(player.getColor()).size() < 3 && player.getStonesInHand() <= 0) {
            return moves;
        }

        // Placements and steps never mix: while any stone is in hand, only empty fields are
        // targets.
        if (player.getStonesInHand() > 0) {
            addPlacements(moves, player);
        } else {
            addStepMoves(moves, player);

        }
        return moves;
    }

    /**
     * checks whether the opponent can form a line at the given field and still has a stone
     * to do so, either in hand or on a neighbor field outside of that line.
     *
     * @return boolean representing whether the players opponent has a
     * possibility to form a line at the given field.
     */
    boolean opponentCanFormLineAt(Position from, Player player) {
        Position[] checkLine = findLine(from, player.getOpponent().getColor());

        if (checkLine == null) return false;
        // Any stone in hand could fill the field, so the neighbor search is skipped.
        if (player.getOpponent().getStonesInHand() > 0) return true;

        //look for an opponent stone next to the field that is not part of the line
        for (BoardCell cell : getCellAt(from).getNeighbors()) {
            // Only a neighboring opponent stone outside the line counts, since moving a line stone
            // would break the line.
            if (checkLine.length == 3) {
                if (!(checkLine[0].equals(cell) || checkLine[1].equals(cell) || checkLine[2].equals(cell))) {
                    if (cell != null) {
                        if (getColorAt(cell).equals(player.getOpponent().getColor())) return true;
                    }
                }
            } else if (checkLine.length == 5) {
                if (!(checkLine[0].equals(cell) || checkLine[1].equals(cell) || checkLine[2].equals(cell) || checkLine[3].equals(cell) || checkLine[4].equals(cell))) {
                    if (cell != null) {
                        if (getColorAt(cell).equals(player.getOpponent().getColor())) return true;
                    }
                }
            }
        }
        return false;
    }


    //tries the move, undoes it and adds it to the list; if it forms a new line, adds it combined with the possible captures instead
    void expandMove(LinkedList moves, Move m, Player player) {
        placeOrMove(m, player);

        Position[] line = findLine(m.getTarget(), player.getColor());

        // Weights are read before the undo below, because undoing clears the target field and
        // resets its weight to -1. Together with the positions, they identify exactly which stones
        // form the line.
        int[] weights = new int[0];
        if (line != null) {
            weights = new int[line.length];
            for (int i = 0; i < line.length; i++) {
                weights[i] = getCellAt(line[i]).getWeight();
            }
        }

        boolean hasLine = (line != null);

        // Undoes the trial move, so the board, hand count and depth are the same as on entry.
        // Every generated move starts from that state.
        undoMove(m, player);
        if (hasLine) {
            // A line earns captures only if the same stones, matched by weight, are not already
            // recorded. Re-forming a recorded line with the same stones therefore gives plain
            // moves only.
            if (line.length == 3 && !hasThreeInRowWithColors(line, weights)) {
                LinkedList playerPositions = getPositionsOf(player.getOpponent().getColor());
                int added = 0;

				// Moves with captures go to the front of the list, while plain moves are appended
				// at the end.
				for (int i = 0, size=playerPositions.size(); i < size; i++) {
					if (!canFormLine((Position) playerPositions.get(i), player.getOpponent().getColor())) {
						Move curM = new Move(m.getTarget(), m.getSource(), ((Position) playerPositions.get(i)), null, getCellAt((Position) playerPositions.get(i)).getWeight(), -1);
						moves.addFirst(curM);
						added++;
					}
				}

				//if every opponent stone can form a line, any of them may be captured
				if (added == 0) {
					for (int i = 0; i < playerPositions.size(); i++) {
						Move curM = new Move(m.getTarget(), m.getSource(), ((Position) playerPositions.get(i)), null, getCellAt((Position) playerPositions.get(i)).getWeight(), -1);
						moves.addFirst(curM);
					}
				}


            } else if (line.length == 5 && !hasFiveInRowWithColors(line, weights)) {

                LinkedList playerPositions = getPositionsOf(player.getOpponent().getColor());
                int lineStones=0, added=0, size=playerPositions.size();

                for (int i = 0; i < size; i++) {
                    if (canFormLine((Position) playerPositions.get(i), player.getOpponent().getColor())) {
                        lineStones++;
                    }
                }

                for (int i = 0; i < playerPositions.size(); i++) {
                    if (!canFormLine((Position) playerPositions.get(i), player.getOpponent().getColor())) {
                        Move curM;
                        for (int j = 0; j < playerPositions.size(); j++) {
                            if (i != j) {
                                if (canFormLine((Position) playerPositions.get(j), player.getOpponent().getColor())) {
                                    // A stone that can form a line is taken as the second capture
                                    // only when exactly one opponent stone cannot. Example: 4
                                    // opponent stones, 3 of them able to form a line, gives 4 - 3
                                    // = 1, so the one free stone is paired with each line stone.
                                    // Otherwise only pairs of free stones are built, each pair in
                                    // both orders.
                                    if (playerPositions.size() - lineStones != 1) continue;
                                    curM = new Move(m.getTarget(), m.getSource(), ((Position) playerPositions.get(i)), (Position) playerPositions.get(j), getCellAt((Position) playerPositions.get(i)).getWeight(), getCellAt((Position) playerPositions.get(j)).getWeight());
                                } else {
                                    curM = new Move(m.getTarget(), m.getSource(), ((Position) playerPositions.get(i)), (Position) playerPositions.get(j), getCellAt((Position) playerPositions.get(i)).getWeight(), getCellAt((Position) playerPositions.get(j)).getWeight());
                                }
                                moves.addFirst(curM);
                                added++;
                            }
                        }
                    }
                }
                if (added == 0) {
                    Move curM;
                    for (int i = 0; i < playerPositions.size(); i++) {
                        // Starting j at i yields each unordered pair once, because j == i is
                        // skipped.
                        for (int j = i; j < playerPositions.size(); j++) {
                            if (i != j) {
                                curM = new Move(m.getTarget(), m.getSource(), ((Position) playerPositions.get(i)), (Position) playerPositions.get(j), getCellAt((Position) playerPositions.get(i)).getWeight(), getCellAt((Position) playerPositions.get(j)).getWeight());
                                moves.addFirst(curM);
                                added++;
                            }
                        }
                    }
                }
                // With a single opponent stone no pair exists, so the line5 captures just that
                // stone.
                if (added == 0 && playerPositions.size() == 1) {
                    Move curM = new Move(m.getTarget(), m.getSource(), ((Position) playerPositions.get(0)), null, getCellAt((Position) playerPositions.get(0)).getWeight(), -1);
                    moves.addFirst(curM);
                }
            }
        } else {
            moves.add(m);
        }
    }

    //undoes a move made by placeOrMove and puts captured stones back
    public void undoMove(Move m, Player player) {
        // Reverses placeOrMove plus the captures. depth goes back one step and the stone returns
        // where it came from.
        depth--;
        // A move with a source is a step and is reversed by moving back. A placement clears the
        // target and returns the stone to hand, so placing it again gives it the same weight.
        if (m.getSource() != null || m.getTarget() == null) {
            movePiece(m.getTarget(), m.getSource(), player.getColor());
        } else {
            clearField(m.getTarget());
            player.setStonesInHand(player.getStonesInHand() + 1);
        }
        if (m.getCapture1() != null) {
            // savedDepth is a single field, so it holds only the depth from the latest capture.
            depth = savedDepth;
            int weight = m.getCapture1Weight();
            // The captured stone returns in the opponent's color with its stored weight, so
            // recorded lines match it again.
            placePiece(m.getCapture1(), player.getOpponent().getColor(), weight);
        }
        if (m.getCapture2()!=null){
            depth = savedDepth;
            int weight = m.getCapture2Weight();
            placePiece(m.getCapture2(), player.getOpponent().getColor(), weight);
        }
    }

    //makes the move including its captures
    void makeMove(Move m, Player player) {
        placeOrMove(m, player);
        captureFirst(m, player);
        captureSecond(m, player);
    }

    void captureFirst(Move m, Player player) {
        if (m.getCapture1() != null) {
            // A capture restarts the count toward the 50-move draw; the value from before the move
            // is kept for undoMove.
            savedDepth = depth - 1;
            depth = 0;
            // These checks come before clearField, so an invalid capture throws with the fields
            // unchanged.
            if (getColorAt(m.getCapture1()).equals(player.getColor()))
                throw new IllegalArgumentException("Trying to kill own piece of color: " + player.getColor());
            if (getColorAt(m.getCapture1()).equals(CellState.NOTHING))
                throw new IllegalArgumentException("Player " + player.getColor() + " is trying to kill an empty field");
            clearField(m.getCapture1());
        }
    }

    void captureSecond(Move m, Player player) {
        if (m.getCapture2() != null) {
            if (m.getCapture1() == null) savedDepth = depth - 1;
            depth = 0;
            if (getColorAt(m.getCapture2()).equals(player.getColor()))
                throw new IllegalArgumentException("Trying to kill2 own piece of color: " + player.getColor());
            if (getColorAt(m.getCapture2()).equals(CellState.NOTHING))
                throw new IllegalArgumentException("Player " + player.getColor() + " is trying to kill2 an empty field");
            clearField(m.getCapture2());
        }
    }

    void placeOrMove(Move m, Player player) {
        // depth counts moves since the last capture, and getGameState calls a draw at 50.
        depth++;
        if (player.getStonesInHand() > 0) {
            if (getColorAt(m.getTarget()).equals(CellState.NOTHING))
                placePiece(m.getTarget(), player.getColor(), player.getStonesInHand());
            else
                throw new IllegalArgumentException("Player " + player.getColor() + " is trying to set to an occupied field by: " + getColorAt(m.getTarget()));
            player.setStonesInHand(player.getStonesInHand() - 1);
        } else {
            // Occupancy is checked first because movePiece would overwrite the target.
            if (!getColorAt(m.getTarget()).equals(CellState.NOTHING))
                throw new IllegalArgumentException("Player " + player.getColor() + " is trying to move to an occupied field by: " + getColorAt(m.getTarget()));
            if (getColorAt(m.getSource()).equals(CellState.NOTHING))
                throw new IllegalArgumentException("Player " + player.getColor() + " is trying to move from an empty field, which is: " + getColorAt(m.getSource()));
            movePiece(m.getSource(), m.getTarget(), player.getColor());
        }
    }


    CellState colorAt(int x, int y) {
        BoardCell b = cells[y][x];
        // Off-board entries are null and are reported as INVALID rather than dereferenced.
        if (b == offBoard) {
            return CellState.INVALID;
        } else {
            return b.getState();
        }
    }

    CellState getColorAt(Position p) {
        // A null position is logged before use.
        if (p == null) Log.e("GameBoard", "Error: getColorAt: Position was null!");
        return colorAt(p.getX(), p.getY());
    }


    BoardCell cellAt(int x, int y) {
        return cells[y][x];
    }

    BoardCell getCellAt(Position p) {
        if (p == null) Log.e("GameBoard", "Error: getGameBoardPositionAt: Position was null!");
        return cellAt(p.getX(), p.getY());
    }


    Position[] findLine(Position position, CellState stone) {
        return findAnyLine(position, stone, false);
    }

    /**
     * checks if the given cell is part of a line5 along its ring
     *
     * @param a            cell to be checked
     * @param hypothetical if true, one of the other four fields may still be empty
     * @return the line5 if one is found, else null
     */
    protected Position[] findFiveLine(BoardCell a, CellState stone, boolean hypothetical) {
        //determine ring in which the current stone lies
        int c = ringOf(new Position(a.getX(), a.getY()));
        Position at = new Position(a.getX(), a.getY());
        //get position of stone in current ring
        int i = -1;
        for (int j = 0; j < 8; j++) {
            if (at.equals(rings[c][j])) {
                i = j;
                break;
            }
        }

        // b to h are the seven other fields of a's ring, following a. The checks below are the
        // five runs of five consecutive fields that contain a, with a in the middle, fourth,
        // second, last and first place.
        BoardCell b = a.findCell(c, i+1);
        BoardCell c1 = b.findCell(c, i+2);
        BoardCell d = c1.findCell(c, i+3);
        BoardCell e = d.findCell(c, i+4);
        BoardCell f = e.findCell(c, i+5);
        BoardCell g = f.findCell(c, i+6);
        BoardCell h = g.findCell(c, i+7);

        //check line 1
        if (checkQuad(g, h, b, c1, stone, hypothetical)) {
            return new Position[]{g, h, a, b, c1};
        }//check line 2
        else if (checkQuad(f, g, h, b, stone, hypothetical)) {
            return new Position[]{f, g, h, a, b};
        }//check line 3
        else if (checkQuad(h, b, c1, d, stone, hypothetical)) {
            return new Position[]{h, a, b, c1, d};
        }//check line 4
        else if (checkQuad(e, f, g, h, stone, hypothetical)) {
            return new Position[]{e, f, g, h, a};
        }//check line 5
        else if (checkQuad(b, c1, d, e, stone, hypothetical)) {
            return new Position[]{a, b, c1, d, e};
        } else
            return null;

    }

    Position[] findAnyLine(Position p, CellState stone, boolean hypothetical) {
        BoardCell a = getCellAt(p);

        // Line5 is searched first, so a field on both kinds returns the line5. evaluateMove and
        // opponentCanFormLineAt branch on the returned length.
        Position[] temp = findFiveLine(a, stone, hypothetical);
        if (temp != null) return temp;

        temp = findLineToCell(a, stone, hypothetical);
        if (temp != null) return temp;

        temp = findLineFromCell(a, stone, hypothetical);
        if (temp != null) return temp;


        return null;
    }

    /**
     * looks for a line3 across all rings that ends at the given cell.
     *
     * @return the line if one is found, else null
     */
    protected Position[] findLineFromCell(BoardCell a, CellState stone, boolean hypothetical) {

        // The returned line puts a last and b in the middle. spansAllRings keeps only lines
        // crossing the outer, middle and inner ring.
        for (BoardCell b : a.getNeighbors())
            if (b != null && b.getOpposite(a) != null && checkPair(b.getOpposite(a), b, stone, hypothetical)) {
                Position[] temp = new Position[]{b.getOpposite(a), b, a};
                if (spansAllRings(temp)) return temp;
            }

        return null;
    }

    /**
     * looks for a line3 across all rings with the given cell in the middle.
     *
     * @return the line if one is found, else null
     */
    protected Position[] findLineToCell(BoardCell a, CellState stone, boolean hypothetical) {

        // The returned line puts a in the middle.
        for (BoardCell b : a.getNeighbors())
            if (b != null && a.getOpposite(b) != null) {
                if (checkPair(b, a.getOpposite(b), stone, hypothetical)) {
                    Position[] temp = new Position[]{b, a, a.getOpposite(b)};
                    if (spansAllRings(temp)) {
                        return temp;
                    }
                }
            }

        return null;
    }

    public LinkedList getPositionsOf(CellState color) {
        LinkedList cells = new LinkedList();
        for (Position p : (LinkedList<Position>) getAllPositions())
            if (getCellAt(p).getState().equals(color)) {
                cells.add(p);
            }
        return cells;
    }

    /**
     * checks if a line could exist at the source for the given color,
     * allowing one of the other fields of the line to be still empty
     *
     * @return the line if it could exist, null otherwise
     */
    Position[] findLineIfPlaced(Position source, CellState color) {

        return findAnyLine(source, color, true);
    }

	public String toString() {
        String s = "";
        for (int y = 0; y < 21; y++) {
            String tops = "";
            String middles = "";
            String bottoms = "";
            for (int x = 0; x < 21; x++) {
                // Each field becomes a 5 by 3 block of text, and off-board fields stay blank.
                char[] top = new char[5];
                char[] middle = new char[5];
                char[] bottom = new char[5];
                Arrays.fill(top, ' ');
                Arrays.fill(middle, ' ');
                Arrays.fill(bottom, ' ');
                if (colorAt(x, y).equals(CellState.INVALID)) {
                    tops += new String(top);
                    middles += new String(middle);
                    bottoms += new String(bottom);
                } else {
                    if (colorAt(x, y).equals(CellState.BLACK)) middle[2] = 'B';
                    else if (colorAt(x, y).equals(CellState.WHITE)) middle[2] = 'W';
                    else if (colorAt(x, y).equals(CellState.NOTHING)) middle[2] = 'N';

                    if (cellAt(x, y).getLeft() != null) middle[0] = middle[1] = '-';
                    if (cellAt(x, y).getUp() != null) top[2] = '|';
                    if (cellAt(x, y).getRight() != null) middle[3] = middle[4] = '-';
                    if (cellAt(x, y).getDown() != null) bottom[2] = '|';

                    if (cellAt(x, y).getUpLeft() != null) top[1] = '\\';
                    if (cellAt(x, y).getUpRight() != null) bottom[1] = '/';
                    if (cellAt(x, y).getDownLeft() != null) top[3] = '/';
                    if (cellAt(x, y).getDownRight() != null) bottom[3] = '\\';

                    tops += new String(top);
                    middles += new String(middle);
                    bottoms += new String(bottom);
                }
            }

            tops += "\n";
            middles += "\n";
            bottoms += "\n";

            s += tops + middles + bottoms;
        }
        return s;
    }

    /**
     * saves position and weight of a stone;
     */
    private static class PlacedStone {

        static Position getPosition(PlacedStone stone) {
            return stone.position;
        }

        static int getOwner(PlacedStone stone) {
            return stone.owner;
        }

        private Position position;
        /**
         * owner holds the stone's weight at the time the line was recorded.
         */
        private int owner;

        public PlacedStone(Position position, int owner) {
            this.position = position;
            this.owner = owner;
        }

    }
}
