/*
 * Holds page or message content from a bank login; both values come only through the constructor
 * and there are no setters, so an instance does not change after creation.
 */
package cn.pelmevia.cardmanager.model;

import java.io.Serializable;

/**
 * 网银登录时收到的页面或短信: content 是文字(如银行发来的验证码短信), html 是页面
 */
public class PageResponse implements Serializable {

	private static final long serialVersionUID = 1467358410294271395L;

	private String content;
	private String html;

	public PageResponse(String content, String html) {
		this.content = content;
		this.html = html;
	}

	public String getContent() {
		return content;
	}

	public String getHtml() {
		return html;
	}
}
