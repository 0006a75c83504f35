/*
 * Holds where a number is from; all three fields are set once by the constructor and only read
 * afterwards, so a new lookup needs a new instance.
 */
package com.mirera.androidzb.bean;

import java.io.Serializable;

/** Where a number is from: province, city and the kind of line. */
public class AddressBaen implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String provice;
	private final String city;
	private final String mobile_ty;

	public AddressBaen(String provice, String city, String mobile_ty) {
		this.provice = provice;
		this.city = city;
		this.mobile_ty = mobile_ty;
	}

	public String getProvice() {
		return provice;
	}

	public String getCity() {
		return city;
	}

	public String getMobile_ty() {
		return mobile_ty;
	}
}
