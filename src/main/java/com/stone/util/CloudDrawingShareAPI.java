package com.stone.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.stone.tools.FileUtils;

import java.io.File;

/**
 * Sharing through the system's share chooser.
 */
public class CloudDrawingShareAPI {
	private Context mContext;

	public CloudDrawingShareAPI(Context context) {
		mContext = context;
	}

	/** Offers the text to any app that takes plain text, in a chooser with the title. */
	public void shareToPublicString(Activity activity, String text, String title) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		activity.startActivity(Intent.createChooser(intent, title));
	}

	/** Offers the file, typed by its extension, to any app that takes it, in a chooser with the title. */
	public void shareToSystem(Activity activity, String filePath, String title) {
		File file = new File(filePath);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(FileUtils.getFileMimeTypeFromFile(file));
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		activity.startActivity(Intent.createChooser(intent, title));
	}
}
