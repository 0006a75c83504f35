/*
 * Holds one scheduled callback as strings: the schedule (loop, week_no, call_time), the person to
 * ring and a remark, all filled through setters.
 */
package com.mirera.androidzb.bean;

import java.io.Serializable;

/** One timed callback: when the server rings back, whom, and whether it repeats. */
public class TimingCallbackBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	/** "0" once, "1" daily, "2" weekly */
	private String loop;
	private String week_no;
	/** yyyy-MM-dd HH:mm */
	private String call_time;
	private String be_call_user;
	private String remark;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Compare with equals, as in "1".equals(getLoop()) for daily, which is false rather than
	 * failing when loop is null.
	 */
	public String getLoop() {
		return loop;
	}

	public void setLoop(String loop) {
		this.loop = loop;
	}

	public void setWeek_no(String week_no) {
		this.week_no = week_no;
	}

	public String getCall_time() {
		return call_time;
	}

	public void setCall_time(String call_time) {
		this.call_time = call_time;
	}

	public String getBe_call_user() {
		return be_call_user;
	}

	public void setBe_call_user(String be_call_user) {
		this.be_call_user = be_call_user;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
