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
 * Replays the game in moveList one move at a time and saves finished games to "istorija.txt", one
 * line per game.
 */
public class MoveHistory {

	private GameModeActivity activity;
	/**
	 * Number of moves from moveList currently on the board, which is also the index of the next
	 * move stepForward replays.
	 */
	private int moveIndex = 0;
	private String createdAt = "";
	
	private final int delayMs = 600;
	
	// upisivanje u fajl "istorija.txt"
	public void appendHistory (String move) {
		
		// The whole file is read, extended and written back, so the last 100 lines are kept and
		// older ones drop off.
		ArrayList<String> moves = readHistory();
		// ograničavamo na poslednje 100
		moves.add(move);
		// One removal is enough because every earlier call already left at most 100 lines.
		if ( moves.size()>100 )
			moves.remove (0);
		
		// snimanje u istorija.txt
		try {
			// MODE_PRIVATE overwrites the file, which is why the full list is written each time;
			// any I/O failure is silently ignored.
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter (activity.openFileOutput("istorija.txt", Context.MODE_PRIVATE));
			outputStreamWriter.write(TextUtils.join("\n", moves));
			outputStreamWriter.close();
		}
		catch (Exception e) {
		}
	}
	
	// čitanje iz fajla "istorija.txt"
	public ArrayList readHistory () {
		// Returns an empty list if the file does not exist yet or cannot be read; each element is
		// one raw line.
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
		}
		catch (Exception e) {
		}
		return moves;
	}
	
	// pretvaranje poteza u string
	public String formatMove(Move m) {
		
		// Four positions as "x,y" or "null", joined by ";", e.g. "3,4;null;5,6;null". parseMove
		// reads this format back.
		StringBuilder sb = new StringBuilder();
		
		if ( m.getFirst()!=null ) {
			sb.append (m.getFirst().getX());
			sb.append (",");
			sb.append (m.getFirst().getY());
		}
		else
			sb.append ("null");
		
		sb.append (";");
		if ( m.getSecond()!=null ) {
			sb.append (m.getSecond().getX());
			sb.append (",");
			sb.append (m.getSecond().getY());
		}
		else
			sb.append ("null");
	
		sb.append (";");
		if ( m.getThird()!=null ) {
			sb.append (m.getThird().getX());
			sb.append (",");
			sb.append (m.getThird().getY());
		}
		else
			sb.append ("null");
	
		sb.append (";");
		if ( m.getFourth()!=null ) {
			sb.append (m.getFourth().getX());
			sb.append (",");
			sb.append (m.getFourth().getY());
		}
		else
			sb.append ("null");
		
		
		return sb.toString();
	}
	
	private Thread worker = new Thread();
	/**
	 * Undoes one move. Calls are ignored at move 0 or while a previous step is still running on
	 * worker.
	 */
	public void stepBackward (final boolean fast) {

		if ( moveIndex<=0 )
			return;
		
		if ( worker.isAlive() )
			return;

		MainActivity.soundManager.playSound(SoundManager.SoundEffect.KLIK);
		
		worker = new Thread (new Runnable() {

			@Override
			public void run() {

				// Decremented first, so moveList.get(moveIndex) is the move being undone and the
				// even/odd player choice matches stepForward's.
				moveIndex --;
				
				final Player player;
				if ( moveIndex%2==0 )
					player = activity.playerOne;
				else
					player = activity.playerTwo;
				
				// A move with no second position is shown through showPlacementAt, any other
				// through showMoveAt, once for the third position and again for the fourth if
				// present.
				if ( activity.moveList.get(moveIndex).getSecond()==null ) {
					try {
						activity.view.clearHighlights();
					}
					catch (Exception e) {
						
					}
					Position pos = activity.moveList.get(moveIndex).getThird();
					try {
						activity.view.showPlacementAt (activity.moveList.get(moveIndex), player.getId(), pos, false);
					}
					catch (Exception e) {
						
					}
					pos = activity.moveList.get(moveIndex).getFourth();
					if ( pos!=null ) {
						try {
							activity.view.clearHighlights();
						}
						catch (Exception e) {
							
						}
						try {
							activity.view.showPlacementAt (activity.moveList.get(moveIndex), player.getId(), pos, true);
						}
						catch (Exception e) {
							
						}
					}
				}
				else {
					try {
						activity.view.clearHighlights();
					}
					catch (Exception e) {
						
					}
					Position pos = activity.moveList.get(moveIndex).getThird();
					try {
						activity.view.showMoveAt (activity.moveList.get(moveIndex), player.getId(), pos, false);
					}
					catch (Exception e) {
						
					}
					pos = activity.moveList.get(moveIndex).getFourth();
					if ( pos!=null ) {
						try {
							activity.view.clearHighlights();
						}
						catch (Exception e) {
							
						}
						try {
							activity.view.showMoveAt (activity.moveList.get(moveIndex), player.getId(), pos, true);
						}
						catch (Exception e) {
							
						}
					}
				}
				
				activity.gameBoard.applyMove (
						activity.moveList.get(moveIndex),
						player
					);
				
				// Auto-repeat: wait 100 or 600 ms off the UI thread, then re-check autoPlayFirst
				// on the main looper, so clearing the flag stops the chain. Every repeat after the
				// first uses the fast delay.
				new Thread (new Runnable() {
					@Override
					public void run() {
						if ( activity.autoPlayFirst ) {
							try {
								Thread.sleep(fast ? 100 : 600);
							}
							catch (InterruptedException ex) {
								
							}
							new Handler (Looper.getMainLooper()).post(new Runnable() {

								@Override
								public void run() {
									if ( activity.autoPlayFirst && !worker.isAlive() )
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

		// moveIndex == size() means every move has already been replayed.
		if ( moveIndex>activity.moveList.size() - 1 )
			return;
		
		if ( worker.isAlive() )
			return;
		
		MainActivity.soundManager.playSound(SoundManager.SoundEffect.KLIK);

		worker = new Thread(new Runnable() {

			@Override
			public void run() {

				final Player player;
				// Player is chosen before moveIndex is incremented: even index is playerOne, odd
				// is playerTwo.
				if ( moveIndex%2==0 )
					player = activity.playerOne;
				else
					player = activity.playerTwo;
				
				if ( activity.moveList.get(moveIndex).getSecond()==null ) {
					try {
						activity.view.clearHighlights();
					}
					catch (Exception e) {
						
					}
					try {
						activity.view.showPlacement (activity.moveList.get(moveIndex), player.getId(), null);
					}
					catch (Exception e) {
						
					}
				}
				else {
					try {
						activity.view.clearHighlights();
					}
					catch (Exception e) {
						
					}
					try {
						activity.view.showMove (activity.moveList.get(moveIndex), player.getId(), null, null);
					}
					catch (Exception e) {
						
					}
				}
				
				// The third and fourth positions are shown as captures after the move itself.
				if ( activity.moveList.get(moveIndex).getThird()!=null ) {
					try {
						activity.view.clearHighlights();
					}
					catch (Exception e) {
						
					}
					activity.view.showCapture (activity.moveList.get(moveIndex).getThird(), null);
				}
				
				if ( activity.moveList.get(moveIndex).getFourth()!=null ) {
					try {
						activity.view.clearHighlights();
					}
					catch (Exception e) {
						
					}
					activity.view.showCapture (activity.moveList.get(moveIndex).getFourth(), null);
				}
				
				activity.gameBoard.makeMove (
						activity.moveList.get(moveIndex),
						player
					);
				
				// Incremented only after makeMove, so the board already holds the move when
				// stepBackward can run again.
				moveIndex++;

				new Thread (new Runnable() {
					@Override
					public void run() {
						// The forward chain is driven by autoPlaySecond, the backward one by
						// autoPlayFirst.
						if ( activity.autoPlaySecond ) {
							try {
								Thread.sleep(fast ? 100 : 600);
							}
							catch (InterruptedException ex) {
								
							}
							new Handler (Looper.getMainLooper()).post(new Runnable() {

								@Override
								public void run() {
									if ( activity.autoPlaySecond && !worker.isAlive() )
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
	
	/**
	 * Anything other than exactly four ";" fields gives an all-null Move. String.split drops
	 * trailing empty fields, so "1,2;;;" has one field. A field without exactly one comma, such as
	 * "null", becomes a null position; a non-number next to a comma throws NumberFormatException.
	 */
	public Move parseMove (String m) {
		Move result = new Move (null, null, null, null, -1, -1);
		
		if ( m.split(";").length==4 ) {
			String first = m.split(";")[0];
			String second = m.split(";")[1];
			String third = m.split(";")[2];
			String fourth = m.split(";")[3];
			
			Move m2;
			if ( first.split(",").length==2 ) {
				Position pos = new Position (Integer.parseInt(first.split(",")[0]), Integer.parseInt(first.split(",")[1]));
				m2 = new Move (pos, result.getSecond(), result.getThird(), result.getFourth(), -1, -1);
			}
			else 
				m2= new Move (null, result.getSecond(), result.getThird(), result.getFourth(), -1, -1);

			Move m3;
			if ( second.split(",").length==2 ) {
				Position pos = new Position (Integer.parseInt(second.split(",")[0]), Integer.parseInt(second.split(",")[1]));
				m3 = new Move (m2.getFirst(), pos, m2.getThird(), m2.getFourth(), -1, -1);
			}
			else 
				m3 = new Move (m2.getFirst(), null, m2.getThird(), m2.getFourth(), -1, -1);

			Move m4;
			if ( third.split(",").length==2 ) {
				Position pos = new Position (Integer.parseInt(third.split(",")[0]), Integer.parseInt(third.split(",")[1]));
				m4 = new Move (m3.getFirst(), m3.getSecond(), pos, m3.getFourth(), -1, -1);
			}
			else 
				m4 = new Move (m3.getFirst(), m3.getSecond(), null, m3.getFourth(), -1, -1);

			Move m5;
			if ( fourth.split(",").length==2 ) {
				Position pos = new Position (Integer.parseInt(fourth.split(",")[0]), Integer.parseInt(fourth.split(",")[1]));
				m5 = new Move (m4.getFirst(), m4.getSecond(), m4.getThird(), pos, -1, -1);
			}
			else 
				m5 = new Move (m4.getFirst(), m4.getSecond(), m4.getThird(), null, -1, -1);
	
			result = m5;
		}
		
		return result;
	}
	
	/**
	 * Throws if index is outside the history or the line has fewer than four "×" fields. Parsed
	 * moves are appended to moveList without clearing it, and malformed moves are skipped.
	 */
	public String loadEntry (int index) {
		ArrayList<String> s = readHistory();
		String entry = s.get(index);
		// Field 3 of a saved line holds the moves, separated by "*".
		String[] moves = entry.split("×")[3].split("\\*");
		for ( int i=0 ; i<moves.length ; i++ ) {
			Move m = new Move (null, null, null, null, -1, -1);
			if ( moves[i].split(";").length==4 ) {
				String first = moves[i].split(";")[0];
				String second = moves[i].split(";")[1];
				String third = moves[i].split(";")[2];
				String fourth = moves[i].split(";")[3];
				
				Move m2;
				if ( first.split(",").length==2 ) {
					Position pos = new Position (Integer.parseInt(first.split(",")[0]), Integer.parseInt(first.split(",")[1]));
					m2 = new Move (pos, m.getSecond(), m.getThird(), m.getFourth(), -1, -1);
				}
				else 
					m2= new Move (null, m.getSecond(), m.getThird(), m.getFourth(), -1, -1);
	
				Move m3;
				if ( second.split(",").length==2 ) {
					Position pos = new Position (Integer.parseInt(second.split(",")[0]), Integer.parseInt(second.split(",")[1]));
					m3 = new Move (m2.getFirst(), pos, m2.getThird(), m2.getFourth(), -1, -1);
				}
				else 
					m3 = new Move (m2.getFirst(), null, m2.getThird(), m2.getFourth(), -1, -1);
	
				Move m4;
				if ( third.split(",").length==2 ) {
					Position pos = new Position (Integer.parseInt(third.split(",")[0]), Integer.parseInt(third.split(",")[1]));
					m4 = new Move (m3.getFirst(), m3.getSecond(), pos, m3.getFourth(), -1, -1);
				}
				else 
					m4 = new Move (m3.getFirst(), m3.getSecond(), null, m3.getFourth(), -1, -1);
	
				Move m5;
				if ( fourth.split(",").length==2 ) {
					Position pos = new Position (Integer.parseInt(fourth.split(",")[0]), Integer.parseInt(fourth.split(",")[1]));
					m5 = new Move (m4.getFirst(), m4.getSecond(), m4.getThird(), pos, -1, -1);
				}
				else 
					m5 = new Move (m4.getFirst(), m4.getSecond(), m4.getThird(), null, -1, -1);
		
				m = m5;
				activity.moveList.add(m);
			}
		}
		return entry;
	}
	
	public MoveHistory (GameModeActivity activity) {
		this.activity = activity;
		
		// Set once per instance, so every save from this MoveHistory carries the same timestamp.
		// Locale.US keeps the digits ASCII.
		SimpleDateFormat df = new SimpleDateFormat ("yyyy.MM.dd. HH:mm", Locale.US);
		createdAt = df.format (new Date());
	}
	
	public void saveMoves () {
		
		// Games with fewer than two moves are not saved.
		if ( activity.moveList.size()<2 )
			return;
		
		StringBuilder sb = new StringBuilder();
		
		for ( int i=0 ; i<activity.moveList.size() ; i++ ) {
		
			Move m = activity.moveList.get(i);
			if ( m.getFirst()!=null ) {
				sb.append (m.getFirst().getX());
				sb.append (",");
				sb.append (m.getFirst().getY());
			}
			else
				sb.append ("null");
			
			sb.append (";");
			if ( m.getSecond()!=null ) {
				sb.append (m.getSecond().getX());
				sb.append (",");
				sb.append (m.getSecond().getY());
			}
			else
				sb.append ("null");
		
			sb.append (";");
			if ( m.getThird()!=null ) {
				sb.append (m.getThird().getX());
				sb.append (",");
				sb.append (m.getThird().getY());
			}
			else
				sb.append ("null");
		
			sb.append (";");
			if ( m.getFourth()!=null ) {
				sb.append (m.getFourth().getX());
				sb.append (",");
				sb.append (m.getFourth().getY());
			}
			else
				sb.append ("null");

			// "*" only between moves, with none trailing, matching the split in loadEntry.
			if ( i<activity.moveList.size()-1 )
				sb.append ("*");
		}
		// Line layout is bestMove×createdAt×moveCount×moves; loadEntry depends on the moves being
		// the fourth field.
		appendHistory (activity.search.bestMove + "×" + createdAt + "×" + activity.search.moveCount + "×" + sb.toString());

	}
}
