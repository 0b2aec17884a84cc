/*
 * Runs one game of a board game on screen, built from a GameSnapshot passed in the launching
 * intent; a saved game with replayIndex 0 or more is shown without starting play. For a live game,
 * a background game thread alternates turns until a win, draw or interrupt. Human turns block in
 * waitForMove until SquareClickListener, the turn countdown or a "move:" server message fills
 * currentMove and calls signalMove, while computer turns take their move from a SearchCoordinator.
 * Both paths animate through BoardController, apply the move to the GameBoard, handle captures
 * after a new line and append to moveLog. turnState, currentMove and moveReady are shared by the
 * game thread, the UI thread and server callbacks, and results update SharedPreferences counters
 * before the activity finishes with a result code.
 */
package com.mivazo.games.zhizhudemo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.Collections;
import java.util.LinkedList;
import java.util.Random;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import common.ServerConnection;
import common.ServerMessageListener;
import shared.TimerDisplay;

public class GameModeActivity extends FragmentActivity {

	/**
	 * Phase of human input. SET places a stone from hand, MOVEFROM and MOVETO pick a stone and
	 * then its destination, and KILL picks a stone to capture. WAITING makes board clicks play the
	 * error sound, and GAMEOVER is set once the turn loop breaks.
	 */
	protected enum TurnState{
		SET, MOVEFROM, MOVETO, WAITING, KILL, GAMEOVER;
	}

	/**
	 * The move being built or played. It is written by the click listener, the countdown, server
	 * messages and the search, and read by the game thread after waitForMove returns, hence
	 * volatile.
	 */
	volatile Move currentMove;
	protected volatile TurnState turnState ;
	GameSnapshot snap;
	private boolean paused;
	private ConstraintLayout dialogPanel;
	boolean vsComputer = true;
	GameBoard board;
	Player firstPlayer;
	Player secondPlayer;
	Player currentPlayer;
	BoardController boardController;
	int screenWidth;
	MoveHistory history;
	Thread gameThread;
	/**
	 * Set by signalMove and cleared by waitForMove under lock, so a signal sent before the game
	 * thread starts waiting is still seen.
	 */
	protected volatile boolean moveReady;
	TextView statusText;
	TextView timerText;
	GridLayout boardLayout;
	ImageView highlightView;
	private ConstraintLayout menuPanel;
	private ConstraintLayout resultPanel;
	Toast lastToast;
	private ImageView menuIcon;
	private ImageButton rematchButton;
	SharedPreferences prefs;
	TimerDisplay timerDisplay;
	protected Lock lock;
	/**
	 * The condition comes from the same ReentrantLock assigned to lock in this initializer, so
	 * waitForMove and signalMove share one lock.
	 */
	protected Condition condition = (lock = new ReentrantLock()).newCondition();
	/**
	 * Guards paused; between turns of a local game, the game thread waits on it while the activity
	 * is paused.
	 */
	private final Object monitor = new Object();
	/**
	 * True while the history back or forward button is held down; set and cleared by the touch
	 * listeners in onCreate.
	 */
	public boolean leftPressed = false;
	public boolean rightPressed = false;
	/**
	 * Rematch handshake flags; when both sides have asked, startNewGame runs.
	 */
	private boolean opponentRematch = false;
	private boolean myRematch = false;
	/**
	 * Reference to the activity for use inside anonymous classes, where this means the inner
	 * object.
	 */
	final GameModeActivity self = this;
	/**
	 * Moves of a live game in order; a size below 2 makes quitting count as a draw rather than a
	 * loss.
	 */
	public LinkedList<Move> moveLog = new LinkedList<>();
	/**
	 * The first tap on the rematch button only shows the rate dialog; later taps act.
	 */
	private boolean exitDialogShown = false;
	private InterstitialAd interstitialAd;

	/**
	 * Server connection set through setConnection and used for every outgoing network message.
	 */
	static ServerConnection connection;
	/**
	 * Seconds left on the turn timer; set by startCountdown and lowered once per second on the
	 * main looper.
	 */
	private int countdown = 60;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Remaining-second values at which a beep plays, so the last five seconds each beep.
	 */
	private final int[] countdownSteps = {50,40,30, 20, 15,10,5,4,3,2,1};
	/**
	 * Ticks once per second. Each tick lowers countdown, shows it and beeps on a listed value. At
	 * zero it stops the timer and, if the local player is on the move, chooses for them and
	 * signals the game thread; above zero it reposts itself for the next second.
	 */
	private final Runnable countdownRunnable = new Runnable() {
		@Override
		public void run() {
			countdown--;
			timerText.setText(String.valueOf(countdown));
			for(int i:countdownSteps) {
				if (i == countdown) {
					MainActivity.soundManager.playSound(SoundManager.SoundEffect.BEEP);
				}
			}
			if (countdown <= 0) {
				// The old state is kept before switching to WAITING so the code can tell whether
				// time ran out during a capture choice.
				TurnState oldTurnState=turnState;
				turnState=TurnState.WAITING;
				stopCountdown();
				// time ran out: a move or capture is chosen on the player's behalf
				if(currentPlayer.getColor().equals(snap.color)){
					// Outside a capture choice, a random legal move for the side on the move
					// replaces anything the player had partly selected, and the green source
					// highlight is removed.
					if (!oldTurnState.equals(TurnState.KILL)) {
						LinkedList moves;
						Random r;
						if (currentPlayer.getColor().equals(GameSnapshot.CellState.WHITE)) {
							moves = board.generateMoves(firstPlayer);
							r = new Random();
						} else {
							moves = board.generateMoves(secondPlayer);
							r = new Random();
						}
						currentMove = (Move) moves.get(r.nextInt(moves.size()));
						boardLayout.removeView(highlightView);
					} else {
						// A line whose length is not 5 allows one capture; a 5-long line allows
						// two and is handled in the else branch.
						if(board.findLine(currentMove.getTarget(),snap.color).length!=5){
							LinkedList newCaptures=new LinkedList();
							// Opponent stones that cannot form a line are the preferred captures;
							// the list is shuffled first so the pick among them is random.
							LinkedList opponentStones=board.getPositionsOf(currentPlayer.getOpponent().getColor());
							Collections.shuffle(opponentStones);
							for (int i=0;i<opponentStones.size();i++){
								if(!board.canFormLine((Position)opponentStones.get(i),currentPlayer.getOpponent().getColor()))
									newCaptures.add((Position)opponentStones.get(i));
							}
							Position firstCapture;
							// When every opponent stone is in a line, the first stone of the
							// shuffled list is taken instead.
							if(newCaptures.size()==0){
								firstCapture=(Position) opponentStones.get(0);
							}
							else{
								firstCapture = (Position)newCaptures.get(0);
							}
							// The rebuilt Move keeps target and source and stores the capture with
							// its cell weight; -1 stands for the unused second weight.
							currentMove = new Move(currentMove.getTarget(), currentMove.getSource(), firstCapture, null, board.getCellAt(firstCapture).getWeight(), -1);
						}
						else {
							LinkedList newCaptures=new LinkedList();
							LinkedList opponentStones=board.getPositionsOf(currentPlayer.getOpponent().getColor());
							// A first capture already chosen by the player is removed so it cannot
							// be picked again as the second.
							opponentStones.remove(currentMove.getCapture1());
							Collections.shuffle(opponentStones);
							for (int i=0; i < opponentStones.size(); i++) {
								if(!board.canFormLine((Position)opponentStones.get(i),currentPlayer.getOpponent().getColor()))
									newCaptures.add((Position)opponentStones.get(i));
							}
							Position firstCapture;
							Position secondCapture;
							// No capture chosen yet: two are picked when at least two opponent
							// stones remain, one otherwise.
							if(currentMove.getCapture1() == null) {
								if (opponentStones.size() >= 2) {
									if (newCaptures.size() == 0) {
										firstCapture = (Position) opponentStones.get(0);
										secondCapture = (Position) opponentStones.get(1);
									} else if(newCaptures.size()==1){
										firstCapture=(Position)newCaptures.get(0);
										secondCapture = (Position)opponentStones.get(0);
										if(firstCapture.equals(secondCapture)){
											secondCapture=(Position)opponentStones.get(1);
										}
									}
									else {
										firstCapture = (Position)newCaptures.get(0);
										secondCapture = (Position)newCaptures.get(1);
									}
									currentMove = new Move(currentMove.getTarget(), currentMove.getSource(), firstCapture, secondCapture, board.getCellAt(firstCapture).getWeight(), board.getCellAt(secondCapture).getWeight());
									signalMove();
									try {
										Thread.sleep(BoardController.animDuration+100);
									} catch (InterruptedException e) {
									}
								}
								else {
									firstCapture = (Position) opponentStones.get(0);
									currentMove = new Move(currentMove.getTarget(), currentMove.getSource(), firstCapture, null, board.getCellAt(firstCapture).getWeight(), -1);
								}
							} else {
								if (opponentStones.size() >= 1) {
									if (newCaptures.size() == 0) {
										firstCapture = currentMove.getCapture1();
										secondCapture = (Position) opponentStones.get(0);
									} else {
										firstCapture = currentMove.getCapture1();
										secondCapture = (Position) newCaptures.get(0);
									}
									currentMove = new Move(currentMove.getTarget(), currentMove.getSource(), firstCapture, secondCapture, board.getCellAt(firstCapture).getWeight(), board.getCellAt(secondCapture).getWeight());
								} else {
									firstCapture = currentMove.getCapture1();
									currentMove = new Move(currentMove.getTarget(), currentMove.getSource(), firstCapture,	null, board.getCellAt(currentMove.getCapture1()).getWeight(), -1);
								}
							}
						}
					}
					signalMove();
				}
			} else handler.postDelayed(this, 1000);
		}
	};
	/**
	 * Searchers for the computer-controlled sides; created inside the game thread and marked done
	 * by stopSearches when a result is shown.
	 */
	private SearchCoordinator whiteSearch = null;
	private SearchCoordinator blackSearch = null;

	/**
	 * Builds, without starting, the thread that runs the turn loop. A player whose id is -1 is
	 * driven by input through handleTurn, and any other id gets a SearchCoordinator and plays
	 * through playComputerTurn. After each turn the loop checks for a win, then for a draw, then
	 * passes the turn to the opponent.
	 */
	Thread createGameThread() {
		return new Thread(new Runnable() {
			public void run() {
				whiteSearch = null;
				blackSearch = null;

				if (firstPlayer.getId() != -1) whiteSearch = new SearchCoordinator(board, firstPlayer, timerDisplay);
				if (secondPlayer.getId() != -1) blackSearch = new SearchCoordinator(board, secondPlayer, timerDisplay);
				
				currentPlayer = firstPlayer;
				try {
					while (true) {
						try {
							Thread.sleep(10);
						} catch (InterruptedException ie) {
						}

						if (currentPlayer.getId() == -1) {
							handleTurn(currentPlayer);
						} else {
							SearchCoordinator searcher;
							if (currentPlayer.getColor().equals(GameSnapshot.CellState.WHITE))
								searcher = whiteSearch;
							else searcher = blackSearch;

							playComputerTurn(currentPlayer, searcher);
						}

						if (checkGameOver()) {
							break;
						}
						// A draw is declared only when the result is REMIS,
						// the board depth is a multiple of 25, and the remi_mode preference is 1.
						if (board.getGameState(currentPlayer).equals(GameBoard.GameResult.REMIS) && (board.getDepth() % 25 == 0) && getPrefInt("remi_mode")== 1) {
							// The vsComputer branch ends the game locally; the friend and network
							// branch also sends "remi:kraj" to the peer.
							if (vsComputer) {
								boardController.fadeOut(menuPanel,400);
								MainActivity.soundManager.playSound(SoundManager.SoundEffect.REMI);
								showResult(getString(R.string.draw));
								setTextAsync(statusText, getString(R.string.draw));
								break;
							}
							else if (snap.vsFriend || snap.vsNetwork) {
								boardController.fadeOut(menuPanel,400);
								MainActivity.soundManager.playSound(SoundManager.SoundEffect.REMI);
								connection.execute("remi:kraj");
								showResult(getString(R.string.draw));
								setTextAsync(statusText, getString(R.string.draw));
								break;
							}
						}
						currentPlayer = currentPlayer.getOpponent();
						// Only local games stop while the activity is paused: the loop waits on
						// monitor until onResume clears paused and calls notifyAll. Online games
						// keep running.
						if(!snap.vsNetwork && !snap.vsFriend) {
							synchronized (monitor) {
								while (paused) {
									monitor.wait();
								}
							}
						}
					}
					// Reached only by breaking out of the loop after a win or a draw.
					turnState = TurnState.GAMEOVER;
				} catch (InterruptedException e) {
					gameThread.interrupt();
				}
			}});
	}
	
	@Override public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// By the time the window attaches, onCreate has built boardController and the views that
		// initGame uses.
		initGame();
		// A negative snap.replayIndex is a live game. Otherwise a saved game is shown and the game thread
		// is not started.
		if (snap.replayIndex < 0) {
			MainActivity.soundManager.playSound(SoundManager.SoundEffect.START_ZETONI);
			gameThread.start();
		}
		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // isPowerSaveMode is only called on API 21 and above.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP && powerManager.isPowerSaveMode()) showShortToast(getString(R.string.power_save_warning));
	}

	/**
	 * Resets the game: both players get 9 stones in hand and each other as opponent, a new
	 * DefaultBoard replaces any old one, each valid cell gets a click listener, and a new,
	 * unstarted game thread is built.
	 */
	protected void initGame(){
		turnState = TurnState.WAITING;
		secondPlayer = snap.secondStone;
		firstPlayer = snap.firstStone;
		secondPlayer.setOpponent(firstPlayer);
		firstPlayer.setOpponent(secondPlayer);
		secondPlayer.setStonesInHand(9);
		firstPlayer.setStonesInHand(9);
	    board = new DefaultBoard();

		boardLayout.setBackgroundResource(R.drawable.board_background);
		moveReady = false;
		setupCellClicks();
		gameThread = createGameThread();
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Package name plus "_preferences" is the file PreferenceManager uses by default, so
        // default preference values are shared with this screen.
        String preferencesFile = getPackageName() + "_preferences";
		prefs = getSharedPreferences(preferencesFile, Context.MODE_PRIVATE);
		// Installed first so that failures on background threads later in the game reach the error
		// dialog.
		installExceptionHandler();
		// The typed getParcelableExtra overload exists from API 33; older versions use the untyped
		// form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			snap = getIntent().getParcelableExtra("com.mivazo.igre",GameSnapshot.class);
		else
			snap = getIntent().getParcelableExtra("com.mivazo.igre");
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int left = (int) metrics.widthPixels;
		int top = (int) metrics.heightPixels;
		Point screenSize = new Point(left,top);
		screenWidth = screenSize.x;
		setContentView(R.layout.activity_game_mode);

        LinearLayout adContainer;
        // Banner and interstitial ads are only set up for live games, not replays.
        if(snap.replayIndex<0) {
            adContainer = (LinearLayout) findViewById(R.id.ad_container);
            BaseAdView adView = new AdView(getApplicationContext());
			adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
			adContainer.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.setAdSize(createAdSize());
            adView.loadAd(adRequest);
			adView.setAdListener(new AdListener(){

				@Override
				public void onAdLoaded() {
					// The banner spins in only while the activity is not paused.
					if(paused)return;
					adContainer.setRotationX(0);
					rotateIn(adContainer,360,2000);
				}
			});
			loadInterstitial();
        }
		boardLayout = (GridLayout) findViewById(R.id.board_grid);
		statusText =(TextView) findViewById(R.id.status_text);
		timerText =(TextView) findViewById(R.id.timer_text);
		menuIcon = (ImageView) findViewById(R.id.menu_icon);
		rematchButton = (ImageButton) findViewById(R.id.rematch_button);
		timerDisplay = new TimerDisplay(timerText,this);
		currentMove = null;

		paused = false;
		// The game counts as vsComputer when either side has an id other than -1.
		if(snap.firstStone.getId() != -1 || snap.secondStone.getId() != -1)
			vsComputer = true;
		else
			vsComputer = false;
		
		history = new MoveHistory(this);
		setupViews();
		// Touch listeners rather than click listeners keep the pressed flag true while the finger
		// is down; one step is taken on each press.
		findViewById(R.id.history_back).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						leftPressed = true;
						history.stepBackward(false);
						break;
					case MotionEvent.ACTION_UP:
						leftPressed = false;
				}
				return true;
			}
		});
		findViewById(R.id.history_forward).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						rightPressed = true;
						history.stepForward(false);
						break;
					case MotionEvent.ACTION_UP:
						rightPressed = false;
				}
				return true;
			}
		});
		findViewById(R.id.menu_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The menu button behaves exactly like the back key.
				self.onKeyDown(KeyEvent.KEYCODE_BACK,new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_BACK));				
			}
		});
		// Server messages for this screen go to handleServerMessage, whose return value is handed
		// back to the caller.
		MainActivity.setMessageListener(new ServerMessageListener() {
			@Override
			public String onMessage(String message) {
				return handleServerMessage(message);
			}});
	}
	
	@Override public void onDestroy() {
		super.onDestroy();
    }
	
	@Override public void onPause() {
		super.onPause();
		// Setting paused under monitor halts the local game loop before its next turn.
		synchronized (monitor) {
			paused = true;
		}
	}

	@Override public void onResume() {
		super.onResume();
		// notifyAll wakes the game thread if it is waiting between turns.
		synchronized (monitor) {
			paused = false;
			monitor.notifyAll();
		}
	}

	/**
	 * Both text helpers post the change to the UI thread, so the game thread and other threads can
	 * call them.
	 */
	void setTextResource(final TextView view, final int resource) {
		runOnUiThread(new Runnable() { public void run() { view.setText(getString(resource)); }});
	}
	void setTextAsync(final TextView view, final String text) {
		runOnUiThread(new Runnable() { public void run() { view.setText(text); }});
	}

	/**
	 * Builds boardController, sets fonts and stone icons, shows win counters for the game type,
	 * and wires the menu, result and dialog panels and the chat buttons. It needs screenWidth,
	 * snap and the views found in onCreate.
	 */
	private void setupViews() {
		boardController = new BoardController(self, boardLayout, snap.playsBlack);
		Typeface tf = ResourcesCompat.getFont(this, R.font.primary_font);
		Typeface comTf = ResourcesCompat.getFont(this, R.font.secondary_font);
		((TextView)findViewById(R.id.player_wins)).setTypeface(comTf);
		((TextView)findViewById(R.id.player_captures)).setTypeface(comTf);
		((TextView)findViewById(R.id.status_text)).setTypeface(tf);
		timerText.setTypeface(comTf);
		((TextView)findViewById(R.id.opponent_wins)).setTypeface(comTf);
		((TextView)findViewById(R.id.opponent_captures)).setTypeface(comTf);
		((TextView)findViewById(R.id.result_text)).setTypeface(comTf);
		((TextView)findViewById(R.id.result_level)).setTypeface(comTf);
		((TextView)findViewById(R.id.session_player)).setTypeface(comTf);
		((TextView)findViewById(R.id.session_opponent)).setTypeface(comTf);
		((TextView)findViewById(R.id.dialog_message)).setTypeface(comTf);
		
		ImageView firstStoneIcon = (ImageView)findViewById(R.id.stone_icon_first);
		ImageView secondStoneIcon = (ImageView)findViewById(R.id.stone_icon_second);
		// Each stone icon is a square three eighteenths of the screen width; on a 1080-pixel
		// screen 1080/18*3 = 180 pixels.
		firstStoneIcon.getLayoutParams().width = screenWidth/18*3;
		firstStoneIcon.getLayoutParams().height = screenWidth/18*3;
		secondStoneIcon.getLayoutParams().width = screenWidth/18*3;
		secondStoneIcon.getLayoutParams().height = screenWidth/18*3;
		// snap.playsBlack swaps the two stone images.
		if (!snap.playsBlack) {
			firstStoneIcon.setImageResource(R.drawable.stone_first);
			secondStoneIcon.setImageResource(R.drawable.stone_second);
		}
		else {
			firstStoneIcon.setImageResource(R.drawable.stone_second);
			secondStoneIcon.setImageResource(R.drawable.stone_first);
		}
		if (vsComputer) {
			// Computer-game counters are keyed per level; level 2 reads "pobedio_igrac_lok_2" and
			// "pobedio_cpu_lok_2".
			int level = getPrefInt("level");
			((TextView) findViewById(R.id.player_wins)).setText(String.valueOf(getPrefInt("pobedio_igrac_lok_" + level)));
			((TextView) findViewById(R.id.opponent_wins)).setText(String.valueOf(getPrefInt("pobedio_cpu_lok_" + level)));
		}
		if (snap.vsFriend || snap.vsNetwork) {
			int wins;
			String key;
			// snap.vsFriend uses the vsfriend counters and snap.vsNetwork the net counters. The local
			// count is sent to the opponent right away.
			if (snap.vsFriend) {
				wins = getPrefInt("pobedio_igrac_vsfriend");
				key="pobedio_igrac_vsfriend";
			}
			else if (snap.vsNetwork) {
				wins = getPrefInt("pobedio_igrac_net");
				key="pobedio_igrac_net";
			}
			else{
				wins = 0; key="null";}
			connection.execute("pobede:"+getPrefInt(key));
			((TextView) findViewById(R.id.player_wins)).setText(String.valueOf(wins));
			((TextView) findViewById(R.id.opponent_wins)).setText("");
			rematchButton.setImageResource(R.drawable.ic_rematch);
			// keep asking the opponent for their win count until it arrives
			new Thread(new Runnable() {
				@Override
				public void run() {
					int i=0;
					// Up to 10 requests, one per second; the loop stops early once
					// handleServerMessage has stored a non-negative snap.opponentWins.
					while(i<10){
						if(snap.opponentWins<0) {
							connection.execute("daj_pobede");
							i++;
							try {
								Thread.sleep(1000);
							} catch(InterruptedException e) {}
						}
						else break;
					}
				}
			}).start();
		}
		menuPanel = (ConstraintLayout) findViewById(R.id.menu_panel);
		// Setting a null listener still makes the panel clickable, so taps on it do not fall
		// through to the board beneath.
		menuPanel.setOnClickListener(null);
        ((ImageButton) findViewById(R.id.menu_continue)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                MainActivity.soundManager.playSound(SoundManager.SoundEffect.KLIK);
                boardController.fadeOut(menuPanel, 400);
            }
        });
		((ImageButton) findViewById(R.id.menu_quit)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				MainActivity.soundManager.playSound(SoundManager.SoundEffect.KLIK);
				// While the game thread runs, quitting ends the game: before two moves are logged
				// it counts as a draw, after that as a loss, and online the peer gets
				// "prekid_igre" or "predaja_igre". Once the game is over, the button leaves with
				// RESULT_CANCELED.
				if (gameThread.isAlive()) {
					if (snap.vsFriend || snap.vsNetwork) {
						if (moveLog.size() < 2) {
							boardController.fadeOut(menuPanel, 400);
                            connection.execute("prekid_igre");
							gameThread.interrupt();
							turnState=TurnState.GAMEOVER;
							String text = getResources().getString(R.string.draw);
							showResult(text);
							setTextAsync(statusText, text);
                            MainActivity.soundManager.playSound(SoundManager.SoundEffect.REMI);
						}
						else {
							boardController.fadeOut(menuPanel, 400);
							connection.execute("predaja_igre");
							gameThread.interrupt();
							turnState=TurnState.GAMEOVER;
							String text = getResources().getString(R.string.you_lost);
							recordOpponentWin();
							showResult(text);
							setTextAsync(statusText, text);
                            MainActivity.soundManager.playSound(SoundManager.SoundEffect.IZGUBIO_ONLINE);
						}
					}
					if (vsComputer) {
						if (moveLog.size() < 2) {
							boardController.fadeOut(menuPanel, 400);
							gameThread.interrupt();
							turnState=TurnState.GAMEOVER;
							String text = getResources().getString(R.string.draw);
							showResult(text);
							setTextAsync(statusText, text);
                            MainActivity.soundManager.playSound(SoundManager.SoundEffect.REMI);
						}
						else {
							boardController.fadeOut(menuPanel, 400);
							gameThread.interrupt();
							turnState=TurnState.GAMEOVER;
							String text = getResources().getString(R.string.you_lost);
							recordCpuWin();
							showResult(text);
							setTextAsync(statusText, text);
                            MainActivity.soundManager.playSound(SoundManager.SoundEffect.IZGUBIO_ONLINE);
						}
					}
				}
				else {
					// Online sessions send "logout" and then "disconnect" before the activity
					// finishes.
					if (snap.vsFriend || snap.vsNetwork) connection.execute("logout");
					if (snap.vsFriend || snap.vsNetwork) connection.execute("disconnect");
					menuPanel.setVisibility(View.GONE);
					setResult(RESULT_CANCELED);
					gameThread.interrupt();
					finish();
				}
			}
		});
		resultPanel = (ConstraintLayout) findViewById(R.id.result_panel);
		resultPanel.setOnClickListener(null);
		((ImageButton) findViewById(R.id.rematch_button)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if(!exitDialogShown) {
					exitDialogShown = true;
					MainActivity.soundManager.playSound(SoundManager.SoundEffect.KLIK);
					showRateDialog();
					return;
				}
				// Against the computer, a loaded interstitial is shown first; after it is
				// dismissed interstitialAd is cleared, so the next tap finishes the activity with
				// result code 2.
				if (vsComputer) {
					if(interstitialAd!=null) {
						MainActivity.soundManager.playSound(SoundManager.SoundEffect.KLIK);
						interstitialAd.show(self);
						return;
					}
					MainActivity.soundManager.playSound(SoundManager.SoundEffect.KLIK);
					setResult(2);
					gameThread.interrupt();
					finish();
				}
				if (snap.vsFriend || snap.vsNetwork) {
					// If the opponent already asked, this side confirms with "rematch:hocu" and
					// restarts; otherwise it records its own request, animates the button and
					// sends "rematch:hoces".
					if (opponentRematch) {
						MainActivity.soundManager.playSound(SoundManager.SoundEffect.KLIK);
						connection.execute("rematch:hocu");
						startNewGame();
					}
					else {
						myRematch = true;
						MainActivity.soundManager.playSound(SoundManager.SoundEffect.ZVONCE);
						findViewById(R.id.rematch_button).setRotationX(0);
						boardController.animateOvershoot(rematchButton,360,3000);
						connection.execute("rematch:hoces");
					}
				}
			}
		});
		dialogPanel = (ConstraintLayout) findViewById(R.id.dialog_panel);
		dialogPanel.setOnClickListener(null);
		((ImageButton) findViewById(R.id.dialog_close)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				MainActivity.soundManager.playSound(SoundManager.SoundEffect.KLIK);
				boardController.fadeOut(dialogPanel, 400);
			}
		});
		// Replay mode hides the score rows and splits the saved entry on its separator character,
		// showing the field at index 2 in the status text and the field at index 1 in the timer
		// text.
		if (snap.replayIndex > -1) {
			findViewById(R.id.replay_info).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.player_wins)).setVisibility(View.GONE);
			((TextView) findViewById(R.id.opponent_wins)).setVisibility(View.GONE);
			findViewById(R.id.score_row).setVisibility(View.GONE);
			String entry = history.loadEntry(snap.replayIndex);
			String opening = entry.split("\u00d7")[2];
			statusText.setText(opening);
			String date = entry.split("\u00d7")[1];
			timerText.setBackgroundResource(R.drawable.timer_background);
			timerText.setText(date);
		}
		// Chat buttons exist only in live friend or network games; each sends its fixed message
		// after "chat:" and echoes it as a toast only if the server returns "ok".
		if (snap.replayIndex < 0 && (snap.vsFriend || snap.vsNetwork)) {
			findViewById(R.id.chat_bar).setVisibility(View.VISIBLE);
			findViewById(R.id.chat_button_1).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (connection.execute("chat:" + getString(R.string.chat_message_1)).equals("ok"))
						showToast(getString(R.string.chat_message_1));
				}
			});
			findViewById(R.id.chat_button_2).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (connection.execute("chat:" + getString(R.string.chat_message_2)).equals("ok"))
						showToast(getString(R.string.chat_message_2));
				}
			});
			findViewById(R.id.chat_button_3).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (connection.execute("chat:" + getString(R.string.chat_message_3)).equals("ok"))
						showToast(getString(R.string.chat_message_3));
				}
			});
			findViewById(R.id.chat_button_4).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (connection.execute("chat:" + getString(R.string.chat_message_4)).equals("ok"))
						showToast(getString(R.string.chat_message_4));
				}
			});
			findViewById(R.id.chat_button_5).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (connection.execute("chat:" + getString(R.string.chat_message_5)).equals("ok"))
						showToast(getString(R.string.chat_message_5));
				}
			});
		}
	}

	/**
	 * Shows a centered LENGTH_LONG toast, first cancelling any earlier one held in lastToast so
	 * toasts do not queue.
	 */
	protected void showShortToast(final String message) {
		if(lastToast!=null)lastToast.cancel();
        Toast t=Toast.makeText(this, message, Toast.LENGTH_LONG);
        t.setGravity(Gravity.CENTER,0, 0);
		t.show();
		lastToast=t;
	}

	/**
	 * Scans the full 21 by 21 grid and binds a listener only to cells the board does not report as
	 * INVALID; the cells' own click sounds are turned off because the listener plays its own.
	 */
	private void setupCellClicks() {
		for (int y = 0; y < 21; ++y) {
			for (int x = 0; x < 21; ++x) {
				if (!board.colorAt(x, y).equals(GameSnapshot.CellState.INVALID)) {
					(boardController.getCell(new Position(x, y))).setOnClickListener(new SquareClickListener(x, y));
					(boardController.getCell(new Position(x, y))).setSoundEffectsEnabled(false);
				}
			}
		}
	}

	/**
	 * Tests whether currentPlayer, who just moved, won by WON_NO_MOVES or WON_KILLED_ALL, and
	 * reports it from the local player's view: human beats computer, computer beats human, online
	 * win or loss decided by snap.color, and otherwise the winning color is named. Returns true
	 * only when the game ended.
	 */
	boolean checkGameOver() {
		if (currentPlayer.getId() == -1 && currentPlayer.getOpponent().getId() != -1) {
			if (board.getGameState(currentPlayer).equals(GameBoard.GameResult.WON_NO_MOVES) || board.getGameState(currentPlayer).equals(GameBoard.GameResult.WON_KILLED_ALL)) {
				String text = getResources().getString(R.string.you_won);
				recordPlayerWin();
				showResult(text);
				setTextAsync(statusText, text);
				MainActivity.soundManager.playSound(SoundManager.SoundEffect.POBEDA_OFFLINE);
				return true;
			}
			return false;
		} else if (currentPlayer.getId() != -1 && currentPlayer.getOpponent().getId() == -1) {
			if (board.getGameState(currentPlayer).equals(GameBoard.GameResult.WON_NO_MOVES) || board.getGameState(currentPlayer).equals(GameBoard.GameResult.WON_KILLED_ALL)) {
				String text = getResources().getString(R.string.you_lost);
				recordCpuWin();
				showResult(text);
				setTextAsync(statusText, text);
				MainActivity.soundManager.playSound(SoundManager.SoundEffect.IZGUBIO_ONLINE);
				return true;
			}
			return false;
		} else if (snap.vsFriend || snap.vsNetwork) {
			if (board.getGameState(currentPlayer).equals(GameBoard.GameResult.WON_NO_MOVES) || board.getGameState(currentPlayer).equals(GameBoard.GameResult.WON_KILLED_ALL)) {
				if (currentPlayer.getColor().equals(snap.color)) {
					String text = getResources().getString(R.string.you_won);
					recordPlayerWin();
					showResult(text);
					setTextAsync(statusText, text);
					MainActivity.soundManager.playSound(SoundManager.SoundEffect.POBEDA_ONLINE);
					flashWinBackground();
				} else {
					String text = getResources().getString(R.string.you_lost);
					recordOpponentWin();
					showResult(text);
					setTextAsync(statusText, text);
					MainActivity.soundManager.playSound(SoundManager.SoundEffect.IZGUBIO_ONLINE);
				}
				return true;
			}
			return false;
		} else if (board.getGameState(currentPlayer).equals(GameBoard.GameResult.WON_NO_MOVES) || board.getGameState(currentPlayer).equals(GameBoard.GameResult.WON_KILLED_ALL)) {
			if (currentPlayer.getColor().equals(GameSnapshot.CellState.WHITE)) {
				String text = getResources().getString(R.string.white) + " " + getResources().getString(R.string.wins);
				showResult(text);
				setTextAsync(statusText, text);
				MainActivity.soundManager.playSound(SoundManager.SoundEffect.POBEDA_ONLINE);
				flashWinBackground();
			}
			else {
				String text = getResources().getString(R.string.black) + " " + getResources().getString(R.string.wins);
				showResult(text);
				setTextAsync(statusText, text);
                MainActivity.soundManager.playSound(SoundManager.SoundEffect.IZGUBIO_ONLINE);
			}

			return true;
		}
		return false;
	}

	/**
	 * Plays one human turn. It starts the timer for the local online player, waits for animations,
	 * sets turnState so clicks build the move, then blocks in waitForMove until a click, the timer
	 * or a server message signals. The move is animated and applied, and if it completes a new
	 * line one or two captures follow. Online, the local move is sent as "move:" and a remote move
	 * is redrawn.
	 */
	private void handleTurn(Player player) throws InterruptedException {
        if ((snap.vsFriend || snap.vsNetwork) && currentPlayer.getColor().equals(snap.color)) startCountdown(60);
		currentMove = null;
		boardController.waitReady();
		showTurnStatus(player);
		// With no stones in hand the player moves a stone; otherwise they place one.
		if (player.getStonesInHand() <= 0) {
			turnState = TurnState.MOVEFROM;
			waitForMove();
			stopCountdown();
            if(board.getPositionsOf(player.getColor()).size()==3) MainActivity.soundManager.playSound(SoundManager.SoundEffect.POTEZ_POSTAVLJANJE);
            else MainActivity.soundManager.playSound(SoundManager.SoundEffect.POTEZ_POMERANJE);
			// Listeners for source and target are passed so the redrawn cells stay clickable.
			boardController.animateSwap(currentMove, player.getColor(), new SquareClickListener(currentMove.getSource()), new SquareClickListener(currentMove.getTarget()));
		} else {
			turnState = TurnState.SET;
			waitForMove();
			stopCountdown();
			MainActivity.soundManager.playSound(SoundManager.SoundEffect.POTEZ_POSTAVLJANJE);
			boardController.animateDrop(currentMove, player.getColor(), new SquareClickListener(currentMove.getTarget()));
		}	
		final Position target = currentMove.getTarget();
		board.placeOrMove(currentMove, player);

		// Captures follow only when canFormLine holds at the target and hasLine is false for the
		// found line; each branch below records that line with addLine.
		if (board.canFormLine(target, player.getColor()) && !board.hasLine(board.findLine(target, player.getColor()))) {
			Position[] nines = board.findLine(target, player.getColor());
			boardController.waitReady();
            if ((!snap.vsFriend && !snap.vsNetwork) || currentPlayer.getColor().equals(snap.color)) {
                MainActivity.soundManager.playSound(SoundManager.SoundEffect.POTEZ_MICA_IGRACA);
            }
            else MainActivity.soundManager.playSound(SoundManager.SoundEffect.POTEZ_MICA_PROTIVNIKA);
			boardController.flashRedViews(nines);
			if (board.getPositionsOf(currentPlayer.getOpponent().getColor()).size() <= 3 && currentPlayer.getOpponent().getStonesInHand() <= 0) {
				// the opponent has only three stones left: one of them is taken right away
				board.addLine(nines, self);
				turnState = TurnState.WAITING;
				boardController.waitReady();
				Thread.sleep(BoardController.animDuration);
				LinkedList stones = board.getPositionsOf(currentPlayer.getOpponent().getColor());
				// For a local mover the captured stone is picked at random; for a remote mover the
				// capture1 of the received move is used.
				Position capture = (Position) stones.get(new Random().nextInt(stones.size()));
				if ((!snap.vsFriend && !snap.vsNetwork) || currentPlayer.getColor().equals(snap.color)) {
					MainActivity.soundManager.playSound(SoundManager.SoundEffect.POTEZ_MICA_UZIMANJE_IGRACA);
				} else {
					capture = currentMove.getCapture1();
					MainActivity.soundManager.playSound(SoundManager.SoundEffect.POTEZ_MICA_UZIMANJE_PROTIVNIKA);
				}
				// Capture weights are -1 here, unlike the click path, which stores the cell
				// weight.
				currentMove = new Move(currentMove.getTarget(), currentMove.getSource(), capture, currentMove.getCapture2(), -1, -1);
				boardController.clearRedAndSignal();
				boardController.waitReady();
				boardController.replaceCell(currentMove.getCapture1(), new SquareClickListener(currentMove.getCapture1()));
				board.captureFirst(currentMove, player);
				updateStoneCounter(player);
				if ((snap.vsFriend || snap.vsNetwork) && currentPlayer.getColor().equals(snap.color)) {
					String move = history.formatMove(currentMove);
					connection.execute("move:" + move);
				}
				// This branch returns early, so it sends and logs the move itself.
				if(snap.replayIndex<0) moveLog.add(currentMove);
				return;
			}
			boardController.waitReady();
			// Local games: the player picks each capture by clicking in KILL state, and a line of
			// length 5 allows a second capture if any opponent stone is left.
			if (!snap.vsFriend && !snap.vsNetwork) {
                board.addLine(nines, self);
                turnState = TurnState.KILL;
                waitForMove();
                MainActivity.soundManager.playSound(SoundManager.SoundEffect.POTEZ_MICA_UZIMANJE_IGRACA);
                boardController.replaceCell(currentMove.getCapture1(), new SquareClickListener(currentMove.getCapture1()));
                boardController.waitReady();
                board.captureFirst(currentMove, player);
                updateStoneCounter(player);
                if (nines.length == 5) {
                    if(board.getPositionsOf(player.getOpponent().getColor()).size()>=1) {
                        turnState = TurnState.KILL;
                        waitForMove();
                        MainActivity.soundManager.playSound(SoundManager.SoundEffect.POTEZ_MICA_UZIMANJE_IGRACA);
                        boardController.replaceCell(currentMove.getCapture2(), new SquareClickListener(currentMove.getCapture2()));
                        boardController.waitReady();
                        board.captureSecond(currentMove, player);
                        updateStoneCounter(player);
                    }
                }
            } else if (currentPlayer.getColor().equals(snap.color)) {
                // Local online player with time left: the timer restarts for the capture, topped
                // up by 5 seconds when under 5. Example: 3 seconds left restarts it at 8.
                if (countdown > 0) {
                    board.addLine(nines, self);
                    turnState = TurnState.KILL;
                    if (countdown >= 5) startCountdown(countdown); else startCountdown(countdown + 5);
                    waitForMove();
                    stopCountdown();
                    MainActivity.soundManager.playSound(SoundManager.SoundEffect.POTEZ_MICA_UZIMANJE_IGRACA);
                    boardController.replaceCell(currentMove.getCapture1(), new SquareClickListener(currentMove.getCapture1()));
                    boardController.waitReady();
                    board.captureFirst(currentMove, player);
                    updateStoneCounter(player);
                    if (nines.length == 5) {
                        if(board.getPositionsOf(player.getOpponent().getColor()).size()>=1) {
                            turnState = TurnState.KILL;
                            if (countdown >= 5) startCountdown(countdown); else startCountdown(countdown + 5);
                            waitForMove();
                            stopCountdown();
                            MainActivity.soundManager.playSound(SoundManager.SoundEffect.POTEZ_MICA_UZIMANJE_IGRACA);
                            boardController.replaceCell(currentMove.getCapture2(), new SquareClickListener(currentMove.getCapture2()));
                            boardController.waitReady();
                            board.captureSecond(currentMove, player);
                            updateStoneCounter(player);
                        }
                    }
                }
                else {
                    // Time has run out on this turn, so no clicks are awaited; the captures
                    // already stored in currentMove are applied.
                    board.addLine(nines, self);
                    turnState = TurnState.WAITING;
                    MainActivity.soundManager.playSound(SoundManager.SoundEffect.POTEZ_MICA_UZIMANJE_IGRACA);
                    boardController.replaceCell(currentMove.getCapture1(), new SquareClickListener(currentMove.getCapture1()));
                    boardController.waitReady();
                    board.captureFirst(currentMove, player);
                    updateStoneCounter(player);
                    if (nines.length == 5) {
                        if(board.getPositionsOf(player.getOpponent().getColor()).size()>=1) {
                            MainActivity.soundManager.playSound(SoundManager.SoundEffect.POTEZ_MICA_UZIMANJE_IGRACA);
                            boardController.replaceCell(currentMove.getCapture2(), new SquareClickListener(currentMove.getCapture2()));
                            boardController.waitReady();
                            board.captureSecond(currentMove, player);
                            updateStoneCounter(player);
                        }
                    }
                }
            } else {
                // Remote online player: captures come from the received move, the second only when
                // it is present.
                board.addLine(nines, self);
                turnState = TurnState.WAITING;
                MainActivity.soundManager.playSound(SoundManager.SoundEffect.POTEZ_MICA_UZIMANJE_PROTIVNIKA);
                boardController.replaceCell(currentMove.getCapture1(), new SquareClickListener(currentMove.getCapture1()));
                boardController.waitReady();
                board.captureFirst(currentMove, player);
                updateStoneCounter(player);
                if (currentMove.getCapture2() != null) {
                    MainActivity.soundManager.playSound(SoundManager.SoundEffect.POTEZ_MICA_UZIMANJE_PROTIVNIKA);
                    boardController.replaceCell(currentMove.getCapture2(), new SquareClickListener(currentMove.getCapture2()));
                    boardController.waitReady();
                    board.captureSecond(currentMove, player);
                    updateStoneCounter(player);
                }
            }
            // Clears the red line highlight once the captures are done.
            boardController.clearRedAndSignal();
        }
		// After a remote move the whole board is redrawn once animations finish.
		if ((snap.vsFriend || snap.vsNetwork) && !currentPlayer.getColor().equals(snap.color)) {
			boardController.waitReady();
			boardController.refresh();
		}
		if ((snap.vsFriend || snap.vsNetwork) && currentPlayer.getColor().equals(snap.color)) {
			String move = history.formatMove(currentMove);
			connection.execute("move:" + move);
		}
		// Replays do not log moves.
		if(snap.replayIndex<0) moveLog.add(currentMove);
	}

	/**
	 * Shows how many of the opponent's 9 stones are gone: 9 minus those on board and in hand.
	 * Example: 5 on board and 2 in hand gives "-2-".
	 */
	private void updateStoneCounter(Player player) {
		int count = 9 - (board.getPositionsOf(player.getOpponent().getColor()).size() + player.getOpponent().getStonesInHand());
		final String s = "-" + count + "-";
        // The local player's label belongs to BLACK when snap.playsBlack is set, and to WHITE
        // otherwise.
        GameSnapshot.CellState boardColor = snap.playsBlack?GameSnapshot.CellState.BLACK:GameSnapshot.CellState.WHITE;
        TextView tv;
        if(boardColor.equals(player.getColor())) tv = (TextView) findViewById(R.id.player_captures);
        else tv = (TextView) findViewById(R.id.opponent_captures);
		setTextAsync(tv, s);
	}

	/**
	 * Handles one server message by exact match or prefix; most branches post view changes through
	 * runOnUiThread or the async helpers. Every path returns an empty string.
	 */
	private String handleServerMessage(String message) {
		// The prekid_moje_veze and prekid_protivnikove_veze branches act only while the dialog
		// panel is hidden, so a second notice of the same kind is ignored; each shows the dialog,
		// stops the timer and ends the game.
		if(message.equals("prekid_moje_veze")) {
			runOnUiThread(new Runnable() {
				public void run() {
					if(dialogPanel.getVisibility()==View.GONE){
                        MainActivity.soundManager.playSound(SoundManager.SoundEffect.REMI);
						((TextView) findViewById(R.id.dialog_message)).setText(R.string.connection_lost);
						boardController.fadeOut(resultPanel, 400);
						boardController.fadeOut(menuPanel, 400);
						boardController.fadeIn(dialogPanel, 400);
						stopCountdown();
						try {
							gameThread.interrupt();
						} catch (Exception e) {
						}
						turnState = TurnState.GAMEOVER;
						setTextResource(statusText, R.string.game_over);
					}
				}
			});
		}
		if(message.equals("protivnik_logout")) {
			runOnUiThread(new Runnable() {
				public void run() {
                    MainActivity.soundManager.playSound(SoundManager.SoundEffect.REMI);
					((TextView) findViewById(R.id.dialog_message)).setText(snap.vsFriend ? R.string.friend_left : R.string.opponent_left);
					if(snap.vsFriend || snap.vsNetwork) connection.execute("disconnect");
					boardController.fadeOut(resultPanel, 400);
					boardController.fadeOut(menuPanel, 400);
					boardController.fadeIn(dialogPanel, 400);
					stopCountdown();
					try {
						gameThread.interrupt();
					} catch (Exception e) {
					}
					turnState = TurnState.GAMEOVER;
					setTextResource(statusText, R.string.game_over);
				}
			});
		}
		if(message.equals("prekid_protivnikove_veze")) {
			runOnUiThread(new Runnable() {
				public void run() {
					if(dialogPanel.getVisibility()==View.GONE) {
                        MainActivity.soundManager.playSound(SoundManager.SoundEffect.REMI);
						((TextView) findViewById(R.id.dialog_message)).setText(snap.vsFriend ? R.string.friend_disconnected : R.string.opponent_disconnected);
						if(snap.vsFriend || snap.vsNetwork) connection.execute("disconnect");
						boardController.fadeOut(resultPanel, 400);
						boardController.fadeOut(menuPanel, 400);
						boardController.fadeIn(dialogPanel, 400);
						stopCountdown();
						try {
							gameThread.interrupt();
						} catch (Exception e) {
						}
						turnState = TurnState.GAMEOVER;
						setTextResource(statusText, R.string.game_over);
					}
				}
			});
		}
        // A received move is used only if it parses and every non-null position is a valid cell;
        // otherwise it is dropped. It then wakes the game thread waiting in handleTurn.
        if(message.startsWith("move:")) {
            // split drops trailing empty strings, so "move:" yields a single element.
            if (message.split(":").length == 1) return "";
            String string = message.split(":")[1];
            Move move;
            try {
                move = history.parseMove(string);
            } catch (Exception e) {
                return "";
            }
            if (move == null || move.getTarget() == null || !isOnBoard(move.getTarget()) || !isOnBoard(move.getSource())
                    || !isOnBoard(move.getCapture1()) || !isOnBoard(move.getCapture2())) return "";
            currentMove = move;
            signalMove();
        }
		if(message.equals("remi:kraj")) {
			boardController.fadeOut(menuPanel, 400);
            MainActivity.soundManager.playSound(SoundManager.SoundEffect.REMI);
			showResult(getString(R.string.draw));
			setTextAsync(statusText, getString(R.string.draw));
			try {
			    gameThread.interrupt();
            } catch (Exception e){
			}
			turnState=TurnState.GAMEOVER;
		}
		// Answers the peer's request with this side's stored count for the game type.
		if(message.equals("daj_pobede")) {
			String key = snap.vsFriend ? "pobedio_igrac_vsfriend" : snap.vsNetwork ? "pobedio_igrac_net" : "null";
			connection.execute("pobede:"+getPrefInt(key));
		}
		// A well-formed "pobede:" reply stores the peer's count, which ends the polling loop
		// started in setupViews; a non-numeric value is ignored.
		if(message.startsWith("pobede:")) {
			if (message.split(":").length != 2) return "";
            try{
                snap.opponentWins = Integer.parseInt(message.split(":")[1]);
                setTextAsync((TextView) findViewById(R.id.opponent_wins), String.valueOf(snap.opponentWins));
            }catch(Exception n){}
		}
		// The opponent asked for a rematch: if this side already asked, the new game starts now;
		// otherwise the button is animated as a prompt.
		if(message.equals("rematch:hoces")) {
			runOnUiThread(new Runnable() {
				public void run() {
					opponentRematch = true;
					if (myRematch) startNewGame();
					else {
                        MainActivity.soundManager.playSound(SoundManager.SoundEffect.ZVONCE);
						findViewById(R.id.rematch_button).setRotationX(0);
						boardController.animateOvershoot(rematchButton,360,3000);
					}
				}
			});
		}
		if(message.equals("rematch:hocu")) {
			runOnUiThread(new Runnable() {
				public void run() {
					startNewGame();
				} });
		}
		if(message.equals("prekid_igre")) {
			boardController.fadeOut(menuPanel, 400);
			gameThread.interrupt();
			turnState=TurnState.GAMEOVER;
			String text = getResources().getString(R.string.draw);
			showResult(text);
			setTextAsync(statusText, text);
            MainActivity.soundManager.playSound(SoundManager.SoundEffect.REMI);
		}
        if(message.equals("predaja_igre")) {
            boardController.fadeOut(menuPanel, 400);
            gameThread.interrupt();
            turnState=TurnState.GAMEOVER;
			String text = getResources().getString(R.string.you_won);
			recordPlayerWin();
			showResult(text);
			setTextAsync(statusText, text);
            MainActivity.soundManager.playSound(SoundManager.SoundEffect.POBEDA_ONLINE);
            flashWinBackground();
        }
        // Only the text up to a second colon is shown; "chat:a:b" shows "a".
        if(message.startsWith("chat:")) {
            if (message.split(":").length == 1) return "";
            String string = message.split(":")[1];
            showToast(string);
        }
		return "";
	}

	/**
	 * A null position passes, since unused source and capture fields are null; otherwise the point
	 * must lie inside the 21 by 21 grid on a cell that is not INVALID.
	 */
	private boolean isOnBoard(Position p) {
		if (p == null) return true;
		int x = p.getX();
		int y = p.getY();
		return x >= 0 && x < 21 && y >= 0 && y < 21 && !board.colorAt(x, y).equals(GameSnapshot.CellState.INVALID);
	}

	/**
	 * Finishes with result code 9 and a new GameSnapshot for the caller to start the next game;
	 * both stone ids are -1 so neither side is a computer, and the friend and network flags and
	 * label carry over.
	 */
	private void startNewGame() {
        MainActivity.soundManager.playSound(SoundManager.SoundEffect.STRELA);
		// Colors swap for the next game: playsBlack flips, and the local color becomes WHITE if
		// playedBlack was set, BLACK otherwise.
		boolean playedBlack = snap.playsBlack;
		GameSnapshot.CellState color = playedBlack ? GameSnapshot.CellState.WHITE : GameSnapshot.CellState.BLACK;
		boolean vsFriend = snap.vsFriend;
		boolean vsNetwork = snap.vsNetwork;
		String label = snap.label;
		Intent resultIntent = new Intent();
		snap = new GameSnapshot();
		snap.firstStone.setId(-1);
		snap.secondStone.setId(-1);
		snap.playsBlack = !playedBlack;
		snap.color = color;
		snap.vsFriend = vsFriend;
		snap.vsNetwork = vsNetwork;
		snap.label = label;
		resultIntent.setExtrasClassLoader(GameSnapshot.class.getClassLoader());
		resultIntent.putExtra("com.mivazo.igre", snap);
		setResult(9, resultIntent);
		try { gameThread.interrupt(); } catch (Exception ignored){}
		finish();
	}

	/**
	 * Back first closes a visible dialog panel, otherwise toggles the menu. With the game thread
	 * stopped, back leaves at once for replays and computer games, while friend and network games
	 * open the menu.
	 */
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            MainActivity.soundManager.playSound(SoundManager.SoundEffect.KLIK);
			if (dialogPanel.getVisibility() == View.VISIBLE) {
				boardController.fadeOut(dialogPanel, 400);
				return true;
			}
			if (menuPanel.getVisibility() == View.GONE) {
				if (gameThread.isAlive()) menuIcon.setImageResource(R.drawable.ic_pause);
				else if (snap.replayIndex > -1 || vsComputer){
					setResult(RESULT_OK);
					finish();
					return true;
				}
				else{
					menuIcon.setImageResource(R.drawable.ic_menu);
				}
				boardController.fadeIn(menuPanel, 400);
			}
			else {
                boardController.fadeOut(menuPanel, 400);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Status shown while a computer thinks: if its opponent is human the human sees the
	 * opponent-turn text; otherwise both sides are computers and the thinking color is named.
	 */
	private void showTurnMessage(final Player player) {
		if (player.getOpponent().getId() == -1) setTextResource(statusText, R.string.opponent_turn);
		else {
			final String text = getString(R.string.computer_thinking) + " " + (player.getColor().equals(GameSnapshot.CellState.BLACK) ? getString(R.string.black) : getString(R.string.white));
			setTextAsync(statusText, text);
		}
	}

	/**
	 * In local games a human facing a computer sees the your-turn text and two humans see which
	 * color moves; online it depends on whether the mover holds snap.color.
	 */
	private void showTurnStatus(Player player) {
		if (!snap.vsFriend && !snap.vsNetwork) {
			if (player.getOpponent().getId() != -1)
				setTextResource(statusText, R.string.your_turn);
			else {
				if (player.getColor().equals(GameSnapshot.CellState.BLACK)) setTextResource(statusText, R.string.black_turn);
				else setTextResource(statusText, R.string.white_turn);
			}
		}
		else {
			if (player.getColor().equals(snap.color)) setTextResource(statusText, R.string.your_turn);
			else setTextResource(statusText, R.string.opponent_turn);
		}
	}

	/**
	 * Blocks the game thread until signalMove sets moveReady; the loop guards against spurious
	 * wakeups. The flag is cleared in finally so the next wait needs a new signal, also when an
	 * interrupt aborts the wait.
	 */
	private void waitForMove() throws InterruptedException {
		lock.lock();
		try {
			while (!moveReady) {
				condition.await();
			}
		} finally {
			moveReady=false;
			lock.unlock();
		}
	}

	/**
	 * Called once currentMove holds a complete choice; signal wakes the waiting game thread.
	 */
	private void signalMove() {
		lock.lock();
		moveReady=true;
		condition.signal();
		lock.unlock();
	}

	/**
	 * Runs one computer turn. A helper thread shows the thinking message once animations settle
	 * while the search runs on this thread, and join makes sure the message is set before the move
	 * animates. Captures in the found move are played after the line flashes.
	 */
	void playComputerTurn(final Player player, SearchCoordinator searcher) throws InterruptedException {
		Thread waitThread = new Thread(new Runnable() {
			public void run() {
				try {
					boardController.waitReady();
				}
				catch (InterruptedException ignored) {
				}
				showTurnMessage(player);
			}});

		waitThread.start();
		// Blocks until the SearchCoordinator returns its move.
		currentMove = searcher.search();
		waitThread.join();
		Thread.sleep(100);
		if (player.getStonesInHand() <= 0) {
            if(board.getPositionsOf(player.getColor()).size()==3) MainActivity.soundManager.playSound(SoundManager.SoundEffect.POTEZ_POSTAVLJANJE);
            else MainActivity.soundManager.playSound(SoundManager.SoundEffect.POTEZ_POMERANJE);
			boardController.animateSwap(currentMove, player.getColor(), new SquareClickListener(currentMove.getSource()), new SquareClickListener(currentMove.getTarget()));
		}
		else {
			MainActivity.soundManager.playSound(SoundManager.SoundEffect.POTEZ_POSTAVLJANJE);
			boardController.animateDrop(currentMove, player.getColor(), new SquareClickListener(currentMove.getTarget()));
		}	
		final Position playedAt = currentMove.getTarget();
		board.placeOrMove(currentMove, player);
		// A non-null capture1 in the searched move marks a completed line; the line is only looked
		// up for display.
		if (currentMove.getCapture1() != null) {
			final Position[] line = board.findLine(playedAt, player.getColor());
			board.addLine(line, self);
			boardController.waitReady();
			MainActivity.soundManager.playSound(SoundManager.SoundEffect.POTEZ_MICA_PROTIVNIKA);
			boardController.flashRedViews(line);
			boardController.waitReady();
			Thread.sleep(BoardController.animDuration);
			MainActivity.soundManager.playSound(SoundManager.SoundEffect.POTEZ_MICA_UZIMANJE_PROTIVNIKA);
			boardController.replaceCell(currentMove.getCapture1(), new SquareClickListener(currentMove.getCapture1()));
			boardController.waitReady();
			board.captureFirst(currentMove, player);
			updateStoneCounter(player);
			Thread.sleep(BoardController.animDuration);
			// The second capture is applied only if the opponent still has a stone.
			if (currentMove.getCapture2() != null && board.getPositionsOf(player.getOpponent().getColor()).size() >= 1) {
				MainActivity.soundManager.playSound(SoundManager.SoundEffect.POTEZ_MICA_UZIMANJE_PROTIVNIKA);
				boardController.replaceCell(currentMove.getCapture2(), new SquareClickListener(currentMove.getCapture2()));
				boardController.waitReady();
				board.captureSecond(currentMove, player);
				updateStoneCounter(player);
			}
			boardController.clearRedAndSignal();
		}
		if(snap.replayIndex<0) moveLog.add(currentMove);
	}

	/**
	 * Marks both searchers done so a search in progress can stop.
	 */
	private void stopSearches() {
		SearchCoordinator white = whiteSearch;
		if (white != null) white.done = true;
		SearchCoordinator black = blackSearch;
		if (black != null) black.done = true;
	}

	/**
	 * Brings the view to the front and animates its rotation to the given angle with an overshoot,
	 * drawn on a hardware layer.
	 */
	private void rotateIn(View v, float degree, int duration) {
		v.bringToFront();
        ViewCompat.animate(v).rotation(degree).setInterpolator(new OvershootInterpolator(1.85f)).setDuration(duration).withLayer().start();
    }

	/**
	 * Stops the timer for online games, saves a live game's moves, stops searches and waits 500 ms
	 * on the calling thread, then fills the result panel with the session counters and fades it
	 * in.
	 */
	private void showResult(final String s) {
		if (snap.vsFriend || snap.vsNetwork) stopCountdown();
		if(snap.replayIndex<0) history.saveMoves();
        if(vsComputer) stopSearches();
        try { Thread.sleep(500); } catch (Exception e){}
		runOnUiThread(new Runnable() {
			public void run() {
				((TextView) findViewById(R.id.result_text)).setText(s);
				if(vsComputer) ((TextView) findViewById(R.id.result_level)).setText(getString(R.string.level) + " " + snap.label);
				if (snap.vsFriend || snap.vsNetwork) ((TextView) findViewById(R.id.result_level)).setText(getString(R.string.level) + " " + snap.label);
				((TextView) findViewById(R.id.session_player)).setText(getString(R.string.session_you) + ": " + getPrefInt("pobedio_igrac_sesija"));
				((TextView) findViewById(R.id.session_opponent)).setText(getString(R.string.session_opponent) + ": " + getPrefInt("pobedio_protivnik_sesija"));
				findViewById(R.id.rematch_button).setRotation(90);
				boardController.fadeIn(findViewById(R.id.result_panel),400);
				boardController.animateBounce(findViewById(R.id.rematch_button),0,2500);
			} });
	}

	/**
	 * Runs on the UI thread so countdown and the handler callbacks are only touched there; the
	 * first tick comes one second later.
	 */
	private void startCountdown(int time) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				countdown = time;
				timerText.setBackgroundResource(R.drawable.timer_background);
				timerText.setText(String.valueOf(countdown));
				handler.postDelayed(countdownRunnable, 1000);
			}
		});
	}

	/**
	 * Removes pending ticks right away, then clears the timer view on the UI thread.
	 */
	private void stopCountdown() {
		handler.removeCallbacks(countdownRunnable);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				timerText.setBackground(null);
				timerText.setText("");
			}
		});
	}

	/**
	 * Adds one to the computer's counter for the current level and to the session opponent
	 * counter, and shows the new level count.
	 */
	private void recordCpuWin() {
		int level = getPrefInt("level");
		int rank = getPrefInt("pobedio_cpu_lok_" + level);
		rank++;
		putPrefInt("pobedio_cpu_lok_" + level, rank);
		putPrefInt("pobedio_protivnik_sesija", getPrefInt("pobedio_protivnik_sesija") + 1);
		setTextAsync((TextView) findViewById(R.id.opponent_wins), String.valueOf(rank));
	}

	/**
	 * Increments the counter of each game-type flag that is set, plus the session counter; the
	 * shown value is the last one incremented, or 0 if no flag is set.
	 */
	private void recordPlayerWin() {
		int rank=0;
		if (vsComputer) {
			int level = getPrefInt("level");
			rank = getPrefInt("pobedio_igrac_lok_" + level);
			rank++;
			putPrefInt("pobedio_igrac_lok_" + level, rank);
		}
		if (snap.vsFriend) {
			rank = getPrefInt("pobedio_igrac_vsfriend");
			rank++;
			putPrefInt("pobedio_igrac_vsfriend", rank);
		}
		if (snap.vsNetwork) {
			rank = getPrefInt("pobedio_igrac_net");
			rank++;
			putPrefInt("pobedio_igrac_net", rank);
		}
		putPrefInt("pobedio_igrac_sesija", getPrefInt("pobedio_igrac_sesija") + 1);
		setTextAsync((TextView) findViewById(R.id.player_wins), String.valueOf(rank));
	}

	/**
	 * Records a loss to a human opponent by adding one to the local friend or net counter and the
	 * session counter; the shown value comes from the peer's reported count.
	 */
	private void recordOpponentWin() {
		int rank=0;
		if (snap.vsFriend) {
			putPrefInt("pobedio_prijatelj_vsfriend", getPrefInt("pobedio_prijatelj_vsfriend") + 1);
			// snap.opponentWins holds the count received through "pobede:", and this loss adds one to
			// it.
			rank = snap.opponentWins + 1;
		}
		if (snap.vsNetwork) {
			putPrefInt("pobedio_prijatelj_net", getPrefInt("pobedio_prijatelj_net") + 1);
			rank = snap.opponentWins+1;
		}
		putPrefInt("pobedio_protivnik_sesija", getPrefInt("pobedio_protivnik_sesija") + 1);
		setTextAsync((TextView) findViewById(R.id.opponent_wins), String.valueOf(rank));
	}

	/**
	 * Missing keys read as 0.
	 */
	private int getPrefInt(String key) {
		return prefs.getInt(key, 0);
	}

	/**
	 * apply writes in the background without blocking the caller.
	 */
	private void putPrefInt(String key, int value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, value);
		editor.apply();
	}

	/**
	 * Short toast at the bottom with a click sound, replacing any earlier toast; used for chat
	 * text.
	 */
	private void showToast(final String message) {
		if(lastToast!=null)lastToast.cancel();
        Toast t=Toast.makeText(this, message, Toast.LENGTH_SHORT);
        t.setGravity(Gravity.BOTTOM,0, 0);
		t.show();
		lastToast=t;
        MainActivity.soundManager.playSound(SoundManager.SoundEffect.KLIK);
	}

	/**
	 * Loads one interstitial, and the rematch icon shows whether an ad is ready. Once it has been
	 * dismissed or has failed to show, interstitialAd is cleared, so the next rematch tap finishes
	 * the activity.
	 */
	private void loadInterstitial() {
        InterstitialAd.load(
                this,
                "YOUR_INTERSTITIAL_AD_UNIT_ID",
                new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        interstitialAd = null;
                        rematchButton.setImageResource(R.drawable.ic_next);
                    }
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        rematchButton.setImageResource(R.drawable.ic_next_ad);
                        ad.setFullScreenContentCallback(new FullScreenContentCallback() {

							private void restoreAdIcon() {
								rematchButton.setImageResource(R.drawable.ic_next);
							}

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                interstitialAd=null;
								rematchButton.setImageResource(R.drawable.ic_next);
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                interstitialAd=null;
								rematchButton.setImageResource(R.drawable.ic_next);
                            }

							@Override
							public void onAdShowedFullScreenContent() {
								// Two seconds after the ad appears the icon is reset, so it is
								// right when the player returns.
								handler.postDelayed(() -> restoreAdIcon(), 2000);
							}
						});
                    }
                });
    }

	/**
	 * The adaptive banner needs the width in dp, which is pixels divided by density: 1080 px at
	 * density 3.0 gives 360.
	 */
	private AdSize createAdSize(){
		DisplayMetrics metrics=getResources().getDisplayMetrics();
		float density=metrics.density;
		float widthPixels = metrics.widthPixels;
		float adWidth = widthPixels / density;
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getApplicationContext(),(int) adWidth);
	}

	/**
	 * Switches the result panel between a light and a dark tint four times, 200 ms and 300 ms
	 * each, about two seconds in all, then restores the panel color; a separate thread keeps the
	 * sleeps off the UI thread.
	 */
	private void flashWinBackground() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int num = 4;
				for (int i=0; i<num; i++) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							resultPanel.setBackgroundColor(0x44ffffff);
						}
					});
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							resultPanel.setBackgroundColor(0x7f000000);
						}
					});
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
					}
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The getColor overload that takes a theme exists from API 23.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) resultPanel.setBackgroundColor(getResources().getColor(R.color.panel_background, null));
						else resultPanel.setBackgroundColor(getResources().getColor(R.color.panel_background));
					}
				});
			}
		}).start();
	}

	/**
	 * Registers a process-wide handler that shows an error dialog with a Quit button; if the
	 * platform refuses, the failure is only logged.
	 */
	private void installExceptionHandler() {
		try {
			// This replaces the default handler for every thread, so an uncaught exception on any
			// other thread shows this dialog on the UI thread. The UI thread's own exception ends
			// its looper, so that one goes on to the previous handler.
			final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler (){
				@Override
				public void uncaughtException(Thread th,Throwable ex) {
					if (th == Looper.getMainLooper().getThread() && previous != null) { previous.uncaughtException(th, ex); return; }
					StackTraceElement[] list = ex.getStackTrace();
					String trace = "";
					for (int i = 0; i < list.length; i++) trace += list[i] + "\n";
					final String message = ex.getMessage();
					runOnUiThread(new Runnable() {
						@Override public void run() {
							new AlertDialog.Builder(self)
									.setIcon(android.R.drawable.ic_dialog_alert).setTitle("Error").setMessage(message).setCancelable(false).setNegativeButton("Quit", new DialogInterface.OnClickListener() {
								@Override public void onClick(DialogInterface dialog, int which) {
									// Quit disconnects and stops the game thread, each in its own
									// try so one failure does not skip the other, then finishes.
									try { connection.execute("disconnect"); } catch (Exception e) {}
									try { gameThread.interrupt(); } catch (Exception e) {}
									finish();
								}
							}).show();
						}
					});
				}
			});
		} catch (SecurityException e) {
			Log.e("GameModeActivity", "Could not set the Default Uncaught Exception Handler"
							+ e);
		}
	}

	/**
	 * Shown on the first rematch tap. Rate opens the store listing through the market scheme and
	 * falls back to the web page when that fails; Later closes the dialog and animates the rematch
	 * button.
	 */
	private void showRateDialog() {
		final String rateMessage = getString(R.string.rate_message);
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.rate));
		builder.setMessage(rateMessage);
		builder.setIcon(R.mipmap.ic_launcher);
		builder.setPositiveButton(getString(R.string.rate), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				MainActivity.soundManager.playSound(SoundManager.SoundEffect.KLIK);
				Intent i=new Intent(Intent.ACTION_VIEW);
				try{
					i.setData(Uri.parse("market://details?id=" + getString(R.string.store_package)));
					startActivity(i);
				}catch(Exception m) {
					i.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getString(R.string.store_package)));
					startActivity(i);
				}
				dialog.cancel();
			}
		});
		builder.setNegativeButton(getString(R.string.rate_later), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				MainActivity.soundManager.playSound(SoundManager.SoundEffect.KLIK);
				dialog.cancel();
                findViewById(R.id.rematch_button).setRotationX(0);
                boardController.animateOvershoot(rematchButton,360,3000);
			}
		});
		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * Must be set before an online game, since setupViews and the listeners use connection.
	 */
	static void setConnection(ServerConnection c){
		connection =c;
	}

	/**
	 * Click handler for one board cell at x, y. It acts only on the local player's turn in a game
	 * with at least one human side, and moves through turnState: SET places, MOVEFROM selects a
	 * stone, MOVETO moves it, KILL picks a capture. A finished choice sets currentMove and calls
	 * signalMove.
	 */
	protected class SquareClickListener implements View.OnClickListener {
		final int x;
		final int y;

		SquareClickListener(int x, int y) {
			this.x = x;
			this.y = y;
		}

		SquareClickListener(Position position) {
			x = position.getX();
			y = position.getY();
		}

		@Override
		public void onClick(View view) {
			if ((!snap.vsFriend && !snap.vsNetwork) || currentPlayer.getColor().equals(snap.color)) {
				// input is only taken while a human player is on the move
				if (firstPlayer.getId() == -1 || secondPlayer.getId() == -1) {
					// Placing needs a cell holding neither color; a stone of either color gets the
					// error sound.
					if (turnState == TurnState.SET) {
						if (board.getColorAt(new Position(x, y)).equals(currentPlayer.getColor())
								|| board.getColorAt(new Position(x, y)).equals(currentPlayer.getOpponent().getColor())) {
							MainActivity.soundManager.playSound(SoundManager.SoundEffect.POTEZ_GRESKA);
							return;
						}
						currentMove = new Move(new Position(x, y), null, null, null, -1, -1);
						turnState = TurnState.WAITING;
						signalMove();
						return;
					}
					if (turnState == TurnState.MOVEFROM) {
						if (board.getColorAt(new Position(x, y)).equals(currentPlayer.getColor())) {
							MainActivity.soundManager.playSound(SoundManager.SoundEffect.KLIK);
							highlightView = boardController.createCellView(GameSnapshot.CellState.GREEN, x, y);
							boardLayout.addView(highlightView);
							// Target (-1, -1) marks a move whose destination is not chosen yet,
							// and the green view marks the selected stone.
							currentMove = new Move(new Position(-1, -1), new Position(x, y), null, null, -1, -1);
							turnState = TurnState.MOVETO;
							return;
						}
						MainActivity.soundManager.playSound(SoundManager.SoundEffect.POTEZ_GRESKA);
						return;
					}
					if (turnState == TurnState.MOVETO) {
						if (!board.canStepTo(currentMove.getSource(), new Position(x, y))) {
							// Clicking the selected stone again cancels the selection with the
							// error sound.
							boolean sameSquare = currentMove.getSource().getX() == x && currentMove.getSource().getY() == y;
							turnState = TurnState.MOVEFROM;
							currentMove = null;
							boardLayout.removeView(highlightView);
							// a click elsewhere starts over from that square
							if (!sameSquare) {
								new SquareClickListener(x, y).onClick(null);
								return;
							}
							MainActivity.soundManager.playSound(SoundManager.SoundEffect.POTEZ_GRESKA);
							return;
						}
						boardLayout.removeView(highlightView);
						currentMove = new Move(new Position(x, y), currentMove.getSource(), null, null, -1, -1);
						turnState = TurnState.WAITING;
						signalMove();
						return;
					}
					if (turnState == TurnState.WAITING) {
						MainActivity.soundManager.playSound(SoundManager.SoundEffect.POTEZ_GRESKA);
						return;
					}
					// Only KILL is left to handle; any other state, such as GAMEOVER, ignores the
					// click silently.
					if (turnState != TurnState.KILL) {
						return;
					}
					if (!board.getColorAt(new Position(x, y)).equals(currentPlayer.getOpponent().getColor())) {
						MainActivity.soundManager.playSound(SoundManager.SoundEffect.POTEZ_GRESKA);
						return;
					}
					if (board.canFormLine(new Position(x, y), currentPlayer.getOpponent().getColor())) {
						// a stone in a line may only be taken when all opponent stones are in lines
						boolean allInLines = true;
						LinkedList stones = board.getPositionsOf(currentPlayer.getOpponent().getColor());
						for (int i = 0; i < stones.size(); i++) {
							if (!board.canFormLine((Position) stones.get(i), currentPlayer.getOpponent().getColor())) {
								allInLines = false;
								break;
							}
						}
						if (!allInLines) {
							MainActivity.soundManager.playSound(SoundManager.SoundEffect.POTEZ_GRESKA);
							return;
						}
					}
					Position captured = new Position(x, y);
					// The first capture fills capture1; on a 5-long line the second click fills
					// capture2 and keeps capture1's weight.
					if (currentMove.getCapture1() == null) {
						currentMove = new Move(currentMove.getTarget(), currentMove.getSource(), captured, currentMove.getCapture2(),
								board.getCellAt(captured).getWeight(), -1);
					} else if (currentMove.getCapture2() == null) {
						currentMove = new Move(currentMove.getTarget(), currentMove.getSource(), currentMove.getCapture1(), captured,
								currentMove.getCapture1Weight(), board.getCellAt(captured).getWeight());
					}
					turnState = TurnState.WAITING;
					signalMove();
					return;
				}
			}
			// Clicks during the opponent's online turn, or in a game where both sides are
			// computers, end here with the error sound.
			MainActivity.soundManager.playSound(SoundManager.SoundEffect.POTEZ_GRESKA);
		}
	}

}
