package common;

/**
 * Carries a screen's command to the game server connection and returns the answer.
 */
public interface ServerConnection {
    String execute(String command);
}
