package com.rensabex;

/** A pixel position on the screen. */
public class MCPoint {
    public int x;
    public int y;

    public MCPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
