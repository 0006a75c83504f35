/*
 * One user-activity event, made of an event name and the time it occurred, both stored as strings;
 * UserActiveCount holds a list of these. It can be built empty or with both values at once.
 */
package com.mirera.androidzb.bean;

/**
 * 用户活跃度统计事件实体
 */
public class UserEventBean {

	/**
	 * 事件名称
	 */
	private String EventName;

	/**
	 * Kept as a free-form string; no time format is enforced here.
	 */
	private String OccurTime;

	public UserEventBean() {
	}

	public UserEventBean(String eventName, String occurTime) {
		super();
		EventName = eventName;
		OccurTime = occurTime;
	}

	public String getEventName() {
		return EventName;
	}

	public void setEventName(String eventName) {
		EventName = eventName;
	}

	public String getOccurTime() {
		return OccurTime;
	}

	public void setOccurTime(String occurTime) {
		OccurTime = occurTime;
	}

	@Override
	public String toString() {
		return "UserEventBean [EventName=" + EventName + ", OccurTime=" + OccurTime + "]";
	}

}
