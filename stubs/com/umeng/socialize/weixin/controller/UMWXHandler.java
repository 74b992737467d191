package com.umeng.socialize.weixin.controller;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

/**
 * Stand-in for the Umeng social SDK's WeChat handler (not served by any registry): WeChat chats,
 * or the WeChat timeline when set to the circle.
 */
public class UMWXHandler extends UMSsoHandler {

	public UMWXHandler(Activity activity, String appId, String appSecret) {
		// appId and appSecret are ignored, unlike the SDK's handler, which hands them to WeChat.
		super(SHARE_MEDIA.WEIXIN);
	}

	public void setToCircle(boolean circle) {
		setMedia(circle ? SHARE_MEDIA.WEIXIN_CIRCLE : SHARE_MEDIA.WEIXIN);
	}
}
