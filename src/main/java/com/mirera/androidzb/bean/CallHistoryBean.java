/*
 * Holds one call-log entry as a serializable value object that is filled and read through plain
 * setters and getters. Identity depends only on the phone number: equals and hashCode both pass
 * callNum through UiHelper.cutPhone, so two entries whose numbers give the same cutPhone result
 * count as one entry in sets and maps. Their contact name, time, type, count and every other field
 * are ignored.
 */
package com.mirera.androidzb.bean;

import java.io.Serializable;

import unnamed.UiHelper;

public class CallHistoryBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String callNum;// 来电号码

	private String callContactName;// 来电联系人名

	private String mireraAcount;// 阿里号

	private String callNumGuiShuDi;// 来电归属地

	private String callTime;// 来电时间

	private String callDuration; // 来电时长

	private String callType;// 来电电话类型 呼入、未接等

	private String lastCallDate;

	private int callCount;

	private String formatName;

	/**
	 * Public, so it can be written directly as well as through setNumberLabel. It is a
	 * CharSequence rather than a String, so styled text can be stored.
	 */
	public CharSequence numberLabel;

	private String pinyin;// 联系人姓名的全拼

	public String statusText;

	public String getStatusText() {
		return statusText;
	}

	public void setStatusText(String statusText) {
		this.statusText = statusText;
	}

	public String getFormatName() {
		return formatName;
	}

	public void setFormatName(String formatName) {
		this.formatName = formatName;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public CharSequence getNumberLabel() {
		return numberLabel;
	}

	public void setNumberLabel(CharSequence numberLabel) {
		this.numberLabel = numberLabel;
	}

	public String getMireraAcount() {
		return mireraAcount;
	}

	public void setMireraAcount(String mireraAcount) {
		this.mireraAcount = mireraAcount;
	}

	public String getCallNum() {
		return callNum;
	}

	public void setCallNum(String callNum) {
		this.callNum = callNum;
	}

	public String getCallContactName() {
		return callContactName;
	}

	public void setCallContactName(String callContactName) {
		this.callContactName = callContactName;
	}

	public String getCallNumGuiShuDi() {
		return callNumGuiShuDi;
	}

	public void setCallNumGuiShuDi(String callNumGuiShuDi) {
		this.callNumGuiShuDi = callNumGuiShuDi;
	}

	public String getCallTime() {
		return callTime;
	}

	public void setCallTime(String callTime) {
		this.callTime = callTime;
	}

	public String getCallDuration() {
		return callDuration;
	}

	public void setCallDuration(String callDuration) {
		this.callDuration = callDuration;
	}

	public String getCallType() {
		return callType;
	}

	public void setCallType(String callType) {
		this.callType = callType;
	}

	public String getLastCallDate() {
		return lastCallDate;
	}

	public void setLastCallDate(String lastCallDate) {
		this.lastCallDate = lastCallDate;
	}

	public int getCallCount() {
		return callCount;
	}

	public void setCallCount(int callCount) {
		this.callCount = callCount;
	}

	@Override
	public String toString() {
		// Lists only the call fields; formatName, pinyin, numberLabel and statusText are left out.
		return "CallHistoryBean [mireraAcount=" + mireraAcount + ", callNum=" + callNum + ", callContactName="
				+ callContactName + ", callNumGuiShuDi=" + callNumGuiShuDi + ", callTime=" + callTime
				+ ", callDuration=" + callDuration + ", callType=" + callType + ", lastCallDate=" + lastCallDate
				+ ", callCount=" + callCount + "]";
	}

	// 按规范化后的号码计算哈希，与 equals 保持一致
	@Override
	public int hashCode() {
		// A null number hashes to 31. Otherwise the result is 31 plus the hash of the cutPhone
		// result, which is the same value equals compares, so the hash stays consistent with
		// equals.
		return 31 + (callNum == null ? 0 : UiHelper.cutPhone(callNum).hashCode());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Compares exact runtime classes, so an instance of a subclass is never equal to a plain
		// CallHistoryBean.
		if (getClass() != obj.getClass()) {
			return false;
		}
		CallHistoryBean other = (CallHistoryBean) obj;
		// When this number is null, the two are equal only if the other number is null too.
		if (callNum == null) {
			if (other.callNum != null) {
				return false;
			}
		} else if (!UiHelper.cutPhone(callNum).equals(UiHelper.cutPhone(other.callNum))) {
			return false;
		}
		return true;
	}

}
