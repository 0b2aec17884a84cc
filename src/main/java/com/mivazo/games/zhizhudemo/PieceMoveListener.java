/*
 * Ends a side-panel drop on the UI thread. It swaps the flying piece for the board view already in
 * the cell array, moves the mark to the target and releases the waiting game thread.
 */
package com.mivazo.games.zhizhudemo;

import android.view.View;
import android.widget.ImageView;

import androidx.core.view.ViewPropertyAnimatorListener;

/*
	Places moved piece on board after animation ends.
 */
class PieceMoveListener implements ViewPropertyAnimatorListener {

	final PieceMoveTask task;
	final ImageView piece;
	final ImageView newCell;

	PieceMoveListener ( PieceMoveTask task, ImageView piece, ImageView newCell ) {
		this.task = task;
		this.piece = piece;
		this.newCell = newCell;
	}

	@Override
	public void onAnimationStart ( View view ) {

	}

	@Override
	public void onAnimationEnd ( View view ) {
		// Remove animated piece, add the newly created one
		task.board.sidePanel.removeView(piece);

		task.board.boardLayout.addView(newCell);
		// placeMark overwrites the markView field, so the old mark must leave the layout first.
		task.board.removeMarkView();
		task.board.placeMark(task.move.getTarget());
		task.board.signalReady();
		// Set clickability
		newCell.setOnClickListener(task.listener);
		newCell.setSoundEffectsEnabled(false);
	}

	@Override
	public void onAnimationCancel ( View view ) {

	}
}
