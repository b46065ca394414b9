package com.stone.util;

import android.content.Context;
import android.os.Handler;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Uploads one local file in the background into a Dropbox folder under the file's own name,
 * replacing a file of that name. The handler then gets 202 with the local path or 402 with the
 * error message.
 */
public class DropboxUploadFile {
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

	public void execute() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String cloudPath = (cloudFolder.endsWith("/") ? cloudFolder : cloudFolder + "/")
							+ file.getName();
					InputStream in = new FileInputStream(file);
					try {
						api.putFileOverwrite(cloudPath, in, file.length(), null);
					} finally {
						in.close();
					}
					handler.obtainMessage(202, file.getPath()).sendToTarget();
				} catch (Exception error) {
					handler.obtainMessage(402, messageOf(error)).sendToTarget();
				}
			}
		}, "DropboxUploadFile").start();
	}

	private static String messageOf(Exception error) {
		return (error.getMessage() != null) ? error.getMessage() : error.toString();
	}
}
