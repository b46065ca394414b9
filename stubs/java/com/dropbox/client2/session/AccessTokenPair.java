// Replacement for the Dropbox Android SDK (com.dropbox.client2): an OAuth 1 access token (key
// and secret) kept by a linked session.
package com.dropbox.client2.session;

public class AccessTokenPair {

	public final String key;
	public final String secret;

	public AccessTokenPair(String key, String secret) {
		this.key = key;
		this.secret = secret;
	}
}
