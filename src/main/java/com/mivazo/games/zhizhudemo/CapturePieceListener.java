package com.mivazo.games.zhizhudemo;

import android.view.View;
import android.widget.ImageView;

import androidx.core.view.ViewPropertyAnimatorListener;

import com.mivazo.games.zhizhudemo.GameSnapshot.CellState;

/*
	Update the board views at end of capture animation
 */
class CapturePieceListener implements ViewPropertyAnimatorListener
{

	final CapturePieceTask task;
	final ImageView secondCell;
	final ImageView emptyCell;
	final ImageView movedPiece;

	CapturePieceListener ( CapturePieceTask task, ImageView secondCell, ImageView emptyCell, ImageView movedPiece) {
		this.task = task;
		this.secondCell = secondCell;
		this.emptyCell = emptyCell;
		this.movedPiece = movedPiece;
	}

	@Override
	public void onAnimationStart ( View view ) {

	}

	@Override
	public void onAnimationEnd ( View view ) {

		// In place, no views are swapped; only the position piece replaces its empty point.
		if(!task.inPlace) {
			task.board.boardLayout.removeView(secondCell);
			task.board.boardLayout.addView(emptyCell);
			task.board.boardLayout.addView(movedPiece);
		}

		// The piece at position takes the colour opposite to type and is recorded in cells.
		if(task.position!=null) {
			CellState type2;
			if(task.type.equals(CellState.BLACK)){
				type2 = CellState.WHITE;
			}else{
				type2 = CellState.BLACK;
			}
			// Create a new cell at the position and add it to the board in place of the old one
			ImageView newCell = task.board.createCellView(type2, task.position.getX(), task.position.getY());
			task.board.boardLayout.removeView(task.board.cells[task.position.getY()][task.position.getX()]);
			task.board.boardLayout.addView(newCell);
			task.board.cells[task.position.getY()][task.position.getX()] = newCell;
		}

		// Signal so next move can parse
		task.board.signalReady();

	}

	@Override
	public void onAnimationCancel ( View view ) {
		// Cancelling only clears the mark.
		task.board.removeMarkView();
	}
}
