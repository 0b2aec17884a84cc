/*
 * Holds at most one loaded app open ad for the splash activity and connects the ad SDK callbacks
 * back to it. loadAd requests an ad. A successful load stores it and calls activity.showAppOpenAd,
 * while a failed load calls activity.waitThenGoMain. loadAd also posts a fallback on the main
 * looper that opens MainActivity if no ad has arrived within 16 seconds. showAd attaches
 * full-screen callbacks, and dismissal clears the stored ad and moves on to MainActivity.
 * isShowing and handler are public because AnimacijaActivity.openMainActivity changes them
 * directly.
 */
package com.mivazo.games.zhizhudemo;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

public class AppOpenManager implements androidx.lifecycle.LifecycleObserver {
    private AppOpenAd appOpenAd = null;

    /**
     * Set when the ad reports it is on screen and cleared when it is dismissed. It is also forced
     * true by openMainActivity to block later display.
     */
    public boolean isShowing = false;
    public boolean adAttempted = false;

    public Handler handler = new Handler(Looper.getMainLooper());

    private final AnimacijaActivity activity;

    private AppOpenAd.AppOpenAdLoadCallback loadCallback;

    public AppOpenManager(AnimacijaActivity animacijaActivity) {
        this.activity = animacijaActivity;
    }

    public void loadAd() {
        // Skips a new request while an ad is already held. Only a null check is used, so the age
        // of the ad is not considered.
        if (isAdAvailable()) {
            return;
        }

        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        adAttempted = true;
                        activity.waitThenGoMain();
                    }

                    /**
                     * Called when fetch is complete.
                     *
                     * @param ad the loaded app open ad.
                     */
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        appOpenAd = ad;
                        activity.showAppOpenAd();
                    }
                };

        // The request timeout is 15000 ms, and the fallback below fires 1000 ms after that, at
        // 16000 ms. This gives the load callback a chance to arrive first.
        AdRequest request = new AdRequest.Builder().setHttpTimeoutMillis(15000).build();
        AppOpenAd.load(activity, "YOUR_APP_OPEN_AD_UNIT_ID", request, loadCallback);

        handler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Runs only if no ad was stored by then. Any exception from opening
                            // the activity is swallowed.
                            if (!isAdAvailable()) {
                                activity.openMainActivity();
                            }
                        } catch (Exception ex) {
                        }
                    }
                },
                15000 + 1000
        );
    }

    /**
     * Returns is an app open ad is ready to be displayed.
     *
     * @return the status if an app open ad is available to present to the user.
     */
    public boolean isAdAvailable() {
        return appOpenAd != null;
    }

    /**
     * Shows the ad if one isn't already showing.
     */
    public void showAd() {
        // Prevents a second show while one is displayed and protects the dereference of appOpenAd
        // below.
        if (isShowing || !isAdAvailable()) {
            return;
        }

        FullScreenContentCallback fullScreenContentCallback =
                new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Clearing the ad makes isAdAvailable false, so a later loadAd call
                        // requests a fresh ad instead of returning early.
                        appOpenAd = null;
                        isShowing = false;
                        activity.waitThenGoMain();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        adAttempted = true;
                        activity.waitThenGoMain();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        isShowing = true;
                    }
                };

        appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
        appOpenAd.show(activity);
    }
}
