package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the WeChat Open SDK's WXMediaMessage (not served by any registry).
 * Only the fields dialog/ArticleShareDialog sets.
 */
public class WXMediaMessage {
	public Object mediaObject;
	public String description;
}
