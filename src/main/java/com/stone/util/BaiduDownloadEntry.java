package com.stone.util;

import android.content.Context;
import android.os.Handler;

import com.baidu.pcs.BaiduPCSActionInfo.PCSListInfoResponse;
import com.baidu.pcs.BaiduPCSClient;

/**
 * Lists one Baidu PCS folder in the background, ordered by name. The handler then gets 200 with
 * the folder's entries (a List of BaiduPCSActionInfo.PCSCommonFileInfo) or 400 with the error
 * message.
 */
public class BaiduDownloadEntry {
	private final Handler handler;
	private final BaiduPCSClient api;
	private final String path;

	public BaiduDownloadEntry(Context context, Handler handler, BaiduPCSClient api, String path) {
		this.handler = handler;
		this.api = api;
		this.path = path;
	}

	public void execute() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					PCSListInfoResponse response = api.list(path, "name", "asc");
					if (response.status.errorCode == 0) {
						handler.obtainMessage(200, response.list).sendToTarget();
					} else {
						handler.obtainMessage(400, response.status.message).sendToTarget();
					}
				} catch (Exception error) {
					handler.obtainMessage(400, messageOf(error)).sendToTarget();
				}
			}
		}, "BaiduDownloadEntry").start();
	}

	private static String messageOf(Exception error) {
		return (error.getMessage() != null) ? error.getMessage() : error.toString();
	}
}
