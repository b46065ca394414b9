/*
 * Single-method callback taking one untyped argument, used by ModelDialog.
 */
package com.brivato.android.ModelDialog;

public abstract class RunFunction {
    public abstract void execute(Object param);
}
