package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng social SDK's share platforms (not served by any registry): the ones the
 * app names.
 */
public enum SHARE_MEDIA {
	WEIXIN_CIRCLE, WEIXIN, QZONE, QQ, SINA
}
