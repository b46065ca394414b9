package com.brivato.model;

import com.stone.tools.DateUtils;
import com.stone.tools.FileUtils;

import java.io.File;

/**
 * One entry of a local folder listing. Path, name, size, date and the file/folder flag are read
 * from the disk once, when the entry is made; the icon is the drawing's thumbnail path, filled in
 * later by the screen that shows the list.
 */
public class FileModel {
	private String filePath;
	private String fileName;
	private String fileIcon = "";
	private long fileSize;
	private long fileDate;
	private boolean file;

	public FileModel(File source) {
		filePath = source.getPath();
		fileName = source.getName();
		file = source.isFile();
		fileSize = file ? source.length() : 0;
		fileDate = source.lastModified();
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileIcon() {
		return fileIcon;
	}

	public void setFileIcon(String fileIcon) {
		this.fileIcon = fileIcon;
	}

	/** Size in bytes; 0 for a folder. */
	public long getFileSize() {
		return fileSize;
	}

	/** Last modified time in milliseconds since the epoch. */
	public long getFileDate() {
		return fileDate;
	}

	/** The extension of the current name, without the dot. */
	public String getFileType() {
		return FileUtils.getFileExtension(fileName);
	}

	public boolean isFile() {
		return file;
	}

	public String getFileSizeShow() {
		return FileUtils.formatFileSize(fileSize);
	}

	public String getFileDateShow() {
		return DateUtils.getTimeStampToStringYYYY_MM_DD_HH_MM_SS_EN(String.valueOf(fileDate));
	}
}
