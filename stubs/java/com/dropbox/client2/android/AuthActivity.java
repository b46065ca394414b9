// Stand-in for the Dropbox Android SDK's sign-in screen (com.dropbox.client2.android.AuthActivity),
// which the manifest declares for the "db-" + app key scheme that a browser sign-in returns
// through. Here sign-in completes inside AndroidAuthSession without a browser, so this screen has
// nothing to do: it finishes at once.
package com.dropbox.client2.android;

import android.app.Activity;
import android.os.Bundle;

public class AuthActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
