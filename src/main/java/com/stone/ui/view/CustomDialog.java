/*
 * Builds a one-button message dialog. The Builder's setters store a title, a message, an optional
 * text size and the button's text and listener, and each returns the builder so calls can chain.
 * create() reads those values only at that moment: it inflates the dialog layout with the MyDialog
 * theme and copies them in, so every setter must run before it. The dialog comes back unshown, and
 * the caller shows it.
 */
package com.stone.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gjsglk.gogj.R;

/** A message dialog with a title and one button (layout dialog). */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Each create() call builds a new dialog and layout from the stored values, so one builder can
     * produce several dialogs with the same contents.
     */
    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        /** In sp; 0 keeps the layout's size. */
        private float messageTextSize;
        private String positiveButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessageTextSize(float messageTextSize) {
            this.messageTextSize = messageTextSize;
            return this;
        }

        /**
         * The button hands the dialog and BUTTON_POSITIVE to the listener; closing the dialog is
         * the listener's part.
         */
        public Builder setPositiveButton(String positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context, R.style.MyDialog);
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog, null);
            ((TextView) layout.findViewById(R.id.title)).setText(title);
            TextView messageView = (TextView) layout.findViewById(R.id.text_dialog_tipText);
            messageView.setText(message);
            // Only a positive size replaces the layout's size. 0 (the default when
            // setMessageTextSize is never called) or a negative value leaves it alone. For
            // example, 14 gives 14 sp, since setTextSize(float) reads sp.
            if (messageTextSize > 0) {
                messageView.setTextSize(messageTextSize);
            }
            Button positiveButton = (Button) layout.findViewById(R.id.buttonDialogOK);
            positiveButton.setText(positiveButtonText);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the dialog itself so the listener can dismiss it; the click does
                    // nothing else.
                    positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            });
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
