/*
 * Shows the cached network-disk entries as tappable rows and opens the matching disk browser when
 * a row is tapped. The cached string is split on "&&", and each entry's first character is a digit
 * type code while the rest is the display name. Rows are built in onCreate and rebuilt after a
 * RESULT_OK reply to NETDISK_ADD. Every row, and its delete button, carries the full entry string
 * as its tag, which the shared click listener parses again to pick the target activity and forward
 * this intent's file extras.
 */
package com.brivato.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.debugTools.debugTool;
import com.gjsglk.gogj.R;
import com.brivato.ApplicationStone;
import com.umeng.analytics.MobclickAgent;

/**
 * 上传本地文件
 * 
 */
public class LocalFilesUploadActivity extends BaseActivity {

	private final static String TAG = LocalFilesUploadActivity.class.getSimpleName();
	/**
	 * Request code whose RESULT_OK reply in onActivityResult rebuilds the disk list.
	 */
	private static final int NETDISK_ADD = 11;
	private LinearLayout linearLayoutNetworkDiskList;
	private Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		debugTool.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.localfilesupload_activity);

		// Set before initControl, because getNetworkDiskListShow uses mContext for strings and
		// inflation.
		mContext = this;
		initControl();
		debugTool.i(TAG, "onCreate1");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initControl() {
		debugTool.i(TAG, "initControl");
		findViewById(R.id.buttonBack).setOnClickListener(HomePageClick);
		
		linearLayoutNetworkDiskList = (LinearLayout) findViewById(R.id.linearLayoutNetworkDiskList);

		getNetworkDiskListShow();
		debugTool.i(TAG, "initControl1");
	}

	private void getNetworkDiskListShow() {
		debugTool.i(TAG, "getNetworkDiskListShow");
		if (linearLayoutNetworkDiskList != null) {
			// Clears existing rows first so a rebuild does not add duplicates.
			linearLayoutNetworkDiskList.removeAllViews();
			String strNetdiskList = ApplicationStone.getInstance().getCacheNetworkDisk("NetworkDiskList");
			// For example "0Home&&1Work" gives ["0Home", "1Work"]. An empty cache gives [""],
			// which the isEmpty check below skips.
			String[] arrayNetdiskList = strNetdiskList.split("&&");
			if (arrayNetdiskList != null && arrayNetdiskList.length > 0) {
				for (String strNetdiskTag : arrayNetdiskList) {
					if (!TextUtils.isEmpty(strNetdiskTag)) {
						// Assumes the first character is a decimal digit. With "2Office" the type
						// is 2 and the name is "Office". A non-digit first character makes
						// parseInt throw NumberFormatException.
						int intDiskType = Integer.parseInt(strNetdiskTag.substring(0, 1));
						String strDiskName = strNetdiskTag.substring(1);
						String strTypeName;

						// Any code other than 1 or 2 gets the Dropbox label.
						switch (intDiskType) {
						case 0:
							strTypeName = mContext.getString(R.string.networkdisk_dropbox);
							break;
						case 1:
							strTypeName = mContext.getString(R.string.networkdisk_baidu);
							break;
						case 2:
							strTypeName = mContext.getString(R.string.networkdisk_webdav);
							break;
						default:
							strTypeName = mContext.getString(R.string.networkdisk_dropbox);
							break;
						}

						/* LinearLayout内动态添加内容 */
						if ("zh".equalsIgnoreCase(mLanguage)
								|| !strNetdiskTag.toLowerCase().contains("baidu")) {
							// Reached only when mLanguage is "zh" or the whole entry, name
							// included, does not contain "baidu" in any letter case.
							View viewNetworkDisk = View.inflate(mContext, R.layout.networkdisk_view, null);
							// The unparsed entry string is kept so that onNetworkDiskListShow can
							// recover both the type and the name.
							viewNetworkDisk.setTag(strNetdiskTag);

							((TextView) viewNetworkDisk.findViewById(R.id.textViewNetworkDiskName)).setText(strDiskName);
							((TextView) viewNetworkDisk.findViewById(R.id.textViewNetworkDiskType)).setText(strTypeName);

							viewNetworkDisk.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
							viewNetworkDisk.setOnClickListener(onNetworkDiskListShow);
							// The delete button uses the same listener and the same tag as the
							// row, so tapping it opens the disk like tapping the row.
							viewNetworkDisk.findViewById(R.id.buttonDelete).setOnClickListener(onNetworkDiskListShow);
							viewNetworkDisk.findViewById(R.id.buttonDelete).setTag(strNetdiskTag);

							linearLayoutNetworkDiskList.addView(viewNetworkDisk);
						}
					}
				}
			}
		}
		debugTool.i(TAG, "getNetworkDiskListShow1");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		debugTool.i(TAG, "onActivityResult");

		// Only NETDISK_ADD is handled, and only a RESULT_OK reply refreshes the rows.
		switch (requestCode) {
		case NETDISK_ADD:
			if (resultCode == RESULT_OK) {
				getNetworkDiskListShow();
			}
			break;
		}
		
		debugTool.i(TAG, "onActivityResult1");
	}
	
	private View.OnClickListener onNetworkDiskListShow = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			Intent intent;
			// Parses the tag the same way as getNetworkDiskListShow. Type 2 and any other code
			// match no case, so the tap does nothing.
			String strNetdiskTag = v.getTag().toString();
			int intType = Integer.parseInt(strNetdiskTag.substring(0, 1));
			String strNetworkDiskName = strNetdiskTag.substring(1);

			switch (intType) {
			case 0:
				debugTool.i(TAG, "getNetworkDiskListShow1");
				ApplicationStone.getInstance().finishActivity();

				intent = new Intent(mContext, NetworkDiskDropboxActivity.class);
				intent.putExtra("strNetworkDiskName", strNetworkDiskName);
				// Both file extras are passed on as this activity received them, and each is null
				// if it was absent.
				intent.putExtra("fileOperateType", getIntent().getStringExtra("fileOperateType"));
				intent.putExtra("filePathArray", getIntent().getStringArrayExtra("filePathArray"));
				startActivity(intent);
				// The new screen enters from the right while this one leaves to the left.
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				debugTool.i(TAG, "getNetworkDiskListShow2");
				break;
			case 1:
				debugTool.i(TAG, "getNetworkDiskListShow3");
				ApplicationStone.getInstance().finishActivity();

				intent = new Intent(mContext, NetworkDiskBaiduActivity.class);
				intent.putExtra("strNetworkDiskName", strNetworkDiskName);
				intent.putExtra("fileOperateType", getIntent().getStringExtra("fileOperateType"));
				intent.putExtra("filePathArray", getIntent().getStringArrayExtra("filePathArray"));
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				debugTool.i(TAG, "getNetworkDiskListShow4");
				break;
			}
		}
	};
	
	// 监听器，监听返回按钮
	private View.OnClickListener HomePageClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.buttonBack:
				debugTool.i(TAG, "buttonBack");
				ApplicationStone.getInstance().finishActivity();

				// Plays the reverse slide of the transition used when opening a disk.
				overridePendingTransition(R.anim.back_lefttoright, R.anim.toright);
				debugTool.i(TAG, "buttonBack1");
				break;
			}
		}
	};
}
