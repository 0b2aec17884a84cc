package com.mivazo.games.zhizhudemo;

import android.os.Handler;
import android.os.Looper;

import m1.k_2;

/**
 * Loads and shows one app open ad for the splash screen. Failure, dismissal and the timeout all
 * lead to AnimacijaActivity opening MainActivity.
 */
public class AppOpenManager implements androidx.lifecycle.l_2 {
    private o1.a_2 appOpenAd = null;

    public boolean isShowing = false;
    public boolean adAttempted = false;

    public Handler handler = new Handler(Looper.getMainLooper());

    private final AnimacijaActivity activity;

    private o1.a_2.a_3 loadCallback;

    public AppOpenManager(AnimacijaActivity animacijaActivity) {
        this.activity = animacijaActivity;
    }

    public void loadAd() {
        // An ad already held is not reloaded.
        if (isAdAvailable()) {
            return;
        }

        loadCallback =
                new o1.a_2.a_3() {
                    @Override
                    public void a(m1.l_2 adError) {
                        adAttempted = true;
                        activity.waitThenGoMain();
                    }

                    @Override
                    public void b(Object ad) {
                        onAdLoaded((o1.a_2) ad);
                    }

                    /**
                     * Called when fetch is complete.
                     *
                     * @param ad the loaded app open ad.
                     */
                    public void onAdLoaded(o1.a_2 ad) {
                        appOpenAd = ad;
                        activity.showAppOpenAd();
                    }
                };

        m1.f_2 request = new m1.f_2.a_2().d(15000).c();
        o1.a_2.c(activity, "YOUR_APP_OPEN_AD_UNIT_ID", request, loadCallback);

        // Fallback: if no ad has arrived after 16 s (1 s past the 15000 given to the request),
        // MainActivity opens directly. Any exception from the handover is discarded.
        handler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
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
        if (isShowing || !isAdAvailable()) {
            return;
        }

        k_2 fullScreenContentCallback =
                new k_2() {
                    @Override
                    public void b() {
                        // Clearing the ad lets isAdAvailable report false, so the same ad is not
                        // shown twice.
                        appOpenAd = null;
                        isShowing = false;
                        activity.waitThenGoMain();
                    }

                    @Override
                    public void c(m1.a_2 adError) {
                        adAttempted = true;
                        activity.waitThenGoMain();
                    }

                    @Override
                    public void e() {
                        isShowing = true;
                    }
                };

        appOpenAd.d(fullScreenContentCallback);
        appOpenAd.e(activity);
    }
}
