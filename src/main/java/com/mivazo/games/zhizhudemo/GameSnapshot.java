package com.mivazo.games.zhizhudemo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Sent through a Parcel as nine values; writeToParcel and CREATOR must handle them in the same
 * order.
 */
public class GameSnapshot implements Parcelable {
    protected Player firstStone;
    protected Player secondStone;
    protected int rank;
    protected boolean selected;
    protected boolean checked;
    protected boolean done;
    protected String label;
    protected CellState color;
    protected int lastMove;

    protected enum CellState {
        WHITE, BLACK, RED, GREEN, NOTHING, INVALID, MARK
    }

    public GameSnapshot() {
        CellState initialColor;
        // The colour below starts equal to the first stone's colour, WHITE.
        firstStone = new Player(initialColor = CellState.WHITE);
        secondStone = new Player(CellState.BLACK);
        rank = -1;

        selected = false;
        checked = false;
        done = false;

        label = "Initial";
        color = initialColor;
        lastMove = -1;
    }

    public static final Parcelable.Creator<GameSnapshot> CREATOR
            = new Parcelable.Creator<GameSnapshot>() {
        @Override
        public GameSnapshot createFromParcel(Parcel in) {
            // Every field set by the default constructor is overwritten below.
            GameSnapshot ret = new GameSnapshot();
            ret.firstStone = (Player)in.readValue(GameSnapshot.class.getClassLoader());
            ret.secondStone = (Player)in.readValue(GameSnapshot.class.getClassLoader());
            // These casts unbox, and writeToParcel always writes boxed primitives, so a parcel it
            // produced never yields null here.
            ret.rank = (Integer) in.readValue(GameSnapshot.class.getClassLoader());
            ret.selected = (Boolean) in.readValue(GameSnapshot.class.getClassLoader());
            ret.checked = (Boolean) in.readValue(GameSnapshot.class.getClassLoader());
            ret.done = (Boolean) in.readValue(GameSnapshot.class.getClassLoader());
            // A null label is written and read back as null.
            ret.label = (String) in.readValue(GameSnapshot.class.getClassLoader());
            ret.color = (CellState)in.readValue(GameSnapshot.class.getClassLoader());
            ret.lastMove = (Integer)  in.readValue(GameSnapshot.class.getClassLoader());
            return ret;
        }

        @Override
        public GameSnapshot[] newArray(int size) {
            throw new UnsupportedOperationException();
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order here must match the reads in CREATOR.
        out.writeValue(firstStone);
        out.writeValue(secondStone);
        out.writeValue(rank);
        out.writeValue(selected);
        out.writeValue(checked);
        out.writeValue(done);
        out.writeValue(label);
        out.writeValue(color);
        out.writeValue(lastMove);
    }
}
