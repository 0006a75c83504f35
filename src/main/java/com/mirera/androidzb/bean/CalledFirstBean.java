/*
 * Serializable record of one outgoing call: the called number, user name, call status, network
 * type, dial time and system version, all stored as strings and read or written through setters
 * and getters. call_status starts as "0", so a new record carries that status until setCall_status
 * changes it; every other field starts null.
 */
package com.mirera.androidzb.bean;

import java.io.Serializable;

public class CalledFirstBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String called;
	private String userName;
	private String call_status = "0";
	private String nettype;
	private String dialTime;
	private String systemVersion;
	
	public String getCalled() {
		return called;
	}
	public void setCalled(String called) {
		this.called = called;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getCall_status() {
		return call_status;
	}
	public void setCall_status(String call_status) {
		this.call_status = call_status;
	}
	public String getNettype() {
		return nettype;
	}
	public void setNettype(String nettype) {
		this.nettype = nettype;
	}
	public String getDialTime() {
		return dialTime;
	}
	public void setDialTime(String dialTime) {
		this.dialTime = dialTime;
	}
	public String getSystemVersion() {
		return systemVersion;
	}
	public void setSystemVersion(String systemVersion) {
		this.systemVersion = systemVersion;
	}

}
