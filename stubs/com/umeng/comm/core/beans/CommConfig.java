package com.umeng.comm.core.beans;

/**
 * Stand-in for the Umeng community SDK's settings (not served by any registry): the signed-in
 * community user, null until one signs in.
 */
public class CommConfig {

	private static final CommConfig CONFIG = new CommConfig();

	public CommUser loginedUser;

	public static CommConfig getConfig() {
		return CONFIG;
	}
}
