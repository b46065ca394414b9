/*
 * Robolectric tests of the sample list screen, which lists the samples found under the app's
 * sample path. Each row's default icon gives way to a 64-pixel-wide bitmap once the picture of the
 * drawing is ready. Tapping a row starts CadFilesActivity with the sample's full path. A sample
 * deleted after the listing only brings up a toast. Each test builds the screen with setup(), so
 * it is created, started and resumed before its list is read.
 */
package com.brivato.android;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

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
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExampleFilesActivityTest {
    private final ApplicationStone app = ApplicationStone.getInstance();

    @Test
    public void listsTheSamplesButNewDwgByNameWithThumbnailsAndOpensOne() throws Exception {
        ExampleFilesActivity activity = Robolectric.buildActivity(ExampleFilesActivity.class).setup().get();
        ListView list = FileScreens.list(activity, R.id.listViewShowData);
        // The list holds exactly these two names in this order, so any other file in the sample
        // folder, such as the new.dwg template, must stay out.
        assertEquals(asList("sample-gear.dwg", "sample-house.dwg"), names(list));
        // the engine's picture of the drawing's lines replaces the default icon
        ImageView icon = FileScreens.row(list, "sample-house.dwg").findViewById(R.id.imageViewFileIcon);
        // The bitmap arrives after setup, so the wait lasts until the icon is a BitmapDrawable 64
        // pixels wide, and fails after 10000 ms.
        AppTestSupport.idleUntil(() -> icon.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 64, 10000);
        FileScreens.tap(list, "sample-house.dwg");
        // The shadow records the intent the tap started instead of launching the screen.
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(CadFilesActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(app.getAppSamplePath() + "sample-house.dwg", open.getStringExtra("filePath"));
    }

    @Test
    public void aSampleGoneSinceTheListingDoesNotOpen() {
        ExampleFilesActivity activity = Robolectric.buildActivity(ExampleFilesActivity.class).setup().get();
        // Deleting after setup leaves the row in place, so the tap reaches a file that no longer
        // exists.
        new File(app.getAppSamplePath() + "sample-gear.dwg").delete();
        FileScreens.tap(FileScreens.list(activity, R.id.listViewShowData), "sample-gear.dwg");
        assertEquals(app.getString(R.string.tudangbucunzai), FileScreens.toast());
        // Null means the tap started no screen at all.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
