package com.stone.util;

import android.content.Context;
import android.os.Handler;

import com.baidu.pcs.BaiduPCSActionInfo.PCSFileInfoResponse;
import com.baidu.pcs.BaiduPCSClient;

import java.io.File;

/**
 * Uploads one local file in the background into a Baidu PCS folder under the file's own name,
 * replacing a file of that name. The handler then gets 202 with the local path or 402 with the
 * error message.
 */
public class BaiduUploadFile {
	private final Handler handler;
	private final BaiduPCSClient api;
	private final String cloudFolder;
	private final File file;

	public BaiduUploadFile(Context context, Handler handler, BaiduPCSClient api, String cloudFolder,
			File file) {
		this.handler = handler;
		this.api = api;
		this.cloudFolder = cloudFolder;
		this.file = file;
	}

	public void execute() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String cloudPath = (cloudFolder.endsWith("/") ? cloudFolder : cloudFolder + "/")
							+ file.getName();
					PCSFileInfoResponse response = api.uploadFile(file.getPath(), cloudPath, null);
					if (response.status.errorCode == 0) {
						handler.obtainMessage(202, file.getPath()).sendToTarget();
					} else {
						handler.obtainMessage(402, response.status.message).sendToTarget();
					}
				} catch (Exception error) {
					handler.obtainMessage(402, messageOf(error)).sendToTarget();
				}
			}
		}, "BaiduUploadFile").start();
	}

	private static String messageOf(Exception error) {
		return (error.getMessage() != null) ? error.getMessage() : error.toString();
	}
}
