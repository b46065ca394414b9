/*
 * Robolectric tests of adding a network disk. The user picks a type, types a name and taps Add.
 * The screen then finishes with the type index and the name. The start screen stores the disk in a
 * list string, shows it, and opens the screen for that type. The same stored list fills the upload
 * chooser. Names are refused when blank or already used for that type. Baidu is offered only in
 * Chinese, and Back on the name step goes back to the choice.
 */
package com.brivato.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivato.ApplicationStone;
import com.gjsglk.gogj.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetworkDiskActivityTest {
    /**
     * The default locale is JVM-wide, so it is saved here and restored in tearDown after tests
     * change it.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    /** Chooses the type, types the name and taps Add. */
    private NetworkDiskActivity add(Intent intent, int typeId, String name) {
        NetworkDiskActivity activity = Robolectric.buildActivity(NetworkDiskActivity.class, intent).setup().get();
        activity.findViewById(typeId).performClick();
        ((EditText) activity.findViewById(R.id.editTextDiskName)).setText(name);
        activity.findViewById(R.id.buttonAdd).performClick();
        // Idling runs the posted work, so a toast or finish from Add is already recorded.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void addsADiskOfEachTypeFromTheStartScreenWhichListsAndOpensIt() {
        // Chinese, so the Baidu option is visible.
        Locale.setDefault(Locale.CHINA);
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Indexes 0, 1 and 2 match Dropbox, Baidu and WebDAV, and the result's NetworkDiskType
        // equals the index.
        int[] typeIds = {R.id.linearLayoutDropbox, R.id.linearLayoutBaidu, R.id.linearLayoutWebDAV};
        Class<?>[] opened = {NetworkDiskDropboxActivity.class, NetworkDiskBaiduActivity.class, NetworkDiskWebDAVSettingActivity.class};
        for (int type = 0; type < 3; type++) {
            start.findViewById(R.id.linearLayoutNetworkDisk).performClick();
            ShadowActivity.IntentForResult request = shadowOf(start).getNextStartedActivityForResult();
            NetworkDiskActivity activity = add(request.intent, typeIds[type], "disk" + type);
            ShadowActivity shadow = shadowOf(activity);
            assertTrue(activity.isFinishing());
            assertEquals(Activity.RESULT_OK, shadow.getResultCode());
            assertEquals(type, shadow.getResultIntent().getIntExtra("NetworkDiskType", -1));
            assertEquals("disk" + type, shadow.getResultIntent().getStringExtra("NetworkDiskName"));

            // Handing the result back makes the start screen open that type's screen with the name
            // in strNetworkDiskName.
            shadowOf(start).receiveResult(request.intent, shadow.getResultCode(), shadow.getResultIntent());
            Intent disk = shadowOf(start).getNextStartedActivity();
            assertEquals(opened[type].getName(), disk.getComponent().getClassName());
            assertEquals("disk" + type, disk.getStringExtra("strNetworkDiskName"));
        }
        // Each disk is stored as "&&", its type digit and its name, in the order added: type 1
        // named disk1 adds "&&1disk1".
        assertEquals("&&0disk0&&1disk1&&2disk2", ApplicationStone.getInstance().getCacheNetworkDisk("NetworkDiskList"));
        // The start screen shows one row per stored disk.
        assertEquals(3, ((LinearLayout) start.findViewById(R.id.linearLayoutNetworkDiskList)).getChildCount());

        Activity chooser = Robolectric.buildActivity(LocalFilesUploadActivity.class).setup().get();
        LinearLayout list = chooser.findViewById(R.id.linearLayoutNetworkDiskList);
        assertEquals(3, list.getChildCount());
        // The upload chooser reads the same list: row 1 is disk1 with the type label Baidu.
        assertEquals("disk1", ((TextView) list.getChildAt(1).findViewById(R.id.textViewNetworkDiskName)).getText().toString());
        assertEquals("Baidu", ((TextView) list.getChildAt(1).findViewById(R.id.textViewNetworkDiskType)).getText().toString());
    }

    @Test
    public void refusesAnEmptyNameAndANameUsedForThatType() {
        Locale.setDefault(Locale.US);
        // Seeds one Dropbox disk named home.
        ApplicationStone.getInstance().setCacheNetworkDisk("NetworkDiskList", "&&0home");

        // Blank spaces count as no name, so the screen stays open and shows the toast.
        NetworkDiskActivity empty = add(new Intent(), R.id.linearLayoutDropbox, "  ");
        assertFalse(empty.isFinishing());
        assertEquals("Please enter a name", ShadowToast.getTextOfLatestToast());

        // "Home" clashes with "home" for Dropbox, so names are matched without case within a type.
        NetworkDiskActivity used = add(new Intent(), R.id.linearLayoutDropbox, "Home");
        assertFalse(used.isFinishing());
        assertEquals(used.getString(R.string.toast_nameexist), ShadowToast.getTextOfLatestToast());

        // The same name under WebDAV is accepted and appended as "&&2home".
        assertTrue(add(new Intent(), R.id.linearLayoutWebDAV, "home").isFinishing());
        assertEquals("&&0home&&2home", ApplicationStone.getInstance().getCacheNetworkDisk("NetworkDiskList"));
    }

    @Test
    public void offersBaiduOnlyInChinese() {
        Locale.setDefault(Locale.US);
        NetworkDiskActivity activity = Robolectric.buildActivity(NetworkDiskActivity.class).setup().get();
        // Baidu is hidden under the US locale and shown under the Chinese one.
        assertEquals(View.GONE, activity.findViewById(R.id.linearLayoutBaidu).getVisibility());
        Locale.setDefault(Locale.CHINA);
        activity = Robolectric.buildActivity(NetworkDiskActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linearLayoutBaidu).getVisibility());
    }

    @Test
    public void backOnTheNameStepReturnsToTheChoice() {
        NetworkDiskActivity activity = Robolectric.buildActivity(NetworkDiskActivity.class).setup().get();
        activity.findViewById(R.id.linearLayoutWebDAV).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewNetworkDiskAdd).getVisibility());
        // The first Back leaves the name step for the type choice, and the second finishes with
        // RESULT_CANCELED.
        activity.findViewById(R.id.buttonBack).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewNetworkDiskAll).getVisibility());
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.buttonBack).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
