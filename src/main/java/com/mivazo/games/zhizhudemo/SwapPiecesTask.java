/*
 * Slides a piece view from the move's source cell to its target on the UI thread. The array points
 * at once at two new views, an empty cell at the source and a piece of the given type at the
 * target. SwapPiecesListener adds both to the layout after the slide.
 */
package com.mivazo.games.zhizhudemo;

import android.widget.ImageView;

import com.mivazo.games.zhizhudemo.GameModeActivity.SquareClickListener;
import com.mivazo.games.zhizhudemo.GameSnapshot.CellState;

class SwapPiecesTask implements Runnable
{
	final BoardController board;
	final Move move;
	final CellState type;

	final SquareClickListener firstListener;
	final SquareClickListener secondListener;
	SwapPiecesTask(BoardController board, Move move, CellState type, SquareClickListener listener, SquareClickListener listener2) {
		this.board = board;
		this.move = move;
		this.type = type;
		this.firstListener = listener;
		this.secondListener = listener2;
	}

	@Override
	public void run () {

		final ImageView firstCell = board.cells[move.getSource().getY()][move.getSource().getX()];
		final ImageView secondCell = board.cells[move.getTarget().getY()][move.getTarget().getX()];

		// Run animation, and then map old views to new positions

		// Create empty cell for the vacated position
		final ImageView firstEmpty = board.createCellView(CellState.NOTHING, move.getSource().getX(),
				move.getSource().getY());

		// Create the entering piece
		final ImageView secondPiece = board.createCellView(type, move.getTarget().getX(),
				move.getTarget().getY());

		final SwapPiecesListener switchBack = new SwapPiecesListener(this,
				firstCell, secondPiece, firstEmpty);
		board.animateMoveTo(firstCell, secondCell, switchBack);
		// animateMoveTo has already read this view's position. Removing it only now keeps the
		// translation right, and secondPiece takes its place.
		board.boardLayout.removeView(secondCell);

		// logically change the array
		board.cells[move.getSource().getY()][move.getSource().getX()] = firstEmpty;

		board.cells[move.getTarget().getY()][move.getTarget().getX()] = secondPiece;

	}
}
