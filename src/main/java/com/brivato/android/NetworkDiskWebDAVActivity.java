/*
 * Ties a Sardine WebDAV client to a list screen. onCreate reads the disk's host, user name and
 * password from ApplicationStone's network disk cache, builds the client, and pushes the root onto
 * currentPath before the first listing. Folder taps push onto currentPath and Back pops it, and
 * each change is followed by a listing of index 0. Worker threads build new lists and post them to
 * handlerMain, which swaps listWebDAVFiles on the main thread; the adapter reads that field
 * directly, so the field and notifyDataSetChanged must change together. Secure connections go
 * through PlatformSSLSocketFactory, plugged in by overriding the client's default secure socket
 * factory.
 */
package com.brivato.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivato.AppThreadManager;
import com.brivato.ApplicationStone;
import com.github.sardine.DavResource;
import com.github.sardine.Sardine;
import com.github.sardine.impl.SardineImpl;
import com.gjsglk.gogj.R;
import com.stone.tools.DateUtils;
import com.stone.tools.FileUtils;
import com.stone.tools.NetworkUtils;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.HttpHost;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.protocol.HttpContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Browses one WebDAV disk (extra "strNetworkDiskName") on the server set for it in
 * NetworkDiskWebDAVSettingActivity: lists the current folder, opens folders, goes back up and
 * leaves at the root, refreshes, and downloads a tapped file into the disk's folder under the
 * app's download folder, then opens it. Listing and download run off the main thread; the handler
 * gets 200 (the folder's entries) or 201 (the downloaded file's path), or 400/401 with the error.
 */
public class NetworkDiskWebDAVActivity extends BaseActivity {
	private static final String TAG = NetworkDiskWebDAVActivity.class.getSimpleName();
	private Context mContext;
	private String strNetworkDiskName;
	/**
	 * Built only when a host is cached; it stays null when onCreate leaves for the settings
	 * screen.
	 */
	private Sardine mSardine;
	/** Folder addresses with the current one at index 0 and the server's address at the bottom. */
	private List<String> currentPath = new ArrayList<String>();
	/**
	 * Replaced whole by each 200 message rather than edited in place, so the adapter only ever
	 * sees a complete listing; it starts empty, showing no rows.
	 */
	private List<DavResource> listWebDAVFiles = new ArrayList<DavResource>();
	private NetworkFilesAdapter mNetworkFilesAdapter;

	/**
	 * Made with the no-argument constructor, so it binds to the looper of the thread that creates
	 * the activity, the main thread, which lets results posted from worker threads touch the
	 * views.
	 */
	private Handler handlerMain = new Handler() {
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 200:
					// Each listing run builds a fresh list, so the handler can keep it by
					// reference.
					listWebDAVFiles = (List<DavResource>) msg.obj;
					mNetworkFilesAdapter.notifyDataSetChanged();
					break;
				case 201:
					ApplicationStone.getInstance().showToastPublic(getString(R.string.toast_success));
					FileUtils.openFileByApp(mContext, msg.obj.toString(), false, false, -1);
					break;
				case 400:
				case 401:
					// Both failures share one path: the error text is logged, a generic toast is
					// shown, and the rows on screen stay as they were.
					Log.e(TAG, String.valueOf(msg.obj));
					ApplicationStone.getInstance().showToastPublic(getString(R.string.toast_error));
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.networkdiskwebdav_activity);
		mContext = this;
		strNetworkDiskName = getIntent().getStringExtra("strNetworkDiskName");
		ApplicationStone application = ApplicationStone.getInstance();
		// The cache key is a fixed prefix plus the disk name, so each disk keeps its own host,
		// user name and password.
		String strHost = application.getCacheNetworkDisk(
				NetworkDiskWebDAVSettingActivity.CACHE_KEY_WEBDAV_HOST + strNetworkDiskName);
		initControl();
		// A disk without a server goes to its settings first.
		if (TextUtils.isEmpty(strHost)) {
			openSetting();
			return;
		}
		mSardine = createSardine(
				application.getCacheNetworkDisk(NetworkDiskWebDAVSettingActivity.CACHE_KEY_WEBDAV_USERNAME + strNetworkDiskName),
				application.getCacheNetworkDisk(NetworkDiskWebDAVSettingActivity.CACHE_KEY_WEBDAV_PASSWORD + strNetworkDiskName));
		// The root keeps a trailing slash so that URI.resolve appends relative hrefs inside it:
		// against path /dav a relative href a.dwg resolves to /a.dwg, against /dav/ to /dav/a.dwg.
		currentPath.add(0, strHost.endsWith("/") ? strHost : strHost + "/");
		downloadWebDAVEntry(currentPath.get(0));
	}

	@Override
	public boolean showNetworkState() {
		// Both download paths call this first and stop when it returns false, after the toast.
		boolean bRet = NetworkUtils.isNetworkAvailable(this);
		if (!bRet) {
			ApplicationStone.getInstance().showToastPublic(getString(R.string.toast_network));
		}
		return bRet;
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

	private void initControl() {
		((TextView) findViewById(R.id.textViewHomeTitle)).setText(strNetworkDiskName);
		findViewById(R.id.buttonBack).setOnClickListener(myClickListener);
		findViewById(R.id.buttonRefresh).setOnClickListener(myClickListener);
		findViewById(R.id.buttonEdit).setOnClickListener(myClickListener);
		ListView listViewWebDavFiles = (ListView) findViewById(R.id.listViewWebDavFiles);
		mNetworkFilesAdapter = new NetworkFilesAdapter();
		listViewWebDavFiles.setAdapter(mNetworkFilesAdapter);
		listViewWebDavFiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DavResource resource = listWebDAVFiles.get(position);
				// An absolute-path href replaces the path but keeps the current scheme and host; a
				// relative href is resolved under the current folder.
				String strUrl = URI.create(currentPath.get(0)).resolve(resource.getHref()).toString();
				if (resource.isDirectory()) {
					// Folders are pushed with a trailing slash for the same resolve reason as the
					// root.
					currentPath.add(0, strUrl.endsWith("/") ? strUrl : strUrl + "/");
					downloadWebDAVEntry(currentPath.get(0));
				} else {
					downloadWebDAVFile(strUrl, resource.getName());
				}
			}
		});
	}

	private View.OnClickListener myClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.buttonBack) {
				// At the root Back leaves; below it, it goes up one folder.
				if (currentPath.size() <= 1) {
					ApplicationStone.getInstance().finishActivity();
					overridePendingTransition(R.anim.back_lefttoright, R.anim.toright);
				} else {
					currentPath.remove(0);
					downloadWebDAVEntry(currentPath.get(0));
				}
			} else if (id == R.id.buttonRefresh) {
				downloadWebDAVEntry(currentPath.get(0));
			} else if (id == R.id.buttonEdit) {
				openSetting();
			}
		}
	};

	/** Replaces this screen by the disk's settings. */
	private void openSetting() {
		ApplicationStone.getInstance().finishActivity();
		Intent intent = new Intent(mContext, NetworkDiskWebDAVSettingActivity.class);
		intent.putExtra("strNetworkDiskName", strNetworkDiskName);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	/** Lists the folder: its sub-folders and the files the app opens, not the folder itself. */
	private void downloadWebDAVEntry(final String strFolderUrl) {
		if (!showNetworkState()) {
			return;
		}
		AppThreadManager.getInstance().start(new Runnable() {
			@Override
			public void run() {
				try {
					// A depth-1 PROPFIND, which Sardine's list sends, returns the folder itself
					// among its children, written with or without a trailing slash, so paths are
					// compared with one trailing slash removed.
					String strFolderPath = trimSlash(URI.create(strFolderUrl).getPath());
					List<DavResource> entries = new ArrayList<DavResource>();
					for (DavResource resource : mSardine.list(strFolderUrl)) {
						// For a folder path /dav/docs/, entries /dav/docs and /dav/docs/ both trim
						// to /dav/docs and are skipped, while /dav/docs/a.dwg is kept.
						if (trimSlash(resource.getPath()).equals(strFolderPath)) {
							continue;
						}
						// Folders are always kept so the user can go into them; files only when
						// the app can open their type.
						if (resource.isDirectory()
								|| ApplicationStone.getInstance().isSupportFileType_All(resource.getName())) {
							entries.add(resource);
						}
					}
					handlerMain.obtainMessage(200, entries).sendToTarget();
				} catch (Exception error) {
					// Any exception, network or server error alike, reaches the handler only as
					// its text.
					handlerMain.obtainMessage(400, error.toString()).sendToTarget();
				}
			}
		});
	}

	/** Downloads the file into the disk's folder under the app's download folder. */
	private void downloadWebDAVFile(final String strFileUrl, String strFileName) {
		if (!showNetworkState()) {
			return;
		}
		// Each disk gets its own folder named after it; FileOutputStream truncates, so a file
		// already there with the same name is overwritten.
		String strFolder = ApplicationStone.getInstance().getAppDownloadPath() + strNetworkDiskName + "/";
		FileUtils.createDir(strFolder);
		final File localFile = new File(strFolder + strFileName);
		AppThreadManager.getInstance().start(new Runnable() {
			@Override
			public void run() {
				try {
					// The nested finally blocks close the output and then the input even when the
					// copy throws.
					InputStream in = mSardine.get(strFileUrl);
					try {
						OutputStream out = new FileOutputStream(localFile);
						try {
							byte[] buffer = new byte[8192];
							int count;
							// Copies in 8 KB chunks until read returns -1 at the end of the
							// stream.
							while ((count = in.read(buffer)) != -1) {
								out.write(buffer, 0, count);
							}
						} finally {
							out.close();
						}
					} finally {
						in.close();
					}
					handlerMain.obtainMessage(201, localFile.getPath()).sendToTarget();
				} catch (Exception error) {
					// Removes a partly written file so a broken copy is not left to open later;
					// when opening the streams failed there may be nothing to delete.
					localFile.delete();
					handlerMain.obtainMessage(401, error.toString()).sendToTarget();
				}
			}
		});
	}

	/**
	 * Removes one trailing slash only: "/a//" becomes "/a/", and "/" becomes "".
	 */
	private static String trimSlash(String path) {
		return path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
	}

	/**
	 * Sardine over HttpClient 4.5, whose SSLConnectionSocketFactory cannot start on Android: the
	 * platform's own older org.apache.http.conn.ssl classes are found first. https sockets come
	 * from the platform's SSLSocketFactory instead.
	 */
	private static Sardine createSardine(String strUserName, String strPassword) {
		// Only the secure socket factory changes; plain http connections keep the client's
		// default.
		return new SardineImpl(strUserName, strPassword) {
			@Override
			protected ConnectionSocketFactory createDefaultSecureSocketFactory() {
				return new PlatformSSLSocketFactory();
			}
		};
	}

	/** https sockets made by the platform's SSLSocketFactory, checked by its hostname verifier. */
	private static class PlatformSSLSocketFactory implements LayeredConnectionSocketFactory {
		@Override
		public Socket createSocket(HttpContext context) throws IOException {
			// A plain unconnected socket; TLS is layered on it only after connectSocket has
			// connected it.
			return new Socket();
		}

		@Override
		public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host,
				InetSocketAddress remoteAddress, InetSocketAddress localAddress, HttpContext context)
				throws IOException {
			// Uses the socket the connection manager passes in, or makes one when it passes null.
			Socket plainSocket = (socket != null) ? socket : createSocket(context);
			if (localAddress != null) {
				plainSocket.bind(localAddress);
			}
			plainSocket.connect(remoteAddress, connectTimeout);
			// The host name, not the resolved address, goes to the TLS layer so the certificate
			// check below matches the name the user entered.
			return createLayeredSocket(plainSocket, host.getHostName(), remoteAddress.getPort(), context);
		}

		@Override
		public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context)
				throws IOException {
			// autoClose true makes closing the TLS socket also close the plain socket under it.
			SSLSocket sslSocket = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault())
					.createSocket(socket, target, port, true);
			// The handshake runs first so the session holds the server's certificate when the host
			// name is checked.
			sslSocket.startHandshake();
			// A socket from SSLSocketFactory does not check the host name by itself, so the
			// platform's default verifier is applied; a mismatch closes the socket and fails the
			// request, which reaches the handler as a 400 or 401 message.
			if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(target, sslSocket.getSession())) {
				sslSocket.close();
				throw new SSLPeerUnverifiedException("The certificate does not name " + target);
			}
			return sslSocket;
		}
	}

	/** Rows of the current folder, in the server's order. */
	private class NetworkFilesAdapter extends BaseAdapter {
		private class ViewHolder {
			public ImageView imageViewFileIcon;
			public TextView textViewFileName;
			public TextView textViewFileDate;
			public TextView textViewFileSize;
		}

		@Override
		public int getCount() {
			return listWebDAVFiles.size();
		}

		@Override
		public Object getItem(int position) {
			return listWebDAVFiles.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Rows are recycled: only a new row looks up its child views, and recycled rows take
			// them from the tag.
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.networkdisk_listitem, null);
				viewHolder = new ViewHolder();
				viewHolder.imageViewFileIcon = (ImageView) convertView.findViewById(R.id.imageViewFileIcon);
				viewHolder.textViewFileName = (TextView) convertView.findViewById(R.id.textViewFileName);
				viewHolder.textViewFileDate = (TextView) convertView.findViewById(R.id.textViewFileDate);
				viewHolder.textViewFileSize = (TextView) convertView.findViewById(R.id.textViewFileSize);
				// The row layout also has a checkbox and a state icon, which this screen hides
				// since it offers no selection.
				convertView.findViewById(R.id.checkBoxFileSelect).setVisibility(View.GONE);
				convertView.findViewById(R.id.imageViewFileState).setVisibility(View.GONE);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			DavResource resource = listWebDAVFiles.get(position);
			viewHolder.imageViewFileIcon.setImageResource(
					resource.isDirectory() ? R.drawable.icon_folder : R.drawable.network_files);
			viewHolder.textViewFileName.setText(resource.getName());
			// A missing modified time shows as blank; otherwise its milliseconds are passed as
			// text to the formatter.
			viewHolder.textViewFileDate.setText((resource.getModified() == null) ? ""
					: DateUtils.getTimeStampToStringYYYY_MM_DD_HH_MM_SS_EN(String.valueOf(resource.getModified().getTime())));
			// Folders show no size; files show their content length formatted.
			viewHolder.textViewFileSize.setText(resource.isDirectory() ? ""
					: FileUtils.formatFileSize(resource.getContentLength()));
			return convertView;
		}
	}
}
