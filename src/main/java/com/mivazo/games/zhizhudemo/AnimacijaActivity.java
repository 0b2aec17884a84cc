/*
 * Splash screen that plays a staged logo animation on a background thread while consent and the
 * app open ad are handled through AppOpenManager. onCreate starts the consent update, and every
 * path out of it ends in appOpenManager.loadAd(). The ad callbacks then call showAppOpenAd or
 * waitThenGoMain. Both of those poll the volatile animationDone flag, so neither the ad nor the
 * switch to MainActivity happens before the animation thread finishes. openMainActivity reaches
 * into the manager's public isShowing and handler fields to block later ad display and cancel the
 * pending fallback.
 */
package com.mivazo.games.zhizhudemo;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

public class AnimacijaActivity extends androidx.appcompat.app.AppCompatActivity {

    private AppOpenManager appOpenManager;
    /**
     * Written by the animation thread and read by the polling threads. Being volatile makes the
     * write visible to them without locking.
     */
    private volatile boolean animationDone = false;

    private ConsentInformation consentInfo;
    private ConsentForm consentForm;

    /**
     * Checks once per second, sleeping before each check, for at most 10 checks. If the animation
     * has finished, MainActivity is opened on the UI thread. If the flag is still false after
     * about 10 seconds, the thread ends and does nothing.
     */
    public void waitThenGoMain() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < 10; i++) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }

                    if (AnimacijaActivity.this.animationDone) {
                        AnimacijaActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AnimacijaActivity.this.openMainActivity();
                            }
                        });
                        return;
                    }
                }
            }
        }).start();
    }

    /**
     * Same polling as waitThenGoMain, but it checks before sleeping, so a finished animation shows
     * the ad at once. The show call is posted to the UI thread, and showAd itself returns early if
     * an ad is showing or none is loaded.
     */
    public void showAppOpenAd() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < 10; i++) {
                    if (AnimacijaActivity.this.animationDone) {
                        AnimacijaActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AnimacijaActivity.this.appOpenManager.showAd();
                            }
                        });
                        return;
                    }

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }).start();
    }

    /**
     * Raises alpha to 1 from whatever value the view starts with, so the view only appears if the
     * layout starts it transparent. bringToFront makes it draw above its siblings. withLayer uses
     * a hardware layer while the animation runs.
     */
    public void fadeInView(View view, int duration) {
        view.bringToFront();
        ViewCompat.animate(view).alpha(1.0f).setDuration(duration).withLayer().start();
    }

    /**
     * x and y are absolute positions inside the parent, not offsets. DecelerateInterpolator with
     * factor 1.5 makes the motion start fast and ease into the target.
     */
    public void slideInView(ImageView view, int x, int y, int duration) {
        view.bringToFront();

        ViewCompat.animate(view)
                .x(x)
                .y(y)
                .alpha(1.0f)
                .setInterpolator(new DecelerateInterpolator(1.5f))
                .setDuration(duration)
                .withLayer()
                .start();
    }

    /**
     * When the form fails to load, or the status does not require the form, the ad load still goes
     * ahead, so the splash never waits on consent alone.
     */
    public void showConsentForm() {
        UserMessagingPlatform.loadConsentForm(
                this,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm loadedForm) {
                        consentForm = loadedForm;

                        // status 2: the loaded form has to be shown
                        if (consentInfo.getConsentStatus() == 2) {
                            loadedForm.show(AnimacijaActivity.this, new ConsentForm.OnConsentFormDismissedListener() {
                                @Override
                                public void onConsentFormDismissed(FormError error) {
                                    // Loads the form again after it closes, so the status is
                                    // checked anew. This repeats while getConsentStatus() still reports 2.
                                    showConsentForm();
                                }
                            });
                        } else {
                            appOpenManager.loadAd();
                        }
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(FormError error) {
                        appOpenManager.loadAd();
                    }
                }
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The completion listener is empty, so the ad load further down does not wait for
        // initialization to finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // Created before the consent request so that every consent callback can call loadAd on it.
        appOpenManager = new AppOpenManager(this);

        setContentView(R.layout.animation);

        // Marks the request as not coming from a user under the age of consent.
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        consentInfo = UserMessagingPlatform.getConsentInformation(this);

        consentInfo.requestConsentInfoUpdate(
                this,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        // A form is loaded only when the consent SDK says one is available.
                        // Otherwise the flow goes straight to loading the ad.
                        if (consentInfo.isConsentFormAvailable()) {
                            showConsentForm();
                        } else {
                            appOpenManager.loadAd();
                        }
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError error) {
                        // A failed consent update still loads the ad, so the flow continues to
                        // MainActivity.
                        appOpenManager.loadAd();
                    }
                }
        );
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Converts dp offsets to pixels. For example, at density 2.0, 62 dp becomes 124 px.
        final float density = getResources().getDisplayMetrics().density;
        Thread animationThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Short pause before the view lookups below. All later view changes are posted
                    // to the UI thread, and the sleeps between steps match each animation's
                    // duration so the steps run one after another.
                    Thread.sleep(100);
                } catch (InterruptedException ignored) {
                }

                final ImageView baseImage = (ImageView) AnimacijaActivity.this.findViewById(R.id.splashBase);
                final ImageView leftImage = (ImageView) AnimacijaActivity.this.findViewById(R.id.splashLeft);
                final ImageView middleImage = (ImageView) AnimacijaActivity.this.findViewById(R.id.splashMiddle);
                final ImageView rightImage = (ImageView) AnimacijaActivity.this.findViewById(R.id.splashRight);
                final TextView titleText = (TextView) AnimacijaActivity.this.findViewById(R.id.splashTitle);

                // Views may only be changed on the UI thread.
                AnimacijaActivity.this.runOnUiThread(() -> titleText.setTypeface(
                        ResourcesCompat.getFont(AnimacijaActivity.this.getApplicationContext(), R.font.heading)
                ));

                AnimacijaActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AnimacijaActivity.this.fadeInView(baseImage, 600);
                    }
                });

                try {
                    Thread.sleep(600);
                } catch (InterruptedException ignored) {
                }

                AnimacijaActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Centers the left image on the base image, then moves it 62 dp to the
                        // left and 2 dp up. Example at density 2: base left 100, width 400, image
                        // width 80 gives x = 100 + 200 - 40 - 124 = 136. Positions are read inside
                        // the UI runnable, after the base image has faded in.
                        AnimacijaActivity.this.slideInView(
                                leftImage,
                                baseImage.getLeft()
                                        + baseImage.getWidth() / 2
                                        - leftImage.getWidth() / 2
                                        - (int) (62.0f * density),
                                baseImage.getTop()
                                        + baseImage.getHeight() / 2
                                        - leftImage.getHeight() / 2
                                        - (int) (2.0f * density),
                                800
                        );
                    }
                });

                try {
                    Thread.sleep(800);
                } catch (InterruptedException ignored) {
                }

                AnimacijaActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The middle image is centered horizontally on the base with no sideways
                        // offset. It uses the same vertical target as the left image.
                        AnimacijaActivity.this.slideInView(
                                middleImage,
                                baseImage.getLeft()
                                        + baseImage.getWidth() / 2
                                        - middleImage.getWidth() / 2,
                                baseImage.getTop()
                                        + baseImage.getHeight() / 2
                                        - leftImage.getHeight() / 2
                                        - (int) (2.0f * density),
                                800
                        );
                    }
                });

                try {
                    Thread.sleep(800);
                } catch (InterruptedException ignored) {
                }

                AnimacijaActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Mirror of the left image: the horizontal offset is +62 dp, so the right
                        // image ends up to the right of center.
                        AnimacijaActivity.this.slideInView(
                                rightImage,
                                baseImage.getLeft()
                                        + baseImage.getWidth() / 2
                                        - rightImage.getWidth() / 2
                                        + (int) (62.0f * density),
                                baseImage.getTop()
                                        + baseImage.getHeight() / 2
                                        - leftImage.getHeight() / 2
                                        - (int) (2.0f * density),
                                800
                        );
                    }
                });

                try {
                    Thread.sleep(800);
                } catch (InterruptedException ignored) {
                }

                AnimacijaActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AnimacijaActivity.this.fadeInView(titleText, 1500);
                    }
                });

                try {
                    Thread.sleep(1500);
                } catch (InterruptedException ignored) {
                }

                // Set only after the title fade's 1500 ms sleep. This adds up to about 4.6 seconds
                // after attachment, and from then on the polling threads act.
                AnimacijaActivity.this.animationDone = true;
            }
        });

        animationThread.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press is consumed, so back does nothing on the splash screen. Repeated
        // key events fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    public void openMainActivity() {
        // Setting isShowing makes any later showAd call return early. Clearing the handler drops
        // the delayed fallback posted by loadAd, so MainActivity is not opened twice from there.
        appOpenManager.isShowing = true;
        appOpenManager.handler.removeCallbacksAndMessages(null);

        Intent mainIntent = new Intent(this, MainActivity.class);
        // CLEAR_TOP removes any activities above an existing MainActivity in the task. finish()
        // then removes the splash itself.
        mainIntent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP
        );

        startActivity(mainIntent);
        finish();
    }
}
