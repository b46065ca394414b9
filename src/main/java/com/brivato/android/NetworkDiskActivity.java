package com.brivato.android;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brivato.ApplicationStone;
import com.gjsglk.gogj.R;
import com.stone.tools.FileUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * Adds a network disk: the user picks its type and gives it a name. The disk is appended to
 * ApplicationStone's "NetworkDiskList" cache as "&&" + type digit + name, and the screen returns
 * RESULT_OK with "NetworkDiskType" (0 Dropbox, 1 Baidu, 2 WebDAV) and "NetworkDiskName". Baidu is
 * offered only where the language is Chinese, as the start screen lists it only there.
 */
public class NetworkDiskActivity extends BaseActivity {
	private static final int DISK_TYPE_DROPBOX = 0;
	private static final int DISK_TYPE_BAIDU = 1;
	private static final int DISK_TYPE_WEBDAV = 2;
	private View viewNetworkDiskAll;
	private View viewNetworkDiskAdd;
	private TextView textViewNetworkDiskType;
	private EditText editTextDiskName;
	/** The type chosen on the first step; -1 while none is chosen. */
	private int intDiskType = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.networkdisk_activity);
		initControl();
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
		viewNetworkDiskAll = findViewById(R.id.viewNetworkDiskAll);
		viewNetworkDiskAdd = findViewById(R.id.viewNetworkDiskAdd);
		textViewNetworkDiskType = (TextView) findViewById(R.id.textViewNetworkDiskType);
		editTextDiskName = (EditText) findViewById(R.id.editTextDiskName);
		findViewById(R.id.buttonBack).setOnClickListener(myClickListener);
		findViewById(R.id.buttonAdd).setOnClickListener(myClickListener);
		findViewById(R.id.linearLayoutDropbox).setOnClickListener(myClickListener);
		findViewById(R.id.linearLayoutBaidu).setOnClickListener(myClickListener);
		findViewById(R.id.linearLayoutWebDAV).setOnClickListener(myClickListener);
		if (!"zh".equalsIgnoreCase(mLanguage)) {
			findViewById(R.id.linearLayoutBaidu).setVisibility(View.GONE);
		}
	}

	private View.OnClickListener myClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.buttonBack) {
				// On the name step Back returns to the choice of type; on the choice it leaves.
				if (viewNetworkDiskAdd.getVisibility() == View.VISIBLE) {
					viewNetworkDiskAdd.setVisibility(View.GONE);
					viewNetworkDiskAll.setVisibility(View.VISIBLE);
					closeInputMethod();
				} else {
					ApplicationStone.getInstance().finishActivity();
					overridePendingTransition(R.anim.back_lefttoright, R.anim.toright);
				}
			} else if (id == R.id.linearLayoutDropbox) {
				showNameStep(DISK_TYPE_DROPBOX, R.string.networkdisk_dropbox);
			} else if (id == R.id.linearLayoutBaidu) {
				showNameStep(DISK_TYPE_BAIDU, R.string.networkdisk_baidu);
			} else if (id == R.id.linearLayoutWebDAV) {
				showNameStep(DISK_TYPE_WEBDAV, R.string.networkdisk_webdav);
			} else if (id == R.id.buttonAdd) {
				addNetworkDisk();
			}
		}
	};

	private void showNameStep(int diskType, int typeNameId) {
		intDiskType = diskType;
		textViewNetworkDiskType.setText(getString(typeNameId));
		editTextDiskName.setText("");
		viewNetworkDiskAll.setVisibility(View.GONE);
		viewNetworkDiskAdd.setVisibility(View.VISIBLE);
	}

	/**
	 * Refuses an empty name and a name that a disk of the same type already has (ignoring case, as
	 * the start screen's delete matches entries), otherwise stores the disk and returns it.
	 */
	private void addNetworkDisk() {
		String strDiskName = FileUtils.getFileNameFilter(editTextDiskName.getText().toString()).trim();
		if (TextUtils.isEmpty(strDiskName)) {
			ApplicationStone.getInstance().showToastPublic(getString(R.string.toast_fileinput));
			return;
		}
		String strNetworkDiskTag = intDiskType + strDiskName;
		String strNetworkDiskList = ApplicationStone.getInstance().getCacheNetworkDisk("NetworkDiskList");
		for (String strTag : strNetworkDiskList.split("&&")) {
			if (strTag.equalsIgnoreCase(strNetworkDiskTag)) {
				ApplicationStone.getInstance().showToastPublic(getString(R.string.toast_nameexist));
				return;
			}
		}
		ApplicationStone.getInstance().setCacheNetworkDisk("NetworkDiskList",
				strNetworkDiskList + "&&" + strNetworkDiskTag);
		closeInputMethod();
		Intent data = new Intent();
		data.putExtra("NetworkDiskType", intDiskType);
		data.putExtra("NetworkDiskName", strDiskName);
		setResult(RESULT_OK, data);
		ApplicationStone.getInstance().finishActivity();
		overridePendingTransition(R.anim.back_lefttoright, R.anim.toright);
	}
}
