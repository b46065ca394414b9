/*
 * Typed shortcuts over Activity.findViewById, plus EditText helpers that read the caret position,
 * insert or delete at it, or move it to the end, and a view alpha setter gated by API level. The
 * EditText and alpha helpers ignore null views and catch and print any exception instead of
 * propagating it. insertText and deleteText take their position from getEditTextCursorIndex.
 */
package com.stone.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

/**
 *  View操作相关类
 */
public class ViewUtils {

	/**
	 * 通过id取得控件对象
	 * 
	 * @param activity
	 * @param id
	 * @return
	 */
	public static final Button findButtonById(Activity activity, int id) {
		// Returns null when no view has the id. A view of another type at that id makes the cast
		// throw ClassCastException.
		return (Button) activity.findViewById(id);
	}

	public static final TextView findTextViewById(Activity activity, int id) {
		return (TextView) activity.findViewById(id);
	}

	public static final EditText findEditTextById(Activity activity, int id) {
		return (EditText) activity.findViewById(id);
	}

	public static final ImageView findImageViewById(Activity activity, int id) {
		return (ImageView) activity.findViewById(id);
	}

	public static final View findViewById(Activity activity, int id) {
		return activity.findViewById(id);
	}
	
	
	/**
	 * 获取EditText的Cursor Index
	 * @param mEditText
	 * @return
	 */
	public static int getEditTextCursorIndex(EditText mEditText){
		// Stays 0 when the EditText is null.
		int startIndex = 0;
		try {
			if (mEditText != null) {
				startIndex = mEditText.getSelectionStart();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return startIndex;
	}
	
	/**
	 * EditText 在光标处插入指定内容
	 * @param mEditText
	 * @param mText
	 */
	public static void insertText(EditText mEditText, String mText){
		try {
			if (mEditText != null) {
				// Inserts at the caret: "abc" with the caret at 1 and mText "X" becomes "aXbc".
				mEditText.getText().insert(getEditTextCursorIndex(mEditText), mText);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * EditText 删除光标前的一个字符
	 * @param mEditText
	 */
	public static void deleteText(EditText mEditText){
		try {
			if (mEditText != null) {
				if(!TextUtils.isEmpty(mEditText.getText().toString())){
					// Removes the range from caret - 1 up to the caret, the character just before
					// it. "abc" with the caret at 2 becomes "ac".
					mEditText.getText().delete(getEditTextCursorIndex(mEditText) - 1, getEditTextCursorIndex(mEditText));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 设置光标永远显示在文本的最后
	 */
	public static void setEditTextCursorToLast(EditText mEditText) {
		try {
			if (mEditText != null) {
				CharSequence text = mEditText.getText();
				// An EditText's text is Editable, which implements Spannable. Setting the
				// selection to the text length puts the caret after the last character.
				if (text instanceof Spannable) {
					Spannable spanText = (Spannable) text;
					Selection.setSelection(spanText, text.length());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 设置视图的透明度
	 * @param view
	 * @param alpha
	 */
	@SuppressLint("NewApi")
	public static void setViewAlpha(View view, float alpha) {
		try {
			// View.setAlpha exists from API 11, so the SDK_INT > 10 check makes this a no-op on
			// older devices. @SuppressLint silences lint's API-level warning for the call.
			if (view != null && Build.VERSION.SDK_INT > 10) {
				view.setAlpha(alpha);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
