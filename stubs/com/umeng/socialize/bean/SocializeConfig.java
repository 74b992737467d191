package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the Umeng social SDK's settings (not served by any registry): the sign-in handlers
 * the app added and the platforms it offers, shared by all share services as in the SDK.
 */
public class SocializeConfig {

	static final SocializeConfig SHARED = new SocializeConfig();

	private final List<UMSsoHandler> handlers = new ArrayList<UMSsoHandler>();
	private List<SHARE_MEDIA> platforms = new ArrayList<SHARE_MEDIA>();

	public static SocializeConfig getSocializeConfig() {
		return SHARED;
	}

	public synchronized void addHandler(UMSsoHandler handler) {
		handlers.remove(getSsoHandler(handler.getRequestCode()));
		handlers.add(handler);
	}

	/** The added handler whose sign-in answers under this request code, or null. */
	public synchronized UMSsoHandler getSsoHandler(int requestCode) {
		for (UMSsoHandler handler : handlers) {
			if (handler.getRequestCode() == requestCode) {
				return handler;
			}
		}
		return null;
	}

	public synchronized void setPlatforms(SHARE_MEDIA... medias) {
		platforms = new ArrayList<SHARE_MEDIA>(Arrays.asList(medias));
	}

	/** Offered platforms first in this order, the others after them. */
	public synchronized void setPlatformOrder(SHARE_MEDIA... medias) {
		List<SHARE_MEDIA> ordered = new ArrayList<SHARE_MEDIA>(Arrays.asList(medias));
		ordered.retainAll(platforms);
		for (SHARE_MEDIA media : platforms) {
			if (!ordered.contains(media)) {
				ordered.add(media);
			}
		}
		platforms = ordered;
	}
}
