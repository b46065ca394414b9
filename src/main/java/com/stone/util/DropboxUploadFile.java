package com.stone.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Uploads one local file in the background into a Dropbox folder under the file's own name,
 * replacing a file of that name. The handler then gets 202 with the local path or 402 with the
 * error message, on the main thread once the handler that started the upload has returned (the
 * screens start the next upload from that handler and then clear its kind of message).
 */
public class DropboxUploadFile extends AsyncTask<Void, Void, Message> {
	private final Handler handler;
	private final DropboxAPI<AndroidAuthSession> api;
	private final String cloudFolder;
	private final File file;

	public DropboxUploadFile(Context context, Handler handler, DropboxAPI<AndroidAuthSession> api,
			String cloudFolder, File file) {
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
			InputStream in = new FileInputStream(file);
			try {
				api.putFileOverwrite(cloudPath, in, file.length(), null);
			} finally {
				in.close();
			}
			return handler.obtainMessage(202, file.getPath());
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
