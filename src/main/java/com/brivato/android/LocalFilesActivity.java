/*
 * Browses folders on device storage in a list, keeping the folder being shown in strCurrectPath,
 * which is restored from the application on create and saved back on pause and destroy. Folder
 * listings and name searches run on AppThreadManager threads and post their results to
 * handlerMain, which hides the loading dialog and passes the list to formatFileModels to attach
 * DWG thumbnail paths, sort it and hand it to LocalFileModelsAdapter. Tapping a folder descends
 * into it, and the back button climbs toward the storage root before closing the screen; tapping a
 * file opens it in another app. An edit mode swaps the toolbar to upload, move, copy, email and
 * delete, which act on the adapter's selection, and adds a rename action to each row. Move, copy
 * and opening a file reload the list through onActivityResult.
 */
package com.brivato.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gjsglk.gogj.R;
import com.brivato.AppThreadManager;
import com.brivato.ApplicationStone;
import com.brivato.model.FileModel;
import com.brivato.widget.MarqueeTextView;
import com.stone.tools.DeviceUtils;
import com.stone.tools.FileUtils;
import com.stone.tools.ViewUtils;
import com.stone.ui.view.CustomDialogEdit;
import com.stone.ui.view.CustomDialogLoading;
import com.stone.util.CloudDrawingShareAPI;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LocalFilesActivity extends BaseActivity{
	private Context mContext;
	/**
	 * Request code for opening or creating a file in another app. onActivityResult reloads the
	 * list for it only when the result carries EditStatus set to true.
	 */
	private final static int FILE_OPEN = 10;
	/**
	 * Request code for MoveOrCopyActivity. Any RESULT_OK for it reloads the current listing or
	 * search.
	 */
	private final static int FILE_COPY_OR_MOVE = 20;
	private CustomDialogLoading mCustomDialogLoading;
	private Button buttonBack,buttonEdit;
	private MarqueeTextView textViewPath;
	private ListView listViewShowData;
	/**
	 * Rows the adapter shows. formatFileModels replaces the whole list, while rename, delete and
	 * sort edit it in place. It stays null until the first load arrives, and getCount treats that
	 * as empty.
	 */
	private List<FileModel> m_ListFileModels = null;
	private LocalFileModelsAdapter m_LocalFileModelsAdapter = null;
	private EditText editTextSearchValue;
	private ImageView imageViewClearValue;
	private Button buttonSearch;
	/**
	 * True while the file-operation toolbar and the row checkboxes are shown. getView reads it on
	 * each bind.
	 */
	private boolean isEditState=false;
	/**
	 * Makes the first loaded list sort by name ascending. Later loads use the sort chosen in the
	 * popup.
	 */
	private boolean isFirst=true;
	/**
	 * Folder that is shown and listed. Every reload, new folder and back step works on it, and
	 * onPause stores it in the application so that initBindData reopens here next time.
	 */
	private String strCurrectPath = "";
	/**
	 * Set when a search starts and cleared when its result is applied or the loading dialog is
	 * cancelled. Code 101 is applied only while it is true, so the results of a cancelled search
	 * are dropped.
	 */
	private boolean boolSerachStatus = false;
	
	/**
	 * Receives loader results on the main thread. Code 100 carries a folder listing and code 101 a
	 * search result, each as a List of FileModel in obj. Because the handler is created on the
	 * activity's thread, formatFileModels and the adapter update run on the UI thread.
	 */
	private Handler handlerMain = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// 根据接收的不同消息进行ＵＩ处理
			switch (msg.what) {
			case 100:	
				try {
					hideLocalFileModelsProgress();
					List<FileModel> tempListFileModels = new ArrayList<FileModel>();
					// A null obj leaves the new empty list in place, so the view is cleared rather
					// than kept.
					if(msg!=null){
						if(msg.obj!=null){
							tempListFileModels = (List<FileModel>)msg.obj;
						}
						
					}
					 formatFileModels(tempListFileModels);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Drops any further code-100 messages still queued. When two listings finish close
				// together, only the one dispatched first is applied.
				this.removeMessages(msg.what);
				break;
			case 101:
				try {
					// Search results that arrive after a cancel are ignored. Plain listings under
					// code 100 have no such check.
					if (boolSerachStatus) {							
						hideLocalFileModelsProgress();
						List<FileModel> tempListFileModels = new ArrayList<FileModel>();
						if(msg!=null){
							if(msg.obj!=null){
								tempListFileModels = (List<FileModel>)msg.obj;
							}
							
						}
						 formatFileModels(tempListFileModels);
	
						boolSerachStatus = false;
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				this.removeMessages(msg.what);
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Handles the title-bar back button, the edit toggle, clearing the search box and starting a
	 * search, telling them apart by view id.
	 */
	private View.OnClickListener myClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			if(v.getId()==R.id.buttonBack){
				goBackPath();
			}
			else if(v.getId()==R.id.buttonEdit){
				// The edit toggle swaps which toolbar group is visible. The selection is cleared
				// on both switches, so the checkboxes start empty.
				if(!isEditState){
					isEditState=true;
					findViewById(R.id.radioGroupFileManager).setVisibility(View.GONE);
					findViewById(R.id.radioGroupFileOperation).setVisibility(View.VISIBLE);
				}
				else{
					isEditState=false;
					findViewById(R.id.radioGroupFileManager).setVisibility(View.VISIBLE);
					findViewById(R.id.radioGroupFileOperation).setVisibility(View.GONE);
				} 				
			    m_LocalFileModelsAdapter.clearSelect();
				m_LocalFileModelsAdapter.notifyDataSetChanged();	
			}
			else if(v.getId()==R.id.imageViewClearValue){
				// Clearing the search box returns to the plain listing of the current folder,
				// without the loading dialog.
				editTextSearchValue.setText("");
				getLocalFileModels(false,strCurrectPath);
			}
			else if(v.getId()==R.id.buttonSearch){
				String search = editTextSearchValue.getText().toString().trim();
				// A blank query only closes the keyboard. A non-empty query shows the loading
				// dialog and starts a search.
				if(!TextUtils.isEmpty(search)){
					getLocalFileModelsSearch(true,strCurrectPath,search);
				}
				closeInputMethod();	
				
			}
		}
	};
	
	/**
	 * Toolbar actions shown outside edit mode: new file, new folder and sort.
	 */
	private View.OnClickListener FileManagerOnClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			if(v.getId()==R.id.radioButtonNewFile){
				createNewFile();
			}
			else if(v.getId()==R.id.radioButtonNewFolder){
				// A new folder is offered only when FileUtils.getFilePermissionExternalSD accepts
				// the current folder. Otherwise a toast is shown.
				if(FileUtils.getFilePermissionExternalSD(strCurrectPath)){
					showDialogAddFolder();
				}else {
					ApplicationStone.getInstance().showToastPublic(getString(R.string.file_permission_read));
				}	
			}
			else if(v.getId()==R.id.radioButtonSort){
				showPopWindowSort(v);
			}
				
		}
	};
	
	/**
	 * Toolbar actions shown in edit mode. Each one works on the paths selected in the adapter.
	 */
	private View.OnClickListener FileOperationOnClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// Refuses with a toast when nothing is selected. This lets the handlers below assume
			// at least one selected path; for example, sendEmail reads uris.get(0) after it has
			// checked that every path is a file.
			if(m_LocalFileModelsAdapter != null && m_LocalFileModelsAdapter.getSelectPosition() != null && m_LocalFileModelsAdapter.getSelectPosition().size() < 1){
				ApplicationStone.getInstance().showToastPublic(getString(R.string.toast_selectfiles));
				return;
			}
			
			if(v.getId()==R.id.radioButtonUpload){
				uploadFiles();
			}
			else if(v.getId()==R.id.radioButtonMove){
				moveFiles();	
			}
			else if(v.getId()==R.id.radioButtonCopy){
				copyFiles();
			}
			else if(v.getId()==R.id.radioButtonEmail){
				sendEmail();	
				
			}
			else if(v.getId()==R.id.radioButtonDelete){
				deleteFiles();
			}

		}
	};
	
	/**
	 * Binds m_ListFileModels to the list view. It keeps the edit-mode selection as two lists, row
	 * positions and their file paths, which are added to and removed from together. Positions
	 * refer to the current order of m_ListFileModels, which is why every reload, sort and edit
	 * toggle calls clearSelect.
	 */
	public class LocalFileModelsAdapter extends BaseAdapter {
		private List<String> selectFilePath = new ArrayList<String>();
        private List<Integer> selectPosition = new ArrayList<Integer>();
        
        public List<String> getSelectFilePath() {
			return selectFilePath;
		}

		public List<Integer> getSelectPosition() {
			return selectPosition;
		}
		
		/**
		 * Empties both selection lists together. It is called whenever row positions stop matching
		 * the list.
		 */
		public void clearSelect() {
			selectFilePath.clear();
			selectPosition.clear();
		}

		@Override
		public int getCount() {
		
			// Returns zero rows before the first result arrives, while m_ListFileModels is still
			// null.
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
			// Uses the view-holder pattern: child views are looked up once per inflated row and
			// reused when the list recycles convertView.
			final ViewHolder holder;
			try {
				if (convertView == null) {  
					convertView = View.inflate(mContext,
							R.layout.localfiles_listitems, null);
					holder = new ViewHolder();  

					holder.imageViewFileIcon = (ImageView) convertView
							.findViewById(R.id.imageViewFileIcon);
					holder.checkBoxFileSelect = (CheckBox) convertView
							.findViewById(R.id.checkBoxFileSelect);
					holder.textViewFileName = (TextView) convertView
							.findViewById(R.id.textViewFileName);
					holder.imageViewFileShare = (ImageView) convertView
							.findViewById(R.id.imageViewFileShare);
					holder.imageViewFileEdit = (ImageView) convertView
							.findViewById(R.id.imageViewFileEdit);
					holder.imageViewFileEdit.setImageResource(R.drawable.selector_button_rename);
					holder.textViewFileNameBelowLayout = (LinearLayout) convertView
							.findViewById(R.id.textViewFileNameBelowLayout);
					holder.textViewFileSize = (TextView) convertView
							.findViewById(R.id.textViewFileSize);
					holder.textViewFileLastModifiedTime = (TextView) convertView
							.findViewById(R.id.textViewFileLastModifiedTime);
					
					// One listener per inflated row serves the checkbox, rename and share views.
					// It reads the row index from the view's tag at click time, so after recycling
					// it acts on whichever row is bound now.
					View.OnClickListener clickListener=new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
						
							if(v==holder.checkBoxFileSelect){
								try {
									// Toggles the row in both selection lists. An out-of-range
									// index or a non-numeric tag is ignored.
									int pos = Integer.parseInt(v.getTag().toString());
									if(pos>=0 && pos<m_ListFileModels.size()){
										String filePath = m_ListFileModels.get(pos).getFilePath();
										Integer positionInteger = pos;
										if (selectPosition.contains(positionInteger)) {
											selectPosition.remove(positionInteger);
											selectFilePath.remove(filePath);
										} else {
											selectPosition.add(positionInteger);
											selectFilePath.add(filePath);
										}
										
										// Both lists are reversed together after every toggle, so
										// entry k of one still pairs with entry k of the other.
										// For example, selecting row 2 and then row 5 gives
										// positions [5, 2] and their paths in the same order.
										Collections.reverse(selectPosition);
										Collections.reverse(selectFilePath);
									}
								} catch (NumberFormatException e) {
									
								}
							}
							else if(v==holder.imageViewFileEdit){
								// Rename fills the dialog with the name minus its extension. For
								// files, showDialogRename adds the extension back.
								int pos = Integer.parseInt(v.getTag().toString());
								String filePath = m_ListFileModels.get(pos).getFilePath();
								String fileName  = FileUtils.getFileNameNoExtension(filePath);
								showDialogRename(filePath,fileName,pos);
							}
							else if(v==holder.imageViewFileShare){
								// Share passes the file path and a chooser title to
								// CloudDrawingShareAPI.shareToSystem.
								int pos = Integer.parseInt(v.getTag().toString());
								String filePath = m_ListFileModels.get(pos).getFilePath();
								String strChooseTitle = mContext.getResources().getString(R.string.share_dwg);
								new CloudDrawingShareAPI(mContext).shareToSystem(LocalFilesActivity.this, filePath, strChooseTitle);
							}
						}
					};
					
					holder.checkBoxFileSelect.setOnClickListener(clickListener);
					holder.imageViewFileEdit.setOnClickListener(clickListener);
					holder.imageViewFileShare.setOnClickListener(clickListener);					
						
					convertView.setTag(holder);  
				} else {  
					holder = (ViewHolder) convertView.getTag();
				}
				
				// From here on the row is filled from the model at this position, for new and
				// recycled views alike.
				FileModel fileModel = m_ListFileModels.get(position);
				String fileName = fileModel.getFileName();
				String filePath  = fileModel.getFilePath();
				String fileIcon = fileModel.getFileIcon();
				String fileSizeShow = fileModel.getFileSizeShow();
				String fileDate = fileModel.getFileDateShow();
				boolean isFile = fileModel.isFile();
				
				// Files show the size and date line. Folders hide it and get the folder icon.
				if(isFile){
					holder.imageViewFileShare.setVisibility(View.VISIBLE);
					holder.textViewFileNameBelowLayout.setVisibility(View.VISIBLE);
					holder.textViewFileSize.setText(fileSizeShow);
					holder.textViewFileLastModifiedTime.setText(fileDate);
					
					String fileType = FileUtils.getFileExtension(filePath);
					if(ApplicationStone.getInstance().isSupportFileType_Dwg(fileType)){
						if (FileUtils.isFileExist(fileIcon)) {
							String mPath = "file://"
									+ Uri.fromFile(new File(fileIcon)).getPath();
							imageLoader.displayImage(mPath, holder.imageViewFileIcon, options_dwg);
						}
						else{
							holder.imageViewFileIcon.setImageResource(R.drawable.file_icon_dwg);
						}						
					}else if(ApplicationStone.getInstance().isSupportFileType_Font(fileType)){
						holder.imageViewFileIcon.setImageResource(R.drawable.icon_font);		
					}else if(fileType.equalsIgnoreCase("pdf")){
						holder.imageViewFileIcon.setImageResource(R.drawable.file_icon_pdf);		
					}	
					else if(fileType.equalsIgnoreCase("png")||fileType.equalsIgnoreCase("jpg")||fileType.equalsIgnoreCase("bmp")){
						holder.imageViewFileIcon.setImageResource(R.drawable.file_icon_image);		
					}
				}
				else{
					holder.imageViewFileShare.setVisibility(View.GONE);
					holder.textViewFileNameBelowLayout.setVisibility(View.GONE);
					holder.imageViewFileIcon.setImageResource(R.drawable.icon_folder);		
				}
				
				
				holder.textViewFileName.setText(fileName);
				// The tags carry the position so the shared click listener can find the model row.
				holder.checkBoxFileSelect.setTag(position);
				holder.imageViewFileEdit.setTag(position);
				holder.imageViewFileShare.setTag(position);
				
				// Edit mode shows the checkbox and rename views and hides share, overriding the
				// share visibility set above. Normal mode shows share only when the path is a
				// regular file on disk at bind time.
				if(isEditState){
					holder.checkBoxFileSelect.setVisibility(View.VISIBLE);
					holder.imageViewFileEdit.setVisibility(View.VISIBLE);
					holder.imageViewFileShare.setVisibility(View.GONE);
					
				}else{
					holder.checkBoxFileSelect.setVisibility(View.GONE);
					holder.imageViewFileEdit.setVisibility(View.GONE);
					
					File f = new File(filePath);
					if(f.isFile()){
						holder.imageViewFileShare.setVisibility(View.VISIBLE);
					}
					
				}
				
				// A recycled checkbox keeps its old checked state, so it is reset and then set
				// from selectPosition for this row.
				holder.checkBoxFileSelect.setChecked(false);
				if (selectPosition.contains(position)) {
					holder.checkBoxFileSelect.setChecked(true);
				}
				convertView.setTag(holder);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return convertView;
		}		
		
		/**
		 * Child views of one row, cached in the row view's tag.
		 */
		private class ViewHolder {
			public ImageView imageViewFileIcon;
			public CheckBox checkBoxFileSelect;
			public TextView textViewFileName;
			public ImageView imageViewFileShare;
			public ImageView imageViewFileEdit;
			public LinearLayout textViewFileNameBelowLayout;
			public TextView textViewFileSize;
			public TextView textViewFileLastModifiedTime;
		}
	}

	/**
	 * initBindData must run before initControl, because initControl puts strCurrectPath in the
	 * path label. The listing that initBindData starts posts to handlerMain, which handles it only
	 * after onCreate returns. By then initControl has created the adapter that formatFileModels
	 * needs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.localfiles_activity);
		mContext = this;
		
		initBindData();
		initControl();	
	}
	
	/**
	 * Starts at the folder saved in the application if it still exists, otherwise at the storage
	 * root, and loads it with the loading dialog. An empty root path leaves the list unloaded.
	 */
	private void initBindData(){
		try {
			String mPath = ApplicationStone.getInstance().getLocalFilePath();
			if(FileUtils.isFileExist(mPath)){
				strCurrectPath = mPath;
			}else {
				strCurrectPath = FileUtils.getAvailableStorageRoot(mContext);
			}
			
			if(!TextUtils.isEmpty(strCurrectPath)){
				getLocalFileModels(true,strCurrectPath);
			}	
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
		
	@Override
	protected void onResume() {
		super.onResume();
		
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Saving the folder here and in onDestroy lets initBindData reopen it next time.
		ApplicationStone.getInstance().setLocalFilePath(strCurrectPath);
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		ApplicationStone.getInstance().setLocalFilePath(strCurrectPath);
	}
	
	/**
	 * In edit mode, Back only leaves edit mode and redraws the rows; unlike the edit button, it
	 * keeps the selection lists. Otherwise the activity closes with a slide animation.
	 */
	@Override
	public void onBackPressed() {
		try {
			if(isEditState){
				isEditState=false;
				findViewById(R.id.radioGroupFileManager).setVisibility(View.VISIBLE);
				findViewById(R.id.radioGroupFileOperation).setVisibility(View.GONE);
				m_LocalFileModelsAdapter.notifyDataSetChanged();
			}else {
				ApplicationStone.getInstance().finishActivity();
				overridePendingTransition(R.anim.back_lefttoright, R.anim.toright);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {	
		
		// Only RESULT_OK results reload. The reload keeps an active search: it runs the search
		// again when the search box has text, without the loading dialog.
		if(resultCode == RESULT_OK){
			if(requestCode == FILE_OPEN){
				try {
					
					boolean isEditStatus = false;
					if(data!=null){
						// Unless EditStatus is set to true, the list is left as it is.
						isEditStatus = data.getBooleanExtra("EditStatus", false);
					}					
					
					if(isEditStatus){
						String strSearchValue = editTextSearchValue.getText().toString();
						if(!TextUtils.isEmpty(strSearchValue)){
							getLocalFileModelsSearch(false, strCurrectPath,strSearchValue);
						}else {
							getLocalFileModels(false,strCurrectPath);
						}
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if(requestCode == FILE_COPY_OR_MOVE){
				try {			
					
					String strSearchValue = editTextSearchValue.getText().toString();				
					if(!TextUtils.isEmpty(strSearchValue)){
						getLocalFileModelsSearch(false,strCurrectPath,strSearchValue);
					}else {
						getLocalFileModels(false,strCurrectPath);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
			
	/**
	 * Fills a list through FileUtils.getFileModelListCurrent for strPath on an AppThreadManager
	 * thread and posts it to handlerMain with code 100. strPath is captured, so a later change to
	 * strCurrectPath does not affect a listing already running.
	 */
	private void getLocalFileModels(boolean isShowProgress,final String strPath){
		try {
			if(isShowProgress){
				showLocalFileModelsProgress();
			}
			
			AppThreadManager.getInstance().start( new Runnable() {  
                @Override  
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
	 * Starts a search from the storage root given by FileUtils.getAvailableStorageRoot, filtered
	 * by strSearchValue, and posts the result with code 101. boolSerachStatus is set before the
	 * thread starts so that the handler accepts the result.
	 */
	public void getLocalFileModelsSearch(boolean isShowProgress,String strCurFilePath,final String strSearchValue){
		try {
			if(isShowProgress){
				showLocalFileModelsProgress();
			}
			boolSerachStatus = true;
			final File fileRoot = new File(FileUtils.getAvailableStorageRoot(mContext));
			AppThreadManager.getInstance().start( new Runnable() {  
                @Override  
                public void run() {
                	List<FileModel> listFileModelsTemp = new ArrayList<FileModel>();
					FileUtils.getFileModelListBySearch(fileRoot, listFileModelsTemp,strSearchValue);					
					
					Message msg = handlerMain.obtainMessage();				 
					msg.what = 101;
					msg.obj = listFileModelsTemp;
					handlerMain.sendMessage(msg);
                } 
			}); 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Creates the loading dialog once and reuses it. Cancelling it sets boolSerachStatus to false,
	 * but nothing stops the background thread; the handler drops its search result when it
	 * arrives.
	 */
	private void showLocalFileModelsProgress() {
		try {
			if (mCustomDialogLoading == null) {
				mCustomDialogLoading = new CustomDialogLoading.Builder(mContext)
						.setTitle("").setCancelable(true).create();
				mCustomDialogLoading
						.setOnCancelListener(new DialogInterface.OnCancelListener() {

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
		if (mCustomDialogLoading != null) {
			mCustomDialogLoading.dismiss();
		}
	}
	
	/**
	 * Prepares a freshly loaded list on the main thread. It asks
	 * getJNIMethodCall().PreReadThumbnailPic for a thumbnail path for each DWG entry, sorts the
	 * list, makes it the adapter's data and clears the selection. A null list becomes empty, and
	 * an empty list skips the thumbnail and sort steps.
	 */
	private void formatFileModels(List<FileModel> listFileModels) {
		try {			
			if(listFileModels!=null && listFileModels.size()>0){			
				int size = listFileModels.size();
				for (int i = size-1; i >=0; i--) {					
					String filePath = listFileModels.get(i).getFilePath();	
					String fileType = FileUtils.getFileExtension(filePath);
					if(ApplicationStone.getInstance().isSupportFileType_Dwg(fileType)){
						// The returned path is stored as the row's icon. getView displays it when
						// a file exists there.
						String fileIcon = ApplicationStone.getInstance().getJNIMethodCall().PreReadThumbnailPic(filePath);
						listFileModels.get(i).setFileIcon(fileIcon);
					}
				}	
				
				// Sorting needs at least two rows. The first load sorts by fileName ascending and
				// flips isFirst; later loads reuse strSortValue and boolSortAsc from the popup.
				if(listFileModels!=null && listFileModels.size()>1){
                	if(isFirst){
                		FileUtils.sortFileModelList(listFileModels, "fileName", true);
    					isFirst=!isFirst;
    				}
                	else{ 
                		FileUtils.sortFileModelList(listFileModels, strSortValue, boolSortAsc);	
                	}		
				}
			}
            // The adapter exists from initControl on. The list reference is swapped rather than
            // copied, so rename, delete and sort edit this same list afterwards.
            if(m_LocalFileModelsAdapter !=null){
				if (listFileModels==null) {
					listFileModels = new ArrayList<FileModel>();
				}			
				if (m_ListFileModels == null) {
					m_ListFileModels = new ArrayList<FileModel>();
				}
				m_ListFileModels = listFileModels;	
				m_LocalFileModelsAdapter.clearSelect();
				m_LocalFileModelsAdapter.notifyDataSetChanged();
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Wires views to listeners. The same three listener objects serve several buttons each and
	 * tell them apart by view id.
	 */
	private void initControl(){
		try {
			buttonBack =(Button) findViewById(R.id.buttonBack);
			buttonBack.setOnClickListener(myClickListener);
			
			buttonEdit = (Button) findViewById(R.id.buttonEdit);	
			buttonEdit.setOnClickListener(myClickListener);
			
			textViewPath = (MarqueeTextView) findViewById(R.id.textViewPath);
			textViewPath.setText(strCurrectPath);
			
			listViewShowData = (ListView) findViewById(R.id.listViewShowData);
			m_LocalFileModelsAdapter = new LocalFileModelsAdapter();
			listViewShowData.setAdapter(m_LocalFileModelsAdapter);
			listViewShowData.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// A row that is a file is opened by another app under FILE_OPEN. A folder
					// becomes the current path: the search is cleared and the folder is loaded
					// with the loading dialog.
					String strFilePath = m_ListFileModels.get(position).getFilePath();	
			        File openFile = new File(strFilePath);
				    if(openFile.isFile()){
				    	FileUtils.openFileByApp(mContext, strFilePath, false, false, FILE_OPEN);
				    }
				    else{
				    	editTextSearchValue.setText("");
				    	strCurrectPath = strFilePath;
				    	textViewPath.setText(strCurrectPath);
				    	getLocalFileModels(true,strCurrectPath);  	
				    }
				}
			});
			
			editTextSearchValue = (EditText) findViewById(R.id.editTextSearchValue);
			// Runs typed text through FileUtils.getFileNameFilter. setText is called only when
			// filtering changed the text. Because setText re-enters this listener, the equality
			// check is what stops the second pass once the filtered text comes back unchanged.
			editTextSearchValue.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
						String strSearchValue = editTextSearchValue.getText().toString();
						String strFilterValue = FileUtils.getFileNameFilter(strSearchValue);
						if(!strSearchValue.equals(strFilterValue)){
							editTextSearchValue.setText(strFilterValue);
							ViewUtils.setEditTextCursorToLast(editTextSearchValue);
						}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			imageViewClearValue = (ImageView) findViewById(R.id.imageViewClearValue);
			imageViewClearValue.setOnClickListener(myClickListener);
			
			buttonSearch = (Button)findViewById(R.id.buttonSearch);
			buttonSearch.setOnClickListener(myClickListener);
			
			findViewById(R.id.radioButtonNewFile).setOnClickListener(FileManagerOnClick);
			findViewById(R.id.radioButtonNewFolder).setOnClickListener(FileManagerOnClick);
			findViewById(R.id.radioButtonSort).setOnClickListener(FileManagerOnClick);
			
			findViewById(R.id.radioButtonUpload).setOnClickListener(FileOperationOnClick);
			findViewById(R.id.radioButtonMove).setOnClickListener(FileOperationOnClick);
			findViewById(R.id.radioButtonCopy).setOnClickListener(FileOperationOnClick);
			findViewById(R.id.radioButtonEmail).setOnClickListener(FileOperationOnClick);
			findViewById(R.id.radioButtonDelete).setOnClickListener(FileOperationOnClick);
			
		} catch (Exception e) {
		e.printStackTrace();
		}
		
	}

	/**
	 * With a search showing, this only clears the search and relists the current folder.
	 * Otherwise, below the storage root it moves to the parent folder, and at the root it closes
	 * the activity. For example, /a/b becomes /a; the parent of /a is /, which is replaced by the
	 * storage root.
	 */
	private void goBackPath(){
		
		try {
			String search = editTextSearchValue.getText().toString().trim();
			if(!TextUtils.isEmpty(search)){
				editTextSearchValue.setText("");
				getLocalFileModels(false,strCurrectPath);
			}
			else{
				// isCompareFiles decides whether the current path already is the storage root. An
				// empty path also closes the activity.
				if(!TextUtils.isEmpty(strCurrectPath)&&!(FileUtils.isCompareFiles(strCurrectPath, FileUtils.getAvailableStorageRoot(mContext)))){
					File fileNow = new File(strCurrectPath);
					if (fileNow != null && fileNow.getParent() != null) {
						strCurrectPath = fileNow.getParent();
					} else {
						strCurrectPath = "/";
					}

					if (strCurrectPath.equals("/")) {			
						strCurrectPath = FileUtils.getAvailableStorageRoot(mContext);
					} 
					
					textViewPath.setText(strCurrectPath);
					getLocalFileModels(false,strCurrectPath);
				}
				else{
					ApplicationStone.getInstance().finishActivity();
					overridePendingTransition(R.anim.back_lefttoright,
							R.anim.toright);
				}				
			} 	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Rename dialog for row pos. A directory takes the typed name as is, while a file keeps its
	 * extension: renaming plan.dwg to final gives final.dwg in the same folder. On success the
	 * model row is updated in place instead of reloading, so the list is not re-sorted.
	 */
	private void showDialogRename(final String strFilePath,String strFileName, final int pos) {
		try {
			CustomDialogEdit.Builder builder = new CustomDialogEdit.Builder(
					mContext);
			CustomDialogEdit dialogEdit = builder
					.setTitle(mContext.getResources().getString(R.string.rename))

					.setPositiveButton(
							getResources().getString(R.string.ok),
							new android.content.DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int arg1) {
									// The typed name is trimmed. A blank name shows a toast and an
									// error on the field.
									String strDialogValue = builder.getEditText().getText().toString().trim();
									if (TextUtils.isEmpty(strDialogValue)) {
										ApplicationStone.getInstance().showToastPublic(mContext.getResources().getString(R.string.toast_fileinput));
										builder.getEditText().setError(mContext.getResources().getString(R.string.toast_fileinput));
									} else {
										File fileOld = new File(strFilePath);
										String strRenameFilePath = "";
										if (fileOld.isDirectory()) {
											strRenameFilePath = fileOld.getParent()+ File.separator + strDialogValue;
										} else {
											strRenameFilePath = fileOld.getParent()+ File.separator + strDialogValue
													+ "."
													+ FileUtils.getFileExtension(strFilePath);
										}
										
										// An existing target, or a failed rename, is refused with
										// a toast, and the dialog is not dismissed here.
										if (FileUtils.isFileExist(strRenameFilePath)) {
											ApplicationStone.getInstance().showToastPublic(getString(R.string.toast_fileexist));
										} else if (!fileOld.renameTo(new File(strRenameFilePath))) {
											ApplicationStone.getInstance().showToastPublic(getString(R.string.toast_error));
										} else {
											// The row keeps its index, so its tags and any
											// selected position stay valid.
											m_ListFileModels.get(pos).setFilePath(strRenameFilePath);
											m_ListFileModels.get(pos).setFileName(FileUtils.getFileName(strRenameFilePath));
											
											m_LocalFileModelsAdapter.notifyDataSetChanged();
											dialog.dismiss();
										}
									}
								}
							})
					.setNegativeButton(getResources().getString(R.string.cancel),
							new android.content.DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int arg1) {
									dialog.dismiss();
								}
							}).create();
			
			
			// The hint and text are set after create() through the builder's edit text, which the
			// OK handler also reads.
			builder.getEditText().setHint(ApplicationStone.getInstance().getResources().getString(R.string.toast_fileinput));
			builder.getEditText().setText(strFileName);		
			ViewUtils.setEditTextCursorToLast(builder.getEditText());
			dialogEdit.show();
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * New-folder dialog for strCurrectPath. The name is not trimmed. An empty name or an existing
	 * path is refused with a toast and does not reach dismiss. A creation attempt dismisses the
	 * dialog whether or not it succeeded.
	 */
	private void showDialogAddFolder() {
		try {
			CustomDialogEdit.Builder builder = new CustomDialogEdit.Builder(
					mContext);
			CustomDialogEdit dialogEdit = builder
					.setTitle(mContext.getResources().getString(R.string.newfolder))

					.setPositiveButton(
							getResources().getString(R.string.ok),
							new android.content.DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int arg1) {
									String strDialogValue = builder.getEditText().getText().toString();
									if (TextUtils.isEmpty(strDialogValue)) {
										ApplicationStone.getInstance().showToastPublic(mContext.getResources().getString(R.string.toast_fileinput));
									} else {										
										String strFilePath = strCurrectPath + File.separator + strDialogValue;
										if (FileUtils.isFileExist(strFilePath)) {
											ApplicationStone.getInstance().showToastPublic(mContext.getResources().getString(R.string.toast_fileexist));
										} else {
											// On success the folder is relisted without the
											// loading dialog, so the new folder shows up.
											if(FileUtils.createDir(strFilePath)){
												textViewPath.setText(strCurrectPath);
												getLocalFileModels(false,strCurrectPath);
											}
											else{
												ApplicationStone.getInstance().showToastPublic(mContext.getResources().getString(R.string.toast_error));
											}				
											
											dialog.dismiss();
										}
									}
								}
							})
					.setNegativeButton(getResources().getString(R.string.cancel),
							new android.content.DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int arg1) {
									dialog.dismiss();
								}
							}).create();
			dialogEdit.show();
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Asks the application for a new file path and opens it in another app under FILE_OPEN, so
	 * onActivityResult can reload when the result says the file was edited.
	 */
	private void createNewFile(){		
		String filePath = ApplicationStone.getInstance().getCreateNewFile();
		FileUtils.openFileByApp(mContext, filePath, false, true, FILE_OPEN);
	}
		
	/**
	 * Upload accepts regular files only: the first selected path that is not a file stops it with
	 * a toast. Otherwise every selected path goes to LocalFilesUploadActivity as a String array.
	 * That activity is started without a result, so the list is not reloaded afterwards.
	 */
	private void uploadFiles(){
		try {
			List<File> list = new ArrayList<File>();
			for (String filePath : m_LocalFileModelsAdapter.getSelectFilePath()) {
				File temp=new File(filePath);
				if(temp.isFile()){
					list.add(temp);
				}else {
					ApplicationStone.getInstance().showToastPublic(getString(R.string.toast_emailfolder));
					return;
				}
			}
			
			Intent intent = new Intent(mContext,LocalFilesUploadActivity.class);	
			intent.putExtra("fileOperateType", "upload");
			intent.putExtra("filePathArray", m_LocalFileModelsAdapter.getSelectFilePath().toArray(new String[m_LocalFileModelsAdapter.getSelectFilePath().size()]));
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);			
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * Passes the selected paths with an empty folderPath to MoveOrCopyActivity, then waits for
	 * FILE_COPY_OR_MOVE in onActivityResult to reload the list.
	 */
	private void moveFiles(){
		try {
			Intent intent = new Intent(mContext,MoveOrCopyActivity.class);					
			intent.putExtra("fileOperateType", "move");
			intent.putExtra("filePathArray", m_LocalFileModelsAdapter.getSelectFilePath().toArray(new String[m_LocalFileModelsAdapter.getSelectFilePath().size()]));
			intent.putExtra("folderPath", "");
			startActivityForResult(intent, FILE_COPY_OR_MOVE);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);	
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * Works like moveFiles, except that the operation type is copy.
	 */
	private void copyFiles(){
		try {
			Intent intent = new Intent(mContext,MoveOrCopyActivity.class);					
			intent.putExtra("fileOperateType", "copy");
			intent.putExtra("filePathArray", m_LocalFileModelsAdapter.getSelectFilePath().toArray(new String[m_LocalFileModelsAdapter.getSelectFilePath().size()]));
			intent.putExtra("folderPath", "");
			startActivityForResult(intent, FILE_COPY_OR_MOVE);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	private void sendEmail(){
		
		try {
			List<File> list = new ArrayList<File>();
			for (String filePath : m_LocalFileModelsAdapter.getSelectFilePath()) {
				File temp=new File(filePath);
				if(temp.isFile()){
					list.add(temp);
				}else {
					ApplicationStone.getInstance().showToastPublic(getString(R.string.toast_emailfolder));
					return;
				}
			}
			
			String mimeType = "*/*";
			ArrayList<Uri> uris = new ArrayList<Uri>();
			for (File sendFile : list) {
				mimeType = FileUtils.getFileMimeTypeFromExtension(FileUtils.getFileExtension(sendFile));
				uris.add(Uri.parse("file://" + sendFile.getPath()));			
			}
	
			boolean multiple = uris.size() > 1? true : false;
			Intent intentEmail;
		    Uri uri = Uri.parse("mailto:someone@mail.example");
		    intentEmail = new Intent(multiple ? android.content.Intent.ACTION_SEND_MULTIPLE : android.content.Intent.ACTION_SEND, uri);
			intentEmail.putExtra(android.content.Intent.EXTRA_SUBJECT, "Send from "+ getResources().getString(R.string.app_name)+"(Android)");	
			intentEmail.putExtra(android.content.Intent.EXTRA_TEXT, "Share Files ");
			if(multiple){
				intentEmail.setType("*/*");
				intentEmail.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
			}else {
				intentEmail.setType(mimeType);//非常重要，必选设置type，*/*表示任意类型
				intentEmail.putExtra(Intent.EXTRA_STREAM, uris.get(0));
			}

			// A chooser with an empty title lets the user pick the app that sends the mail.
			startActivity(Intent.createChooser(intentEmail, ""));
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * Asks for confirmation, then deletes each selected path that exists: files through deleteFile
	 * and folders through deleteDir. It removes the matching rows from m_ListFileModels without
	 * reloading. The dialog cannot be cancelled by Back or by a touch outside it, only by its
	 * buttons.
	 */
	private void deleteFiles(){		
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle(getResources().getString(R.string.delete));

			builder.setNegativeButton(getResources().getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {							
						}
					});
			// OK sits on the neutral button. Cancel's empty handler just lets the dialog close.
			builder.setNeutralButton(getResources().getString(R.string.ok),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								if ((m_LocalFileModelsAdapter != null)
										&& (m_LocalFileModelsAdapter
												.getSelectFilePath() != null)) {
									List<String> mSelectList = m_LocalFileModelsAdapter
											.getSelectFilePath();

									if ((mSelectList != null)
											&& (mSelectList.size() >= 1)) {
										for (String filePath : mSelectList) {
											File f = new File(filePath);
											if (FileUtils.isFileExist(f)) {
												if (f.isFile()) {
													FileUtils.deleteFile(f);
												} else if (f.isDirectory()) {
													FileUtils.deleteDir(f);
												}
											}
										}

										int size = m_ListFileModels.size();
										// Walks backwards so removing index i does not shift the
										// rows still to be visited.
										for (int i = size - 1; i >= 0; i--) {	
											String mFilePath = m_ListFileModels.get(i).getFilePath();
											// Each row is compared with every selected path by
											// string equality.
											for (String mSelectFilePath : mSelectList) {											
												if(!TextUtils.isEmpty(mSelectFilePath)&& !TextUtils.isEmpty(mFilePath) && mSelectFilePath.equals(mFilePath)){
													m_ListFileModels.remove(i);
												}
											}
										}
										
										m_LocalFileModelsAdapter.clearSelect();
										m_LocalFileModelsAdapter
												.notifyDataSetChanged();
									} else {
										ApplicationStone
												.getInstance()
												.showToastPublic(
														getString(R.string.toast_selectfiles));
									}
								}

							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					});
			builder.setCancelable(false);
			builder.show();
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
		
	/**
	 * Sort popup state; the popup is built on first use. strSortValue is one of fileName,
	 * fileDate, fileSize or fileType, and together with boolSortAsc it is passed to
	 * FileUtils.sortFileModelList.
	 */
	private PopupWindow popupWindowSort = null;
	private View contentView = null;	
	private String strSortValue="fileName";
	private boolean boolSortAsc = true;
	/**
	 * Builds the popup once. On every show it attaches the four sort handlers again and places the
	 * popup relative to the bottom of the window.
	 */
	private void showPopWindowSort(View view){
		try {
			if (popupWindowSort == null) {
				contentView = View.inflate(mContext, R.layout.popupwindow_sort, null);
				contentView.setBackgroundResource(R.drawable.popupwindow_bg2);
				
				popupWindowSort = new PopupWindow(mContext);
				popupWindowSort.setContentView(contentView);
				popupWindowSort.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
				popupWindowSort.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
				popupWindowSort.setFocusable(true);
				popupWindowSort.setTouchable(true);
				popupWindowSort.setOutsideTouchable(true);

				popupWindowSort.setAnimationStyle(android.R.style.Animation_Toast);
				// An empty background drawable together with outside-touchable lets a touch
				// outside the popup dismiss it.
				popupWindowSort.setBackgroundDrawable(new BitmapDrawable());
				popupWindowSort.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
				popupWindowSort.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			}			
			
			// The sort-state label is hidden on each show.
			contentView.findViewById(R.id.textViewSortState).setVisibility(View.GONE);
			contentView.findViewById(R.id.textViewSortDate).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Every tap flips the direction, even when switching to another field.
					// Starting from name ascending, tapping Date sorts by date descending, and
					// tapping it again sorts ascending. The tapped label gets an up or down arrow
					// and the other three labels get a neutral icon.
					boolSortAsc = !boolSortAsc;
					strSortValue = "fileDate";
					((TextView)contentView.findViewById(R.id.textViewSortDate)).setCompoundDrawablesWithIntrinsicBounds(boolSortAsc?R.drawable.popupwindow_sortup:R.drawable.popupwindow_sortdown, 0, 0, 0);
					((TextView)contentView.findViewById(R.id.textViewSortName)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.popupwindow_sort, 0, 0, 0);
					((TextView)contentView.findViewById(R.id.textViewSortSize)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.popupwindow_sort, 0, 0, 0);
					((TextView)contentView.findViewById(R.id.textViewSortType)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.popupwindow_sort, 0, 0, 0);
					
					// Sorting is skipped for a null or empty list.
					if((m_ListFileModels!=null)&&(m_ListFileModels.size()>=1)){
						sortFileModelsShow();	
					}
				}
			});
			
			contentView.findViewById(R.id.textViewSortName).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Works like the date handler, but sorts by fileName.
					boolSortAsc = !boolSortAsc;
					strSortValue = "fileName";
					((TextView)contentView.findViewById(R.id.textViewSortDate)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.popupwindow_sort, 0, 0, 0);
					((TextView)contentView.findViewById(R.id.textViewSortName)).setCompoundDrawablesWithIntrinsicBounds(boolSortAsc?R.drawable.popupwindow_sortup:R.drawable.popupwindow_sortdown, 0, 0, 0);
					((TextView)contentView.findViewById(R.id.textViewSortSize)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.popupwindow_sort, 0, 0, 0);
					((TextView)contentView.findViewById(R.id.textViewSortType)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.popupwindow_sort, 0, 0, 0);
					if((m_ListFileModels!=null)&&(m_ListFileModels.size()>=1)){
						sortFileModelsShow();	
					}
				}
			});
			
			contentView.findViewById(R.id.textViewSortSize).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Works like the date handler, but sorts by fileSize.
					boolSortAsc = !boolSortAsc;
					strSortValue = "fileSize";
					((TextView)contentView.findViewById(R.id.textViewSortDate)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.popupwindow_sort, 0, 0, 0);
					((TextView)contentView.findViewById(R.id.textViewSortName)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.popupwindow_sort, 0, 0, 0);
					((TextView)contentView.findViewById(R.id.textViewSortSize)).setCompoundDrawablesWithIntrinsicBounds(boolSortAsc?R.drawable.popupwindow_sortup:R.drawable.popupwindow_sortdown, 0, 0, 0);
					((TextView)contentView.findViewById(R.id.textViewSortType)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.popupwindow_sort, 0, 0, 0);
					if((m_ListFileModels!=null)&&(m_ListFileModels.size()>=1)){
						sortFileModelsShow();	
					}
				}
			});
			
			contentView.findViewById(R.id.textViewSortType).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Works like the date handler, but sorts by fileType.
					boolSortAsc = !boolSortAsc;
					strSortValue = "fileType";
					((TextView)contentView.findViewById(R.id.textViewSortDate)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.popupwindow_sort, 0, 0, 0);
					((TextView)contentView.findViewById(R.id.textViewSortName)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.popupwindow_sort, 0, 0, 0);
					((TextView)contentView.findViewById(R.id.textViewSortSize)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.popupwindow_sort, 0, 0, 0);
					((TextView)contentView.findViewById(R.id.textViewSortType)).setCompoundDrawablesWithIntrinsicBounds(boolSortAsc?R.drawable.popupwindow_sortup:R.drawable.popupwindow_sortdown, 0, 0, 0);
					if((m_ListFileModels!=null)&&(m_ListFileModels.size()>=1)){
						sortFileModelsShow();	
					}
				}
			});
			
			// The status bar height is taken as the top of the visible display frame.
			Rect frame = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			int statusBarHeight = frame.top;			
			int w = view.getWidth();
			int h = view.getHeight();
			// in landscape the status bar height is added to the vertical offset
			if(DeviceUtils.getLandscapeDevice(mContext)){
				h = h + statusBarHeight;
			}
			// The anchor's width and height serve as the x and y offsets from the bottom gravity.
			popupWindowSort.showAtLocation(view, Gravity.BOTTOM, w, h);	
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Sorts the current rows in place by the chosen field and direction and clears the selection,
	 * because sorting changes the positions it holds.
	 */
	private void sortFileModelsShow(){
		FileUtils.sortFileModelList(m_ListFileModels, strSortValue,boolSortAsc);	
		m_LocalFileModelsAdapter.clearSelect();
		m_LocalFileModelsAdapter.notifyDataSetChanged();
	}
}
