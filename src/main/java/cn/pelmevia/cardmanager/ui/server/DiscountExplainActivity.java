/*
 * Shows one discount passed in intent extras and lets the user add it to or remove it from
 * favourites. onCreate fills the text views, loads the bank logo and content image from relative
 * paths, and sets the favourite label from isf. Tapping the label sends discountsFav on a pool
 * thread. On success the posted Runnable flips isf, updates the label and sets RESULT_OK with the
 * new isf for the caller, and isDone blocks a second request while one is still running.
 */
package cn.pelmevia.cardmanager.ui.server;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.Ka360Toast;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.bean.Result;
import cn.pelmevia.cardmanager.net.ApiClient;
import cn.pelmevia.cardmanager.ui.Ka360Activity;
import cn.pelmevia.cardmanager.utils.AsyncImageLoader;
import cn.pelmevia.cardmanager.utils.StringUtils;
import cn.pelmevia.cardmanager.utils.ThreadPoolUtils;

/**
 * 优惠详情：显示DiscountActivity传来的优惠，可收藏/取消收藏（discountsFav），收藏状态以isf返回
 */
public class DiscountExplainActivity extends Ka360Activity implements View.OnClickListener {
	/**
	 * Prefix joined to the relative logo and content image paths taken from the extras.
	 */
	private static final String IMAGE_HOST = "http://www.cardhost.example";

	private String activity_id;
	/** 1 已收藏，0 未收藏 */
	private int isf;
	private TextView collect_tv;
	/**
	 * True while a favourite request is running; the posted Runnable clears it on both success and
	 * failure.
	 */
	private boolean isDone = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.server_discount_explain_layout);

		Button t_left = (Button) findViewById(R.id.t_left);
		t_left.setVisibility(View.VISIBLE);
		t_left.setOnClickListener(this);
		Button t_center = (Button) findViewById(R.id.t_center);
		t_center.setVisibility(View.VISIBLE);
		t_center.setText(R.string.discount_explain);

		Intent in = getIntent();
		activity_id = in.getStringExtra("activity_id");
		// Initial favourite state, 1 or 0; a missing extra gives 0.
		isf = in.getIntExtra("isFavorties", 0);
		// 银行名称以"bank_id"传来
		String bank = in.getStringExtra("bank_id");
		String areas = in.getStringExtra("areas");

		((TextView) findViewById(R.id.bank)).setText(StringUtils.isNotEmpty(bank) ? bank : getString(R.string.discount_explain_china_yinliang));
		((TextView) findViewById(R.id.favorable_title)).setText(in.getStringExtra("activity_title"));
		((TextView) findViewById(R.id.favorable_time)).setText(getString(R.string.discount_explain_time)
				+ in.getStringExtra("activity_start_date") + " - " + in.getStringExtra("activity_end_date"));
		((TextView) findViewById(R.id.favorable_areas)).setText(getString(R.string.discount_explain_areas)
				+ (TextUtils.isEmpty(areas) || areas.equals("0") ? getString(R.string.discount_area) : areas));
		((TextView) findViewById(R.id.favorable_type)).setText(getString(R.string.discount_explain_type) + in.getStringExtra("activity_type"));
		((TextView) findViewById(R.id.favorable_heat)).setText(getString(R.string.discount_explain_heat) + in.getIntExtra("heat", 0));
		((TextView) findViewById(R.id.favorable_content)).setText(in.getStringExtra("activity_desc"));
		((TextView) findViewById(R.id.favorable_detaile_text)).setText(getString(R.string.discount_explain_content) + in.getStringExtra("activity_content"));
		((TextView) findViewById(R.id.favorable_detaile)).setText(getString(R.string.discount_explain_detaile) + in.getStringExtra("activity_detaile"));

		// One loader serves both images, and each callback sets only its own view.
		AsyncImageLoader ail = new AsyncImageLoader(this);
		final ImageView bank_logo = (ImageView) findViewById(R.id.bank_logo);
		// With no logo path the logo view is left as it is, while an empty content path hides the
		// content image below.
		if (StringUtils.isNotEmpty(in.getStringExtra("logo"))) {
			ail.loadDrawable(IMAGE_HOST + in.getStringExtra("logo"), new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Drawable imageDrawable) {
					bank_logo.setImageDrawable(imageDrawable);
				}
			});
		}
		final ImageView content_image = (ImageView) findViewById(R.id.content_image);
		if (StringUtils.isNotEmpty(in.getStringExtra("activity_content_url"))) {
			ail.loadDrawable(IMAGE_HOST + in.getStringExtra("activity_content_url"), new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Drawable imageDrawable) {
					content_image.setImageDrawable(imageDrawable);
				}
			});
		} else {
			content_image.setVisibility(View.GONE);
		}

		collect_tv = (TextView) findViewById(R.id.collect_tv);
		collect_tv.setOnClickListener(this);
		showCollect();
	}

	private void showCollect() {
		// The label offers the next action: when favourited (1) it offers removal, otherwise it
		// offers to add.
		collect_tv.setText(isf == 1 ? R.string.discount_explain_no_collect : R.string.discount_explain_collect);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.t_left:
			finish();
			break;
		case R.id.collect_tv:
			sendCollect();
			break;
		}
	}

	/** 收藏或取消收藏，成功后把新状态返回给列表 */
	private void sendCollect() {
		if (!Ka360Helper.checkNetworkInfo(this)) {
			Ka360Toast.toast(this, getResources().getString(R.string.discount_explain_no_netconnect));
			return;
		}
		// Ignores repeated taps while a request is running.
		if (isDone) {
			return;
		}
		isDone = true;
		final Handler mHandler = new Handler();
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				Result result = null;
				try {
					result = ApiClient.discountsFav(DiscountExplainActivity.this, activity_id);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Any exception leaves result null, which counts as failure just like a non-zero
				// code.
				final boolean ok = result != null && result.getResult() == 0;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						isDone = false;
						if (ok) {
							// Flips only on success, so a successful removal turns 1 into 0.
							isf = isf == 1 ? 0 : 1;
							showCollect();
							Intent data = new Intent();
							data.putExtra("isf", isf);
							// Set again after every success, so the latest state is what goes back
							// if the user toggles twice before leaving.
							setResult(RESULT_OK, data);
						} else {
							Ka360Toast.toast(DiscountExplainActivity.this, getResources().getString(R.string.findback_else));
						}
					}
				});
			}
		});
	}
}
