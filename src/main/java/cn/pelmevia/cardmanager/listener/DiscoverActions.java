/*
 * Lets discover-page views hand opening an item to whatever host implements it.
 */
package cn.pelmevia.cardmanager.listener;

/**
 * 打开发现页的一项: 文章(autoID)、活动、提醒
 */
public interface DiscoverActions {
	void openAutoItem(int autoID);

	void openItemById(int id);

	void openMenuItem(int id);
}
