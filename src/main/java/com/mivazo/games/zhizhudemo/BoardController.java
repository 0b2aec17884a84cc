package com.mivazo.games.zhizhudemo;

import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;

import com.mivazo.games.zhizhudemo.GameModeActivity.SquareClickListener;
import com.mivazo.games.zhizhudemo.GameSnapshot.CellState;

import java.util.LinkedList;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Drives the visible 21x21 board and the two side stacks. Every change is posted to the UI thread
 * and ends in signalReady, and the game thread calls waitReady between steps, so board changes
 * proceed one at a time.
 */
public class BoardController
{

	/**
	 * Static, so the most recently built controller sets it for all users: 300 ms when
	 * snap.replayIndex > -1, otherwise 600 ms.
	 */
	public static int animDuration = 600;
	/**
	 * The constructor sets this to true, so the first waitReady returns without a prior
	 * signalReady.
	 */
	private volatile boolean signaled = false;
	private final int fastDuration = 300;
	private final int slowDuration = 600;

	/**
	 * Pieces are drawn at 2.5 times their N/21 slot, so they spill past their grid square.
	 */
	private final float pieceScale = 2.5f;

	// The main activity
	GameModeActivity activity;

	// The game board
	GridLayout boardLayout;

	FrameLayout sidePanel;

	/**
	 * Holds at most five highlights; placeRedViews with more than five positions throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private ImageView[] redViews;

	/**
	 * Starts unattached, so the first removeMarkView removes nothing.
	 */
	private ImageView markView;

	// Use to create cell based on gamestate
	private PieceBitmaps pieceBitmaps;

	// The current (visible) game board
	public ImageView[][] cells;

	// For allowing changes to board to occur on UI thread while other thread
	// runs game logic
	private Lock lock;
	private Condition condition;
	LinkedList blackStack;
	LinkedList whiteStack;

	BoardController ( GameModeActivity activity, GridLayout boardLayout, boolean blackOnLeft)
	{
		this.activity = activity;

		if ( activity.snap.replayIndex > -1 ) {
			animDuration = fastDuration;
		} else {
			animDuration = slowDuration;
		}

		// The grid layout holding the board cells
		this.boardLayout = boardLayout;

		// These are red views to highlight grid squares
		redViews = new ImageView[5];

		markView = new ImageView(activity);

		// Stuff to create piece bitmaps
		pieceBitmaps = new PieceBitmaps(activity);

		// cells holds all the pieces not on the side of the board
		cells = new ImageView[21][21];

		// We put a lock around things that change the board.
		// Each time we call signalReady we make it so the next wait will
		// succeed
		signaled = true;
		lock = new ReentrantLock();
		condition = lock.newCondition();

		// Pixels left over when N is not a multiple of 21, so the board side is 21 * (N/21). For N
		// = 1000: cells are 47 px, the border is 13 and the board is 987 px.
		int cellBorder = activity.screenWidth % 21;

		// both the boardLayout and cells have 21x21 slots to put pieces
		for ( int y = 0; y < 21; y++ ) {
			for ( int x = 0; x < 21; x++ ) {
				// Get empty piece and place in a slot on the board layout
				ImageView newCell = createCell(x, y);
				boardLayout.addView(newCell);
				// Place in array cell for easy access
				cells[y][x] = newCell;
			}
		}

		blackStack = new LinkedList();
		whiteStack = new LinkedList();

		sidePanel = (FrameLayout) activity.findViewById(R.id.sidePanel);
		for (int i = 0; i < 9; i++) {
			// The offset grows with i. For N = 1000, (1000 - 47) / 2 = 476, so i = 0 gives 0, i =
			// 3 gives 476*3/9 - 3 = 155 and i = 8 gives 415. The last push (i = 8) is the stack
			// top and is popped first.
			blackStack.push(createPiece(CellState.BLACK,(activity.screenWidth - activity.screenWidth / 21) / 2 * i / 9 - i,blackOnLeft));
			whiteStack.push(createPiece(CellState.WHITE,(activity.screenWidth - activity.screenWidth / 21) / 2 * i / 9 - i,blackOnLeft));
			sidePanel.addView((ImageView)blackStack.peek());
			sidePanel.addView((ImageView)whiteStack.peek());
		}

		((FrameLayout) boardLayout.getParent()).updateViewLayout(boardLayout,
				new FrameLayout.LayoutParams(activity.screenWidth-cellBorder, activity.screenWidth-cellBorder));
		((LinearLayout) sidePanel.getParent()).updateViewLayout(sidePanel,
				new LinearLayout.LayoutParams(activity.screenWidth-cellBorder, activity.screenWidth/21*2+activity.screenWidth-cellBorder));
	}

	public void animateOvershoot ( final View view, float y, long duration ) {

		ViewCompat.animate(view)
				.rotation(y)
				.setInterpolator(new OvershootInterpolator(2))
				.setDuration(duration)
				.withLayer().setListener(new ViewPropertyAnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(View view) {
				super.onAnimationEnd(view);
				view.setRotationX(0);
			}
		}).start();
	}

	public void animateMoveTo ( ImageView p1, ImageView p2, ViewPropertyAnimatorListener listener ) {

		// Brought to front so the moving view draws above its siblings. Offsets come from
		// getLeft/getTop, which are relative to each view's own parent and are read now, so call
		// this before p2 is removed.
		p1.bringToFront();

		ViewCompat.animate(p1)
				.translationX(p2.getLeft() - p1.getLeft())
				.translationY(p2.getTop() - p1.getTop())
				.setInterpolator(new DecelerateInterpolator(1f))
				.setDuration(animDuration)
				.withLayer()
				.setListener(listener)
				.start();
	}

	private void animateFlyOut ( ImageView p, ViewPropertyAnimatorListener listener ) {
		p.bringToFront();

		ViewCompat.animate(p)
				.scaleX(15).scaleY(15)
				.alpha(0.3f)
				.setInterpolator(new AccelerateInterpolator(1.5f))
				.setDuration(animDuration)
				.withLayer()
				.setListener(listener)
				.start();
	}

	/*
		Signals to the controller that the ui is ready/
		The game thread must wait for this signal before
		making animating side effects.
	 */
	public void signalReady () {
		// Wakes one waiter. With no waiter, the flag keeps the signal, so the next waitReady
		// returns at once.
		lock.lock();
		signaled = true;
		condition.signal();
		lock.unlock();
	}

	// UI-executed helper methods (for game thread)

	/*
		Clear all red cells, signals ready when done.
	 */
	void clearRedAndSignal () {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				removeRedViews();
				signalReady();
			}
		});
	}

	/*
		Show on every board cell the piece of the game board's colour there, signals ready when done.
	 */
	void refresh () {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for ( int y = 0; y < 21; y++ ) {
					for ( int x = 0; x < 21; x++ ) {
						CellState state = activity.board.colorAt(x, y);
						if (!state.equals(CellState.INVALID))
							cells[y][x].setImageBitmap(pieceBitmaps.getBitmap(state));
					}
				}
				signalReady();
			}
		});
	}

	/*
		Wait for UI to be ready/completed side effect
	 */
	protected void waitReady () throws InterruptedException {
		lock.lock();
		try {
			// The loop re-checks the flag after each wakeup.
			while ( !signaled )
				condition.await();
		} finally {
			// Each wait consumes the signal, so the next wait blocks until another signalReady.
			signaled = false;
			lock.unlock();
		}
	}

	public void replaceCell ( final Position pos, final SquareClickListener listener ) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// The old view is read before the slot is overwritten, because the fly-out
				// animates it.
				final ImageView oldView = cells[pos.getY()][pos.getX()];
				final ImageView newView = createCellView(CellState.NOTHING, pos.getX(), pos.getY());

				// We remove the old view once the fly-out animation has finished
				ViewPropertyAnimatorListener removeListener = new ViewPropertyAnimatorListener() {
					@Override
					public void onAnimationStart ( View view ) {

					}

					@Override
					public void onAnimationEnd ( View view ) {
						boardLayout.removeView(oldView);

						boardLayout.addView(newView);
						// newView joins boardLayout and gets its click listener only here,
						// after the array slot has already changed.
						newView.setOnClickListener(listener);
						newView.setSoundEffectsEnabled(false);

						signalReady();

					}

					@Override
					public void onAnimationCancel ( View view ) {

					}
				};
				animateFlyOut(oldView, removeListener);
				// We change the array right away, then remove the old view later
				cells[pos.getY()][pos.getX()] = newView;
			}
		});
	}

	/*
		Add cell at position in boardLayout, set state to NOTHING
	 */
	protected ImageView createCell ( int x, int y ) {

		// The returned view is not attached; callers add it to boardLayout. Row spec is y and
		// column is x, matching cells[y][x].
		ImageView newCell = new ImageView(activity);

		GridLayout.LayoutParams params =
				new GridLayout.LayoutParams(
						GridLayout.spec(y),
						GridLayout.spec(x));

		final int N = activity.screenWidth;
		final int CELL_SIZE = N/21;
		params.width = CELL_SIZE;
		params.height = CELL_SIZE;
		newCell.setLayoutParams(params);
		newCell.setAdjustViewBounds(false);
		newCell.setScaleX(pieceScale);
		newCell.setScaleY(pieceScale);

		return newCell;
	}

	/**
	 * With left true, black sits on the start edge and white on the end edge; with left false they
	 * swap. Margins run from that edge plus half a cell, and half a cell up from the bottom.
	 */
	ImageView createPiece ( GameSnapshot.CellState type, int initialMargin, boolean left) {
			// Get empty piece to place beside the board
			ImageView newCell = new ImageView(activity);

				// Set bitmap
				int CELL_SIZE = activity.screenWidth/21;
				FrameLayout.LayoutParams params;
				if(type.equals(CellState.BLACK)){
					if(left) {
						params = new FrameLayout.LayoutParams(CELL_SIZE, CELL_SIZE, Gravity.START | Gravity.BOTTOM);
						params.setMargins(CELL_SIZE / 2 + initialMargin, 0, 0, CELL_SIZE / 2);
					}else{

						params = new FrameLayout.LayoutParams(CELL_SIZE, CELL_SIZE, Gravity.END | Gravity.BOTTOM);
						params.setMargins(0, 0, CELL_SIZE / 2 + initialMargin, CELL_SIZE / 2);
					}
				}else {
					if(!left) {
						params =new FrameLayout.LayoutParams(CELL_SIZE, CELL_SIZE, Gravity.START | Gravity.BOTTOM);
						params.setMargins(CELL_SIZE / 2 + initialMargin, 0, 0, CELL_SIZE / 2);
					}else{
						params = new FrameLayout.LayoutParams(CELL_SIZE, CELL_SIZE, Gravity.END | Gravity.BOTTOM);
						params.setMargins(0, 0, CELL_SIZE / 2 + initialMargin, CELL_SIZE / 2);
					}
				}

				newCell.setLayoutParams(params);
				newCell.setAdjustViewBounds(false);
				newCell.setImageBitmap(pieceBitmaps.getBitmap(type));
				newCell.setScaleType(ImageView.ScaleType.CENTER);
				newCell.setScaleX(pieceScale);
				newCell.setScaleY(pieceScale);

		return newCell;
	}

	protected ImageView createCellView ( GameSnapshot.CellState type, int x, int y ) {

		ImageView newCell = createCell(x, y);

		// Set bitmap
		newCell.setImageBitmap(pieceBitmaps.getBitmap(type));

		newCell.setScaleType(ImageView.ScaleType.CENTER);

		return newCell;
	}
	void removeMarkView(){
		boardLayout.removeView(markView);
	}
	private void removeRedViews(){

		// Entries stay set after removal; removing a view that is not a child leaves the layout
		// unchanged.
		for(int i = 0; i < redViews.length; i++){
			if(redViews[i]!=null){
				boardLayout.removeView(redViews[i]);
			}

		}
	}
	/**
	 * Replaces markView without detaching the old one, so callers call removeMarkView first.
	 */
	void placeMark(final Position p){
		markView = createCellView(CellState.MARK, p.getX(), p.getY());
		boardLayout.addView(markView);
	}
	/**
	 * Overwrites only slots 0 to ps.length-1; later slots keep earlier views.
	 */
	private void placeRedViews(final Position[] ps){
		for(int i = 0; i< ps.length; i++){

			redViews[i] = createCellView(CellState.RED, ps[i].getX(), ps[i].getY());
			boardLayout.addView(redViews[i]);
		}
	}

	public ImageView getCell ( Position p ) {
		return cells[p.getY()][p.getX()];
	}

	/*
		 Assumes newPosition is empty - caller is responsible
	 */
	public void animateSwap ( final Move move, final CellState type, final SquareClickListener listener, final SquareClickListener listener2 ) {
		// Each animate* method only posts a task and returns; completion is reported through
		// signalReady.
		activity.runOnUiThread(new SwapPiecesTask(this,move, type, listener, listener2));
	}

	public void animateDrop ( final Move move, final CellState type, final SquareClickListener listener ) {
		activity.runOnUiThread(new PieceMoveTask(this,type, move, listener));
	}

	public void animateCapture ( final Move move, final CellState type, final Position restoredPos, final boolean inPlacementPhase ) {
		activity.runOnUiThread(new CapturePieceTask(this, move, type, inPlacementPhase, restoredPos));
	}

	/*
		 Queue an entering slide animation, then signal ready.
	 */
	public void animateEnter ( final Move move, final CellState type, Position restoredPos, final boolean inPlacementPhase ) {
		activity.runOnUiThread(new PlacePieceTask(this, inPlacementPhase, type, move,restoredPos));
	}

	/*
		Make red squares at the positions blink, then signal ready.
		This must be called from the game thread.
	 */
	void flashRedViews ( final Position[] positions ) throws InterruptedException {


			// Runnables posted from the game thread run on the UI thread in posting order, and the
			// sleeps space them 50 ms apart. On the UI thread itself this would block it for 100
			// ms. The final placement stays shown until clearRedAndSignal.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					placeRedViews(positions);
				}
			});
			Thread.sleep(50);
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					removeRedViews();
				}
			});
				Thread.sleep(50);
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					placeRedViews(positions);
					signalReady();
				}
			});
	}

	// ------------------------------------------------------------------
	// UI Helpers
	// ------------------------------------------------------------------
	public void fadeIn ( final View view, final long duration ) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A hidden view starts at alpha 0 so it fades rather than pops in; an already
				// visible view fades from its current alpha.
				if (view.getVisibility() != View.VISIBLE) {
					view.setAlpha(0);
					view.setVisibility(View.VISIBLE);
				}

				ViewCompat.animate(view)
						.alpha(1f)
						.setDuration(duration)
						.withLayer()
						.setInterpolator(new DecelerateInterpolator(1f))
						.setListener(new ViewPropertyAnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(View view) {
								view.setVisibility(View.VISIBLE);
							}
						})
						.start();
			}
		});
	}

	public void fadeOut ( final View view, final long duration ) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ViewCompat.animate(view)
						.alpha(0f)
						.setDuration(duration)
						.withLayer()
						.setInterpolator(new DecelerateInterpolator(1f))
						.setListener(new ViewPropertyAnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(View view) {
								view.setVisibility(View.GONE);
							}

							@Override
							public void onAnimationCancel(View view) {
								if (view.getVisibility() == View.VISIBLE) {
									view.setAlpha(1);
								}
							}
						})
						.start();
			}
		});
	}

	public void animateBounce ( final View v, float y, final long duration ) {

		ViewCompat.animate(v)
				.rotation(y)
				.setInterpolator(new BounceInterpolator())
				.setDuration(duration)
				.withLayer()
				.start();
	}
}
