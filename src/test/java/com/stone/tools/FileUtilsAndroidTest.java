package com.stone.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsAndroidTest {

    @Test
    public void mimeTypesComeFromTheExtensionInAnyCaseWithAMatchAllFallback() {
        assertEquals("application/pdf", FileUtils.getFileMimeTypeFromExtension("pdf"));
        assertEquals("image/png", FileUtils.getFileMimeTypeFromExtension("PNG"));
        assertEquals("image/jpeg", FileUtils.getFileMimeTypeFromFile(new File("/x/photo.JPG")));
        // An unknown extension, and a name with no dot at all, both give the match-all type rather
        // than null.
        assertEquals("*/*", FileUtils.getFileMimeTypeFromExtension("nosuchtype"));
        assertEquals("*/*", FileUtils.getFileMimeTypeFromFile(new File("/x/README")));
    }

    @Test
    public void storageRootIsTheExternalStorageFolderWithoutATrailingSeparator() {
        String root = FileUtils.getAvailableStorageRoot(RuntimeEnvironment.getApplication());
        assertEquals(Environment.getExternalStorageDirectory().getPath(), root);
        // The root must equal the platform path exactly and must not end with a separator.
        assertFalse(root.endsWith("/"));
    }
}
