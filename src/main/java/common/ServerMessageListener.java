package common;

/**
 * Receives the server events that MainActivity passes on to the screen in front.
 */
public interface ServerMessageListener {
    String onMessage(String message);
}
