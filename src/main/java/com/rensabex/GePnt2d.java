package com.rensabex;

/** A point in the plane. */
public class GePnt2d {
    public float x;
    public float y;

    public GePnt2d(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /** Copies the coordinates of another point. */
    public void set(GePnt2d point) {
        x = point.x;
        y = point.y;
    }
}
