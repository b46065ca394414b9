package com.stone.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.baidu.pcs.BaiduPCSActionInfo.PCSFileInfoResponse;
import com.baidu.pcs.BaiduPCSClient;

import java.io.File;

/**
 * Uploads one local file in the background into a Baidu PCS folder under the file's own name,
 * replacing a file of that name. The handler then gets 202 with the local path or 402 with the
 * error message, on the main thread once the handler that started the upload has returned (the
 * screens start the next upload from that handler and then clear its kind of message).
 */
public class BaiduUploadFile extends AsyncTask<Void, Void, Message> {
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

	@Override
	protected Message doInBackground(Void... params) {
		try {
			String cloudPath = (cloudFolder.endsWith("/") ? cloudFolder : cloudFolder + "/")
					+ file.getName();
			PCSFileInfoResponse response = api.uploadFile(file.getPath(), cloudPath, null);
			if (response.status.errorCode == 0) {
				return handler.obtainMessage(202, file.getPath());
			} else {
				return handler.obtainMessage(402, response.status.message);
			}
		} catch (Exception error) {
			return handler.obtainMessage(402, messageOf(error));
		}
	}

	@Override
	protected void onPostExecute(Message result) {
		result.sendToTarget();
	}

	private static String messageOf(Exception error) {
		return (error.getMessage() != null) ? error.getMessage() : error.toString();
	}
}
