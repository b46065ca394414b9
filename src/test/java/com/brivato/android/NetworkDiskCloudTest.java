/*
 * Drives the Dropbox and Baidu disk screens through Robolectric, once per runner parameter, with
 * the cloud side read from a temporary folder whose path is set in a system property. setUp fills
 * that folder and works out the local download folder, and open starts the screen and blocks until
 * the first listing shows. Every later step reads the list by rebuilding each adapter row, acts
 * through taps, dialogs and toasts, and waits with waitFor until the asynchronous work shows.
 * State checks compare a row's icon tag with what the test has changed on the local and cloud
 * sides.
 */
package com.brivato.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.MessageQueue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brivato.AppTestSupport;
import com.brivato.ApplicationStone;
import com.gjsglk.gogj.R;
import com.stone.tools.DateUtils;
import com.stone.tools.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/** The Dropbox and the Baidu disk, each on its replacement's folder on this machine. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class NetworkDiskCloudTest {
    /**
     * Fixed modification time in milliseconds given to the cloud plan.dwg, so the date column can
     * be checked against the same value formatted by DateUtils.
     */
    private static final long TIME = 1500000000000L;
    /**
     * Set once per run from the parameter string; it picks the screen class, list id, system
     * property and local folder in every helper.
     */
    private final boolean dropbox;
    /**
     * Folder the screen lists as its cloud: the temporary root itself for Dropbox, a fixed
     * subfolder of it for Baidu. Tests write to it directly to change what the next listing sees.
     */
    private File cloud;
    /**
     * Local download folder for the disk home; tests join it with file names by plain
     * concatenation, so the assertions rely on it ending in a separator.
     */
    private String local;

    /**
     * Two rows, one per disk; name = {0} puts the disk string in each test's name.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> disks() {
        return Arrays.asList(new Object[][] {{"Dropbox"}, {"Baidu"}});
    }

    /**
     * Any string other than Dropbox runs the Baidu screen.
     */
    public NetworkDiskCloudTest(String disk) {
        dropbox = disk.equals("Dropbox");
    }

    @Before
    public void setUp() throws Exception {
        // A fresh temporary root per test keeps one test's files out of the next test's listing.
        File root = Files.createTempDirectory("cloud").toFile();
        // Set before open, so the screen started later sees this test's root.
        System.setProperty(dropbox ? "dropbox.root" : "baidu.root", root.getPath());
        cloud = dropbox ? root : new File(root, "apps/BrivatoCAD_Android");
        // Only plan.dwg gets the fixed time; notes.txt shows that non-drawing files are left out
        // of the listing, and Docs/site.dwg gives one subfolder to open.
        write(new File(cloud, "plan.dwg"), "AC1015 plan", false).setLastModified(TIME);
        write(new File(cloud, "a.dwg"), "AC1015 a", false);
        write(new File(cloud, "Docs/site.dwg"), "AC1015 site", false);
        write(new File(cloud, "notes.txt"), "notes", false);
        ApplicationStone app = ApplicationStone.getInstance();
        // Same disk name home that open passes in the intent, so downloads land here.
        local = dropbox ? app.getAppDropboxPathChild("home") : app.getAppBaiduPathChild("home");
    }

    /**
     * Creates the parent folders, then writes or appends the text in the platform charset; returns
     * the file so callers can chain setLastModified or getPath.
     */
    private static File write(File file, String text, boolean append) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file, append);
        out.write(text.getBytes());
        out.close();
        return file;
    }

    /**
     * Every wait goes through AppTestSupport.idleUntil with the same limit of 10000.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        AppTestSupport.idleUntil(condition, 10000);
    }

    /** Opens the disk "home" as the start screen does, signs in and waits for the first listing. */
    private Activity open(Intent intent) throws Exception {
        // The intent may come from another screen, as in the upload test, so the class and disk
        // name are set here over whatever it carries.
        Class<? extends Activity> screen = dropbox ? NetworkDiskDropboxActivity.class : NetworkDiskBaiduActivity.class;
        intent.setClass(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("strNetworkDiskName", "home");
        // setup() runs create, start and resume, but the listing arrives later, so this waits for
        // plan.dwg, which setUp puts in every test's root.
        final Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        waitFor(() -> names(activity).contains("plan.dwg"));
        return activity;
    }

    private ListView list(Activity activity) {
        return activity.findViewById(dropbox ? R.id.listViewDropboxFiles : R.id.listViewBaiduFiles);
    }

    /** The rows as the list draws them. */
    private List<View> rows(Activity activity) {
        ListView list = list(activity);
        List<View> rows = new ArrayList<View>();
        // getView with a null convertView builds a new row for each index, so the result follows
        // the adapter's current data even for rows not on screen, and every call rebuilds all of
        // them.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(list.getAdapter().getView(i, null, list));
        }
        return rows;
    }

    /**
     * Names in adapter order; most assertions compare this list directly, so order matters.
     */
    private List<String> names(Activity activity) {
        List<String> names = new ArrayList<String>();
        for (View row : rows(activity)) {
            names.add(((TextView) row.findViewById(R.id.textViewFileName)).getText().toString());
        }
        return names;
    }

    private View row(Activity activity, String name) {
        // A name that is not listed gives indexOf -1, and get then throws, failing the test at
        // once.
        return rows(activity).get(names(activity).indexOf(name));
    }

    private String state(Activity activity, String name) {
        // In these tests the tag reads 0 before a download and 1 after it; the other values are
        // traced in stateIconsFollowLocalAndCloudChanges.
        return row(activity, name).findViewById(R.id.imageViewFileState).getTag().toString();
    }

    private void tap(Activity activity, String name) {
        int position = names(activity).indexOf(name);
        // The position doubles as the row id, and the view passed is a freshly built row, not the
        // one on screen.
        list(activity).performItemClick(row(activity, name), position, position);
    }

    /**
     * Tapping a file that is not yet downloaded opens a confirm dialog; its positive button starts
     * the download, and the wait ends when that row's tag reads 1.
     */
    private void download(final Activity activity, final String name) throws Exception {
        tap(activity, name);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> state(activity, name).equals("1"));
    }

    /** Taps Refresh and waits for the new listing. */
    private void refresh(final Activity activity) throws Exception {
        // Keeps the current listmap object; the wait ends only when the field refers to another
        // object, so it relies on a refresh replacing the map rather than filling the old one.
        final Object shown = listmap(activity);
        activity.findViewById(R.id.buttonRefresh).performClick();
        waitFor(() -> listmap(activity) != shown);
    }

    private static Object listmap(Activity activity) throws Exception {
        // getField reaches only public fields, looked up on the concrete screen class; a missing
        // field throws NoSuchFieldException.
        return activity.getClass().getField("listmap").get(activity);
    }

    @Test
    public void signsInListsOpensAFolderAndGoesBack() throws Exception {
        final Activity activity = open(new Intent());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.logged_in_display).getVisibility());
        // Docs comes first, then the drawings in name order, and notes.txt is not listed.
        assertEquals(Arrays.asList("Docs", "a.dwg", "plan.dwg"), names(activity));
        assertEquals(DateUtils.getTimeStampToStringYYYY_MM_DD_HH_MM_SS_EN(String.valueOf(TIME)),
                ((TextView) row(activity, "plan.dwg").findViewById(R.id.textViewFileDate)).getText().toString());
        tap(activity, "Docs");
        waitFor(() -> names(activity).equals(Arrays.asList("site.dwg")));
        activity.findViewById(R.id.buttonBack).performClick();
        // Back inside Docs returns to the three top entries, and back at the top finishes the
        // screen.
        waitFor(() -> names(activity).size() == 3);
        activity.findViewById(R.id.buttonBack).performClick();
        assertTrue(activity.isFinishing());

        activity.findViewById(R.id.imageViewNetDiskHelp).performClick();
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("networkdisk.html", help.getStringExtra("htmlpath"));
    }

    @Test
    public void refreshesSearchesAndSorts() throws Exception {
        final Activity activity = open(new Intent());
        // Written after the first listing, so b.dwg appears only once Refresh lists again.
        write(new File(cloud, "b.dwg"), "AC1015 b", false);
        activity.findViewById(R.id.buttonRefresh).performClick();
        waitFor(() -> names(activity).contains("b.dwg"));

        ((TextView) activity.findViewById(R.id.editTextSearchValue)).setText("pla");
        // Search filters at once, without a new listing: pla keeps only plan.dwg, and clearing
        // brings back Docs and the three drawings.
        assertEquals(Arrays.asList("plan.dwg"), names(activity));
        activity.findViewById(R.id.imageViewClearValue).performClick();
        assertEquals(4, names(activity).size());

        activity.findViewById(R.id.imageViewFileSort).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.textViewSortName).performClick();
        // One tap on name sort gives the drawings in descending name order, plan, b, a, with Docs
        // still on top.
        assertEquals(Arrays.asList("Docs", "plan.dwg", "b.dwg", "a.dwg"), names(activity));
    }

    @Test
    public void searchIgnoresCaseOnlineAndOffline() throws Exception {
        write(new File(cloud, "Tower.dwg"), "AC1015 t", false);
        Activity activity = open(new Intent());
        TextView search = activity.findViewById(R.id.editTextSearchValue);
        search.setText("TOW");
        assertEquals(Arrays.asList("Tower.dwg"), names(activity));
        search.setText("");
        // With no active network the screen still filters and still ignores case, so PLA matches
        // plan.dwg.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        search.setText("PLA");
        assertEquals(Arrays.asList("plan.dwg"), names(activity));
    }

    @Test
    public void downloadsAfterConfirmingAndOpens() throws Exception {
        Activity activity = open(new Intent());
        // A file not yet downloaded reads 0.
        assertEquals("0", state(activity, "plan.dwg"));
        download(activity, "plan.dwg");
        assertEquals("AC1015 plan", new String(Files.readAllBytes(new File(local, "plan.dwg").toPath())));
        assertEquals("Done", ShadowToast.getTextOfLatestToast());

        // Once the file is downloaded, a tap opens the viewer for a result on the local copy
        // instead of asking again.
        tap(activity, "plan.dwg");
        Intent viewer = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CadFilesActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(local + "plan.dwg", viewer.getStringExtra("filePath"));
    }

    @Test
    public void sameNamedFilesInTwoFoldersKeepTheirOwnCopies() throws Exception {
        // A second plan.dwg inside Docs, with different content from the top one.
        write(new File(cloud, "Docs/plan.dwg"), "AC1015 docs", false);
        final Activity activity = open(new Intent());
        download(activity, "plan.dwg");
        tap(activity, "Docs");
        waitFor(() -> names(activity).equals(Arrays.asList("plan.dwg", "site.dwg")));
        // The Docs copy reads 0 although the top plan.dwg is downloaded, so the state goes by
        // path, not by name.
        assertEquals("0", state(activity, "plan.dwg"));
        download(activity, "plan.dwg");
        // Each copy lands under its own folder, and the second download leaves the first
        // untouched.
        assertEquals("AC1015 docs", new String(Files.readAllBytes(new File(local, "Docs/plan.dwg").toPath())));
        assertEquals("AC1015 plan", new String(Files.readAllBytes(new File(local, "plan.dwg").toPath())));
    }

    @Test
    public void stateIconsFollowLocalAndCloudChanges() throws Exception {
        Activity activity = open(new Intent());
        download(activity, "a.dwg");
        download(activity, "plan.dwg");
        // The listing after a download records the cloud sizes that later ones are compared with.
        refresh(activity);
        assertEquals("1", state(activity, "plan.dwg"));
        // a.dwg changes only locally and plan.dwg only in the cloud, so after the refresh they
        // read 2 and 3.
        write(new File(local, "a.dwg"), " edited", true);
        write(new File(cloud, "plan.dwg"), " changed", true);
        refresh(activity);
        assertEquals("2", state(activity, "a.dwg"));
        assertEquals("3", state(activity, "plan.dwg"));
        // plan.dwg now differs on both sides and reads 4; a.dwg is gone from the cloud yet is
        // still listed from its local copy and reads 5.
        write(new File(local, "plan.dwg"), " edited", true);
        new File(cloud, "a.dwg").delete();
        refresh(activity);
        assertEquals("4", state(activity, "plan.dwg"));
        assertEquals("5", state(activity, "a.dwg"));
    }

    @Test
    public void editModeUploadsCopiesEmailsAndDeletesLocalCopies() throws Exception {
        final Activity activity = open(new Intent());
        download(activity, "plan.dwg");
        // Edit mode shows the checkboxes, and Upload with nothing ticked only shows a toast.
        activity.findViewById(R.id.buttonEdit).performClick();
        activity.findViewById(R.id.radioButtonUpload).performClick();
        waitFor(() -> "Please select files".equals(ShadowToast.getTextOfLatestToast()));

        View checkBox = row(activity, "plan.dwg").findViewById(R.id.checkBoxFileSelect);
        assertEquals(View.VISIBLE, checkBox.getVisibility());
        checkBox.performClick();
        // Copy hands the ticked local path to MoveOrCopyActivity; Email then opens a chooser that
        // wraps a send intent.
        activity.findViewById(R.id.radioButtonCopy).performClick();
        Intent copy = shadowOf(activity).getNextStartedActivity();
        assertEquals(MoveOrCopyActivity.class.getName(), copy.getComponent().getClassName());
        assertEquals("copy", copy.getStringExtra("fileOperateType"));
        assertArrayEquals(new String[] {local + "plan.dwg"}, copy.getStringArrayExtra("filePathArray"));
        activity.findViewById(R.id.radioButtonEmail).performClick();
        Intent email = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, email.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) email.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // The appended text is what the upload has to carry to the cloud copy, after which the row
        // reads 1 again.
        write(new File(local, "plan.dwg"), " edited", true);
        final Object shown = listmap(activity);
        activity.findViewById(R.id.radioButtonUpload).performClick();
        // The upload is followed by a new listing.
        waitFor(() -> listmap(activity) != shown);
        final File cloudPlan = new File(cloud, "plan.dwg");
        assertEquals("AC1015 plan edited", new String(Files.readAllBytes(cloudPlan.toPath())));
        assertEquals("1", state(activity, "plan.dwg"));

        // Ticks the row again before Delete, which removes only the local copy once the dialog is
        // confirmed: the row goes back to 0 and the cloud file stays.
        row(activity, "plan.dwg").findViewById(R.id.checkBoxFileSelect).performClick();
        activity.findViewById(R.id.radioButtonDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !new File(local, "plan.dwg").exists());
        assertEquals("0", state(activity, "plan.dwg"));
        assertTrue(cloudPlan.exists());
    }

    @Test
    public void editModeUploadsEverySelectedFile() throws Exception {
        // Four files, each with a local copy that differs from the cloud one; a.dwg replaces the
        // one written in setUp.
        List<String> names = Arrays.asList("a.dwg", "b.dwg", "c.dwg", "d.dwg");
        for (String name : names) {
            write(new File(cloud, name), "AC1015", false);
            write(new File(local, name), "AC1015 edited", false);
        }
        Activity activity = open(new Intent());
        activity.findViewById(R.id.buttonEdit).performClick();
        for (String name : names) {
            row(activity, name).findViewById(R.id.checkBoxFileSelect).performClick();
        }
        activity.findViewById(R.id.radioButtonUpload).performClick();
        for (String name : names) {
            // Each name is waited for in turn, so the test passes only when every ticked file has
            // reached the cloud.
            waitFor(() -> new String(Files.readAllBytes(new File(cloud, name).toPath())).endsWith("edited"));
        }
    }

    /** A main thread that is slow to clear a handler's messages, as a busy one is. */
    @Implements(value = MessageQueue.class, isInAndroidSdk = false)
    public static class ShadowSlowMessageQueue extends ShadowPausedMessageQueue {
        @Implementation
        protected static void removeMessages(Handler handler, int what, Object object) throws InterruptedException {
            Thread.sleep(50);
            reflector(QueueReflector.class, handler.getLooper().getQueue()).removeMessages(handler, what, object);
        }

        /**
         * Reflector view of MessageQueue, used only for that direct call.
         */
        @ForType(MessageQueue.class)
        interface QueueReflector {
            @Direct
            void removeMessages(Handler handler, int what, Object object);
        }
    }

    @Test
    @Config(shadows = ShadowSlowMessageQueue.class)
    public void uploadModeFromTheChooserSendsEveryFileThenCloses() throws Exception {
        // Seeds the cached disk list that the upload chooser lays out; entry 0 or 1 is then picked
        // for this run's disk.
        ApplicationStone.getInstance().setCacheNetworkDisk("NetworkDiskList", "&&0home&&1home");
        String storage = FileUtils.getAvailableStorageRoot(RuntimeEnvironment.getApplication());
        // "Docs" is a folder in the cloud, so its upload fails (402), and "gone.dwg" is no longer
        // on this machine; the next ones still go.
        String[] files = new String[17];
        // Slot 0 is a local file named Docs, which clashes with the cloud folder of the same name.
        files[0] = write(new File(storage, "Docs"), "x", false).getPath();
        for (int i = 1; i < files.length; i++) {
            files[i] = write(new File(storage, "up" + i + ".dwg"), "AC1015 up" + i, false).getPath();
        }
        // up1.dwg was written, but its slot now holds a path that was never written, leaving slots
        // 2 to 16 as the files expected in the cloud.
        files[1] = new File(storage, "gone.dwg").getPath();
        Intent extras = new Intent().putExtra("fileOperateType", "upload").putExtra("filePathArray", files);
        Activity chooser = Robolectric.buildActivity(LocalFilesUploadActivity.class, extras).setup().get();
        ((LinearLayout) chooser.findViewById(R.id.linearLayoutNetworkDiskList)).getChildAt(dropbox ? 0 : 1).performClick();
        assertTrue(chooser.isFinishing());

        // open reuses the intent the chooser started, so the file array reaches the disk screen.
        final Activity activity = open(shadowOf(chooser).getNextStartedActivity());
        assertEquals(View.GONE, activity.findViewById(R.id.buttonBack).getVisibility());
        activity.findViewById(R.id.radioButtonUpload).performClick();
        // Upload sends the whole array, shows an error toast for the failures and finishes the
        // screen once it is done.
        waitFor(activity::isFinishing);
        assertTrue(ShadowToast.showedToast("An error occurred"));
        // Starts at 2, because slots 0 and 1 are the two failures.
        for (int i = 2; i < files.length; i++) {
            assertEquals("AC1015 up" + i, new String(Files.readAllBytes(new File(cloud, "up" + i + ".dwg").toPath())));
        }
    }

    @Test
    public void listingAndDownloadErrorsAreTold() throws Exception {
        final Activity activity = open(new Intent());
        // Removing the folder after it was listed makes the listing for the tap fail.
        new File(cloud, "Docs/site.dwg").delete();
        new File(cloud, "Docs").delete();
        tap(activity, "Docs");
        waitFor(() -> "An error occurred".equals(ShadowToast.getTextOfLatestToast()));

        // Reset so the next wait cannot be met by the toast from the first error.
        ShadowToast.reset();
        activity.findViewById(R.id.buttonBack).performClick();
        // a.dwg is still in the old listing, so the tap still asks to download it, and the failed
        // download leaves no local file.
        new File(cloud, "a.dwg").delete();
        tap(activity, "a.dwg");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "An error occurred".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(local, "a.dwg").exists());
    }
}
