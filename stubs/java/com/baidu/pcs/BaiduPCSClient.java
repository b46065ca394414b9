// Replacement for the Baidu PCS SDK client: lists, downloads and uploads for real on a folder of
// this machine that stands for the cloud. That folder is the system property "baidu.root", by
// default java.io.tmpdir + "/baidu-cloud"; it is read on every call and created when missing.
// Cloud paths are "/" for the root and "/a/b" below it. Every call needs an access token first.
package com.baidu.pcs;

import com.baidu.pcs.BaiduPCSActionInfo.PCSCommonFileInfo;
import com.baidu.pcs.BaiduPCSActionInfo.PCSFileInfoResponse;
import com.baidu.pcs.BaiduPCSActionInfo.PCSListInfoResponse;
import com.baidu.pcs.BaiduPCSActionInfo.PCSSimpleResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BaiduPCSClient {

	public static final String ROOT_PROPERTY = "baidu.root";

	public static final int ERROR_NONE = 0;
	public static final int ERROR_NO_ACCESS_TOKEN = 1;
	public static final int ERROR_NOT_FOUND = 2;
	public static final int ERROR_WRONG_TYPE = 3;
	public static final int ERROR_IO = 4;

	private volatile String accessToken;

	public BaiduPCSClient() {
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getAccessToken() {
		return accessToken;
	}

	/**
	 * Lists the folder at path, ordered by orderBy ("name", "time" or "size") in order ("asc" or
	 * "desc").
	 */
	public PCSListInfoResponse list(String path, String orderBy, String order) {
		PCSListInfoResponse response = new PCSListInfoResponse();
		String cloudPath = normalize(path);
		File folder = fileOf(cloudPath);
		response.status = check(cloudPath, folder, true);
		if (response.status.errorCode != ERROR_NONE) {
			return response;
		}
		File[] children = folder.listFiles();
		if (children == null) {
			response.status = new PCSSimpleResponse(ERROR_IO, "Cannot read folder " + cloudPath);
			return response;
		}
		List<PCSCommonFileInfo> list = new ArrayList<PCSCommonFileInfo>();
		for (File child : children) {
			list.add(infoOf(childPath(cloudPath, child.getName()), child));
		}
		Comparator<PCSCommonFileInfo> comparator;
		if ("time".equalsIgnoreCase(orderBy)) {
			comparator = Comparator.comparingLong(info -> info.mTime);
		} else if ("size".equalsIgnoreCase(orderBy)) {
			comparator = Comparator.comparingLong(info -> info.size);
		} else {
			comparator = Comparator.comparing(info -> info.path);
		}
		if ("desc".equalsIgnoreCase(order)) {
			comparator = comparator.reversed();
		}
		Collections.sort(list, comparator);
		response.list = list;
		return response;
	}

	/** Copies the cloud file at cloudPath to the local file localPath. */
	public PCSSimpleResponse downloadFileFromStream(String cloudPath, String localPath,
			BaiduPCSProgressListener listener) {
		String path = normalize(cloudPath);
		File source = fileOf(path);
		PCSSimpleResponse status = check(path, source, false);
		if (status.errorCode != ERROR_NONE) {
			return status;
		}
		File target = new File(localPath);
		try {
			copy(source, target, listener);
		} catch (IOException error) {
			target.delete();
			return new PCSSimpleResponse(ERROR_IO, "Download of " + path + " failed: "
					+ error.getMessage());
		}
		return new PCSSimpleResponse(ERROR_NONE, "");
	}

	/**
	 * Copies the local file localPath to the cloud file cloudPath, replacing any file there;
	 * missing parent folders are made.
	 */
	public PCSFileInfoResponse uploadFile(String localPath, String cloudPath,
			BaiduPCSProgressListener listener) {
		PCSFileInfoResponse response = new PCSFileInfoResponse();
		String path = normalize(cloudPath);
		File source = new File(localPath);
		File target = fileOf(path);
		if (accessToken == null || accessToken.length() == 0) {
			response.status = new PCSSimpleResponse(ERROR_NO_ACCESS_TOKEN, "No access token");
			return response;
		}
		if (!source.isFile()) {
			response.status = new PCSSimpleResponse(ERROR_NOT_FOUND, "Local file not found: "
					+ localPath);
			return response;
		}
		if (target.isDirectory()) {
			response.status = new PCSSimpleResponse(ERROR_WRONG_TYPE, "Path is a folder: " + path);
			return response;
		}
		File parent = target.getParentFile();
		if (!parent.isDirectory() && !parent.mkdirs()) {
			response.status = new PCSSimpleResponse(ERROR_IO, "Cannot make folder for " + path);
			return response;
		}
		try {
			copy(source, target, listener);
		} catch (IOException error) {
			target.delete();
			response.status = new PCSSimpleResponse(ERROR_IO, "Upload of " + path + " failed: "
					+ error.getMessage());
			return response;
		}
		response.status = new PCSSimpleResponse(ERROR_NONE, "");
		response.commonFileInfo = infoOf(path, target);
		return response;
	}

	/** The folder that stands for the cloud, made when missing. */
	public static File cloudRoot() {
		File root = new File(System.getProperty(ROOT_PROPERTY,
				System.getProperty("java.io.tmpdir") + "/baidu-cloud"));
		root.mkdirs();
		return root;
	}

	private PCSSimpleResponse check(String cloudPath, File file, boolean folder) {
		if (accessToken == null || accessToken.length() == 0) {
			return new PCSSimpleResponse(ERROR_NO_ACCESS_TOKEN, "No access token");
		}
		if (!file.exists()) {
			return new PCSSimpleResponse(ERROR_NOT_FOUND, "Path not found: " + cloudPath);
		}
		if (file.isDirectory() != folder) {
			return new PCSSimpleResponse(ERROR_WRONG_TYPE, (folder ? "Not a folder: "
					: "Path is a folder: ") + cloudPath);
		}
		return new PCSSimpleResponse(ERROR_NONE, "");
	}

	private static String normalize(String path) {
		String cloudPath = (path == null) ? "/" : path.trim();
		if (!cloudPath.startsWith("/")) {
			cloudPath = "/" + cloudPath;
		}
		while (cloudPath.length() > 1 && cloudPath.endsWith("/")) {
			cloudPath = cloudPath.substring(0, cloudPath.length() - 1);
		}
		return cloudPath;
	}

	private static String childPath(String folderPath, String name) {
		return folderPath.equals("/") ? "/" + name : folderPath + "/" + name;
	}

	private static File fileOf(String cloudPath) {
		return cloudPath.equals("/") ? cloudRoot() : new File(cloudRoot(), cloudPath.substring(1));
	}

	private static PCSCommonFileInfo infoOf(String cloudPath, File file) {
		PCSCommonFileInfo info = new PCSCommonFileInfo();
		info.path = cloudPath;
		info.isDir = file.isDirectory();
		info.mTime = file.lastModified();
		info.size = info.isDir ? 0 : file.length();
		return info;
	}

	private static void copy(File source, File target, BaiduPCSProgressListener listener)
			throws IOException {
		long total = source.length();
		InputStream in = new FileInputStream(source);
		try {
			OutputStream out = new FileOutputStream(target);
			try {
				byte[] buffer = new byte[8192];
				long copied = 0;
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
					copied += count;
					if (listener != null) {
						listener.onProgress(copied, total);
					}
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
}
