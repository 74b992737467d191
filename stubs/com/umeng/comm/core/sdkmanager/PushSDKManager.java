package com.umeng.comm.core.sdkmanager;

import com.umeng.comm.push.UmengPushImpl;

/**
 * Stand-in for the Umeng community SDK's push manager (not served by any registry).
 */
public class PushSDKManager extends SDKManager<UmengPushImpl> {
	private static final PushSDKManager INSTANCE = new PushSDKManager();

	public static PushSDKManager getInstance() {
		return INSTANCE;
	}
}
