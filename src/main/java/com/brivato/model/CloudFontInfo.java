package com.brivato.model;

import java.io.Serializable;

/**
 * One font in the cloud font list, with the fields the cloud API's list answers
 * (Fontmanager/fontlist); AppSharedPreferences caches the list as JSON, so every field is a bean
 * property.
 */
public class CloudFontInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/** the font's id on the server, used to upload its file and to delete it */
	private String id;
	/** font file name */
	private String name;
	/** size in bytes */
	private long size;
	/** MD5 of the file */
	private String hash;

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
}
