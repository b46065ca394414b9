/*
 * Checks the file picker in font mode. start builds a fresh screen and keeps its list for the
 * FileScreens helpers. Tapping a folder opens it and tapping a file toggles its tick. OK returns
 * the ticked paths as a result, while Back at the root or Cancel finishes with no result intent.
 */
package com.brivato.android;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.brivato.ApplicationStone;
import com.gjsglk.gogj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.brivato.android.FileScreens.file;
import static com.brivato.android.FileScreens.names;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelectFilesActivityTest {
    private final ApplicationStone app = ApplicationStone.getInstance();
    private SelectFilesActivity activity;
    private ListView list;

    private void start() {
        // font mode lists only font files.
        Intent intent = new Intent(app, SelectFilesActivity.class).putExtra("fileOperateType", "font");
        activity = Robolectric.buildActivity(SelectFilesActivity.class, intent).setup().get();
        list = FileScreens.list(activity, R.id.listViewShowData);
    }

    @Test
    public void listsFontFilesAndReturnsTheTickedOnes() throws Exception {
        String a = file("src/a.shx", 1).getPath();
        file("src/b.ttf", 1);
        file("src/notes.txt", 1);
        start();
        FileScreens.tap(list, "src");
        // notes.txt is left out, while the .shx and .ttf files remain.
        assertEquals(asList("a.shx", "b.ttf"), names(list));
        // OK with nothing ticked shows the select-files toast and keeps the screen open.
        activity.findViewById(R.id.radioButtonOK).performClick();
        assertEquals(app.getString(R.string.toast_selectfile), FileScreens.toast());
        assertFalse(activity.isFinishing());
        FileScreens.tap(list, "a.shx");
        FileScreens.tap(list, "b.ttf");
        // The second tap unticks b.ttf, so only a.shx is returned.
        FileScreens.tap(list, "b.ttf");
        activity.findViewById(R.id.radioButtonOK).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertArrayEquals(new String[] {a}, shadowOf(activity).getResultIntent().getStringArrayExtra("filePathArray"));
    }

    @Test
    public void backAtTheRootAndCancelReturnNothing() throws Exception {
        file("src/a.shx", 1);
        start();
        FileScreens.tap(list, "src");
        // A ticked file is not returned by Back: Back inside src goes up to the root, and Back at
        // the root cancels with no result intent.
        FileScreens.tap(list, "a.shx");
        activity.findViewById(R.id.buttonBack).performClick();
        assertTrue(names(list).contains("src"));
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.buttonBack).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());

        // start builds a new screen over the same fields, and Cancel finishes it without a result.
        start();
        activity.findViewById(R.id.radioButtonCancel).performClick();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getResultIntent());
    }
}
