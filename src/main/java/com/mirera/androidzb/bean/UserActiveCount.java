/*
 * Groups user-activity statistics for one report: device ID, login user name, app version,
 * platform and a list of UserEventBean events. It can be created empty and filled through setters,
 * or built in one step with the five-argument constructor. The events list is stored as passed, so
 * later changes to that list show up here and in toString.
 */
package com.mirera.androidzb.bean;

import java.util.List;

/**
 * 用户活跃度统计
 */
public class UserActiveCount {
	
	/*
	 * 设备唯一ID
	 */
	private String DeviceID;
	
	/*
	 * 用户登录ID
	 */
	private String UserName;
	
	/*
	 * APP版本号
	 */
	private String Ver;
	
	/*
	 * 操作系统
	 */
	private String Platform;
	
	/*
	 * 事件列表
	 */
	private List<UserEventBean> Events;

	public UserActiveCount() {
	}
	
	/**
	 * Assigns each argument to its field unchanged, in the order device, user, version, platform,
	 * events. No argument is checked, so any of them may be null.
	 */
	public UserActiveCount(String deviceID, String userName, String ver, String platform,
			List<UserEventBean> events) {
		DeviceID = deviceID;
		UserName = userName;
		Ver = ver;
		Platform = platform;
		Events = events;
	}

	public String getDeviceID() {
		return DeviceID;
	}

	public void setDeviceID(String deviceID) {
		DeviceID = deviceID;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getVer() {
		return Ver;
	}

	public void setVer(String ver) {
		Ver = ver;
	}

	public String getPlatform() {
		return Platform;
	}

	public void setPlatform(String platform) {
		Platform = platform;
	}

	public List<UserEventBean> getEvents() {
		return Events;
	}

	public void setEvents(List<UserEventBean> events) {
		Events = events;
	}

	@Override
	public String toString() {
		// Events is printed through the List's toString, which includes each UserEventBean's name
		// and time.
		return "UserActiveCount [DeviceID=" + DeviceID + ", UserName=" + UserName + ", Ver=" + Ver
				+ ", Platform=" + Platform + ", Events=" + Events + "]";
	}

}
