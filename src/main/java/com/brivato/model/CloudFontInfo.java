package com.brivato.model;

import java.io.Serializable;

/**
 * One font in the cloud font list, as the cloud API lists it. Field names follow the API's
 * parameters (id, name, size, hash); AppSharedPreferences caches the list as JSON, so every
 * field is a bean property.
 */
public class CloudFontInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/** the font's id on the server, used to upload its file and to delete it */
	private String id;
	/** font file name */
	private String name;
	/** size in bytes */
	private String size;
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

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}
}
