package common;

/**
 * Told how far a move search has got: start with the number of moves to score, one call per scored
 * move, then finish.
 */
public interface SearchProgress {
    void start(int total);

    void moveFinished();

    void finish();
}
