package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

/**
 * Stand-in for the WeChat Open SDK's IWXAPI (not served by any registry).
 * Only the members dialog/ArticleShareDialog calls. It answers as a phone without WeChat would:
 * no supported API level, and nothing is sent.
 */
public class IWXAPI {
	/** Returns false: there is no WeChat to register with. */
	public boolean registerApp(String appId) {
		return false;
	}

	/** 0: WeChat is not installed. */
	public int getWXAppSupportAPI() {
		return 0;
	}

	/** Returns false: there is no WeChat to take the request. */
	public boolean sendReq(SendMessageToWX.Req req) {
		return false;
	}
}
