/*
 * Builds a text-entry dialog with OK and Cancel buttons. The Builder stores a title and each
 * button's text and listener. create() inflates dialog_edit_view with the MyDialog theme, wires
 * both buttons to their listeners and keeps a reference to the text field. Callers read the entry
 * through getEditText() after create(), for example from inside a button listener. The dialog
 * comes back unshown.
 */
package com.stone.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.gjsglk.gogj.R;

/** A dialog with a title, a text field and two buttons (layout dialog_edit_view). */
public class CustomDialogEdit extends Dialog {

    public CustomDialogEdit(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String positiveButtonText;
        private String negativeButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;
        /**
         * Set only by create() and replaced on each call, so after several create() calls it
         * points at the latest dialog's field.
         */
        private EditText editText;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * The buttons hand the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE to their listener;
         * closing the dialog is the listener's part, so it can stay open on a bad entry.
         */
        public Builder setPositiveButton(String positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /** The dialog's text field; null before create(). */
        public EditText getEditText() {
            return editText;
        }

        public CustomDialogEdit create() {
            final CustomDialogEdit dialog = new CustomDialogEdit(context, R.style.MyDialog);
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_edit_view, null);
            ((TextView) layout.findViewById(R.id.title)).setText(title);
            // Stored in the builder before the listeners are attached, so a listener calling
            // getEditText() sees this dialog's field as long as create() is not called again.
            editText = (EditText) layout.findViewById(R.id.editTextDialogValue);
            Button positiveButton = (Button) layout.findViewById(R.id.buttonDialogOK);
            positiveButton.setText(positiveButtonText);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both buttons pass the same dialog object, so one listener can serve both and
                    // tell them apart by the which argument.
                    positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            });
            Button negativeButton = (Button) layout.findViewById(R.id.buttonDialogCancel);
            negativeButton.setText(negativeButtonText);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The button does not dismiss the dialog itself; unless the listener dismisses
                    // it, Cancel leaves it open.
                    negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
            });
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
