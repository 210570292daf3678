/*
 * Single-character codes for the ping, shutdown and restart launcher signals.
 */
package com.elsarex.launcher.utils;

public class LauncherSignals {
	public static char PING = (char) 5;
	public static char SHUTDOWN = (char) 24;
	public static char RESTART = (char) 7;

	private LauncherSignals() {
	}
}
