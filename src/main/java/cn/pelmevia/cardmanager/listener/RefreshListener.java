/*
 * Single callback a screen implements to reload the data it currently shows.
 */
package cn.pelmevia.cardmanager.listener;

/**
 * 刷新当前数据(下拉刷新、登录后)
 */
public interface RefreshListener {
	void onRefresh();
}
