package com.tencent.mm.sdk.openapi;

import android.content.Context;

/**
 * Stand-in for the WeChat Open SDK's WXAPIFactory (not served by any registry).
 * Only what dialog/ArticleShareDialog calls: it hands out an API object for a phone with a current WeChat.
 */
public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI();
	}
}
