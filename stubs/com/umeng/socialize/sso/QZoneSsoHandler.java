package com.umeng.socialize.sso;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Stand-in for the Umeng social SDK's QZone sign-in handler (not served by any registry).
 */
public class QZoneSsoHandler extends UMSsoHandler {

	public QZoneSsoHandler(Activity activity, String appId, String appKey) {
		// appId and appKey are ignored; the SDK's handler uses them for QQ sign-in.
		super(SHARE_MEDIA.QZONE);
	}
}
