/*
 * Checks that CustomDialog shows its message text as given, line break included, and that its OK
 * button calls the positive listener with the dialog itself and BUTTON_POSITIVE. The listener
 * dismisses, so the last check sees the dialog closed.
 */
package com.stone.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.TextView;

import com.gjsglk.gogj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomDialogTest {

    @Test
    public void okButtonHandsTheDialogToItsListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // One-element arrays let the anonymous listener store results in locals, which it may
        // capture only when they are final.
        final DialogInterface[] clicked = new DialogInterface[1];
        final int[] which = new int[1];
        CustomDialog dialog = new CustomDialog.Builder(activity).setTitle("Info")
                .setMessage("line one\nline two").setMessageTextSize(14f)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int button) {
                        clicked[0] = dialogInterface;
                        which[0] = button;
                        dialogInterface.dismiss();
                    }
                }).create();
        dialog.show();

        assertEquals("line one\nline two",
                ((TextView) dialog.findViewById(R.id.text_dialog_tipText)).getText().toString());
        dialog.findViewById(R.id.buttonDialogOK).performClick();

        // assertSame: the listener gets this very dialog, not a copy or wrapper.
        assertSame(dialog, clicked[0]);
        assertEquals(DialogInterface.BUTTON_POSITIVE, which[0]);
        assertFalse(dialog.isShowing());
    }
}
