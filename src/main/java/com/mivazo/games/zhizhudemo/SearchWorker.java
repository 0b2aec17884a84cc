package com.mivazo.games.zhizhudemo;

import java.util.LinkedList;

import common.SearchProgress;

/**
 * Scores the moves of the coordinator's shared list, one at a time, on its own copy of the board,
 * and keeps the coordinator's best move. Each move is searched with alpha-beta to a depth that grows
 * with the player's level (the player's id, 0 to 4).
 */
public class SearchWorker implements Runnable {

	private static final double WIN = 1_000_000;

	private final GameBoard board;
	private final Player player;
	private final SearchProgress progress;
	private final SearchCoordinator coordinator;
	/** The coordinator's best score as last seen here; root moves that can't beat it are cut short. */
	private volatile double bound;

	SearchWorker(GameBoard board, Player player, SearchProgress progress, SearchCoordinator coordinator, int index) {
		this.board = board;
		this.player = player;
		this.progress = progress;
		this.coordinator = coordinator;
	}

	/** Called with the best move found so far by any worker. */
	public void updateBest(Move move) {
		if (move != null) bound = coordinator.bestBound;
	}

	@Override
	public void run() {
		bound = -Double.MAX_VALUE;
		GameBoard copy = board.newInstance();
		Player me = copyOf(player);
		Player opponent = copyOf(player.getOpponent());
		me.setOpponent(opponent);
		opponent.setOpponent(me);
		int depth = 1 + player.getId();

		while (true) {
			Move move;
			synchronized (coordinator.moves) {
				if (coordinator.done || coordinator.moves.isEmpty()) return;
				move = (Move) coordinator.moves.removeFirst();
			}
			double score = scoreMove(copy, me, move, depth, bound, Double.MAX_VALUE);
			synchronized (coordinator) {
				if (coordinator.bestMove == null || score > coordinator.bestScore) {
					coordinator.bestScore = score;
					coordinator.bestBound = score;
					coordinator.bestMove = move;
				}
				bound = coordinator.bestBound;
			}
			progress.moveFinished();
		}
	}

	private static Player copyOf(Player p) {
		Player copy = new Player(p.getColor());
		copy.setId(p.getId());
		copy.setStonesInHand(p.getStonesInHand());
		return copy;
	}

	/**
	 * The value of the move for the one who makes it: a win at once is worth most, sooner wins more
	 * than later ones.
	 */
	private double scoreMove(GameBoard b, Player mover, Move move, int depth, double alpha, double beta) {
		b.makeMove(move, mover);
		double value;
		GameBoard.GameResult result = b.getGameState(mover);
		if (result == GameBoard.GameResult.WON_KILLED_ALL || result == GameBoard.GameResult.WON_NO_MOVES)
			value = WIN + depth;
		else if (result == GameBoard.GameResult.REMIS)
			value = 0;
		else if (depth <= 1 || coordinator.done)
			value = evaluate(b, mover);
		else
			value = -bestReply(b, mover.getOpponent(), depth - 1, -beta, -alpha);
		b.undoMove(move, mover);
		return value;
	}

	private double bestReply(GameBoard b, Player mover, int depth, double alpha, double beta) {
		LinkedList moves = b.generateMoves(mover);
		double best = -WIN - depth;
		for (Object o : moves) {
			double value = scoreMove(b, mover, (Move) o, depth, alpha, beta);
			if (value > best) best = value;
			if (value > alpha) alpha = value;
			if (alpha >= beta || coordinator.done) break;
		}
		return best;
	}

	/**
	 * The position as the side that has just moved sees it: stones left, free neighbours of its
	 * stones, the lines each side could build, and the lines each side can close next.
	 */
	private double evaluate(GameBoard b, Player me) {
		Player opponent = me.getOpponent();
		double score = 100 * (stonesLeft(b, me) - stonesLeft(b, opponent));
		for (Object o : b.getPositionsOf(me.getColor())) score += b.countFreeNeighbors((Position) o);
		for (Object o : b.getPositionsOf(opponent.getColor())) score -= b.countFreeNeighbors((Position) o);
		for (Object o : b.getPositionsOf(GameSnapshot.CellState.NOTHING)) {
			Position free = (Position) o;
			score += 3 * (b.evaluateMove(free, me.getColor()) - b.evaluateMove(free, opponent.getColor()));
			if (b.opponentCanFormLineAt(free, opponent)) score += 20;
			if (b.opponentCanFormLineAt(free, me)) score -= 40;
		}
		return score;
	}

	private static int stonesLeft(GameBoard b, Player p) {
		return b.getPositionsOf(p.getColor()).size() + p.getStonesInHand();
	}
}
