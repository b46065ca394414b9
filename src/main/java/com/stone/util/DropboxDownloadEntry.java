package com.stone.util;

import android.content.Context;
import android.os.Handler;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists one Dropbox folder in the background. The handler then gets 200 with the folder's
 * entries (a List of DropboxAPI.Entry) or 400 with the error message.
 */
public class DropboxDownloadEntry {
	/** The most entries one listing may hold. */
	private static final int FILE_LIMIT = 25000;

	private final Handler handler;
	private final DropboxAPI<AndroidAuthSession> api;
	private final String path;

	public DropboxDownloadEntry(Context context, Handler handler,
			DropboxAPI<AndroidAuthSession> api, String path) {
		this.handler = handler;
		this.api = api;
		this.path = path;
	}

	public void execute() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					DropboxAPI.Entry folder = api.metadata(path, FILE_LIMIT, null, true, null);
					List<DropboxAPI.Entry> entries = (folder.contents == null)
							? new ArrayList<DropboxAPI.Entry>() : folder.contents;
					handler.obtainMessage(200, entries).sendToTarget();
				} catch (Exception error) {
					handler.obtainMessage(400, messageOf(error)).sendToTarget();
				}
			}
		}, "DropboxDownloadEntry").start();
	}

	private static String messageOf(Exception error) {
		return (error.getMessage() != null) ? error.getMessage() : error.toString();
	}
}
