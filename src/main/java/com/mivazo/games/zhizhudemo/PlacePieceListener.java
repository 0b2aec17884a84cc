package com.mivazo.games.zhizhudemo;

import android.view.View;
import android.widget.ImageView;

import androidx.core.view.ViewPropertyAnimatorListener;

import com.mivazo.games.zhizhudemo.GameSnapshot.CellState;

/*
	This is the listener for a piece leaving the board to the
	side. This is run after the piece animation ends.
 */
class PlacePieceListener implements ViewPropertyAnimatorListener
{

	final PlacePieceTask task;
	final ImageView piece;
	final ImageView targetCell;

	PlacePieceListener ( PlacePieceTask task, ImageView piece, ImageView targetCell ) {
		this.task = task;
		this.piece = piece;
		this.targetCell = targetCell;

	}

	@Override
	public void onAnimationStart ( View view ) {
	}

	@Override
	public void onAnimationEnd ( View view ) {
		// piece is null when inPlace, so it is added only otherwise.
		if(!task.inPlace) {
			task.board.sidePanel.addView(piece);
		}
		// targetCell leaves the layout; its cells slot is left as it is.
		task.board.boardLayout.removeView(targetCell);

		// A non-null position gets a piece of the colour opposite to type, and cells is updated to
		// it.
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
		task.board.removeMarkView();
	}
}
