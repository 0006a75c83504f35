package com.mirera.androidzb;

/** What the home screens share. */
public class DesktopUI {
	/** whether the More page looks for unread news when it next shows; it clears this once it has */
	public static boolean checkNews = true;
}
