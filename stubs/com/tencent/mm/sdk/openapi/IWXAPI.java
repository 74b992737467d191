package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the WeChat Open SDK's IWXAPI (not served by any registry).
 * Only the members dialog/ArticleShareDialog calls. It answers as a phone with a current WeChat
 * would: the app registers, the API level supports the timeline, and each request sent is taken
 * and kept (in sent()), in the order sent; nothing leaves the machine.
 */
public class IWXAPI {
	/** The API level of a current WeChat (timeline sharing needs 0x21020001 or above). */
	static final int CURRENT_API = 0x21040001;

	private static final List<SendMessageToWX.Req> SENT = new ArrayList<SendMessageToWX.Req>();

	private String appId;

	/** Registers the app's id; WeChat takes it. */
	public boolean registerApp(String appId) {
		this.appId = appId;
		return true;
	}

	public int getWXAppSupportAPI() {
		return CURRENT_API;
	}

	/** WeChat takes the request of a registered app: it is kept, and true is returned. */
	public boolean sendReq(SendMessageToWX.Req req) {
		if (appId == null) {
			return false;
		}
		synchronized (SENT) {
			SENT.add(req);
		}
		return true;
	}

	/** The requests WeChat has taken, oldest first. */
	public static List<SendMessageToWX.Req> sent() {
		synchronized (SENT) {
			return new ArrayList<SendMessageToWX.Req>(SENT);
		}
	}
}
