/*
 * Decodes five piece images once, when the object is built, and scales each to a square sized from
 * the activity's screen width. getBitmap then hands out the prescaled bitmap that matches a cell
 * state, so drawing code never rescales.
 */
package com.mivazo.games.zhizhudemo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class PieceBitmaps {
    private GameModeActivity activity;
    private final Bitmap blackBitmap;
    private final Bitmap whiteBitmap;
    private final Bitmap greenBitmap;
    private final Bitmap redBitmap;
    private final Bitmap markBitmap;

    /**
     * Scales to an exact square of the given side, with filtering on.
     */
    private Bitmap scaleBitmap(int resourceId, int size) {//pravilna velicina je 95%
        var bitmap = BitmapFactory.decodeResource(activity.getResources(), resourceId);
        return Bitmap.createScaledBitmap(bitmap, size, size, true);
    }

    /**
     * Any state other than these five returns null; state must be non-null because equals is
     * called on it.
     */
    public Bitmap getBitmap(GameSnapshot.CellState state) {
        if (state.equals(GameSnapshot.CellState.BLACK)) return blackBitmap;
        if (state.equals(GameSnapshot.CellState.WHITE)) return whiteBitmap;
        if (state.equals(GameSnapshot.CellState.GREEN)) return greenBitmap;
        if (state.equals(GameSnapshot.CellState.RED)) return redBitmap;
        if (state.equals(GameSnapshot.CellState.MARK)) return markBitmap;
        return null;
    }

    public PieceBitmaps(GameModeActivity activity) {
        this.activity = activity;
        var n = 21;
        var defaultScale=0.95F;
        // Integer division first, then 95%: a 1080 px screen gives 1080/21 = 51, times 0.95 =
        // 48.45, truncated to 48 px.
        var defaultPieceSize = (int) ((activity.screenWidth / n) * defaultScale);

        blackBitmap = scaleBitmap(R.drawable.g, defaultPieceSize);//prikazane velicine prescaliraj
        whiteBitmap = scaleBitmap(R.drawable.k, defaultPieceSize);
        greenBitmap = scaleBitmap(R.drawable.h, defaultPieceSize);
        redBitmap = scaleBitmap(R.drawable.j, defaultPieceSize);
        markBitmap = scaleBitmap(R.drawable.i, defaultPieceSize);
    }
}
