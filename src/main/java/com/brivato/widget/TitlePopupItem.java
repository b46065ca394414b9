/*
 * Holds one TitlePopup menu entry: the shown title and the key id sent on tap; only the
 * four-argument constructor sets mKeyId, and the others leave it 0.
 */
package com.brivato.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class TitlePopupItem {
	/** 文字 */
	public CharSequence mTitle;

	public int mKeyId;

	public TitlePopupItem(Drawable icon, CharSequence title) {
		mTitle = title;
	}

	public TitlePopupItem(Context context, int resId) {
		mTitle = context.getResources().getText(resId);
	}

	public TitlePopupItem(Context context, CharSequence title, int iKeyId, int resId) {
		mTitle = title;
		mKeyId = iKeyId;
	}
}
