/*
 * Grid adapter for items that supply a title and an icon file name. getView reuses convertView
 * when one is given, sets the title, and looks up a drawable with the icon's name minus its
 * extension, falling back to default_icon. setData only swaps the list, so the caller still has to
 * call notifyDataSetChanged.
 */
package cn.pelmevia.cardmanager.ui.loan.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.R;

import java.util.ArrayList;

/**
 * 宫格里的贷款、信用卡、理财师类型: 每格一个图标和名字.
 */
public class AdviserAdapter<T extends AdviserAdapter.Item> extends BaseAdapter {

	/** 宫格的一项 */
	public interface Item {
		String getTitle();

		/** 图标名, 如 "iv_loan_more.png"(应用里的同名图片) */
		String getIcon();
	}

	private final Activity activity;
	/**
	 * May be null; getCount then reports 0, so the list never asks getItem for a row.
	 */
	private ArrayList<T> data;

	public AdviserAdapter(Activity activity, ArrayList<T> data) {
		this.activity = activity;
		this.data = data;
	}

	public void setData(ArrayList<T> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_calculator_grid, parent, false);
		}
		T item = getItem(position);
		((TextView) convertView.findViewById(R.id.textView_grid)).setText(item.getTitle());
		// 应用里有这张图时用它, 否则是默认图标
		String icon = item.getIcon();
		// The regex strips one trailing dot-and-letters extension, so "iv_loan_more.png" becomes
		// "iv_loan_more"; a null icon gives 0, and a 0 from either path selects default_icon.
		int res = icon == null ? 0 : Ka360Helper.getDrawable(activity, icon.replaceFirst("\\.[a-zA-Z]+$", ""));
		((ImageView) convertView.findViewById(R.id.imageView_grid)).setImageResource(res != 0 ? res : R.drawable.default_icon);
		return convertView;
	}
}
