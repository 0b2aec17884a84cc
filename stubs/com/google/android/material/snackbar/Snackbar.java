// Stand-in for com.google.android.material.snackbar.Snackbar (Material Components): a bar with the
// text and one action button, added at the bottom of the given layout.
package com.google.android.material.snackbar;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class Snackbar {
    public static final int LENGTH_INDEFINITE = -2;

    private final ViewGroup parent;
    private final LinearLayout bar;
    private final TextView text;
    private final Button action;

    private Snackbar(ViewGroup parent, CharSequence message) {
        this.parent = parent;
        bar = new LinearLayout(parent.getContext());
        text = new TextView(parent.getContext());
        text.setText(message);
        action = new Button(parent.getContext());
        action.setVisibility(View.GONE);
        bar.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(action);
    }

    /** The bar stays until its action is tapped; durations other than LENGTH_INDEFINITE are not used. */
    public static Snackbar make(View view, CharSequence text, int duration) {
        // Takes the view itself as the parent when it is a ViewGroup, or else its direct parent.
        // Material Components instead walks up the tree to a CoordinatorLayout or the window's
        // content frame.
        return new Snackbar(view instanceof ViewGroup ? (ViewGroup) view : (ViewGroup) view.getParent(), text);
    }

    public Snackbar setAction(CharSequence label, final View.OnClickListener listener) {
        action.setText(label);
        action.setVisibility(View.VISIBLE);
        action.setOnClickListener(v -> {
            listener.onClick(v);
            parent.removeView(bar);
        });
        return this;
    }

    public Snackbar setBackgroundTint(int color) {
        bar.setBackgroundColor(color);
        return this;
    }

    public Snackbar setActionTextColor(int color) {
        action.setTextColor(color);
        return this;
    }

    public Snackbar setTextColor(int color) {
        text.setTextColor(color);
        return this;
    }

    public void show() {
        parent.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }
}
