package com.enumcmd.cn;

/** Results of the engine's calls; OCS_OK is the only success. */
public enum OCS_RESTULT {
    OCS_OK,
    OCS_FAIL;

    /** The number the engine knows this value by. */
    public int toInt() {
        return ordinal();
    }
}
