package com.umeng.community.share;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

/**
 * Stand-in for the Umeng community share module's factory (not served by any registry): the
 * community shares through the social SDK's "com.umeng.share" service.
 */
public class UMShareServiceFactory {

	public static UMSocialService getSocialService() {
		return UMServiceFactory.getUMSocialService("com.umeng.share");
	}
}
