/*
 * Adds nothing to BaseMessage; only its type marks push 11.
 */
package cn.pelmevia.cardmanager.model;

/**
 * 推送 11: 服务器处理网银会话时出错
 */
public class ErrorMessage extends BaseMessage {

	private static final long serialVersionUID = -5402436571276950958L;
}
