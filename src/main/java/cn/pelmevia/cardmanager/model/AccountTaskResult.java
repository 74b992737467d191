/*
 * Adds a data string to BaseMessage; setData is package-private, so only code in this package can
 * fill it.
 */
package cn.pelmevia.cardmanager.model;

/**
 * 推送 10: 网银账户的数据已在服务器备好(code 0), data 为取数据用的标识; 105 为获取失败
 */
public class AccountTaskResult extends BaseMessage {

	private static final long serialVersionUID = 2307413357318215160L;

	private String data;

	public String getData() {
		return data;
	}

	void setData(String data) {
		this.data = data;
	}
}
