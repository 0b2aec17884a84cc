/*
 * Ends a SwapPiecesTask on the UI thread. It drops the moving source view, adds the piece and
 * empty views the cell array already points at, moves the mark to the target and gives both new
 * cells click listeners before releasing the game thread.
 */
package com.mivazo.games.zhizhudemo;

import android.view.View;
import android.widget.ImageView;

import androidx.core.view.ViewPropertyAnimatorListener;

/*
	Re-map old pieces to new position after the move animation ends
 */
class SwapPiecesListener implements ViewPropertyAnimatorListener
{

	final SwapPiecesTask task;
	final ImageView firstCell;
	final ImageView secondPiece;
	final ImageView firstEmpty;

	SwapPiecesListener ( SwapPiecesTask task, ImageView firstCell, ImageView secondPiece, ImageView firstEmpty ) {
		this.task = task;
		this.firstCell = firstCell;
		this.secondPiece = secondPiece;
		this.firstEmpty = firstEmpty;
	}

	@Override
	public void onAnimationStart ( View view ) {

	}

	@Override
	public void onAnimationEnd ( View view ) {
		task.board.boardLayout.removeView(firstCell);

		task.board.boardLayout.addView(secondPiece);
		task.board.boardLayout.addView(firstEmpty);
		// placeMark replaces the markView reference, so the old mark must be removed first.
		task.board.removeMarkView();
		task.board.placeMark(task.move.getTarget());

		// Make both new cells clickable
		firstEmpty.setOnClickListener(task.firstListener);
		secondPiece.setOnClickListener(task.secondListener);
		firstEmpty.setSoundEffectsEnabled(false);
		secondPiece.setSoundEffectsEnabled(false);

		task.board.signalReady();
	}

	@Override
	public void onAnimationCancel ( View view ) {

	}
}
