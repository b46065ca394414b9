/*
 * Lists one Baidu cloud-disk account's folders below a fixed app root, and lets the user download,
 * open, upload, delete locally and mail its files, marking each downloaded file with a sync state.
 * onCreate builds preference names for this disk name, then either reuses a stored access token or
 * runs OAuth, and then asks BaiduDownloadEntry for the current folder. Background tasks report
 * back through handlerMain with codes 200–202 and 400–402. getBaiduData merges the server listing
 * with a per-folder JSON cache in SharedPreferences, and getBaiduDataFormat compares sizes and MD5
 * digests to set each row's state for NetworkFilesAdapter. currentPath is a folder stack whose
 * index 0 is the shown folder, and listmap is the row list that the adapter, sort popup and click
 * handlers all index by position.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.baidu.oauth.BaiduOAuth;
import com.baidu.oauth.BaiduOAuth.BaiduOAuthResponse;
import com.baidu.oauth.BaiduOAuth.OAuthListener;
import com.baidu.pcs.BaiduPCSActionInfo.PCSCommonFileInfo;
import com.baidu.pcs.BaiduPCSClient;
import com.gjsglk.gogj.R;
import com.brivato.ApplicationStone;
import com.stone.tools.DateUtils;
import com.stone.tools.FileUtils;
import com.stone.tools.NetworkUtils;
import com.stone.tools.ViewUtils;
import com.stone.util.BaiduDownloadEntry;
import com.stone.util.BaiduDownloadFile;
import com.stone.util.BaiduUploadFile;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetworkDiskBaiduActivity extends BaseActivity {

	private static final String TAG = NetworkDiskBaiduActivity.class
			.getSimpleName();
	/**
	 * Request code handed to FileUtils.openFileByApp; onActivityResult reloads the list only for
	 * this code.
	 */
	private static final int FILE_OPEN = 2;
	private static final int FILE_COPY = 3;

	/******* 变量 ********/
	// 网盘名称
	private String strNetworkDiskName;
	// 百度参数
	private static final String mbApiKey = "YOUR_BAIDU_API_KEY";
	/**
	 * Every listed cloud path starts with this root, and local paths are built by cutting off its
	 * length plus one. For example, "/apps/BrivatoCAD_Android/sub/a.dwg" becomes "sub/a.dwg" below
	 * this disk's local folder.
	 */
	private static final String mBaiduRootPath = "/apps/BrivatoCAD_Android";

	/******* 变量(界面) ********/
	private Context mContext;
	private Button buttonBack;
	private Button buttonEdit;
	private Button buttonRefresh;
	private TextView textViewHomeTitle;
	private ListView listViewBaiduFiles;
	private ImageView imageViewClearValue;
	private ImageView imageViewNetDiskHelp;
	private ImageView imageViewFileSort;
	private EditText editTextSearchValue;
	/**
	 * Rows shown by the adapter, each a map with the keys filePath_network, fileIcon, fileName,
	 * filePath, fileDate, fileSize, fileState, fileType, isDir, isDownload and isDelete.
	 * getBaiduData and getBaiduDataLocal replace it as a whole, and list positions, checkbox tags
	 * and the selection all index into it.
	 */
	public List<Map<String, Object>> listmap;
	private NetworkFilesAdapter mNetworkFilesAdapter;

	/******* 变量(百度) ********/
	private String mbOauth = null;
	/**
	 * One client shared by every listing, download and upload task; it gets its token in
	 * setCacheAccessToken.
	 */
	private BaiduPCSClient mApi;
	/**
	 * Set only by setCacheAccessToken, true once a non-empty token is applied; downloadBaiduEntry
	 * starts OAuth while it is false.
	 */
	private boolean boolLoggedIn;
	/**
	 * Hidden until a non-empty token is stored.
	 */
	private LinearLayout mDisplay;
	/**
	 * These four defaults are replaced in onCreate by the app-wide prefix followed by the disk
	 * name, so each disk name gets its own token, listing cache and local-file cache.
	 */
	private String ACCOUNT_PREFS_NAME_BAIDU = "prefs_Baidu_";
	private String ACCESS_KEY_NAME_BAIDU = "ACCESS_KEY_BAIDU_";
	private String CACHE_KEY_BAIDU_DATA = "CacheKeyBaiduData_";
	private String CACHE_KEY_BAIDU_LOCAL = "CacheKeyBaiduLocal_";
	/**
	 * Folder stack, with the shown folder at index 0 and the root at the bottom. Back only pops
	 * while more than one entry is left, so get(0) always has a value.
	 */
	private List<String> currentPath = new ArrayList<String>();
	/**
	 * Latest listing of the current folder, replaced by message 200 and read by getBaiduData.
	 */
	private List<PCSCommonFileInfo> listBaiduFiles = new ArrayList<PCSCommonFileInfo>(); // 服务器文件列表
	/**
	 * Toggled by the edit button; checkboxes appear only in this state, and only on downloaded
	 * files.
	 */
	private boolean isEditState = false;

	/******* 变量(存储) ********/
	private boolean boolUploadStatus = false; // 是否从其它程序上传文件
	private String fileOperateType; // 文件操作类型
	/**
	 * Local paths to upload in upload mode, taken in order by uploadIndex.
	 */
	private String[] filePathArray; // 文件路径(上传)

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.networkdiskbaidu_activity);
		mContext = this;

		// The disk name suffixes the preference names, the title and the local download folder.
		strNetworkDiskName = getIntent().getStringExtra("strNetworkDiskName");

		// 从其它程序上传文件
		if (getIntent().hasExtra("fileOperateType")
				&& getIntent().hasExtra("filePathArray")) {
			// Upload mode needs both extras. In it, file rows cannot be tapped, the screen acts as
			// a folder picker, and the activity closes after the last upload.
			boolUploadStatus = true;
			fileOperateType = getIntent().getStringExtra("fileOperateType");
			filePathArray = getIntent().getStringArrayExtra("filePathArray");
		} else {
			boolUploadStatus = false;
			fileOperateType = "";
			filePathArray = null;
		}

		// Example: a disk named "Work" stores its token in the file named by the app's prefix plus
		// "Work", so two disks never read each other's token or caches.
		ACCOUNT_PREFS_NAME_BAIDU = ApplicationStone.getInstance().ACCOUNT_PREFS_NAME_BAIDU
				+ strNetworkDiskName;
		ACCESS_KEY_NAME_BAIDU = ApplicationStone.getInstance().ACCESS_KEY_NAME_BAIDU
				+ strNetworkDiskName;
		CACHE_KEY_BAIDU_DATA = ApplicationStone.getInstance().CACHE_KEY_BAIDU_DATA
				+ strNetworkDiskName;
		CACHE_KEY_BAIDU_LOCAL = ApplicationStone.getInstance().CACHE_KEY_BAIDU_LOCAL
				+ strNetworkDiskName;

		// Returns "" when no token was saved for this disk.
		mbOauth = getCacheAccessToken();

		mApi = new BaiduPCSClient();
		// The root must be pushed before anything calls currentPath.get(0), which the token setup
		// and cache reads both do.
		currentPath.add(0, mBaiduRootPath);
		// initControl must run before setCacheAccessToken, which uses mDisplay and, through the
		// listing, the adapter.
		initControl();

		// Online with no token starts OAuth, whose completion stores the token and lists the root.
		// Online with a token re-applies it and lists the root. Offline shows the root's cached
		// listing with no search filter.
		if (showNetworkState()) {
			if (TextUtils.isEmpty(mbOauth)) {
				login();
			} else {
				setCacheAccessToken(mbOauth);
			}
		} else {
			getBaiduDataLocal("");
		}
	}

	/**
	 * Reads the token for this disk, returns "" when absent, and keeps it in mbOauth as well.
	 */
	private String getCacheAccessToken() {
		SharedPreferences shp_rencentFiles = getSharedPreferences(
				ACCOUNT_PREFS_NAME_BAIDU, Context.MODE_APPEND);
		String AccessToken = shp_rencentFiles.getString(ACCESS_KEY_NAME_BAIDU,
				"");
		mbOauth = AccessToken;
		return AccessToken;
	}

	/**
	 * Persists the token, then resets the login state from it. An empty token leaves the user
	 * logged out with the display hidden, so the next listing starts OAuth again. A non-empty one
	 * is given to mApi and triggers a listing of the current folder.
	 */
	private void setCacheAccessToken(String AccessToken) {
		SharedPreferences shp_rencentFiles = getSharedPreferences(
				ACCOUNT_PREFS_NAME_BAIDU, Context.MODE_APPEND);
		shp_rencentFiles.edit()
				.putString(ACCESS_KEY_NAME_BAIDU, AccessToken).commit();

		mbOauth = AccessToken;

		// Cleared first so a later empty token cannot leave an earlier login in force.
		boolLoggedIn = false;
		mDisplay.setVisibility(View.GONE);
		if (!TextUtils.isEmpty(mbOauth)) {
			mDisplay.setVisibility(View.VISIBLE);
			boolLoggedIn = true;

			mApi.setAccessToken(mbOauth);
			downloadBaiduEntry(currentPath.get(0));

		}
	}

	/**
	 * Asks for the "basic" and "netdisk" scopes. Error or cancel shows a toast and closes through
	 * the application's finishActivity. A non-null completion saves the token, which also lists
	 * the current folder; a null response does nothing.
	 */
	private void login() {
		try {
			BaiduOAuth oauthClient = new BaiduOAuth();
			oauthClient.startOAuth(mContext, mbApiKey, new String[] { "basic",
					"netdisk" }, new OAuthListener() {
				@Override
				public void onException(String msg) {
					// 授权过程发生异常
					showToast(mContext.getResources().getString(
							R.string.toast_error));
					ApplicationStone.getInstance().finishActivity();
				}

				@Override
				public void onComplete(BaiduOAuthResponse response) {
					// 授权成功
					if (response != null) {
						mbOauth = response.getAccessToken();
						setCacheAccessToken(mbOauth);
					}
				}

				@Override
				public void onCancel() {
					// 用户在授权过程中取消
					showToast(mContext.getResources().getString(
							R.string.toast_error));
					ApplicationStone.getInstance().finishActivity();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showToast(String msg) {
		ApplicationStone.getInstance().showToastPublic(msg);
	}

	/**
	 * Returns whether a network is available and shows a toast when it is not. getBaiduData also
	 * uses it to choose the cached, offline path.
	 */
	@Override
	public boolean showNetworkState() {
		// 网络状态
		boolean boolNetworkState = true;

		boolNetworkState = NetworkUtils.isNetworkAvailable(mContext);

		if (!boolNetworkState) {
			ApplicationStone.getInstance().showToastPublic(
					getString(R.string.toast_network));
		}
		return boolNetworkState;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Only an OK result for FILE_OPEN with EditStatus true rebuilds the list. It reuses the last
	 * server listing without fetching again, so a locally edited file is rechecked by MD5 and can
	 * move to state 2.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case Activity.RESULT_OK:
			if (requestCode == FILE_OPEN) {
				if (data != null
						&& data.getBooleanExtra("EditStatus", false)) {
					getBaiduData(editTextSearchValue.getText().toString());
				}
			}
			break;
		case Activity.RESULT_CANCELED:
			break;
		default:
			break;
		}
	}

	/**
	 * Created on the activity's thread, so the background tasks' results are handled there. The
	 * codes are 200 listing, 201 download, 202 upload, 400 and 401 errors, and 402 upload error.
	 */
	private Handler handlerMain = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200: // 目录列表获取成功
				try {
					if (msg.obj != null) {
						// obj holds the listing for the folder that was requested; the rows are
						// rebuilt with the current search text.
						listBaiduFiles = (List<PCSCommonFileInfo>) msg.obj;

						getBaiduData(editTextSearchValue.getText().toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Drops any other queued messages with this code, so a batch of equal codes is
				// handled once.
				removeMessages(msg.what);
				break;
			case 201: // 文件下载成功
				try {
					if (msg.obj != null) {
						// obj is the local path of the downloaded file.
						String path = msg.obj.toString();
						// Records the local copy's date and size in the disk-wide local cache.
						setCacheLocalData(path);

						String filePath_network;
						// The cloud path is rebuilt as the current folder, a slash and the local
						// file name. For example, "/apps/BrivatoCAD_Android/sub" and "a.dwg" give
						// "/apps/BrivatoCAD_Android/sub/a.dwg".
						if (currentPath.get(0).endsWith("/")) {
							filePath_network = currentPath.get(0);
						} else {
							filePath_network = currentPath.get(0) + "/";
						}

						// Removing the cached entry lets the next rebuild store the current server
						// size as the new baseline for cloud-edit checks.
						deleteCacheBaiduDataOne(filePath_network
								+ new File(path).getName());
						// The downloaded content's MD5 becomes the baseline that
						// checkLocalDataState compares against.
						setBaiduFileMD5(
								filePath_network + new File(path).getName(),
								FileUtils.getFileMD5(new File(path)));
						getBaiduData(editTextSearchValue.getText().toString());

						ApplicationStone.getInstance().showToastPublic(
								getResources().getString(R.string.toast_success));
						deleteCacheBaiduDataOne(filePath_network
								+ new File(path).getName());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				removeMessages(msg.what);
				break;
			case 202: // 文件上传成功
				try {
					if (msg.obj != null) {

						// In upload mode no cache bookkeeping is done; each success is only
						// announced.
						if (boolUploadStatus) {
							ApplicationStone.getInstance()
									.showToastPublic(
											getResources().getString(
													R.string.toast_success));
						} else {

							// obj is the local path of the uploaded file.
							String path = msg.obj.toString();
							setCacheLocalData(path);

							String filePathPrefix;
							if (currentPath.get(0).endsWith("/")) {
								filePathPrefix = currentPath.get(0);
							} else {
								filePathPrefix = currentPath.get(0) + "/";
							}
							// Dropping the cached entry makes the next listing take the uploaded
							// size as the baseline.
							deleteCacheBaiduDataOne(filePathPrefix
									+ new File(path).getName());

							ApplicationStone.getInstance()
									.showToastPublic(
											getResources().getString(
													R.string.toast_success));
							// The listing clears the selection that the next uploads
							// read, so the folder is reloaded after the last one.
							if (uploadIndex + 1 >= mNetworkFilesAdapter
									.getSelectFilePath().size()) {
								downloadBaiduEntry(currentPath.get(0));
							}
							// The uploaded content's MD5 becomes the baseline, so the local copy
							// counts as unedited.
							setBaiduFileMD5(
									filePathPrefix + new File(path).getName(),
									FileUtils.getFileMD5(new File(path)));
						}
					}

					// 继续上传下一个文件
					uploadIndex++;
					// uploadIndex advances even when obj is null. uploadFiles then sends the next
					// file, or stops (or closes in upload mode) once the index passes the end.
					uploadFiles();
				} catch (Exception e) {
					e.printStackTrace();
				}
				removeMessages(msg.what);
				break;
			// Codes 400 and 401 only log the text and show an error toast.
			case 400:
				try {
					if (msg.obj != null) {
						String strError = msg.obj.toString();
						Log.e(TAG, strError);
						ApplicationStone.getInstance().showToastPublic(
								getResources().getString(R.string.toast_error));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				removeMessages(msg.what);
				break;
			case 401:
				try {
					if (msg.obj != null) {
						String strError = msg.obj.toString();
						Log.e(TAG, strError);
						ApplicationStone.getInstance().showToastPublic(
								getResources().getString(R.string.toast_error));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				removeMessages(msg.what);
				break;
			// Like 400, but an upload failure must not stop the chain.
			case 402:
				try {
					if (msg.obj != null) {
						String strError = msg.obj.toString();
						Log.e(TAG, strError);
						ApplicationStone.getInstance().showToastPublic(
								getResources().getString(R.string.toast_error));
					}
					// 继续上传下一个文件
					uploadIndex++;
					// Skips to the next file so the rest of the batch is still uploaded after a
					// failed one.
					uploadFiles();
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
	 * Starts a listing of the given folder, whose result arrives in handlerMain. When not logged
	 * in it starts OAuth instead, and setCacheAccessToken then lists currentPath.get(0).
	 */
	private void downloadBaiduEntry(String strNetworkDir) {
		try {
			if (boolLoggedIn) {
				BaiduDownloadEntry download = new BaiduDownloadEntry(mContext,
						handlerMain, mApi, strNetworkDir);
				download.execute();
			} else {
				login();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds listmap from the last server listing of the current directory, adds cached entries
	 * the server no longer returns, then filters, formats and sorts. Offline it falls back to the
	 * cached listing, with the same search filter.
	 */
	private void getBaiduData(String strSearchValue) {
		try {
			// Offline, the per-folder cache stands in for the server listing.
			if (!showNetworkState()) {
				getBaiduDataLocal(strSearchValue);
				return;
			}

			// A null listing shows an error toast and leaves the shown rows unchanged.
			if (listBaiduFiles == null) {
				ApplicationStone.getInstance().showToastPublic(
						getResources().getString(R.string.toast_error));
				return;
			}

			listmap = new ArrayList<Map<String, Object>>();
			for (PCSCommonFileInfo ent : listBaiduFiles) {
				// Folders are always kept; files only when the application supports their type.
				if (ent.isDir || ApplicationStone.getInstance()
						.isSupportFileType_All(ent.path)) {

					String filePath_network = (ent.path == null ? ""
							: ent.path);
					String filePath = (ent.path == null ? "" : ent.path);
					String fileIcon = "";
					String fileName = FileUtils
							.getFileName(filePath_network);
					long fileDate = ent.mTime;
					long fileSize = ent.size;
					// New file rows start at "0", not downloaded; folders are stored as "-1".
					String fileState = "0";
					String fileType = FileUtils
							.getFileExtension(filePath_network);
					boolean isDir = ent.isDir;
					boolean isDownload = false;
					boolean isDelete = false;

					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("filePath_network", filePath_network);
					map.put("fileIcon", fileIcon);
					map.put("fileName", fileName);
					map.put("filePath", filePath);
					map.put("fileDate", fileDate);
					map.put("fileSize", fileSize);
					map.put("fileState", isDir ? "-1" : fileState);
					map.put("fileType", fileType);
					map.put("isDir", isDir);
					map.put("isDownload", isDownload);
					map.put("isDelete", isDelete); // 已经删除
					listmap.add(map);

					// Only an entry seen for the first time is cached, so its fileSize stays the
					// baseline until a download or upload removes it. For example, if it is cached
					// at 1000 bytes and the server later reports 1200, checkBaiduDataState reports
					// a cloud edit.
					boolean isCache = isCacheBaiduDataOne(filePath_network);
					if (!isCache) {
						setCacheBaiduDataOne(filePath_network, map);
					}
				}
			}

			// Cached entries missing from this listing are appended with isDelete true and saved
			// that way. For example, if "old.dwg" is cached but no longer returned, it stays
			// visible and gets state 5 when a local copy exists.
			for (Map<String, Object> mapCache : getCacheBaiduData()) {
				String strTemp = mapCache.get("filePath_network").toString();
				if (!checkBaiduDataDelete(strTemp)) {
					mapCache.put("isDelete", true);

					listmap.add(mapCache);
					setCacheBaiduDataOne(strTemp, mapCache);
				}
			}

			getBaiduDataFormat(strSearchValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true when a row in listmap has the given cloud path, matched with
	 * FileUtils.isCompareFiles. A null listmap becomes an empty list, so the result is then false.
	 */
	private boolean checkBaiduDataDelete(String filePath_network) {
		boolean boolListed = false;
		try {
			if (listmap == null) {
				listmap = new ArrayList<Map<String, Object>>();
			}
			for (Map<String, Object> map : listmap) {
				String strTemp = map.get("filePath_network").toString();
				if (FileUtils.isCompareFiles(strTemp, filePath_network)) {
					boolListed = true;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return boolListed;
	}

	/**
	 * Uses the cached listing of the current folder and keeps rows whose full file name contains
	 * the trimmed search text, ignoring case; an empty search keeps every row.
	 */
	private void getBaiduDataLocal(String strSearchValue) {
		try {
			listmap = getCacheBaiduData();

			// Iterates over a copy so rows can be removed from listmap during the loop.
			for (Map<String, Object> map : new ArrayList<Map<String, Object>>(listmap)) {
				String fileName = map.get("fileName").toString();
				if (!fileName.toLowerCase().contains(strSearchValue.toLowerCase().trim())) {
					listmap.remove(map);
				}
			}

			getBaiduDataFormat(strSearchValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Applies the search to the rows, works out the download state, local path, icon and sync
	 * state of each file row, then sorts. The selection is cleared each time because the positions
	 * it holds no longer match.
	 */
	private void getBaiduDataFormat(String strSearchValue) {
		try {
			// An empty list still refreshes the adapter, so the view empties instead of showing
			// stale rows.
			if (listmap == null || listmap.size() < 1) {
				mNetworkFilesAdapter.clearSelect();
				mNetworkFilesAdapter.notifyDataSetChanged();
				return;
			}

			if (!TextUtils.isEmpty(strSearchValue)) {
				int intCount = listmap.size();
				// Walks backwards so that removing by index does not shift entries not yet
				// visited. The match is a substring test on the name without its extension,
				// ignoring case.
				for (int i = intCount - 1; i > -1; i--) {
					String strName = FileUtils.getFileNameNoExtension(listmap
							.get(i).get("filePath_network").toString());
					if (!strName.toLowerCase().contains(strSearchValue.toLowerCase().trim())) {
						listmap.remove(i);
					}
				}
			}

			// Values are read back with toString and parse because after a JSON round trip the map
			// may hold other number or boolean types than were stored.
			for (Map<String, Object> map : listmap) {
				if (Boolean.parseBoolean(map.get("isDir").toString())) {
					continue;
				}

				String filePath_network = map.get("filePath_network")
						.toString();
				String fileIcon = map.get("fileIcon").toString();
				String filePath = map.get("filePath").toString();
				String fileName = map.get("fileName").toString();
				long fileDate = Long.parseLong(map.get("fileDate").toString());
				long fileSize = Long.parseLong(map.get("fileSize").toString());
				String fileState = map.get("fileState").toString();
				String fileType = map.get("fileType").toString();
				boolean isDir = Boolean.parseBoolean(map.get("isDir")
						.toString());
				boolean isDownload = Boolean.parseBoolean(map.get("isDownload")
						.toString());
				boolean isDelete = Boolean.parseBoolean(map.get("isDelete")
						.toString());

				// Local path of the downloaded copy: this disk's download folder plus the cloud
				// path below the root, such as the folder plus "sub/a.dwg".
				String strTempPath = ApplicationStone.getInstance()
						.getAppBaiduPathChild(strNetworkDiskName)
						+ filePath_network.substring(mBaiduRootPath.length() + 1);
				// Cached thumbnail in the temp folder, named after the file with ".bmp" added.
				String strTempIcon = ApplicationStone.getInstance()
						.getAppTempPath() + "/" + fileName + ".bmp";

				// A file counts as downloaded only if a non-empty copy exists in this disk's
				// download folder, at its path below the app folder on the cloud. Otherwise any
				// leftover empty file and its cached .bmp thumbnail are removed.
				if (FileUtils.isFileExist(strTempPath)
						&& FileUtils.getFileSize(strTempPath, false) > 0l) {
					isDownload = true;
				} else {
					isDownload = false;
					FileUtils.deleteFile(strTempPath);
					FileUtils.deleteFile(strTempIcon);
				}

				// Only downloaded rows get filePath replaced by the local path. Others keep their
				// cloud path, which is what selection and opening then see.
				if (isDownload) {
					filePath = ApplicationStone.getInstance()
							.getAppBaiduPathChild(strNetworkDiskName)
							+ filePath_network.substring(mBaiduRootPath.length() + 1);

					// 检查文件状态
					boolean boolLocal = checkLocalDataState(filePath_network,
							filePath);
					boolean boolNetwork = checkBaiduDataState(filePath_network,
							fileSize);
					// A local edit is an MD5 different from the baseline, and a cloud edit is a
					// server size different from the cached one. Neither gives 1, local only gives
					// 2, cloud only gives 3, and both give 4; an entry gone from the server
					// overrides this with 5. Rows not downloaded keep the state they already had.
					if (!boolLocal && !boolNetwork) {
						fileState = "1"; // 已下载
					} else if (boolLocal && !boolNetwork) {
						fileState = "2"; // 本地已编辑
					} else if (!boolLocal && boolNetwork) {
						fileState = "3"; // 云端已编辑
					} else if (boolLocal && boolNetwork) {
						fileState = "4"; // 本地、云端已编辑
					}

					if (isDelete) {
						fileState = "5"; // 云盘已删除
					}
				}

				if (isDownload) {
					// Asks the native layer for a thumbnail of the local file. If the returned
					// path does not exist, the icon falls back to the DWG drawable id as a string,
					// which the adapter treats as having no thumbnail.
					fileIcon = ApplicationStone.getInstance()
							.getJNIInstance().PreReadThumbnailPic(filePath);
					if (!FileUtils.isFileExist(fileIcon)) {
						fileIcon = String.valueOf(R.drawable.file_icon_dwg);
					}
				}

				// Writes back into the same map, so listmap rows carry the computed values;
				// isDelete is left as it was.
				map.put("filePath_network", filePath_network);
				map.put("fileIcon", fileIcon);
				map.put("fileName", fileName);
				map.put("filePath", filePath);
				map.put("fileDate", fileDate);
				map.put("fileSize", fileSize);
				map.put("fileState", isDir ? "-1" : fileState);
				map.put("fileType", fileType);
				map.put("isDownload", isDownload);
				map.put("isDir", isDir);
			}

			// Sorts by the key and direction chosen in the sort popup.
			if (listmap != null) {
				FileUtils.sortArrayList(listmap, strSortValue, boolSortAsc);

				mNetworkFilesAdapter.clearSelect();
				mNetworkFilesAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Baseline MD5 for a cloud file path, or "" when none. It shares its preference file with the
	 * folder listings, which are keyed by folder path.
	 */
	private String getBaiduFileMD5(String filePath_network) {
		SharedPreferences shp_rencentFiles = getSharedPreferences(
				CACHE_KEY_BAIDU_DATA, Context.MODE_APPEND);
		return shp_rencentFiles.getString(filePath_network, "");
	}

	private void setBaiduFileMD5(String filePath_network, String fileMD5) {
		SharedPreferences shp_rencentFiles = getSharedPreferences(
				CACHE_KEY_BAIDU_DATA, Context.MODE_APPEND);
		shp_rencentFiles.edit().putString(filePath_network, fileMD5).commit();
	}

	/**
	 * 读取百度文件信息
	 */
	private List<Map<String, Object>> getCacheBaiduData() {
		// The cache for the current folder is a JSON array stored under the folder's cloud path,
		// with "[]" when nothing is saved yet.
		SharedPreferences shp_rencentFiles = getSharedPreferences(
				CACHE_KEY_BAIDU_DATA, Context.MODE_APPEND);
		String BaiduInfo = shp_rencentFiles.getString(currentPath.get(0), "[]");

		return JSON.parseObject(BaiduInfo,
				new TypeReference<List<Map<String, Object>>>() {
				});
	}

	/**
	 * 保存百度文件信息
	 * 
	 * @param listBaiduInfo
	 */
	private void setCacheBaiduData(List<Map<String, Object>> listBaiduInfo) {
		// Replaces the current folder's cached list; null is saved as an empty array.
		if (listBaiduInfo == null) {
			listBaiduInfo = new ArrayList<Map<String, Object>>();
		}

		String BaiduFormat = JSON.toJSONString(listBaiduInfo);

		SharedPreferences shp_rencentFiles = getSharedPreferences(
				CACHE_KEY_BAIDU_DATA, Context.MODE_APPEND);
		shp_rencentFiles.edit().putString(currentPath.get(0), BaiduFormat)
				.commit();
	}

	/**
	 * 保存单个百度文件信息
	 * 
	 * @param filePath_network
	 * @param mapAdd
	 */
	private void setCacheBaiduDataOne(String filePath_network,
			Map<String, Object> mapAdd) {
		// Replace-or-append. The first entry with the same path is removed and the new map is
		// added at the end, so an updated entry moves last. The break right after the removal
		// avoids changing the list while the loop is still iterating it.
		try {
			List<Map<String, Object>> listBaiduInfo = getCacheBaiduData();
			if (listBaiduInfo == null) {
				listBaiduInfo = new ArrayList<Map<String, Object>>();
			}

			for (Map<String, Object> map : listBaiduInfo) {
				String strTemp = map.get("filePath_network").toString();
				if (FileUtils.isCompareFiles(strTemp, filePath_network)) {
					listBaiduInfo.remove(map);
					break;
				}
			}
			listBaiduInfo.add(mapAdd);

			setCacheBaiduData(listBaiduInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only when a cached entry for the path exists and its size differs from the
	 * given one. A path with no cached entry counts as unchanged.
	 */
	private boolean checkBaiduDataState(String filePath_network_parm,
			long fileSize_parm) {
		// 检查文件状态
		boolean boolEditState = false;
		try {
			List<Map<String, Object>> listBaiduInfo = getCacheBaiduData();
			if (listBaiduInfo == null) {
				listBaiduInfo = new ArrayList<Map<String, Object>>();
			}

			for (Map<String, Object> map : listBaiduInfo) {

				String filePath_network = map.get("filePath_network")
						.toString();
				if (FileUtils.isCompareFiles(filePath_network,
						filePath_network_parm)) {

					long fileSize = Long
							.parseLong(map.get("fileSize").toString());
					// Example: cached 1000 and listed 1200 give true; equal sizes give false.
					if (fileSize_parm != fileSize) {
						boolEditState = true;
					}

					break;
				}
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		return boolEditState;
	}

	/**
	 * True when the current folder's cache holds an entry for the path.
	 */
	private boolean isCacheBaiduDataOne(String filePath_network) {
		boolean success = false;
		try {
			List<Map<String, Object>> listBaiduInfo = getCacheBaiduData();
			if (listBaiduInfo == null) {
				listBaiduInfo = new ArrayList<Map<String, Object>>();
			}

			for (Map<String, Object> map : listBaiduInfo) {
				String strTemp = map.get("filePath_network").toString();
				if (FileUtils.isCompareFiles(strTemp, filePath_network)) {
					success = true;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * Removes the first matching entry, then writes the list back even when nothing matched.
	 */
	private void deleteCacheBaiduDataOne(String filePath_network) {
		try {
			List<Map<String, Object>> listBaiduInfo = getCacheBaiduData();
			if (listBaiduInfo == null) {
				listBaiduInfo = new ArrayList<Map<String, Object>>();
			}

			for (Map<String, Object> map : listBaiduInfo) {
				String strTemp = map.get("filePath_network").toString();
				if (FileUtils.isCompareFiles(strTemp, filePath_network)) {
					listBaiduInfo.remove(map);
					break;
				}
			}

			setCacheBaiduData(listBaiduInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike the folder caches, all local files for this disk are kept under a single "LocalData"
	 * key.
	 */
	private List<Map<String, Object>> getCacheLocalData() {
		SharedPreferences shp_rencentFiles = getSharedPreferences(
				CACHE_KEY_BAIDU_LOCAL, Context.MODE_APPEND);
		String BaiduInfo = shp_rencentFiles.getString("LocalData", "[]");

		return JSON.parseObject(BaiduInfo,
				new TypeReference<List<Map<String, Object>>>() {
				});
	}

	/**
	 * 保存本地文件信息
	 * 
	 * @param filePath
	 */
	private void setCacheLocalData(String filePath) {
		// Replace-or-append for a local file, storing its last-modified time and size as read at
		// this call.
		try {
			List<Map<String, Object>> listBaiduInfo = getCacheLocalData();
			if (listBaiduInfo == null) {
				listBaiduInfo = new ArrayList<Map<String, Object>>();
			}

			for (Map<String, Object> map : listBaiduInfo) {
				String strTemp = map.get("filePath").toString();
				if (FileUtils.isCompareFiles(strTemp, filePath)) {
					listBaiduInfo.remove(map);
					break;
				}
			}

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("filePath", filePath);
			map.put("fileDate", new File(filePath).lastModified());
			map.put("fileSize", FileUtils.getFileSize(filePath, false));
			listBaiduInfo.add(map);

			String BaiduInfo = JSON.toJSONString(listBaiduInfo);

			SharedPreferences shp_rencentFiles = getSharedPreferences(
					CACHE_KEY_BAIDU_LOCAL, Context.MODE_APPEND);
			shp_rencentFiles.edit().putString("LocalData", BaiduInfo).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true when the local file is known, both its stored baseline MD5 and its current MD5
	 * are non-empty, and they differ. With no baseline, the current MD5 is stored and the result
	 * is false. A local file not yet in the cache is registered and also counts as unchanged.
	 */
	private boolean checkLocalDataState(String filePath_network_param,
			String filePath_param) {
		// 检查文件状态
		boolean boolEditState = false;
		try {
			List<Map<String, Object>> listBaiduInfo = getCacheLocalData();
			if (listBaiduInfo == null) {
				listBaiduInfo = new ArrayList<Map<String, Object>>();
			}
			boolean isNew = true;

			for (Map<String, Object> map : listBaiduInfo) {
				String strTemp = map.get("filePath").toString();
				if (FileUtils.isCompareFiles(strTemp, filePath_param)) {
					isNew = false;

					String fileMD5_Old = getBaiduFileMD5(filePath_network_param);
					String fileMD5_New = FileUtils
							.getFileMD5(new File(filePath_param));

					// Example: baseline "abc…" and current "abd…" give true; the comparison
					// ignores case.
					if (!TextUtils.isEmpty(fileMD5_Old)
							&& !TextUtils.isEmpty(fileMD5_New)) {
						if (!fileMD5_Old.equalsIgnoreCase(fileMD5_New)) {
							boolEditState = true;
						}
					}
					// This re-seeds the baseline after deleteFiles blanks it, so a fresh download
					// starts out unedited.
					if (TextUtils.isEmpty(fileMD5_Old)
							&& !TextUtils.isEmpty(fileMD5_New)) {
						setBaiduFileMD5(filePath_network_param, fileMD5_New);
					}

					break;
				}
			}

			if (isNew) {
				setCacheLocalData(filePath_param);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return boolEditState;
	}

	/**
	 * True when the disk-wide local cache holds an entry for the path.
	 */
	private boolean isCacheLocalDataOne(String filePath) {
		boolean success = false;
		try {
			List<Map<String, Object>> listBaiduInfo = getCacheLocalData();
			if (listBaiduInfo == null) {
				listBaiduInfo = new ArrayList<Map<String, Object>>();
			}

			for (Map<String, Object> map : listBaiduInfo) {
				String strTemp = map.get("filePath").toString();
				if (FileUtils.isCompareFiles(strTemp, filePath)) {
					success = true;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * Removes the first matching local entry and rewrites the "LocalData" array.
	 */
	private void deleteCacheLocalDataOne(String filePath) {
		try {
			List<Map<String, Object>> listBaiduInfo = getCacheLocalData();
			if (listBaiduInfo == null) {
				listBaiduInfo = new ArrayList<Map<String, Object>>();
			}

			for (Map<String, Object> map : listBaiduInfo) {
				String strTemp = map.get("filePath").toString();
				if (FileUtils.isCompareFiles(strTemp, filePath)) {
					listBaiduInfo.remove(map);
					break;
				}
			}

			String BaiduInfo = JSON.toJSONString(listBaiduInfo);

			SharedPreferences shp_rencentFiles = getSharedPreferences(
					CACHE_KEY_BAIDU_LOCAL, Context.MODE_APPEND);
			shp_rencentFiles.edit().putString("LocalData", BaiduInfo).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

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

			listViewBaiduFiles = (ListView) findViewById(R.id.listViewBaiduFiles);
			// The adapter reads listmap directly, so the list must be set on it before any listing
			// arrives.
			mNetworkFilesAdapter = new NetworkFilesAdapter();
			listViewBaiduFiles.setAdapter(mNetworkFilesAdapter);
			listViewBaiduFiles.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					// The row is read by position from the current listmap.
					String filePath_network = listmap.get(position)
							.get("filePath_network").toString();
					String filePath = listmap.get(position).get("filePath")
							.toString();
					boolean isDownload = Boolean.valueOf(listmap.get(position)
							.get("isDownload").toString().toLowerCase());
					boolean isDir = Boolean.valueOf(listmap.get(position)
							.get("isDir").toString().toLowerCase());

					// In upload mode, file taps are ignored; only folders can be opened, to pick
					// the upload target.
					if (boolUploadStatus && !isDir) {
						return;
					}

					// Folders are never marked downloaded, so they always take the else branch. A
					// downloaded file opens locally and needs no network, while listing a folder
					// or downloading a file does.
					if (isDownload) {
						openFile(new File(filePath));
					} else {
						if (!showNetworkState()) {
							return;
						}

						// The folder is pushed before listing, so a login started by
						// downloadBaiduEntry still lists this folder afterwards.
						if (isDir) {
							currentPath.add(0, filePath_network);
							downloadBaiduEntry(currentPath.get(0));
						} else {
							downloadBaiduFiles(filePath_network);
						}
					}
				}
			});

			editTextSearchValue = (EditText) findViewById(R.id.editTextSearchValue);
			editTextSearchValue.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// Characters removed by FileUtils.getFileNameFilter are stripped from the
					// search box as they are typed.
					String strValue = editTextSearchValue.getText().toString();
					String strFiltered = FileUtils.getFileNameFilter(strValue);

					if (!strValue.equals(strFiltered)) {
						// setText runs this watcher again, but the second pass finds the text
						// already filtered, so it does not loop.
						editTextSearchValue.setText(strFiltered);
						// 光标定点
						ViewUtils.setEditTextCursorToLast(editTextSearchValue);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Every change rebuilds the whole list, including a network check and cache
					// reads, using the current text.
					if (!TextUtils.isEmpty(editTextSearchValue.getText()
							.toString()))
						getBaiduData(editTextSearchValue.getText().toString());
					else
						getBaiduData("");
				}
			});

			// 操作按钮
			findViewById(R.id.radioButtonUpload).setOnClickListener(
					fileOperateClick); // 上传文件
			// Upload mode hides back, edit, delete, copy and mail, and shows cancel, which closes
			// the activity.
			if (boolUploadStatus) {
				buttonBack.setVisibility(View.GONE);
				buttonEdit.setVisibility(View.GONE);
				findViewById(R.id.radioButtonCancel).setOnClickListener(
						fileOperateClick);// 取消
				findViewById(R.id.radioButtonCancel).setVisibility(
						View.VISIBLE);
				findViewById(R.id.radioButtonDelete).setVisibility(View.GONE);
				findViewById(R.id.radioButtonCopy).setVisibility(View.GONE);
				findViewById(R.id.radioButtonEmail).setVisibility(View.GONE);
			}
			findViewById(R.id.radioButtonDelete).setOnClickListener(
					fileOperateClick); // 删除本地文件
			findViewById(R.id.radioButtonCopy).setOnClickListener(
					fileOperateClick); // 复制到其它云盘
			findViewById(R.id.radioButtonEmail).setOnClickListener(
					fileOperateClick); // 发送到EMAIL
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private View.OnClickListener myClickListener = new View.OnClickListener() {
		public void onClick(View v) {

			int id = v.getId();
			switch (id) {
			case R.id.buttonBack: {
				try {
					// With no listing yet, or at the root, back closes the activity; otherwise it
					// moves to the parent folder.
					if (listmap == null || currentPath == null
							|| currentPath.size() <= 1) {
						ApplicationStone.getInstance().finishActivity();
						overridePendingTransition(R.anim.back_lefttoright,
								R.anim.toright);
					} else {
						// Clearing the search fires the watcher, which rebuilds from the old
						// listing before the parent's listing arrives.
						editTextSearchValue.setText("");
						if (currentPath.size() > 1) {
							// Pops the current folder and lists the parent directly, without the
							// login check in downloadBaiduEntry.
							currentPath.remove(0);
							String filePath = currentPath.get(0);
							BaiduDownloadEntry download = new BaiduDownloadEntry(
									mContext, handlerMain, mApi, filePath);
							download.execute();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			case R.id.buttonEdit: {
				// Switching edit mode also clears the selection, so hidden checkboxes never keep
				// selected rows.
				if (!isEditState) {
					isEditState = true;
				} else {
					isEditState = false;
				}

				mNetworkFilesAdapter.clearSelect();
				mNetworkFilesAdapter.notifyDataSetChanged();
				break;
			}
			case R.id.imageViewClearValue: {
				editTextSearchValue.setText("");
				getBaiduData("");
				break;
			}
			case R.id.buttonRefresh: {
				// Lists the current folder again from the server.
				downloadBaiduEntry(currentPath.get(0));
				break;
			}
			case R.id.imageViewNetDiskHelp: {

				showHelper();
				break;
			}
			case R.id.imageViewFileSort: {
				showPopWindowSort(v);
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * Created on first use and reused; only the click listeners are set again on each show.
	 */
	private PopupWindow popupWindow = null;
	private View contentView = null;
	/**
	 * Must match a listmap key, since FileUtils.sortArrayList sorts by it.
	 */
	private String strSortValue = "fileName";
	/**
	 * Every tap on any sort option flips this. For example, after sorting ascending by name,
	 * tapping Date sorts descending by date.
	 */
	private boolean boolSortAsc = true;

	/**
	 * Each option sets its key, flips the direction, shows an up or down arrow on itself and a
	 * neutral icon on the other three, then sorts listmap in place.
	 */
	private void showPopWindowSort(final View view) {
		try {
			if (popupWindow == null) {
				contentView = View.inflate(mContext,
						R.layout.popupwindow_sort, null);
				contentView.setBackgroundResource(R.drawable.popupwindow_bg2);
				popupWindow = new PopupWindow(mContext);
				popupWindow.setContentView(contentView);
				popupWindow.setWidth(LayoutParams.WRAP_CONTENT);
				popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
				popupWindow.setFocusable(true);
				popupWindow.setTouchable(true);
				popupWindow.setOutsideTouchable(true);
				popupWindow.setAnimationStyle(android.R.style.Animation_Toast);
				popupWindow
						.setBackgroundDrawable(new BitmapDrawable());
				// 每当键盘弹出，PopupWindow都被遮住，调整它的大小到刚好显示在键盘之上（不完全显示）.
				popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
				popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			}
			// The sort-by-type option is hidden on this screen.
			contentView.findViewById(R.id.textViewSortType).setVisibility(
					View.GONE);

			contentView.findViewById(R.id.textViewSortDate)
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							boolSortAsc = !boolSortAsc;
							strSortValue = "fileDate";
							((TextView) contentView
									.findViewById(R.id.textViewSortDate))
									.setCompoundDrawablesWithIntrinsicBounds(
											boolSortAsc ? R.drawable.popupwindow_sortup
													: R.drawable.popupwindow_sortdown,
											0, 0, 0);

							((TextView) contentView
									.findViewById(R.id.textViewSortName))
									.setCompoundDrawablesWithIntrinsicBounds(
											R.drawable.popupwindow_sort, 0, 0,
											0);

							((TextView) contentView
									.findViewById(R.id.textViewSortSize))
									.setCompoundDrawablesWithIntrinsicBounds(
											R.drawable.popupwindow_sort, 0, 0,
											0);

							((TextView) contentView
									.findViewById(R.id.textViewSortState))
									.setCompoundDrawablesWithIntrinsicBounds(
											R.drawable.popupwindow_sort, 0, 0,
											0);

							// With no rows the icons still change, but nothing is sorted.
							if (listmap == null || listmap.size() < 1) {
								return;
							}

							FileUtils.sortArrayList(listmap, strSortValue,
									boolSortAsc);

							mNetworkFilesAdapter.clearSelect();
							mNetworkFilesAdapter.notifyDataSetChanged();
						}
					});

			contentView.findViewById(R.id.textViewSortName)
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							boolSortAsc = !boolSortAsc;
							strSortValue = "fileName";
							((TextView) contentView
									.findViewById(R.id.textViewSortDate))
									.setCompoundDrawablesWithIntrinsicBounds(
											R.drawable.popupwindow_sort, 0, 0,
											0);

							((TextView) contentView
									.findViewById(R.id.textViewSortName))
									.setCompoundDrawablesWithIntrinsicBounds(
											boolSortAsc ? R.drawable.popupwindow_sortup
													: R.drawable.popupwindow_sortdown,
											0, 0, 0);

							((TextView) contentView
									.findViewById(R.id.textViewSortSize))
									.setCompoundDrawablesWithIntrinsicBounds(
											R.drawable.popupwindow_sort, 0, 0,
											0);

							((TextView) contentView
									.findViewById(R.id.textViewSortState))
									.setCompoundDrawablesWithIntrinsicBounds(
											R.drawable.popupwindow_sort, 0, 0,
											0);

							if (listmap == null || listmap.size() < 1) {
								return;
							}

							FileUtils.sortArrayList(listmap, strSortValue,
									boolSortAsc);

							mNetworkFilesAdapter.clearSelect();
							mNetworkFilesAdapter.notifyDataSetChanged();
						}
					});

			contentView.findViewById(R.id.textViewSortSize)
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							boolSortAsc = !boolSortAsc;
							strSortValue = "fileSize";
							((TextView) contentView
									.findViewById(R.id.textViewSortDate))
									.setCompoundDrawablesWithIntrinsicBounds(
											R.drawable.popupwindow_sort, 0, 0,
											0);

							((TextView) contentView
									.findViewById(R.id.textViewSortName))
									.setCompoundDrawablesWithIntrinsicBounds(
											R.drawable.popupwindow_sort, 0, 0,
											0);

							((TextView) contentView
									.findViewById(R.id.textViewSortSize))
									.setCompoundDrawablesWithIntrinsicBounds(
											boolSortAsc ? R.drawable.popupwindow_sortup
													: R.drawable.popupwindow_sortdown,
											0, 0, 0);

							((TextView) contentView
									.findViewById(R.id.textViewSortState))
									.setCompoundDrawablesWithIntrinsicBounds(
											R.drawable.popupwindow_sort, 0, 0,
											0);

							if (listmap == null || listmap.size() < 1) {
								return;
							}

							FileUtils.sortArrayList(listmap, strSortValue,
									boolSortAsc);

							mNetworkFilesAdapter.clearSelect();
							mNetworkFilesAdapter.notifyDataSetChanged();
						}
					});

			contentView.findViewById(R.id.textViewSortState)
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							boolSortAsc = !boolSortAsc;
							strSortValue = "fileState";
							((TextView) contentView
									.findViewById(R.id.textViewSortDate))
									.setCompoundDrawablesWithIntrinsicBounds(
											R.drawable.popupwindow_sort, 0, 0,
											0);

							((TextView) contentView
									.findViewById(R.id.textViewSortName))
									.setCompoundDrawablesWithIntrinsicBounds(
											R.drawable.popupwindow_sort, 0, 0,
											0);

							((TextView) contentView
									.findViewById(R.id.textViewSortSize))
									.setCompoundDrawablesWithIntrinsicBounds(
											R.drawable.popupwindow_sort, 0, 0,
											0);

							((TextView) contentView
									.findViewById(R.id.textViewSortState))
									.setCompoundDrawablesWithIntrinsicBounds(
											boolSortAsc ? R.drawable.popupwindow_sortup
													: R.drawable.popupwindow_sortdown,
											0, 0, 0);

							if (listmap == null || listmap.size() < 1) {
								return;
							}

							FileUtils.sortArrayList(listmap, strSortValue,
									boolSortAsc);

							mNetworkFilesAdapter.clearSelect();
							mNetworkFilesAdapter.notifyDataSetChanged();
						}
					});

			// Opened below the sort icon that was tapped.
			popupWindow.showAsDropDown(view);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void downloadBaiduFiles(final String strNetworkDir) {
		try {
			// Asks for confirmation before downloading the cloud file given by strNetworkDir. The
			// target is the disk name plus the cloud folder below the root. For example,
			// "/apps/BrivatoCAD_Android/sub/a.dwg" on disk "Work" gives "Work/sub", and a file
			// directly in the root gives just "Work".
			new AlertDialog.Builder(mContext)
					.setMessage(getString(R.string.toast_downloadfiles))
					.setPositiveButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();

									// Downloads into the folder for this disk name, below it at
									// the file's cloud folder; success arrives as message 201.
									BaiduDownloadFile download = new BaiduDownloadFile(
											mContext, handlerMain, mApi,
											strNetworkDir, strNetworkDiskName
													+ strNetworkDir.substring(mBaiduRootPath.length(),
															strNetworkDir.lastIndexOf('/')),
											null);
									download.execute();
								}
							})
					.setNegativeButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private View.OnClickListener fileOperateClick = new View.OnClickListener() {
		public void onClick(View v) {
			// Outside upload mode, every action needs at least one selected row; in upload mode
			// the files come from the intent.
			if (!boolUploadStatus
					&& mNetworkFilesAdapter.getSelectPosition().size() < 1) {
				ApplicationStone.getInstance().showToastPublic(
						getString(R.string.toast_selectfiles));
				return;
			}

			if (v.getId() == R.id.radioButtonUpload) {
				// Starts the upload chain at the first file; handlerMain advances it on each 202
				// or 402.
				uploadIndex = 0;
				uploadFiles();
			} else if (v.getId() == R.id.radioButtonCancel) {
				ApplicationStone.getInstance().finishActivity();
				overridePendingTransition(R.anim.back_lefttoright,
						R.anim.toright);
			} else if (v.getId() == R.id.radioButtonDelete) {
				deleteFiles();
			} else if (v.getId() == R.id.radioButtonCopy) {
				copyFiles();
			} else if (v.getId() == R.id.radioButtonEmail) {
				sendEmail();
			}
		}
	};

	/**
	 * -1 until an upload starts; afterwards it is the index of the file being sent.
	 */
	private int uploadIndex = -1;

	/**
	 * Uploads the file at uploadIndex into the current folder. Outside upload mode the files come
	 * from the adapter's selection. Offline, it stops without advancing, which ends the chain.
	 */
	private void uploadFiles() {
		try {
			if (!showNetworkState()) {
				return;
			}

			if (boolUploadStatus) {
				// Once the index passes the end of filePathArray, upload mode closes the activity.
				if (filePathArray != null && filePathArray.length > 0
						&& filePathArray.length > uploadIndex
						&& uploadIndex >= 0) {
					File file = new File(filePathArray[uploadIndex]);
					if (file.exists()) {
						BaiduUploadFile upload = new BaiduUploadFile(mContext,
								handlerMain, mApi, currentPath.get(0), file);
						upload.execute();
					} else {
						// A missing file is skipped at once by recursing to the next index.
						uploadIndex++;
						uploadFiles();
					}
				} else {
					ApplicationStone.getInstance().finishActivity();
					overridePendingTransition(R.anim.back_lefttoright,
							R.anim.toright);
				}
			} else {
				// Outside upload mode the chain just stops after the last selected file.
				if (mNetworkFilesAdapter.getSelectFilePath() == null
						|| mNetworkFilesAdapter.getSelectFilePath().size() <= 0
						|| mNetworkFilesAdapter.getSelectFilePath().size() <= uploadIndex
						|| uploadIndex < 0) {
					return;
				} else {
					File file = new File(mNetworkFilesAdapter
							.getSelectFilePath().get(uploadIndex));
					if (file.exists()) {
						BaiduUploadFile upload = new BaiduUploadFile(mContext,
								handlerMain, mApi, currentPath.get(0), file);
						upload.execute();
					} else {
						uploadIndex++;
						uploadFiles();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void copyFiles() {
		try {
			Intent intent = new Intent(mContext, MoveOrCopyActivity.class);
			// Sends the selected local paths under the same extra names that onCreate reads for
			// upload mode, with "copy" as the operation.
			intent.putExtra(
					"filePathArray",
					mNetworkFilesAdapter
							.getSelectFilePath()
							.toArray(
									new String[mNetworkFilesAdapter
											.getSelectFilePath().size()]));
			intent.putExtra("fileOperateType", "copy");
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void sendEmail() {
		try {
			List<File> list = new ArrayList<File>();
			for (String filePath : mNetworkFilesAdapter.getSelectFilePath()) {
				File temp = new File(filePath);
				// Only regular files are attached.
				if (temp.isFile()) {
					list.add(temp);
				}
			}

			String mimeType = "*/*";
			boolean multiple = true;
			ArrayList<Uri> uris = new ArrayList<Uri>();
			for (File sendFile : list) {
				// The MIME type ends up as that of the last file, which is used only when exactly
				// one file is sent.
				mimeType = FileUtils.getFileMimeTypeFromExtension(FileUtils
						.getFileExtension(sendFile));
				uris.add(Uri.parse("file://" + sendFile.getPath()));
			}

			// More than one attachment switches to ACTION_SEND_MULTIPLE with a generic type.
			multiple = uris.size() > 1;
			Uri uri = Uri.parse("mailto:xxx@gmail.com");
			Intent intentEmail = new Intent(
					multiple ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND,
					uri);
			intentEmail.putExtra(
					Intent.EXTRA_SUBJECT,
					"Send from "
							+ getResources().getString(R.string.app_name)
							+ "(Android)");
			intentEmail.putExtra(Intent.EXTRA_TEXT, "Share Files ");
			if (multiple) {
				intentEmail.setType("*/*");
				intentEmail.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
						uris);
			} else {
				intentEmail.setType(mimeType);
				intentEmail.putExtra(Intent.EXTRA_STREAM, uris.get(0));
			}
			startActivity(Intent.createChooser(intentEmail, ""));
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps the selection as two parallel lists, row positions and file paths, which are cleared
	 * whenever the rows change because positions then go stale.
	 */
	public class NetworkFilesAdapter extends BaseAdapter {
		private List<String> selectFilePath = new ArrayList<String>();
		private List<Integer> selectPosition = new ArrayList<Integer>();

		public List<String> getSelectFilePath() {
			return selectFilePath;
		}

		public List<Integer> getSelectPosition() {
			return selectPosition;
		}

		public void clearSelect() {
			selectFilePath.clear();
			selectPosition.clear();
		}

		@Override
		public int getCount() {
			return listmap != null ? listmap.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself; rows are read from listmap by position elsewhere.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				ViewHolder holder;
				if (convertView == null) {
					convertView = View.inflate(mContext,
							R.layout.networkdisk_listitem, null);

					holder = new ViewHolder();
					holder.checkBoxFileSelect = (CheckBox) convertView
							.findViewById(R.id.checkBoxFileSelect);
					holder.imageViewFileIcon = (ImageView) convertView
							.findViewById(R.id.imageViewFileIcon);
					holder.textViewFileName = (TextView) convertView
							.findViewById(R.id.textViewFileName);
					holder.textViewFileDate = (TextView) convertView
							.findViewById(R.id.textViewFileDate);
					holder.textViewFileSize = (TextView) convertView
							.findViewById(R.id.textViewFileSize);
					holder.imageViewFileState = (ImageView) convertView
							.findViewById(R.id.imageViewFileState);

					// One listener per inflated row. It reads the position from the checkbox tag,
					// so it stays correct when the row view is reused for another position.
					final ViewHolder currentHolder = holder;
					OnClickListener clickListener = new OnClickListener() {
						public void onClick(View v) {
							if (v == currentHolder.checkBoxFileSelect) {
								int pos = Integer
										.parseInt(v.getTag().toString());
								String filePath = listmap.get(pos)
										.get("filePath").toString();
								// The tag is an Integer, so remove(Object) removes the element
								// equal to this position rather than the element at that index.
								if (selectPosition.contains(v.getTag())) {
									selectPosition.remove(v.getTag());
									selectFilePath.remove(filePath);
								} else {
									selectPosition.add(pos);
									selectFilePath.add(filePath);
								}

								// Both lists are reversed together, so they stay parallel. For
								// example, selecting 2 and then 5 leaves [5, 2], which is the
								// order uploads and copies use.
								Collections.reverse(selectPosition);
								Collections.reverse(selectFilePath);
							} else if (v == currentHolder.imageViewFileState) {
								// The state icon's tag holds the fileState string, and a tap shows
								// the matching explanation.
								String fileState = v.getTag().toString();
								String msg = getString(R.string.networkdiskstate_explain);

								if (fileState.equalsIgnoreCase("0")) {
									msg += getString(R.string.networkdiskstate_0);
								} else if (fileState.equalsIgnoreCase("1")) {
									msg += getString(R.string.networkdiskstate_1);
								} else if (fileState.equalsIgnoreCase("2")) {
									msg += getString(R.string.networkdiskstate_2);
								} else if (fileState.equalsIgnoreCase("3")) {
									msg += getString(R.string.networkdiskstate_3);
								} else if (fileState.equalsIgnoreCase("4")) {
									msg += getString(R.string.networkdiskstate_4);
								} else if (fileState.equalsIgnoreCase("5")) {
									msg += getString(R.string.networkdiskstate_5);
								}
								ApplicationStone.getInstance().showToastPublic(
										msg);
							}
						}
					};

					holder.checkBoxFileSelect.setOnClickListener(clickListener);
					holder.imageViewFileState.setOnClickListener(clickListener);

					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				String filePath = listmap.get(position).get("filePath")
						.toString();
				String fileIcon = listmap.get(position).get("fileIcon")
						.toString();
				String fileName = listmap.get(position).get("fileName")
						.toString();
				String fileDate = listmap.get(position).get("fileDate")
						.toString();
				String fileSize = listmap.get(position).get("fileSize")
						.toString();
				String fileState = listmap.get(position).get("fileState")
						.toString();
				boolean isDownload = Boolean.valueOf(listmap.get(position)
						.get("isDownload").toString().toLowerCase());
				boolean isDir = Boolean.valueOf(listmap.get(position)
						.get("isDir").toString().toLowerCase());

				if (isDownload) {
					// With no stored path, the file is looked for in the app's download folder.
					if (TextUtils.isEmpty(filePath)) {
						filePath = ApplicationStone.getInstance()
								.getAppDownloadPath() + "/" + fileName;
					}
					String fileType = FileUtils.getFileExtension(filePath);

					// DWG-type files use the thumbnail file when one exists, and the default DWG
					// icon otherwise.
					if (ApplicationStone.getInstance().isSupportFileType_Dwg(
							fileType)) {
						if (FileUtils.isFileExist(fileIcon)) {
							Uri imageUri = Uri.fromFile(new File(fileIcon));
							String mPath = "file://" + imageUri.getPath();
							imageLoader.displayImage(mPath, holder.imageViewFileIcon,
									options_dwg);
						} else {
							holder.imageViewFileIcon
									.setImageResource(R.drawable.file_icon_dwg);
						}
					} else if (ApplicationStone.getInstance()
							.isSupportFileType_Font(fileType)) {
						holder.imageViewFileIcon
								.setImageResource(R.drawable.icon_font);
					} else if (fileType.equalsIgnoreCase("pdf")) {
						holder.imageViewFileIcon
								.setImageResource(R.drawable.file_icon_pdf);
					} else if (fileType.equalsIgnoreCase("png")
							|| fileType.equalsIgnoreCase("jpg")
							|| fileType.equalsIgnoreCase("bmp")) {
						holder.imageViewFileIcon
								.setImageResource(R.drawable.file_icon_image);
					}
				} else if (isDir) {
					holder.imageViewFileIcon
							.setImageResource(R.drawable.icon_folder);
				} else {
					holder.imageViewFileIcon
							.setImageResource(R.drawable.network_files);
				}

				holder.checkBoxFileSelect.setVisibility(View.VISIBLE);
				holder.checkBoxFileSelect.setTag(position);
				holder.checkBoxFileSelect.setChecked(false);
				if (selectPosition.contains(position)) {
					holder.checkBoxFileSelect.setChecked(true);
				}

				// A checkbox is shown only in edit mode on a downloaded file, so the selection
				// holds only local paths.
				if (!isEditState || isDir || !isDownload) {
					holder.checkBoxFileSelect.setVisibility(View.GONE);
				} else {
					holder.checkBoxFileSelect.setVisibility(View.VISIBLE);
				}

				holder.textViewFileName.setText(fileName);
				holder.textViewFileDate.setText(DateUtils.getTimeStampToStringYYYY_MM_DD_HH_MM_SS_EN(fileDate));
				holder.textViewFileSize.setText(FileUtils
						.formatFileSize(Long.parseLong(fileSize)));
				holder.imageViewFileState.setVisibility(View.VISIBLE);
				holder.imageViewFileState.setTag(fileState);

				// Folders show no size and no state icon.
				if (isDir) {
					holder.textViewFileSize.setText("");
					holder.imageViewFileState.setVisibility(View.GONE);
				} else if (fileState.equalsIgnoreCase("0")) {
					holder.imageViewFileState
							.setImageResource(R.drawable.network_state0);
				} else if (fileState.equalsIgnoreCase("1")) {
					holder.imageViewFileState
							.setImageResource(R.drawable.network_state1);
				} else if (fileState.equalsIgnoreCase("2")) {
					holder.imageViewFileState
							.setImageResource(R.drawable.network_state2);
				} else if (fileState.equalsIgnoreCase("3")) {
					holder.imageViewFileState
							.setImageResource(R.drawable.network_state3);
				} else if (fileState.equalsIgnoreCase("4")) {
					holder.imageViewFileState
							.setImageResource(R.drawable.network_state4);
				} else if (fileState.equalsIgnoreCase("5")) {
					holder.imageViewFileState
							.setImageResource(R.drawable.network_state5);
				}

				convertView.setTag(holder);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return convertView;
		}

		private class ViewHolder {
			public ImageView imageViewFileIcon;
			public CheckBox checkBoxFileSelect;
			public TextView textViewFileName;
			public TextView textViewFileDate;
			public TextView textViewFileSize;
			public ImageView imageViewFileState;
		}
	}

	/**
	 * After confirmation, deletes only the local copies of the selected files; the cloud files are
	 * not touched.
	 */
	private void deleteFiles() {
		try {
			new AlertDialog.Builder(mContext)
					.setTitle(getResources().getString(R.string.delete))
					.setPositiveButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									try {
										dialog.dismiss();

										for (String filePath : mNetworkFilesAdapter
												.getSelectFilePath()) {
											File f = new File(filePath);
											if (f.isFile()) {
												FileUtils.deleteFile(f);
											}
											if (f.isDirectory()) {
												FileUtils.deleteDir(f);
											}

											// Forgets the local file, its cached cloud entry and
											// its MD5 baseline, so the next listing treats the
											// file as new and not downloaded.
											deleteCacheLocalDataOne(filePath);
											String filePathPrefix;
											if (currentPath.get(0).endsWith(
													"/")) {
												filePathPrefix = currentPath
														.get(0);
											} else {
												filePathPrefix = currentPath
														.get(0) + "/";
											}

											deleteCacheBaiduDataOne(filePathPrefix
													+ f.getName());
											// An empty MD5 means no baseline, which
											// checkLocalDataState re-seeds on the next download.
											setBaiduFileMD5(filePathPrefix
													+ f.getName(), "");
										}

										// Rebuilds from the last server listing; the deleted files
										// reappear as not downloaded.
										getBaiduData(editTextSearchValue
												.getText().toString());
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							})
					.setNegativeButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens HelpActivity with the page named by the NetworkDisk string resource.
	 */
	private void showHelper() {
		try {
			Intent intent = new Intent(mContext, HelpActivity.class);
			intent.putExtra("htmlpath",
					getResources().getString(R.string.NetworkDisk));
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Types the application supports open in its own viewer with request code FILE_OPEN, so edits
	 * come back through onActivityResult. Other types go to any app that handles ACTION_VIEW for
	 * the file's MIME type.
	 */
	private void openFile(File file) {
		try {
			String filePath = file.getPath();
			String mimeType = FileUtils.getFileMimeTypeFromFile(file);

			if (ApplicationStone.getInstance()
					.isSupportFileType_All(file.getName())) {
				FileUtils.openFileByApp(mContext, filePath, false, false,
						FILE_OPEN);
			} else {
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(android.content.Intent.ACTION_VIEW);
				Uri uri = Uri.fromFile(file);
				intent.setDataAndType(uri, mimeType);
				startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
