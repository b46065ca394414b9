/*
 * Shows a CustomDialogEdit in a Robolectric activity, types into its field, clicks OK and then
 * Cancel, and records what each listener receives. The OK listener reads the field through the
 * builder, which must be final so the anonymous class can capture it. The dialog closes only if a
 * listener dismisses it, so it stays open after OK.
 */
package com.stone.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;

import com.gjsglk.gogj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomDialogEditTest {

    @Test
    public void buttonsReachTheirListenersAndTheTypedTextAndLeaveClosingToThem() {
        // setup runs create, start and resume, so the dialog has a live window to show on.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> events = new ArrayList<String>();
        final CustomDialogEdit.Builder builder = new CustomDialogEdit.Builder(activity);
        CustomDialogEdit dialog = builder.setTitle("New folder")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int button) {
                        // The field is read at click time, so the listener sees text typed after
                        // the dialog was shown.
                        events.add(button + ":" + builder.getEditText().getText().toString());
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int button) {
                        events.add(String.valueOf(button));
                    }
                }).create();
        dialog.show();

        ((EditText) dialog.findViewById(R.id.editTextDialogValue)).setText("drawings");
        // OK hands BUTTON_POSITIVE and the typed text to its listener.
        dialog.findViewById(R.id.buttonDialogOK).performClick();
        // The listeners above do not dismiss, as the screens do on a bad name: it stays open.
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.buttonDialogCancel).performClick();

        assertEquals(DialogInterface.BUTTON_POSITIVE + ":drawings", events.get(0));
        assertEquals(String.valueOf(DialogInterface.BUTTON_NEGATIVE), events.get(1));
        // Exactly two events: each click reached its own listener once, and nothing else fired.
        assertEquals(2, events.size());
    }
}
