/*
 * Lets the user browse a Dropbox account folder by folder, download files into a per-disk local
 * folder, and delete, copy, email or upload local copies; when started with a list of paths it
 * instead acts as an upload target for those files. Background tasks get handlerMain, whose cases
 * 200, 201, 202 and 400–402 rebuild the list or move an upload chain forward. getDropboxData
 * merges the live listing with a JSON cache stored in SharedPreferences under the shown folder's
 * path, then getDropboxDataFormat filters, derives a state for each file and sorts listmap, which
 * NetworkFilesAdapter draws. currentPath is a stack whose element 0 is the shown folder; the
 * folder cache and uploads read it, so it must change before a listing is requested. Offline, the
 * cached listing is shown instead.
 */
package com.brivato.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.RESTUtility;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.gjsglk.gogj.R;
import com.brivato.ApplicationStone;
import com.stone.tools.DateUtils;
import com.stone.tools.FileUtils;
import com.stone.tools.NetworkUtils;
import com.stone.tools.ViewUtils;
import com.stone.util.DropboxDownloadEntry;
import com.stone.util.DropboxDownloadFile;
import com.stone.util.DropboxUploadFile;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All screen state lives in this activity's fields and is shared by the handler, the click
 * listeners and the adapter, which all run on the main thread.
 */
public class NetworkDiskDropboxActivity extends BaseActivity {
	private static final String TAG = NetworkDiskDropboxActivity.class.getSimpleName();
	/**
	 * Request code passed to FileUtils.openFileByApp and matched again in onActivityResult.
	 */
	private static final int FILE_OPEN = 2;
	private static final int FILE_COPY = 3;
	private Context mContext;
	/**
	 * Taken from the launching intent and appended to every preference name, shown as the title
	 * and used as the local folder name, so each configured disk keeps its own token and caches.
	 */
	private String strNetworkDiskName;
	/**
	 * Set, together with filePathArray, only when the intent carries both extras; otherwise they
	 * are cleared to "" and null.
	 */
	private String fileOperateType;
	private String[] filePathArray;
	/**
	 * These defaults are replaced in onCreate by the application's prefix plus the disk name.
	 */
	private String ACCOUNT_PREFS_NAME_DROPBOX = "prefs_Dropbox_";
	private String ACCESS_KEY_NAME_DROPBOX = "ACCESS_KEY_DROPBOX_";
	private String ACCESS_SECRET_NAME_DROPBOX = "ACCESS_SECRET_DROPBOX_";
	/**
	 * One preference file holds two kinds of entries: a JSON listing per folder, keyed by folder
	 * path, and MD5 baselines, keyed by full cloud file path.
	 */
	private String CACHE_KEY_DROPBOX_DATA = "CacheKeyDropboxData_";
	/**
	 * Holds one JSON list under the key "LocalData", with the path, modification time and size of
	 * each local copy that has been seen.
	 */
	private String CACHE_KEY_DROPBOX_LOCAL = "CacheKeyDropboxLocal_";
	private static final String mDropboxRootPath = "/";
	/**
	 * Folder stack: index 0 is the folder shown. onCreate pushes the root, and the back button
	 * only pops while more than one entry remains.
	 */
	private List<String> currentPath = new ArrayList<String>();
	/**
	 * The last listing delivered by handler case 200; getDropboxData builds rows from it.
	 */
	private List<DropboxAPI.Entry> listDropboxFiles = new ArrayList<DropboxAPI.Entry>();
	/**
	 * Rows behind the adapter, each a map with the keys filePath_network, fileIcon, fileName,
	 * filePath, fileDate, fileSize, fileState, fileType, isDir, isDownload and isDelete. Values
	 * are read back through toString, because rows restored from JSON may hold other boxed types.
	 */
	public List<Map<String, Object>> listmap;
	/**
	 * When true, getView shows checkboxes on downloaded files; toggled by the edit button.
	 */
	private boolean isEditState = false;
	/**
	 * Upload-target mode: back, edit, delete, copy and email are hidden, Cancel is shown, taps
	 * only open folders, and uploads take their files from filePathArray.
	 */
	private boolean boolUploadStatus = false;
	/**
	 * Used for the AppKeyPair and for the "db-" callback scheme that checkAppKeySetup looks for.
	 */
	final static public String APP_KEY = "YOUR_DROPBOX_APP_KEY";
	final static public String APP_SECRET = "YOUR_DROPBOX_APP_SECRET";

	/**
	 * Gates downloadDropboxEntry; while false, a listing request restarts OAuth2 authentication
	 * instead.
	 */
	private boolean mLoggedIn;
	
	/**
	 * Built in onCreate from the stored token and shared with every background task started here.
	 */
	DropboxAPI<AndroidAuthSession> mApi;
	private TextView textViewHomeTitle;
	private Button buttonBack;
	private Button buttonRefresh;
	private Button buttonEdit;
	/**
	 * Hidden until setLoggedIn(true); assigned in initControl.
	 */
	private LinearLayout mDisplay;// Stuff that appears only when logged in
	private ImageView imageViewClearValue;
	private ImageView imageViewNetDiskHelp;
	private ImageView imageViewFileSort;
	private ListView listViewDropboxFiles;
	private EditText editTextSearchValue;
	private NetworkFilesAdapter mNetworkFilesAdapter;
	/**
	 * Created in a field initializer, so it binds to the looper of the thread that builds the
	 * activity, and every case runs on the UI thread. Each case ends by removing any queued
	 * messages with its own code, which drops duplicates.
	 */
	private Handler handlerMain = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 200:
					try {
						if (msg.obj != null) {
							// An unchecked cast: the message object must be a list of Dropbox
							// entries.
							listDropboxFiles = (List<DropboxAPI.Entry>)msg.obj;
							// Rebuilds with the current search text so the filter stays in effect
							// on the new listing.
							getDropboxData(editTextSearchValue.getText().toString());
						}
					} catch (Exception error) {
						error.printStackTrace();
					}
					handlerMain.removeMessages(msg.what);
					break;
				case 201:
					try {
						if (msg.obj != null) {
							String path = msg.obj.toString();
							// Records the local copy's time and size so that checkLocalDataState
							// treats it as a known file.
							setCacheLocalData(path);
							// Builds the shown folder with a trailing slash: "/" stays "/", while
							// "/docs" becomes "/docs/", so appending the name gives "/docs/a.dwg".
							String filePath_network = (currentPath.get(0).endsWith(mDropboxRootPath))?currentPath.get(0):(currentPath.get(0)+mDropboxRootPath);
							// Dropping the cached row makes getDropboxData cache it again from the
							// current listing, so its size baseline matches what was just fetched
							// and the file does not show as updated in the cloud.
							deleteCacheDropboxDataOne(filePath_network + (new File(path)).getName());
							// The MD5 of the fetched copy becomes the baseline against which
							// checkLocalDataState detects local edits, before the list is redrawn.
							setDropboxFileMD5(filePath_network + (new File(path)).getName(), FileUtils.getFileMD5(new File(path)));
							getDropboxData(editTextSearchValue.getText().toString());
							ApplicationStone.getInstance().showToastPublic(getResources().getString(R.string.toast_success));
							// The row is dropped again after the redraw, so the next rebuild
							// caches it once more from whatever listing is current then.
							deleteCacheDropboxDataOne(filePath_network + (new File(path)).getName());
						}
					} catch (Exception error) {
						error.printStackTrace();
					}
					handlerMain.removeMessages(msg.what);
					break;
				// One upload of the chain has finished. In upload-target mode it only toasts.
				// Otherwise the local record and MD5 baseline are reset, and after the last
				// selected file the folder is reloaded (the new listing clears the selection).
				case 202:
					try {
						if (msg.obj != null) {
							// In upload-target mode no local bookkeeping is done, because the
							// files come from outside the per-disk folder.
							if (!boolUploadStatus) {
								String path = msg.obj.toString();
								setCacheLocalData(path);
								String filePath_network = (currentPath.get(0).endsWith(mDropboxRootPath))?currentPath.get(0):(currentPath.get(0)+mDropboxRootPath);
								deleteCacheDropboxDataOne(filePath_network + (new File(path)).getName());
								ApplicationStone.getInstance().showToastPublic(getResources().getString(R.string.toast_success));
								// Reloads only after the last selected file. For example, with 3
								// selected files the reload happens at uploadIndex 2, since 2 + 1
								// >= 3.
								if (uploadIndex + 1 >= mNetworkFilesAdapter.getSelectFilePath().size()) {
									downloadDropboxEntry(currentPath.get(0));
								}
								// Stored after the reload is requested; the reload is
								// asynchronous, so the baseline is already in place when the
								// listing arrives.
								setDropboxFileMD5(filePath_network + (new File(path)).getName(), FileUtils.getFileMD5(new File(path)));
							}else{
								ApplicationStone.getInstance().showToastPublic(getResources().getString(R.string.toast_success));
							}
						}
						// Moves the chain to the next file even when no path came back;
						// uploadFiles stops or finishes once the index passes the end.
						uploadIndex++;
						uploadFiles();
					} catch (Exception error) {
						error.printStackTrace();
					}
					handlerMain.removeMessages(msg.what);
					break;
				// Failure codes 400 and 401 only log and toast; the list is left as it was.
				case 400:
					try {
						if (msg.obj != null) {
							String errorMessage = msg.obj.toString();
							Log.e(TAG, errorMessage);
							ApplicationStone.getInstance().showToastPublic(getResources().getString(R.string.toast_error));
						}
					} catch (Exception error) {
						error.printStackTrace();
					}
					handlerMain.removeMessages(msg.what);
					break;
				case 401:
					try {
						if (msg.obj != null) {
							String errorMessage = msg.obj.toString();
							Log.e(TAG, errorMessage);
							ApplicationStone.getInstance().showToastPublic(getResources().getString(R.string.toast_error));
						}
					} catch (Exception error) {
						error.printStackTrace();
					}
					handlerMain.removeMessages(msg.what);
					break;
				case 402:
					try {
						if (msg.obj != null) {
							String errorMessage = msg.obj.toString();
							Log.e(TAG, errorMessage);
							ApplicationStone.getInstance().showToastPublic(getResources().getString(R.string.toast_error));
						}
						// A failed upload still moves the chain forward, so one failing file does
						// not stop the rest.
						uploadIndex++;
						uploadFiles();
					} catch (Exception error) {
						error.printStackTrace();
					}
					handlerMain.removeMessages(msg.what);
					break;
			}
		}
	};
	// 按键Event事件
	private View.OnClickListener myClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Dispatches on the view id; the same listener is attached to the back, refresh and
			// edit buttons and to the three image controls.
			int id = v.getId();
			switch (id) {
				case R.id.buttonBack:
					try {
						// With only the root on the stack, or before any list exists, back closes
						// the activity with a slide animation; otherwise it pops one folder.
						if (listmap == null || currentPath == null || currentPath.size() <= 1 ) {
							ApplicationStone.getInstance().finishActivity();
							NetworkDiskDropboxActivity.this.overridePendingTransition(R.anim.back_lefttoright, R.anim.toright);
						}else{
							// Clearing the text fires the TextWatcher, which rebuilds from the old
							// listing before the parent folder's listing arrives.
							editTextSearchValue.setText("");
							if (currentPath.size() > 1 ) {
								currentPath.remove(0);
								String filePath =  currentPath.get(0);
								// Starts the task directly rather than through
								// downloadDropboxEntry, so the mLoggedIn check is skipped.
								DropboxDownloadEntry download = new DropboxDownloadEntry(mContext, handlerMain, mApi, filePath);
								download.execute();
							}
						}
					} catch (Exception error) {
						error.printStackTrace();
					}
					break;
				case R.id.buttonEdit:
					if (!isEditState) {
						isEditState = true;
					}else{
						isEditState = false;
					}
					// Selection is cleared on entering and on leaving edit mode, so stale checks
					// never carry over.
					mNetworkFilesAdapter.clearSelect();
					mNetworkFilesAdapter.notifyDataSetChanged();
					break;
				case R.id.imageViewClearValue:
					editTextSearchValue.setText("");
					getDropboxData("");
					break;
				case R.id.buttonRefresh:
					// Reloads the folder on top of the stack.
					downloadDropboxEntry(currentPath.get(0));
					break;
				case R.id.imageViewNetDiskHelp:
					showHelper();
					break;
				case R.id.imageViewFileSort:
					showPopWindowSort(v);
					break;
			}
		}
	};
	///////////////////////////////////////////////////////////////////////////
	// Creating popupWindow
	private PopupWindow popupWindow = null;
	private View contentView = null;
	/**
	 * Sort key and direction shared with getDropboxDataFormat, so every rebuild keeps the user's
	 * last chosen order.
	 */
	private String strSortValue = "fileName";
	private boolean boolSortAsc = true;
	///////////////////////////////////////////////////////////////////////////
	private String mCameraFileName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			mCameraFileName = savedInstanceState.getString("mCameraFileName");
		}
		setContentView(R.layout.networkdiskdropbox_activity);
		mContext = this;
		
		strNetworkDiskName = getIntent().getStringExtra("strNetworkDiskName");
		// Both extras are needed; with only one, the screen opens in normal browse mode.
		if(getIntent().hasExtra("fileOperateType") && getIntent().hasExtra("filePathArray")){
			boolUploadStatus = true;
			fileOperateType = getIntent().getStringExtra("fileOperateType");
			filePathArray = getIntent().getStringArrayExtra("filePathArray");
		}else{
			boolUploadStatus = false;
			fileOperateType = "";
			filePathArray = null;
		}
		
		// Initialize KEY
		ACCOUNT_PREFS_NAME_DROPBOX = ApplicationStone.getInstance().ACCOUNT_PREFS_NAME_DROPBOX + strNetworkDiskName;
		ACCESS_KEY_NAME_DROPBOX = ApplicationStone.getInstance().ACCESS_KEY_NAME_DROPBOX + strNetworkDiskName;
		ACCESS_SECRET_NAME_DROPBOX = ApplicationStone.getInstance().ACCESS_SECRET_NAME_DROPBOX + strNetworkDiskName;
		CACHE_KEY_DROPBOX_DATA = ApplicationStone.getInstance().CACHE_KEY_DROPBOX_DATA + strNetworkDiskName;
		CACHE_KEY_DROPBOX_LOCAL = ApplicationStone.getInstance().CACHE_KEY_DROPBOX_LOCAL + strNetworkDiskName;
		// We create a new AuthSession so that we can use the Dropbox
		// API.
		AndroidAuthSession session = buildSession();
		mApi = new DropboxAPI<AndroidAuthSession>(session);
		// Pushed before initControl and setLoggedIn, both of which read currentPath.get(0).
		currentPath.add(0, mDropboxRootPath);
		initControl();
		// Online: a linked session loads the root at once; otherwise OAuth2 starts and is
		// completed in onResume through resultAuthSession. Offline: the cached root listing is
		// shown.
		if (showNetworkState()) {
			// It may call finishActivity, but execution here goes on regardless.
			checkAppKeySetup();
			
			if (mApi.getSession().isLinked()) {
				mLoggedIn = true;
				setLoggedIn(mApi.getSession().isLinked());
			}else{
				// 连接到 Dropbox 开启身份验证流程
				mApi.getSession().startOAuth2Authentication(this);
			}
		}else{
			getDropboxDataLocal("");
		}
	}
	@Override
	public boolean showNetworkState(){
		boolean bRet = false;
		if (!NetworkUtils.isNetworkAvailable(mContext)) {
			ApplicationStone.getInstance().showToastPublic(getString(R.string.toast_network));
		}else{
			bRet = true;
		}
		return bRet;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs when control returns from the authentication flow, where the session can be
		// completed and stored.
		resultAuthSession();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// If finishAuthentication throws, unlink is skipped. The preference entries written by
			// storeAuth are not touched here, so loadAuth can restore the token on the next
			// launch.
			mApi.getSession().finishAuthentication();
			mApi.getSession().unlink();
		} catch (IllegalStateException error) {
			error.printStackTrace();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Preserves mCameraFileName across recreation; onCreate reads it back.
		outState.putString("mCameraFileName", mCameraFileName);
		super.onSaveInstanceState(outState);
	}

	private void resultAuthSession(){
		try {
			AndroidAuthSession session = mApi.getSession();
			// True only after the user has just come back from a successful authentication flow.
			if (session.authenticationSuccessful()) {
				try {
					// 此调用将完成授权，分配一个访问令牌。
					session.finishAuthentication();
					// 存储身份验证，以便在以后的连接，而不必重复用户身份验证。还将根据当前身份验证方法为 Dropbox帐户重置访问令牌。
					storeAuth(session);
					// Shows the logged-in views and loads the folder on top of the stack.
					setLoggedIn(true);
				} catch (IllegalStateException error) {
					// A session that cannot be finished closes the screen after a toast.
					showToast(mContext.getResources().getString(R.string.toast_error));
					ApplicationStone.getInstance().finishActivity();
				}
			}
		} catch (Exception error) {
			error.printStackTrace();
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Only a FILE_OPEN result whose EditStatus is true triggers a rebuild, so the edited
			// local copy gets its state recomputed.
			if (resultCode == Activity.RESULT_OK) {
				switch (requestCode) {
					case FILE_OPEN:
						if (data != null) {
							if (data.getBooleanExtra("EditStatus", false)) {
								getDropboxData(editTextSearchValue.getText().toString());
							}
						}
						break;
				}
			}
		} catch (Exception error) {
			error.printStackTrace();
		}
	}
	/**
	 * mDisplay is assigned in initControl, so this must not run before it.
	 */
	private void setLoggedIn(boolean loggedIn) {
		try {
			mLoggedIn = loggedIn;
			if (loggedIn) {
				mDisplay.setVisibility(View.VISIBLE);
				downloadDropboxEntry(currentPath.get(0));
			} else {
				mDisplay.setVisibility(View.GONE);
			}
		} catch (Exception error) {
			error.printStackTrace();
		}
	}
	private void checkAppKeySetup() {
		try {
			// 检查我们是否已用自己的应用程序密钥配置了此应用程序      
			if (APP_KEY.startsWith("CHANGE") || APP_SECRET.startsWith("CHANGE")) {
				showToast(mContext.getResources().getString(R.string.toast_error));
				ApplicationStone.getInstance().finishActivity();
			}else{
				// 检查是否已在 manifest 中插入用于捕获回调 URL 的意向过滤器
				Intent testIntent = new Intent(Intent.ACTION_VIEW);
				// Builds a test URI on the app's callback scheme. If no activity can handle it,
				// the redirect back from authentication cannot arrive, so the screen closes.
				String scheme = "db-" + APP_KEY;
				String uri = scheme + "://1/test";
				testIntent.setData(Uri.parse(uri));
				if (0 == getPackageManager().queryIntentActivities(testIntent, 0).size()) {
					showToast(mContext.getResources().getString(R.string.toast_error));
					ApplicationStone.getInstance().finishActivity();
				}
			}
		} catch (Exception error) {
			error.printStackTrace();
		}
	}
	private void showToast(String msg) {
		ApplicationStone.getInstance().showToastPublic(msg);
	}
	private AndroidAuthSession buildSession() {
		// The session starts with any token stored under this disk's preference names.
		AppKeyPair appKeyPair = new AppKeyPair(APP_KEY, APP_SECRET);
		AndroidAuthSession session = new AndroidAuthSession(appKeyPair);
		loadAuth(session);
		return session;
	}

	private void loadAuth(AndroidAuthSession session) {
		try {
			SharedPreferences prefs = getSharedPreferences(ACCOUNT_PREFS_NAME_DROPBOX, Context.MODE_PRIVATE);
			String key = prefs.getString(ACCESS_KEY_NAME_DROPBOX, null);
			String secret = prefs.getString(ACCESS_SECRET_NAME_DROPBOX, null);
			// A missing or empty key or secret leaves the session unlinked, and onCreate then
			// starts OAuth2.
			if (key == null || secret == null || key.length() == 0 || secret.length() == 0) return;
			if (key.equals("oauth2:")) {
				// If the key is set to "oauth2:", then we can assume the token is for OAuth 2.
				session.setOAuth2AccessToken(secret);
			} else {
				// 仍在使用 OAuth 1 的传统用户，因此需要将令牌（访问密钥）ID 设置为 "key"，并将密钥命名为 "secret"
				session.setAccessTokenPair(new AccessTokenPair(key, secret));
			}
		} catch (Exception error) {
			error.printStackTrace();
		}
	}
	
	private void storeAuth(AndroidAuthSession session) {
		try {
			// 存储适当的身份验证信息
			String oauth2AccessToken = session.getOAuth2AccessToken();
			if (oauth2AccessToken != null) {
				SharedPreferences prefs = getSharedPreferences(ACCOUNT_PREFS_NAME_DROPBOX, Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = prefs.edit();
				edit.putString(ACCESS_KEY_NAME_DROPBOX, "oauth2:");
				edit.putString(ACCESS_SECRET_NAME_DROPBOX, oauth2AccessToken);
				edit.commit();
				return;
			}
			// Reached only when there is no OAuth2 token; the older key and secret pair is stored
			// as is.
			AccessTokenPair oauth1AccessToken = session.getAccessTokenPair();
			if (oauth1AccessToken != null) {
				SharedPreferences prefs = getSharedPreferences(ACCOUNT_PREFS_NAME_DROPBOX, Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = prefs.edit();
				edit.putString(ACCESS_KEY_NAME_DROPBOX, oauth1AccessToken.key);
				edit.putString(ACCESS_SECRET_NAME_DROPBOX, oauth1AccessToken.secret);
				edit.commit();
				return;
			}
		} catch (Exception error) {
			error.printStackTrace();
		}
	}
	/**
	 * The task gets handlerMain, whose case 200 takes a list of entries. When not logged in,
	 * authentication starts instead, and onResume finishes it later.
	 */
	private void downloadDropboxEntry(String strNetworkDir){
		try {
			if (mLoggedIn) {
				DropboxDownloadEntry download = new DropboxDownloadEntry(mContext, handlerMain, mApi, strNetworkDir);
				download.execute();
			}else{
				// 连接到 Dropbox 开启身份验证流程
				mApi.getSession().startOAuth2Authentication(NetworkDiskDropboxActivity.this);
			}
		} catch (Exception error) {
			error.printStackTrace();
		}
	}
	/**
	 * Offline, the cached listing is used. Online, rows are built from listDropboxFiles; rows in
	 * this folder's cache that are missing from the live listing are added back with isDelete set,
	 * and getDropboxDataFormat then filters, sets states and sorts.
	 */
	private void getDropboxData(String strSearchValue){
		try {
			if(!showNetworkState()){
				getDropboxDataLocal(strSearchValue);
			}else{
				if (listDropboxFiles == null) {
					ApplicationStone.getInstance().showToastPublic(getResources().getString(R.string.toast_error));
				}else{
					listmap = new ArrayList<Map<String,Object>>();
					for (DropboxAPI.Entry ent : listDropboxFiles) {
						// Only folders and file types supported by the application become rows.
						if (ent.isDir || ApplicationStone.getInstance().isSupportFileType_All(ent.fileName())) {
							String filePath_network = (ent.path == null)?"":ent.path;
							String filePath = (ent.path == null)?"":ent.path;
							String fileIcon = (ent.icon == null)?"":ent.icon;
							String fileName = ent.fileName();
							// Dropbox's modified string is turned into epoch milliseconds for
							// sorting and display.
							long fileDate = RESTUtility.parseDate(ent.modified).getTime();
							long fileSize = ent.bytes;
							// Every file starts as "0"; folders get "-1" when the map is filled,
							// and getDropboxDataFormat replaces the state for downloaded files.
							String fileState = "0";//0線上，1未下載，2編輯中，3有更新，4編輯衝突
							String fileType = (ent.mimeType == null)?"":ent.mimeType;
							boolean isDir = ent.isDir;
							boolean isDownload = false;
							boolean isDelete = false;
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("filePath_network", filePath_network);
							map.put("fileIcon", fileIcon);
							map.put("fileName", fileName);
							map.put("filePath", filePath);
							map.put("fileDate", fileDate);
							map.put("fileSize", fileSize);
							map.put("fileState", ((isDir)?"-1":fileState));
							map.put("fileType", fileType);
							map.put("isDir", isDir);
							map.put("isDownload", isDownload);
							map.put("isDelete", isDelete);
							listmap.add(map);
							// Only the first sighting of a path is cached, so its size stays the
							// baseline. If the cached size is 1000 and the listing later shows
							// 1200, checkDropboxDataState reports a cloud change.
							if (!isCacheDropboxDataOne(filePath_network)) {
								setCacheDropboxDataOne(filePath_network, map);
							}
						}
					}
					// Reads this folder's cache, so the rows here belong to the folder shown.
					List<Map<String, Object>> listMAP = getCacheDropboxData();
					for (Map<String, Object> mapCache : listMAP) {
						String strTemp = mapCache.get("filePath_network").toString();
						// checkDropboxDataDelete returns true when the path is already in listmap;
						// cached rows that are not found are kept and flagged as deleted in the
						// cloud.
						if (!checkDropboxDataDelete(strTemp)) {
							mapCache.put("isDelete", true);
							listmap.add(mapCache);
							setCacheDropboxDataOne(strTemp, mapCache);
						}
					}
					getDropboxDataFormat(strSearchValue);
				}
			}
		} catch (Exception error) {
			error.printStackTrace();
		}
	}
	/**
	 * Returns true if any row in listmap has a path that FileUtils.isCompareFiles matches; a null
	 * listmap is first replaced with an empty list.
	 */
	private boolean checkDropboxDataDelete(String filePath_network){
		boolean success = false;
		try {
			if (listmap == null) {
				listmap = new ArrayList<Map<String,Object>>();
			}
			for (Map<String, Object> map : listmap) {
				if (FileUtils.isCompareFiles(map.get("filePath_network").toString(), filePath_network)) {
					success = true;
					break;
				}
			}
		} catch (Exception error) {
			error.printStackTrace();
		}
		return success;
	}
	/**
	 * The offline path filters the cached rows by file name (contains, lowercased and trimmed),
	 * then getDropboxDataFormat filters again by name without extension.
	 */
	private void getDropboxDataLocal(String strSearchValue){
		try {
			listmap = getCacheDropboxData();
			// Loops over a copy so that rows can be removed from listmap during the loop.
			for (Map<String, Object> map : new ArrayList<Map<String, Object>>(listmap)) {
				if (!map.get("fileName").toString().toLowerCase().contains(strSearchValue.toLowerCase().trim())) {
					listmap.remove(map);
				}
			}
			getDropboxDataFormat(strSearchValue);
		} catch (Exception error) {
			error.printStackTrace();
		}
	}
	private void getDropboxDataFormat(String strSearchValue){
		try {
			// An empty list only clears the selection and redraws, so the adapter shows nothing.
			if(listmap == null || listmap.size() < 1){
				mNetworkFilesAdapter.clearSelect();
				mNetworkFilesAdapter.notifyDataSetChanged();
			}else{
				if (!TextUtils.isEmpty(strSearchValue)) {
					int intCount = listmap.size();
					// Walks backwards so that removing a row does not shift rows still to be
					// visited.
					for (int i = intCount-1; i > -1; i--) {
						// The query is lowercased and trimmed, and then matched against the file
						// name without its extension, lowercased. For example, " Plan" finds "PLAN.dwg".
						if (!FileUtils.getFileNameNoExtension(listmap.get(i).get("filePath_network").toString()).toLowerCase().contains(strSearchValue.toLowerCase().trim())) {
							listmap.remove(i);
						}
					}
				}
				for (Map<String, Object> map : listmap) {
					// Only files are processed; folders keep state "-1".
					if (!Boolean.parseBoolean(map.get("isDir").toString())) {
						String filePath_network = map.get("filePath_network").toString();
						String fileIcon = map.get("fileIcon").toString();
						String filePath = map.get("filePath").toString();
						String fileName = map.get("fileName").toString();
						long fileDate = Long.parseLong(map.get("fileDate").toString());
						long fileSize = Long.parseLong(map.get("fileSize").toString());
						String fileState = map.get("fileState").toString();//0線上，1未下載，2編輯中，3有更新，4編輯衝突
						String fileType = map.get("fileType").toString();
						boolean isDir = Boolean.parseBoolean(map.get("isDir").toString());
						boolean isDownload = Boolean.parseBoolean(map.get("isDownload").toString());
						boolean isDelete = Boolean.parseBoolean(map.get("isDelete").toString());
						
						// A file counts as downloaded only if its copy under the per-disk folder, at
						// its cloud path, exists and is not empty.
						String strTempPath = ApplicationStone.getInstance().getAppDropboxPathChild(strNetworkDiskName) + filePath_network.substring(1);
						String strTempIcon = ApplicationStone.getInstance().getAppTempPath() + "/" + fileName +".bmp";
						isDownload = (FileUtils.isFileExist(strTempPath) && FileUtils.getFileSize(strTempPath, false) > 0)?true:false;
						if (isDownload) {
							filePath = ApplicationStone.getInstance().getAppDropboxPathChild(strNetworkDiskName) + filePath_network.substring(1);
							// boolLocal means the local copy's MD5 differs from its baseline, and
							// boolNetwork means the listed size differs from the cached size.
							// Neither gives "1", local only "2", cloud only "3", both "4", and a
							// row missing from the cloud gives "5" instead.
							boolean boolLocal = checkLocalDataState(filePath_network, filePath);
							boolean boolNetwork = checkDropboxDataState(filePath_network, fileSize);
							//0線上，1未下載，2編輯中，3有更新，4編輯衝突
							if (!boolLocal && !boolNetwork) {
								fileState = "1";
							}else if (boolLocal && !boolNetwork) {
								fileState = "2";
							}else if(!boolLocal && boolNetwork){
								fileState = "3";
							}else if(boolLocal && boolNetwork){
								fileState = "4";
							}
							if (isDelete) {
								fileState = "5";
							}
							// The thumbnail comes from the native reader; if no file exists at the
							// returned path, the DWG drawable's resource id, as a string, is used
							// instead.
							fileIcon = ApplicationStone.getInstance().getJNIInstance().PreReadThumbnailPic(filePath);
							fileIcon = (FileUtils.isFileExist(fileIcon))?fileIcon:String.valueOf(R.drawable.file_icon_dwg);
						}else{
							// Without a usable local copy, any empty file at the local path and
							// its temporary thumbnail are removed.
							FileUtils.deleteFile(strTempPath);
							FileUtils.deleteFile(strTempIcon);
						}
						// The map is updated in place, so listmap sees the derived values without
						// any copying.
						map.put("filePath_network", filePath_network);
						map.put("fileIcon", fileIcon);
						map.put("fileName", fileName);
						map.put("filePath", filePath);
						map.put("fileDate", fileDate);
						map.put("fileSize", fileSize);
						map.put("fileState", ((isDir)?"-1":fileState));
						map.put("fileType", fileType);
						map.put("isDownload", isDownload);
						map.put("isDir", isDir);
					}
				}
				if (listmap != null) {
					// Positions change after sorting, so the selection is cleared to keep checks
					// from pointing at other rows.
					FileUtils.sortArrayList(listmap, strSortValue, boolSortAsc);
					mNetworkFilesAdapter.clearSelect();
					mNetworkFilesAdapter.notifyDataSetChanged();
				}
			}
		} catch (Exception error) {
			error.printStackTrace();
		}
	}
	
	
	//缓存存储取出
	private String getDropboxFileMD5(String filePath_network){
		return getSharedPreferences(CACHE_KEY_DROPBOX_DATA,
				Context.MODE_APPEND).getString(filePath_network, "");
	}

	/**
	 * Storing "" resets the baseline, so the next check adopts the current MD5 again.
	 */
	private void setDropboxFileMD5(String filePath_network, String fileMD5) {
		SharedPreferences shp_rencentFiles = getSharedPreferences(CACHE_KEY_DROPBOX_DATA,
				Context.MODE_APPEND);
		shp_rencentFiles.edit().putString(filePath_network, fileMD5).commit();
	}

	/**
	 * Reads the shown folder's JSON listing; a folder with no entry parses "[]" into an empty
	 * list.
	 */
	private List<Map<String, Object>> getCacheDropboxData() {
		SharedPreferences shp_rencentFiles = getSharedPreferences(CACHE_KEY_DROPBOX_DATA, Context.MODE_PRIVATE);
		String DropboxInfo = shp_rencentFiles.getString(currentPath.get(0), "[]");
		return JSON.parseObject(DropboxInfo, new TypeReference<List<Map<String, Object>>>() {});
	}
	/**
	 * Writes the whole list under the shown folder's path, with null written as "[]".
	 */
	private void setCacheDropboxData(List<Map<String, Object>> listDropboxInfo) {
		try {
			if (listDropboxInfo == null) {
				listDropboxInfo = new ArrayList<Map<String, Object>>();
			}
			String DropboxFormat = JSON.toJSONString(listDropboxInfo);
			SharedPreferences shp_rencentFiles = getSharedPreferences(CACHE_KEY_DROPBOX_DATA, Context.MODE_PRIVATE);
			shp_rencentFiles.edit().putString(currentPath.get(0), DropboxFormat).commit();
		} catch (Exception error) {
			error.printStackTrace();
		}
	}
	/**
	 * Replace or append: the first row with a matching path is removed and the new map goes at the
	 * end, so the cached order changes.
	 */
	private void setCacheDropboxDataOne(String filePath_network, Map<String, Object> mapAdd) {
		try {
			List<Map<String, Object>> listDropboxInfo = getCacheDropboxData();
			if (listDropboxInfo == null) {
				listDropboxInfo = new ArrayList<Map<String, Object>>();
			}
			for (Map<String, Object> map : listDropboxInfo) {
				if (FileUtils.isCompareFiles(map.get("filePath_network").toString(), filePath_network)) {
					listDropboxInfo.remove(map);
					break;
				}
			}
			listDropboxInfo.add(mapAdd);
			setCacheDropboxData(listDropboxInfo);
		} catch (Exception error) {
			error.printStackTrace();
		}
	}

	/**
	 * Returns true only when a cached row matches and its stored size differs from the given one;
	 * with no matching row the result is false.
	 */
	private boolean checkDropboxDataState(String filePath_network_parm, long fileSize_parm) {
		boolean boolEditState = false;
		try {
			List<Map<String, Object>> listDropboxInfo = getCacheDropboxData();
			if (listDropboxInfo == null) {
				listDropboxInfo = new ArrayList<Map<String, Object>>();
			}
			for (Map<String, Object> map : listDropboxInfo) {
				if (FileUtils.isCompareFiles(map.get("filePath_network").toString(), filePath_network_parm)) {
					long fileSize = Long.parseLong(map.get("fileSize").toString());
					if (fileSize_parm != fileSize) {
						boolEditState = true;
					}
					break;
				}
			}
		} catch (NumberFormatException error) {
			error.printStackTrace();
		}
		return boolEditState;
	}
	/**
	 * Returns true when this folder's cache already holds a row for the path.
	 */
	private boolean isCacheDropboxDataOne(String filePath_network) {
		boolean success = false;
		try {
			List<Map<String, Object>> listDropboxInfo = getCacheDropboxData();
			if (listDropboxInfo == null) {
				listDropboxInfo = new ArrayList<Map<String, Object>>();
			}
			for (Map<String, Object> map : listDropboxInfo) {
				if (FileUtils.isCompareFiles(map.get("filePath_network").toString(), filePath_network)) {
					success = true;
					break;
				}
			}
		} catch (Exception error) {
			error.printStackTrace();
		}
		return success;
	}
	/**
	 * Removes the first matching row and rewrites the whole folder list, even when nothing
	 * matched.
	 */
	private void deleteCacheDropboxDataOne(String filePath_network) {
		try {
			List<Map<String, Object>> listDropboxInfo = getCacheDropboxData();
			if (listDropboxInfo == null) {
				listDropboxInfo = new ArrayList<Map<String, Object>>();
			}
			for (Map<String, Object> map : listDropboxInfo) {
				if (FileUtils.isCompareFiles(map.get("filePath_network").toString(), filePath_network)) {
					listDropboxInfo.remove(map);
					break;
				}
			}
			setCacheDropboxData(listDropboxInfo);
		} catch (Exception error) {
			error.printStackTrace();
		}
	}
	/**
	 * Unlike the folder cache, the local records sit in one list under "LocalData" and do not
	 * depend on the folder shown.
	 */
	private List<Map<String, Object>> getCacheLocalData() {
		SharedPreferences shp_rencentFiles = getSharedPreferences(CACHE_KEY_DROPBOX_LOCAL,
				Context.MODE_PRIVATE);
		String DropboxInfo = shp_rencentFiles.getString("LocalData", "[]");
		return JSON.parseObject(DropboxInfo, new TypeReference<List<Map<String, Object>>>() {});
	}
	/**
	 * Replaces any record for the path with its current modification time and size, then stores
	 * the whole list.
	 */
	private void setCacheLocalData(String filePath) {
		try {
			List<Map<String, Object>> listDropboxInfo = getCacheLocalData();
			if (listDropboxInfo == null) {
				listDropboxInfo = new ArrayList<Map<String, Object>>();
			}
			for (Map<String, Object> map : listDropboxInfo) {
				if (FileUtils.isCompareFiles(map.get("filePath").toString(), filePath)) {
					listDropboxInfo.remove(map);
					break;
				}
			}
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("filePath", filePath);
			map.put("fileDate", (new File(filePath)).lastModified());
			map.put("fileSize", FileUtils.getFileSize(filePath, false));
			listDropboxInfo.add(map);
			String DropboxInfo = JSON.toJSONString(listDropboxInfo);
			SharedPreferences shp_rencentFiles = getSharedPreferences(CACHE_KEY_DROPBOX_LOCAL, Context.MODE_PRIVATE);
			shp_rencentFiles.edit().putString("LocalData", DropboxInfo).commit();
		} catch (Exception error) {
			error.printStackTrace();
		}
	}
	/**
	 * First sight of a local path only records it and returns false. For a known path with no
	 * baseline, the current MD5 becomes the baseline (still false). Otherwise the result is true
	 * when both MD5s exist and differ, compared without case.
	 */
	private boolean checkLocalDataState(String filePath_network_param, String filePath_param) {
		boolean boolEditState = false;
		try {
			List<Map<String, Object>> listDropboxInfo = getCacheLocalData();
			if (listDropboxInfo == null) {
				listDropboxInfo = new ArrayList<Map<String, Object>>();
			}
			boolean isNew = true;
			for (Map<String, Object> map : listDropboxInfo) {
				if (FileUtils.isCompareFiles(map.get("filePath").toString(), filePath_param)) {
					isNew = false;
					String fileMD5_Old = getDropboxFileMD5(filePath_network_param);
					String fileMD5_New = FileUtils.getFileMD5(new File(filePath_param));
					if (!TextUtils.isEmpty(fileMD5_Old) && !TextUtils.isEmpty(fileMD5_New)) {
						if (!fileMD5_Old.equalsIgnoreCase(fileMD5_New)) {
							boolEditState = true;
						}
					}
					if (TextUtils.isEmpty(fileMD5_Old) && !TextUtils.isEmpty(fileMD5_New)) {
						setDropboxFileMD5(filePath_network_param, fileMD5_New);
					}
					break;
				}
			}
			if (isNew) {
				setCacheLocalData(filePath_param);
			}
		} catch (Exception error) {
			error.printStackTrace();
		}
		return boolEditState;
	}
	/**
	 * Returns true when a local record exists for the path.
	 */
	private boolean isCacheLocalDataOne(String filePath) {
		boolean success = false;
		try {
			List<Map<String, Object>> listDropboxInfo = getCacheLocalData();
			if (listDropboxInfo == null) {
				listDropboxInfo = new ArrayList<Map<String, Object>>();
			}
			for (Map<String, Object> map : listDropboxInfo) {
				if (FileUtils.isCompareFiles(map.get("filePath").toString(), filePath)) {
					success = true;
					break;
				}
			}
		} catch (Exception error) {
			error.printStackTrace();
		}
		return success;
	}
	/**
	 * Removes the first matching local record and rewrites the list.
	 */
	private void deleteCacheLocalDataOne(String filePath) {
		try {
			List<Map<String, Object>> listDropboxInfo = getCacheLocalData();
			if (listDropboxInfo == null) {
				listDropboxInfo = new ArrayList<Map<String, Object>>();
			}
			for (Map<String, Object> map : listDropboxInfo) {
				if (FileUtils.isCompareFiles(map.get("filePath").toString(), filePath)) {
					listDropboxInfo.remove(map);
					break;
				}
			}
			String DropboxInfo = JSON.toJSONString(listDropboxInfo);
			SharedPreferences shp_rencentFiles = getSharedPreferences(CACHE_KEY_DROPBOX_LOCAL, Context.MODE_PRIVATE);
			shp_rencentFiles.edit().putString("LocalData", DropboxInfo).commit();
		} catch (Exception error) {
			error.printStackTrace();
		}
	}
	/**
	 * Must run before anything that touches mNetworkFilesAdapter, editTextSearchValue or mDisplay,
	 * since they are assigned here.
	 */
	private void initControl() {
		try {
			buttonBack = (Button) findViewById(R.id.buttonBack);
			buttonBack.setOnClickListener(myClickListener);
			buttonRefresh = (Button) findViewById(R.id.buttonRefresh);
			buttonRefresh.setOnClickListener(myClickListener);
			buttonEdit = (Button) findViewById(R.id.buttonEdit);
			buttonEdit.setOnClickListener(myClickListener);
			textViewHomeTitle = (TextView) findViewById(R.id.textViewHomeTitle);
			textViewHomeTitle.setText(strNetworkDiskName);
			
			mDisplay = (LinearLayout) findViewById(R.id.logged_in_display);
			
			imageViewClearValue = (ImageView) findViewById(R.id.imageViewClearValue);
			imageViewClearValue.setOnClickListener(myClickListener);
			imageViewNetDiskHelp = (ImageView) findViewById(R.id.imageViewNetDiskHelp);
			imageViewNetDiskHelp.setOnClickListener(myClickListener);
			imageViewFileSort = (ImageView) findViewById(R.id.imageViewFileSort);
			imageViewFileSort.setOnClickListener(myClickListener);
			
			listViewDropboxFiles = (ListView) findViewById(R.id.listViewDropboxFiles);
			mNetworkFilesAdapter = new NetworkFilesAdapter();
			listViewDropboxFiles.setAdapter(mNetworkFilesAdapter);
			listViewDropboxFiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The row is read from listmap by position, which stays valid because every
					// rebuild notifies the adapter.
					String filePath_network = listmap.get(position).get("filePath_network").toString();
					String filePath = listmap.get(position).get("filePath").toString();
					boolean isDownload = Boolean.valueOf(listmap.get(position).get("isDownload").toString().toLowerCase());
					boolean isDir = Boolean.valueOf(listmap.get(position).get("isDir").toString().toLowerCase());
					// In upload-target mode only folders react. A downloaded file opens locally;
					// otherwise, when online, a folder is pushed and loaded, and a file is offered
					// for download.
					if (!boolUploadStatus || isDir) {
						if (isDownload) {
							openFile(new File(filePath));
						}else{
							if(showNetworkState()){
								if (isDir) {
									// Pushed before loading because the task's result and the
									// folder cache both use index 0.
									currentPath.add(0, filePath_network);
									downloadDropboxEntry(currentPath.get(0));
								}else{
									downloadDropboxFiles(filePath_network);
								}
							}
						}
					}
				}
		
			});
			
			
			editTextSearchValue = (EditText) findViewById(R.id.editTextSearchValue);
			editTextSearchValue.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					String strValue = editTextSearchValue.getText().toString();
					// Illegal file-name characters are removed. setText fires this watcher again,
					// and the equality check stops the loop once the text is clean.
					String strFiltered = FileUtils.getFileNameFilter(strValue);//过滤掉输入框中的非法字符
					if (!strValue.equals(strFiltered)) {
						editTextSearchValue.setText(strFiltered);
						ViewUtils.setEditTextCursorToLast(editTextSearchValue);
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					// Every edit rebuilds the list with the current text; both branches reach
					// getDropboxData.
					if (!TextUtils.isEmpty(editTextSearchValue.getText().toString())) {
						getDropboxData(editTextSearchValue.getText().toString());
					}else{
						getDropboxData("");
					}
				}
			});
			// The upload button is wired in both modes. In upload-target mode, the buttons that do
			// not apply are hidden, while the other listeners are still attached.
			findViewById(R.id.radioButtonUpload).setOnClickListener(fileOperateClick);
			if (boolUploadStatus) {
				buttonBack.setVisibility(View.GONE);
				buttonEdit.setVisibility(View.GONE);
				findViewById(R.id.radioButtonCancel).setOnClickListener(fileOperateClick);
				findViewById(R.id.radioButtonCancel).setVisibility(View.VISIBLE);
				findViewById(R.id.radioButtonDelete).setVisibility(View.GONE);
				findViewById(R.id.radioButtonCopy).setVisibility(View.GONE);
				findViewById(R.id.radioButtonEmail).setVisibility(View.GONE);
			}
			findViewById(R.id.radioButtonDelete).setOnClickListener(fileOperateClick);
			findViewById(R.id.radioButtonCopy).setOnClickListener(fileOperateClick);
			findViewById(R.id.radioButtonEmail).setOnClickListener(fileOperateClick);
		} catch (Exception error) {
			error.printStackTrace();
		}
	}
	/**
	 * The popup is built once and reused, while its click listeners are attached again on each
	 * show.
	 */
	private void showPopWindowSort(View view) {
		try {
			if (popupWindow == null) {
				contentView = View.inflate(mContext, R.layout.popupwindow_sort, null);
				contentView.setBackgroundResource(R.drawable.popupwindow_bg1);// 配置弹出窗口背景色
				popupWindow = new PopupWindow(mContext);
				popupWindow.setContentView(contentView);
				popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
				popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
				popupWindow.setFocusable(true);
				popupWindow.setTouchable(true);
				popupWindow.setOutsideTouchable(true);// 设置非PopupWindow区域是否可触摸，默认是false
				popupWindow.setAnimationStyle(android.R.style.Animation_Toast);
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
				popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			}
			// Sorting by type is not offered on this screen.
			contentView.findViewById(R.id.textViewSortType).setVisibility(View.GONE);
			contentView.findViewById(R.id.textViewSortDate).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Each tap flips the direction even when the key changes: with an ascending
					// name sort, tapping Date sorts by date in descending order.
					boolSortAsc = !boolSortAsc;
					strSortValue = "fileDate";
					((TextView)contentView.findViewById(R.id.textViewSortDate)).setCompoundDrawablesWithIntrinsicBounds(
							(boolSortAsc)?R.drawable.popupwindow_sortup:R.drawable.popupwindow_sortdown, 0, 0, 0);
					((TextView)contentView.findViewById(R.id.textViewSortName)).setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.popupwindow_sort, 0, 0, 0);
					((TextView)contentView.findViewById(R.id.textViewSortSize)).setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.popupwindow_sort, 0, 0, 0);
					((TextView)contentView.findViewById(R.id.textViewSortState)).setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.popupwindow_sort, 0, 0, 0);
					if(listmap != null && listmap.size() >= 1){
						FileUtils.sortArrayList(listmap, strSortValue, boolSortAsc);
						mNetworkFilesAdapter.clearSelect();
						mNetworkFilesAdapter.notifyDataSetChanged();
					}
				}
			});
			contentView.findViewById(R.id.textViewSortName).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					boolSortAsc = !boolSortAsc;
					strSortValue = "fileName";
					((TextView)contentView.findViewById(R.id.textViewSortDate)).setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.popupwindow_sort, 0, 0, 0);
					((TextView)contentView.findViewById(R.id.textViewSortName)).setCompoundDrawablesWithIntrinsicBounds(
							(boolSortAsc)?R.drawable.popupwindow_sortup:R.drawable.popupwindow_sortdown, 0, 0, 0);
					((TextView)contentView.findViewById(R.id.textViewSortSize)).setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.popupwindow_sort, 0, 0, 0);
					((TextView)contentView.findViewById(R.id.textViewSortState)).setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.popupwindow_sort, 0, 0, 0);
					if(listmap != null && listmap.size() >= 1){
						FileUtils.sortArrayList(listmap, strSortValue, boolSortAsc);
						mNetworkFilesAdapter.clearSelect();
						mNetworkFilesAdapter.notifyDataSetChanged();
					}
				}
			});
			contentView.findViewById(R.id.textViewSortSize).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					boolSortAsc = !boolSortAsc;
					strSortValue = "fileSize";
					((TextView)contentView.findViewById(R.id.textViewSortDate)).setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.popupwindow_sort, 0, 0, 0);
					((TextView)contentView.findViewById(R.id.textViewSortName)).setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.popupwindow_sort, 0, 0, 0);
					((TextView)contentView.findViewById(R.id.textViewSortSize)).setCompoundDrawablesWithIntrinsicBounds(
							(boolSortAsc)?R.drawable.popupwindow_sortup:R.drawable.popupwindow_sortdown, 0, 0, 0);
					((TextView)contentView.findViewById(R.id.textViewSortState)).setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.popupwindow_sort, 0, 0, 0);
					if(listmap != null && listmap.size() >= 1){
						FileUtils.sortArrayList(listmap, strSortValue, boolSortAsc);
						mNetworkFilesAdapter.clearSelect();
						mNetworkFilesAdapter.notifyDataSetChanged();
					}
				}
			});
			contentView.findViewById(R.id.textViewSortState).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					boolSortAsc = !boolSortAsc;
					strSortValue = "fileState";
					((TextView)contentView.findViewById(R.id.textViewSortDate)).setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.popupwindow_sort, 0, 0, 0);
					((TextView)contentView.findViewById(R.id.textViewSortName)).setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.popupwindow_sort, 0, 0, 0);
					((TextView)contentView.findViewById(R.id.textViewSortSize)).setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.popupwindow_sort, 0, 0, 0);
					((TextView)contentView.findViewById(R.id.textViewSortState)).setCompoundDrawablesWithIntrinsicBounds(
							(boolSortAsc)?R.drawable.popupwindow_sortup:R.drawable.popupwindow_sortdown, 0, 0, 0);
					if(listmap != null && listmap.size() >= 1){
						FileUtils.sortArrayList(listmap, strSortValue, boolSortAsc);
						mNetworkFilesAdapter.clearSelect();
						mNetworkFilesAdapter.notifyDataSetChanged();
					}
				}
			});
			popupWindow.showAsDropDown(view);
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e(TAG, "showPopWindow is Error! errorCode = " + ex.getMessage());
		}
	}
	
	/**
	 * Selection is kept as checked positions and the matching local paths; upload, delete, copy
	 * and email read the paths, and each rebuild clears both.
	 */
	public class NetworkFilesAdapter extends BaseAdapter {
		private List<String> selectFilePath = new ArrayList<String>();
		private List<Integer> selectPosition = new ArrayList<Integer>();
		
		public NetworkFilesAdapter() {
		}
		public List<String> getSelectFilePath(){
			return selectFilePath;
		}
		public List<Integer> getSelectPosition(){
			return selectPosition;
		}
		public void clearSelect(){
			selectFilePath.clear();
			selectPosition.clear();
		}
		
		private class ViewHolder {
			public CheckBox checkBoxFileSelect;
			public ImageView imageViewFileIcon;
			public TextView textViewFileName;
			public TextView textViewFileDate;
			public TextView textViewFileSize;
			public ImageView imageViewFileState;
		}

		@Override
		public int getCount() {
			return (listmap != null)?listmap.size():0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself; rows are read from listmap directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				ViewHolder viewHolder = null;
				// Holder pattern: the click listener is made once per inflated view and reads the
				// checkbox tag at click time, so a recycled view always acts on the row it now
				// shows.
				if (convertView == null) {
					convertView = View.inflate(mContext,
							R.layout.networkdisk_listitem, null);
					viewHolder = new ViewHolder();
					viewHolder.checkBoxFileSelect = (CheckBox) convertView.findViewById(R.id.checkBoxFileSelect);
					viewHolder.imageViewFileIcon = (ImageView) convertView.findViewById(R.id.imageViewFileIcon);
					viewHolder.textViewFileName = (TextView) convertView.findViewById(R.id.textViewFileName);
					viewHolder.textViewFileDate = (TextView) convertView.findViewById(R.id.textViewFileDate);
					viewHolder.textViewFileSize = (TextView) convertView.findViewById(R.id.textViewFileSize);
					viewHolder.imageViewFileState = (ImageView) convertView.findViewById(R.id.imageViewFileState);
					final ViewHolder holder = viewHolder;
					
					// 监听checkBox并根据原来的状态来设置新的状态
					View.OnClickListener clickListener = new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (v == holder.checkBoxFileSelect) {
								int pos = Integer.parseInt(v.getTag().toString());
								String filePath = listmap.get(pos).get("filePath").toString();
								// The tag is an Integer, so contains and remove act on the value
								// and not on an index.
								if (selectPosition.contains(v.getTag())) {
									selectPosition.remove(v.getTag());
									selectFilePath.remove(filePath);
								} else {
									selectPosition.add(pos);
									selectFilePath.add(filePath);
								}
								Collections.reverse(selectPosition); // 反序排列
								Collections.reverse(selectFilePath); // 反序排列
							}else if (v == holder.imageViewFileState) {
								// The tag holds the state code set in getView; the tap shows a
								// toast that explains it.
								String fileState = v.getTag().toString();
								String msg = getString(R.string.networkdiskstate_explain);
								//0線上，1未下載，2編輯中，3有更新，4編輯衝突
								if (fileState.equalsIgnoreCase("0")) {
									msg = msg + getString(R.string.networkdiskstate_0);
								}else if (fileState.equalsIgnoreCase("1")) {
									msg = msg + getString(R.string.networkdiskstate_1);
								}else if (fileState.equalsIgnoreCase("2")) {
									msg = msg + getString(R.string.networkdiskstate_2);
								}else if (fileState.equalsIgnoreCase("3")) {
									msg = msg + getString(R.string.networkdiskstate_3);
								}else if (fileState.equalsIgnoreCase("4")) {
									msg = msg + getString(R.string.networkdiskstate_4);
								}else if (fileState.equalsIgnoreCase("5")) {
									msg = msg + getString(R.string.networkdiskstate_5);
								}
								ApplicationStone.getInstance().showToastPublic(msg);
							}
						}
					};
					viewHolder.checkBoxFileSelect.setOnClickListener(clickListener);
					viewHolder.imageViewFileState.setOnClickListener(clickListener);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				String filePath = listmap.get(position).get("filePath").toString();
				String fileIcon = listmap.get(position).get("fileIcon").toString();
				String fileName = listmap.get(position).get("fileName").toString();
				String fileDate = listmap.get(position).get("fileDate").toString();
				String fileSize = listmap.get(position).get("fileSize").toString();
				String fileState = listmap.get(position).get("fileState").toString();
				boolean isDownload = Boolean.valueOf(listmap.get(position).get("isDownload").toString().toLowerCase());
				boolean isDir = Boolean.valueOf(listmap.get(position).get("isDir").toString().toLowerCase());
				if (isDownload) {
					// An empty path falls back to the app's download folder plus the file name, so
					// that the extension can still be read.
					filePath = (TextUtils.isEmpty(filePath))?(ApplicationStone.getInstance().getAppDownloadPath() + "/" + fileName):filePath;
					String fileType = FileUtils.getFileExtension(filePath);
					if (ApplicationStone.getInstance().isSupportFileType_Dwg(fileType)) {
						if (FileUtils.isFileExist(fileIcon)) {
							// DWG thumbnails load through the shared image loader with the
							// options_dwg setting.
							String mPath = "file://" + Uri.fromFile(new File(fileIcon)).getPath();
							BaseActivity.imageLoader.displayImage(mPath,viewHolder.imageViewFileIcon, options_dwg);
						}else{
							viewHolder.imageViewFileIcon.setImageResource(R.drawable.file_icon_dwg);
						}
					}else if (ApplicationStone.getInstance().isSupportFileType_Font(fileType)) {
						viewHolder.imageViewFileIcon.setImageResource(R.drawable.icon_font);
					}else if (fileType.equalsIgnoreCase("pdf")) {
						viewHolder.imageViewFileIcon.setImageResource(R.drawable.file_icon_pdf);
					}else if (fileType.equalsIgnoreCase("png") || fileType.equalsIgnoreCase("jpg") || fileType.equalsIgnoreCase("bmp")) {
						viewHolder.imageViewFileIcon.setImageResource(R.drawable.file_icon_image);
					}
				}else{
					if (isDir) {
						viewHolder.imageViewFileIcon.setImageResource(R.drawable.icon_folder);
					}else{
						viewHolder.imageViewFileIcon.setImageResource(R.drawable.network_files);
					}
				}
				// Checked state is reset on every bind because views are recycled, and checkboxes
				// appear only in edit mode on downloaded files.
				viewHolder.checkBoxFileSelect.setVisibility(View.VISIBLE);
				viewHolder.checkBoxFileSelect.setTag(position);
				viewHolder.checkBoxFileSelect.setChecked(false);
				if (selectPosition.contains(position)) {
					viewHolder.checkBoxFileSelect.setChecked(true);
				}
				if (isEditState && !isDir && isDownload) {
					viewHolder.checkBoxFileSelect.setVisibility(View.VISIBLE);
				}else{
					viewHolder.checkBoxFileSelect.setVisibility(View.GONE);
				}
				viewHolder.textViewFileName.setText(fileName);
				// fileDate is passed as a string of epoch milliseconds.
				viewHolder.textViewFileDate.setText(DateUtils.getTimeStampToStringYYYY_MM_DD_HH_MM_SS_EN(fileDate));
				viewHolder.textViewFileSize.setText(FileUtils.formatFileSize(Long.parseLong(fileSize)));
				viewHolder.imageViewFileState.setVisibility(View.VISIBLE);
				// The tag stores the state code for the click toast.
				viewHolder.imageViewFileState.setTag(fileState);
				if (isDir) {
					viewHolder.textViewFileSize.setText("");
					viewHolder.imageViewFileState.setVisibility(View.GONE);
				}else{
					//0線上，1未下載，2編輯中，3有更新，4編輯衝突
					if (fileState.equalsIgnoreCase("0")) {
						viewHolder.imageViewFileState.setImageResource(R.drawable.network_state0);
					}else if (fileState.equalsIgnoreCase("1")) {
						viewHolder.imageViewFileState.setImageResource(R.drawable.network_state1);
					}else if (fileState.equalsIgnoreCase("2")) {
						viewHolder.imageViewFileState.setImageResource(R.drawable.network_state2);
					}else if (fileState.equalsIgnoreCase("3")) {
						viewHolder.imageViewFileState.setImageResource(R.drawable.network_state3);
					}else if (fileState.equalsIgnoreCase("4")) {
						viewHolder.imageViewFileState.setImageResource(R.drawable.network_state4);
					}else if (fileState.equalsIgnoreCase("5")) {
						viewHolder.imageViewFileState.setImageResource(R.drawable.network_state5);
					}
				}
				convertView.setTag(viewHolder);
			} catch (Exception error) {
				error.printStackTrace();
			}
			return convertView;
		}
	}
	
	/**
	 * Fetches one cloud file after the user confirms, into the per-disk folder at its cloud path.
	 * Completion arrives as message 201.
	 */
	private void downloadDropboxFiles(final String strNetworkDir){
		try {
			new AlertDialog.Builder(mContext).setMessage(getString(R.string.toast_downloadfiles)).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					// The local target is the disk name plus the cloud parent folder:
					// "/docs/a.dwg" gives disk name + "/docs", and "/a.dwg" gives the disk name
					// alone, since lastIndexOf returns 0.
					DropboxDownloadFile download = new DropboxDownloadFile(mContext, handlerMain, mApi, strNetworkDir, strNetworkDiskName + strNetworkDir.substring(0, strNetworkDir.lastIndexOf('/')), null);
					download.execute();
				}
			}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
		} catch (Exception error) {
			error.printStackTrace();
		}
	}
	/**
	 * Index of the next file to upload: set to 0 by the upload button, then raised by handler
	 * cases 202 and 402 and by skips for missing files.
	 */
	private int uploadIndex = -1;
	private void uploadFiles(){
		try {
			// Offline, the chain stops at the current index after the network toast.
			if(showNetworkState()){
				if (boolUploadStatus) {
					// In upload-target mode, an index past the end closes the screen. With 2
					// files, indices 0 and 1 upload, and index 2 closes it.
					if (filePathArray != null && filePathArray.length > 0 && filePathArray.length > uploadIndex && uploadIndex >= 0) {
						File file = new File(filePathArray[uploadIndex]);
						if (file.exists()) {
							DropboxUploadFile upload = new DropboxUploadFile(mContext, handlerMain, mApi, currentPath.get(0), file);
							upload.execute();
						}else{
							// A missing file is skipped at once by recursion, without waiting for
							// the handler.
							uploadIndex++;
							uploadFiles();
						}
					}else{
						ApplicationStone.getInstance().finishActivity();
						NetworkDiskDropboxActivity.this.overridePendingTransition(R.anim.back_lefttoright, R.anim.toright);
					}
				}else{
					// In normal mode, the selected local copies upload into the folder shown, and
					// the chain stops silently after the last one.
					if (mNetworkFilesAdapter.getSelectFilePath() != null && mNetworkFilesAdapter.getSelectFilePath().size() > 0 
							&& mNetworkFilesAdapter.getSelectFilePath().size() > uploadIndex && uploadIndex >= 0) {
						File file = new File(mNetworkFilesAdapter.getSelectFilePath().get(uploadIndex));
						if (file.exists()) {
							DropboxUploadFile upload = new DropboxUploadFile(mContext, handlerMain, mApi, currentPath.get(0), file);
							upload.execute();
						}else{
							uploadIndex++;
							uploadFiles();
						}
					}
				}
			}
		} catch (Exception error) {
			error.printStackTrace();
		}
	}
	private void copyFiles(){
		try {
			Intent intent = new Intent(mContext, MoveOrCopyActivity.class);
			// Passes the selected local paths to MoveOrCopyActivity with the operation type
			// "copy".
			intent.putExtra("filePathArray", mNetworkFilesAdapter.getSelectFilePath().toArray(new String[mNetworkFilesAdapter.getSelectFilePath().size()]));
			intent.putExtra("fileOperateType", "copy");
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
		} catch (Exception error) {
			error.printStackTrace();
		}
	}
	private void sendEmail(){
		try {
			List<File> list = new ArrayList<File>();
			for (String filePath : mNetworkFilesAdapter.getSelectFilePath()) {
				File temp = new File(filePath);
				// Only regular files are attached; folders and missing paths are skipped.
				if(temp.isFile()){
					list.add(temp);
				}
			}
			String mimeType = "*/*";
			ArrayList<Uri> uris = new ArrayList<Uri>();
			for (File sendFile : list) {
				mimeType = FileUtils.getFileMimeTypeFromExtension(FileUtils.getFileExtension(sendFile));
				uris.add(Uri.parse("file://" + sendFile.getPath()));
			}
			boolean multiple = uris.size() > 1;
			Uri uri = Uri.parse("mailto:" + "xxx@gmail.com");
			Intent intentEmail = new Intent(multiple ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND , uri);
			intentEmail.putExtra(Intent.EXTRA_SUBJECT, "Send from " + getResources().getString(R.string.app_name) + "(Android)");
			intentEmail.putExtra(Intent.EXTRA_TEXT, "Share Files ");
			if (multiple) {
				intentEmail.setType("*/*");
				intentEmail.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
			} else {
				intentEmail.setType(mimeType);
				intentEmail.putExtra(Intent.EXTRA_STREAM, uris.get(0));
			}
			startActivity(Intent.createChooser(intentEmail, ""));
			overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
		} catch (Exception error) {
			error.printStackTrace();
		}
	}
	private void deleteFiles(){
		try {
			new AlertDialog.Builder(mContext).setTitle(getResources().getString(R.string.delete)).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					try {
						dialog.dismiss();
						// Only local copies and their records are removed; no call reaches the
						// cloud. The folder cache row is dropped and the MD5 baseline cleared, so
						// the next rebuild caches the file again from the listing.
						for (String filePath : mNetworkFilesAdapter.getSelectFilePath()) {
							File f = new File(filePath);
							if (f.isFile()) {
								FileUtils.deleteFile(f);
							}
							if (f.isDirectory()) {
								FileUtils.deleteDir(f);
							}
							deleteCacheLocalDataOne(filePath);
							String filePath_network = (currentPath.get(0).endsWith(mDropboxRootPath))?currentPath.get(0):(currentPath.get(0)+mDropboxRootPath);
							deleteCacheDropboxDataOne(filePath_network + f.getName());
							setDropboxFileMD5(filePath_network + f.getName(), "");
						}
						// Rebuilds with the current search text, which also clears the selection.
						getDropboxData(editTextSearchValue.getText().toString());
					} catch (Exception error) {
						error.printStackTrace();
					}
				}
			}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
			
		} catch (Exception error) {
			error.printStackTrace();
		}
	}
	private void showHelper(){
		try {
			Intent intent = new Intent(mContext, HelpActivity.class);
			// HelpActivity receives the page path from a string resource.
			intent.putExtra("htmlpath", getResources().getString(R.string.NetworkDisk));
			startActivity(intent);
		} catch (Exception error) {
			error.printStackTrace();
		}
	}
	
	// 文件操作监听
	private View.OnClickListener fileOperateClick = new View.OnClickListener(){
		
		@Override
		public void onClick(View v) {
			// In normal mode every file action needs at least one selected row; upload-target mode
			// takes its files from the intent.
			if (!boolUploadStatus) {
				if (mNetworkFilesAdapter.getSelectPosition().size() < 1) {
					ApplicationStone.getInstance().showToastPublic(getString(R.string.toast_selectfiles));
					return ;
				}	
			}
			if (v.getId() == R.id.radioButtonUpload) {
				// Starts the upload chain at the first file; handler cases 202 and 402 keep it
				// going.
				uploadIndex = 0;
				uploadFiles();
			}else if(v.getId() == R.id.radioButtonCancel){
				ApplicationStone.getInstance().finishActivity();
				NetworkDiskDropboxActivity.this.overridePendingTransition(R.anim.back_lefttoright, R.anim.toright);
			}else if(v.getId() == R.id.radioButtonDelete){
				deleteFiles();
			}else if(v.getId() == R.id.radioButtonCopy){
				copyFiles();
			}else if(v.getId() == R.id.radioButtonEmail){
				sendEmail();
			}
		}
	};
	private void openFile(File file){
		try {
			String filePath = file.getPath();
			String mimeType = FileUtils.getFileMimeTypeFromFile(file);
			// Supported types open inside the app with FILE_OPEN, so onActivityResult can learn
			// that the file was edited; other types go to any viewer through ACTION_VIEW.
			if(ApplicationStone.getInstance().isSupportFileType_All(file.getName())){
				FileUtils.openFileByApp(mContext, filePath, false, false, FILE_OPEN);
			}else{
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(Intent.ACTION_VIEW);
				Uri uri = Uri.fromFile(file);
				intent.setDataAndType(uri, mimeType);
				startActivity(intent);
			}
		} catch (Exception error) {
			error.printStackTrace();
		}
	}

	
}
