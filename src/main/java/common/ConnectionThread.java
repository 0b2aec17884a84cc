package common;

import com.mivazo.games.zhizhudemo.MainActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The connection to the game server. The first line sent is the table name; every line received is
 * handed to MainActivity.handleServerMessage on the UI thread, and "kraj" when the connection ends
 * other than through disconnect().
 */
public class ConnectionThread extends Thread {
    private final MainActivity activity;
    private final String host;
    private final int port;
    private final String playerName;
    /** Writes in order, off the caller's thread. */
    private final ExecutorService writer = Executors.newSingleThreadExecutor();
    private volatile Socket socket;
    private volatile PrintWriter out;
    private volatile boolean disconnecting;

    public ConnectionThread(MainActivity activity, String host, int port, String playerName) {
        this.activity = activity;
        this.host = host;
        this.port = port;
        this.playerName = playerName;
    }

    @Override
    public void run() {
        try (Socket s = new Socket(host, port)) {
            socket = s;
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            out = new PrintWriter(s.getOutputStream(), true, StandardCharsets.UTF_8);
            send(playerName);
            String line;
            while ((line = in.readLine()) != null) {
                final String message = line;
                activity.runOnUiThread(() -> activity.handleServerMessage(message));
            }
        } catch (IOException e) {
            // the connection could not be opened or was lost
        } finally {
            out = null;
            writer.shutdown();
            if (!disconnecting) activity.runOnUiThread(() -> activity.handleServerMessage("kraj"));
        }
    }

    /** Lines given while the connection is not open are dropped. */
    public void send(final String line) {
        final PrintWriter w = out;
        if (w == null) return;
        try {
            writer.execute(() -> w.println(line));
        } catch (RuntimeException closed) {
            // the connection has ended
        }
    }

    public void disconnect() {
        disconnecting = true;
        try {
            Socket s = socket;
            if (s != null) s.close();
        } catch (IOException e) {
            // already closed
        }
        interrupt();
    }

    public boolean isBusy() {
        return out == null;
    }
}
