// Replacement for the Baidu PCS SDK: the answers of BaiduPCSClient. Each carries a status whose
// errorCode is 0 when the call succeeded; otherwise message says what went wrong.
package com.baidu.pcs;

import java.util.List;

public class BaiduPCSActionInfo {

	/** One file or folder of the cloud. */
	public static class PCSCommonFileInfo {
		/** Cloud path, e.g. "/apps/Name/a.dwg". */
		public String path;
		public boolean isDir;
		/** Last change, in milliseconds since 1970, as the Baidu screen shows it. */
		public long mTime;
		/** Size in bytes; 0 for a folder. */
		public long size;
	}

	/** How a call ended: errorCode 0 is success. */
	public static class PCSSimpleResponse {
		public int errorCode;
		public String message;

		public PCSSimpleResponse(int errorCode, String message) {
			this.errorCode = errorCode;
			this.message = message;
		}
	}

	/** The answer of list: the folder's children when status.errorCode is 0. */
	public static class PCSListInfoResponse {
		public PCSSimpleResponse status;
		public List<PCSCommonFileInfo> list;
	}

	/** The answer of uploadFile: the written file when status.errorCode is 0. */
	public static class PCSFileInfoResponse {
		public PCSSimpleResponse status;
		public PCSCommonFileInfo commonFileInfo;
	}
}
