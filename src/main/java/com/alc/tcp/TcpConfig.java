package com.alc.tcp;

/** The client's settings that go with its reports to the server. */
public class TcpConfig {
	/** the client's kind, as the help and report pages take it */
	public static String gkInfo = "Android";
}
