package cn.pelmevia.cardmanager.widget.swipemenulistview;

/**
 * 为每一行建菜单
 */
public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
