/*
 * Shows SearchProgress calls as a percentage on the UI thread. The calls may come from search
 * worker threads.
 */
package shared;

import android.app.Activity;
import android.widget.TextView;

import common.SearchProgress;

/**
 * Shows how far the computer's search has got, in percent, in a text view.
 */
public class TimerDisplay implements SearchProgress {
    private final TextView view;
    private final Activity activity;
    private int total;
    private int done;

    public TimerDisplay(TextView view, Activity activity) {
        this.view = view;
        this.activity = activity;
    }

    @Override
    public synchronized void start(int total) {
        this.total = total;
        done = 0;
        show("0%");
    }

    @Override
    public synchronized void moveFinished() {
        // Synchronized because several workers report at once. For example, 7 of 20 shows 7*100/20
        // = 35%. Math.max keeps a total of zero from dividing by zero.
        done++;
        show(done * 100 / Math.max(total, 1) + "%");
    }

    @Override
    public void finish() {
        show("");
    }

    private void show(final String text) {
        activity.runOnUiThread(() -> view.setText(text));
    }
}
