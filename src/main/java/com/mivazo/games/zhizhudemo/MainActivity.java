/*
 * Acts as a router with no layout of its own. On start it seeds preferences, routes commands from
 * the home and game screens into processCommand, opens the animation screen and schedules two
 * reminder notifications. Every child screen is started through one result launcher, and the
 * result code each one returns picks the next screen in onActivityResultCode. processCommand opens
 * a ConnectionThread or forwards text to it. Lines from the server go through handleServerMessage,
 * which tracks the player and opponent ids and relays events to the static messageListener. A
 * delayed runnable compares the two ids to choose a side once an opponent appears.
 */
package com.mivazo.games.zhizhudemo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.work.Configuration;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.Random;
import java.util.concurrent.TimeUnit;

import common.ConnectionThread;
import common.NotificationHelper;
import common.ServerConnection;
import common.ServerMessageListener;

public class MainActivity extends AppCompatActivity {

    /**
     * WorkManager job that shows one notification through NotificationHelper when its delay runs
     * out. It always returns success, so WorkManager never retries it.
     */
    public static class OpenAppNotifyWorker extends Worker {

        public OpenAppNotifyWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
            super(context, workerParams);
        }

        @NonNull
        @Override
        public Result doWork() {
            NotificationHelper.showNotification(getApplicationContext(),"updates", 9570);
            return Result.success();
        }
    }

    /**
     * Alias of this, handed to ConnectionThread as its owner and used as the Intent context.
     */
    private final MainActivity self = this;
    private GameSnapshot gameState;
    /**
     * Set from the server's "ID×" line. An empty string means no id yet, and "kraj" or a new
     * connection clears it.
     */
    private String playerId = "";
    /**
     * Set by the first "login×" line of a session. It is cleared by the opponent's logout or end,
     * and it decides which server lines reach the listener.
     */
    private String opponentId = "";
    /**
     * Becomes true only when startGameRunnable runs. A second login before then is treated as a
     * full board.
     */
    private boolean gameStarted = false;
    private ConnectionThread connectionThread;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Static so the other screens can reach it as MainActivity.soundManager. It is created in
     * onCreate, so those screens need this activity to be created first.
     */
    public static SoundManager soundManager;
    private ActivityResultLauncher<Intent> activityLauncher;
    SharedPreferences preferences;

    /**
     * A single static listener shared with whichever screen registered last. handleServerMessage
     * and startGameRunnable call it without a null check, so one must be set before server lines
     * arrive.
     */
    static ServerMessageListener messageListener;

    /**
     * Posted 1000 ms after an opponent logs in. The higher numeric id gets "igraj_sa_belima" and
     * the lower gets "igraj_sa_crnima"; for example, 500123 against 300456 gives m = 1. If either
     * id is not a number, the run ends with gameStarted already true and no command sent.
     */
    private final Runnable startGameRunnable = new Runnable() {
        @Override
        public void run() {
            gameStarted = true;

            int m;
            try {
                int myID = Integer.parseInt(playerId);
                int otherID = Integer.parseInt(opponentId);
                m = (myID > otherID) ? 1 : 0;
            } catch (Exception e) {
                return;
            }

            // simuliraj primljenu poruku od servera s odgovarajucom komandom
            String command = (m == 1) ? "igraj_sa_belima" : "igraj_sa_crnima";
            messageListener.onMessage(command);
        }
    };

    /**
     * nextInt(999990 - 100010 + 1) = nextInt(889981) yields 0..889980. Adding 100010 reaches both
     * ends of the range inclusively, so the id is always six digits. onCreate stores it once, on
     * first launch.
     */
    private String generateAppId() {
        // od 100.010 do 999.990
        Random random = new Random();
        int randomNumber = 100010 + random.nextInt(999990 - 100010 + 1);
        return String.valueOf(randomNumber);
    }

    /**
     * A missing key reads as 0. The first-launch check in onCreate depends on that default.
     */
    private int getPrefInt(String prefName) {
        return preferences.getInt(prefName, 0);
    }

    /**
     * Only checks that some active network exists, not that the server can be reached. Below API
     * 23 it uses getActiveNetworkInfo, because getActiveNetwork only exists from API 23.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return !(connectivityManager.getActiveNetworkInfo() == null);
        } else {
            return !(connectivityManager.getActiveNetwork() == null);
        }
    }

    private void openGameList() {
        Intent intent = new Intent(this, ListaIgaraActivity.class);
        startActivityIntent(intent);
    }

    /**
     * Each if is tested on its own with no else, so a "konektuj×" command also falls through to
     * the forwarding checks and then returns "ok". The other results are "no internet", "vec
     * konektovan", and "" for a chat that could not be sent. Forwarding commands do nothing when
     * there is no thread and still return "ok".
     */
    private String processCommand(String command) {
        if (command.startsWith("konektuj\u00d7")) {

            if (!isNetworkAvailable()) {
                return "no internet";
            }
            if (connectionThread != null)
                if (connectionThread.isAlive())
                    return "vec konektovan";

            // Clears the previous session's ids so stale values cannot match lines from the new
            // connection.
            playerId = "";
            opponentId = "";
            gameStarted = false;
            String serverAddress = getString(R.string.server_address);
            // The port comes from a string resource, and a non-numeric value throws
            // NumberFormatException here.
            int port = Integer.parseInt(getString(R.string.server_port));
            // The name is the piece after the first ×, so "konektuj×Player" gives "Player". A
            // command with no × piece after it throws ArrayIndexOutOfBoundsException.
            String playerName = command.split("\u00d7")[1];
            connectionThread = new ConnectionThread(self, serverAddress, port, playerName);
            connectionThread.start();
        }

        if (command.equals("logout"))
            if (connectionThread != null)
                connectionThread.send("logout");

        if (command.equals("disconnect"))
            if (connectionThread != null)
                if (connectionThread.isAlive())
                    connectionThread.disconnect();

        if (command.startsWith("rematch:"))
            if (connectionThread != null)
                connectionThread.send(command);

        if (command.startsWith("remi:"))
            if (connectionThread != null)
                connectionThread.send(command);

        if (command.equals("daj_pobede"))
            if (connectionThread != null)
                connectionThread.send(command);

        if (command.startsWith("pobede:"))
            if (connectionThread != null)
                connectionThread.send(command);

        if (command.startsWith("move:"))
            if (connectionThread != null)
                connectionThread.send(command);

        if (command.startsWith("predaja_igre"))
            if (connectionThread != null)
                connectionThread.send(command);

        if (command.startsWith("prekid_igre"))
            if (connectionThread != null)
                connectionThread.send(command);

        // Chat is dropped while the thread reports busy. The empty reply lets the caller tell it
        // apart from "ok".
        if (command.startsWith("chat:")) {
            if (connectionThread == null || connectionThread.isBusy())
                return "";
            connectionThread.send(command);
        }

        return "ok";
    }

    private void putPrefInt(String prefName, int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(prefName, value);
        editor.apply();
    }

    private void putPrefString(String prefName, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(prefName, value);
        editor.apply();
    }

    /**
     * Every screen is opened through this one launcher, so each result returns to
     * onActivityResultCode and chooses the next screen.
     */
    public void launchActivity(Intent intent) {
        activityLauncher.launch(intent);
    }

    /**
     * 7 or 2 starts a new game, 3 opens settings, 8 the game list, 4 statistics and 6 a game at
     * the saved level. 9 resumes from the returned data. RESULT_CANCELED or RESULT_OK goes home,
     * and 10 finishes this activity. Any other code opens nothing.
     */
    public void onActivityResultCode(int resultCode, Intent data) {

        if (resultCode == 7 || resultCode == 2) {
            startNewGame();
        } else if (resultCode == 3) {
            this.openSettings();
        } else if (resultCode == 8) {
            this.openGameList();
        } else if (resultCode == 4) {
            this.openStatistics();
        } else if (resultCode == 6) {
            this.startGameWithLevel();
        } else if (resultCode == 9) {
            this.resumeGame(data);
        } else if (resultCode == Activity.RESULT_CANCELED || resultCode == Activity.RESULT_OK) {
            openHome();
        } else if (resultCode == 10) {
            this.finish();
        }
    }

    /**
     * Alternates sides through "igrano_sa". With 0, the first stone gets the level id, the player
     * plays black and the flag becomes 1; the next call mirrors this and sets it back to 0. The
     * label key is "level_" + (level + 1), so level 2 reads "level_3".
     */
    private void startNewGame() {
        gameState = new GameSnapshot();
        if (getPrefInt("igrano_sa") == 0) {
            gameState.firstStone.setId(getPrefInt("level"));
            gameState.secondStone.setId(-1);
            gameState.playsBlack = true;
            int resourceId = getResources().getIdentifier("level_" + (getPrefInt("level") + 1), "string", getPackageName());
            gameState.label = getString(resourceId);
            gameState.replayIndex = -1;
            putPrefInt("igrano_sa", 1);
        } else {
            gameState.firstStone.setId(-1);
            gameState.secondStone.setId(getPrefInt("level"));
            gameState.playsBlack = false;
            int resourceId = getResources().getIdentifier("level_" + (getPrefInt("level") + 1), "string", getPackageName());
            gameState.label = getString(resourceId);
            gameState.replayIndex = -1;
            putPrefInt("igrano_sa", 0);
        }

        Intent intent = new Intent(self, GameModeActivity.class);
        // Gives the extras a class loader that knows GameSnapshot so the Parcelable can be read
        // back.
        intent.setExtrasClassLoader(GameSnapshot.class.getClassLoader());
        intent.putExtra("com.mivazo.igre", gameState);

        startActivityIntent(intent);
    }

    /**
     * Both stones get the saved level. "igrano_sa", label and playsBlack are left untouched.
     */
    private void startGameWithLevel() {
        gameState = new GameSnapshot();

        gameState.firstStone.setId(getPrefInt("level"));
        gameState.secondStone.setId(getPrefInt("level"));
        gameState.replayIndex = -1;

        Intent intent = new Intent(self, GameModeActivity.class);
        intent.setExtrasClassLoader(GameSnapshot.class.getClassLoader());
        intent.putExtra("com.mivazo.igre", gameState);

        startActivityIntent(intent);
    }

    /**
     * The returned Intent must carry the snapshot under the same key. API 33 and above use the
     * typed overload.
     */
    private void resumeGame(Intent data) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            gameState = data.getParcelableExtra("com.mivazo.igre", GameSnapshot.class);
        else
            gameState = data.getParcelableExtra("com.mivazo.igre");

        Intent intent = new Intent(self, GameModeActivity.class);
        intent.setExtrasClassLoader(GameSnapshot.class.getClassLoader());
        intent.putExtra("com.mivazo.igre", gameState);

        startActivityIntent(intent);
    }

    private void openSettings() {
        Intent intent = new Intent(this, PodesavanjaActivity.class);
        startActivityIntent(intent);
    }

    private void openStatistics(){
        Intent intent = new Intent(this, StatistikaActivity.class);
        startActivityIntent(intent);
    }

    /**
     * Replaces the single shared listener, so only the latest registered screen receives server
     * events.
     */
    static void setMessageListener(ServerMessageListener listener) {
        messageListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be registered here, because ActivityResult launchers have to be created before the
        // activity reaches STARTED.
        activityLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    Intent data = result.getData();
                    onActivityResultCode(result.getResultCode(), data);
                }
        );

        // The same file name as in PodesavanjaActivity, so both screens read and write the same
        // settings.
        preferences = getSharedPreferences(getPackageName() + "_preferences", Context.MODE_PRIVATE);

        // inicijalizuj podesavanja ako igra pokrecena po prvi put
        if (getPrefInt("isAppRanijePokretana") == 0) {
            putPrefInt("level", 0);
            putPrefInt("remi_mode", 1);
            putPrefInt("sound_mode", 1);
            putPrefInt("isAppRanijePokretana", 1);
            putPrefString("app_id", generateAppId());
        }

        // Session win counters restart each time this activity is created.
        putPrefInt("pobedio_igrac_sesija", 0);
        putPrefInt("pobedio_protivnik_sesija", 0);

        gameState = new GameSnapshot();

        // inicijalizuj zvuk
        soundManager = new SoundManager(this, preferences);

        // Both screens get callbacks that route into processCommand, the only path to the
        // connection.
        PocetnaActivity.setConnection(new ServerConnection() {
            @Override
            public String execute(String command) {
                return processCommand(command);
            }
        });

        GameModeActivity.setConnection(new ServerConnection() {
            @Override
            public String execute(String command) {
                return processCommand(command);
            }
        });

        // The animation screen opens first. Its result code then enters the router like any other.
        openAnimation();

        scheduleNotifications(getApplicationContext());
    }

    /**
     * Passes the current gameState, which is an empty snapshot until a game is started or resumed.
     */
    public void openHome() {
        Intent intent = new Intent(this, PocetnaActivity.class);
        intent.putExtra("com.mivazo.igre", gameState);

        startActivityIntent(intent);
    }

    public void openAnimation() {
        Intent intent = new Intent(this, AnimacijaActivity.class);
        startActivityIntent(intent);
    }

    public void startActivityIntent(Intent intent) {
        launchActivity(intent);
    }

    /**
     * Lines are ×-separated, and each check runs independently. A line with the wrong number of
     * pieces returns early. With no opponent, the last prefix is just "×". Once an opponent is
     * set, a line such as "300456×move:…" is relayed as "move:…".
     */
    public void handleServerMessage(String s) {

        if (s.equals("kraj")) {
            playerId = "";
            opponentId = "";
            gameStarted = false;
            messageListener.onMessage("prekid_moje_veze");
        }

        if (s.startsWith("ID\u00d7")) {
            if (s.split("\u00d7").length == 2) {
                playerId = s.split("\u00d7")[1];
                messageListener.onMessage("logovanje_na_server_ok");
            } else
                return;
        }

        // The first login sets the opponent and schedules the side choice 1 s later. Another login
        // before that cancels the choice, reports "tabla_je_zauzeta" and disconnects. Once the
        // game has started, further logins are ignored.
        if (s.startsWith("login\u00d7")) {
            if (s.split("\u00d7").length == 2) {
                String otherId = s.split("\u00d7")[1];
                if (opponentId.equals("")) {
                    opponentId = otherId;
                    handler.postDelayed(startGameRunnable, 1000);
                } else {
                    if (!gameStarted) {
                        handler.removeCallbacks(startGameRunnable);
                        messageListener.onMessage("tabla_je_zauzeta");
                        connectionThread.disconnect();
                    }
                }
            } else
                return;
        }

        // Acts only when the logout names the current opponent. Pending start is cancelled so a
        // side is not chosen after the opponent has left.
        if (s.startsWith("logout\u00d7")) {
            if (s.split("\u00d7").length == 2) {
                String otherId = s.split("\u00d7")[1];
                if (opponentId.equals(otherId)) {
                    handler.removeCallbacks(startGameRunnable);
                    gameStarted = false;
                    opponentId = "";
                    messageListener.onMessage("protivnik_logout");
                }
            } else
                return;
        }

        if (s.startsWith("end\u00d7")) {
            if (s.split("\u00d7").length == 2) {
                String otherId = s.split("\u00d7")[1];
                if (opponentId.equals(otherId)) {
                    handler.removeCallbacks(startGameRunnable);
                    gameStarted = false;
                    opponentId = "";
                    messageListener.onMessage("prekid_protivnikove_veze");
                }
            } else
                return;
        }

        if (s.startsWith(opponentId + "\u00d7")) {
            if (s.split("\u00d7").length == 2) {
                messageListener.onMessage(s.split("\u00d7")[1]);
            } else
                return;
        }
    }

    /**
     * Two one-time requests, at 1 and 7 days. Unique names with REPLACE mean each launch restarts
     * both timers instead of stacking copies. WorkManager.initialize throws if WorkManager is
     * already initialized, and that exception is swallowed so getInstance still works.
     */
    public void scheduleNotifications(Context context) {

        Configuration configuration = new Configuration.Builder()
                .setMinimumLoggingLevel(Log.INFO)
                .build();

        OneTimeWorkRequest dailyWorkRequest = new OneTimeWorkRequest.Builder(OpenAppNotifyWorker.class)
                .setInitialDelay(1, TimeUnit.DAYS)
                .build();

        OneTimeWorkRequest weeklyWorkRequest = new OneTimeWorkRequest.Builder(OpenAppNotifyWorker.class)
                .setInitialDelay(7, TimeUnit.DAYS)
                .build();

        try {
            WorkManager.initialize(context,configuration);
        }
        catch (Exception e){
            // nista
        }

        WorkManager.getInstance(context)
                .beginUniqueWork(
                        "NotifyWorker1",
                        ExistingWorkPolicy.REPLACE,
                        dailyWorkRequest
                )
                .enqueue();

        WorkManager.getInstance(context)
                .beginUniqueWork(
                        "NotifyWorker2",
                        ExistingWorkPolicy.REPLACE,
                        weeklyWorkRequest
                )
                .enqueue();
    }

    /**
     * Closes the connection before the router goes away. soundManager is assumed non-null, since
     * onCreate sets it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (connectionThread != null) connectionThread.disconnect();
        soundManager.stopMusic();
    }

    /**
     * A single back press is consumed so the router cannot be closed with back. Key repeats from a
     * held button pass to super.
     */
    @SuppressLint("GestureBackNavigation")
    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getRepeatCount() == 0) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
