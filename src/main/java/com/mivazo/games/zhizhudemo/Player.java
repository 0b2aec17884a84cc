package com.mivazo.games.zhizhudemo;

import java.io.Serializable;

/**
 * One side of a game. The id is -1 for a side played by a person and 0 to 4 for the computer at
 * that level.
 */
public class Player implements Serializable {
    private final GameSnapshot.CellState color;
    private int id;
    private int stonesInHand;
    private Player opponent;

    public Player(GameSnapshot.CellState color) {
        this.color = color;
    }

    public GameSnapshot.CellState getColor() {
        return color;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getStonesInHand() {
        return stonesInHand;
    }

    public void setStonesInHand(int stonesInHand) {
        this.stonesInHand = stonesInHand;
    }

    public Player getOpponent() {
        return opponent;
    }

    public void setOpponent(Player opponent) {
        this.opponent = opponent;
    }
}
