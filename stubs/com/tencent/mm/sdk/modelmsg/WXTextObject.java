package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the WeChat Open SDK's WXTextObject (not served by any registry).
 * Only the field dialog/ArticleShareDialog sets.
 */
public class WXTextObject {
	public String text;
}
