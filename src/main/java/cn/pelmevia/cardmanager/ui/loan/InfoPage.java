/*
 * Base class for one page of the loan info form. It inflates its layout once, keeps the shared
 * AccountInfo2 in info, and gives subclasses helpers for text and options. Subclasses call
 * super.bindData first and then read this.info, so a null info keeps the earlier object instead of
 * clearing it.
 */
package cn.pelmevia.cardmanager.ui.loan;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.model.AccountInfo2;
import cn.pelmevia.cardmanager.model.UserInfo2;

/**
 * 补充资料(LoanInfoActivity)的一页表单: bindData 用服务器的选项与账户资料填表,
 * collectInfo 把表里的内容写回账户资料并交回(各页写同一份资料, 保存时一起提交)
 */
public abstract class InfoPage {

	protected final Activity activity;
	protected final View view;
	/**
	 * Starts as an empty object, so a page can be filled and collected before any data arrives.
	 */
	protected AccountInfo2 info = new AccountInfo2();
	private final String title;

	public InfoPage(Activity activity, String title, int layout) {
		this.activity = activity;
		this.title = title;
		// Inflated with no parent, so the view is not attached to any container here.
		view = activity.getLayoutInflater().inflate(layout, null);
	}

	public String getTitle() {
		return title;
	}

	public View getView() {
		return view;
	}

	/**
	 * 选项列表与账户资料还没取到时为 null
	 */
	public void bindData(UserInfo2 userInfo, AccountInfo2 info) {
		if (info != null) {
			this.info = info;
		}
	}

	public abstract AccountInfo2 collectInfo();

	protected void setText(int id, String text) {
		((TextView) view.findViewById(id)).setText(text);
	}

	protected String getText(int id) {
		return ((TextView) view.findViewById(id)).getText().toString().trim();
	}

	/** 选项 "编号_文字" 显示文字, 没选时为"请选择" */
	protected void setOption(int id, String option) {
		TextView tv = (TextView) view.findViewById(id);
		// Only the text after the first underscore is shown, so "3_1 year" shows "1 year"; with no
		// underscore indexOf gives -1 and the whole string is shown.
		tv.setText(TextUtils.isEmpty(option) ? activity.getString(R.string.choose_plz)
				: option.substring(option.indexOf('_') + 1));
		// Selected is true only when an option is set, and false while the placeholder shows.
		tv.setSelected(!TextUtils.isEmpty(option));
	}
}
