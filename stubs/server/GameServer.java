// Stand-in for the game's server: a plain line relay on loopback, not the real server.
// Run: java stubs/server/GameServer.java PORT
// A client's first line names its table. The server answers ID×<id>; every client at the table
// learns of every other as login×<id>; each later line goes to the others at the table as
// <id>×<line>, except logout, which goes as logout×<id>; a closed connection goes as end×<id>.
package server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class GameServer {
    private final ServerSocket serverSocket;
    private final Map<String, List<Client>> tables = new HashMap<>();
    private final Set<String> ids = new HashSet<>();
    private final Random random = new Random();

    public GameServer(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public static void main(String[] args) throws IOException {
        GameServer server = new GameServer(Integer.parseInt(args[0]));
        System.out.println("Game server stand-in on 127.0.0.1:" + args[0]);
        server.serve();
    }

    /** Accepts clients until close(). */
    public void serve() {
        while (true) {
            try {
                Socket socket = serverSocket.accept();
                Thread thread = new Thread(() -> handle(socket));
                thread.setDaemon(true);
                thread.start();
            } catch (IOException closed) {
                return;
            }
        }
    }

    public void close() throws IOException {
        serverSocket.close();
        synchronized (this) {
            for (List<Client> table : tables.values())
                for (Client client : table) client.close();
        }
    }

    private void handle(Socket socket) {
        Client client = null;
        String table = null;
        try (socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            table = in.readLine();
            if (table == null) return;
            client = join(table, new Client(socket, newId()));
            String line;
            while ((line = in.readLine()) != null) {
                if (line.equals("logout")) sendToOthers(table, client, "logout×" + client.id);
                else sendToOthers(table, client, client.id + "×" + line);
            }
        } catch (IOException e) {
            // the client's connection ended
        } finally {
            if (client != null) leave(table, client);
        }
    }

    private synchronized String newId() {
        String id;
        do {
            id = String.valueOf(100000 + random.nextInt(900000));
        } while (!ids.add(id));
        return id;
    }

    private synchronized Client join(String table, Client client) {
        List<Client> others = tables.computeIfAbsent(table, t -> new ArrayList<>());
        client.send("ID×" + client.id);
        for (Client other : others) {
            client.send("login×" + other.id);
            other.send("login×" + client.id);
        }
        others.add(client);
        return client;
    }

    private synchronized void leave(String table, Client client) {
        List<Client> others = tables.get(table);
        others.remove(client);
        ids.remove(client.id);
        if (others.isEmpty()) tables.remove(table);
        for (Client other : others) other.send("end×" + client.id);
    }

    private synchronized void sendToOthers(String table, Client sender, String message) {
        for (Client other : tables.get(table))
            if (other != sender) other.send(message);
    }

    private static final class Client {
        final Socket socket;
        final String id;
        final PrintWriter out;

        Client(Socket socket, String id) throws IOException {
            this.socket = socket;
            this.id = id;
            this.out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
        }

        void send(String line) {
            out.println(line);
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}
