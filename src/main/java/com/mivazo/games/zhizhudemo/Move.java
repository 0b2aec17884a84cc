package com.mivazo.games.zhizhudemo;

/**
 * One turn: a stone placed on or stepped to the target, with up to two captured stones. A placement
 * has no source. The capture weights are the weights the captured stones had, so an undo can put
 * them back as they were.
 */
public class Move {
    private final Position target;
    private final Position source;
    private final Position capture1;
    private final Position capture2;
    private final int capture1Weight;
    private final int capture2Weight;

    public Move(Position target, Position source, Position capture1, Position capture2, int capture1Weight, int capture2Weight) {
        this.target = target;
        this.source = source;
        this.capture1 = capture1;
        this.capture2 = capture2;
        this.capture1Weight = capture1Weight;
        this.capture2Weight = capture2Weight;
    }

    public Position getTarget() {
        return target;
    }

    public Position getSource() {
        return source;
    }

    public Position getCapture1() {
        return capture1;
    }

    public Position getCapture2() {
        return capture2;
    }

    public int getCapture1Weight() {
        return capture1Weight;
    }

    public int getCapture2Weight() {
        return capture2Weight;
    }
}
