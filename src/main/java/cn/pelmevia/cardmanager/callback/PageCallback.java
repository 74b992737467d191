/*
 * One-method callback that receives a page response.
 */
package cn.pelmevia.cardmanager.callback;

import cn.pelmevia.cardmanager.model.PageResponse;

/**
 * 登录网银的界面: 收到银行的验证码短信时交给它填入
 */
public interface PageCallback {

	void onPageResponse(PageResponse response);
}
