/*
 * Each test writes a small text drawing into the storage root and opens it the way the file
 * screens do: a plain activity calls openFileByApp, and the captured intent builds the viewer. The
 * test then drives the viewer through clicks and raw touch events, idling the main looper so
 * posted work runs. Results are read from the engine, from the views' state, and from counts of
 * white pixels in the drawn view. The helpers share the folder, drawing and opener fields set up
 * for each test.
 */
package com.brivato.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brivato.AppTestSupport;
import com.brivato.ApplicationStone;
import com.gjsglk.gogj.R;
import com.rensabex.JNIMethodCall;
import com.stone.tools.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The viewer's jobs, each started as the app starts it: openFileByApp on a drawing, then taps. */
@RunWith(RobolectricTestRunner.class)
public class CadFilesActivityTest {
    /**
     * Ends with a slash, so a bare file name can be appended.
     */
    private String folder;
    /**
     * Reassigned in the save-as test so that open() loads the copy.
     */
    private String drawing;
    /**
     * The plain activity that launches the viewer. It is kept so its started intent can be read.
     */
    private Activity opener;

    @Before
    public void setUp() throws Exception {
        folder = FileUtils.getAvailableStorageRoot(ApplicationStone.getInstance()) + "/";
        drawing = folder + "plan.dwg";
        // Three LINE records: one on layer "0" and two on "Walls". The tests below count on that
        // split.
        write(drawing, "AC1015\nLINE layer=0 0,0 100,0\nLINE layer=Walls 0,0 0,50\nLINE layer=Walls 100,0 100,50\n");
    }

    private static void write(String path, String text) throws Exception {
        OutputStream out = new FileOutputStream(path);
        out.write(text.getBytes());
        out.close();
    }

    /** Taps the layer at the position in the layer list: on becomes off. */
    private static void switchLayer(CadFilesActivity viewer, int position) {
        click(viewer, R.id.imageButtonCmd_layer);
        ListView layers = CadFilesActivity.getCmdLayerListView();
        // Measuring and laying out at 300x400 creates the row views. Without it getChildAt returns
        // null and the click has no row.
        layers.measure(0, 0);
        layers.layout(0, 0, 300, 400);
        layers.performItemClick(layers.getChildAt(position), position, position);
    }

    /** Opens the drawing as the file screens do; with wait, until the engine has loaded it. */
    private CadFilesActivity open(boolean wait) throws Exception {
        opener = Robolectric.buildActivity(Activity.class).setup().get();
        // The path goes in as written, and the other arguments are passed unchanged to the app's
        // own opener.
        FileUtils.openFileByApp(opener, drawing, false, false, 10);
        // The viewer is started for a result, so the intent is taken from the started-for-result
        // queue.
        Intent intent = shadowOf(opener).getNextStartedActivityForResult().intent;
        final CadFilesActivity viewer = Robolectric.buildActivity(CadFilesActivity.class, intent).setup().get();
        if (wait) {
            // Polls isloadOk for up to 15 seconds. Without wait, the caller sees the viewer while
            // the file is still loading.
            AppTestSupport.idleUntil(() -> viewer.isloadOk, 15000);
        }
        return viewer;
    }

    private static Bitmap draw(View view) {
        // The view must already be laid out. A zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static int whitePixels(Bitmap bitmap) {
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // Counts only fully opaque pure white, so anti-aliased grey edges are not counted.
                count += bitmap.getPixel(x, y) == 0xFFFFFFFF ? 1 : 0;
            }
        }
        return count;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The down time and event time are the same and the meta state is 0. The event goes
        // straight to the view, not through the activity.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling after the click runs the work the click posted to the main looper, so the caller
        // sees its result.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static Button keyword(CadFilesActivity viewer, String text) {
        ViewGroup buttons = viewer.findViewById(R.id.radioGroupCommand);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            Button button = (Button) buttons.getChildAt(i);
            // Matches the exact button text. Every child is cast to Button, and when nothing
            // matches the result is null.
            if (text.equals(button.getText().toString())) {
                return button;
            }
        }
        return null;
    }

    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Depth first, so the first EditText found in child order is returned.
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static byte[] head(File file, int count) throws Exception {
        byte[] bytes = new byte[count];
        FileInputStream in = new FileInputStream(file);
        // A single read that fills at most count bytes. A shorter file leaves the remaining slots
        // at zero, so the comparison fails.
        in.read(bytes);
        in.close();
        return bytes;
    }

    @Test
    public void opensWithProgressThenShowsTheDrawingsName() throws Exception {
        CadFilesActivity viewer = open(false);
        // Opened without waiting, so the progress dialog is still up while the file loads.
        assertTrue(viewer.progressDialog.isShowing());
        AppTestSupport.idleUntil(() -> viewer.isloadOk, 15000);
        assertFalse(viewer.progressDialog.isShowing());
        // The opened file goes to the front of the recent-files list.
        assertEquals(drawing, CadFilesActivity.getRecentFiles().get(0));
        // black background: the file's name is the white text on it
        assertTrue(whitePixels(draw(viewer.m_MyCADView)) > 50);
        // the top bar shows its four buttons and the title
        assertTrue(viewer.findViewById(R.id.buttonHelp).getRight()
                <= viewer.findViewById(R.id.linearLayoutTopToolsBar).getWidth());
        assertTrue(viewer.findViewById(R.id.textViewTitle).getWidth() > 0);
    }

    @Test
    public void aFileWithoutTheDrawingHeaderIsRefused() throws Exception {
        // Overwrites the drawing with text that lacks the header line, so loading fails.
        write(drawing, "not a drawing\n");
        CadFilesActivity viewer = open(false);
        AppTestSupport.idleUntil(viewer::isFinishing, 15000);
        assertFalse(viewer.isloadOk);
        assertEquals(viewer.getString(R.string.tudangbucunzai), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closeDuringLoadingCancelsAndLeaves() throws Exception {
        CadFilesActivity viewer = open(false);
        // Pressing close while the file loads ends the viewer before the load completes.
        viewer.progressBarClose.performClick();
        AppTestSupport.idleUntil(viewer::isFinishing, 15000);
        assertFalse(viewer.isloadOk);
    }

    @Test
    public void dragPansAndRedrawsTheDrawing() throws Exception {
        CadFilesActivity viewer = open(true);
        Bitmap before = draw(viewer.m_MyCADView);
        // A drag from (100,100) to (140,160) moves the drawing 40 px across and 60 px down, so the
        // redrawn bitmap differs.
        touch(viewer.m_MyCADView, MotionEvent.ACTION_DOWN, 100, 100);
        touch(viewer.m_MyCADView, MotionEvent.ACTION_MOVE, 140, 160);
        touch(viewer.m_MyCADView, MotionEvent.ACTION_UP, 140, 160);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(before.sameAs(draw(viewer.m_MyCADView)));
    }

    /** A cancelled single-finger drag ends as a lift: a still touch after it leaves the view where it is. */
    @Test
    public void aCancelledDragEndsTheGesture() throws Exception {
        CadFilesActivity viewer = open(true);
        // Single-finger moving is turned on so the drag pans; the cancel must end that gesture.
        viewer.m_MyCADView.setSingleMove(true);
        touch(viewer.m_MyCADView, MotionEvent.ACTION_DOWN, 100, 100);
        touch(viewer.m_MyCADView, MotionEvent.ACTION_MOVE, 140, 160);
        touch(viewer.m_MyCADView, MotionEvent.ACTION_CANCEL, 140, 160);
        Bitmap before = draw(viewer.m_MyCADView);
        touch(viewer.m_MyCADView, MotionEvent.ACTION_DOWN, 50, 50);
        // A down and a move at the same point, (50,50), move nothing, so the bitmap stays
        // identical.
        touch(viewer.m_MyCADView, MotionEvent.ACTION_MOVE, 50, 50);
        assertTrue(before.sameAs(draw(viewer.m_MyCADView)));
    }

    @Test
    public void theFilesLinesFollowTheirLayersSwitch() throws Exception {
        CadFilesActivity viewer = open(true);
        // Opening the layer panel fills the adapter that the next assertion reads.
        click(viewer, R.id.imageButtonCmd_layer);
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.cmdTableLayerItem).getVisibility());
        // "0", the file's "Walls" and "Text", where new texts go
        assertEquals(3, ((JNIMethodCall.LayerListView) CadFilesActivity.getCmdLayerListView().getAdapter()).m_List.size());
        // layer "0" holds the name and a line: switched off, the two lines of "Walls" stay lit
        switchLayer(viewer, 0);
        // isUpdate shows that the engine took the switch, before the view is drawn again.
        assertTrue(ApplicationStone.getInstance().getJNIMethodCall().isUpdate());
        int walls = whitePixels(draw(viewer.m_MyCADView));
        assertTrue(walls > 100);
        // Position 1 is "Walls". With both file layers off, no line remains, so no white pixel is
        // left.
        switchLayer(viewer, 1);
        assertEquals(0, whitePixels(draw(viewer.m_MyCADView)));
    }

    @Test
    public void layoutPickedIsTheEnginesCurrentOne() throws Exception {
        CadFilesActivity viewer = open(true);
        click(viewer, R.id.imageButtonCmd_layout);
        ListView layouts = CadFilesActivity.getCmdLayoutListView();
        // Two layouts are listed. Picking index 1 closes the panel, and reopening it shows index 1
        // checked.
        assertEquals(2, layouts.getAdapter().getCount());
        layouts.performItemClick(null, 1, 1);
        assertEquals(View.GONE, viewer.findViewById(R.id.cmdTableLayoutItem).getVisibility());
        click(viewer, R.id.imageButtonCmd_layout);
        assertEquals(1, CadFilesActivity.getCmdLayoutListView().getCheckedItemPosition());
    }

    @Test
    public void lineWithKeywordButtonEndsTheCommand() throws Exception {
        CadFilesActivity viewer = open(true);
        int lit = whitePixels(draw(viewer.m_MyCADView));
        click(viewer, R.id.buttonCmd_line);
        TextView prompt = viewer.findViewById(R.id.textViewTipsMessageValue);
        // The line command starts with the tipmessage_9 prompt in the tips bar.
        assertEquals(viewer.getString(R.string.tipmessage_9), prompt.getText().toString());
        touch(viewer.m_MyCADView, MotionEvent.ACTION_DOWN, 50, 50);
        touch(viewer.m_MyCADView, MotionEvent.ACTION_UP, 50, 50);
        // Two taps, at (50,50) and (150,120), give the line's two points; the keyword button then
        // ends the command.
        touch(viewer.m_MyCADView, MotionEvent.ACTION_DOWN, 150, 120);
        touch(viewer.m_MyCADView, MotionEvent.ACTION_UP, 150, 120);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        keyword(viewer, viewer.getString(R.string.tipmessage_35)).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(JNIMethodCall.hasCommandExecutingNow());
        assertEquals(View.GONE, viewer.findViewById(R.id.radioGroupCommand).getVisibility());
        // Ending the command hides the keyword buttons and clears the prompt.
        assertEquals("", prompt.getText().toString());
        assertTrue(ApplicationStone.getInstance().getJNIMethodCall().isUpdate());
        // the new line shows on the default background
        assertTrue(whitePixels(draw(viewer.m_MyCADView)) > lit + 50);
    }

    @Test
    public void accurateInputHandsTheTypedPointOn() throws Exception {
        CadFilesActivity viewer = open(true);
        click(viewer, R.id.buttonCmd_line);
        // The lenth button opens the accurate-input pad during the line command.
        click(viewer, R.id.buttonCmd_lenth);
        assertEquals(View.VISIBLE, CadFilesActivity.layoutAccurateInput.getVisibility());
        EditText value = viewer.findViewById(R.id.editTextValueShow);
        value.setText("");
        // Traced: "1", "12", "12,", "12,3", "12,34", then back removes the 4, giving "12,3", and 5
        // gives "12,35".
        for (int id : new int[] {R.id.imageViewInput1, R.id.imageViewInput2, R.id.imageViewInputSeparator,
                R.id.imageViewInput3, R.id.imageViewInput4, R.id.imageViewInputBack, R.id.imageViewInput5}) {
            click(viewer, id);
        }
        assertEquals("12,35", value.getText().toString());
        // Submitting hands the typed point on, hides the pad and moves the prompt to tipmessage_7.
        click(viewer, R.id.imageViewInputSubmit);
        assertEquals(View.GONE, CadFilesActivity.layoutAccurateInput.getVisibility());
        assertEquals(viewer.getString(R.string.tipmessage_7),
                ((TextView) viewer.findViewById(R.id.textViewTipsMessageValue)).getText().toString());
    }

    @Test
    public void exportsWriteAPngAndAPdf() throws Exception {
        CadFilesActivity viewer = open(true);
        // exportNew opens the image dialog. The name "picture" becomes folder + "picture.png",
        // checked by its first four signature bytes.
        click(viewer, R.id.imageButtonCmd_exportNew);
        Dialog image = ShadowDialog.getLatestDialog();
        ((EditText) image.findViewById(R.id.editTextImage_FileName)).setText("picture");
        image.findViewById(R.id.buttonSaveImage).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, head(new File(folder + "picture.png"), 4));

        // new_export opens the PDF dialog. The name "sheet" becomes "sheet.pdf", which must start
        // with "%PDF".
        click(viewer, R.id.imageButtonCmd_new_export);
        Dialog pdf = ShadowDialog.getLatestDialog();
        ((EditText) pdf.findViewById(R.id.editTextPDF_FileName)).setText("sheet");
        pdf.findViewById(R.id.buttonSavePDF).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertArrayEquals("%PDF".getBytes(), head(new File(folder + "sheet.pdf"), 4));
    }

    @Test
    public void saveAsWritesOnlyOnceTheAppIsPurchasedAndKeepsTheEdits() throws Exception {
        CadFilesActivity viewer = open(true);
        // Adds a "Hello" text first, so the saved copy holds an edit the original lacks.
        click(viewer, R.id.buttonCmd_text);
        AlertDialog text = ShadowAlertDialog.getLatestAlertDialog();
        findEditText(text.getWindow().getDecorView()).setText("Hello");
        text.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        click(viewer, R.id.buttonSave);
        Intent intent = shadowOf(viewer).getNextStartedActivity();
        // Save opens MoveOrCopyActivity with "save" as its operation; that screen is built here
        // from the captured intent.
        assertEquals("save", intent.getStringExtra("fileOperateType"));
        MoveOrCopyActivity save = Robolectric.buildActivity(MoveOrCopyActivity.class, intent).setup().get();
        // The dialog count before OK. An unpurchased app adds none.
        int dialogs = ShadowDialog.getShownDialogs().size();
        click(save, R.id.radioButtonOK);
        // unpaid: no save dialog, nothing written
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        ApplicationStone.getInstance().setAppPurchased(true);
        click(save, R.id.radioButtonOK);
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.editTextDialogValue)).setText("copy");
        name.findViewById(R.id.buttonDialogOK).performClick();
        // Confirming the name writes the copy, and the save screen then finishes.
        AppTestSupport.idleUntil(save::isFinishing, 10000);

        // reopened, the copy holds the text: with "0" and "Walls" off, layer "Text" is still lit
        drawing = folder + "copy.dwg";
        CadFilesActivity copy = open(true);
        switchLayer(copy, 0);
        switchLayer(copy, 1);
        assertTrue(whitePixels(draw(copy.m_MyCADView)) > 50);
    }

    @Test
    public void backReturnsWhetherTheDrawingWasEdited() throws Exception {
        CadFilesActivity viewer = open(true);
        viewer.onBackPressed();
        ShadowActivity shadow = shadowOf(viewer);
        assertTrue(viewer.isFinishing());
        // The default of true makes a missing extra fail the check, so only an explicit false
        // passes.
        assertFalse(shadow.getResultIntent().getBooleanExtra("EditStatus", true));

        viewer = open(true);
        click(viewer, R.id.buttonCmd_text);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        findEditText(dialog.getWindow().getDecorView()).setText("note");
        // Confirming a text edits the drawing, so back must now report true.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        viewer.onBackPressed();
        assertTrue(shadowOf(viewer).getResultIntent().getBooleanExtra("EditStatus", false));
        // After leaving, the engine's file name is empty.
        assertEquals("", ApplicationStone.getInstance().getJNIMethodCall().GetFileName());
    }

    @Test
    public void openModeAndScreenSettingsApplyInTheViewer() throws Exception {
        // Both settings are set before open(), so the viewer starts with them.
        com.brivato.sharedpreferences.AppSharedPreferences.getInstance().setOpenFileMode(1);
        ApplicationStone.getInstance().setKeepScreenOn(1);
        CadFilesActivity viewer = open(true);
        assertTrue((viewer.getWindow().getAttributes().flags
                & android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        click(viewer, R.id.buttonEdit);
        // open mode 1 (look) keeps the edit bar hidden
        assertEquals(View.GONE, CadFilesActivity.getcmdTableEditItem().getVisibility());
        assertTrue(JNIMethodCall.hasCommandExecutingNow());
    }

    @Test
    public void fontsMissingFromTheFontsFolderAreToldOnce() throws Exception {
        OutputStream out = new FileOutputStream(drawing);
        // Two styles name two fonts. Only bold.shx is created in the fonts folder, so romans.shx
        // alone is missing.
        out.write("AC1015\nSTYLE Standard font=romans.shx\nSTYLE Title font=bold.shx\n".getBytes());
        out.close();
        new FileOutputStream(ApplicationStone.getInstance().getAppFontsPath() + "bold.shx").close();
        open(true);
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        // The notice lists the missing font in angle brackets, and the pending list is emptied
        // once it is shown.
        assertEquals("<romans.shx>", shadowOf(notice).getMessage().toString());
        assertEquals("", CadFilesActivity.strFontsLostsShow);
    }

    @Test
    public void helpOpensTheViewersPage() throws Exception {
        CadFilesActivity viewer = open(true);
        click(viewer, R.id.buttonHelp);
        Intent help = shadowOf(viewer).getNextStartedActivity();
        assertNotNull(help);
        // Help passes the CMDVIEWMODE2D string as htmlpath. HelpActivity loads it from the app's
        // assets.
        assertEquals(viewer.getString(R.string.CMDVIEWMODE2D), help.getStringExtra("htmlpath"));
        HelpActivity page = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        assertEquals("file:///android_asset/viewer.html",
                shadowOf((android.webkit.WebView) page.findViewById(R.id.web)).getLastLoadedUrl());
        // Opening the asset throws if viewer.html is missing, so this proves the page exists.
        page.getAssets().open("viewer.html").close();
    }
}
