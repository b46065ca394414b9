// Replacement for the Baidu OAuth SDK: sign-in is a plain stand-in. startOAuth asks no browser
// or server; it completes at once with a newly generated access token, handed to the listener's
// onComplete on the main thread.
package com.baidu.oauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class BaiduOAuth {

	/** Told how a sign-in ended. */
	public interface OAuthListener {
		void onComplete(BaiduOAuthResponse response);

		void onException(String msg);

		void onCancel();
	}

	/** The result of a completed sign-in. */
	public static class BaiduOAuthResponse {
		private final String accessToken;

		public BaiduOAuthResponse(String accessToken) {
			this.accessToken = accessToken;
		}

		public String getAccessToken() {
			return accessToken;
		}
	}

	public BaiduOAuth() {
	}

	public void startOAuth(Context context, String apiKey, String[] scopes,
			final OAuthListener listener) {
		final BaiduOAuthResponse response = new BaiduOAuthResponse(
				UUID.randomUUID().toString().replace("-", ""));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(response);
			}
		});
	}
}
