package com.umeng.socialize.controller;

import com.umeng.socialize.bean.SocializeConfig;

/**
 * Stand-in for the Umeng social SDK's share service (not served by any registry): only its
 * settings, which the app reads.
 */
public class UMSocialService {

	public SocializeConfig getConfig() {
		return SocializeConfig.getSocializeConfig();
	}
}
