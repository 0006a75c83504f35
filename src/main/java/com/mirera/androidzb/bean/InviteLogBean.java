package com.mirera.androidzb.bean;

import java.io.Serializable;

/** One entry of the account's invite and reward log. */
public class InviteLogBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String desc;
	private String expire_time;
	private String give_time;

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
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
