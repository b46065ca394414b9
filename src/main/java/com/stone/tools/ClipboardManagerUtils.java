/*
 * Reads and replaces the system clipboard's text through the text-only ClipboardManager. The
 * service is looked up from the given Context on every call, so no state is kept between calls.
 */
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
	 * @param context
	 * @return
	 */
	public static CharSequence getClipboardText(Context context) {
		// The cast works because the clipboard service object extends this older text
		// ClipboardManager class.
		ClipboardManager clipboard = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		return clipboard.getText();
	}

	/**
	 * 设置剪切板数据
	 * 
	 * @param text
	 * @param context
	 */
	public static void setClipboardText(Context context,
			CharSequence text) {
		ClipboardManager clipboard = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(text);
	}
}
