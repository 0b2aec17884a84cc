/*
 * Shows the saved win counters, which are read from the app's private preferences, each with a
 * fixed key, and written into text views at creation. It also shows an anchored adaptive banner ad
 * that spins in once it has loaded. The exit button and the back key both play a click, return
 * RESULT_OK and close the screen. The paused flag is set in onPause and cleared in onResume, and
 * the ad callback reads it to skip the spin while the screen is not in the foreground.
 */
package com.mivazo.games.zhizhudemo;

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

import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;

public class StatistikaActivity extends FragmentActivity {
    SharedPreferences prefs;
    private boolean paused = false;

    /**
     * Converts the screen width from pixels to dp, e.g. 1080 px at density 2.75 gives 392 dp, and
     * asks for the adaptive banner size for the current orientation at that width.
     */
    private AdSize getAdSize() {
        DisplayMetrics outMetrics = getResources().getDisplayMetrics();
        float density = outMetrics.density;
        float adWidthPixels = outMetrics.widthPixels;
        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getApplicationContext(), adWidth);
    }

    /**
     * A key that was never written returns 0, so missing counters show as 0.
     */
    private int getWinCount(String preferenceKey) {
        return prefs.getInt(preferenceKey, 0);
    }

    /**
     * bringToFront keeps the spinning view drawn above its siblings. An overshoot tension of 1.85
     * swings past the target angle before settling, and withLayer draws the view on a hardware
     * layer during the animation.
     */
    private void animateRotation(View view, float angle, int duration) {
        view.bringToFront();
        ViewCompat.animate(view).rotation(angle).setInterpolator(new OvershootInterpolator(1.85F))
                .setDuration(duration).withLayer().start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String packageName = this.getPackageName();
        // Counters come from the private preferences file named after the package with the suffix
        // _preferences.
        prefs = this.getSharedPreferences(packageName + "_preferences", MODE_PRIVATE);
        setContentView(R.layout.g);
        //dodaj adBannera
        final LinearLayout adContainer = findViewById(R.id.L0);
        BaseAdView adView = new AdView(this.getApplicationContext());
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        adContainer.addView(adView);
        AdRequest.Builder builder = new AdRequest.Builder();
        AdRequest adRequest = builder.build();
        AdSize adSize = getAdSize();
        // The ad size must be set before loadAd is called, as the ads library requires.
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The load callback can arrive after the user has left the screen, so the spin
                // only starts while the activity is resumed.
                if (paused) return;//ako nije vec pritisnuto vracanje nazad
                adContainer.setRotationX(0F);
                animateRotation(adContainer, 360F, 2000);
            }
        });
        //postavi fontove
        Typeface fontPath1 = ResourcesCompat.getFont(this, R.font.a);
        Typeface fontPath2 = ResourcesCompat.getFont(this, R.font.b);
        TextView myTextView = this.findViewById(R.id.m1);
        TextView myTextView1 = this.findViewById(R.id.o1);
        TextView myTextView2 = this.findViewById(R.id.F0);
        TextView myTextView3 = this.findViewById(R.id.t1);
        TextView myTextView4 = this.findViewById(R.id.N0);

        // From here the views come in threes: a label that only gets a font, then the player's
        // count, then the opponent's count.
        TextView myTextView5 = this.findViewById(R.id.i0);
        TextView myTextView6 = this.findViewById(R.id.j0);
        TextView myTextView7 = this.findViewById(R.id.h0);

        TextView myTextView8 = this.findViewById(R.id.l0);
        TextView myTextView9 = this.findViewById(R.id.m0);
        TextView myTextView10 = this.findViewById(R.id.k0);

        TextView myTextView11 = this.findViewById(R.id.o0);
        TextView myTextView12 = this.findViewById(R.id.p0);
        TextView myTextView13 = this.findViewById(R.id.n0);

        TextView myTextView14 = this.findViewById(R.id.r0);
        TextView myTextView15 = this.findViewById(R.id.s0);
        TextView myTextView16 = this.findViewById(R.id.q0);

        TextView myTextView17 = this.findViewById(R.id.u0);
        TextView myTextView18 = this.findViewById(R.id.v0);
        TextView myTextView19 = this.findViewById(R.id.t0);

        TextView myTextView20 = this.findViewById(R.id.x0);
        TextView myTextView21 = this.findViewById(R.id.y0);
        TextView myTextView22 = this.findViewById(R.id.w0);

        TextView myTextView23 = this.findViewById(R.id.D0);
        TextView myTextView24 = this.findViewById(R.id.E0);
        TextView myTextView25 = this.findViewById(R.id.C0);

        TextView myTextView26 = this.findViewById(R.id.A0);
        TextView myTextView27 = this.findViewById(R.id.B0);
        TextView myTextView28 = this.findViewById(R.id.z0);

        myTextView.setTypeface(fontPath1);
        myTextView1.setTypeface(fontPath2);
        myTextView2.setTypeface(fontPath2);
        myTextView3.setTypeface(fontPath2);
        myTextView4.setTypeface(fontPath2);
        myTextView5.setTypeface(fontPath2);
        myTextView6.setTypeface(fontPath2);
        // Five local groups follow with keys ending _lok_0 to _lok_4, then friend, network and
        // session groups, each with its own key pair.
        myTextView6.setText(String.valueOf(getWinCount("pobedio_igrac_lok_0")));
        myTextView7.setTypeface(fontPath2);
        myTextView7.setText(String.valueOf(getWinCount("pobedio_cpu_lok_0")));

        myTextView8.setTypeface(fontPath2);
        myTextView9.setTypeface(fontPath2);
        myTextView9.setText(String.valueOf(getWinCount("pobedio_igrac_lok_1")));
        myTextView10.setTypeface(fontPath2);
        myTextView10.setText(String.valueOf(getWinCount("pobedio_cpu_lok_1")));

        myTextView11.setTypeface(fontPath2);
        myTextView12.setTypeface(fontPath2);
        myTextView12.setText(String.valueOf(getWinCount("pobedio_igrac_lok_2")));
        myTextView13.setTypeface(fontPath2);
        myTextView13.setText(String.valueOf(getWinCount("pobedio_cpu_lok_2")));

        myTextView14.setTypeface(fontPath2);
        myTextView15.setTypeface(fontPath2);
        myTextView15.setText(String.valueOf(getWinCount("pobedio_igrac_lok_3")));
        myTextView16.setTypeface(fontPath2);
        myTextView16.setText(String.valueOf(getWinCount("pobedio_cpu_lok_3")));

        myTextView17.setTypeface(fontPath2);
        myTextView18.setTypeface(fontPath2);
        myTextView18.setText(String.valueOf(getWinCount("pobedio_igrac_lok_4")));
        myTextView19.setTypeface(fontPath2);
        myTextView19.setText(String.valueOf(getWinCount("pobedio_cpu_lok_4")));

        myTextView20.setTypeface(fontPath2);
        myTextView21.setTypeface(fontPath2);
        myTextView21.setText(String.valueOf(getWinCount("pobedio_igrac_vsfriend")));
        myTextView22.setTypeface(fontPath2);
        myTextView22.setText(String.valueOf(getWinCount("pobedio_prijatelj_vsfriend")));

        myTextView23.setTypeface(fontPath2);
        myTextView24.setTypeface(fontPath2);
        myTextView24.setText(String.valueOf(getWinCount("pobedio_igrac_net")));
        myTextView25.setTypeface(fontPath2);
        myTextView25.setText(String.valueOf(getWinCount("pobedio_prijatelj_net")));

        myTextView26.setTypeface(fontPath2);
        myTextView27.setTypeface(fontPath2);
        myTextView27.setText(String.valueOf(getWinCount("pobedio_igrac_sesija")));
        myTextView28.setTypeface(fontPath2);
        myTextView28.setText(String.valueOf(getWinCount("pobedio_protivnik_sesija")));

        ImageButton exitStatisticsButton = this.findViewById(R.id.E);
        // Same exit path as the back key: click sound, RESULT_OK, then finish.
        exitStatisticsButton.setOnClickListener(new View.OnClickListener() {//nastavi pritiskom na ikonu
            @Override
            public void onClick(View v) {
                MainActivity.soundManager.playSound(SoundManager.SoundEffect.KLIK);
                setResult(RESULT_OK);
                finish();
            }
        });
        // The start melody plays every time this screen is created.
        MainActivity.soundManager.playSound(SoundManager.SoundEffect.POCETNA_MELODIJA);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first press counts, because key repeats from a held back key have a repeat
        // count above 0 and are ignored.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            MainActivity.soundManager.playSound(SoundManager.SoundEffect.KLIK);
            setResult(RESULT_OK);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        paused = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        paused = false;
        super.onResume();
    }
}
