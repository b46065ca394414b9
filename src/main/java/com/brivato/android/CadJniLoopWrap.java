package com.brivato.android;

import com.brivato.android.ModelDialog.ModelDialog;
import com.brivato.android.ModelDialog.RunFunction;

/**
 * Runs the engine's modal loop: the engine's thread, started through ModelDialog.SynCall, hands
 * the main thread back in RunUILoop and waits there until QuitUILoop.
 */
public class CadJniLoopWrap {

    /** Blocks the engine's thread until QuitUILoop; the main thread goes on meanwhile. */
    public void RunUILoop() {
        ModelDialog.SynViewCall(new RunFunction() {
            @Override
            public void execute(Object param) {
            }
        }, null);
    }

    /** Lets the thread waiting in RunUILoop go on. */
    public void QuitUILoop() {
        ModelDialog.SynQuitUILoop();
    }
}
