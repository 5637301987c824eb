package com.skt.arm;

/**
 * <li> 목적: 디버그 플래그 보관용. </li>
 */
public final class DebugLog {
	/**
	 * Starts false; it is public, so any caller can change it at runtime.
	 */
	public static boolean enabled = false;
	public static String tag = "Arm plug-in";

	// Only reads the flag; trace output is not emitted.
	public static void checkDebugFlag() {
		boolean debug = enabled;
	}
}
