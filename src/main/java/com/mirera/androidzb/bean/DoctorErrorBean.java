/*
 * Serializable report record holding a submit counter, text content, a category code, a network
 * type code and a creation time string. Each is read and written through a getter and setter.
 * Defaults are submitNum 0, category "2" and network_type "1"; content and ctime start null.
 */
package com.mirera.androidzb.bean;

import java.io.Serializable;

public class DoctorErrorBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private int submitNum = 0;

	private String content;

	private String category = "2";// 1分类为意见反馈，2为伴侣诊断

	private String network_type = "1";

	private String ctime;

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public int getSubmitNum() {
		return submitNum;
	}

	public void setSubmitNum(int submitNum) {
		this.submitNum = submitNum;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getNetwork_type() {
		return network_type;
	}

	public void setNetwork_type(String network_type) {
		this.network_type = network_type;
	}

}
