package com.rensabex;

/** A direction with length in space. */
public class GeVector3d {
    public float x;
    public float y;
    public float z;

    public GeVector3d(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
