/*
 * Holds one activity or column entry as plain mutable fields with getters and setters, and renders
 * itself as JSON text through fastjson when printed or logged. It implements Serializable so it
 * can go wherever Java serialization is required; every field is a String or an int, and both
 * serialize.
 */
package com.brivato.model;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

public class ModelActivityData implements Serializable {
	/**
	 * Fixed at 1 so copies serialized earlier still read back after compatible field changes;
	 * changing it makes old serialized copies fail to load with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 交互式Id
	 */
	private String id;
	/**
	 * 标题
	 */
	private String column_name;
	/**
	 * 内容
	 */
	private String column_content;
	/**
	 *关联id
	 */
	private String column_link;
	/**
	 * 是否分享，1 分享多有人， 2 单个分享，0 不分享
	 */ 
	private int column_flag;
	/**
	 * 栏目缓存源
	 */
	private String column_buffer;
	/**
	 * 类型
	 */
	private String type;
	/**
	 *图片地址
	 */
	private String pic_url;
	/**
	 * 用于记录活动的最新状态
	 */
	private int activityNewStatus = 0;
	
	//是否首页入口
	private String  is_index;
	
	private String pic_background;
	
	/**
	 * Kept as text, so comparing two values as strings puts "10" before "9"; parse to a number
	 * first when a numeric order is needed.
	 */
	private String sort;
	
	@Override
	public String toString() {
		// fastjson builds the string from the public getters, so a new field appears here only
		// once it has a getter; a null String field is left out of the output by default.
		return JSON.toJSONString(this);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getColumn_name() {
		return column_name;
	}

	public void setColumn_name(String column_name) {
		this.column_name = column_name;
	}

	public String getColumn_content() {
		return column_content;
	}

	public void setColumn_content(String column_content) {
		this.column_content = column_content;
	}

	public String getColumn_link() {
		return column_link;
	}

	public void setColumn_link(String column_link) {
		this.column_link = column_link;
	}

	public int getColumn_flag() {
		return column_flag;
	}

	public void setColumn_flag(int column_flag) {
		this.column_flag = column_flag;
	}

	public String getColumn_buffer() {
		return column_buffer;
	}

	public void setColumn_buffer(String column_buffer) {
		this.column_buffer = column_buffer;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	public int getActivityNewStatus() {
		return activityNewStatus;
	}

	public void setActivityNewStatus(int activityNewStatus) {
		this.activityNewStatus = activityNewStatus;
	}

	public String getIs_index() {
		return is_index;
	}

	public void setIs_index(String is_index) {
		this.is_index = is_index;
	}

	public String getPic_background() {
		return pic_background;
	}

	public void setPic_background(String pic_background) {
		this.pic_background = pic_background;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

}
