/*
 * An immutable speed-dial slot; slot number, name and number are fixed by the constructor, so
 * changing a slot means building a new instance.
 */
package com.mirera.androidzb.bean;

import java.io.Serializable;

/** One speed-dial slot (1 to 9) with its number and the contact's name. */
public class QuickCallSettingBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private final int id;
	private final String callName;
	private final String callPhone;

	public QuickCallSettingBean(int id, String callName, String callPhone) {
		this.id = id;
		this.callName = callName;
		this.callPhone = callPhone;
	}

	public int getId() {
		return id;
	}

	public String getCallName() {
		return callName;
	}

	public String getCallPhone() {
		return callPhone;
	}
}
