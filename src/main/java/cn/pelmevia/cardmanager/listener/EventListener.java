/*
 * Single callback a screen implements to refetch data once connectivity returns.
 */
package cn.pelmevia.cardmanager.listener;

/**
 * 网络恢复(ConnectionChangeReceiver 经 Ka360Context 通知): 重新加载没取到的数据
 */
public interface EventListener {
	void onReload();
}
