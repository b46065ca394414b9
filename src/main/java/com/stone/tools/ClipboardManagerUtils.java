package com.stone.tools;

import android.content.Context;
import android.text.ClipboardManager;

/**
 * @description 剪切板操作工具类
 */
public class ClipboardManagerUtils {
	/**
	 * 获取剪切板数据
	 * 
	 * @param paramContext
	 * @return
	 */
	public static CharSequence getClipboardText(Context paramContext) {
		// The service is cast to the text-only android.text.ClipboardManager, so only plain text
		// is read or written.
		ClipboardManager mClipboard = (ClipboardManager) paramContext
				.getSystemService(Context.CLIPBOARD_SERVICE);
		return mClipboard.getText();
	}

	/**
	 * 设置剪切板数据
	 * 
	 * @param paramText
	 * @param paramContext
	 */
	public static void setClipboardText(Context paramContext,
			CharSequence paramText) {
		ClipboardManager mClipboard = (ClipboardManager) paramContext
				.getSystemService(Context.CLIPBOARD_SERVICE);
		mClipboard.setText(paramText);
	}
}
