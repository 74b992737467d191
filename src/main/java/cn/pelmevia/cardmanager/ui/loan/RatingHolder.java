/*
 * One row of the loan rating list, showing a section title and its completion percentage.
 * inflateView has to run before setPosition and setRating, because those write to the views it
 * looks up. A click opens LoanInfoActivity at this row's position with the titles and the grade,
 * using request code 9001. The context is cast to Activity for that call, so it must be one.
 */
package cn.pelmevia.cardmanager.ui.loan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.b.LoanRating;

/**
 * 信贷评级的一行: 一部分资料(基本信息、个人资产、公司资产)和它的完成度;
 * 点击打开补充资料(LoanInfoActivity)的这一页, 保存后(9001)评级页重新评级
 */
class RatingHolder implements View.OnClickListener {

	private final Context context;
	private final String[] tabTitles;
	private TextView titleView, percentView;
	/**
	 * Index into tabTitles, also passed to getPercent; set by setPosition.
	 */
	private int position;
	private LoanRating rating;

	RatingHolder(Context context, String[] tabTitles) {
		this.context = context;
		this.tabTitles = tabTitles;
	}

	View inflateView() {
		View view = LayoutInflater.from(context).inflate(R.layout.rating_holder, null);
		titleView = (TextView) view.findViewById(R.id.tv_title_rating);
		percentView = (TextView) view.findViewById(R.id.tv_percent_rating);
		view.setOnClickListener(this);
		return view;
	}

	void setPosition(int position) {
		this.position = position;
		titleView.setText(tabTitles[position]);
	}

	void setRating(LoanRating rating) {
		this.rating = rating;
		// A null rating leaves the percent blank; otherwise the percent for this row's position
		// fills the rating_percent string.
		percentView.setText(rating == null ? "" : context.getString(R.string.rating_percent, rating.getPercent(position)));
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(context, LoanInfoActivity.class);
		intent.putExtra("labs", tabTitles);
		intent.putExtra("position", position);
		// The grade falls back to D while no rating has been set.
		intent.putExtra("grade", rating == null ? "D" : rating.getGrade());
		((Activity) context).startActivityForResult(intent, 9001);
	}
}
