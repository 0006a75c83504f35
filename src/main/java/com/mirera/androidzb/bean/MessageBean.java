/*
 * Carries one message row as strings. summary_type picks the screen the message opens, and
 * summary_url holds its link.
 */
package com.mirera.androidzb.bean;

import java.io.Serializable;

/** One message of a category, as message_tb keeps it. */
public class MessageBean implements Serializable {
	private static final long serialVersionUID = 1L;
	/** the server's msg_id */
	private String id;
	/**
	 * The category code is text, so compare it as text, for example "8", and not as the number 8.
	 */
	private String messageType;
	private String title;
	private String content;
	/** which screen the message opens, "1".."14", or "" for its link */
	private String summary_type;
	private String summary_url;
	/** yyyy-MM-dd HH:mm:ss */
	private String created_time;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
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

	/**
	 * Compare with equals, as in "3".equals(getSummary_type()), which is also false rather than
	 * failing when the code is null.
	 */
	public String getSummary_type() {
		return summary_type;
	}

	public void setSummary_type(String summary_type) {
		this.summary_type = summary_type;
	}

	public String getSummary_url() {
		return summary_url;
	}

	public void setSummary_url(String summary_url) {
		this.summary_url = summary_url;
	}

	/**
	 * The pattern is fixed-width with the largest unit first, so plain string comparison puts
	 * times in order as long as every value keeps the full pattern.
	 */
	public String getCreated_time() {
		return created_time;
	}

	public void setCreated_time(String created_time) {
		this.created_time = created_time;
	}
}
