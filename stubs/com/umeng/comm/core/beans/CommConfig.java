package com.umeng.comm.core.beans;

import com.umeng.comm.core.sdkmanager.LoginSDKManager;

/**
 * Stand-in for the Umeng community SDK's settings (not served by any registry): the signed-in
 * community user, null until one signs in, and how users sign in.
 */
public class CommConfig {

	private static final CommConfig CONFIG = new CommConfig();

	public CommUser loginedUser;

	private final LoginSDKManager loginSDKManager = new LoginSDKManager();

	public LoginSDKManager getLoginSDKManager() {
		return loginSDKManager;
	}

	public static CommConfig getConfig() {
		return CONFIG;
	}
}
