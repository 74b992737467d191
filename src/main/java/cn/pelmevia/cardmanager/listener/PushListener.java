/*
 * Single callback that delivers each server push, tagged by its type code, to a screen.
 */
package cn.pelmevia.cardmanager.listener;

import cn.pelmevia.cardmanager.model.BaseMessage;

/**
 * 收到服务器推送(网银验证码、登录结果、账户数据、异常)的界面; type 为推送类型 8 至 11
 */
public interface PushListener {
	void onPushMessage(int type, BaseMessage message);
}
