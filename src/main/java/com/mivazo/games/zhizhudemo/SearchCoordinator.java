/*
 * Picks a move for one player by a parallel search. Each call to search builds the move list,
 * resets the shared best-result fields and starts one thread per SearchWorker. It then joins the
 * threads in index order and returns bestMove. The workers are each given this coordinator, and
 * the package-visible fields are the state they can share with it.
 */
package com.mivazo.games.zhizhudemo;

import java.util.Collections;
import java.util.LinkedList;

import common.SearchProgress;

public class SearchCoordinator {

	private final GameBoard board;
	private final Player player;
	private final int threadCount;
	private Thread[] threads;
	private SearchWorker[] searchers;
	private final SearchProgress progress;
	
	/**
	 * Reset by search to -Double.MAX_VALUE so that any real score beats them.
	 */
	double bestScore, bestBound;
	Move bestMove;
	int moveCount;
	LinkedList moves;
	boolean done=false;
	
	public Move search() throws InterruptedException {
		done = false;
		moves = buildMoveList();
		moveCount = moves.size();
		progress.start (moveCount);
		bestScore = -Double.MAX_VALUE;
		bestMove = null;
		bestBound = bestScore;
		for ( int i=0 ; i<threadCount ; i++ ) {
			threads[i] = new Thread (searchers[i]);
			threads[i].start();
		}
		for ( int i=0 ; i<threadCount ; i++ ) {
			threads[i].join();
			// After each join, the current best move is pushed to every worker, including ones
			// that have already finished.
			broadcastBest (bestMove);
		}
		progress.finish();
		return bestMove;
	}
	
	public void broadcastBest (Move move) {
		for ( int i=0 ; i<threadCount ; i++ ) {
			searchers[i].updateBest(move);
		}
	}
	
    public LinkedList buildMoveList() {

        final LinkedList moves = board.generateMoves(player);
        
        // The shuffle runs before the split, so moves within the capturing group and within the
        // rest come out in random order.
        Collections.shuffle(moves);
        
        LinkedList prioritizedMoves = new LinkedList();
        // Iterate over all moves that capture a piece and move those to front of the list
        for (Object item : moves) {
        	final Move move = (Move) item;
            // Capturing moves go to the front with addFirst and all others to the back, so every
            // capture is tried before any plain move.
            if (move.getCapture1()!=null) {
            	// pojedući potez
            	prioritizedMoves.addFirst(move);
            }
            else {
            	prioritizedMoves.addLast(move);
            }
        }
        return prioritizedMoves;
    }
    
    SearchCoordinator (GameBoard board, Player player, SearchProgress progress) {
    	// Without an explicit count, eight workers are used.
    	this (board, player, progress, 8);
    }

    SearchCoordinator (GameBoard board, Player player, SearchProgress progress, int threadCount) {
    	this.board = board;
    	this.player = player;
    	this.threadCount = threadCount;
    	threads = new Thread[threadCount];
    	searchers = new SearchWorker[threadCount];
    	this.progress = progress;
    	for ( int i=0 ; i<threadCount ; i++ ) {
    		// All workers are created once, here; search wraps the same SearchWorker objects in
    		// fresh threads on every call.
    		searchers[i] = new SearchWorker (board, player, progress, this, i);
    	}
    }
}
