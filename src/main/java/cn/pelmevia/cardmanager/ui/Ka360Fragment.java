/*
 * Fragment base that adds no behavior; it only declares rootView for subclasses to fill and reuse.
 */
package cn.pelmevia.cardmanager.ui;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * 标签页与分页的基类: rootView 是第一次创建的视图, 视图重建时复用
 */
public class Ka360Fragment extends Fragment {

	protected View rootView;
}
