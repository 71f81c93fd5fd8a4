package com.solverio.spbj.model;

/**
 * EventBus event after a payment screen closes: what was paid for (type, e.g. 4104 a watermark),
 * the page it was asked from (pos) and whether it was paid (shouldBack).
 */
public class PaySucessBack {

    private int type;
    private int pos;
    private boolean shouldBack;

    public PaySucessBack(int type, int pos, boolean shouldBack) {
        this.type = type;
        this.pos = pos;
        this.shouldBack = shouldBack;
    }

    public int getType() {
        return type;
    }

    public int getPos() {
        return pos;
    }

    public boolean isShouldBack() {
        return shouldBack;
    }

    @Override
    public String toString() {
        return "PaySucessBack{type=" + type + ", pos=" + pos + ", shouldBack=" + shouldBack + "}";
    }
}
