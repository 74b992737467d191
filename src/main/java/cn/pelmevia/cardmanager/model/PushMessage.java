package cn.pelmevia.cardmanager.model;

/**
 * 推送 8: 网银的验证码已就绪(code 0), 或获取失败
 */
public class PushMessage extends BaseMessage {

	private static final long serialVersionUID = -1822604367016457211L;
}
