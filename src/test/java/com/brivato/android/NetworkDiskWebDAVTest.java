/*
 * Checks the WebDAV disk screens against a WebDAVTestServer that serves a temporary folder behind
 * a user name and password. save fills the settings screen for the disk office and returns the
 * intent that screen starts, which each test then uses to build the disk screen. names and tap
 * read and click the list by rebuilding adapter rows. setUp starts a new server for each test and
 * tearDown stops it.
 */
package com.brivato.android;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brivato.AppTestSupport;
import com.brivato.ApplicationStone;
import com.gjsglk.gogj.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetworkDiskWebDAVTest {
    private File root;
    private WebDAVTestServer server;

    @Before
    public void setUp() throws Exception {
        root = Files.createTempDirectory("webdav").toFile();
        // Tree served: one folder with a drawing, one drawing at the top and a text file that the
        // listing should leave out.
        new File(root, "plans").mkdirs();
        Files.write(new File(root, "plans/site.dwg").toPath(), "AC1015 site".getBytes());
        Files.write(new File(root, "plan.dwg").toPath(), "AC1015 plan".getBytes());
        Files.write(new File(root, "notes.txt").toPath(), "notes".getBytes());
        // The user name and password here are what save must enter for the listing to work.
        server = new WebDAVTestServer(root, "ann", "secret");
    }

    @After
    public void tearDown() throws Exception {
        // Runs even when a test fails, so each server is stopped before the next one starts.
        server.stop();
    }

    /** Sets the server for the disk "office" on its settings screen and saves. */
    private Intent save(String host, String password) {
        // The settings screen finishes on save and starts the disk screen; that intent is returned
        // for the caller to build.
        Intent intent = new Intent().putExtra("strNetworkDiskName", "office");
        Activity setting = Robolectric.buildActivity(NetworkDiskWebDAVSettingActivity.class, intent).setup().get();
        ((TextView) setting.findViewById(R.id.editTextHost)).setText(host);
        ((TextView) setting.findViewById(R.id.editTextUserName)).setText("ann");
        ((TextView) setting.findViewById(R.id.editTextPassword)).setText(password);
        setting.findViewById(R.id.buttonSave).performClick();
        assertTrue(setting.isFinishing());
        return shadowOf(setting).getNextStartedActivity();
    }

    private static List<String> names(Activity activity) {
        ListView list = activity.findViewById(R.id.listViewWebDavFiles);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built fresh per index with a null convertView, in adapter order.
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.textViewFileName)).getText().toString());
        }
        return names;
    }

    private static void tap(Activity activity, String name) {
        ListView list = activity.findViewById(R.id.listViewWebDavFiles);
        int position = names(activity).indexOf(name);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void setsTheServerListsOpensAFolderGoesBackAndDownloadsAndOpens() throws Exception {
        Intent intent = save(server.getUrl(), "secret");
        assertEquals(NetworkDiskWebDAVActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("office", intent.getStringExtra("strNetworkDiskName"));
        final Activity activity = Robolectric.buildActivity(NetworkDiskWebDAVActivity.class, intent).setup().get();
        AppTestSupport.idleUntil(() -> !names(activity).isEmpty(), 10000);
        // Compared as sets, since this test fixes no order for the server's listing; notes.txt is
        // left out.
        assertEquals(new HashSet<String>(Arrays.asList("plan.dwg", "plans")), new HashSet<String>(names(activity)));

        Files.write(new File(root, "new.dwg").toPath(), "AC1015 new".getBytes());
        activity.findViewById(R.id.buttonRefresh).performClick();
        AppTestSupport.idleUntil(() -> names(activity).contains("new.dwg"), 10000);

        tap(activity, "plans");
        AppTestSupport.idleUntil(() -> names(activity).equals(Arrays.asList("site.dwg")), 10000);
        // A tap on a drawing downloads it under the download path plus the disk name and opens the
        // viewer, with no dialog.
        tap(activity, "site.dwg");
        final String local = ApplicationStone.getInstance().getAppDownloadPath() + "office/site.dwg";
        // peek leaves the intent in place for the get that follows.
        AppTestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(CadFilesActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(local, viewer.getStringExtra("filePath"));
        assertEquals("AC1015 site", new String(Files.readAllBytes(new File(local).toPath())));

        // Back from plans lists the top again, and back at the top finishes the screen.
        activity.findViewById(R.id.buttonBack).performClick();
        AppTestSupport.idleUntil(() -> names(activity).contains("plans"), 10000);
        activity.findViewById(R.id.buttonBack).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aWrongPasswordOrAddressIsTold() throws Exception {
        // Both intents come from save before any disk screen starts: one with the wrong password,
        // one with an address on port 1 of the local machine.
        for (Intent intent : new Intent[] {save(server.getUrl(), "wrong"), save("http://127.0.0.1:1/", "secret")}) {
            // Reset per case, so each wait needs its own error toast.
            ShadowToast.reset();
            final Activity activity = Robolectric.buildActivity(NetworkDiskWebDAVActivity.class, intent).setup().get();
            AppTestSupport.idleUntil(() -> "An error occurred".equals(ShadowToast.getTextOfLatestToast()), 10000);
            // A failed listing leaves the list empty.
            assertEquals(0, names(activity).size());
        }
    }

    @Test
    public void aDiskWithoutServerOpensItsSettings() {
        // No server was ever saved for empty, so the screen finishes and opens its settings with
        // the same disk name.
        Intent intent = new Intent().putExtra("strNetworkDiskName", "empty");
        Activity activity = Robolectric.buildActivity(NetworkDiskWebDAVActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
        Intent setting = shadowOf(activity).getNextStartedActivity();
        assertEquals(NetworkDiskWebDAVSettingActivity.class.getName(), setting.getComponent().getClassName());
        assertEquals("empty", setting.getStringExtra("strNetworkDiskName"));
    }
}
