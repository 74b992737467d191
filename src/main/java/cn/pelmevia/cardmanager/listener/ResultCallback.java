/*
 * Single boolean callback that reports whether a background request succeeded.
 */
package cn.pelmevia.cardmanager.listener;

/**
 * 后台请求的结果(如申请前检查是否还开放)
 */
public interface ResultCallback {
	void onResult(boolean success);
}
