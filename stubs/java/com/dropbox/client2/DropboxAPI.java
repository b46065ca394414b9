// Replacement for the Dropbox Android SDK (com.dropbox.client2): the file calls of a linked
// session, done for real on a folder of this machine that stands for the cloud. That folder is
// the system property "dropbox.root", by default java.io.tmpdir + "/dropbox-cloud"; it is read
// on every call and created when missing. Cloud paths are "/" for the root and "/a/b" below it.
// Revisions and hashes are not kept: the rev and hash arguments are accepted and ignored.
package com.dropbox.client2;

import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DropboxAPI<SESS_T extends AndroidAuthSession> {

	public static final String ROOT_PROPERTY = "dropbox.root";

	private final SESS_T session;

	/** One file or folder of the cloud. */
	public static class Entry {
		/** Size in bytes; 0 for a folder. */
		public long bytes;
		/** Size for people, e.g. "2.5 KB". */
		public String size;
		/** Cloud path, "/" for the root. */
		public String path;
		public boolean isDir;
		/** "folder" or "page_white". */
		public String icon;
		/** Last change, in the form RESTUtility.parseDate reads. */
		public String modified;
		/** Guessed from the extension; null for a folder. */
		public String mimeType;
		/** The folder's children when listed, otherwise null. */
		public List<Entry> contents;

		/** The last part of the path; "" for the root. */
		public String fileName() {
			int index = path.lastIndexOf('/');
			return (index < 0) ? path : path.substring(index + 1);
		}
	}

	public DropboxAPI(SESS_T session) {
		this.session = session;
	}

	public SESS_T getSession() {
		return session;
	}

	/**
	 * Describes the file or folder at path; with list true a folder's children come in
	 * contents.
	 *
	 * @throws DropboxException when the session is not linked, the path does not exist, or the
	 *             folder holds more than fileLimit entries
	 */
	public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev)
			throws DropboxException {
		checkLinked();
		String cloudPath = normalize(path);
		File file = existingFile(cloudPath);
		Entry entry = entryOf(cloudPath, file);
		if (list && file.isDirectory()) {
			File[] children = file.listFiles();
			if (children == null) {
				throw new DropboxException("Cannot read folder " + cloudPath);
			}
			if (children.length > fileLimit) {
				throw new DropboxException("Folder " + cloudPath + " holds more than " + fileLimit
						+ " entries");
			}
			Arrays.sort(children);
			entry.contents = new ArrayList<Entry>();
			for (File child : children) {
				entry.contents.add(entryOf(childPath(cloudPath, child.getName()), child));
			}
		}
		return entry;
	}

	/**
	 * Copies the cloud file at path to out and returns its description.
	 *
	 * @throws DropboxException when the session is not linked, the path is missing or a folder,
	 *             or the copy fails
	 */
	public Entry getFile(String path, String rev, OutputStream out, ProgressListener listener)
			throws DropboxException {
		checkLinked();
		String cloudPath = normalize(path);
		File file = existingFile(cloudPath);
		if (file.isDirectory()) {
			throw new DropboxException("Path is a folder: " + cloudPath);
		}
		try {
			InputStream in = new FileInputStream(file);
			try {
				copy(in, out, file.length(), listener);
			} finally {
				in.close();
			}
		} catch (IOException error) {
			throw new DropboxException("Download of " + cloudPath + " failed: " + error.getMessage(),
					error);
		}
		return entryOf(cloudPath, file);
	}

	/**
	 * Writes length bytes from in to the cloud file at path, replacing any file there; missing
	 * parent folders are made.
	 *
	 * @throws DropboxException when the session is not linked, the path is a folder, the stream
	 *             ends early or the write fails
	 */
	public Entry putFileOverwrite(String path, InputStream in, long length,
			ProgressListener listener) throws DropboxException {
		checkLinked();
		String cloudPath = normalize(path);
		File file = fileOf(cloudPath);
		if (file.isDirectory()) {
			throw new DropboxException("Path is a folder: " + cloudPath);
		}
		File parent = file.getParentFile();
		if (!parent.isDirectory() && !parent.mkdirs()) {
			throw new DropboxException("Cannot make folder for " + cloudPath);
		}
		try {
			OutputStream out = new FileOutputStream(file);
			long copied;
			try {
				copied = copy(in, out, length, listener);
			} finally {
				out.close();
			}
			if (copied < length) {
				file.delete();
				throw new DropboxException("Upload of " + cloudPath + " ended after " + copied
						+ " of " + length + " bytes");
			}
		} catch (IOException error) {
			file.delete();
			throw new DropboxException("Upload of " + cloudPath + " failed: " + error.getMessage(),
					error);
		}
		return entryOf(cloudPath, file);
	}

	/** The folder that stands for the cloud, made when missing. */
	public static File cloudRoot() {
		File root = new File(System.getProperty(ROOT_PROPERTY,
				System.getProperty("java.io.tmpdir") + "/dropbox-cloud"));
		root.mkdirs();
		return root;
	}

	private void checkLinked() throws DropboxException {
		if (session == null || !session.isLinked()) {
			throw new DropboxException("Session is not linked");
		}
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

	private static File existingFile(String cloudPath) throws DropboxException {
		File file = fileOf(cloudPath);
		if (!file.exists()) {
			throw new DropboxException("Path not found: " + cloudPath);
		}
		return file;
	}

	private static Entry entryOf(String cloudPath, File file) {
		Entry entry = new Entry();
		entry.path = cloudPath;
		entry.isDir = file.isDirectory();
		entry.bytes = entry.isDir ? 0 : file.length();
		entry.size = sizeText(entry.bytes);
		entry.icon = entry.isDir ? "folder" : "page_white";
		entry.modified = RESTUtility.formatDate(new Date(file.lastModified()));
		entry.mimeType = entry.isDir ? null : mimeTypeOf(file.getName());
		return entry;
	}

	private static String sizeText(long bytes) {
		if (bytes < 1024) {
			return bytes + " bytes";
		}
		String[] units = { "KB", "MB", "GB", "TB" };
		double value = bytes;
		int unit = -1;
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		return String.format(Locale.US, "%.1f %s", value, units[unit]);
	}

	private static String mimeTypeOf(String name) {
		int dot = name.lastIndexOf('.');
		String extension = (dot < 0) ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
		switch (extension) {
			case "dwg":
				return "image/vnd.dwg";
			case "dxf":
				return "image/vnd.dxf";
			case "pdf":
				return "application/pdf";
			case "ttf":
				return "font/ttf";
			case "bmp":
				return "image/bmp";
			default:
				String guessed = URLConnection.guessContentTypeFromName(name);
				return (guessed == null) ? "application/octet-stream" : guessed;
		}
	}

	private static long copy(InputStream in, OutputStream out, long total,
			ProgressListener listener) throws IOException {
		byte[] buffer = new byte[8192];
		long copied = 0;
		while (copied < total) {
			int count = in.read(buffer, 0, (int) Math.min(buffer.length, total - copied));
			if (count == -1) {
				break;
			}
			out.write(buffer, 0, count);
			copied += count;
			if (listener != null) {
				listener.onProgress(copied, total);
			}
		}
		out.flush();
		return copied;
	}
}
