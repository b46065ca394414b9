package com.brivato.model;

import java.io.Serializable;

/**
 * One drawing in the cloud drawing list, as the cloud API lists it. Field names follow the
 * API's parameters (id, name, hash, code, password); AppSharedPreferences caches the list as
 * JSON, so every field is a bean property.
 */
public class CloudDrawingInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/** the drawing's id on the server, used to share, delete and get its thumbnail */
	private String id;
	/** file name */
	private String name;
	/** size in bytes */
	private String size;
	/** MD5 of the file */
	private String hash;
	/** share code; empty while the drawing is not shared */
	private String code;
	/** password the share is protected by; empty for none */
	private String password;
	/** upload time */
	private String time;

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

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
