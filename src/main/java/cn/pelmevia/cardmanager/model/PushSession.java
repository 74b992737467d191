/*
 * Mutable holder that keeps a PushMessage and its url info until the code page takes it; pending
 * marks whether it is still unhandled.
 */
package cn.pelmevia.cardmanager.model;

/**
 * 网银登录页收到、留给验证码页处理的推送
 */
public class PushSession {

	private boolean pending;
	private PushMessage message;
	private String urlInfo;

	public boolean isPending() {
		return pending;
	}

	public void setPending(boolean pending) {
		this.pending = pending;
	}

	/**
	 * 取走这条推送: 之后不再待处理
	 */
	public void consume() {
		// Clears only the flag; message and urlInfo are kept and are still returned afterwards.
		pending = false;
	}

	public PushMessage getMessage() {
		return message;
	}

	public void setMessage(PushMessage message) {
		this.message = message;
	}

	public String getUrlInfo() {
		return urlInfo;
	}

	public void setUrlInfo(String urlInfo) {
		this.urlInfo = urlInfo;
	}
}
