/*
 * Reuses showWindowAdapter for a list of BankInfo rows and only switches the row layout to
 * item_homemenuview_new after the superclass constructor has run.
 */
package cn.pelmevia.cardmanager.adapter;

import android.content.Context;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.bean.BankInfo;

import java.util.List;

/**
 * 卡包筛选的下拉选项（SearchActivity：卡类型、银行、排序），每行显示银行名称
 */
public class ShowWindowNewAdapter extends showWindowAdapter {

	public ShowWindowNewAdapter(Context context, List<BankInfo> banks) {
		super(context, banks);
		rowLayout = R.layout.item_homemenuview_new;
	}
}
