package com.enumcmd.cn;

/** Touch messages handed to the engine's OnTouchMessage and OnTouch2Message. */
public enum OCS_MSG {
    OM_TOUCH_DOWN,
    OM_TOUCH_MOVE,
    OM_TOUCH_UP,
    OM_TOUCH2DOWN,
    OM_TOUCH2MOVE,
    OM_TOUCH2UP;

    /** The number the engine knows this value by. */
    public int toInt() {
        return ordinal();
    }
}
