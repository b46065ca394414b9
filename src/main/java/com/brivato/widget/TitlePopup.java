/*
 * Shows a drop-down menu of text items under an anchor view and turns a tap into a command key
 * sent to the native call object. addAction and cleanAction change mActionItems and set mIsDirty.
 * showMenu rebuilds the adapter only when that flag is set, so items must be added before
 * showMenu, and later changes appear only at the next showMenu. A tap dismisses the popup,
 * forwards the item's mKeyId, then notifies the optional listener.
 */
package com.brivato.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gjsglk.gogj.R;
import com.brivato.ApplicationStone;
import com.brivato.android.CadFilesActivity;

import java.util.ArrayList;

public class TitlePopup extends PopupWindow {

	private Context mContext;
	private ListView mListView;
	private ArrayList<TitlePopupItem> mActionItems = new ArrayList<TitlePopupItem>();
	/**
	 * True when mActionItems changed since the adapter was last built; it starts false, so a popup
	 * that never got items never gets an adapter.
	 */
	private boolean mIsDirty;
	private OnItemOnClickListener mItemOnClickListener;

	public TitlePopup(Context context) {
		super(context);
		mContext = context;

		// 设置宽度
		this.setWidth(200);
		// 设置高度
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		// 设置背景透明
		this.setFocusable(true);
		this.setTouchable(true);
		this.setOutsideTouchable(true);
		// A non-null background, together with the outside-touchable flag, lets PopupWindow take
		// touches outside it and dismiss.
		this.setBackgroundDrawable(new BitmapDrawable());

		// 设置布局的响应宽高
		View view = LayoutInflater.from(mContext).inflate(R.layout.title_popup,
				null);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		this.setContentView(view);

		initUI();
	}

	private void initUI() {
		mListView = (ListView) getContentView().findViewById(R.id.title_list);

		// 设置连接事件
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Dismisses before running the command, so the popup closes whatever the calls
				// below do; the item comes from the adapter's getItem, which reads mActionItems at
				// that position.
				dismiss();
				TitlePopupItem actionItem = (TitlePopupItem) parent.getItemAtPosition(position);				
				int keyId=actionItem.mKeyId;
				ApplicationStone.getInstance().getJNIMethodCall().OnClickCommandKeyWord(keyId);	
				// Runs after the key id is sent: the activity hook runs only when an instance
				// exists, then the caller's listener runs if one was set.
				if(CadFilesActivity.instance!=null)
					CadFilesActivity.instance.comdEndDo();
				if(mItemOnClickListener!=null)
					mItemOnClickListener.onItemClick(actionItem, position);
			}
		});
	}

	public void showMenu(View parent) {
		// 把内容填充到列表里
		if (mIsDirty) {
			populateActions();
		}

		// 显示
		showAsDropDown(parent);
	}

	// 设置列表表
	private void populateActions() {
		// Cleared first; the new adapter reads mActionItems directly, so its count matches the
		// list's current size.
		mIsDirty = false;

		// 设置适配器
		mListView.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return mActionItems.size();
			}

			@Override
			public Object getItem(int position) {
				return mActionItems.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView menuitem;
				// Styling is applied only when a row is created; reused rows keep it and only get
				// new text.
				if (convertView == null) {
					menuitem = new TextView(mContext);
					menuitem.setTextColor(mContext.getResources().getColor(
							android.R.color.white));
					menuitem.setTextSize(14);
					menuitem.setLayoutParams(new AbsListView.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
					menuitem.setPadding(0, 15, 0, 15);
					menuitem.setGravity(Gravity.CENTER);
				} else {
					menuitem = (TextView) convertView;
				}

				// 文字
				TitlePopupItem item = mActionItems.get(position);
				// The title is trimmed for display; mTitle must be non-null or toString fails.
				menuitem.setText(item.mTitle.toString().trim());
				return menuitem;
			}
		});
	}

	/**
	 * 增加
	 */
	public void addAction(TitlePopupItem action) {
		if (action != null) {
			mActionItems.add(action);
			mIsDirty = true;
		}
	}

	/**
	 * 清空
	 */
	public void cleanAction() {
		// Clearing an already empty list leaves mIsDirty unchanged, so no rebuild is forced.
		if (!mActionItems.isEmpty()) {
			mActionItems.clear();
			mIsDirty = true;
		}
	}

	/**
	 * 获得具体项
	 */
	public TitlePopupItem getAction(int position) {
		// Out-of-range positions return null instead of throwing; with three items, position 3
		// returns null.
		if (position < 0 || position >= mActionItems.size()) {
			return null;
		}
		return mActionItems.get(position);
	}

	/**
	 * 设置监听事件
	 */
	public void setItemOnClickListener(OnItemOnClickListener listener) {
		this.mItemOnClickListener = listener;
	}

	public interface OnItemOnClickListener {
		public void onItemClick(TitlePopupItem item, int position);
	}
}
