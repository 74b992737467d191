/*
 * Mutable holder for one user notice with its key, type, text and read flag. It has no logic;
 * replacing a notice that has the same key is left to whoever stores it.
 */
package cn.pelmevia.cardmanager.bean;

import java.io.Serializable;

/**
 * 给用户的一条通知(见 AccountHelper.showNotice): type 8 网银导入引导, 14 发现新卡或新账务.
 * key 区分通知, 同一 key 的新通知替换旧的.
 */
public class NoticeBean implements Serializable {

	private static final long serialVersionUID = -3318590102773154428L;

	private String key;
	private int type;
	private String content;
	private boolean read;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isRead() {
		return read;
	}

	/**
	 * False until set.
	 */
	public void setRead(boolean read) {
		this.read = read;
	}
}
