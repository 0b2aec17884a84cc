/*
 * Animates a board cell view on the UI thread, either toward a new side-stack piece or in place.
 * PlacePieceListener then adds that piece to the side panel, removes the cell view and may
 * recolour a restored position.
 */
package com.mivazo.games.zhizhudemo;

import android.widget.ImageView;

import com.mivazo.games.zhizhudemo.GameSnapshot.CellState;

import java.util.LinkedList;

/*
	Helper class to place piece
 */
class PlacePieceTask implements Runnable
{

	final BoardController board;
	final CellState type;
	final Move move;
	final Position position;
	final boolean inPlace;

	PlacePieceTask(BoardController board, boolean inPlace, CellState type, Move move, Position position) {
		this.board = board;
		this.inPlace = inPlace;
		this.type = type;
		this.move = move;
		this.position = position;
	}

	@Override
	public void run () {

		ImageView piece = null;

		if(!inPlace) {
			LinkedList stack;
			if(type.equals(CellState.BLACK)) {
				stack = board.blackStack;

				// The stack size is read before the push, so the new piece takes the next slot.
				// For example, with screenWidth 1050 and 9 pieces: 9 * ((1050 - 50) / 2) / 9 - 9 =
				// 491.
				stack.push(
						board.createPiece(type, board.blackStack.size() * ((board.activity.screenWidth - board.activity.screenWidth / 21) / 2) / 9 - board.blackStack.size(), board.activity.snap.playsBlack)
				);
				stack = board.blackStack;
			}else{
				stack = board.whiteStack;
				stack.push(
						board.createPiece(type, board.whiteStack.size() * ((board.activity.screenWidth - board.activity.screenWidth / 21) / 2) / 9 - board.whiteStack.size(), board.activity.snap.playsBlack)
				);
				stack = board.whiteStack;
			}

			piece = (ImageView) stack.peek();

			// Place piece below the board for animations
			final int xEntry = board.boardLayout.getWidth() / 2 - (board.activity.screenWidth / 21) / 2;
			final int yEntry = board.boardLayout.getHeight();

			// The piece is not yet in the side panel, so these bounds, centred below the board,
			// are what animateMoveTo reads as the destination.
			piece.setLeft(xEntry);
			piece.setTop(yEntry);
		}
		ImageView newCell = board.cells[move.getTarget().getY()][move.getTarget().getX()];

		final PlacePieceListener listener = new PlacePieceListener(this, piece, newCell);

		if(!inPlace)
			board.animateMoveTo(newCell, piece, listener);
		else {
			board.animateMoveTo(newCell, newCell, listener);
		}
	}
}
