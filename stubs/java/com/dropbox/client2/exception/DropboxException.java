// Replacement for the Dropbox Android SDK (com.dropbox.client2): the error thrown by DropboxAPI
// when a call fails (unlinked session, missing path, I/O error in the cloud folder).
package com.dropbox.client2.exception;

public class DropboxException extends Exception {

	public DropboxException(String message) {
		super(message);
	}

	public DropboxException(String message, Throwable cause) {
		super(message, cause);
	}
}
