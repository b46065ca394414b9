/*
 * Edits the WebDAV server address, user name and password of one network disk and stores them when
 * saved. onCreate reads the disk name from the intent, and initControl fills the fields from
 * values stored under each key prefix plus that name. The shared click listener either goes back
 * or saves. Saving writes the fields under the same keys, then opens the disk's browsing screen.
 * strNetworkDiskName is the one piece of state that ties reads and writes to a disk, so it must be
 * set before any field is loaded or stored.
 */
package com.brivato.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brivato.ApplicationStone;
import com.gjsglk.gogj.R;
import com.umeng.analytics.MobclickAgent;

/**
 * The server of one WebDAV disk (extra "strNetworkDiskName"): its address, user name and password,
 * kept per disk in ApplicationStone's network disk cache. Saving opens the disk.
 */
public class NetworkDiskWebDAVSettingActivity extends BaseActivity {
	/** Cache keys of a disk's settings; each is followed by the disk's name. */
	static final String CACHE_KEY_WEBDAV_HOST = "WebDAVHost_";
	static final String CACHE_KEY_WEBDAV_USERNAME = "WebDAVUserName_";
	static final String CACHE_KEY_WEBDAV_PASSWORD = "WebDAVPassword_";
	/**
	 * Appended to each key prefix, so a disk named "Office" keeps its host under
	 * "WebDAVHost_Office". With no extra this is null, and string concatenation gives
	 * "WebDAVHost_null".
	 */
	private String strNetworkDiskName;
	private EditText editTextHost;
	private EditText editTextUserName;
	private EditText editTextPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.networkdiskwebdav_setting_activity);
		// Read before initControl, because initControl builds its cache keys and the title from
		// this name.
		strNetworkDiskName = getIntent().getStringExtra("strNetworkDiskName");
		initControl();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The analytics session is opened here and closed in onPause, so the two calls stay paired
		// with the screen's visible time.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initControl() {
		((TextView) findViewById(R.id.textViewHomeTitle)).setText(strNetworkDiskName);
		editTextHost = (EditText) findViewById(R.id.editTextHost);
		editTextUserName = (EditText) findViewById(R.id.editTextUserName);
		editTextPassword = (EditText) findViewById(R.id.editTextPassword);
		ApplicationStone application = ApplicationStone.getInstance();
		editTextHost.setText(application.getCacheNetworkDisk(CACHE_KEY_WEBDAV_HOST + strNetworkDiskName));
		editTextUserName.setText(application.getCacheNetworkDisk(CACHE_KEY_WEBDAV_USERNAME + strNetworkDiskName));
		editTextPassword.setText(application.getCacheNetworkDisk(CACHE_KEY_WEBDAV_PASSWORD + strNetworkDiskName));
		// Both buttons share one listener, which tells them apart by view id.
		findViewById(R.id.buttonBack).setOnClickListener(myClickListener);
		findViewById(R.id.buttonSave).setOnClickListener(myClickListener);
	}

	private View.OnClickListener myClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.buttonBack) {
				ApplicationStone.getInstance().finishActivity();
				// Called after finishing so the leaving screen slides out to the right.
				overridePendingTransition(R.anim.back_lefttoright, R.anim.toright);
			} else if (id == R.id.buttonSave) {
				saveSetting();
			}
		}
	};

	/** Stores the three fields for this disk, then replaces this screen by the disk's. */
	private void saveSetting() {
		ApplicationStone application = ApplicationStone.getInstance();
		application.setCacheNetworkDisk(CACHE_KEY_WEBDAV_HOST + strNetworkDiskName,
				editTextHost.getText().toString().trim());
		application.setCacheNetworkDisk(CACHE_KEY_WEBDAV_USERNAME + strNetworkDiskName,
				editTextUserName.getText().toString().trim());
		application.setCacheNetworkDisk(CACHE_KEY_WEBDAV_PASSWORD + strNetworkDiskName,
				editTextPassword.getText().toString());
		// The keyboard is closed before the screen goes away.
		closeInputMethod();
		application.finishActivity();
		Intent intent = new Intent(this, NetworkDiskWebDAVActivity.class);
		// The same name is passed on, so the disk screen opens the disk whose settings were just
		// stored.
		intent.putExtra("strNetworkDiskName", strNetworkDiskName);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
}
