/*
 * Holds three public float coordinates, set by the constructor and writable afterwards.
 */
package com.rensabex;

/** A point in space. */
public class GePnt3d {
    public float x;
    public float y;
    public float z;

    public GePnt3d(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
