// Replacement for the Dropbox Android SDK (com.dropbox.client2): told how many bytes of a
// transfer have been copied so far.
package com.dropbox.client2;

public interface ProgressListener {

	void onProgress(long bytes, long total);
}
