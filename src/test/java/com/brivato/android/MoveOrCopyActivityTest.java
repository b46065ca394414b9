/*
 * Robolectric tests of the folder chooser used for move, copy, save and select. start() builds it
 * from an intent carrying the operation, the paths and an empty folderPath, then waits for the
 * root listing. open() taps a folder and checks the path label. OK applies the operation in the
 * shown folder and returns its path as FolderPathNew with RESULT_OK. A copy name clash instead
 * stops with an alert and keeps the screen open.
 */
package com.brivato.android;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.brivato.AppTestSupport;
import com.brivato.ApplicationStone;
import com.gjsglk.gogj.R;
import com.stone.tools.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import static com.brivato.android.FileScreens.file;
import static com.brivato.android.FileScreens.waitFor;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MoveOrCopyActivityTest {
    private final ApplicationStone app = ApplicationStone.getInstance();
    private final String root = FileUtils.getAvailableStorageRoot(app);
    private MoveOrCopyActivity activity;
    private ListView list;

    /**
     * Waits for the CADViewer row, because the root listing arrives after setup.
     */
    private void start(String type, String... files) throws Exception {
        Intent intent = new Intent(app, MoveOrCopyActivity.class).putExtra("fileOperateType", type)
                .putExtra("filePathArray", files).putExtra("folderPath", "");
        activity = Robolectric.buildActivity(MoveOrCopyActivity.class, intent).setup().get();
        list = FileScreens.list(activity, R.id.listViewFolders);
        waitFor(list, "CADViewer");
    }

    /** Opens the shown folder and lets its listing arrive. */
    private void open(String name) throws Exception {
        FileScreens.tap(list, name);
        // Lets the folder's listing arrive before the path label is checked.
        FileScreens.settle();
        assertTrue(((TextView) activity.findViewById(R.id.textViewPath)).getText().toString().endsWith("/" + name));
    }

    @Test
    public void browsesMakesAFolderAndMovesIntoIt() throws Exception {
        File plan = file("plan.dwg", 1);
        FileScreens.folder("taken");
        start("move", plan.getPath());
        activity.findViewById(R.id.buttonNewFolder).performClick();
        FileScreens.answerEditDialog("taken");
        // A name already used in the folder is refused with toast_fileexist.
        assertEquals(app.getString(R.string.toast_fileexist), FileScreens.toast());
        FileScreens.answerEditDialog("target");
        waitFor(list, "target");
        open("target");
        // Back returns to the parent, where target is listed again.
        activity.findViewById(R.id.buttonBack).performClick();
        waitFor(list, "target");
        open("target");

        activity.findViewById(R.id.radioButtonOK).performClick();
        // The move leaves nothing at the old path, and the result names the folder moved into.
        assertFalse(plan.exists());
        assertTrue(new File(root + "/target/plan.dwg").isFile());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(root + "/target", shadowOf(activity).getResultIntent().getStringExtra("FolderPathNew"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void copyStopsAtANameClashWithTheAlert() throws Exception {
        File first = file("a.dwg", 1);
        File clash = file("b.dwg", 1);
        // A 7-byte file already in dest, so an overwrite would show in its length.
        file("dest/b.dwg", 7);
        start("copy", first.getPath(), clash.getPath());
        open("dest");
        activity.findViewById(R.id.radioButtonOK).performClick();
        // a.dwg is copied before the clash, the original stays, and the clashing file keeps its 7
        // bytes.
        assertTrue(new File(root + "/dest/a.dwg").isFile());
        assertTrue(first.exists());
        assertEquals(7, new File(root + "/dest/b.dwg").length());
        assertEquals(app.getString(R.string.toast_fileexist),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The alert carries toast_fileexist, and the screen stays open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theFolderBeingMovedIsLeftOutEvenWhenAlone() throws Exception {
        start("move", FileScreens.folder("solo/only").getPath());
        open("solo");
        // The moved folder must drop out of the list even when it is the parent's only entry,
        // leaving it empty.
        AppTestSupport.idleUntil(() -> !FileScreens.names(list).contains("solo"), 5000);
        assertEquals(asList(), FileScreens.names(list));
    }

    @Test
    public void aFailedSaveReturnsNoSavedFile() throws Exception {
        app.setAppPurchased(true);
        start("save", file("open.dwg", 1).getPath());
        activity.findViewById(R.id.radioButtonOK).performClick();
        // a name longer than the disk allows
        FileScreens.answerEditDialog("x".repeat(300));
        // A failed save finishes the screen with RESULT_CANCELED, and the test waits up to 10000
        // ms for that.
        AppTestSupport.idleUntil(activity::isFinishing, 10000);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void selectReturnsTheShownFolderAndCancelReturnsNothing() throws Exception {
        FileScreens.folder("chosen");
        // Select needs no file paths and returns the folder on show.
        start("select");
        open("chosen");
        activity.findViewById(R.id.radioButtonOK).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(root + "/chosen", shadowOf(activity).getResultIntent().getStringExtra("FolderPathNew"));

        // Starting again replaces both the activity and list fields.
        start("copy", file("c.dwg", 1).getPath());
        activity.findViewById(R.id.radioButtonCancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // Cancel finishes with no result intent and copies nothing.
        assertNull(shadowOf(activity).getResultIntent());
        assertTrue(activity.isFinishing());
        assertFalse(new File(root + "/chosen/c.dwg").exists());
    }
}
