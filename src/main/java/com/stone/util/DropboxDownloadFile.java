/*
 * Each call to execute starts one new thread, named after the class, that does the whole transfer,
 * so execute returns at once and the result arrives later as a message on the handler's looper.
 * The local name comes from the cloud path's last segment, the file is written through a stream
 * the library fills, and every outcome ends in exactly one message. The fields are set once in the
 * constructor and only read afterwards.
 */
package com.stone.util;

import android.content.Context;
import android.os.Handler;

import com.brivato.ApplicationStone;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.ProgressListener;
import com.dropbox.client2.android.AndroidAuthSession;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Downloads one Dropbox file in the background into the disk's local folder
 * (ApplicationStone.getAppDropboxPathChild(diskName) plus the file's name). The handler then gets
 * 201 with the local path or 401 with the error message; a failed download leaves no local file.
 */
public class DropboxDownloadFile {
	private final Handler handler;
	private final DropboxAPI<AndroidAuthSession> api;
	private final String cloudPath;
	private final String diskName;
	private final ProgressListener progressListener;

	public DropboxDownloadFile(Context context, Handler handler, DropboxAPI<AndroidAuthSession> api,
			String cloudPath, String diskName, ProgressListener progressListener) {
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
				// Declared outside the try so the catch can delete a partly written file; it stays
				// null when the failure comes before the File is built, and then there is nothing
				// to delete.
				File localFile = null;
				try {
					// Keeps the text after the last '/': "/plans/a.dwg" gives "a.dwg"; with no
					// slash lastIndexOf is -1, so the whole path is kept; a trailing slash gives
					// an empty name.
					String fileName = cloudPath.substring(cloudPath.lastIndexOf('/') + 1);
					localFile = new File(ApplicationStone.getInstance().getAppDropboxPathChild(diskName)
							+ fileName);
					// FileOutputStream creates the file or truncates an existing one of the same
					// name.
					OutputStream out = new FileOutputStream(localFile);
					try {
						api.getFile(cloudPath, null, out, progressListener);
					} finally {
						// Closing in finally releases the file before the success message or the
						// delete; a failing close also ends in the catch.
						out.close();
					}
					handler.obtainMessage(201, localFile.getPath()).sendToTarget();
				} catch (Exception error) {
					if (localFile != null) {
						localFile.delete();
					}
					handler.obtainMessage(401, messageOf(error)).sendToTarget();
				}
			}
		}, "DropboxDownloadFile").start();
	}

	/**
	 * Falls back to toString when the exception has no message, so the handler never receives a
	 * null text.
	 */
	private static String messageOf(Exception error) {
		return (error.getMessage() != null) ? error.getMessage() : error.toString();
	}
}
