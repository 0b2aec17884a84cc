/*
 * Animates, on the UI thread, the view at the move's target cell onto its source cell. It puts new
 * piece and empty views into the cell array at once, and leaves adding them to the layout and the
 * ready signal to CapturePieceListener.
 */
package com.mivazo.games.zhizhudemo;

import android.widget.ImageView;

import com.mivazo.games.zhizhudemo.GameSnapshot.CellState;

/*
	Animates the piece at move.getTarget() onto move.getSource(),
	then lets the listener update the board views
 */
class CapturePieceTask implements Runnable
{
	final BoardController board;
	final Move move;
	final CellState type;
	final boolean inPlace;
	final Position position;

	CapturePieceTask(BoardController board, Move move, CellState type, boolean inPlace, Position position) {
		this.board = board;
		this.move = move;
		this.type = type;
		this.inPlace = inPlace;
		this.position = position;
	}

	@Override
	public void run () {
		final ImageView firstCell = board.cells[move.getSource().getY()][move.getSource().getX()];
		final ImageView secondCell = board.cells[move.getTarget().getY()][move.getTarget().getX()];

		final ImageView movedPiece = board.createCellView(type, move.getSource().getX(),
				move.getSource().getY());
		final ImageView emptyCell = board.createCellView(CellState.NOTHING, move.getTarget().getX(),
				move.getTarget().getY());

		final CapturePieceListener destroy = new CapturePieceListener(this, secondCell, emptyCell,
				movedPiece);
		// The source view leaves the layout as soon as the slide starts. The array then points at
		// views that the listener adds only when the animation ends.
		if(!inPlace) {
			board.animateMoveTo(secondCell, firstCell, destroy);

			board.boardLayout.removeView(firstCell);

			board.cells[move.getSource().getY()][move.getSource().getX()] = movedPiece;

			board.cells[move.getTarget().getY()][move.getTarget().getX()] = emptyCell;
		}else{
			// Target equals source, so the translation is zero and the animation only delays the
			// listener by animDuration.
			board.animateMoveTo(secondCell, secondCell, destroy);
		}
	}
}
