// Replacement for the Baidu PCS SDK: told how many bytes of a transfer have been copied so far.
package com.baidu.pcs;

public interface BaiduPCSProgressListener {

	void onProgress(long bytes, long total);
}
