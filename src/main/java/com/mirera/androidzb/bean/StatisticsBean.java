/*
 * Serializable record of display and upload state: whether the last upload succeeded, whether the
 * last home-page display succeeded, how many times something has been shown, and an int num. Every
 * field starts false or 0 and changes only through its setter.
 */
package com.mirera.androidzb.bean;

import java.io.Serializable;

public class StatisticsBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean isUpload = false; //最近一次是否上传成功

	private boolean isShow = false; //最近一次首页是否显示成功

	private int showTime = 0; //已经显示次数

	private int num = 0;
	
	public boolean isUpload() {
		return isUpload;
	}

	public void setUpload(boolean isUpload) {
		this.isUpload = isUpload;
	}

	public boolean isShow() {
		return isShow;
	}

	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}

	public int getShowTime() {
		return showTime;
	}

	public void setShowTime(int showTime) {
		this.showTime = showTime;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

}
