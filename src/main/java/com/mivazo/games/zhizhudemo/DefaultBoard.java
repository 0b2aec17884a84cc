/*
 * Builds the fixed field for this game: a 21 by 21 grid with 24 playable points, set out as three
 * nested rings of eight points (four corners, four side midpoints), which are then joined by
 * directional links. Every constructor runs initLayout, which installs the grid, calls initBoard
 * and only then sets the links. The copy constructor repeats that whole build before copying state
 * from a source board, and newInstance uses it to return a duplicate.
 */
package com.mivazo.games.zhizhudemo;

public class DefaultBoard extends GameBoard {
    /**
     * New board with its own layout and links and nothing copied in.
     */
    DefaultBoard() {
        initLayout();
    }
    /**
     * The grid and links are built fresh for this instance first, so copyFrom fills a board wired
     * exactly like the source.
     */
    DefaultBoard(DefaultBoard source) {
        initLayout();
        copyFrom(source);
    }

    /**
     * Each linked pair is set by a single call, naming the direction from the first point to the
     * second.
     */
    public void initLayout() {
        // Each normal entry is a playable point and all others are offBoard. The layout is
        // symmetric about the main diagonal, e.g. (10, 1) and (1, 10) are both normal. Outer ring
        // corners sit at 4 and 16 with midpoints at 1, 19 and 10; middle ring corners at 6 and 14
        // with midpoints at 4, 16 and 10; inner ring corners at 8 and 12 with midpoints at 7, 13
        // and 10.
        BoardCell cells[][] = {
                /*      0         1         2         3         4         5         6         7         8         9         10        11        12        13        14        15        16        17        18        19        20        */
                /*0*/   {offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard},
                /*1*/   {offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard,   normal, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard},
                /*2*/   {offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard},
                /*3*/   {offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard},
                /*4*/   {offBoard, offBoard, offBoard, offBoard,   normal, offBoard, offBoard, offBoard, offBoard, offBoard,   normal, offBoard, offBoard, offBoard, offBoard, offBoard,   normal, offBoard, offBoard, offBoard, offBoard},
                /*5*/   {offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard},
                /*6*/   {offBoard, offBoard, offBoard, offBoard, offBoard, offBoard,   normal, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard,   normal, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard},
                /*7*/   {offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard,   normal, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard},
                /*8*/   {offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard,   normal, offBoard, offBoard, offBoard,   normal, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard},
                /*9*/   {offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard},
                /*10*/  {offBoard,   normal, offBoard, offBoard,   normal, offBoard, offBoard,   normal, offBoard, offBoard, offBoard, offBoard, offBoard,   normal, offBoard, offBoard,   normal, offBoard, offBoard,   normal, offBoard},
                /*11*/  {offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard},
                /*12*/  {offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard,   normal, offBoard, offBoard, offBoard,   normal, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard},
                /*13*/  {offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard,   normal, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard},
                /*14*/  {offBoard, offBoard, offBoard, offBoard, offBoard, offBoard,   normal, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard,   normal, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard},
                /*15*/  {offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard},
                /*16*/  {offBoard, offBoard, offBoard, offBoard,   normal, offBoard, offBoard, offBoard, offBoard, offBoard,   normal, offBoard, offBoard, offBoard, offBoard, offBoard,   normal, offBoard, offBoard, offBoard, offBoard},
                /*17*/  {offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard},
                /*18*/  {offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard},
                /*19*/  {offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard,   normal, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard},
                /*20*/  {offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard, offBoard},
        };

        // The layout goes in first; initBoard and every link below come after it.
        this.cells = cells;
        initBoard();

        // Links between the playable points
        cellAt(4, 4).setRight(cellAt(10, 1));
        cellAt(10, 1).setRight(cellAt(16, 4));

        // Right links run corner to midpoint to corner along the top side of each ring (outer
        // above, middle here, inner next) and further down along the bottom sides of the inner,
        // middle and outer rings.
        cellAt(6, 6).setRight(cellAt(10, 4));
        cellAt(10, 4).setRight(cellAt(14, 6));

        cellAt(8, 8).setRight(cellAt(10, 7));
        cellAt(10, 7).setRight(cellAt(12, 8));

        // Horizontal spokes: the left chain runs from the outer to the inner left midpoint, (1,10)
        // to (4,10) to (7,10), and the right chain from (13,10) out to (19,10). The centre (10,10)
        // is offBoard, so the two chains stay separate.
        cellAt(1, 10).setRight(cellAt(4, 10));
        cellAt(4, 10).setRight(cellAt(7, 10));

        cellAt(13, 10).setRight(cellAt(16, 10));
        cellAt(16, 10).setRight(cellAt(19, 10));

        cellAt(8, 12).setRight(cellAt(10, 13));
        cellAt(10, 13).setRight(cellAt(12, 12));

        cellAt(6, 14).setRight(cellAt(10, 16));
        cellAt(10, 16).setRight(cellAt(14, 14));

        cellAt(4, 16).setRight(cellAt(10, 19));
        cellAt(10, 19).setRight(cellAt(16, 16));

        // Down links run along the left and right sides of each ring, again corner to midpoint to
        // corner, e.g. outer left (4,4) to (1,10) to (4,16).
        cellAt(4, 4).setDown(cellAt(1, 10));
        cellAt(1, 10).setDown(cellAt(4, 16));

        cellAt(6, 6).setDown(cellAt(4, 10));
        cellAt(4, 10).setDown(cellAt(6, 14));

        cellAt(8, 8).setDown(cellAt(7, 10));
        cellAt(7, 10).setDown(cellAt(8, 12));

        // Vertical spokes through the top and bottom midpoints; since (10,10) is offBoard, the top
        // chain ends at (10,7) and the bottom one starts at (10,13).
        cellAt(10, 1).setDown(cellAt(10, 4));
        cellAt(10, 4).setDown(cellAt(10, 7));
        cellAt(10, 13).setDown(cellAt(10, 16));
        cellAt(10, 16).setDown(cellAt(10, 19));

        cellAt(12, 8).setDown(cellAt(13, 10));
        cellAt(13, 10).setDown(cellAt(12, 12));

        cellAt(14, 6).setDown(cellAt(16, 10));
        cellAt(16, 10).setDown(cellAt(14, 14));

        cellAt(16, 4).setDown(cellAt(19, 10));
        cellAt(19, 10).setDown(cellAt(16, 16));

        // Diagonal chains join an outer corner to the matching middle and inner corners: (4,4) to
        // (6,6) to (8,8), and (12,12) to (14,14) to (16,16).
        cellAt(4, 4).setDownRight(cellAt(6, 6));
        cellAt(6, 6).setDownRight(cellAt(8, 8));

        cellAt(12, 12).setDownRight(cellAt(14, 14));
        cellAt(14, 14).setDownRight(cellAt(16, 16));

        // The two remaining diagonals use setDownLeft: (4,16) to (6,14) to (8,12), and (12,8) to
        // (14,6) to (16,4).
        cellAt(4, 16).setDownLeft(cellAt(6, 14));
        cellAt(6, 14).setDownLeft(cellAt(8, 12));

        cellAt(12, 8).setDownLeft(cellAt(14, 6));
        cellAt(14, 6).setDownLeft(cellAt(16,4));
    }

    /**
     * The duplicate comes from the copy constructor, so it has this board's layout plus the state
     * copied from this board.
     */
    @Override
    GameBoard newInstance() {
        return new DefaultBoard(this);
    }
}
