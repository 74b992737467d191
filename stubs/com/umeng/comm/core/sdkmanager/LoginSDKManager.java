package com.umeng.comm.core.sdkmanager;

import android.content.Context;

import com.umeng.comm.core.listeners.Listeners;

/**
 * Stand-in for the Umeng community SDK's login manager (not served by any registry): the app hands
 * in how its users sign in to the community.
 */
public class LoginSDKManager extends SDKManager<LoginSDKManager.LoginSDK> {

	/** Signs the app's user in and answers the community user (or an error code). */
	public interface LoginSDK {
		void login(Context context, Listeners.LoginListener listener);
	}
}
