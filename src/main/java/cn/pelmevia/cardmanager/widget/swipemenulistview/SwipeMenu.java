package cn.pelmevia.cardmanager.widget.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行左滑后露出的菜单: 按加入的顺序从左到右排列的菜单项
 */
public class SwipeMenu {

	private final List<SwipeMenuItem> menuItems = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		menuItems.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return menuItems;
	}
}
