/*
 * Adds nothing to BaseMessage; only its type marks push 9.
 */
package cn.pelmevia.cardmanager.model;

/**
 * 推送 9: 网银登录的结果; code 0 登录成功, 107 验证码错误, 其它为登录失败(message 为原因)
 */
public class LoginResponse extends BaseMessage {

	private static final long serialVersionUID = 6034183150871904470L;
}
