/*
 * Single callback that asks the host to refresh every tab page.
 */
package cn.pelmevia.cardmanager.listener;

/**
 * 登录状态等变化后刷新全部标签页
 */
public interface TabCallback {
	void refreshAllFragments();
}
