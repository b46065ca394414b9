package com.brivato.model;

import java.io.Serializable;

/**
 * One drawing in the cloud drawing list, with the fields the cloud API's list answers
 * (Filemanager/filelist); AppSharedPreferences caches the list as JSON, so every field is a bean
 * property.
 */
public class CloudDrawingInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/** the drawing's id on the server, used to delete it and get its thumbnail */
	private String id;
	/** file name */
	private String name;
	/** size in bytes */
	private long size;
	/** MD5 of the file */
	private String hash;
	/** upload time */
	private String time;
	/** share id from renewshare, which sharefile takes; empty when none */
	private String shareId;
	/** share code, which downloadfile and cancelshare take; empty while the drawing is not shared */
	private String code;
	/** password the share is protected by; empty for none */
	private String password;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getShareId() {
		return shareId;
	}

	public void setShareId(String shareId) {
		this.shareId = shareId;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
