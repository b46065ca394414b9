/*
 * Drives StartActivity under Robolectric and checks its three tab pages, the entries that start
 * other screens, the network disk list kept in the app's cache, the saved settings, back and
 * locale handling, and the ads and support entries loaded from a local server. Each test gets a
 * fresh TemporaryFolder copy of the server data, served with version code 1, so tests that rewrite
 * data files leave the checked-in tree alone. tearDown stops that server and restores the default
 * locale. start and restart keep the current ActivityController in a field, so restart must follow
 * a start. startServer and offerVersion are static and package-visible so StartActivityUpdateTest
 * can serve another version code.
 */
package com.brivato.android;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivato.AppTestSupport;
import com.brivato.ApplicationStone;
import com.brivato.standin.ServerStandIn;
import com.gjsglk.gogj.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Locale;
import java.util.stream.Stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    /**
     * TemporaryFolder gives each test its own empty folder, deleted afterwards, which startServer
     * fills with the copied data.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ServerStandIn server;
    private ApplicationStone app;
    /**
     * Captured when the test instance is built, before any test changes it, so tearDown can put
     * back the default that the Chinese-locale test replaces with Locale.CHINA.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() throws Exception {
        app = ApplicationStone.getInstance();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Version code 1 is the one the update test treats as nothing newer, so no update dialog
        // is expected from the check at start in these tests.
        server = startServer(folder.getRoot(), 1);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        Locale.setDefault(locale);
    }

    /** Starts the servers' stand-in over a copy of its data files, offering that version code. */
    static ServerStandIn startServer(File data, int versionCode) throws IOException {
        // A relative path, so the tests must run with the module directory as working directory.
        Path source = Paths.get("stubs/server/data");
        // Files.walk holds directory handles until closed, hence try-with-resources; it visits
        // each directory before its entries, so createDirectories always runs before the files
        // inside it are copied.
        try (Stream<Path> paths = Files.walk(source)) {
            // Casting the method reference to Iterable lets a plain for loop consume the stream
            // and still throw IOException, which a forEach lambda could not.
            for (Path path : (Iterable<Path>) paths::iterator) {
                // Relativizing source against itself yields an empty path, so the first entry
                // resolves to data itself; going through toString rebuilds the relative part on
                // data's own file system.
                Path target = data.toPath().resolve(source.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    // REPLACE_EXISTING lets startServer run again over a folder that is already
                    // filled.
                    Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        // Rewritten before the server starts, so its first answer already offers the chosen
        // version.
        offerVersion(data, versionCode);
        ServerStandIn server = ServerStandIn.start(data);
        server.useAsProxy();
        return server;
    }

    static void offerVersion(File data, int versionCode) throws IOException {
        File file = new File(data, ServerStandIn.UPDATE_FILE);
        // Reads the whole update file as UTF-8 JSON, changes only version_code and writes it back,
        // so every other field of the offer stays as copied; with code 2 the update test expects
        // an offer naming version 1.1.
        JSONObject update = JSON.parseObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        update.put("version_code", versionCode);
        Files.write(file.toPath(), update.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Set by start; restart tears down the activity it holds, and is null until the first start.
     */
    private ActivityController<StartActivity> controller;

    private StartActivity start() {
        // setup() runs create, start, postCreate, resume and visible, so the returned activity is
        // fully shown, as after a launch.
        controller = Robolectric.buildActivity(StartActivity.class).setup();
        return controller.get();
    }

    private StartActivity restart() {
        // Destroying the old activity first means the checks after a restart see only what was
        // kept outside the activity.
        controller.pause().stop().destroy();
        return start();
    }

    private static Intent nextStarted(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each call yields the next start
        // not yet checked, or null when none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Taps a button of the newest alert dialog; its listener runs through the main looper. */
    private static void answerDialog(int button) {
        // Only the most recently shown alert dialog is reached, so each tap must follow the click
        // that opened its dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ViewGroup group(Activity activity, int id) {
        return (ViewGroup) activity.findViewById(id);
    }

    private static String text(View view, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if view
        // has no such child.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void tabsShowTheirPages() {
        StartActivity activity = start();
        activity.findViewById(R.id.radioButtonSupportPage).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewSupportShow).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.viewHomeShow).getVisibility());
        assertEquals("Support", text(activity.getWindow().getDecorView(), R.id.textViewHomeTitle));
        assertEquals("(Current version: CAD Viewer 1.0)", text(activity.getWindow().getDecorView(), R.id.textViewAppVersion));

        activity.findViewById(R.id.radioButtonSettingPage).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewSettingShow).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.viewSupportShow).getVisibility());

        activity.findViewById(R.id.radioButtonHomePage).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewHomeShow).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageViewLogo).getVisibility());
    }

    @Test
    public void homeEntriesOpenTheirScreens() {
        StartActivity activity = start();
        // entries[i] must open screens[i], so the two arrays keep the same length and matching
        // order.
        int[] entries = {R.id.linearLayoutLocalFiles, R.id.linearLayoutSampleFiles, R.id.linearLayoutRecentFiles, R.id.linearLayoutFontsManager};
        Class<?>[] screens = {LocalFilesActivity.class, ExampleFilesActivity.class, RecentFilesActivity.class, FontsActivity.class};
        for (int i = 0; i < entries.length; i++) {
            activity.findViewById(entries[i]).performClick();
            // nextStarted pops the intent, so each round checks only the screen its own click
            // started.
            assertEquals(screens[i].getName(), nextStarted(activity).getComponent().getClassName());
        }

        activity.findViewById(R.id.linearLayoutNetworkDisk).performClick();
        // This entry starts its screen for a result; getNextStartedActivityForResult returns the
        // request intent that receiveResult needs.
        Intent add = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(NetworkDiskActivity.class.getName(), add.getComponent().getClassName());
        // The add screen saved the disk and answers with its type and name: the new disk opens.
        app.setCacheNetworkDisk("NetworkDiskList", "&&2office");
        Intent result = new Intent().putExtra("NetworkDiskType", 2).putExtra("NetworkDiskName", "office");
        shadowOf(activity).receiveResult(add, Activity.RESULT_OK, result);
        Intent opened = nextStarted(activity);
        assertEquals(NetworkDiskWebDAVSettingActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("office", opened.getStringExtra("strNetworkDiskName"));
        // The single row is the cache entry "&&2office" written before the result arrived.
        assertEquals(1, group(activity, R.id.linearLayoutNetworkDiskList).getChildCount());
    }

    @Test
    public void diskListHidesBaiduOutsideChineseAndStopsAtABrokenEntry() {
        // Entries are "&&" followed by a type digit and a name: outside Chinese locales type 1 is
        // left out, and "&&Broken" has no type digit, so the list stops there, showing Box and Dav
        // but never After.
        app.setCacheNetworkDisk("NetworkDiskList", "&&0Box&&1Pan&&2Dav&&Broken&&0After");
        StartActivity activity = start();
        ViewGroup list = group(activity, R.id.linearLayoutNetworkDiskList);
        assertEquals(2, list.getChildCount());
        assertEquals("Box", text(list.getChildAt(0), R.id.textViewNetworkDiskName));
        assertEquals("Dropbox", text(list.getChildAt(0), R.id.textViewNetworkDiskType));
        assertEquals("WebDAV", text(list.getChildAt(1), R.id.textViewNetworkDiskType));

        // Index 1 is Dav, because the hidden type-1 entry takes no row.
        list.getChildAt(1).performClick();
        Intent opened = nextStarted(activity);
        // A listed type-2 disk opens the WebDAV screen, while the freshly added one in
        // homeEntriesOpenTheirScreens opened the WebDAV setting screen.
        assertEquals(NetworkDiskWebDAVActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Dav", opened.getStringExtra("strNetworkDiskName"));
    }

    @Test
    public void diskListShowsBaiduInChinese() {
        // Set before start so the list is built under it; tearDown restores the saved default.
        Locale.setDefault(Locale.CHINA);
        app.setCacheNetworkDisk("NetworkDiskList", "&&0Box&&1Pan");
        StartActivity activity = start();
        ViewGroup list = group(activity, R.id.linearLayoutNetworkDiskList);
        // Under Locale.CHINA the type-1 entry Pan shows as the second row.
        assertEquals(2, list.getChildCount());

        list.getChildAt(1).performClick();
        Intent opened = nextStarted(activity);
        assertEquals(NetworkDiskBaiduActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Pan", opened.getStringExtra("strNetworkDiskName"));
    }

    @Test
    public void deletingADiskAsksFirstAndClearsItsLogin() {
        app.setCacheNetworkDisk("NetworkDiskList", "&&0Box&&2Dav");
        // The login of a type-0 disk lives in preferences named after the disk, so deleting Box
        // must empty exactly this file.
        SharedPreferences login = app.getSharedPreferences(app.ACCOUNT_PREFS_NAME_DROPBOX + "Box", Activity.MODE_PRIVATE);
        login.edit().putString(app.ACCESS_KEY_NAME_DROPBOX + "Box", "token").commit();
        StartActivity activity = start();
        ViewGroup list = group(activity, R.id.linearLayoutNetworkDiskList);

        list.getChildAt(0).findViewById(R.id.buttonDelete).performClick();
        // Answering no keeps both entries in the cache.
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("&&0Box&&2Dav", app.getCacheNetworkDisk("NetworkDiskList"));

        list.getChildAt(0).findViewById(R.id.buttonDelete).performClick();
        // Confirming removes only "&&0Box" from the cache string and its row in place, as list
        // still refers to the same view.
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("&&2Dav", app.getCacheNetworkDisk("NetworkDiskList"));
        assertTrue(login.getAll().isEmpty());
        assertEquals(1, list.getChildCount());

        // A long click on a row asks as well; confirming the last entry leaves an empty cache
        // string and no rows.
        list.getChildAt(0).performLongClick();
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", app.getCacheNetworkDisk("NetworkDiskList"));
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void settingsAreSavedShownAgainAndApplied() {
        StartActivity activity = start();
        activity.findViewById(R.id.radioButtonSettingPage).performClick();
        // groups[i] holds choices[i]; the check after restart relies on this pairing.
        int[] groups = {R.id.radioGroupOpenMode, R.id.radioGroupBackgroundColor, R.id.radioGroupMaxModel,
                R.id.radioGroupZoomPosition, R.id.radioGroupZoomSize, R.id.radioGroupDwgVersion,
                R.id.radioGroupSingleMove, R.id.radioGroupFontsShow, R.id.radioGroupKeepScreenOn};
        int[] choices = {R.id.radioButtonOpenFileMode1, R.id.radioButtonBgColor1, R.id.radioButtonMaxModel2,
                R.id.radioButtonZoomPos1, R.id.radioButtonZoomSize2, R.id.radioButtonDwgVersion4,
                R.id.radioButtonSingleMove1, R.id.radioButtonFontsShow1, R.id.radioButtonKeepScreenOn1};
        for (int choice : choices) {
            // Each click applies its setting at once, since the asserts read the app's state
            // before any restart.
            activity.findViewById(choice).performClick();
        }
        // The background choice reaches the native side through getJNIMethodCall, DWG version
        // choice 4 becomes getVersions() 4, and keep-screen-on choice 1 becomes 1.
        assertEquals(0xFFFFFF, app.getJNIMethodCall().GetBackColor());
        assertEquals(4, app.getVersions());
        assertEquals(1, app.getKeepScreenOn());

        // The new activity shows each group checked as chosen, so the choices were saved beyond
        // the old instance.
        activity = restart();
        for (int i = 0; i < groups.length; i++) {
            assertEquals(choices[i], ((RadioGroup) activity.findViewById(groups[i])).getCheckedRadioButtonId());
        }
    }

    @Test
    public void backOnceHintsBackTwiceExits() {
        StartActivity activity = start();
        activity.onBackPressed();
        // The first press only shows the clickagain toast and leaves the activity running.
        assertEquals(activity.getString(R.string.clickagain), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // The second press finishes the activity and kills its own process; ShadowProcess records
        // the kill instead of ending the test JVM.
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void localeChangeExits() throws Exception {
        StartActivity activity = start();
        // Sent through the application context; the test then idles until the activity reacts by
        // finishing, with a limit of 2000.
        app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        AppTestSupport.idleUntil(activity::isFinishing, 2000);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void homeAdsAreShownAndALinkedAdOpens() throws Exception {
        StartActivity activity = start();
        final ViewGroup ads = group(activity, R.id.linearLayoutActivityDataHome);
        // The ads arrive from the server asynchronously, so the test idles until both rows exist
        // instead of checking right after start.
        AppTestSupport.idleUntil(() -> ads.getChildCount() == 2, 5000);
        View textAd = ads.getChildAt(0);
        assertEquals("Drawings on a network disk", text(textAd, R.id.textViewSupportTitle));
        assertEquals(View.GONE, textAd.findViewById(R.id.imageViewActivityPic).getVisibility());

        final View pictureAd = ads.getChildAt(1);
        // The picture loads after its row appears, hence a second wait before the text part is
        // checked as hidden.
        AppTestSupport.idleUntil(() -> pictureAd.findViewById(R.id.imageViewActivityPic).getVisibility() == View.VISIBLE, 5000);
        assertEquals(View.GONE, pictureAd.findViewById(R.id.viewActivityText).getVisibility());
        // The row background must be a plain ColorDrawable; the cast fails if the ad is drawn any
        // other way.
        assertEquals(0xFF2E6DA4, ((ColorDrawable) pictureAd.getBackground()).getColor());

        textAd.performClick();
        Intent opened = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://support-intl.example/networkdisk.html", opened.getDataString());
    }

    @Test
    public void supportMarkersClearAfterAVisitAndComeBackForANewAd() throws Exception {
        StartActivity activity = start();
        final ViewGroup ads = group(activity, R.id.linearLayoutActivityDataSupport);
        AppTestSupport.idleUntil(() -> ads.getChildCount() == 2, 5000);
        // The support tab's marker is on while an unread support ad exists.
        View indicator = activity.findViewById(R.id.imageViewIndicatorSupport);
        assertEquals(View.VISIBLE, indicator.getVisibility());
        View closedAd = ads.getChildAt(1);
        assertEquals("Coming later this year", text(closedAd, R.id.textViewSupportBuffer));
        assertEquals(activity.getColor(R.color.gray), ((TextView) closedAd.findViewById(R.id.textViewSupportTitle)).getCurrentTextColor());
        // A closed ad shows its buffer text in gray and starts nothing when clicked.
        closedAd.performClick();
        assertNull(nextStarted(activity));

        activity.findViewById(R.id.radioButtonSupportPage).performClick();
        // Visiting the support page and leaving marks its ads read: the tab marker turns invisible
        // and the first ad's own marker gone.
        activity.findViewById(R.id.radioButtonHomePage).performClick();
        assertEquals(View.INVISIBLE, indicator.getVisibility());
        assertEquals(View.GONE, ads.getChildAt(0).findViewById(R.id.imageViewIndicatorActivity).getVisibility());

        // The server adds a support ad: only the new one is unread after the screen starts again.
        File dataFile = new File(folder.getRoot(), ServerStandIn.SUPPORT_DATA_FILE);
        // The edit goes to this test's copy, so other tests still see the original ads.
        JSONObject data = JSON.parseObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        JSONArray english = data.getJSONArray("en");
        english.add(JSON.parseObject("{\"id\":\"203\",\"is_index\":\"2\",\"type\":\"0\",\"column_flag\":1,\"column_name\":\"New\"}"));
        Files.write(dataFile.toPath(), data.toJSONString().getBytes(StandardCharsets.UTF_8));
        // restart builds a new activity that loads the edited file.
        activity = restart();
        final ViewGroup newAds = group(activity, R.id.linearLayoutActivityDataSupport);
        AppTestSupport.idleUntil(() -> newAds.getChildCount() == 3, 5000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageViewIndicatorSupport).getVisibility());
        // Read state survives the restart: the earlier ad at index 0 stays unmarked while the new
        // one at index 2 is marked and turns the tab marker back on.
        assertEquals(View.GONE, newAds.getChildAt(0).findViewById(R.id.imageViewIndicatorActivity).getVisibility());
        assertEquals(View.VISIBLE, newAds.getChildAt(2).findViewById(R.id.imageViewIndicatorActivity).getVisibility());
    }

    @Test
    public void supportEntriesOpenMailHelpShareAndAbout() {
        StartActivity activity = start();
        activity.findViewById(R.id.radioButtonSupportPage).performClick();

        activity.findViewById(R.id.linearLayoutSendEmail).performClick();
        // The mail intent comes wrapped in the started intent's EXTRA_INTENT, as with a chooser.
        Intent mail = nextStarted(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@localhost", mail.getDataString());

        activity.findViewById(R.id.linearLayoutHelperShow).performClick();
        Intent help = nextStarted(activity);
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("help.html", help.getStringExtra("htmlpath"));

        activity.findViewById(R.id.linearLayoutShareApp).performClick();
        Intent chooser = nextStarted(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.share_app_explain), share.getStringExtra(Intent.EXTRA_TEXT));

        // A long click on the version entry, unlike the plain click the update test uses to check
        // for updates, opens a dialog that shows the package name.
        activity.findViewById(R.id.linearLayoutVersionUpdate).performLongClick();
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertTrue(text(about.getWindow().getDecorView(), R.id.text_dialog_tipText).contains("com.gjsglk.gogj"));
    }
}
