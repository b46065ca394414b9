/*
 * Shows one drawing through the native engine and acts as the engine's link back into the UI while
 * it is open. onCreate records the viewer in the static instance, builds the views, applies the
 * stored view settings and starts the load; only a successful load sets isloadOk, which unlocks
 * the toolbar and makes back close the engine's document. Toolbar buttons send OCS_CMD commands to
 * the engine, and the engine answers through the static and public methods here: command keyword
 * buttons, the prompt, the accurate input panel and the export dialogs. Keywords, panel values and
 * export paths go back through OnClickCommandKeyWord, onPanelInput and onText, and comdEndDo
 * clears the command UI once no command runs. Each successful load also moves the drawing to the
 * front of the recent-files list.
 */
package com.brivato.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.brivato.ApplicationStone;
import com.brivato.android.ModelDialog.ModelDialog;
import com.brivato.android.ModelDialog.RunFunction;
import com.brivato.sharedpreferences.AppSharedPreferences;
import com.brivato.widget.RoundProgressView;
import com.brivato.widget.TitlePopup;
import com.brivato.widget.TitlePopupItem;
import com.enumcmd.cn.OCS_CMD;
import com.gjsglk.gogj.R;
import com.rensabex.JNIMethodCall;
import com.rensabex.MyCADView;
import com.stone.tools.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The drawing viewer: opens the drawing that FileUtils.openFileByApp hands it through the engine,
 * shows it in MyCADView and sends the toolbar's commands to the engine. Back returns "EditStatus".
 */
public class CadFilesActivity extends BaseActivity {
    /** The shown viewer; the engine's callbacks reach it here. */
    public static CadFilesActivity instance;
    /** Fonts the drawing lacks, one "<font>" a line; shown once after loading. */
    public static String strFontsLostsShow = "";
    /**
     * Static like the other panel views below, so the engine's static callbacks
     * (AccurateInputShow, the list getters) reach the views of the most recently created viewer.
     */
    public static View layoutAccurateInput;
    /** How many recent drawings are kept. */
    public static final int RECENT_FILES_MAX = 20;
    /**
     * Preference key of the recent drawings, stored as one JSON array of paths.
     */
    private static final String RECENT_FILES_KEY = "RecentFiles";
    private static ListView listViewLayout;
    private static ListView gridViewLayer;
    private static View cmdTableEditItem;
    private static EditText editTextValueShow;
    /**
     * Input type given by the engine in AccurateInputShow, and returned with the typed value on
     * submit.
     */
    private static int intAccurateInputType;

    public MyCADView m_MyCADView;
    /**
     * True only from a successful load until back closes the document; it gates the toolbar,
     * EditStatus and CloseDocumented.
     */
    public boolean isloadOk = false;
    /** The open mode setting: 1 keeps the edit bar hidden. */
    public int intCurrentOpenMode = 0;
    /**
     * These views belong to the progress dialog's layout, not the activity's, so they are looked
     * up on progressDialog.
     */
    public View layoutProgressBar;
    public Dialog progressDialog;
    public RoundProgressView mRoundProgressBar;
    public ImageView mainPromptProgressLeft;
    public ImageView mainPromptProgressRight;
    public Button progressBarClose;

    private JNIMethodCall m_JNIMethodCall;
    private String strFilePath;
    private String strHtmlFilePath;
    /**
     * Holds the engine's raw prompt, not the translated text that is shown.
     */
    private String strTipsMessageValue = "";
    private TextView textViewTipsMessageValue;
    private LinearLayout layoutCommandButtons;
    private View cmdTableLayerItem;
    private View cmdTableLayoutItem;
    private TitlePopup mTitlePopup;
    private Dialog mExportDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cadmain);
        // Set before the load starts, so engine callbacks that arrive during loading find this
        // viewer.
        instance = this;
        m_JNIMethodCall = ApplicationStone.getInstance().getJNIMethodCall();
        // The "filePath" extra is required: initControl builds a File from it, and new File(null)
        // throws NullPointerException.
        strFilePath = getIntent().getStringExtra("filePath");
        strHtmlFilePath = getString(R.string.CMDVIEWMODE2D);
        intCurrentOpenMode = AppSharedPreferences.getInstance().getOpenFileMode();
        initControl();
        if (ApplicationStone.getInstance().getKeepScreenOn() == 1) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        m_MyCADView.setSingleMove(ApplicationStone.getInstance().getSingleMove() == 1);
        // Without a "readOnly" extra the drawing opens editable.
        m_JNIMethodCall.SetEditable(!getIntent().getBooleanExtra("readOnly", false));
        // Runs after initControl, because onLoadEnd uses the view built there.
        loadDrawing();
    }

    private void initControl() {
        // Added at index 0 of the content frame, so the drawing lies behind the frame's other
        // children.
        m_MyCADView = new MyCADView(this);
        m_MyCADView.setWillNotDraw(false);
        ((FrameLayout) findViewById(R.id.content)).addView(m_MyCADView, 0,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        ((TextView) findViewById(R.id.textViewTitle)).setText(new File(strFilePath).getName());
        textViewTipsMessageValue = (TextView) findViewById(R.id.textViewTipsMessageValue);
        layoutCommandButtons = (LinearLayout) findViewById(R.id.radioGroupCommand);
        cmdTableLayerItem = findViewById(R.id.cmdTableLayerItem);
        cmdTableLayoutItem = findViewById(R.id.cmdTableLayoutItem);
        gridViewLayer = (ListView) findViewById(R.id.gridViewLayer);
        listViewLayout = (ListView) findViewById(R.id.listViewLayout);
        cmdTableEditItem = findViewById(R.id.cmdTableEditItem);
        layoutAccurateInput = findViewById(R.id.layoutAccurateInput);
        editTextValueShow = (EditText) findViewById(R.id.editTextValueShow);
        mTitlePopup = new TitlePopup(this);
        textViewTipsMessageValue.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup lists the keyword actions that setCommandButton filled in.
                mTitlePopup.showMenu(v);
            }
        });

        progressDialog = new Dialog(this, R.style.ProgressDialog);
        progressDialog.setContentView(R.layout.dialog_with_progress);
        // Not cancelable, so the user cannot dismiss it by pressing back.
        progressDialog.setCancelable(false);
        layoutProgressBar = progressDialog.findViewById(R.id.cadview_progress_layout);
        mRoundProgressBar = (RoundProgressView) progressDialog.findViewById(R.id.roundProgressBarView);
        mainPromptProgressLeft = (ImageView) progressDialog.findViewById(R.id.main_prompt_progress0);
        mainPromptProgressRight = (ImageView) progressDialog.findViewById(R.id.main_prompt_progress1);
        progressBarClose = (Button) progressDialog.findViewById(R.id.progressBarClose);

        int[] commandIds = {R.id.imageButtonCmd_layer, R.id.imageButtonCmd_layout, R.id.buttonCmd_line,
                R.id.buttonCmd_text, R.id.buttonCmd_textedit, R.id.buttonCmd_lenth, R.id.buttonEdit,
                R.id.imageButtonCmd_exportNew, R.id.imageButtonCmd_new_export, R.id.buttonCancel,
                R.id.buttonFitScreen, R.id.buttonHelp, R.id.buttonSave, R.id.buttonBack};
        // One listener serves every toolbar button and dispatches by id; an id missing from
        // cadmain makes findViewById return null, so this loop fails.
        for (int id : commandIds) {
            findViewById(id).setOnClickListener(onToolbarClick);
        }
        int[] inputIds = {R.id.imageViewInput0, R.id.imageViewInput1, R.id.imageViewInput2,
                R.id.imageViewInput3, R.id.imageViewInput4, R.id.imageViewInput5, R.id.imageViewInput6,
                R.id.imageViewInput7, R.id.imageViewInput8, R.id.imageViewInput9,
                R.id.imageViewInputPoint, R.id.imageViewInputSeparator, R.id.imageViewInputSign,
                R.id.imageViewInputBack, R.id.imageViewInputSubmit, R.id.imageViewInputClose};
        // The digit keys fall through to the default branch of onInputClick, which appends each
        // view's tag, so each digit view's tag must hold its digit.
        for (int id : inputIds) {
            findViewById(id).setOnClickListener(onInputClick);
        }
    }

    /** Loads the drawing on the engine's thread; the progress dialog runs meanwhile. */
    private void loadDrawing() {
        // Cleared first so that the missing-fonts dialog lists only fonts reported during this
        // load.
        strFontsLostsShow = "";
        // Bound to the main looper, so onLoadEnd runs on the UI thread even though LoadOcfFile
        // runs inside SynCall.
        final Handler handler = new Handler(Looper.getMainLooper());
        ModelDialog.SynCall(new RunFunction() {
            @Override
            public void execute(Object param) {
                // A result of 0 is treated as success; any other value fails the load.
                final int result = m_JNIMethodCall.LoadOcfFile(0, strFilePath, 0, 0);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onLoadEnd(result == 0);
                    }
                });
            }
        }, null);
    }

    private void onLoadEnd(boolean ok) {
        if (!ok) {
            ApplicationStone.getInstance().showToastPublic(getString(R.string.tudangbucunzai));
            // Finishes the top of the application's stack, which is this viewer while it is in
            // front.
            ApplicationStone.getInstance().finishActivity();
            return;
        }
        isloadOk = true;
        addRecentFile(strFilePath);
        // A zero width or height means the view has not been laid out yet, so no size is sent
        // here.
        if (m_MyCADView.getWidth() > 0 && m_MyCADView.getHeight() > 0) {
            m_JNIMethodCall.FireViewSizeChanged(0, m_MyCADView.getWidth(), m_MyCADView.getHeight());
        }
        m_MyCADView.invalidate();
        // Shown only when fonts were reported and the FontsShow setting is 0.
        if (!TextUtils.isEmpty(strFontsLostsShow) && ApplicationStone.getInstance().getFontsShow() == 0) {
            new AlertDialog.Builder(this).setTitle(getString(R.string.fonts_lost))
                    .setMessage(strFontsLostsShow)
                    .setPositiveButton(getString(R.string.ok), null).create().show();
        }
        strFontsLostsShow = "";
    }

    private final OnClickListener onToolbarClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every toolbar button does nothing until the drawing has loaded.
            if (!isloadOk) {
                return;
            }
            switch (v.getId()) {
                case R.id.imageButtonCmd_layer:
                    hideToolbar();
                    cmdTableLayerItem.setVisibility(View.VISIBLE);
                    m_JNIMethodCall.OnClickCommand(OCS_CMD.CMD_LAYER.toInt());
                    break;
                case R.id.imageButtonCmd_layout:
                    hideToolbar();
                    cmdTableLayoutItem.setVisibility(View.VISIBLE);
                    m_JNIMethodCall.OnClickCommand(OCS_CMD.CMD_LAYOUT.toInt());
                    break;
                case R.id.buttonCmd_line:
                    m_JNIMethodCall.OnClickCommand(OCS_CMD.CMD_LINE.toInt());
                    break;
                case R.id.buttonCmd_text:
                case R.id.buttonCmd_textedit:
                    // Both text buttons set canShowEditView and then run CMD_TEXT.
                    m_JNIMethodCall.canShowEditView = true;
                    m_JNIMethodCall.OnClickCommand(OCS_CMD.CMD_TEXT.toInt());
                    break;
                case R.id.buttonCmd_lenth:
                    m_JNIMethodCall.OnClickCommand(OCS_CMD.CMD_INPUT.toInt());
                    break;
                case R.id.buttonEdit:
                    m_JNIMethodCall.OnClickCommand(OCS_CMD.CMD_EDIT.toInt());
                    break;
                case R.id.imageButtonCmd_exportNew:
                    m_JNIMethodCall.OnClickCommand(OCS_CMD.CMD_EXPORT_IMAGE.toInt());
                    break;
                case R.id.imageButtonCmd_new_export:
                    m_JNIMethodCall.OnClickCommand(OCS_CMD.CMD_EXPORT_PDF.toInt());
                    break;
                case R.id.buttonCancel:
                    cancelCommand();
                    break;
                case R.id.buttonFitScreen:
                    m_JNIMethodCall.FullView();
                    break;
                case R.id.buttonHelp:
                    Intent help = new Intent(CadFilesActivity.this, HelpActivity.class);
                    help.putExtra("htmlpath", strHtmlFilePath);
                    startActivity(help);
                    break;
                case R.id.buttonSave:
                    Intent save = new Intent(CadFilesActivity.this, MoveOrCopyActivity.class);
                    save.putExtra("fileOperateType", "save");
                    save.putExtra("filePathArray", new String[] {strFilePath});
                    // Save opens MoveOrCopyActivity in "save" mode with this one drawing, starting
                    // from its folder.
                    save.putExtra("folderPath", new File(strFilePath).getParent());
                    startActivity(save);
                    break;
                case R.id.buttonBack:
                    // Same path as the system back key, so the result and the document close are
                    // handled in one place.
                    onBackPressed();
                    break;
                default:
                    break;
            }
        }
    };

    /** The accurate input panel's keys: digits and signs build the value, submit hands it on. */
    private final OnClickListener onInputClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Read before the key's change, so the back key trims the text as it stood: "12.5"
            // becomes "12.".
            String value = editTextValueShow.getText().toString();
            switch (v.getId()) {
                case R.id.imageViewInputPoint:
                    editTextValueShow.append(".");
                    break;
                case R.id.imageViewInputSeparator:
                    editTextValueShow.append(",");
                    break;
                case R.id.imageViewInputSign:
                    editTextValueShow.append("-");
                    break;
                case R.id.imageViewInputBack:
                    // On empty text the back key does nothing.
                    if (value.length() > 0) {
                        editTextValueShow.setText(value.substring(0, value.length() - 1));
                    }
                    break;
                case R.id.imageViewInputSubmit:
                    layoutAccurateInput.setVisibility(View.GONE);
                    // The raw text is passed on unparsed, separators included, such as "10,-2.5",
                    // with the type from AccurateInputShow.
                    m_JNIMethodCall.onPanelInput(intAccurateInputType, value);
                    break;
                case R.id.imageViewInputClose:
                    layoutAccurateInput.setVisibility(View.GONE);
                    cancelCommand();
                    break;
                default:
                    // For example, a key tagged 7 appends "7".
                    editTextValueShow.append(String.valueOf(v.getTag()));
                    break;
            }
        }
    };

    private void cancelCommand() {
        m_MyCADView.setDowmPoint(false);
        // The cancel keyword goes first, so comdEndDo sees whether the engine has ended the
        // command.
        m_JNIMethodCall.OnClickCommandKeyWord(OCS_CMD.CMD_CANCEL.toInt());
        comdEndDo();
    }

    public static ListView getCmdLayoutListView() {
        return listViewLayout;
    }

    public static ListView getCmdLayerListView() {
        return gridViewLayer;
    }

    public static View getcmdTableEditItem() {
        return cmdTableEditItem;
    }

    /** 3D control applies in the model layout only. */
    public static void setControl3d(boolean enable) {
        // Requires an open viewer; with instance null this throws NullPointerException.
        instance.m_MyCADView.use3dView = enable;
    }

    /** Opens the accurate input panel for the engine's input type, with its default value. */
    public static void AccurateInputShow(int type, String defaultShow) {
        intAccurateInputType = type;
        // A null default shows an empty field.
        editTextValueShow.setText(defaultShow == null ? "" : defaultShow);
        layoutAccurateInput.setVisibility(View.VISIBLE);
    }

    /** Shows or hides the command's keyword buttons and the prompt's keyword menu. */
    public void setCommandButton(boolean show, Map<String, Integer> keys) {
        // Old buttons and popup actions are cleared on every call, so repeated calls never stack
        // them; with show false, keys is never read and may be null, as comdEndDo passes.
        layoutCommandButtons.removeAllViews();
        mTitlePopup.cleanAction();
        if (!show) {
            layoutCommandButtons.setVisibility(View.GONE);
            return;
        }
        for (final Map.Entry<String, Integer> key : keys.entrySet()) {
            // A keyword with no app text is shown as the engine's own string.
            String text = m_JNIMethodCall.getButtonText(key.getKey());
            if (text == null) {
                text = key.getKey();
            }
            mTitlePopup.addAction(new TitlePopupItem(this, text, key.getValue(), 0));
            Button button = new Button(this);
            button.setText(text);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each button sends its keyword's integer value, then clears the command UI if
                    // that keyword ended the command.
                    m_JNIMethodCall.OnClickCommandKeyWord(key.getValue());
                    comdEndDo();
                }
            });
            layoutCommandButtons.addView(button);
        }
        layoutCommandButtons.setVisibility(View.VISIBLE);
    }

    /** Shows the engine's prompt, in the user's language where the app knows the text. */
    public void setTipsMessageValue(String prompt) {
        // A null prompt is kept as "", which also clears the shown text.
        strTipsMessageValue = prompt == null ? "" : prompt;
        String text = m_JNIMethodCall.getButtonText(strTipsMessageValue);
        textViewTipsMessageValue.setText(text == null ? strTipsMessageValue : text);
    }

    public String getTipsMessageValue() {
        return strTipsMessageValue;
    }

    /** Back on the drawing: the layer and layout lists close. */
    public void clickCanvas(View view) {
        hideToolbar();
    }

    public void hideToolbar() {
        cmdTableLayerItem.setVisibility(View.GONE);
        cmdTableLayoutItem.setVisibility(View.GONE);
    }

    public void hideToolbar(View view) {
        hideToolbar();
    }

    /** Shows the edit bar's text-edit button for a text, hides it otherwise. */
    public void setTextEditShow(boolean show) {
        findViewById(R.id.buttonCmd_textedit).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setHtmlFilePath(String path) {
        strHtmlFilePath = path;
    }

    /** After a keyword: once the engine has ended the command, its buttons and prompt go. */
    public void comdEndDo() {
        // While a command is still running, for example after a keyword that leads to its next
        // step, its buttons and prompt stay for the engine to replace.
        if (!JNIMethodCall.hasCommandExecutingNow()) {
            setCommandButton(false, null);
            setTipsMessageValue("");
        }
    }

    /** The export image view: its file goes back to the engine through onText. */
    public void ShowExportImageFileView(boolean isShow, String defaultFileName) {
        showExportView(isShow, defaultFileName, R.layout.popupwindow_export_image,
                R.id.editTextImage_FileName, R.id.textViewImage_FilePath, R.id.buttonSaveImage,
                R.id.buttonBackImage, ".png");
    }

    /** The export PDF view: its file goes back to the engine through onText. */
    public void ShowExportPDFFileView(boolean isShow, String defaultFileName, String sizeXml, boolean bInit) {
        showExportView(isShow, defaultFileName, R.layout.popupwindow_export_pdf,
                R.id.editTextPDF_FileName, R.id.textViewPDF_FilePath, R.id.buttonSavePDF,
                R.id.buttonBackPDF, ".pdf");
    }

    private void showExportView(boolean isShow, String defaultFileName, int layout, int nameId,
            int pathId, int saveId, int backId, final String extension) {
        // Any open export dialog is closed first, so at most one is shown; a call with isShow
        // false only closes it.
        if (mExportDialog != null) {
            mExportDialog.dismiss();
            mExportDialog = null;
        }
        if (!isShow) {
            return;
        }
        final Dialog dialog = new Dialog(this, R.style.MyDialog);
        dialog.setContentView(layout);
        dialog.setCancelable(false);
        final String folder = new File(strFilePath).getParent() + File.separator;
        final EditText editTextName = (EditText) dialog.findViewById(nameId);
        // The name field starts from the given default, or from the drawing's own name:
        // /x/plan.dwg with no default gives "plan", saved as "/x/plan.png" or "/x/plan.pdf".
        editTextName.setText(FileUtils.getFileNameNoExtension(
                TextUtils.isEmpty(defaultFileName) ? strFilePath : defaultFileName));
        ((TextView) dialog.findViewById(pathId)).setText(folder);
        dialog.findViewById(saveId).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = FileUtils.getFileNameFilter(editTextName.getText().toString().trim());
                // A name that is empty after trimming and filtering shows a toast and leaves the
                // dialog open.
                if (TextUtils.isEmpty(name)) {
                    ApplicationStone.getInstance().showToastPublic(getString(R.string.toast_fileinput));
                    return;
                }
                dialog.dismiss();
                mExportDialog = null;
                m_JNIMethodCall.onText(folder + name + extension);
            }
        });
        dialog.findViewById(backId).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mExportDialog = null;
                // Back cancels the engine's export command as well as closing the dialog.
                cancelCommand();
            }
        });
        mExportDialog = dialog;
        dialog.show();
    }

    /** Back closes the drawing and tells the opener whether it was changed. */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // When the load failed, EditStatus is false without asking the engine; otherwise isUpdate
        // is read before CloseDocumented closes the document.
        intent.putExtra("EditStatus", isloadOk && m_JNIMethodCall.isUpdate());
        setResult(RESULT_OK, intent);
        if (isloadOk) {
            m_JNIMethodCall.CloseDocumented(0);
            // Cleared so that a second back press cannot close the document again.
            isloadOk = false;
        }
        ApplicationStone.getInstance().finishActivity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only if no newer viewer has replaced this one in instance.
        if (instance == this) {
            instance = null;
        }
    }

    /** The drawings opened in the viewer, newest first. */
    public static List<String> getRecentFiles() {
        String json = AppSharedPreferences.getInstance().getStringValue(RECENT_FILES_KEY, "");
        List<String> list = TextUtils.isEmpty(json) ? null : JSON.parseArray(json, String.class);
        // Callers get a mutable list, empty when nothing is stored, so addRecentFile can edit it
        // in place.
        return list == null ? new ArrayList<String>() : list;
    }

    private static void addRecentFile(String path) {
        List<String> list = getRecentFiles();
        // Removes an earlier entry for the same path, so each path appears once.
        list.remove(path);
        list.add(0, path);
        // The list is trimmed to 20 from the end: adding a new path to 20 entries drops the
        // oldest, while moving an existing path up keeps the count at 20.
        while (list.size() > RECENT_FILES_MAX) {
            list.remove(list.size() - 1);
        }
        AppSharedPreferences.getInstance().setStringValue(RECENT_FILES_KEY, JSON.toJSONString(list));
    }
}
