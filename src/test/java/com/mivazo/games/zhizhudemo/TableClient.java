/*
 * Plays the remote side of an online table in tests: it opens a localhost socket and exchanges
 * UTF-8 lines, while a daemon thread copies each received line into a queue. The constructor sends
 * the table name, then waits for the server's line starting with "ID×" and keeps the text after
 * those three characters as id. expect drains the queue, discarding lines without the wanted
 * prefix, and fails after 15 seconds.
 */
package com.mivazo.games.zhizhudemo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Test helper: the other side of an online game, speaking the server's line protocol. */
final class TableClient implements AutoCloseable {
    private final Socket socket;
    private final PrintWriter out;
    private final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
    final String id;

    TableClient(int port, String table) throws Exception {
        socket = new Socket("127.0.0.1", port);
        out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        Thread reader = new Thread(() -> {
            try {
                String line;
                while ((line = in.readLine()) != null) lines.add(line);
            } catch (IOException closed) {
                // the test closed the connection
            }
        });
        // Daemon, so a reader still blocked in readLine cannot keep the JVM alive.
        reader.setDaemon(true);
        reader.start();
        out.println(table);
        id = expect("ID×").substring(3);
    }

    void send(String line) {
        out.println(line);
    }

    /** The next line that starts with the prefix; lines before it are skipped. */
    String expect(String prefix) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            AppRobot.idle();
            // The 20 ms poll keeps the deadline checked between idle calls.
            String line = lines.poll(20, TimeUnit.MILLISECONDS);
            if (line != null && line.startsWith(prefix)) return line;
        }
        throw new AssertionError("no line starting with " + prefix);
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
