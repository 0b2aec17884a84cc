/*
 * Drives the game's main menu screen: it reports the player's choice back to the launching
 * activity as a numeric result code and finishes, sometimes with a GameSnapshot extra. Two connect
 * panels, white and black, send commands through the shared static ServerConnection and show
 * status text. While they wait, a four-stop animation runs on a background thread until the
 * listener registered with MainActivity gets a start or failure message. Panels fade in and out
 * through showPanel and hidePanel, and the back key closes an open panel before it toggles the
 * start panel. On creation it also loads banner ads, may show a daily rate dialog and an in-app
 * review or fallback rating dialog, and checks for an in-app update.
 */
package com.mivazo.games.zhizhudemo;

import android.content.Context;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import common.ServerConnection;

//Activity for main
public class PocetnaActivity extends AppCompatActivity {

    //saved settings
    SharedPreferences prefs;
    //main panels
    ConstraintLayout startPanel;
    /**
     * Panel that connects with the typed name. Its visibility tells the back key, the message
     * listener and the game result which panel is active, and it sets vsFriend.
     */
    ConstraintLayout whitePanel;
    /**
     * Panel that connects with a fixed name instead of a typed one. Its visibility sets vsNetwork
     * and picks statusTwo for server messages.
     */
    ConstraintLayout blackPanel;

    /**
     * Shared by every instance and set only through setConnection. It must be assigned before any
     * panel button, or the back key on an open panel, calls execute; otherwise those calls hit a
     * null reference.
     */
    static ServerConnection connection;
    /**
     * Kept so showCenteredToast can cancel the previous toast before showing the next one, so
     * quick repeated messages replace each other instead of queueing.
     */
    Toast lastToast;

    /**
     * Stores the connection in the static field, so every later instance of this activity uses the
     * same one.
     */
    static void setConnection(ServerConnection serverConnection)
    {
        connection = serverConnection;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Private preferences file named after the package with a _preferences suffix. The player
        // name, session counters, rating flag and daily-prompt days all live here.
        prefs = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);


        // The layout has to be set before any findViewById below, or every lookup returns null.
        setContentView(R.layout.pocetna);

        // The start banner is built in code, added to its container, sized to the screen width in
        // dp, and then loaded.
        final LinearLayout adContainerView = (LinearLayout) findViewById(R.id.adContainerView);
        BaseAdView adView = new AdView(getApplicationContext());
        adView.setAdUnitId("YOUR_AD_UNIT_ID_START");
        adContainerView.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        final AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded()
            {
                // If the activity was paused between the request and the load, the bounce is
                // skipped and the container keeps its current orientation.
                if(paused)return;
                //action ad container bounceIn to start
                adContainerView.setRotationX(0f);
                bounceIn(adContainerView);
            }
        });

        // Two fonts: the first for the red card title, the second for its body text, the blue
        // title and both status lines.
        Typeface typefaceTitle = ResourcesCompat.getFont(this, R.font.zhizhumainmenu);
        Typeface typefaceText = ResourcesCompat.getFont(this, R.font.zhizhuserver);

        // inicijalizuj texViews
        ((TextView) findViewById(R.id.pocetnaCrvenaTitle)).setTypeface(typefaceTitle);
        ((TextView) findViewById(R.id.pocetnaCrvenaText)).setTypeface(typefaceText);
        //resource setText
        ((TextView) findViewById(R.id.pocetnaCrvenaText)).setText(R.string.txt_pocetna_crvena_start);

        ((TextView) findViewById(R.id.pocetnaPlavaTitle)).setTypeface(typefaceText);
        ((TextView) findViewById(R.id.pocetnaPlavaTitle)).setText(R.string.app_name);

        nameField = findViewById(R.id.ime_igraca_id);

        statusOne = ((TextView) findViewById(R.id.pocetnaCrvenaStatus));
        statusOne.setTypeface(typefaceText);
        statusTwo = ((TextView) findViewById(R.id.pocetnaPlavaStatus));
        statusTwo.setTypeface(typefaceText);
        //SDK check for the getParcelableExtra change
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            // API 33 and later use the typed overload; older versions use the untyped call. The
            // value may be null when the launching intent carries no such extra, and it is
            // replaced when a game starts.
            gameState = getIntent().getParcelableExtra("com.mivazo.igre", GameSnapshot.class);
        } else
        {
            gameState = getIntent().getParcelableExtra("com.mivazo.igre");
        }

        // inicijalizuj buttons
        ((ImageButton) findViewById(R.id.btnOtvoriWhite)).setOnClickListener(view -> {
            // The click plays before the permission check, so it is heard even when the tap only
            // triggers the permission request.
            MainActivity.soundManager.playSound(SoundManager.SoundEffect.KLIK);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            {
                // On API 33 and later the notification permission is requested first. The tap then
                // ends without leaving the screen, so the player has to tap again after granting
                // it.
                if (!isPermissionGranted("android.permission.POST_NOTIFICATIONS"))
                {
                    requestPermission("android.permission.POST_NOTIFICATIONS");
                    {
                        return;
                    }
                }
            }
            // restartuj statistiku
            saveInt("pobedio_igrac_sesija", 0);
            // Both session win counters are zeroed before leaving, so the next game starts at 0 to
            // 0.
            saveInt("pobedio_protivnik_sesija", 0);
            // stopiraj melodiju menija
            MainActivity.soundManager.fadeOutMusic();

            // Result code 7 with no data; the caller decides what to open from the code alone.
            setResult(7);
            finish();
        });
        ((ImageButton) findViewById(R.id.btnOtvoriMain)).setOnClickListener(
                view -> {
                    MainActivity.soundManager.playSound(SoundManager.SoundEffect.KLIK);

                    // Same notification gate as the button above. Until the permission is granted,
                    // the white panel does not open.
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU){
                        if(!isPermissionGranted("android.permission.POST_NOTIFICATIONS")){
                            requestPermission("android.permission.POST_NOTIFICATIONS");
                            return;
                        }
                    }

                    // Clears any status left from an earlier attempt and unlocks the name field,
                    // which a successful connect disables.
                    statusOne.setText("");
                    nameField.setEnabled(true);
                    showPanel(whitePanel, 400);

                    // Prefills the last cleaned name saved under ime_table, or an empty string on
                    // first use, and puts the caret after it.
                    nameField.setText(getSavedString("ime_table"));

                    nameField.requestFocus();
                    nameField.setSelection(nameField.getText().length());
                    //ads for main
                    ViewGroup adContainerMain = (LinearLayout) findViewById(R.id.adContainerViewMain);

                    // A separate banner for the white panel's container, built like the start
                    // banner but with no load listener.
                    BaseAdView adViewMain = new AdView(getApplicationContext());
                    adViewMain.setAdUnitId("YOUR_AD_UNIT_ID_WHITE");
                    adContainerMain.addView(adViewMain);
                    AdRequest adRequestMain = new AdRequest.Builder().build();
                    final AdSize adSizeMain = getAdSize();
                    adViewMain.setAdSize(adSizeMain);
                    adViewMain.loadAd(adRequestMain);
                }
        );
        ((ImageButton) findViewById(R.id.btnOtvoriBlack)).setOnClickListener(
                view -> {
                    MainActivity.soundManager.playSound(SoundManager.SoundEffect.KLIK);

                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                        if(!isPermissionGranted("android.permission.POST_NOTIFICATIONS")){
                            requestPermission("android.permission.POST_NOTIFICATIONS");
                            return;
                        }
                    }

                    // Only the status is reset here, because this panel has no name field to
                    // unlock.
                    statusTwo.setText("");
                    showPanel(blackPanel, 400);

                    //ads for black panel
                    ViewGroup adContainerBlack = (LinearLayout) findViewById(R.id.adContainerViewBlack);

                    BaseAdView adViewBlack = new AdView(getApplicationContext());
                    adViewBlack.setAdUnitId("YOUR_AD_UNIT_ID_BLACK");
                    adContainerBlack.addView(adViewBlack);
                    AdRequest adRequestBlack = new AdRequest.Builder().build();
                    final AdSize adSizeBlack = getAdSize();
                    adViewBlack.setAdSize(adSizeBlack);
                    adViewBlack.loadAd(adRequestBlack);
                }
        );
        ((ImageButton) findViewById(R.id.btnTutorial)).setOnClickListener(
                view -> {
                    MainActivity.soundManager.playSound(SoundManager.SoundEffect.KLIK);
                    // The Tutorial, Settings and Close buttons all follow this pattern: click, set
                    // the result code (3, 8 or 4), finish.
                    setResult(3);
                    finish();
                }
        );
        ((ImageButton) findViewById(R.id.btnOtvoriSettings)).setOnClickListener(
                view -> {
                    MainActivity.soundManager.playSound(SoundManager.SoundEffect.KLIK);
                    setResult(8);
                    finish();
                }
        );
        findViewById(R.id.zatvoriAplikaciju).setOnClickListener(
                view -> {
                    MainActivity.soundManager.playSound(SoundManager.SoundEffect.KLIK);
                    setResult(4);
                    finish();
                }
        );
        findViewById(R.id.btnOtvoriAbout).setOnClickListener(
                view -> {
                    MainActivity.soundManager.playSound(SoundManager.SoundEffect.KLIK);
                    showAboutDialog();
                }
        );
        ((ImageButton) findViewById(R.id.btnShare)).setOnClickListener(
                view -> {
                    MainActivity.soundManager.playSound(SoundManager.SoundEffect.KLIK);
                    // labelRes is the string resource of the application label, used here as the
                    // share subject.
                    int stringId = getApplicationInfo().labelRes;
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);

                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(stringId));
                    String podeljeniTekst = getString(R.string.poruka_za_deljenje);
                    // The shared text is the localized message, a space, and the store page
                    // address built from this package name.
                    String podeljeniLink = "https://play.google.com/store/apps/details?id=" + getPackageName();

                    sharingIntent.putExtra(Intent.EXTRA_TEXT, podeljeniTekst + " " + podeljeniLink);
                    startActivity(Intent.createChooser(sharingIntent, (getString(R.string.poruka_za_select))));
                }
        );
        ((ImageButton) findViewById(R.id.btnOtvoriMore)).setOnClickListener(
                view -> {
                    MainActivity.soundManager.playSound(SoundManager.SoundEffect.KLIK);
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW);
                    // The market scheme needs a store app to handle it. When startActivity throws,
                    // for example because nothing handles that scheme, the same intent is retried
                    // with the web address.
                    try
                    {
                        goToMarket.setData(Uri.parse("market://details?id=" + getPackageName()));
                        startActivity(goToMarket);
                    } catch (Exception e)
                    {
                        goToMarket.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                        startActivity(goToMarket);
                    }
                }
        );

        startPanel = (ConstraintLayout) findViewById(R.id.rootStartPanel);
        // Setting a click listener, even a null one, makes the panel clickable. Taps on it are
        // then consumed instead of reaching the menu buttons underneath; the white and black
        // panels below do the same.
        startPanel.setOnClickListener(null);

        ((ImageButton) findViewById(R.id.btnZatvoriStartPanel)).setOnClickListener(
                view -> {
                    MainActivity.soundManager.playSound(SoundManager.SoundEffect.KLIK);
                    hidePanel(startPanel, 400);
                }
        );

        ((ImageButton) findViewById(R.id.btnOtvoriStartPanel)).setOnClickListener(
                view -> {
                    MainActivity.soundManager.playSound(SoundManager.SoundEffect.KLIK);
                    // The panel is hidden at once rather than faded, since the activity finishes
                    // right after with result 10.
                    startPanel.setVisibility(View.GONE);
                    setResult(10);
                    finish();
                }
        );

        whitePanel = (ConstraintLayout) findViewById(R.id.rootZhizhuPanel);
        whitePanel.setOnClickListener(null);

        ((ImageButton) findViewById(R.id.btnZatvoriZhizhuPanel)).setOnClickListener(
                view -> {
                    MainActivity.soundManager.playSound(SoundManager.SoundEffect.KLIK);
                    // Disconnect is sent whether or not a connect succeeded, and the server's
                    // reply is not used.
                    connection.execute("disconnect");
                    hideKeyboard();
                    hidePanel(whitePanel, 400);

                    stopIndicator();
                }
        );

        ((ImageButton) findViewById(R.id.btnOtvoriZhizhuPanel)).setOnClickListener(view -> {
                    // Each listed character, including the × used in connect commands, becomes an
                    // underscore; the result is then trimmed and uppercased. Example: "ana/b "
                    // becomes "ana_b ", then "ana_b", then "ANA_B".
                    String igralacName = nameField.getText().toString().replaceAll("[\\\\|?\0*<\":>+\\[\\]/'ß×\r\n]", "_").trim().toUpperCase();
                    // The name is saved before the length check, so a too-short name is still
                    // stored and appears the next time the panel opens.
                    saveString("ime_table", igralacName);
                    nameField.setText(igralacName);
                    nameField.setSelection(igralacName.length());

                    // Example: after cleaning, "ab" has length 2 and is rejected with a toast,
                    // while "abc" passes. The keyboard only closes when the name is accepted.
                    if (igralacName.length() < 3)
                    {
                        MainActivity.soundManager.playSound(SoundManager.SoundEffect.KLIK);
                        //toast text
                        showCenteredToast(getString(R.string.text_min_length_name));
                        return;
                    } else
                        hideKeyboard();
                    //connect to server
                    String responseSrv = connection.execute("konektuj×zhi" + igralacName);
                    // An already-connected reply returns silently, so repeated taps while waiting
                    // neither click nor restart the indicator.
                    if (responseSrv.equals("vec konektovan")) return;

                    MainActivity.soundManager.playSound(SoundManager.SoundEffect.KLIK);

                    if (responseSrv.equals("no internet"))
                    {
                        statusOne.setText( getString(R.string.text_nema_internet));
                        return;
                    }
                    // Only ok starts the waiting animation. Any reply other than the three checked
                    // here plays the click and changes nothing else.
                    if (responseSrv.equals("ok"))
                    {
                        // The field stays locked while connected, so the sent name and the shown
                        // name match. Reopening the panel unlocks it.
                        nameField.setEnabled(false);
                        statusOne.setText( getString(R.string.text_zeleni_krug));
                        //start indikator
                        final ImageView startTransformer = (ImageView) findViewById(R.id.stajalicaOne_01);

                        // The first stop fades in over 800 ms, and startIndicator(false) then
                        // animates the white panel's stops.
                        fadeTo(startTransformer, 1f, 800);
                        startIndicator(false);
                    }
                }
        );

        blackPanel = (ConstraintLayout) findViewById(R.id.rootZhizhuBlackPanel);
        blackPanel.setOnClickListener(null);

        ((ImageButton) findViewById(R.id.btnZatvoriZhizhuBlackPanel)).setOnClickListener(
                view -> {
                    MainActivity.soundManager.playSound(SoundManager.SoundEffect.KLIK);
                    // Same close steps as the white panel, without a name field to deal with.
                    connection.execute("disconnect");
                    hideKeyboard();
                    hidePanel(blackPanel, 400);
                    stopIndicator();
                }
        );

        ((ImageButton) findViewById(R.id.btnOtvoriZhizhuBlackPanel)).setOnClickListener(
                view -> {
                    // This panel always connects with the same fixed name, not a typed one.
                    final String responseSrv = connection.execute("konektuj×" + "zhizhuserver");
                    if (responseSrv.equals("vec konektovan")) return;

                    MainActivity.soundManager.playSound(SoundManager.SoundEffect.KLIK);

                    if (responseSrv.equals("no internet"))
                    {
                        statusTwo.setText( getString(R.string.text_nema_internet));
                        return;
                    }
                    if (responseSrv.equals("ok"))
                    {
                        statusTwo.setText(getString(R.string.text_zeleni_krug));
                        //start indikator method
                        final ImageView startTransformer = (ImageView) findViewById(R.id.stajalicaTwo_01);

                        fadeTo(startTransformer, 1f, 800);
                        // true selects the stajalicaTwo views, the same ones faded in just above.
                        startIndicator(true);
                    }
                }
        );
        //receive data from server
        MainActivity.setMessageListener(message -> {
                    // Each message updates the status line of whichever panel is visible, and both
                    // if both were visible. The listener returns an empty string for every
                    // message.
                    if (message.equals("logovanje_na_server_ok"))
                    {
                        if (whitePanel.getVisibility() == View.VISIBLE)
                        {
                            statusOne.setText( getString(R.string.text_zeleni_igra));
                        }
                        if (blackPanel.getVisibility() == View.VISIBLE)
                        {
                            statusTwo.setText( getString(R.string.text_plavi_igra));
                        }
                    }
                    // A busy-board reply shows the matching text in the visible panel and stops
                    // the animation. No disconnect is sent here.
                    if (message.equals("tabla_je_zauzeta"))
                    {
                        if (whitePanel.getVisibility() == View.VISIBLE)
                        {
                            statusOne.setText( getString(R.string.text_zauzeta_tabla));
                        }
                        if (blackPanel.getVisibility() == View.VISIBLE)
                        {
                            statusTwo.setText(getString(R.string.text_tabla_je_zauzeta));
                        }
                        // stopIndicator is posted through runOnUiThread because it starts view
                        // animations.
                        runOnUiThread(new Runnable() {
                                          @Override
                                          public void run()
                                          {
                                              stopIndicator();
                                          }
                                      }
                        );
                    }
                    // A dropped connection is handled like the busy board, with the same text in
                    // either panel.
                    if (message.equals("prekid_moje_veze"))
                    {
                        if (whitePanel.getVisibility() == View.VISIBLE)
                        {
                            statusOne.setText(getString(R.string.text_prekid_veze));
                        }
                        if (blackPanel.getVisibility() == View.VISIBLE)
                        {
                            statusTwo.setText(getString(R.string.text_prekid_veze));
                        }
                        runOnUiThread(new Runnable() {
                                          @Override
                                          public void run()
                                          {
                                              stopIndicator();
                                          }
                                      }
                        );
                    }
                    if (message.equals("igraj_sa_belima"))
                    {
                        // Starting a game resets the session counters as the white button does,
                        // fades the menu music and plays the whistle.
                        saveInt("pobedio_igrac_sesija", 0);
                        saveInt("pobedio_protivnik_sesija", 0);

                        MainActivity.soundManager.fadeOutMusic();
                        MainActivity.soundManager.playSound(SoundManager.SoundEffect.PISTALJKA);

                        Intent res = new Intent();

                        // A fresh snapshot replaces the one read from the intent, with both stone
                        // ids set to -1.
                        gameState = new GameSnapshot();
                        gameState.firstStone.setId(-1);
                        gameState.secondStone.setId(-1);
                        gameState.playsBlack = false;
                        gameState.color = GameSnapshot.CellState.WHITE;
                        // vsFriend is true when the white panel is open, vsNetwork when the black panel
                        // is open. The label prefers the white text, then the black text, and is
                        // empty when neither panel is visible.
                        gameState.vsFriend = (whitePanel.getVisibility() == View.VISIBLE);
                        gameState.vsNetwork = (blackPanel.getVisibility() == View.VISIBLE);
                        gameState.label = gameState.vsFriend?getString(R.string.text_igra_belima):gameState.vsNetwork? getString(R.string.text_igra_crnima):"";
                        //addParcelable (new game)-send to MainActivity table and stone data
                        res.setExtrasClassLoader(GameSnapshot.class.getClassLoader());
                        // The class loader set just above lets the receiving side rebuild
                        // GameSnapshot from the extras. The key matches the one read in onCreate.
                        res.putExtra("com.mivazo.igre", gameState);

                        //result to MainActovity
                        setResult(9, res);

                        // Both panels are set to GONE at once rather than faded, since finish
                        // follows immediately.
                        whitePanel.setVisibility(View.GONE);
                        blackPanel.setVisibility(View.GONE);
                        finish();

                    }
                    // Same steps as the white branch; the differences are noted below.
                    if (message.equals("igraj_sa_crnima"))
                    {
                        saveInt("pobedio_igrac_sesija", 0);
                        saveInt("pobedio_protivnik_sesija", 0);

                        MainActivity.soundManager.fadeOutMusic();
                        MainActivity.soundManager.playSound(SoundManager.SoundEffect.PISTALJKA);

                        Intent res = new Intent();

                        gameState = new GameSnapshot();
                        gameState = new GameSnapshot();
                        gameState.firstStone.setId(-1);
                        gameState.secondStone.setId(-1);
                        // Unlike the white branch, playsBlack is true and the color is BLACK. The
                        // panel flags and label are worked out the same way.
                        gameState.playsBlack = true;
                        gameState.color = GameSnapshot.CellState.BLACK;
                        gameState.vsFriend = (whitePanel.getVisibility() == View.VISIBLE);
                        gameState.vsNetwork = (blackPanel.getVisibility() == View.VISIBLE);
                        gameState.label = gameState.vsFriend?getString(R.string.text_igra_belima):gameState.vsNetwork? getString(R.string.text_igra_crnima):"";

                        //addParcelable (new game)-send to MainActivity table and stone data
                        res.setExtrasClassLoader(GameSnapshot.class.getClassLoader());
                        res.putExtra("com.mivazo.igre", gameState);

                        //result to MainActovity
                        setResult(9, res);

                        whitePanel.setVisibility(View.GONE);
                        blackPanel.setVisibility(View.GONE);
                        finish();
                    }
                    return "";
                }
        );

        //intro melody
        MainActivity.soundManager.playSound(SoundManager.SoundEffect.POCETNA_MELODIJA);


        //methods for daily prompt, review and update flow
        showDailyPrompt();
        // The daily prompt runs before the review flow and the update check. The two prompts use
        // separate preference keys for their stored days.
        startReviewFlow();
        inicUpdate();
    }

    @Override
    public void onDestroy()
    {
        // Interrupting the animation thread here stops it from posting more slides after the
        // activity is gone.
        super.onDestroy();
        //stop indicator
        stopIndicator();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the first back event counts. Repeats from a held key go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0)
        {
            MainActivity.soundManager.playSound(SoundManager.SoundEffect.KLIK);

            //try to disconnect from server from the back button
            if(whitePanel.getVisibility()==View.VISIBLE){
                connection.execute("disconnect");
                hidePanel(whitePanel, 400);
                stopIndicator();
                return true;
            }
            if(blackPanel.getVisibility()==View.VISIBLE){
                connection.execute("disconnect");
                hidePanel(blackPanel, 400);
                stopIndicator();
                return true;
            }

            // With no panel open, back toggles the start panel: shown when GONE, faded out
            // otherwise. Back therefore never leaves this screen by itself.
            if (startPanel.getVisibility() == View.GONE)
            {
                showPanel(startPanel, 400);
            } else
            {
                hidePanel(startPanel, 400);
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private EditText nameField;

    /**
     * Set in onPause and cleared in onResume; only the start banner's load listener reads it.
     */
    private boolean paused = false;
    
    @Override
    public void onPause()
    {
        paused = true;
        super.onPause();
    }

    @Override
    public void onResume()
    {
        paused = false;
        super.onResume();
    }

    private TextView statusOne;
    private TextView statusTwo;
    /**
     * Read from the launching intent in onCreate and rebuilt when a game starts. The rebuilt one
     * is what goes into the result.
     */
    private GameSnapshot gameState;

    //Android permissions for notification - check permission
    private String dozvola = "";
    /**
     * True only when the permission is already granted. The parameter hides the field of the same
     * name.
     */
    private boolean isPermissionGranted(String dozvola)
    {
        return ContextCompat.checkSelfPermission(this, dozvola) == PackageManager.PERMISSION_GRANTED;
    }

    //SDK 33-Android notification
    private ActivityResultLauncher<String> requestPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            new ActivityResultCallback<Boolean>() {
                // Registered in a field initializer, so the launcher exists before onCreate. The
                // Activity Result API requires registration before the activity is started.
                @Override
                public void onActivityResult(Boolean isGranted)
                {
                    // The field holds the permission last passed to requestPermission. A denied
                    // notification request shows a toast, and the field is cleared either way so a
                    // later result is not matched against an old value.
                    if (dozvola.equals("android.permission.POST_NOTIFICATIONS")&&!isGranted)
                    {
                        showCenteredToast("Notifications are necessary for proper functioning.");
                    }
                    dozvola = "";
                }
            }
    );

    //indicator - Thread je animacija indikatora
    private Thread animacijaThread = new Thread();
    /**
     * Remembers which panel's stops the running thread animates, so stopIndicator fades the same
     * views.
     */
    private boolean animacijaZeleni = false;

    private void startIndicator(boolean zeleniIndikator)
    {

        animacijaZeleni = zeleniIndikator;
        // The field starts as an unstarted Thread, so isAlive is false and no null check is
        // needed. A running loop is interrupted before a new one starts, which ends it at its next
        // sleep or check.
        if (animacijaThread.isAlive()) animacijaThread.interrupt();

        // Four stops per panel. Only the first one moves; the other three just supply target
        // positions.
        final ImageView stajalica1 = (ImageView) findViewById(zeleniIndikator ? R.id.stajalicaTwo_01 : R.id.stajalicaOne_01);
        final ImageView stajalica2 = (ImageView) findViewById(zeleniIndikator ? R.id.stajalicaTwo_02 : R.id.stajalicaOne_02);
        final ImageView stajalica3 = (ImageView) findViewById(zeleniIndikator ? R.id.stajalicaTwo_03 : R.id.stajalicaOne_03);
        final ImageView stajalica4 = (ImageView) findViewById(zeleniIndikator ? R.id.stajalicaTwo_04 : R.id.stajalicaOne_04);

        // One cycle takes about three seconds. After 1 s the first stop slides to the third stop's
        // position, after 2 s to the fourth, after 3 s to the second, each slide taking 800 ms,
        // and then the cycle repeats.
        animacijaThread = new Thread(new Runnable() {

            @Override
            public void run()
            {
                while (true)
                {
                    try
                    {
                        // An interrupt during any of the three sleeps ends the thread, since a
                        // sleeping thread throws as soon as it is interrupted.
                        Thread.sleep(1000);
                    } catch (InterruptedException e)
                    {
                        return;
                    }
                    // Slides are posted to the UI thread because view positions and animations
                    // have to be touched there. getLeft and getTop are read there too.
                    runOnUiThread(new Runnable() {
                                      @Override
                                      public void run()
                                      {
                                          slideTo(stajalica1, stajalica3.getLeft(), stajalica3.getTop(), 800);

                                      }
                                  }
                    );
                    try
                    {
                        Thread.sleep(1000);
                    } catch (InterruptedException e)
                    {
                        return;
                    }
                    runOnUiThread(new Runnable() {
                                      @Override
                                      public void run()
                                      {
                                          slideTo(stajalica1, stajalica4.getLeft(), stajalica4.getTop(), 800);

                                      }
                                  }
                    );
                    try
                    {
                        Thread.sleep(1000);
                    } catch (InterruptedException e)
                    {
                        return;
                    }
                    runOnUiThread(new Runnable() {
                                      @Override
                                      public void run()
                                      {
                                          slideTo(stajalica1, stajalica2.getLeft(), stajalica2.getTop(), 800);

                                      }
                                  }
                    );
                    // Catches an interrupt that arrived while the thread was awake.
                    // Thread.interrupted also clears the flag.
                    if (Thread.interrupted()) return;

                }
            }
        });
        animacijaThread.start();
    }
    //stop indicator
    private void stopIndicator()
    {
        // Does nothing when no loop is running, so repeated calls from the close buttons, back
        // key, server messages and onDestroy don't replay the fade-out.
        if (!animacijaThread.isAlive()) return;
        animacijaThread.interrupt();
        final View stajalica1 = findViewById(animacijaZeleni ? R.id.stajalicaTwo_01 : R.id.stajalicaOne_01);
        final View stajalica2 = findViewById(animacijaZeleni ? R.id.stajalicaTwo_02 : R.id.stajalicaOne_02);

        // The first stop fades to invisible and slides back to the second stop's position over one
        // second.
        fadeTo(stajalica1, 0f, 1000);
        slideTo(stajalica1, stajalica2.getLeft(), stajalica2.getTop(), 1000);
    }
    /**
     * Fades a panel in over the given milliseconds on the UI thread. A hidden panel is first made
     * fully transparent and visible, so the fade starts from zero; a panel that is already visible
     * fades from its current alpha.
     */
    public void showPanel(final View panel, final long duration)
    {
        //UI-thread
        runOnUiThread(new Runnable() {
                          @Override
                          public void run()
                          {
                              if (panel.getVisibility() != View.VISIBLE)
                              {
                                  panel.setAlpha(0f);
                                  panel.setVisibility(View.VISIBLE);
                              }
                              ViewCompat.animate(panel).alpha(1f).setDuration(duration).withLayer().setInterpolator(new DecelerateInterpolator(1f)).setListener(new ViewPropertyAnimatorListenerAdapter() {
                                                                                                                  @Override
                                                                                                                  public void onAnimationEnd(View view)
                                                                                                                  {
                                                                                                                      view.setVisibility(View.VISIBLE);

                                                                                                                  }
                                                                                                              }
                              ).start();
                          }
                      }
        );
    }
    /**
     * Fades a panel to transparent over the given milliseconds on the UI thread and sets it GONE
     * when the fade ends. If the animation is cancelled, a panel that is still visible gets its
     * full alpha back.
     */
    public void hidePanel(final View panel, final long duration)
    {
        runOnUiThread(new Runnable() {
                          @Override
                          public void run()
                          {
                              ViewCompat.animate(panel).alpha(0f).setDuration(duration).withLayer().
                                      setInterpolator(new DecelerateInterpolator(1f)).setListener(new ViewPropertyAnimatorListenerAdapter() {
                                  @Override
                                  public void onAnimationCancel(View view)
                                  {
                                      if (view.getVisibility() == View.VISIBLE) view.setAlpha(1f);
                                  }

                                  @Override
                                  public void onAnimationEnd(View view)
                                  {
                                      view.setVisibility(View.GONE);
                                  }
                              }
                              ).start();
                          }
                      }
        );
    }
    /**
     * Moves a view to absolute x and y over the given milliseconds with deceleration, after
     * raising it above its siblings in drawing order.
     */
    public void slideTo(View panel, int transX, int transY, int duration)
    {
        panel.bringToFront();
        ViewCompat.animate(panel).x(transX).y(transY).setInterpolator(new DecelerateInterpolator(1.5f)).setDuration(duration).withLayer().start();
    }
    //fade to value(0-the panel is invisible) for moving indicator panel
    public void fadeTo(View panel, float alpha, int duration)
    {
        panel.bringToFront();
        ViewCompat.animate(panel).alpha(alpha).setDuration(duration).withLayer().start();
    }
    /**
     * Rotates the view to 360 degrees over two seconds. The overshoot tension of 1.85 swings it
     * past the target before it settles.
     */
    private void bounceIn(View panel)
    {
        panel.bringToFront();
        ViewCompat.animate(panel).rotation(360).setInterpolator(new OvershootInterpolator(1.85f)).setDuration(2000).withLayer().start();
    }
    //open about dialog-method for "About app"
    private void showAboutDialog(){
        // Web addresses and email addresses in the message become link spans before the dialog is
        // built.
        final SpannableString s = new SpannableString(getString(R.string.message));
        Linkify.addLinks(s, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
        AlertDialog.Builder adb = new AlertDialog.Builder(PocetnaActivity.this);
        adb.setTitle(getString(R.string.naziv_igre));
        adb.setMessage(s);
        adb.setIcon(R.mipmap.ic_launcher);
        // The positive button only closes the dialog. The negative one opens the store page for
        // the package_name resource, with the same web fallback as the More button.
        adb.setPositiveButton(getString(R.string.ocistiteljska_trava), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id)
            {
                MainActivity.soundManager.playSound(SoundManager.SoundEffect.KLIK);
                dialog.cancel();
            }
        });
        adb.setNegativeButton(getString(R.string.rate_app), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id)
            {
                MainActivity.soundManager.playSound(SoundManager.SoundEffect.KLIK);
                Intent goToMarket = new Intent(Intent.ACTION_VIEW);
                try
                {
                    goToMarket.setData(Uri.parse("market://details?id=" + PocetnaActivity.this.getString(R.string.package_name)));
                    startActivity(goToMarket);
                } catch (Exception e)
                {
                    goToMarket.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + PocetnaActivity.this.getString(R.string.package_name)));
                    startActivity(goToMarket);
                }
                dialog.cancel();
            }
        });

        AlertDialog dialog = adb.show();
        // The message view exists only after show, so links are styled and made tappable
        // afterwards. requireNonNull throws if the dialog has no such view.
        View messageView = dialog.findViewById(android.R.id.message);
        Objects.requireNonNull(messageView);
        ((TextView) messageView).setLinkTextColor(Color.BLUE);
        View messageText = dialog.findViewById(android.R.id.message);
        Objects.requireNonNull(messageText);
        ((TextView) messageText).setMovementMethod(LinkMovementMethod.getInstance());
    }

    //long toast
    protected void showToast(String poruka){
        // Long toast at the default position; unlike showCenteredToast, it does not cancel earlier
        // toasts.
        Toast.makeText(getApplicationContext(), poruka, Toast.LENGTH_LONG).show();
    }

    /**
     * Accepts a match only once it holds at least six digits, counted anywhere in the range.
     * Example: "12-34-56" reaches six at its last character and is accepted; "123-45" has five and
     * is rejected.
     */
    private final Linkify.MatchFilter phoneNumberFilter = new Linkify.MatchFilter() {
        @Override
        public boolean acceptMatch(CharSequence s, int start, int end)
        {
            int nDigits = 0;
            for (int i = start; i < end; i++)
            {
                if (Character.isDigit(s.charAt(i)) && (++nDigits >= 6))
                {
                    return true;
                }
            }
            return false;
        }
    };
    
    //Google In-App Updater
    private AppUpdateManager updateManager = null;
    /**
     * Registered as a field for the same reason as the permission launcher. A result other than
     * RESULT_OK ends here, with no install listener registered.
     */
    private ActivityResultLauncher<IntentSenderRequest> updateLauncher = registerForActivityResult(
            new ActivityResultContracts.StartIntentSenderForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(final ActivityResult result)
                {
                    if (result.getResultCode() != RESULT_OK) return;
                    //pusti toast zatim handle Snackbar with restart button
                    showToast(getString(R.string.update_kraj));

                    // The install listener is registered only after the flow returns OK. When the
                    // status check below matches, an indefinite snackbar offers the restart.
                    InstallStateUpdatedListener listener = state -> {
                        InstallState installState = (InstallState) state;
                        // status 11: update downloaded, offer restart
                        if (installState.installStatus() == 11)
                        {
                            final Snackbar snackbar = Snackbar.make(
                                    findViewById(R.id.pocetnaMenu),
                                    getString(R.string.install_kraj),
                                    Snackbar.LENGTH_INDEFINITE
                            );
                            snackbar.setAction(getText(R.string.install_restart), new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View view)
                                {
                                    // Uses the manager created in inicUpdate, which runs in
                                    // onCreate before this flow can be started.
                                    updateManager.completeUpdate();
                                }
                            });
                            snackbar.setBackgroundTint(Color.BLACK);
                            snackbar.setActionTextColor(Color.WHITE);
                            snackbar.setTextColor(Color.WHITE);
                            snackbar.show();
                        }
                    };
                    updateManager.registerListener(listener);
                }
            }
    );
    private void inicUpdate() {
        // Created from the application context and kept in the field, because the result callback
        // needs it later.
        updateManager = AppUpdateManagerFactory.create(getApplicationContext());
        updateManager.getAppUpdateInfo().addOnSuccessListener(result -> {
                AppUpdateInfo appUpdateInfo = (AppUpdateInfo) result;
                // start the update flow when an update is available and allowed
                if (appUpdateInfo.updateAvailability() == 2 && appUpdateInfo.isUpdateTypeAllowed(0))
                {
                    // The result arrives in updateLauncher. Nothing happens when the query fails,
                    // since only a success listener is attached.
                    updateManager.startUpdateFlowForResult(appUpdateInfo, updateLauncher, AppUpdateOptions.newBuilder(0).build());
                }
            }
        );
    }

    //show rating dialog
    private void showRatingPrompt()
    {
        //check if the user rate the app previously and dont show
        Boolean isRated = prefs.getBoolean("ocenjena_app", false);
        // Once the player has tapped rate, this prompt never appears again; cancelling leaves the
        // flag unset.
        if (isRated) return;

        final String appName = getString(R.string.message_rating);
        AlertDialog.Builder adb = new AlertDialog.Builder(PocetnaActivity.this);
        adb.setTitle(getString(R.string.naziv_igre));
        adb.setMessage(appName);
        adb.setIcon(R.mipmap.ic_launcher);
        adb.setPositiveButton(getString(R.string.rate_now), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id)
            {
                MainActivity.soundManager.playSound(SoundManager.SoundEffect.KLIK);
                Intent goToMarket = new Intent(Intent.ACTION_VIEW);
                try
                {
                    goToMarket.setData(Uri.parse("market://details?id=" + PocetnaActivity.this.getPackageName()));
                    startActivity(goToMarket);
                } catch (Exception e)
                {
                    goToMarket.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + PocetnaActivity.this.getPackageName()));
                    startActivity(goToMarket);
                }
                //cacheValue Prystaj sa review zanovo
                prefs.edit().putBoolean("ocenjena_app", true).apply();
                dialog.cancel();
            }
        });
        adb.setNegativeButton(getString(R.string.otkazati_review), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id)
            {
                MainActivity.soundManager.playSound(SoundManager.SoundEffect.KLIK);
                dialog.cancel();
            }
        });
        // Not cancelable, so the dialog closes only through one of its two buttons.
        adb.setCancelable(false);
        adb.show();
    }

    //result of the review flow is not used
    private static void placeholder(Task task)
    {
    }
    private void startReviewFlow()
    {
        // Below API 21 the in-app review is skipped and the app's own dialog shows instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            showRatingPrompt();
            return;
        }

        //Launch In-app review dirktly on the beginning if the first session of the day
        final String dana = new SimpleDateFormat("dd", Locale.US).format(new Date());
        // As in the daily prompt, a missing key defaults to today, so the first launch only stores
        // the day. Only the two-digit day of the month is compared: a stored "05" matches today's
        // "05" in any month.
        String poslednjeDirect = prefs.getString("poslednje_otvaranje_direct", dana);
        if (dana.equals(poslednjeDirect))
        {
            prefs.edit().putString("poslednje_otvaranje_direct", dana).apply();
            return;
        }

        //cacheValue datum first otvaranje session flag
        prefs.edit().putString("poslednje_otvaranje_direct", dana).apply();
        
        // The day is stored before the request, so a failed or unfinished review still counts as
        // this day's attempt.
        final ReviewManager manager = ReviewManagerFactory.create(this);
        
        manager.requestReviewFlow().addOnCompleteListener(task -> {
            // A successful request launches the review flow, whose completion goes to an empty
            // handler. A failed request falls back to the app's own rating dialog, which returns
            // at once if the player has already rated.
            if (task.isSuccessful())
            {
                ReviewInfo reviewInfo = (ReviewInfo) task.getResult();
                manager.launchReviewFlow(PocetnaActivity.this, reviewInfo).addOnCompleteListener(flowTask -> placeholder(flowTask));
            } else
            {
                showRatingPrompt();
            }
        });
    }

    //method for daily dialog
    private void showDailyPrompt()
    {

        //check date last day
        final String dana = new SimpleDateFormat("dd", Locale.US).format(new Date());
        // The default is today, so the very first launch only stores the day; the dialog needs a
        // stored day that differs from today. Otherwise only the cancel button stores the day.
        String poslednje = prefs.getString("poslednje_prikazivanje", dana);
        if (dana.equals(poslednje))
        {
            prefs.edit().putString("poslednje_prikazivanje", dana).apply();
            return;
        }

        // Reached only when the stored day differs from today.
        final String appName = getString(R.string.daily_message);
        AlertDialog.Builder adb = new AlertDialog.Builder(PocetnaActivity.this);
        adb.setTitle(getString(R.string.rate_app));
        adb.setMessage(appName);
        adb.setIcon(R.mipmap.ic_launcher);
        // Opens the store page from the package_name resource, falling back to the web address
        // when the market scheme fails.
        adb.setPositiveButton(getString(R.string.rate_app), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id)
            {
                MainActivity.soundManager.playSound(SoundManager.SoundEffect.KLIK);
                Intent goToMarket = new Intent(Intent.ACTION_VIEW);
                try
                {
                    goToMarket.setData(Uri.parse("market://details?id=" + PocetnaActivity.this.getString(R.string.package_name)));
                    startActivity(goToMarket);
                } catch (Exception e)
                {
                    goToMarket.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + PocetnaActivity.this.getString(R.string.package_name)));
                    startActivity(goToMarket);
                }
                dialog.cancel();
            }
        });
        adb.setNegativeButton(getString(R.string.otkazati_review), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id)
            {
                MainActivity.soundManager.playSound(SoundManager.SoundEffect.KLIK);
                // Of the two buttons only this one stores the day; the rate button leaves it unchanged.
                prefs.edit().putString("poslednje_prikazivanje", dana).apply();
                dialog.cancel();
            }
        });
        // Not cancelable, so back or an outside tap cannot dismiss it without a choice.
        adb.setCancelable(false);
        adb.show();
    }

    private AdSize getAdSize() {
        DisplayMetrics outMetrics = getResources().getDisplayMetrics();
        // Width in dp, truncated. Example: a 1080-pixel-wide screen at density 2.625 gives 1080 /
        // 2.625 = 411.
        int adWidth = (int) (outMetrics.widthPixels / outMetrics.density);

        // ad size for the screen width in dp
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getApplicationContext(), adWidth);

    }

    //center toast
    protected void showCenteredToast(String message){
        // The null check covers the first call, before any toast has been shown.
        if (lastToast != null) lastToast.cancel();
        Toast toast = Toast.makeText(PocetnaActivity.this, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0,0);
        toast.show();
        lastToast = toast;
    }

    /**
     * apply writes to disk in the background, while reads through prefs see the new value straight
     * away.
     */
    private void saveInt(String key, int value)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    private void saveString(String kljuc, String vrednost)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(kljuc, vrednost);
        editor.apply();
    }

    /**
     * Returns an empty string when the key was never saved, so the name field starts blank.
     */
    private String getSavedString(String kljuc)
    {
        return prefs.getString(kljuc, "");
    }

    /**
     * Records which permission is pending, so the launcher callback can recognize a notification
     * denial, then shows the system request.
     */
    private void requestPermission(String permission)
    {
        dozvola = permission;
        requestPermissionLauncher.launch(permission);
    }

    /**
     * When no view has focus, getCurrentFocus returns null and the resulting exception is
     * swallowed, so the call simply does nothing.
     */
    private void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        try{
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }catch(Exception e){
        }
    }
}
