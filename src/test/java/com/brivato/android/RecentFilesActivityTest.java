/*
 * Checks the recent files screen, whose contents come from opening drawings in CadFilesActivity
 * beforehand. openInViewer writes a drawing through FileScreens, opens it, waits until the viewer
 * reports isloadOk and leaves with back. The screen built afterwards lists what was opened, and a
 * tap sends the stored path back to the viewer.
 */
package com.brivato.android;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brivato.AppTestSupport;
import com.brivato.ApplicationStone;
import com.gjsglk.gogj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static com.brivato.android.FileScreens.names;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecentFilesActivityTest {
    private final ApplicationStone app = ApplicationStone.getInstance();

    /** Opens the drawing in the viewer, waits until it is loaded and goes back. */
    private File openInViewer(String name) throws Exception {
        File drawing = FileScreens.file(name, 0);
        // A minimal drawing body, enough for the wait on isloadOk below to end.
        java.nio.file.Files.write(drawing.toPath(), "AC1015\n".getBytes());
        Intent intent = new Intent(app, CadFilesActivity.class).putExtra("filePath", drawing.getPath());
        final CadFilesActivity viewer = Robolectric.buildActivity(CadFilesActivity.class, intent).setup().get();
        AppTestSupport.idleUntil(() -> viewer.isloadOk, 10000);
        viewer.onBackPressed();
        return drawing;
    }

    @Test
    public void anEmptyListSaysSo() {
        RecentFilesActivity activity = Robolectric.buildActivity(RecentFilesActivity.class).setup().get();
        TextView nothing = (TextView) activity.findViewById(R.id.history_text);
        // With nothing opened, the text shows and the list is hidden.
        assertEquals(View.VISIBLE, nothing.getVisibility());
        assertEquals(app.getString(R.string.hsanorecentopenfiles), nothing.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.listViewShowData).getVisibility());
    }

    @Test
    public void listsTheOpenedDrawingsNewestFirstLeavesGoneOnesOutAndOpensOne() throws Exception {
        File first = openInViewer("first.dwg");
        // gone.dwg is opened and then deleted, so it was loaded in the viewer but is no longer on
        // disk.
        openInViewer("gone.dwg").delete();
        openInViewer("last.dwg");
        RecentFilesActivity activity = Robolectric.buildActivity(RecentFilesActivity.class).setup().get();
        ListView list = FileScreens.list(activity, R.id.listViewShowData);
        // Newest first, with the deleted file left out.
        assertEquals(asList("last.dwg", "first.dwg"), names(list));
        assertEquals(View.GONE, activity.findViewById(R.id.history_text).getVisibility());
        // A tap opens the viewer on the path that was first opened.
        FileScreens.tap(list, "first.dwg");
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(CadFilesActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(first.getPath(), open.getStringExtra("filePath"));
    }
}
