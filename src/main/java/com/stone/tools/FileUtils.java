package com.stone.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import com.brivato.ApplicationStone;
import com.brivato.android.CadFilesActivity;
import com.brivato.model.FileModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * File helpers for the local file screens, the samples and fonts lists and the network disks.
 * Names and extensions are taken from the last part of a path; an extension is returned without
 * its dot and in its own letter case.
 */
public class FileUtils {

	/** Characters a file name cannot hold: path separators, wildcards, quotes, pipes, controls. */
	private static final String FILE_NAME_ILLEGAL_CHARACTERS = "[\\\\/:*?\"<>|\\p{Cntrl}]";

	private static final int COPY_BUFFER_SIZE = 8192;

	public static String getFileExtension(String filePath) {
		return getFileExtension(new File(filePath));
	}

	public static String getFileExtension(File file) {
		String fileName = file.getName();
		int dotIndex = fileName.lastIndexOf('.');
		return dotIndex < 0 ? "" : fileName.substring(dotIndex + 1);
	}

	public static String getFileName(String filePath) {
		return new File(filePath).getName();
	}

	public static String getFileName(File file) {
		return file.getName();
	}

	public static String getFileNameNoExtension(String filePath) {
		String fileName = getFileName(filePath);
		int dotIndex = fileName.lastIndexOf('.');
		return dotIndex < 0 ? fileName : fileName.substring(0, dotIndex);
	}

	public static File getFile(String filePath) {
		return new File(filePath);
	}

	/** False for a null or empty path. */
	public static boolean isFileExist(String filePath) {
		return filePath != null && filePath.length() > 0 && new File(filePath).exists();
	}

	public static boolean isFileExist(File file) {
		return file != null && file.exists();
	}

	/**
	 * The size in bytes of a file; 0 when it does not exist. With includeFolderContents a folder
	 * counts the sizes of everything under it, otherwise a folder's own length is returned.
	 */
	public static long getFileSize(File file, boolean includeFolderContents) {
		if (!file.exists()) {
			return 0;
		}
		if (includeFolderContents && file.isDirectory()) {
			long total = 0;
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					total += getFileSize(child, true);
				}
			}
			return total;
		}
		return file.length();
	}

	public static long getFileSize(String filePath, boolean includeFolderContents) {
		return getFileSize(new File(filePath), includeFolderContents);
	}

	/** Bytes below 1 KB as "n B"; larger sizes in KB, MB or GB with two decimals. */
	public static String formatFileSize(long fileSize) {
		final long kilo = 1024;
		if (fileSize < kilo) {
			return fileSize + " B";
		}
		if (fileSize < kilo * kilo) {
			return String.format(Locale.US, "%.2f KB", fileSize / (double) kilo);
		}
		if (fileSize < kilo * kilo * kilo) {
			return String.format(Locale.US, "%.2f MB", fileSize / (double) (kilo * kilo));
		}
		return String.format(Locale.US, "%.2f GB", fileSize / (double) (kilo * kilo * kilo));
	}

	/** The MD5 of the file's contents in lowercase hex; "" when the file cannot be read. */
	public static String getFileMD5(File file) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			InputStream input = new FileInputStream(file);
			try {
				byte[] buffer = new byte[COPY_BUFFER_SIZE];
				int count;
				while ((count = input.read(buffer)) != -1) {
					digest.update(buffer, 0, count);
				}
			} finally {
				input.close();
			}
			return toHexString(digest.digest());
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/** Lowercase hex of the bytes, two digits each. */
	private static String toHexString(byte[] bytes) {
		StringBuilder builder = new StringBuilder(bytes.length * 2);
		for (byte value : bytes) {
			builder.append(String.format("%02x", value & 0xff));
		}
		return builder.toString();
	}

	/**
	 * The system's mime type for the extension, in any letter case; the match-all type when the
	 * extension is empty or unknown.
	 */
	public static String getFileMimeTypeFromExtension(String fileExtension) {
		String mimeType = null;
		if (fileExtension != null && fileExtension.length() > 0) {
			mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase(Locale.US));
		}
		return mimeType == null ? "*/*" : mimeType;
	}

	public static String getFileMimeTypeFromFile(File file) {
		return getFileMimeTypeFromExtension(getFileExtension(file));
	}

	/** The text with every character a file name cannot hold removed. */
	public static String getFileNameFilter(String text) {
		return text.replaceAll(FILE_NAME_ILLEGAL_CHARACTERS, "");
	}

	/** True when both name the same path; a trailing separator or a doubled one makes no difference. */
	public static boolean isCompareFiles(String filePathFirst, String filePathSecond) {
		if (filePathFirst == null || filePathSecond == null) {
			return false;
		}
		return new File(filePathFirst).getAbsolutePath().equals(new File(filePathSecond).getAbsolutePath());
	}

	/** The device's external storage root, without a trailing separator. */
	public static String getAvailableStorageRoot(Context context) {
		return Environment.getExternalStorageDirectory().getPath();
	}

	/** True when the folder (or file) at the path may be written to. */
	public static boolean getFilePermissionExternalSD(String filePath) {
		return filePath != null && new File(filePath).canWrite();
	}

	/** Adds the folder's files and subfolders to the list, hidden entries (".name") left out. */
	public static void getFileModelListCurrent(File folder, List<FileModel> listFileModels) {
		File[] children = folder.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (!child.isHidden()) {
				listFileModels.add(new FileModel(child));
			}
		}
	}

	/**
	 * Adds every file and folder under the folder, at any depth, whose name holds the search text
	 * in any letter case. Hidden entries are left out and not searched.
	 */
	public static void getFileModelListBySearch(File folder, List<FileModel> listFileModels, String searchText) {
		File[] children = folder.listFiles();
		if (children == null) {
			return;
		}
		String searchLower = searchText.toLowerCase(Locale.getDefault());
		for (File child : children) {
			if (child.isHidden()) {
				continue;
			}
			if (child.getName().toLowerCase(Locale.getDefault()).contains(searchLower)) {
				listFileModels.add(new FileModel(child));
			}
			if (child.isDirectory()) {
				getFileModelListBySearch(child, listFileModels, searchText);
			}
		}
	}

	/**
	 * Sorts in place, folders always before files. Keys: "fileName" (any letter case), "fileDate",
	 * "fileSize", "fileType" (the extension); asc false reverses the order within folders and
	 * within files. Equal entries keep their order.
	 */
	public static void sortFileModelList(List<FileModel> listFileModels, String sortKey, boolean asc) {
		final Comparator<FileModel> byKey;
		if ("fileDate".equals(sortKey)) {
			byKey = new Comparator<FileModel>() {
				public int compare(FileModel first, FileModel second) {
					return Long.compare(first.getFileDate(), second.getFileDate());
				}
			};
		} else if ("fileSize".equals(sortKey)) {
			byKey = new Comparator<FileModel>() {
				public int compare(FileModel first, FileModel second) {
					return Long.compare(first.getFileSize(), second.getFileSize());
				}
			};
		} else if ("fileType".equals(sortKey)) {
			byKey = new Comparator<FileModel>() {
				public int compare(FileModel first, FileModel second) {
					return first.getFileType().compareToIgnoreCase(second.getFileType());
				}
			};
		} else {
			byKey = new Comparator<FileModel>() {
				public int compare(FileModel first, FileModel second) {
					return first.getFileName().compareToIgnoreCase(second.getFileName());
				}
			};
		}
		final int direction = asc ? 1 : -1;
		Collections.sort(listFileModels, new Comparator<FileModel>() {
			public int compare(FileModel first, FileModel second) {
				if (first.isFile() != second.isFile()) {
					return first.isFile() ? 1 : -1;
				}
				return direction * byKey.compare(first, second);
			}
		});
	}

	/**
	 * Sorts list rows in place by the value under the key: numbers (or text that reads as a
	 * number) by value, other text in any letter case, a missing value as "". Rows whose "isDir"
	 * is true come before the others; asc false reverses the order within each group. Equal rows
	 * keep their order.
	 */
	public static void sortArrayList(List<Map<String, Object>> listMap, final String sortKey, boolean asc) {
		final int direction = asc ? 1 : -1;
		Collections.sort(listMap, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> first, Map<String, Object> second) {
				boolean firstIsDir = isDirRow(first);
				if (firstIsDir != isDirRow(second)) {
					return firstIsDir ? -1 : 1;
				}
				return direction * compareValues(first.get(sortKey), second.get(sortKey));
			}
		});
	}

	private static boolean isDirRow(Map<String, Object> row) {
		Object isDir = row.get("isDir");
		return isDir != null && Boolean.parseBoolean(isDir.toString());
	}

	private static int compareValues(Object first, Object second) {
		String firstText = first == null ? "" : first.toString();
		String secondText = second == null ? "" : second.toString();
		Double firstNumber = readNumber(firstText);
		Double secondNumber = readNumber(secondText);
		if (firstNumber != null && secondNumber != null) {
			return Double.compare(firstNumber, secondNumber);
		}
		return firstText.compareToIgnoreCase(secondText);
	}

	private static Double readNumber(String text) {
		try {
			return Double.valueOf(text.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Creates the folder and any missing parents; true when the folder exists afterwards. */
	public static boolean createDir(String folderPath) {
		File folder = new File(folderPath);
		return folder.mkdirs() || folder.isDirectory();
	}

	/**
	 * Copies a file, or a folder with everything in it, into the target folder under the same
	 * name, replacing a file of that name. The target folder is created when missing. False when
	 * the source is missing, the copy fails, or the target lies in the source itself.
	 */
	public static boolean copyFileTo(File source, File targetFolder) {
		if (!source.exists()) {
			return false;
		}
		File target = new File(targetFolder, source.getName());
		String sourcePath = source.getAbsolutePath();
		String targetPath = target.getAbsolutePath();
		if (targetPath.equals(sourcePath) || targetPath.startsWith(sourcePath + File.separator)) {
			return false;
		}
		try {
			copyTo(source, target);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean copyFileTo(String sourcePath, String targetFolderPath) {
		return copyFileTo(new File(sourcePath), new File(targetFolderPath));
	}

	private static void copyTo(File source, File target) throws IOException {
		if (source.isDirectory()) {
			if (!target.isDirectory() && !target.mkdirs()) {
				throw new IOException("cannot create " + target);
			}
			File[] children = source.listFiles();
			if (children != null) {
				for (File child : children) {
					copyTo(child, new File(target, child.getName()));
				}
			}
			return;
		}
		File parent = target.getParentFile();
		if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
			throw new IOException("cannot create " + parent);
		}
		InputStream input = new FileInputStream(source);
		try {
			OutputStream output = new FileOutputStream(target);
			try {
				byte[] buffer = new byte[COPY_BUFFER_SIZE];
				int count;
				while ((count = input.read(buffer)) != -1) {
					output.write(buffer, 0, count);
				}
			} finally {
				output.close();
			}
		} finally {
			input.close();
		}
		target.setLastModified(source.lastModified());
	}

	/**
	 * Moves a file or folder into the target folder under the same name: a rename, or a copy and
	 * delete where a rename cannot reach. False, with nothing moved, when the name is taken there.
	 */
	public static boolean moveFileTo(File source, File targetFolder) {
		File target = new File(targetFolder, source.getName());
		if (!source.exists() || target.exists()) {
			return false;
		}
		if (source.renameTo(target)) {
			return true;
		}
		return copyFileTo(source, targetFolder) && deleteDirOrFile(source.getPath());
	}

	/** Deletes a file (not a folder); true when it was deleted. */
	public static boolean deleteFile(File file) {
		return file.isFile() && file.delete();
	}

	public static boolean deleteFile(String filePath) {
		return deleteFile(new File(filePath));
	}

	/** Deletes a folder with everything in it; true when it is gone. */
	public static boolean deleteDir(File folder) {
		if (!folder.isDirectory()) {
			return false;
		}
		File[] children = folder.listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory()) {
					deleteDir(child);
				} else {
					child.delete();
				}
			}
		}
		return folder.delete();
	}

	/** Deletes a file or a folder with everything in it; true when it was deleted. */
	public static boolean deleteDirOrFile(String filePath) {
		File file = new File(filePath);
		return file.isDirectory() ? deleteDir(file) : deleteFile(file);
	}

	/**
	 * Opens the file: a drawing in the viewer (for a result when requestCode >= 0 and the context
	 * is an activity), any other type with the system's viewer for its mime type. readOnly opens
	 * the drawing without editing. A new drawing (isNew) opens like any other.
	 */
	public static void openFileByApp(Context context, String filePath, boolean readOnly, boolean isNew,
			int requestCode) {
		Intent intent;
		if (ApplicationStone.getInstance().isSupportFileType_Dwg(filePath)) {
			intent = new Intent(context, CadFilesActivity.class);
			intent.putExtra("filePath", filePath);
			intent.putExtra("readOnly", readOnly);
		} else {
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(filePath)), getFileMimeTypeFromFile(new File(filePath)));
		}
		if (context instanceof Activity) {
			if (requestCode >= 0) {
				((Activity) context).startActivityForResult(intent, requestCode);
			} else {
				context.startActivity(intent);
			}
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
