/*
 * Lets a host tell a list page that updates are done, or which accounts to reload.
 */
package cn.pelmevia.cardmanager.listener;

/**
 * 可刷新的列表分页: 数据更新完时刷新, 或按账号 id 刷新列表
 */
public interface RefreshableFragment {

	void onRefreshFinished();

	void refreshListData(String... ids);
}
