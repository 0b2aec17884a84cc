/*
 * Drives the app against a GameServer that runs its serve loop on a background thread, at the port
 * named in the app's resources, with TableClient sockets playing the other side. setUp starts
 * MainActivity, binds the server and opens the home screen; tearDown closes the server so that the
 * next test can bind the same port. One test follows a friend's game from name entry through
 * colour choice, win counts, a move each way and chat to the friend's logout. The other fills the
 * network table with two clients and checks that the app gives way. Replies arrive on other
 * threads, so each check polls with AppRobot.waitFor.
 */
package com.mivazo.games.zhizhudemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mivazo.games.zhizhudemo.GameModeActivity.TurnState;
import com.mivazo.games.zhizhudemo.GameSnapshot.CellState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.BindException;

import server.GameServer;

/** Online play through the stand-in game server: a friend's table and the network table. */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {

    private GameServer server;
    private int port;
    private MainActivity main;
    private PocetnaActivity home;

    @Before
    public void setUp() throws Exception {
        AppRobot.registerMedia();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Client and server use the port from the app's server_port string resource.
        port = Integer.parseInt(main.getString(R.string.server_port));
        server = listen(port);
        // serve runs on its own thread so that the test thread stays free to drive the activities.
        new Thread(server::serve).start();
        home = AppRobot.home(main);
    }

    /** Another run of these tests on this machine may hold the port for a while: it is awaited. */
    private static GameServer listen(int port) throws Exception {
        // Retries every 200 ms for up to two minutes: the loop's update step sleeps after each
        // failed bind, and the last BindException is rethrown once the deadline has passed.
        for (long end = System.currentTimeMillis() + 120_000; ; Thread.sleep(200)) {
            try {
                return new GameServer(port);
            } catch (BindException taken) {
                if (System.currentTimeMillis() > end) throw taken;
            }
        }
    }

    @After
    public void tearDown() throws Exception {
        // Closing frees the port for the next test's setUp.
        server.close();
    }

    @Test
    public void aFriendsTableFromTheNameToTheGameAndBack() throws Exception {
        AppRobot.click(home, R.id.btnOtvoriMain);
        assertEquals(View.VISIBLE, home.findViewById(R.id.rootZhizhuPanel).getVisibility());
        EditText name = home.findViewById(R.id.ime_igraca_id);
        // This name is refused with the minimum-length toast, and no connection starts.
        name.setText(" a:");
        AppRobot.click(home, R.id.btnOtvoriZhizhuPanel);
        assertEquals(home.getString(R.string.text_min_length_name), ShadowToast.getTextOfLatestToast());

        name.setText("  ana:b ");
        AppRobot.click(home, R.id.btnOtvoriZhizhuPanel);
        // The name is normalised in place: " ana:b " is trimmed, upper-cased, and its ':' becomes
        // '_', giving "ANA_B".
        assertEquals("ANA_B", name.getText().toString());
        TextView status = home.findViewById(R.id.pocetnaCrvenaStatus);
        AppRobot.waitFor(() -> status.getText().toString().equals(home.getString(R.string.text_zeleni_igra)), 10000);
        AppRobot.click(home, R.id.btnOtvoriZhizhuPanel);   // connected already: nothing happens
        assertEquals(home.getString(R.string.text_zeleni_igra), status.getText().toString());

        // The friend logs in as "zhi" followed by the app's normalised name.
        try (TableClient friend = new TableClient(port, "zhiANA_B")) {
            // The server's line carries the app's id after the six-character "login×" prefix.
            String appId = friend.expect("login×").substring(6);
            AppRobot.waitFor(home::isFinishing, 10000);
            // home finishes once paired, and delivering its result lets MainActivity start the
            // game.
            AppRobot.deliver(main, home);
            GameModeActivity game = AppRobot.startedBy(main, GameModeActivity.class);
            assertTrue(game.snap.vsFriend);
            // The larger id plays white: for example, app id 5 against friend id 3 makes the app
            // white.
            boolean appIsWhite = Integer.parseInt(appId) > Integer.parseInt(friend.id);
            assertEquals(appIsWhite ? CellState.WHITE : CellState.BLACK, game.snap.color);

            // the sides exchange their win counts
            friend.expect(appId + "×daj_pobede");
            friend.send("pobede:4");
            AppRobot.waitFor(() -> ((TextView) game.findViewById(R.id.opponent_wins)).getText().toString().equals("4"), 5000);

            // one move each way: white first
            if (appIsWhite) {
                tapWhenMyTurn(game, new Position(4, 4));
                assertEquals(appId + "×move:4,4;null;null;null", friend.expect(appId + "×move:"));
                waitForStatus(game, R.string.opponent_turn);
                friend.send("move:10,1;null;null;null");
                // The friend's stone shows in the friend's colour, which is black when the app is
                // white.
                AppRobot.waitFor(() -> game.board.getColorAt(new Position(10, 1)) == CellState.BLACK, 5000);
            } else {
                waitForStatus(game, R.string.opponent_turn);
                friend.send("move:10,1;null;null;null");
                AppRobot.waitFor(() -> game.board.getColorAt(new Position(10, 1)) == CellState.WHITE, 5000);
                tapWhenMyTurn(game, new Position(4, 4));
                assertEquals(appId + "×move:4,4;null;null;null", friend.expect(appId + "×move:"));
            }

            // a chat line each way
            AppRobot.click(game, R.id.chat_button_2);
            // The chat button sends its preset string, with the sender's id in front as with
            // moves.
            assertEquals(appId + "×chat:" + game.getString(R.string.chat_message_2), friend.expect(appId + "×chat:"));
            friend.send("chat:Hi there");
            AppRobot.waitFor(() -> "Hi there".equals(ShadowToast.getTextOfLatestToast()), 5000);

            // the friend leaves: the app tells the person
            friend.send("logout");
            AppRobot.waitFor(() -> game.findViewById(R.id.dialog_panel).getVisibility() == View.VISIBLE, 5000);
            assertEquals(game.getString(R.string.friend_left), ((TextView) game.findViewById(R.id.dialog_message)).getText().toString());
            assertEquals(TurnState.GAMEOVER, game.turnState);
        }
    }

    /** The status text changes only once the game thread has begun the new turn and cleared the last move. */
    private static void waitForStatus(GameModeActivity game, int text) throws InterruptedException {
        TextView status = game.findViewById(R.id.status_text);
        AppRobot.waitFor(() -> status.getText().toString().equals(game.getString(text)), 5000);
    }

    /**
     * Waits for both the status text and the SET turn state before tapping the cell, then idles
     * the main looper so that the click's work runs.
     */
    private static void tapWhenMyTurn(GameModeActivity game, Position p) throws InterruptedException {
        waitForStatus(game, R.string.your_turn);
        AppRobot.waitFor(() -> game.turnState == TurnState.SET, 5000);
        game.boardController.getCell(p).performClick();
        AppRobot.idle();
    }

    @Test
    public void theNetworkTableIsTakenForAThirdPlayer() throws Exception {
        // Both clients take the network table's login before the app asks for a seat.
        try (TableClient first = new TableClient(port, "zhizhuserver");
             TableClient second = new TableClient(port, "zhizhuserver")) {
            AppRobot.click(home, R.id.btnOtvoriBlack);
            assertEquals(View.VISIBLE, home.findViewById(R.id.rootZhizhuBlackPanel).getVisibility());
            AppRobot.click(home, R.id.btnOtvoriZhizhuBlackPanel);
            TextView status = home.findViewById(R.id.pocetnaPlavaStatus);
            AppRobot.waitFor(() -> status.getText().toString().equals(home.getString(R.string.text_tabla_je_zauzeta)), 10000);
            // the app left the table again
            first.expect("end×");
            // home stays open on the table-taken status instead of finishing into a game.
            assertFalse(home.isFinishing());
        }
    }
}
