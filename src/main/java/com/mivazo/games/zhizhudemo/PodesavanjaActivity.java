/*
 * Settings screen that edits three integer preferences held in fields: "level" (0 to 4), and
 * "remi_mode" and "sound_mode" (0 or 1). They are written to storage only when accept is pressed.
 * It uses the same preferences file as MainActivity and its static soundManager, so MainActivity
 * must be created first. Any edit sets changed, which makes close or back show a confirmation
 * panel instead of leaving. Every exit returns RESULT_OK, which MainActivity routes back to the
 * home screen. A banner sized to the screen width spins into view when it loads, unless the screen
 * is paused.
 */
package com.mivazo.games.zhizhudemo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;

public class PodesavanjaActivity extends FragmentActivity {

    /**
     * Converts the pixel width to dp for the adaptive banner. For example, 1080 px at density 2.75
     * gives 392 dp.
     */
    private AdSize getAdSize() {
        // Determine the screen width to use for the ad width.
        DisplayMetrics outMetrics = getResources().getDisplayMetrics();

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // poziv kad hoces adaptive bannere
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getApplicationContext(), adWidth);
    }

    /**
     * Confirmation overlay. It is shown when leaving with unsaved edits, and its yes and no
     * buttons resolve it.
     */
    ConstraintLayout panel;
    SharedPreferences preferences;

    private int getPrefInt(String prefName) {
        return preferences.getInt(prefName, 0);
    }

    TextView levelLabel;
    int level = 0;
    int remiMode = 0;
    int soundMode = 0;
    /**
     * Set by any toggle or level step, even one that returns to the starting value. It is never
     * cleared, so any edit later triggers the confirmation panel.
     */
    private boolean changed = false;

    /**
     * apply() updates the in-memory preferences at once, so loadSoundSetting can reread the new
     * mode immediately.
     */
    private void persistSettings() {
        putPrefInt("level", level);
        putPrefInt("remi_mode", remiMode);
        putPrefInt("sound_mode", soundMode);
        MainActivity.soundManager.loadSoundSetting();
    }

    /**
     * Brings the view above its siblings so the spin is not hidden. The 1.85 overshoot carries it
     * past the target before it settles. withLayer draws it on a hardware layer while it moves.
     */
    private void animateView(View view, float angle, int duration) {

        view.bringToFront();

        ViewCompat
                .animate(view)
                .rotation(angle) // degrees
                .setInterpolator(new OvershootInterpolator(1.85f))
                .setDuration(duration) // ms
                .withLayer()
                .start();
    }

    /**
     * Set in onPause and cleared in onResume, so an ad that loads while the screen is hidden does
     * not animate.
     */
    private boolean paused = false;

    private void putPrefInt(String prefName, int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(prefName, value);
        editor.apply();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferences = getSharedPreferences(getPackageName() + "_preferences", Context.MODE_PRIVATE);

        setContentView(R.layout.activity_podesavanja);

        LinearLayout adContainer = (LinearLayout) findViewById(R.id.ad_container);

        // Create a new ad view.
        BaseAdView adView = new AdView(getApplicationContext());
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adContainer.addView(adView);

        // Build adClient requests.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Initiate a generic request to load it with an ad.
        adView.setAdSize(getAdSize());
        adView.loadAd(adRequest);

        // Resets the X tilt, then spins to 360° over 2000 ms.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (!paused) {
                    adContainer.setRotationX(0);
                    animateView(adContainer, 360, 2000);
                }
            }
        });

        level = getPrefInt("level");
        remiMode = getPrefInt("remi_mode");
        soundMode = getPrefInt("sound_mode");

        Typeface boldTypeface = ResourcesCompat.getFont(this, R.font.font_bold);
        Typeface lightTypeface = ResourcesCompat.getFont(this, R.font.font_light);

        TextView gameLabel = findViewById(R.id.game_label);
        gameLabel.setTypeface(boldTypeface);

        TextView levelText = findViewById(R.id.level_text);
        levelText.setTypeface(lightTypeface);

        TextView remiText = findViewById(R.id.remi_text);
        remiText.setTypeface(lightTypeface);

        levelLabel = findViewById(R.id.level_label);
        levelLabel.setTypeface(lightTypeface);

        // The level index is zero-based while resource names start at 1, so level 0 shows
        // "level_1".
        int resourceId = getResources().getIdentifier("level_" + (level + 1), "string", getPackageName());
        levelLabel.setText(getString(resourceId));

        TextView soundText = findViewById(R.id.sound_text);
        soundText.setTypeface(lightTypeface);

        TextView submitText = findViewById(R.id.submit_text);
        submitText.setTypeface(lightTypeface);

        ImageButton prevButton = findViewById(R.id.prev_button);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lower bound returns before the click sound, so a press at level 0 is silent
                // and does not mark a change.
                if (level <= 0) return;
                MainActivity.soundManager.playSound(SoundManager.SoundEffect.KLIK);
                changed = true;
                level = level - 1;
                int resourceId = getResources().getIdentifier("level_" + (level + 1), "string", getPackageName());
                levelLabel.setText(getString(resourceId));
            }
        });

        ImageButton nextButton = findViewById(R.id.next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cap of 4 limits labels to "level_1" through "level_5", the range that
                // resource names built this way cover.
                if (level >= 4) return;
                MainActivity.soundManager.playSound(SoundManager.SoundEffect.KLIK);
                changed = true;
                level = level + 1;
                int resourceId = getResources().getIdentifier("level_" + (level + 1), "string", getPackageName());
                levelLabel.setText(getString(resourceId));
            }
        });

        ImageButton remiButton = findViewById(R.id.remi_button);
        remiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.soundManager.playSound(SoundManager.SoundEffect.KLIK);
                if (remiMode == 0)
                    remiMode = 1;
                else
                    remiMode = 0;

                changed = true;

                int resourceId = remiMode == 0 ? R.drawable.switch_off : R.drawable.switch_on;
                remiButton.setImageResource(resourceId);
            }
        });
        // Initial switch image reflects the stored mode before any tap.
        resourceId = remiMode == 0 ? R.drawable.switch_off : R.drawable.switch_on;
        remiButton.setImageResource(resourceId);

        ImageButton soundButton = findViewById(R.id.sound_button);
        soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.soundManager.playSound(SoundManager.SoundEffect.KLIK);
                // Playback changes immediately, while the new mode is saved only on accept.
                if (soundMode == 0) {
                    soundMode = 1;
                    MainActivity.soundManager.playSoundForced(SoundManager.SoundEffect.POCETNA_MELODIJA);
                } else {
                    soundMode = 0;
                    MainActivity.soundManager.pauseMusic();
                }

                changed = true;

                int resourceId = soundMode == 0 ? R.drawable.switch_off : R.drawable.switch_on;
                soundButton.setImageResource(resourceId);
            }
        });
        resourceId = (soundMode == 0) ? R.drawable.switch_off : R.drawable.switch_on;
        soundButton.setImageResource(resourceId);

        ImageButton closeButton = findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.soundManager.playSound(SoundManager.SoundEffect.KLIK);
                // With edits pending, the panel is shown and the screen stays open.
                if (changed) {
                    panel.setVisibility(View.VISIBLE);
                } else {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }
        });

        ImageButton acceptButton = findViewById(R.id.accept_button);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.soundManager.playSound(SoundManager.SoundEffect.KLIK);
                persistSettings();
                setResult(Activity.RESULT_OK);
                finish();
            }
        });

        // Setting a listener, even null, makes the panel clickable, so taps on it do not fall
        // through to the buttons behind.
        panel = findViewById(R.id.panel);
        panel.setOnClickListener(null);

        ImageButton nocButton = findViewById(R.id.no_button);
        nocButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.soundManager.playSound(SoundManager.SoundEffect.KLIK);
                panel.setVisibility(View.GONE);
            }
        });

        // Leaves without calling persistSettings, so the edits are discarded.
        ImageButton daButton = findViewById(R.id.yes_button);
        daButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.soundManager.playSound(SoundManager.SoundEffect.KLIK);
                panel.setVisibility(View.GONE);
                setResult(Activity.RESULT_OK);
                finish();
            }
        });

        // Plays the opening melody when the screen opens.
        MainActivity.soundManager.playSound(SoundManager.SoundEffect.POCETNA_MELODIJA);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Back first hides a visible panel. If there are edits, it opens the panel; otherwise it
     * finishes with RESULT_OK. Every first press plays the click, and key repeats skip all of
     * this.
     */
    @SuppressLint("GestureBackNavigation")
    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getRepeatCount() == 0) {
                MainActivity.soundManager.playSound(SoundManager.SoundEffect.KLIK);
                if (panel.getVisibility() == View.VISIBLE) {
                    panel.setVisibility(View.GONE);
                    return true;
                }
                if (changed) {
                    panel.setVisibility(View.VISIBLE);
                    return true;
                }
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        // Clearing before super matches onPause, which sets the flag before super.
        paused = false;
        super.onResume();
    }

    @Override
    public void onPause() {
        paused = true;
        super.onPause();
    }

}
