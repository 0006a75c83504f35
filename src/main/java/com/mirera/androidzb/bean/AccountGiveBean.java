/*
 * Holds one gift to the account as four strings, filled through setters and read back through
 * getters.
 */
package com.mirera.androidzb.bean;

import java.io.Serializable;

/** One gift to the account: what it was for, how much, when it was given and until when it lasts. */
public class AccountGiveBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String desc;
	/**
	 * Money and both times stay as text, as given; nothing here parses or checks them.
	 */
	private String give_money;
	private String expire_time;
	private String give_time;

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getGive_money() {
		return give_money;
	}

	public void setGive_money(String give_money) {
		this.give_money = give_money;
	}

	public String getExpire_time() {
		return expire_time;
	}

	public void setExpire_time(String expire_time) {
		this.expire_time = expire_time;
	}

	public String getGive_time() {
		return give_time;
	}

	public void setGive_time(String give_time) {
		this.give_time = give_time;
	}
}
