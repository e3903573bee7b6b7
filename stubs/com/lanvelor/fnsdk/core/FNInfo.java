/* Stand-in for the game SDK (sign-in, pay and data service; not rebuilt): the channel facts, as a caller set them; null until then. */
package com.lanvelor.fnsdk.core;

public class FNInfo {
	public static String fnPid;
	public static String rawFnPid;
	public static String syChannel;

	public static String getFNPid() {
		return fnPid;
	}

	public static String getRawFNPid() {
		return rawFnPid;
	}

	public static String getSYChannel() {
		return syChannel;
	}
}
