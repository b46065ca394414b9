/*
 * Checks the two share calls under Robolectric. Each starts a chooser, titled as asked, around an
 * ACTION_SEND intent; that intent carries plain text in one case and a file stream typed by its
 * extension in the other.
 */
package com.stone.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CloudDrawingShareAPITest {

    /**
     * getNextStartedActivity takes the next recorded intent off the shadow's list, so each test
     * reads its one share once. The inner send intent is returned after the chooser's action and
     * title are checked.
     */
    private Intent sharedThroughChooser(Activity activity, String title) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(title, chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    @Test
    public void textGoesOutAsPlainTextInAChooser() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new CloudDrawingShareAPI(activity).shareToPublicString(activity, "try this app", "Share app");

        Intent send = sharedThroughChooser(activity, "Share app");
        assertEquals("text/plain", send.getType());
        assertEquals("try this app", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aFileGoesOutAsAStreamTypedByItsExtensionInAChooser() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The extension is upper case, yet the type is application/pdf; the stream is the file Uri
        // of the exact path.
        new CloudDrawingShareAPI(activity).shareToSystem(activity, "/data/plans/site.PDF", "Share drawing");

        Intent send = sharedThroughChooser(activity, "Share drawing");
        assertEquals("application/pdf", send.getType());
        assertEquals(Uri.fromFile(new File("/data/plans/site.PDF")), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
