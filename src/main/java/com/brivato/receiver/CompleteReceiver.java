/*
 * Reacts to DownloadManager broadcasts: when a finished download's id equals the one saved under
 * "download_id" in AppSharedPreferences, it looks up the downloaded file's URI and starts the
 * system package installer on it. The static instanllApk overloads turn a path or File into a URI
 * and share one installer launch, and they can be called without a receiver instance.
 */
package com.brivato.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.brivato.sharedpreferences.AppSharedPreferences;

import java.io.File;
import java.io.FileNotFoundException;

public class CompleteReceiver extends BroadcastReceiver {
	private DownloadManager downloadManager;
	private boolean successDownlaod = false;
	private long download_id = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Cleared on entry, so the fields describe only the broadcast being handled now.
		successDownlaod = false;
		download_id = 0;

		String action = intent.getAction();

		if(action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)){
			long completedId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);

			// getLongValue returns a Long, which is unboxed here, so this is a numeric comparison
			// and not a reference check.
			if(completedId== AppSharedPreferences.getInstance().getLongValue("download_id", 0)){
				download_id = completedId;
				successDownlaod = true;
				//this part is dealing with the download completed event.
				downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
				Uri uri = downloadManager.getUriForDownloadedFile(download_id);
				// A failed or cancelled download has no file to install.
				if(uri!=null)
					instanllApk(context,uri);
			}
		}else if(action.equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)){

			if(successDownlaod){
				downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
				try {
					downloadManager.openDownloadedFile( download_id);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static void instanllApk(Context context, String apkPath) {
		instanllApk(context, Uri.fromFile(new File(apkPath)));
	}

	public static void instanllApk(Context context, File apkFile) {
		instanllApk(context, Uri.fromFile(apkFile));
	}

	public static void instanllApk(Context context, Uri apkUri) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// 如果没设置EXTRA_NEW_TASK 可能无法正常启动安装界面
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The installer reads a content URI only with this grant.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// Data and type are set in one call because setData alone clears the type and setType
		// alone clears the data, and the installer is matched on the APK MIME type.
		intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
		context.startActivity(intent);
	}
}
