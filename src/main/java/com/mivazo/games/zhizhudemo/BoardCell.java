/*
 * Holds one node of a board graph: a Position with a cell state, a weight and links to up to eight
 * neighbours in the compass directions. The setters for right, down, downRight and downLeft also
 * write the reverse link on the argument. Linking each cell only in those four directions
 * therefore fills in all eight links on both cells. findCell returns the neighbour that sits at a
 * given ring position, and getOpposite returns the neighbour on the far side of this cell from a
 * given one.
 */
package com.mivazo.games.zhizhudemo;

//klasa koja predstavlja gradivni blok
public class BoardCell extends Position
{
    private GameSnapshot.CellState state;
    private int weight;
    private BoardCell left, right, up, down,
            upLeft, upRight, downLeft, downRight;
    /**
     * Each ring lists eight coordinates in a fixed order, and the same index in each ring lines up
     * across rings, e.g. index 1 is (10,1), (10,4) and (10,7). Every BoardCell instance builds its
     * own copies of these arrays.
     */
    private final Position[] outerRing = {
            new Position(4, 4), new Position(10, 1), new Position(16, 4),
            new Position(19,10), new Position(16, 16), new Position(10, 19),
            new Position(4, 16), new Position(1, 10)
    };
    private final Position[] middleRing = {
            new Position(6, 6), new Position(10, 4), new Position(14, 6),
            new Position(16, 10), new Position(14, 14), new Position(10, 16),
            new Position(6, 14), new Position(4, 10)
    };
    private final Position[] innerRing = {
            new Position(8, 8), new Position(10, 7), new Position(12, 8),
            new Position(13, 10), new Position(12, 12), new Position(10, 13),
            new Position(8, 12), new Position(7, 10)
    };
    /**
     * Level 0 is the outer ring, 1 the middle and 2 the inner; the second index picks one of the
     * eight positions in that ring.
     */
    public final Position[][] positionTable = {
            outerRing,middleRing,innerRing
    };

    /**
     * The argument must not be null, because the reverse link is written on it.
     */
    public void setDown(BoardCell down) {
        this.down = down;
        down.up = this;
    }

    //geteri
    public GameSnapshot.CellState getState() {
        return state;
    }

    public BoardCell getDown() {
        return down;
    }

    public BoardCell getLeft() {
        return left;
    }

    public BoardCell getUpRight() {
        return upRight;
    }

    public BoardCell getUpLeft() {
        return upLeft;
    }

    /**
     * Only this cell's neighbours are searched, so it returns null when the ring position is not
     * adjacent to this cell. Example: level 1, index 9 wraps to 1, so the target is (10,4), and
     * the neighbour at those coordinates is returned.
     */
    public BoardCell findCell(int level, int index)
    {
        // The wrap is applied once, so indexes 8 to 15 map to 0 to 7.
        if (index >= 8)
            index-=8;//indeks se vraca na pocetak kruga od 8 pozicija
        var pos = positionTable[level][index];
        for(BoardCell neighbor : this.getNeighbors()){
            if (neighbor!=null&&neighbor.getX() == pos.getX() && neighbor.getY() == pos.getY())
                return neighbor;
        }
        return null;
    }

    public BoardCell[] getNeighbors() {
        return new BoardCell[]{left, right, up, down, upLeft, upRight, downLeft, downRight};
    }

    /**
     * Pairs each direction with its mirror, e.g. passing the up neighbour returns down and passing
     * upLeft returns downRight. The first matching check wins, and a cell that is not a neighbour
     * gives null.
     */
    public BoardCell getOpposite(BoardCell current) {
        //pogledaj susedne
        if (current.equals(left))
            return right;
        if (current.equals(right))
            return left;
        if (current.equals(up))
            return down;
        if (current.equals(down))
            return up;
        //provjeri dijagonale
        if (current.equals(upLeft))
            return downRight;
        if (current.equals(upRight))
            return downLeft;
        if (current.equals(downLeft))
            return upRight;
        if (current.equals(downRight))
            return upLeft;

        return null;
    }

    public int getWeight() {
        return weight;
    }

    public BoardCell getRight() {
        return right;
    }

    public BoardCell getDownRight() {
        return downRight;
    }

    public BoardCell getDownLeft() {
        return downLeft;
    }

    public BoardCell getUp() {
        return up;
    }

    // seters
    public void setState(GameSnapshot.CellState color) {
        this.state = color;
    }

    public void setWeight(int value) {
        this.weight = value;
    }

    public void setRight(BoardCell right) {
        this.right = right;
        right.left = this;
    }

    public void setDownRight(BoardCell downRight) {
        this.downRight = downRight;
        downRight.upLeft = this;
    }

    public void setDownLeft(BoardCell downLeft) {
        this.downLeft = downLeft;
        downLeft.upRight = this;
    }

    /**
     * Package-private, so cells are created only inside this package.
     */
    BoardCell(int x, int y) {
        super(x, y);
    }

}
