/*
 * Checks the shared ApplicationStone instance the runner creates for each test. The tests cover
 * settings that are stored and also pushed into the native engine, the file-type checks, the
 * samples copied at start-up with free names for new drawings, and the stack of open screens. No
 * test depends on another's state.
 */
package com.brivato;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ApplicationStoneTest {
    private final ApplicationStone app = ApplicationStone.getInstance();

    @Test
    public void settingsAreKeptAndHandedToTheEngine() {
        // Setting 1 reads back from the engine as 0xFFFFFF. Masking with 0xFFFFFF compares only
        // the colour bits and ignores the alpha byte.
        app.setBackGroundColor(1);
        app.setVersions(3);
        assertEquals(1, app.getBackgroundColor());
        assertEquals(3, app.getVersions());
        assertEquals(0xFFFFFF, app.getJNIMethodCall().GetBackColor() & 0xFFFFFF);
        app.setBackGroundColor(2);
        assertEquals(0xF5F5DC, app.getJNIMethodCall().GetBackColor() & 0xFFFFFF);
    }

    @Test
    public void fileTypesTakeANameOrABareExtensionInAnyCase() {
        // Accepts a full name or a bare extension, in any case; "plan.DWG" passes, while "" and
        // unsupported types fail.
        assertTrue(app.isSupportFileType_Dwg("plan.DWG"));
        assertTrue(app.isSupportFileType_Dwg("dxf"));
        assertFalse(app.isSupportFileType_Dwg("font.shx"));
        assertTrue(app.isSupportFileType_Font("font.shx"));
        assertTrue(app.isSupportFileType_All("ttf"));
        assertFalse(app.isSupportFileType_All("notes.txt"));
        assertFalse(app.isSupportFileType_All(""));
    }

    @Test
    public void firstStartCopiesTheSamplesAndNewFilesGetFreeNames() throws Exception {
        assertTrue(new File(app.getAppSamplePath() + "new.dwg").isFile());
        // Filling "new.dwg" in the work folder with 4 bytes forces getCreateNewFile to pick
        // another name.
        FileOutputStream mine = new FileOutputStream(app.getAppWorkPath() + "new.dwg");
        mine.write("mine".getBytes());
        mine.close();
        String first = app.getCreateNewFile();
        String second = app.getCreateNewFile();
        // The first free name is "new1.dwg" and the second differs from it; the user's 4-byte file
        // is left alone, and each new file copies the sample, compared by length.
        assertEquals(app.getAppWorkPath() + "new1.dwg", first);
        assertNotEquals(first, second);
        assertEquals(4, new File(app.getAppWorkPath() + "new.dwg").length());
        assertEquals(new File(app.getAppSamplePath() + "new.dwg").length(), new File(second).length());
    }

    @Test
    public void finishActivityClosesTheTopScreenAndExitEndsAll() {
        Activity first = Robolectric.buildActivity(com.brivato.android.HelpActivity.class,
                new android.content.Intent().putExtra("htmlpath", "help.html")).setup().get();
        Activity second = Robolectric.buildActivity(com.brivato.android.HelpActivity.class,
                new android.content.Intent().putExtra("htmlpath", "help.html")).setup().get();
        // finishActivity closes only the screen created last; exit then finishes the rest and
        // kills the process, which ShadowProcess records.
        app.finishActivity();
        assertTrue(second.isFinishing());
        assertFalse(first.isFinishing());
        app.exit();
        assertTrue(first.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
