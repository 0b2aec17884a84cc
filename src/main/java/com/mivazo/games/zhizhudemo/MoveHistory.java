/*
 * Keeps a replay cursor over the activity's moveLog and moves the board one step forward or back
 * on each call. Each step runs on a worker thread: it animates the step through boardController,
 * then applies makeMove or undoMove to board. While the matching leftPressed or rightPressed flag
 * stays set, a short delay and a post to the main looper chain the next step. A saved game is one
 * line of "×"-separated header fields followed by the moves. Each move is four positions written
 * as "x,y" or "null" and joined by ";", and moves are joined by "*". The file keeps only the
 * latest 100 lines, and loadEntry parses a stored line back into moveLog. Both directions share
 * the worker field, so a new step is refused while the previous one is still running.
 */
package com.mivazo.games.zhizhudemo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Replays the game in moveLog one move at a time and saves finished games to "istorija.txt", one
 * line per game.
 */
public class MoveHistory {

	/**
	 * Source of everything the replay touches: moveLog, board, boardController, firstPlayer,
	 * secondPlayer, the pressed flags and the snap header values.
	 */
	private GameModeActivity activity;
	/**
	 * Number of moves from moveLog currently on the board, which is also the index of the next
	 * move stepForward replays.
	 */
	private int moveIndex = 0;
	/**
	 * Formatted once in the constructor, so every game this instance saves carries the instance's
	 * creation time, not the save time.
	 */
	private String createdAt = "";
	
	/**
	 * Pause before the first auto-repeat step when the caller passes fast as false.
	 */
	private final int delayMs = 600;
	
	// upisivanje u fajl "istorija.txt"
	public void appendHistory (String move) {
		
		// The whole file is read, extended and rewritten. With 100 lines already stored, the new
		// one makes 101 and index 0 is dropped, so the file never grows past 100.
		ArrayList<String> moves = readHistory();
		// ograničavamo na poslednje 100
		moves.add(move);
		if ( moves.size()>100 )
			moves.remove (0);
		
		// snimanje u istorija.txt
		try {
			// MODE_PRIVATE truncates the file, which is why the full list, not just the new line,
			// is written.
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter (activity.openFileOutput("istorija.txt", Context.MODE_PRIVATE));
			outputStreamWriter.write(TextUtils.join("\n", moves));
			outputStreamWriter.close();
		}
		catch (Exception e) {
		}
	}
	
	// čitanje iz fajla "istorija.txt"
	public ArrayList readHistory () {
		// On first run the file does not exist, openFileInput throws, and the empty list is
		// returned. Lines read before any later error are kept.
		ArrayList moves = new ArrayList ();
		try {
			InputStreamReader inputStreamReader = new InputStreamReader (activity.openFileInput("istorija.txt"));
			BufferedReader reader = new BufferedReader (inputStreamReader);
			while (true) {
				String m = reader.readLine();
				if ( m==null )
					break;
				moves.add (m);
			}
			reader.close();
		}
		catch (Exception e) {
		}
		return moves;
	}
	
	// pretvaranje poteza u string
	public String formatMove(Move m) {
		
		// Produces "target;source;capture1;capture2" with "null" for an absent position. For
		// example, target (3,4) with no other positions gives "3,4;null;null;null", which
		// parseMove reads back because "null" has no comma.
		StringBuilder sb = new StringBuilder();
		
		if ( m.getTarget()!=null ) {
			sb.append (m.getTarget().getX());
			sb.append (",");
			sb.append (m.getTarget().getY());
		}
		else
			sb.append ("null");
		
		sb.append (";");
		if ( m.getSource()!=null ) {
			sb.append (m.getSource().getX());
			sb.append (",");
			sb.append (m.getSource().getY());
		}
		else
			sb.append ("null");
	
		sb.append (";");
		if ( m.getCapture1()!=null ) {
			sb.append (m.getCapture1().getX());
			sb.append (",");
			sb.append (m.getCapture1().getY());
		}
		else
			sb.append ("null");
	
		sb.append (";");
		if ( m.getCapture2()!=null ) {
			sb.append (m.getCapture2().getX());
			sb.append (",");
			sb.append (m.getCapture2().getY());
		}
		else
			sb.append ("null");
		
		
		return sb.toString();
	}
	
	/**
	 * Starts as an unstarted thread, so isAlive() is false before the first step and no null check
	 * is needed.
	 */
	private Thread worker = new Thread();
	public void stepBackward (final boolean fast) {

		// At zero no move from moveLog is on the board, so there is nothing to undo.
		if ( moveIndex<=0 )
			return;
		
		// Ignores the request while a forward or backward step is still animating.
		if ( worker.isAlive() )
			return;

		MainActivity.soundManager.playSound(SoundManager.SoundEffect.KLIK);
		
		worker = new Thread (new Runnable() {

			@Override
			public void run() {

				// Decremented first, so moveLog.get(moveIndex) is the move being undone and the
				// even/odd player choice matches stepForward's.
				moveIndex --;
				
				final Player player;
				// Even indices belong to the first player: move 0 is firstPlayer's, move 1
				// secondPlayer's.
				if ( moveIndex%2==0 )
					player = activity.firstPlayer;
				else
					player = activity.secondPlayer;
				
				// A move with no second position is shown through animateEnter, any other
				// through animateCapture, once for the third position and again for the fourth if
				// present.
				if ( activity.moveLog.get(moveIndex).getSource()==null ) {
					try {
						// Animation errors are swallowed so the undoMove call below still runs and
						// board stays in step with moveIndex.
						activity.boardController.clearRedAndSignal();
					}
					catch (Exception e) {
						
					}
					Position pos = activity.moveLog.get(moveIndex).getCapture1();
					try {
						activity.boardController.animateEnter (activity.moveLog.get(moveIndex), player.getColor(), pos, false);
					}
					catch (Exception e) {
						
					}
					pos = activity.moveLog.get(moveIndex).getCapture2();
					if ( pos!=null ) {
						try {
							activity.boardController.clearRedAndSignal();
						}
						catch (Exception e) {
							
						}
						try {
							activity.boardController.animateEnter (activity.moveLog.get(moveIndex), player.getColor(), pos, true);
						}
						catch (Exception e) {
							
						}
					}
				}
				else {
					try {
						activity.boardController.clearRedAndSignal();
					}
					catch (Exception e) {
						
					}
					Position pos = activity.moveLog.get(moveIndex).getCapture1();
					try {
						activity.boardController.animateCapture (activity.moveLog.get(moveIndex), player.getColor(), pos, false);
					}
					catch (Exception e) {
						
					}
					pos = activity.moveLog.get(moveIndex).getCapture2();
					if ( pos!=null ) {
						try {
							activity.boardController.clearRedAndSignal();
						}
						catch (Exception e) {
							
						}
						try {
							activity.boardController.animateCapture (activity.moveLog.get(moveIndex), player.getColor(), pos, true);
						}
						catch (Exception e) {
							
						}
					}
				}
				
				// The board model is reverted only after the animations, using the same player
				// that made the move.
				activity.board.undoMove (
						activity.moveLog.get(moveIndex),
						player
					);
				
				// Auto-repeat: wait 100 or 600 ms off the UI thread, then re-check leftPressed
				// on the main looper, so clearing the flag stops the chain. Every repeat after the
				// first uses the fast delay.
				new Thread (new Runnable() {
					@Override
					public void run() {
						// Checked once after the step; if the key is no longer held, no further
						// step is scheduled.
						if ( activity.leftPressed ) {
							try {
								Thread.sleep(fast ? 100 : delayMs);
							}
							catch (InterruptedException ex) {
								
							}
							new Handler (Looper.getMainLooper()).post(new Runnable() {

								@Override
								public void run() {
									// Checked again on the main thread, and also requires the
									// worker to be idle, so a step started in the meantime is not
									// doubled.
									if ( activity.leftPressed && !worker.isAlive() )
										stepBackward(true);
								}
							});
						}
					}
				}).start();
			}
			
		});
		
		worker.start();
	}
	
	public void stepForward (final boolean fast) {

		// moveIndex equal to moveLog.size() means every move is already applied. With 5 moves and
		// moveIndex 5, nothing happens.
		if ( moveIndex>activity.moveLog.size() - 1 )
			return;
		
		if ( worker.isAlive() )
			return;
		
		MainActivity.soundManager.playSound(SoundManager.SoundEffect.KLIK);

		worker = new Thread(new Runnable() {

			@Override
			public void run() {

				final Player player;
				if ( moveIndex%2==0 )
					player = activity.firstPlayer;
				else
					player = activity.secondPlayer;
				
				// A move with no source is animated as a drop onto the target; any other as a swap
				// between source and target.
				if ( activity.moveLog.get(moveIndex).getSource()==null ) {
					try {
						activity.boardController.clearRedAndSignal();
					}
					catch (Exception e) {
						
					}
					try {
						activity.boardController.animateDrop (activity.moveLog.get(moveIndex), player.getColor(), null);
					}
					catch (Exception e) {
						
					}
				}
				else {
					try {
						activity.boardController.clearRedAndSignal();
					}
					catch (Exception e) {
						
					}
					try {
						activity.boardController.animateSwap (activity.moveLog.get(moveIndex), player.getColor(), null, null);
					}
					catch (Exception e) {
						
					}
				}
				
				// Captured cells are emptied on screen with replaceCell before makeMove updates
				// the board model.
				if ( activity.moveLog.get(moveIndex).getCapture1()!=null ) {
					try {
						activity.boardController.clearRedAndSignal();
					}
					catch (Exception e) {
						
					}
					activity.boardController.replaceCell (activity.moveLog.get(moveIndex).getCapture1(), null);
				}
				
				if ( activity.moveLog.get(moveIndex).getCapture2()!=null ) {
					try {
						activity.boardController.clearRedAndSignal();
					}
					catch (Exception e) {
						
					}
					activity.boardController.replaceCell (activity.moveLog.get(moveIndex).getCapture2(), null);
				}
				
				activity.board.makeMove (
						activity.moveLog.get(moveIndex),
						player
					);
				
				// Advanced only after makeMove, so moveIndex keeps counting applied moves.
				moveIndex++;

				new Thread (new Runnable() {
					@Override
					public void run() {
						// The forward chain is driven by rightPressed, the backward one by
						// leftPressed.
						if ( activity.rightPressed ) {
							try {
								Thread.sleep(fast ? 100 : delayMs);
							}
							catch (InterruptedException ex) {
								
							}
							new Handler (Looper.getMainLooper()).post(new Runnable() {

								@Override
								public void run() {
									if ( activity.rightPressed && !worker.isAlive() )
										stepForward(true);
								}
							});
						}
					}
				}).start();
			}
			
		});

		worker.start();
	}
	
	public Move parseMove (String m) {
		// Returned all-null unless the string has exactly four ";" fields. String.split drops
		// trailing empty fields, so "1,2;;;" yields one field and gives this default.
		Move result = new Move (null, null, null, null, -1, -1);
		
		if ( m.split(";").length==4 ) {
			String first = m.split(";")[0];
			String second = m.split(";")[1];
			String third = m.split(";")[2];
			String fourth = m.split(";")[3];
			
			Move m2;
			// A field with exactly two comma parts becomes a Position; "null" has one part and
			// leaves the slot null. Non-numeric parts make Integer.parseInt throw
			// NumberFormatException.
			if ( first.split(",").length==2 ) {
				Position pos = new Position (Integer.parseInt(first.split(",")[0]), Integer.parseInt(first.split(",")[1]));
				// Each stage copies the previous stage's four positions and fills one more. For
				// example, "3,4;null;5,6;null" ends with target (3,4), no source, capture1 (5,6)
				// and no capture2.
				m2 = new Move (pos, result.getSource(), result.getCapture1(), result.getCapture2(), -1, -1);
			}
			else 
				m2= new Move (null, result.getSource(), result.getCapture1(), result.getCapture2(), -1, -1);

			Move m3;
			if ( second.split(",").length==2 ) {
				Position pos = new Position (Integer.parseInt(second.split(",")[0]), Integer.parseInt(second.split(",")[1]));
				m3 = new Move (m2.getTarget(), pos, m2.getCapture1(), m2.getCapture2(), -1, -1);
			}
			else 
				m3 = new Move (m2.getTarget(), null, m2.getCapture1(), m2.getCapture2(), -1, -1);

			Move m4;
			if ( third.split(",").length==2 ) {
				Position pos = new Position (Integer.parseInt(third.split(",")[0]), Integer.parseInt(third.split(",")[1]));
				m4 = new Move (m3.getTarget(), m3.getSource(), pos, m3.getCapture2(), -1, -1);
			}
			else 
				m4 = new Move (m3.getTarget(), m3.getSource(), null, m3.getCapture2(), -1, -1);

			Move m5;
			if ( fourth.split(",").length==2 ) {
				Position pos = new Position (Integer.parseInt(fourth.split(",")[0]), Integer.parseInt(fourth.split(",")[1]));
				m5 = new Move (m4.getTarget(), m4.getSource(), m4.getCapture1(), pos, -1, -1);
			}
			else 
				m5 = new Move (m4.getTarget(), m4.getSource(), m4.getCapture1(), null, -1, -1);
	
			result = m5;
		}
		
		return result;
	}
	
	/**
	 * Throws if index is outside the history or the line has fewer than four "×" fields. Parsed
	 * moves are appended to moveLog without clearing it, and malformed moves are skipped.
	 */
	public String loadEntry (int index) {
		ArrayList<String> s = readHistory();
		String entry = s.get(index);
		// Field 3 after splitting on "×" holds the moves. "*" is escaped because split takes a
		// regex. For example, "a×b×c×1,1;null;null;null*2,2;1,1;null;null" yields two moves.
		String[] moves = entry.split("×")[3].split("\\*");
		for ( int i=0 ; i<moves.length ; i++ ) {
			Move m = new Move (null, null, null, null, -1, -1);
			// Same per-field rules as parseMove, but a move is added to moveLog only when it has
			// four fields.
			if ( moves[i].split(";").length==4 ) {
				String first = moves[i].split(";")[0];
				String second = moves[i].split(";")[1];
				String third = moves[i].split(";")[2];
				String fourth = moves[i].split(";")[3];
				
				Move m2;
				if ( first.split(",").length==2 ) {
					Position pos = new Position (Integer.parseInt(first.split(",")[0]), Integer.parseInt(first.split(",")[1]));
					m2 = new Move (pos, m.getSource(), m.getCapture1(), m.getCapture2(), -1, -1);
				}
				else 
					m2= new Move (null, m.getSource(), m.getCapture1(), m.getCapture2(), -1, -1);
	
				Move m3;
				if ( second.split(",").length==2 ) {
					Position pos = new Position (Integer.parseInt(second.split(",")[0]), Integer.parseInt(second.split(",")[1]));
					m3 = new Move (m2.getTarget(), pos, m2.getCapture1(), m2.getCapture2(), -1, -1);
				}
				else 
					m3 = new Move (m2.getTarget(), null, m2.getCapture1(), m2.getCapture2(), -1, -1);
	
				Move m4;
				if ( third.split(",").length==2 ) {
					Position pos = new Position (Integer.parseInt(third.split(",")[0]), Integer.parseInt(third.split(",")[1]));
					m4 = new Move (m3.getTarget(), m3.getSource(), pos, m3.getCapture2(), -1, -1);
				}
				else 
					m4 = new Move (m3.getTarget(), m3.getSource(), null, m3.getCapture2(), -1, -1);
	
				Move m5;
				if ( fourth.split(",").length==2 ) {
					Position pos = new Position (Integer.parseInt(fourth.split(",")[0]), Integer.parseInt(fourth.split(",")[1]));
					m5 = new Move (m4.getTarget(), m4.getSource(), m4.getCapture1(), pos, -1, -1);
				}
				else 
					m5 = new Move (m4.getTarget(), m4.getSource(), m4.getCapture1(), null, -1, -1);
		
				m = m5;
				activity.moveLog.add(m);
			}
		}
		// Returns the raw line so the caller can read the header fields.
		return entry;
	}
	
	public MoveHistory (GameModeActivity activity) {
		this.activity = activity;
		
		// Locale.US keeps the digits of the timestamp ASCII whatever the device locale.
		SimpleDateFormat df = new SimpleDateFormat ("yyyy.MM.dd. HH:mm", Locale.US);
		createdAt = df.format (new Date());
	}
	
	public void saveMoves () {
		
		// Games with fewer than two moves are not saved.
		if ( activity.moveLog.size()<2 )
			return;
		
		StringBuilder sb = new StringBuilder();
		
		// Writes each move in formatMove's layout, with "*" between moves but none after the last.
		for ( int i=0 ; i<activity.moveLog.size() ; i++ ) {
		
			Move m = activity.moveLog.get(i);
			if ( m.getTarget()!=null ) {
				sb.append (m.getTarget().getX());
				sb.append (",");
				sb.append (m.getTarget().getY());
			}
			else
				sb.append ("null");
			
			sb.append (";");
			if ( m.getSource()!=null ) {
				sb.append (m.getSource().getX());
				sb.append (",");
				sb.append (m.getSource().getY());
			}
			else
				sb.append ("null");
		
			sb.append (";");
			if ( m.getCapture1()!=null ) {
				sb.append (m.getCapture1().getX());
				sb.append (",");
				sb.append (m.getCapture1().getY());
			}
			else
				sb.append ("null");
		
			sb.append (";");
			if ( m.getCapture2()!=null ) {
				sb.append (m.getCapture2().getX());
				sb.append (",");
				sb.append (m.getCapture2().getY());
			}
			else
				sb.append ("null");

			if ( i<activity.moveLog.size()-1 )
				sb.append ("*");
		}
		// Line layout is playsBlack×createdAt×label×moves; loadEntry depends on the moves being
		// the fourth field.
		appendHistory (activity.snap.playsBlack + "×" + createdAt + "×" + activity.snap.label + "×" + sb.toString());

	}
}
