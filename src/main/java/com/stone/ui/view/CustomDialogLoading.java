/*
 * Builds a wait dialog with no buttons. The Builder keeps a line of text and a cancelable flag,
 * and create() inflates the loading layout with the MyDialogLoading theme, sets the text and
 * applies the flag. The dialog comes back unshown.
 */
package com.stone.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.gjsglk.gogj.R;

/** A spinning wait indicator with a line of text (layout loading). */
public class CustomDialogLoading extends Dialog {

    public CustomDialogLoading(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private final Context context;
        private String title;
        /**
         * False unless set, so by default the back key does not close the dialog and the caller
         * must dismiss it.
         */
        private boolean cancelable;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /** Whether the back key closes the dialog (and calls its OnCancelListener). */
        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public CustomDialogLoading create() {
            CustomDialogLoading dialog = new CustomDialogLoading(context, R.style.MyDialogLoading);
            View layout = LayoutInflater.from(context).inflate(R.layout.loading, null);
            ((TextView) layout.findViewById(R.id.text_dialog_progress_msg)).setText(title);
            dialog.setContentView(layout);
            dialog.setCancelable(cancelable);
            return dialog;
        }
    }
}
