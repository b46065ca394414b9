// Replacement for the Dropbox Android SDK (com.dropbox.client2): the session that holds the
// access token. Sign-in is a plain stand-in: startOAuth2Authentication completes at once with a
// newly generated token, so authenticationSuccessful() is then true and finishAuthentication()
// links the session with it. No browser or server is involved.
package com.dropbox.client2.android;

import android.content.Context;

import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;

import java.util.UUID;

public class AndroidAuthSession {

	private final AppKeyPair appKeyPair;
	private volatile String oauth2AccessToken;
	private volatile AccessTokenPair accessTokenPair;
	/** The token of a sign-in that has completed and is not finished yet. */
	private volatile String pendingAccessToken;

	public AndroidAuthSession(AppKeyPair appKeyPair) {
		this.appKeyPair = appKeyPair;
	}

	public AppKeyPair getAppKeyPair() {
		return appKeyPair;
	}

	public boolean isLinked() {
		return oauth2AccessToken != null || accessTokenPair != null;
	}

	/** Starts a sign-in, which the stand-in completes at once with a generated token. */
	public void startOAuth2Authentication(Context context) {
		pendingAccessToken = UUID.randomUUID().toString().replace("-", "");
	}

	/** True after a sign-in has completed and until finishAuthentication takes its token. */
	public boolean authenticationSuccessful() {
		return pendingAccessToken != null;
	}

	/**
	 * Links the session with the token of the completed sign-in and returns it.
	 *
	 * @throws IllegalStateException when no sign-in has completed
	 */
	public String finishAuthentication() throws IllegalStateException {
		String token = pendingAccessToken;
		if (token == null) {
			throw new IllegalStateException("No completed authentication to finish");
		}
		pendingAccessToken = null;
		oauth2AccessToken = token;
		return token;
	}

	/** Forgets every token this session holds. */
	public void unlink() {
		oauth2AccessToken = null;
		accessTokenPair = null;
		pendingAccessToken = null;
	}

	public String getOAuth2AccessToken() {
		return oauth2AccessToken;
	}

	public void setOAuth2AccessToken(String accessToken) {
		this.oauth2AccessToken = accessToken;
	}

	public AccessTokenPair getAccessTokenPair() {
		return accessTokenPair;
	}

	public void setAccessTokenPair(AccessTokenPair accessTokenPair) {
		this.accessTokenPair = accessTokenPair;
	}
}
