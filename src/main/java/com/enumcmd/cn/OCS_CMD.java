package com.enumcmd.cn;

/** Commands the viewer sends to the engine's OnClickCommand and OnClickCommandKeyWord. */
public enum OCS_CMD {
    CMD_CANCEL,
    CMD_LAYER,
    CMD_LAYOUT,
    CMD_LINE,
    CMD_TEXT,
    CMD_INPUT,
    CMD_EDIT,
    CMD_EXPORT_IMAGE,
    CMD_EXPORT_PDF;

    /** The number the engine knows this value by. */
    public int toInt() {
        return ordinal();
    }
}
