/*
 * Holds the summary of one message-center category: its type code, the id and title of its newest
 * message, and an unread count, all as strings set through setters.
 */
package com.mirera.androidzb.bean;

import java.io.Serializable;

/** One category of the message center with its newest message. */
public class MessageCenterBean implements Serializable {
	private static final long serialVersionUID = 1L;
	/** 8 account, 9 points, 10 reminders, 11 offers */
	private String messageType;
	/** msg_id of the newest message shown */
	private String id;
	private String title;
	/** unread messages of the category */
	private String red_num;

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * The count is text; parse it with Integer.parseInt before doing arithmetic, and note that
	 * this throws on null or empty text.
	 */
	public String getRed_num() {
		return red_num;
	}

	public void setRed_num(String red_num) {
		this.red_num = red_num;
	}
}
