package com.enumcmd.cn;

/** Kinds of edit bar the engine asks the viewer to show. */
public enum McEditType {
    editNone,
    editText;

    /** The number the engine knows this value by. */
    public int toInt() {
        return ordinal();
    }
}
