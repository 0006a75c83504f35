/*
 * Holds one stored system message. lid identifies the local row and sId the server's copy, while
 * isread and select carry the read state and whether the message is picked in edit mode.
 */
package com.mirera.androidzb.bean;

import java.io.Serializable;

/** One system message, as the system message store keeps it. */
public class SysMsgBean implements Serializable {
	private static final long serialVersionUID = 1L;
	/** the local row id */
	private int lid;
	/** the server's id */
	private String sId;
	private String title;
	private String content;
	private String url;
	private String create_time;
	/** 0 unread, 1 read */
	private int isread;
	/** chosen in edit mode */
	private boolean select;

	public int getLid() {
		return lid;
	}

	public void setLid(int lid) {
		this.lid = lid;
	}

	public String getsId() {
		return sId;
	}

	public void setsId(String sId) {
		this.sId = sId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	/**
	 * An int rather than a boolean, so the read test is numeric, as in getIsread() == 1.
	 */
	public int getIsread() {
		return isread;
	}

	public void setIsread(int isread) {
		this.isread = isread;
	}

	/**
	 * Starts false and changes only through setSelect; no other field affects it.
	 */
	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
