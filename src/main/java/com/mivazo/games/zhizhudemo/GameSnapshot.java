/*
 * Holds the saved settings of one game (two players, a replay position, opponent mode flags, a
 * label, a current colour and a win count) and carries them across Android Parcels. writeToParcel
 * writes nine values with writeValue, and CREATOR reads them back with readValue in that same
 * order, so adding or reordering a field means changing both methods together.
 */
package com.mivazo.games.zhizhudemo;

import android.os.Parcel;
import android.os.Parcelable;

public class GameSnapshot implements Parcelable {
    protected Player firstStone;
    protected Player secondStone;
    protected int replayIndex;
    protected boolean playsBlack;
    protected boolean vsFriend;
    protected boolean vsNetwork;
    protected String label;
    protected CellState color;
    protected int opponentWins;

    protected enum CellState {
        WHITE, BLACK, RED, GREEN, NOTHING, INVALID, MARK
    }

    /**
     * Defaults: the first player is WHITE, the second BLACK, and color starts equal to the first
     * player's colour; replayIndex and opponentWins both start at -1.
     */
    public GameSnapshot() {
        CellState initialColor;
        firstStone = new Player(initialColor = CellState.WHITE);
        secondStone = new Player(CellState.BLACK);
        replayIndex = -1;

        playsBlack = false;
        vsFriend = false;
        vsNetwork = false;

        label = "Initial";
        color = initialColor;
        opponentWins = -1;
    }

    public static final Parcelable.Creator<GameSnapshot> CREATOR
            = new Parcelable.Creator<GameSnapshot>() {
        @Override
        public GameSnapshot createFromParcel(Parcel in) {
            // Starts from the defaults, then overwrites every field; the casts unbox Integer and
            // Boolean values that were written from primitives.
            GameSnapshot ret = new GameSnapshot();
            ret.firstStone = (Player)in.readValue(GameSnapshot.class.getClassLoader());
            ret.secondStone = (Player)in.readValue(GameSnapshot.class.getClassLoader());
            ret.replayIndex = (Integer) in.readValue(GameSnapshot.class.getClassLoader());
            ret.playsBlack = (Boolean) in.readValue(GameSnapshot.class.getClassLoader());
            ret.vsFriend = (Boolean) in.readValue(GameSnapshot.class.getClassLoader());
            ret.vsNetwork = (Boolean) in.readValue(GameSnapshot.class.getClassLoader());
            ret.label = (String) in.readValue(GameSnapshot.class.getClassLoader());
            ret.color = (CellState)in.readValue(GameSnapshot.class.getClassLoader());
            ret.opponentWins = (Integer)  in.readValue(GameSnapshot.class.getClassLoader());
            return ret;
        }

        @Override
        public GameSnapshot[] newArray(int size) {
            // Array creation is not supported, so this Creator cannot back reads of GameSnapshot
            // arrays.
            throw new UnsupportedOperationException();
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeValue(firstStone);
        out.writeValue(secondStone);
        out.writeValue(replayIndex);
        out.writeValue(playsBlack);
        out.writeValue(vsFriend);
        out.writeValue(vsNetwork);
        out.writeValue(label);
        out.writeValue(color);
        out.writeValue(opponentWins);
    }
}
