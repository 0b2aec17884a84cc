package com.mivazo.games.zhizhudemo;

import android.widget.ImageView;

import com.mivazo.games.zhizhudemo.GameModeActivity.SquareClickListener;
import com.mivazo.games.zhizhudemo.GameSnapshot.CellState;

class PieceMoveTask implements Runnable
{

	final BoardController board;
	final CellState type;
	final Move move;
	final SquareClickListener listener;

	PieceMoveTask(BoardController board, final CellState type, final Move move, final SquareClickListener listener ) {
		this.board = board;
		this.type = type;
		this.move = move;
		this.listener = listener;
	}

	@Override
	public void run () {

		final ImageView piece;
		// Take the next piece from the matching side stack
		if ( type.equals(CellState.BLACK) ) {
			// pop throws NoSuchElementException when the stack is empty.
			piece = (ImageView) board.blackStack.pop();
		} else {
			piece = (ImageView) board.whiteStack.pop();
		}
		// Get target square cell
		ImageView target = board.cells[move.getTarget().getY()][move.getTarget().getX()];

		// New cell showing the placed piece
		final ImageView newCell = board.createCellView(type, move.getTarget().getX(), move.getTarget().getY());

		// We add the new view once the animation has finished
		final PieceMoveListener l = new PieceMoveListener(this, piece, newCell);

		// Must run before target is removed, since the offsets are read from target's current
		// position.
		board.animateMoveTo(piece, target, l);

		// Clear potential clickability from receiving cell
		board.boardLayout.removeView(target);

		// cells points at newCell now, though newCell joins boardLayout only in the listener.
		board.cells[move.getTarget().getY()][move.getTarget().getX()] = newCell;
	}
}
