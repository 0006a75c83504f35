/*
 * Serializable record of one billed service entry: the service name, the billing time and the
 * duration. All three are held as strings and start null. Nothing here parses or checks the
 * yyyy-MM-dd HH:mm:ss time format, so any string is accepted.
 */
package com.mirera.androidzb.bean;

import java.io.Serializable;

public class MaskTimeBean implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * 服务名称
	 */
	private String maskName = null;
	/**
	 * 计费时间(形如：yyyy-MM-dd HH:mm:ss)
	 */
	private String occurTime = null;
	/**
	 * 持续时间
	 */
	private String duration = null;

	public String getMaskName() {
		return maskName;
	}

	public void setMaskName(String maskName) {
		this.maskName = maskName;
	}

	public String getOccurTime() {
		return occurTime;
	}

	public void setOccurTime(String occurTime) {
		this.occurTime = occurTime;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}
}
