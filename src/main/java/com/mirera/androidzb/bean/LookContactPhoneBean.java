/*
 * Serializable row for one phone number of a contact: the contact name, the number, its home
 * region, its type and a selection flag. Every field starts null and is reached only through its
 * setter and getter. toString prints all five fields. No equals or hashCode is defined, so two
 * rows are equal only when they are the same object.
 */
package com.mirera.androidzb.bean;

import java.io.Serializable;

public class LookContactPhoneBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String contactName;

	private String phoneNum;

	/**
	 * The selection flag is held as a String rather than a boolean, and it stays null until
	 * setIsChoosePhone is called.
	 */
	private String isChoosePhone;

	private String phoneNumGuiShuDi;

	private String phoneType;

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getPhoneNumGuiShuDi() {
		return phoneNumGuiShuDi;
	}

	public void setPhoneNumGuiShuDi(String phoneNumGuiShuDi) {
		this.phoneNumGuiShuDi = phoneNumGuiShuDi;
	}

	public String getPhoneType() {
		return phoneType;
	}

	public void setPhoneType(String phoneType) {
		this.phoneType = phoneType;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getIsChoosePhone() {
		return isChoosePhone;
	}

	public void setIsChoosePhone(String isChoosePhone) {
		this.isChoosePhone = isChoosePhone;
	}

	@Override
	public String toString() {
		return "LookContactPhoneBean [contactName=" + contactName + ", phoneNum=" + phoneNum + ", isChoosePhone="
				+ isChoosePhone + ", phoneNumGuiShuDi=" + phoneNumGuiShuDi + ", phoneType=" + phoneType + "]";
	}

}
