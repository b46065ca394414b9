package com.stone.util;

import android.content.Context;
import android.os.Handler;

import com.baidu.pcs.BaiduPCSActionInfo.PCSSimpleResponse;
import com.baidu.pcs.BaiduPCSClient;
import com.baidu.pcs.BaiduPCSProgressListener;
import com.brivato.ApplicationStone;

import java.io.File;

/**
 * Downloads one Baidu PCS file in the background into the disk's local folder
 * (ApplicationStone.getAppBaiduPathChild(diskName) plus the file's name). The handler then gets
 * 201 with the local path or 401 with the error message; a failed download leaves no local file.
 */
public class BaiduDownloadFile {
	private final Handler handler;
	private final BaiduPCSClient api;
	private final String cloudPath;
	private final String diskName;
	private final BaiduPCSProgressListener progressListener;

	public BaiduDownloadFile(Context context, Handler handler, BaiduPCSClient api, String cloudPath,
			String diskName, BaiduPCSProgressListener progressListener) {
		this.handler = handler;
		this.api = api;
		this.cloudPath = cloudPath;
		this.diskName = diskName;
		this.progressListener = progressListener;
	}

	public void execute() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				File localFile = null;
				try {
					String fileName = cloudPath.substring(cloudPath.lastIndexOf('/') + 1);
					localFile = new File(ApplicationStone.getInstance().getAppBaiduPathChild(diskName)
							+ fileName);
					PCSSimpleResponse status = api.downloadFileFromStream(cloudPath,
							localFile.getPath(), progressListener);
					if (status.errorCode == 0) {
						handler.obtainMessage(201, localFile.getPath()).sendToTarget();
					} else {
						localFile.delete();
						handler.obtainMessage(401, status.message).sendToTarget();
					}
				} catch (Exception error) {
					if (localFile != null) {
						localFile.delete();
					}
					handler.obtainMessage(401, messageOf(error)).sendToTarget();
				}
			}
		}, "BaiduDownloadFile").start();
	}

	private static String messageOf(Exception error) {
		return (error.getMessage() != null) ? error.getMessage() : error.toString();
	}
}
