package com.enumcmd.cn;

/** Formats of the images the engine hands over in ImageInfo. */
public enum OCS_IMAGETYPE {
    eBmp,
    eJPg;

    /** The number the engine knows this value by. */
    public int toInt() {
        return ordinal();
    }
}
