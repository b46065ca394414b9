/*
 * Robolectric tests of the fonts screen. It lists only the .shx and .ttf files in the app's fonts
 * folder. A font is deleted only after the confirm alert's positive button. Files picked in
 * SelectFilesActivity are copied into the folder. The folder itself can be switched to one chosen
 * in MoveOrCopyActivity. The chooser screens are built by hand from the intent the fonts screen
 * started, and answer() carries their result back.
 */
package com.brivato.android;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.brivato.ApplicationStone;
import com.gjsglk.gogj.R;
import com.stone.tools.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;

import static com.brivato.android.FileScreens.file;
import static com.brivato.android.FileScreens.names;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FontsActivityTest {
    private final ApplicationStone app = ApplicationStone.getInstance();
    /**
     * Storage root that file() and the fonts path are measured against.
     */
    private final String root = FileUtils.getAvailableStorageRoot(app);
    private FontsActivity fonts;
    private ListView list;

    /**
     * Called only after a test has made its files, so the first listing already sees them.
     */
    private void start() {
        fonts = Robolectric.buildActivity(FontsActivity.class).setup().get();
        list = FileScreens.list(fonts, R.id.listViewShowData);
    }

    /** Runs the chooser screen the fonts screen started and hands its answer back. */
    private void answer(IntentForResult started, BaseActivity chooser) {
        // Delivers the chooser's result code and intent to the fonts screen as the reply to the
        // request it started.
        shadowOf(fonts).receiveResult(started.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    @Test
    public void listsTheFontFilesAndDeletesOneAfterConfirming() throws Exception {
        // Makes the fonts path relative to the root by dropping the root and its separator: root
        // "/sd" with fonts path "/sd/f/" gives "f/", which file() joins back onto the root.
        String folder = app.getAppFontsPath().substring(root.length() + 1);
        File font = file(folder + "a.shx", 1);
        file(folder + "b.ttf", 1);
        // A file with another extension sits in the folder to show that it is left out.
        file(folder + "notes.txt", 1);
        start();
        assertEquals(asList("a.shx", "b.ttf"), names(list));
        // The row's edit button only asks for confirmation, so the file must still exist until the
        // alert is answered.
        FileScreens.row(list, "a.shx").findViewById(R.id.imageViewFileEdit).performClick();
        assertTrue(font.exists());
        FileScreens.answerAlert(AlertDialog.BUTTON_POSITIVE);
        assertFalse(font.exists());
        assertEquals(asList("b.ttf"), names(list));
    }

    @Test
    public void addsTheFontsPickedInSelectFiles() throws Exception {
        // Three bytes, so the copy can be told apart by its length.
        File picked = file("picked/c.shx", 3);
        start();
        fonts.findViewById(R.id.buttonAdd).performClick();
        IntentForResult started = shadowOf(fonts).getNextStartedActivityForResult();
        assertEquals("font", started.intent.getStringExtra("fileOperateType"));
        SelectFilesActivity select = Robolectric.buildActivity(SelectFilesActivity.class, started.intent).setup().get();
        ListView files = FileScreens.list(select, R.id.listViewShowData);
        // Tapping the folder opens it, and tapping the file then picks it.
        FileScreens.tap(files, "picked");
        FileScreens.tap(files, "c.shx");
        select.findViewById(R.id.radioButtonOK).performClick();
        answer(started, select);
        assertEquals(asList("c.shx"), names(list));
        // The copy lands in the fonts folder with the same 3 bytes, while the picked original
        // stays where it was.
        assertEquals(3, new File(app.getAppFontsPath() + "c.shx").length());
        assertTrue(picked.exists());
    }

    @Test
    public void choosesAnotherFontsFolderAndListsIt() throws Exception {
        file("MyFonts/d.ttf", 1);
        start();
        fonts.findViewById(R.id.buttonSelectFontPath).performClick();
        IntentForResult started = shadowOf(fonts).getNextStartedActivityForResult();
        assertEquals("select", started.intent.getStringExtra("fileOperateType"));
        MoveOrCopyActivity chooser = Robolectric.buildActivity(MoveOrCopyActivity.class, started.intent).setup().get();
        ListView folders = FileScreens.list(chooser, R.id.listViewFolders);
        // The folder list fills after setup, so the test waits for the row before tapping it.
        FileScreens.waitFor(folders, "MyFonts");
        FileScreens.tap(folders, "MyFonts");
        // Lets the opening of MyFonts finish before OK, so the chooser returns that folder.
        FileScreens.settle();
        chooser.findViewById(R.id.radioButtonOK).performClick();
        answer(started, chooser);
        assertEquals(asList("d.ttf"), names(list));
        // The stored path keeps a trailing slash, while the label shows the path without one.
        assertEquals(root + "/MyFonts/", app.getAppFontsPath());
        assertEquals(root + "/MyFonts", ((TextView) fonts.findViewById(R.id.textViewFontPath)).getText().toString());
    }
}
