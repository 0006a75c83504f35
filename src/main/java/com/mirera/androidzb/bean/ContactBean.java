/*
 * A mutable holder for one contact, filled through setters, with every number packed into the
 * single string strPhones.
 */
package com.mirera.androidzb.bean;

import java.io.Serializable;

/** One contact of the phone's contacts with its numbers. */
public class ContactBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String strPhones;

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

	/** all numbers joined with "|" */
	public String getStrPhones() {
		// To get single numbers, split on "\\|" and not on a bare "|", which String.split reads as
		// a regex alternation; for example "123|456" gives two numbers.
		return strPhones;
	}

	public void setStrPhones(String strPhones) {
		this.strPhones = strPhones;
	}
}
