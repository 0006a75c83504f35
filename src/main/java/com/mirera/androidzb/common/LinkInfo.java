/*
 * A single mutable static field, shared by every reader and changeable at runtime.
 */
package com.mirera.androidzb.common;

/** The link the app uses to reach the server, shown to test accounts. */
public class LinkInfo {
	public static String linkId = "http";
}
