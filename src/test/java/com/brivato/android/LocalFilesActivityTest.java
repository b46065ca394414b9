/*
 * Robolectric tests of the local files screen. They cover browsing and Back, opening a drawing, a
 * storage-wide search, sorting, and making and renaming files and folders. They also check that
 * the ticked files are handed to the upload, move, copy, email, share and delete actions. Each
 * test makes its files under the storage root first, then calls start(). start() waits for a known
 * name, because the listing reaches the list through the main looper after setup. Results from the
 * screens this one starts are fed back with receiveResult.
 */
package com.brivato.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brivato.ApplicationStone;
import com.gjsglk.gogj.R;
import com.stone.tools.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;

import static com.brivato.android.FileScreens.file;
import static com.brivato.android.FileScreens.names;
import static com.brivato.android.FileScreens.toast;
import static com.brivato.android.FileScreens.waitFor;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocalFilesActivityTest {
    private final ApplicationStone app = ApplicationStone.getInstance();
    private final String root = FileUtils.getAvailableStorageRoot(app);
    /**
     * Kept so a test can destroy the screen and start a fresh one that reads the stored folder
     * again.
     */
    private ActivityController<LocalFilesActivity> controller;
    private LocalFilesActivity activity;
    private ListView list;

    /** Starts the screen at the folder under the root ("" for none stored) and waits for the name. */
    private void start(String folder, String shown) throws Exception {
        // An empty folder leaves the stored path as it is, so the screen opens wherever that path
        // points.
        if (!folder.isEmpty()) {
            app.setLocalFilePath(root + "/" + folder);
        }
        controller = Robolectric.buildActivity(LocalFilesActivity.class).setup();
        activity = controller.get();
        list = FileScreens.list(activity, R.id.listViewShowData);
        waitFor(list, shown);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private String path() {
        return ((TextView) activity.findViewById(R.id.textViewPath)).getText().toString();
    }

    /**
     * Clicks the row's checkbox, and each click flips it: ticking "sub" twice leaves it unticked.
     */
    private void tick(String name) {
        FileScreens.row(list, name).findViewById(R.id.checkBoxFileSelect).performClick();
    }

    /**
     * Sharing and email go through a system chooser, so this asserts the outer action and returns
     * the wrapped intent.
     */
    private static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void browsesFromTheLastFolderUpToTheRootAndLeaves() throws Exception {
        file("plans/site/plan.dwg", 10);
        // With no folder given, the screen opens at the root.
        start("", "plans");
        assertEquals(root, path());
        FileScreens.tap(list, "plans");
        waitFor(list, "site");
        FileScreens.tap(list, "site");
        waitFor(list, "plan.dwg");
        View row = FileScreens.row(list, "plan.dwg");
        // The size is shown as FileUtils.formatFileSize renders it, and the modified time is
        // filled in.
        assertEquals(FileUtils.formatFileSize(10), ((TextView) row.findViewById(R.id.textViewFileSize)).getText().toString());
        assertFalse(((TextView) row.findViewById(R.id.textViewFileLastModifiedTime)).getText().toString().isEmpty());
        // Destroying and starting again shows the folder last opened, plans/site, is remembered.
        controller.pause().stop().destroy();

        start("", "plan.dwg");
        assertEquals(root + "/plans/site", path());
        // Each Back goes up one level, and only a Back at the root finishes the screen.
        click(R.id.buttonBack);
        waitFor(list, "site");
        click(R.id.buttonBack);
        waitFor(list, "plans");
        assertEquals(root, path());
        assertFalse(activity.isFinishing());
        click(R.id.buttonBack);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void opensADrawingAndReloadsOnlyWhenItWasEdited() throws Exception {
        file("open/plan.dwg", 10);
        start("open", "plan.dwg");
        FileScreens.tap(list, "plan.dwg");
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CadFilesActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(root + "/open/plan.dwg", started.intent.getStringExtra("filePath"));

        file("open/added.dwg", 5);
        // With EditStatus false nothing is reloaded, so the file added meanwhile stays out of the
        // list even after the looper has had time to run.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("EditStatus", false));
        FileScreens.settle();
        assertFalse(names(list).contains("added.dwg"));
        // With EditStatus true the folder is read again, so added.dwg appears.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("EditStatus", true));
        waitFor(list, "added.dwg");
    }

    @Test
    public void searchesTheWholeStorageAndClearsTheSearch() throws Exception {
        file("find/here.txt", 1);
        file("elsewhere/deep/gear-part.dwg", 1);
        start("find", "here.txt");
        EditText search = (EditText) activity.findViewById(R.id.editTextSearchValue);
        // Whitespace alone starts no search, and the folder listing stays as it was.
        search.setText("   ");
        click(R.id.buttonSearch);
        FileScreens.settle();
        assertEquals(asList("here.txt"), names(list));

        // The search ignores case and covers the whole storage, sample folder included, and its
        // results replace the folder's rows.
        search.setText("GEAR");
        click(R.id.buttonSearch);
        waitFor(list, "gear-part.dwg");
        assertTrue(names(list).contains("sample-gear.dwg"));
        assertFalse(names(list).contains("here.txt"));
        // Clearing empties the field and brings back the folder's own listing.
        click(R.id.imageViewClearValue);
        waitFor(list, "here.txt");
        assertEquals("", search.getText().toString());

        // back during a search only clears it
        search.setText("gear");
        click(R.id.buttonSearch);
        waitFor(list, "gear-part.dwg");
        // Back during a search ends the search and stays in the folder instead of going up.
        click(R.id.buttonBack);
        waitFor(list, "here.txt");
        assertEquals(root + "/find", path());
    }

    @Test
    public void sortsByEachKeyAndEachTapTurnsTheDirection() throws Exception {
        // Sizes and times are chosen so each key gives its own order: by name a,b,c; by size
        // b100,c200,a300; by type dwg,dxf,txt; by time a1000000,c2000000,b3000000.
        file("sort/b.dwg", 100).setLastModified(3000000L);
        file("sort/a.txt", 300).setLastModified(1000000L);
        file("sort/c.dxf", 200).setLastModified(2000000L);
        start("sort", "c.dxf");
        assertEquals(asList("a.txt", "b.dwg", "c.dxf"), names(list));
        click(R.id.radioButtonSort);
        // The sort options sit in a popup window, found through the application's shadow.
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.textViewSortName).performClick();
        // Each tap flips the direction, whichever key is tapped. The first name tap gives
        // descending c,b,a and the second gives ascending again. Size then comes descending,
        // 300,200,100 as a,c,b. Type comes ascending, dwg,dxf,txt as b,c,a. Date comes descending,
        // b,c,a, and the next date tap ascending, a,c,b.
        assertEquals(asList("c.dxf", "b.dwg", "a.txt"), names(list));
        popup.findViewById(R.id.textViewSortName).performClick();
        assertEquals(asList("a.txt", "b.dwg", "c.dxf"), names(list));
        popup.findViewById(R.id.textViewSortSize).performClick();
        assertEquals(asList("a.txt", "c.dxf", "b.dwg"), names(list));
        popup.findViewById(R.id.textViewSortType).performClick();
        assertEquals(asList("b.dwg", "c.dxf", "a.txt"), names(list));
        popup.findViewById(R.id.textViewSortDate).performClick();
        assertEquals(asList("b.dwg", "c.dxf", "a.txt"), names(list));
        popup.findViewById(R.id.textViewSortDate).performClick();
        assertEquals(asList("a.txt", "c.dxf", "b.dwg"), names(list));
    }

    @Test
    public void makesANewDrawingFromTheTemplateAndOpensIt() throws Exception {
        start("", "CADViewer");
        click(R.id.radioButtonNewFile);
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        String made = started.intent.getStringExtra("filePath");
        // The new drawing is written to the work path as new.dwg, a copy of the template of the
        // same name in the sample path.
        assertEquals(app.getAppWorkPath() + "new.dwg", made);
        assertEquals(new File(app.getAppSamplePath() + "new.dwg").length(), new File(made).length());
    }

    @Test
    public void makesAFolderButNotWithAnEmptyOrATakenName() throws Exception {
        FileScreens.folder("make/taken");
        start("make", "taken");
        click(R.id.radioButtonNewFolder);
        FileScreens.answerEditDialog("");
        // An empty name is refused with toast_fileinput, and an existing one with toast_fileexist,
        // before a fresh name makes the folder.
        assertEquals(app.getString(R.string.toast_fileinput), toast());
        FileScreens.answerEditDialog("taken");
        assertEquals(app.getString(R.string.toast_fileexist), toast());
        FileScreens.answerEditDialog("fresh");
        waitFor(list, "fresh");
        assertTrue(new File(root + "/make/fresh").isDirectory());
    }

    @Test
    public void renameKeepsTheExtensionAndAFailedOneKeepsTheRow() throws Exception {
        file("edit/plan.dwg", 1);
        start("edit", "plan.dwg");
        click(R.id.buttonEdit);
        // Edit mode shows the bar of file operations.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.radioGroupFileOperation).getVisibility());
        FileScreens.row(list, "plan.dwg").findViewById(R.id.imageViewFileEdit).performClick();
        // Only the base name is typed, so the rename keeps .dwg and gives site.dwg.
        FileScreens.answerEditDialog("site");
        assertTrue(new File(root + "/edit/site.dwg").isFile());
        assertFalse(new File(root + "/edit/plan.dwg").exists());
        assertEquals(asList("site.dwg"), names(list));

        // the disk refuses the rename: the file went since the listing
        new File(root + "/edit/site.dwg").delete();
        FileScreens.row(list, "site.dwg").findViewById(R.id.imageViewFileEdit).performClick();
        FileScreens.answerEditDialog("gone");
        assertEquals(app.getString(R.string.toast_error), toast());
        assertEquals(asList("site.dwg"), names(list));
    }

    @Test
    public void handsTheTickedFilesToUploadMoveCopyAndEmail() throws Exception {
        String plan = file("ops/plan.dwg", 1).getPath();
        FileScreens.folder("ops/sub");
        start("ops", "plan.dwg");
        click(R.id.buttonEdit);
        click(R.id.radioButtonUpload);
        // Upload with nothing ticked gives toast_selectfiles. With a folder ticked it gives
        // toast_emailfolder and starts nothing.
        assertEquals(app.getString(R.string.toast_selectfiles), toast());
        tick("sub");
        click(R.id.radioButtonUpload);
        assertEquals(app.getString(R.string.toast_emailfolder), toast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        tick("sub");
        tick("plan.dwg");

        click(R.id.radioButtonUpload);
        Intent upload = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocalFilesUploadActivity.class.getName(), upload.getComponent().getClassName());
        // Only the path of the ticked file is passed on.
        assertArrayEquals(new String[] {plan}, upload.getStringArrayExtra("filePathArray"));
        click(R.id.radioButtonEmail);
        // Email sends the file as a file Uri in EXTRA_STREAM, through the chooser.
        assertEquals(Uri.fromFile(new File(plan)), chosen(shadowOf(activity).getNextStartedActivity()).getParcelableExtra(Intent.EXTRA_STREAM));
        click(R.id.radioButtonCopy);
        assertEquals("copy", shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("fileOperateType"));
        click(R.id.radioButtonMove);
        IntentForResult move = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MoveOrCopyActivity.class.getName(), move.intent.getComponent().getClassName());
        assertEquals("move", move.intent.getStringExtra("fileOperateType"));
        assertArrayEquals(new String[] {plan}, move.intent.getStringArrayExtra("filePathArray"));
        // Deleting the file before the result arrives shows the move result makes the folder be
        // read again: only sub remains.
        new File(plan).delete();
        shadowOf(activity).receiveResult(move.intent, Activity.RESULT_OK, new Intent());
        FileScreens.settle();
        assertEquals(asList("sub"), names(list));
    }

    @Test
    public void sharesOneFileAndDeletesTheTickedOnesAfterConfirming() throws Exception {
        File plan = file("del/plan.dwg", 1);
        File keep = file("del/keep.dwg", 1);
        start("del", "plan.dwg");
        // A row's share button sends just that file with ACTION_SEND, through the chooser.
        FileScreens.row(list, "keep.dwg").findViewById(R.id.imageViewFileShare).performClick();
        Intent share = chosen(shadowOf(activity).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(keep), share.getParcelableExtra(Intent.EXTRA_STREAM));

        click(R.id.buttonEdit);
        tick("plan.dwg");
        click(R.id.radioButtonDelete);
        assertTrue(plan.exists());
        // Delete waits for the alert, and its neutral button confirms.
        FileScreens.answerAlert(AlertDialog.BUTTON_NEUTRAL);
        assertFalse(plan.exists());
        assertEquals(asList("keep.dwg"), names(list));
    }
}
