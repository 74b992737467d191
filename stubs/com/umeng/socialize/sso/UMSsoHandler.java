package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;

/**
 * Stand-in for the Umeng social SDK's platform sign-in (SSO) handler (not served by any
 * registry). A handler added to the SDK answers the activity result of its platform's sign-in.
 * Sign-in is a service this stand-in does not rebuild: no sign-in is started, so a result that
 * comes back has nothing waiting for it.
 */
public abstract class UMSsoHandler {

	private SHARE_MEDIA media;

	protected UMSsoHandler(SHARE_MEDIA media) {
		this.media = media;
	}

	protected void setMedia(SHARE_MEDIA media) {
		this.media = media;
	}

	/** The activity request code of this platform's sign-in. */
	public int getRequestCode() {
		return 5650 + media.ordinal();
	}

	public void addToSocialSDK() {
		SocializeConfig.getSocializeConfig().addHandler(this);
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
