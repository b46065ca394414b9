/*
 * Lets the user browse storage folders and pick one as the destination for a select, save, move or
 * copy request passed in the launching intent, then returns the chosen folder as the activity
 * result. Each folder listing is read on a worker thread from AppThreadManager and handed to
 * handlerMain as message 100. There formatFileModels adds drawing thumbnails, sorts by name, drops
 * the folders being moved or copied, and swaps the list behind LocalFileModelsAdapter.
 * strFolderPath is the shared state: tapping a folder, the back button and new-folder creation
 * change it or reread it, and the OK button acts on it. Save requests go through a name dialog and
 * SaveFileAsyncTask, and handlerMain's cases 200 and 201 report the outcome and close the screen.
 */
package com.brivato.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gjsglk.gogj.R;
import com.brivato.AppThreadManager;
import com.brivato.ApplicationStone;
import com.brivato.model.FileModel;
import com.brivato.widget.MarqueeTextView;
import com.stone.tools.FileUtils;
import com.stone.tools.ViewUtils;
import com.stone.ui.view.CustomDialogEdit;
import com.stone.ui.view.CustomDialogLoading;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MoveOrCopyActivity extends BaseActivity {

    private Context mContext;

    protected static final int TOLOCALFILESULTCODE = 2;
    protected static final int TOCADRESULTCODEFORCANCEL = 3;

    /**
     * Entries currently shown by the adapter. formatFileModels replaces the whole list, and the
     * field is null until the first listing arrives, which getCount treats as an empty list.
     */
    private List<FileModel> m_ListFileModels = null;
    private ListView listViewFolders = null;
    private LocalFileModelsAdapter m_LocalFileModelsAdapter = null;

    /**
     * Source paths from the intent. When the extra is absent this stays null, no folder is
     * filtered out of listings, and OK does nothing in move or copy mode.
     */
    private String[] filePathArray = null;
    /**
     * Checked against "select", "save", "move" and "copy". An absent extra becomes "", which OK
     * handles like move or copy. It matches neither branch in saveFiles, though, so nothing is
     * moved and the screen closes with RESULT_OK.
     */
    private String fileOperateType = null;
    /**
     * Folder currently displayed, and the destination returned on OK. It starts from the intent or
     * from the storage root.
     */
    private String strFolderPath = "";
    private MarqueeTextView textViewPath;
    private CustomDialogLoading mCustomDialogLoading;
    // 是否已经显示了弹出框
    private boolean isShowDialog = false;
    // 打开的图纸地址
    private String strOpenFilePath = "";
    /**
     * Full path built by the save dialog and returned as NewSaveFilePath. It stays empty for
     * select, move and copy.
     */
    private String strNewSaveFilePath = "";
    /**
     * Cleared when the loading dialog is cancelled.
     */
    private boolean boolSerachStatus = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.movefiles_activity);
        mContext = this;

        fileOperateType = getIntent().getStringExtra("fileOperateType");
        filePathArray = getIntent().getStringArrayExtra("filePathArray");
        strFolderPath = getIntent().getStringExtra("folderPath");

        if (TextUtils.isEmpty(fileOperateType)) {
            fileOperateType = "";
        }
        // Without a start folder, browsing begins at the same storage root that goBackPath treats
        // as the top level.
        if (TextUtils.isEmpty(strFolderPath)) {
            strFolderPath = FileUtils.getAvailableStorageRoot(mContext);
        }

        // The listing starts before initControl creates the adapter. handlerMain is bound to the
        // main thread's queue, so message 100 is handled only after onCreate returns, and by then
        // the adapter exists.
        getLocalFileModels(true, strFolderPath);
        initControl();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking is paired: onResume here and onPause below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onBackPressed() {
        // Closes through the application-wide finishActivity with a slide-out animation. It does
        // not call super and sets no result, unlike the Cancel button, which sets RESULT_CANCELED
        // explicitly.
        ApplicationStone.getInstance().finishActivity();
        overridePendingTransition(R.anim.back_lefttoright, R.anim.toright);
    }

    /**
     * 获取文件列表
     */
    private void getLocalFileModels(boolean isShowProgress, final String strPath) {
        try {
            if (isShowProgress) {
                showLocalFileModelsProgress();
            }

            // The directory read runs off the main thread. The result list is sent even if
            // getFileModelListCurrent adds nothing, so an empty or unreadable folder still
            // dismisses the progress dialog through message 100.
            AppThreadManager.getInstance().start(new Runnable() {
                public void run() {
                    List<FileModel> listFileModelsTemp = new ArrayList<FileModel>();
                    FileUtils.getFileModelListCurrent(new File(strPath), listFileModelsTemp);

                    Message msg = handlerMain.obtainMessage();
                    msg.what = 100;
                    msg.obj = listFileModelsTemp;
                    handlerMain.sendMessage(msg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the main thread from handlerMain. For each drawing-type entry it asks the native
     * layer for a thumbnail path and stores it in the model, where getView later reads it. It then
     * sorts by file name and removes entries matching any source directory, so a folder being
     * moved or copied cannot be opened from the list as its own destination.
     */
    private void formatFileModels(List<FileModel> listFileModels) {
        try {
            if (listFileModels != null && listFileModels.size() > 0) {
                int size = listFileModels.size();
                for (int i = size - 1; i >= 0; i--) {
                    String filePath = listFileModels.get(i).getFilePath();
                    String fileType = FileUtils.getFileExtension(filePath);

                    if (ApplicationStone.getInstance().isSupportFileType_Dwg(fileType)) {
                        String fileIcon = ApplicationStone.getInstance().getJNIMethodCall()
                                .PreReadThumbnailPic(filePath);
                        listFileModels.get(i).setFileIcon(fileIcon);
                    }
                }

                // Sorting and source-folder filtering run whenever an entry is listed, so a
                // folder being moved or copied is dropped even when it is the only entry.
                if (null != listFileModels && listFileModels.size() > 0) {
					FileUtils.sortFileModelList(listFileModels, "fileName", true);
					if (null != filePathArray) {
						for (String strSourceFolder : filePathArray) {
							int intCountFileModels = listFileModels.size();
							// Only directory sources are filtered. Source files stay listed,
							// because tapping a file row never changes the destination anyway.
							File mSourceFolder = FileUtils.getFile(strSourceFolder);
							if (mSourceFolder.isDirectory()) {
								int intSelectPostion = -1;
								// The bound of -1 means the loop runs down to index 0. Going
								// downward keeps the indexes still to visit valid after a removal.
								// Example: sorted [A, B, C] with source B visits 2, then 1
								// (removes B), then 0.
								for (int i = intCountFileModels - 1; i > intSelectPostion; i--) {
									String strTargetFolder = listFileModels
											.get(i).getFilePath();
									boolean blnCompare = FileUtils
											.isCompareFiles(strSourceFolder,
													strTargetFolder);
									if (blnCompare) {
										listFileModels.remove(i);
									}
								}
							}
						}
					}
				}
            }

            // With no adapter, the new list is dropped and nothing is shown.
            if (m_LocalFileModelsAdapter == null) {

            } else {
                if (listFileModels == null) {
                    listFileModels = new ArrayList<FileModel>();
                }
                if (m_ListFileModels == null) {
                    m_ListFileModels = new ArrayList<FileModel>();
                }

                // The adapter reads m_ListFileModels directly, so swapping the reference and then
                // notifying is the whole refresh.
                m_ListFileModels = listFileModels;
                m_LocalFileModelsAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches the four buttons by view id. New folder and OK first check access to
     * strFolderPath and only show a toast when it fails. OK then either returns the folder at once
     * for "select" or runs saveFiles. With no source paths, OK does nothing and the screen stays
     * open.
     */
    private View.OnClickListener myClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	if (v.getId()==R.id.buttonBack) {
            	goBackPath();
            } else if (v.getId()==R.id.buttonNewFolder) {
            	if (FileUtils.getFilePermissionExternalSD(strFolderPath)) {
            		showDialogAddFolder();
				}else{
					ApplicationStone.getInstance().showToastPublic( getString(R.string.file_permission_read));
				}
            } else if (v.getId()==R.id.radioButtonOK) {
            	if (FileUtils.getFilePermissionExternalSD(strFolderPath)) {
            		if ("select".equals(fileOperateType)) {
						backResult(true);
					} else {// 移动或复制
						if (filePathArray != null && filePathArray.length > 0) {
							saveFiles();
						}
					}
            	}else{
					ApplicationStone.getInstance().showToastPublic( getString(R.string.file_permission_read));
				}
            } else if (v.getId()==R.id.radioButtonCancel) {
            	backResult(false);
            }
        }
    };

    /**
     * Wires the buttons and the list after setContentView. It must run before the first listing
     * message is handled, since formatFileModels needs the adapter to show anything.
     */
    private void initControl() {
        try {
            findViewById(R.id.buttonBack).setOnClickListener(myClickListener);
            findViewById(R.id.buttonNewFolder).setOnClickListener(myClickListener);

            Button radioButtonOK = (Button) findViewById(R.id.radioButtonOK);
            radioButtonOK.setVisibility(View.VISIBLE);
            radioButtonOK.setOnClickListener(myClickListener);
            findViewById(R.id.radioButtonCancel).setOnClickListener(myClickListener);

            textViewPath = (MarqueeTextView) this.findViewById(R.id.textViewPath);
            textViewPath.setText(strFolderPath);

            listViewFolders = (ListView) findViewById(R.id.listViewFolders);
            m_LocalFileModelsAdapter = new LocalFileModelsAdapter();
            listViewFolders.setAdapter(m_LocalFileModelsAdapter);
            listViewFolders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    String strFilePath = m_ListFileModels.get(position).getFilePath();
                    File mFileClick = new File(strFilePath);

                    // Anything that is not a plain file, including a path that no longer exists,
                    // is treated as a folder. It becomes the current folder, the path label is
                    // updated, and the folder is relisted with the progress dialog.
                    if (!mFileClick.isFile()) {
                        strFolderPath = strFilePath;
                        textViewPath.setText(strFolderPath);
                        getLocalFileModels(true, strFolderPath);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves one level up, or closes the screen when the path is empty or already the storage root.
     * A parent of "/", or no parent at all, maps to the storage root, so the filesystem root is
     * never shown. Example with root /storage/emulated/0: /storage/emulated/0/Docs goes to
     * /storage/emulated/0, and a second press closes the activity without setting a result.
     */
    private void goBackPath() {
        try {
            if (TextUtils.isEmpty(strFolderPath)
                    || FileUtils.isCompareFiles(strFolderPath,
                    FileUtils.getAvailableStorageRoot(mContext))) {
                ApplicationStone.getInstance().finishActivity();
                overridePendingTransition(R.anim.back_lefttoright, R.anim.toright);
            } else {
                File fileNow = new File(strFolderPath);
                if (fileNow != null && fileNow.getParent() != null) {
                    strFolderPath = fileNow.getParent();
                } else {
                    strFolderPath = "/";
                }
                if (strFolderPath.equals("/")) {
                    strFolderPath = FileUtils.getAvailableStorageRoot(mContext);
                }
                textViewPath.setText(strFolderPath);
                getLocalFileModels(true, strFolderPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 移动保存文件到文件夹中
     */
    private void saveFiles() {
        // For "save", each source path opens the name dialog, and the actual write happens later
        // when that dialog is confirmed. For move and copy, sources that no longer exist are
        // skipped without any message.
        try {
            for (String path : filePathArray) {
                if ("save".equals(fileOperateType)) {// 保存文件
                    strOpenFilePath = path;
                    showDialogSave();
                } else// 移动复制文件
                {
                    File sourceFile = new File(path);
                    if (sourceFile.exists()) {
                        if ("move".equals(fileOperateType)) {
                            // Move does no name-clash check here. What happens when the
                            // destination name already exists is left to FileUtils.moveFileTo.
                            FileUtils.moveFileTo(sourceFile, new File(strFolderPath));
                        } else if ("copy".equals(fileOperateType)) {
                            File targetFolder = new File(strFolderPath);
                            String strNewFilePath = strFolderPath + File.separator
                                    + FileUtils.getFileName(sourceFile);
                            // Example: copying /sdcard/a/plan.dwg into /sdcard/b checks
                            // /sdcard/b/plan.dwg. If that file is present, the alert appears and
                            // the return skips both the remaining sources and the closing
                            // backResult call. Sources earlier in the array remain copied.
                            if (FileUtils.isFileExist(strNewFilePath)) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                builder.setMessage(mContext.getResources().getString(
                                        R.string.toast_fileexist));
                                builder.setPositiveButton(
                                        mContext.getResources().getString(R.string.ok),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                isShowDialog = false;
                                                dialog.dismiss();
                                            }
                                        });
                                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        isShowDialog = false;
                                    }
                                });

                                builder.create().show();
                                isShowDialog = true;
                                return;
                            } else {
                                FileUtils.copyFileTo(sourceFile, targetFolder);
                            }
                        }
                    }
                }
            }
            // Save mode never closes the screen here, since its dialog finishes the job. Move and
            // copy close with RESULT_OK once every source has been handled.
            if (!"save".equals(fileOperateType)) {
            	// Keeps the activity open while the name-clash alert is up; the alert's OK button,
            	// or dismissing it with Back or an outside tap, clears the flag.
            	if (!isShowDialog) {
            		backResult(true);
				}
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On success, returns the current folder under both FolderPathNew and moveTopath, plus
     * strNewSaveFilePath, which is empty unless a save dialog set it. Otherwise it sets
     * RESULT_CANCELED with no data. Either way the screen closes through the application-wide
     * finishActivity with the slide-out animation.
     */
    private void backResult(boolean isSelectOK){
    	try {
    		if (isSelectOK) {
    			Intent intent = new Intent();
    			intent.putExtra("NewSaveFilePath", strNewSaveFilePath);
    			intent.putExtra("FolderPathNew", strFolderPath);
    			intent.putExtra("moveTopath", strFolderPath);
    			setResult(RESULT_OK, intent);
			} else {
				setResult(RESULT_CANCELED, null);
			}

    		ApplicationStone.getInstance().finishActivity();
    		overridePendingTransition(R.anim.back_lefttoright, R.anim.toright);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * 弹出新建文件夹对话框
     */
    private void showDialogAddFolder() {
        // Creates a subfolder of strFolderPath from the typed name. dismiss is called only after a
        // create attempt, so an empty or existing name just shows a toast. A successful create
        // relists the current folder so the new folder appears, and a failed one shows an error
        // toast.
        try {
            CustomDialogEdit.Builder builder = new CustomDialogEdit.Builder(mContext);
            CustomDialogEdit dialogEdit = builder.setTitle(mContext.getResources().getString(R.string.newfolder))
                    .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String strDialogValue = builder.getEditText().getText().toString();
                            if (TextUtils.isEmpty(strDialogValue)) {
                                ApplicationStone.getInstance().showToastPublic(getString(R.string.toast_fileinput));
                            } else {
                                String strFilePath = strFolderPath + File.separator
                                        + strDialogValue;
                                if (FileUtils.isFileExist(strFilePath)) {
                                    ApplicationStone.getInstance().showToastPublic(
                                            getString(R.string.toast_fileexist));
                                } else {
                                    boolean isCreated = FileUtils.createDir(strFilePath);
                                    if (isCreated) {
                                        getLocalFileModels(true, strFolderPath);
                                    } else {
                                        ApplicationStone.getInstance().showToastPublic(
                                                mContext.getResources().getString(R.string.toast_error));
                                    }

                                    dialog.dismiss();
                                }
                            }
                        }
                    }).setNegativeButton(getResources().getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create();

            dialogEdit.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created on the main thread, so its cases run UI work there. After each case, removeMessages
     * drops any other pending message with the same code. So if two listings complete back to
     * back, only the first one delivered is shown.
     */
    private Handler handlerMain = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 100:
                    try {
                        hideLocalFileModelsProgress();

                        List<FileModel> tempListFileModels = new ArrayList<FileModel>();
                        if (msg.obj != null) {
                            // The worker puts a List<FileModel> in obj, which makes this unchecked
                            // cast hold. A null obj falls back to the empty list above.
                            tempListFileModels = (List<FileModel>) msg.obj;
                        }

                        formatFileModels(tempListFileModels);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    removeMessages(msg.what);
                    break;
                case 200:// 保存成功
                    try {
                        // Closes mSaveDialog, shows a success toast and returns RESULT_OK, whose
                        // NewSaveFilePath was set by the save dialog.
                        mSaveDialog.dismiss();
                        ApplicationStone.getInstance().showToastPublic(getString(R.string.toast_savesuccess));
                        backResult(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    removeMessages(msg.what);
                    break;
                case 201:// 保存失败
                    try {
                        mSaveDialog.dismiss();
                        ApplicationStone.getInstance().showToastPublic(getString(R.string.toast_savefailed));
                        // A failed save closes the screen too, but returns RESULT_CANCELED with
                        // no saved path.
                        backResult(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    removeMessages(msg.what);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Reads m_ListFileModels directly. getCount returns 0 while the list is null, so getItem and
     * getView are only reached once a list exists.
     */
    public class LocalFileModelsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return m_ListFileModels != null ? m_ListFileModels.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return m_ListFileModels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                ViewHolder holder;
                // Inflates a row and caches its child views once. Recycled rows reuse the holder
                // stored in the view's tag.
                if (convertView == null) {
                    convertView = View.inflate(mContext, R.layout.localfiles_listitems, null);
                    holder = new ViewHolder();
                    holder.imageViewFileIcon = (ImageView) convertView
                            .findViewById(R.id.imageViewFileIcon);
                    holder.textViewFileName = (TextView) convertView
                            .findViewById(R.id.textViewFileName);
                    holder.textViewFileNameBelowLayout = (LinearLayout) convertView
                            .findViewById(R.id.textViewFileNameBelowLayout);
                    holder.textViewFileSize = (TextView) convertView
                            .findViewById(R.id.textViewFileSize);
                    holder.textViewFileLastModifiedTime = (TextView) convertView
                            .findViewById(R.id.textViewFileLastModifiedTime);

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                FileModel fileModel = m_ListFileModels.get(position);

                String fileName = fileModel.getFileName();
                String filePath = fileModel.getFilePath();
                String fileIcon = fileModel.getFileIcon();
                String fileSizeShow = fileModel.getFileSizeShow();
                String fileDate = fileModel.getFileDateShow();
                boolean isFile = fileModel.isFile();

                // The size and date row is shown only for files. Folder rows hide it, as a
                // recycled view may still show a file's.
                if (isFile) {
                    holder.textViewFileSize.setText(fileSizeShow);
                    holder.textViewFileNameBelowLayout.setVisibility(View.VISIBLE);

                    holder.textViewFileSize.setText(fileSizeShow);
                    holder.textViewFileLastModifiedTime.setText(fileDate);

                    String fileType = FileUtils.getFileExtension(filePath);
                    if (ApplicationStone.getInstance().isSupportFileType_Dwg(fileType)) {
                        if (FileUtils.isFileExist(fileIcon)) {
                            String mPath = "file://" + Uri.fromFile(new File(fileIcon)).getPath();
                            imageLoader.displayImage(mPath, holder.imageViewFileIcon, options_dwg);
                        } else {
                            holder.imageViewFileIcon.setImageResource(R.drawable.file_icon_dwg);
                        }
                    } else if (ApplicationStone.getInstance().isSupportFileType_Font(fileType)) {
                        holder.imageViewFileIcon.setImageResource(R.drawable.icon_font);
                    } else if (fileType.equalsIgnoreCase("pdf")) {
                        holder.imageViewFileIcon.setImageResource(R.drawable.file_icon_pdf);
                    } else if (fileType.equalsIgnoreCase("png") || fileType.equalsIgnoreCase("jpg") || fileType.equalsIgnoreCase("bmp")) {
                        holder.imageViewFileIcon.setImageResource(R.drawable.file_icon_image);
                    }
                } else {
                    holder.imageViewFileIcon.setImageResource(R.drawable.icon_folder);
                    holder.textViewFileNameBelowLayout.setVisibility(View.GONE);
                }

                holder.textViewFileName.setText(fileName);

                convertView.setTag(holder);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return convertView;
        }

        /**
         * Holds a row's child views so getView can skip findViewById on recycled rows.
         */
        private class ViewHolder {
            public ImageView imageViewFileIcon;
            public TextView textViewFileName;
            public LinearLayout textViewFileNameBelowLayout;
            public TextView textViewFileSize;
            public TextView textViewFileLastModifiedTime;
        }
    }

    /**
     * Creates the cancelable loading dialog on first use and reuses it for later listings.
     * Cancelling only hides it and clears boolSerachStatus. The listing still completes, and
     * message 100 calls dismiss as usual.
     */
    private void showLocalFileModelsProgress() {
        try {
            if (mCustomDialogLoading == null) {
                mCustomDialogLoading = new CustomDialogLoading.Builder(mContext).setTitle("").setCancelable(true).create();
                mCustomDialogLoading.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        boolSerachStatus = false;
                    }
                });
            }
            mCustomDialogLoading.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideLocalFileModelsProgress() {
        // Does nothing when the progress dialog was never created.
        if (mCustomDialogLoading != null) {
            mCustomDialogLoading.dismiss();
        }
    }

    private void showDialogSave() {
        try {
            // Shows the save-as name dialog only when getAppPurchased is true. Otherwise nothing
            // happens and the screen stays open. The new path keeps the extension of
            // strOpenFilePath: saving /sdcard/plans/house.dwg into /sdcard/out under the name
            // house2 gives /sdcard/out/house2.dwg.
            if (ApplicationStone.getInstance().getAppPurchased()) {
                CustomDialogEdit.Builder builder = new CustomDialogEdit.Builder(
                        mContext);
                CustomDialogEdit dialogEdit = builder
                        .setTitle(
                                mContext.getResources().getString(R.string.filesavedlg))
                        .setPositiveButton(getResources().getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        String strDialogValue = builder.getEditText().getText().toString();

                                        if (TextUtils.isEmpty(strDialogValue)) {
                                            ApplicationStone.getInstance().showToastPublic(
                                                    getString(R.string.toast_fileinput));
                                        } else {
                                            // 改变文件名
                                            strNewSaveFilePath = strFolderPath
                                                    + File.separator + strDialogValue
                                                    + "."
                                                    + FileUtils.getFileExtension(strOpenFilePath);

                                            // An existing target only shows a toast and leaves the
                                            // dialog undismissed. Otherwise the thumbnail for that
                                            // path is cleared, and SaveFileAsyncTask is started on
                                            // the new path with a progress message of the save
                                            // string plus "..." and is given handlerMain.
                                            if (FileUtils.isFileExist(strNewSaveFilePath)) {
                                                ApplicationStone.getInstance().showToastPublic(
                                                        getString(R.string.toast_fileexist));
                                            } else {
                                                clearThumbnailPic(strNewSaveFilePath);
                                                String strSaveMessage = getResources().getString(R.string.save) + "...";
                                                new SaveFileAsyncTask(mContext, strSaveMessage, handlerMain, true)
                                                        .execute(strNewSaveFilePath);
                                                dialog.dismiss();
                                            }
                                        }
                                    }
                                })
                        .setNegativeButton(
                                getResources().getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create();

                // A file named new.dwg, in any case, gets an empty name box. Any other name is
                // prefilled without its extension, with a hint and the cursor placed at the end.
                if (!"new.dwg".equalsIgnoreCase(FileUtils.getFileName(strOpenFilePath))) {
                    builder.getEditText()
                            .setHint(ApplicationStone.getInstance().getResources().getString(R.string.toast_fileinput));
                    builder.getEditText().setText(FileUtils.getFileNameNoExtension(strOpenFilePath));
                    ViewUtils.setEditTextCursorToLast(builder.getEditText());
                }

                dialogEdit.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
