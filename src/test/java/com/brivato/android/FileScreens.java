package com.brivato.android;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;

import com.brivato.AppTestSupport;
import com.brivato.model.FileModel;
import com.gjsglk.gogj.R;
import com.stone.tools.FileUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** What the file screens' tests share: files under the storage root, list rows, edit dialogs. */
final class FileScreens {
    private FileScreens() {
    }

    /** Makes the file (and its folders) under the storage root with the given number of bytes. */
    static File file(String relativePath, int size) throws Exception {
        File file = new File(FileUtils.getAvailableStorageRoot(RuntimeEnvironment.getApplication()), relativePath);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[size]);
        out.close();
        return file;
    }

    static File folder(String relativePath) {
        File folder = new File(FileUtils.getAvailableStorageRoot(RuntimeEnvironment.getApplication()), relativePath);
        folder.mkdirs();
        return folder;
    }

    /** The names the list shows, in its order (rows are FileModels or maps with "fileName"). */
    static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            names.add(item instanceof FileModel ? ((FileModel) item).getFileName()
                    : String.valueOf(((Map<?, ?>) item).get("fileName")));
        }
        return names;
    }

    /** Runs the main looper until the list shows the name. */
    static void waitFor(final ListView list, final String name) throws Exception {
        AppTestSupport.idleUntil(() -> names(list).contains(name), 5000);
    }

    static ListView list(Activity activity, int id) {
        return (ListView) activity.findViewById(id);
    }

    /** The row the adapter draws for the name, with its listeners. */
    static View row(ListView list, String name) {
        int position = names(list).indexOf(name);
        return list.getAdapter().getView(position, null, list);
    }

    static void tap(ListView list, String name) {
        int position = names(list).indexOf(name);
        list.performItemClick(row(list, name), position, position);
    }

    /** Runs the main looper for a while, for work that should not change anything. */
    static void settle() throws Exception {
        final long end = System.currentTimeMillis() + 300;
        AppTestSupport.idleUntil(() -> System.currentTimeMillis() > end, 2000);
    }

    /** The text of the latest toast, once the posted ones have run. */
    static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps the button of the latest alert dialog (its click arrives through the main looper). */
    static void answerAlert(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the text into the latest edit dialog and taps its OK. */
    static void answerEditDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextDialogValue)).setText(text);
        dialog.findViewById(R.id.buttonDialogOK).performClick();
    }
}
