package com.mirera.androidzb;

/** Which guide the guide screen shows next. */
public class IntroduceUI {
	/** 6: the feature preview, opened from the More page */
	public static int pageType;
}
