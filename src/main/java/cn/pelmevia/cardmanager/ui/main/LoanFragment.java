/*
 * Drives the loan tab: a grade panel at the top, and two grids of loan products and credit cards
 * below, each grid ending in a "more" tile. onActivityCreated and onReload call loadGrade and
 * loadLoanData. Each first shows something at once (a default D grade, or cached or bundled JSON),
 * then fetches from ApiClient on ThreadPoolUtils and posts the result back through a Handler made
 * on the calling thread. A D grade starts a wave animation and a modal rating dialog, and the
 * shown grade text is read back later to block loan applications and to decide whether
 * child-screen results need a new grade fetch. When offline, fetchLoanData registers a
 * connectivity receiver that stays registered until a handled reply or onDestroy.
 */
package cn.pelmevia.cardmanager.ui.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.SuperscriptSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.Ka360Exception;
import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.Ka360Toast;
import cn.pelmevia.cardmanager.UserSession;
import cn.pelmevia.cardmanager.listener.EventListener;
import cn.pelmevia.cardmanager.listener.RefreshListener;
import cn.pelmevia.cardmanager.listener.ResultCallback;
import cn.pelmevia.cardmanager.net.ApiClient;
import cn.pelmevia.cardmanager.model.CreditCard;
import cn.pelmevia.cardmanager.model.CreditCardList;
import cn.pelmevia.cardmanager.model.LoanGrade;
import cn.pelmevia.cardmanager.model.LoanInfo;
import cn.pelmevia.cardmanager.util.CacheUtils;
import cn.pelmevia.cardmanager.util.DrawableTint;
import cn.pelmevia.cardmanager.utils.L;
import cn.pelmevia.cardmanager.util.ReceiverUtils;
import cn.pelmevia.cardmanager.utils.ResourceUtils;
import cn.pelmevia.cardmanager.utils.ThreadPoolUtils;
import cn.pelmevia.cardmanager.receiver.ConnectionChangeReceiver;
import cn.pelmevia.cardmanager.ui.Ka360Fragment;
import cn.pelmevia.cardmanager.ui.WebViewActivity;
import cn.pelmevia.cardmanager.ui.account.LoginActivity;
import cn.pelmevia.cardmanager.ui.adviser.AdviserMoreActivity;
import cn.pelmevia.cardmanager.ui.loan.ApplyLoanActivity;
import cn.pelmevia.cardmanager.ui.loan.ApplyLoanOtherActivity;
import cn.pelmevia.cardmanager.ui.loan.LoanAssistantActivity;
import cn.pelmevia.cardmanager.ui.loan.RatingActivity;
import cn.pelmevia.cardmanager.ui.loan.adapter.AdviserAdapter;
import cn.pelmevia.cardmanager.ui.loan.adapter.AdviserRequester;
import cn.pelmevia.cardmanager.ui.more.GetCardActivity;
import cn.pelmevia.cardmanager.view.GradeView;
import cn.pelmevia.cardmanager.view.MyScrollView;
import cn.pelmevia.cardmanager.view.PointView;

import java.util.ArrayList;

import org.json.JSONObject;

public class LoanFragment extends Ka360Fragment implements OnClickListener, EventListener, RefreshListener {
	/**
	 * Registered with the application context only while receiverRegistered is true;
	 * unregisterNetworkReceiver drops the instance, so the next registration builds a new one.
	 */
	private ConnectionChangeReceiver connectionReceiver;
	/**
	 * Keeps several offline fetches from registering the same receiver twice.
	 */
	private boolean receiverRegistered = false;
	/**
	 * Set only in loadLoanData from the cached or bundled list, and sent with every fetch. A fresh
	 * server reply replaces loanData but not this token, and the token stays null if parsing fails
	 * before it is read.
	 */
	private String loanToken = null;
	private AlertDialog ratingDialog;
	private PopupWindow ruleWindow;
	/**
	 * Its text is the shown grade, "D" by default, and also serves as state: openApplyLoan and
	 * onActivityResult compare against it.
	 */
	private TextView gradeText;

	/**
	 * Both adapters start empty and receive only the trimmed lists built by showLoanData.
	 */
	private AdviserAdapter<LoanInfo> loanAdapter;
	private AdviserAdapter<CreditCard> creditAdapter;// 信用卡
	/**
	 * Holds the full lists, including items beyond the visible tiles; the click handlers index
	 * into these with grid positions.
	 */
	private CreditCardList loanData;
	/**
	 * Written from the worker thread in loadGrade before its code is checked, so it can hold a
	 * reply with a non-zero code; it is passed on to the apply screen and the "more" screen.
	 */
	private LoanGrade loanGrade;
	boolean flag = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView is kept across view recreation, so views, listeners and adapters are built only
		// once and later calls return the same tree.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_loan, container, false);

			TextView ratingButton = (TextView) rootView.findViewById(R.id.but_rating_loan);
			int p[] = { ResourceUtils.getColor(getActivity(), R.color.but_update_grade_left),
					ResourceUtils.getColor(getActivity(), R.color.but_update_grade_right) };
			GradientDrawable grad = new GradientDrawable(Orientation.LEFT_RIGHT, p);
			// Rounding the corners by the text size gives the one-line button rounded ends.
			grad.setCornerRadius(ratingButton.getTextSize());
			ratingButton.setBackgroundDrawable(grad);
			ratingButton.setOnClickListener(this);
			gradeText = (TextView) rootView.findViewById(R.id.tv_grade_loan);
			TextView helpView = (TextView) rootView.findViewById(R.id.tv_help_loan);
			// mutate gives this view its own drawable state, so the tint does not spread to other
			// users of the resource. setCompoundDrawables needs explicit bounds, here the minimum
			// size shrunk by 10dp in each direction.
			Drawable d = getResources().getDrawable(R.drawable.title_help_n).mutate();
			DrawableTint.setTint(d, getActivity().getResources().getColorStateList(R.color.sharese));
			d.setBounds(0, 0, d.getMinimumWidth() - Ka360Helper.dip2px(getActivity(), 10), d.getMinimumHeight()
					- Ka360Helper.dip2px(getActivity(), 10));
			helpView.setCompoundDrawables(d, null, null, null);
			helpView.setOnClickListener(this);

			GridView loanView = (GridView) rootView.findViewById(R.id.gridview_loan);
			// The grids stay empty until showLoanData fills them from cache, asset or server.
			loanAdapter = new AdviserAdapter<LoanInfo>(getActivity(), new ArrayList<LoanInfo>());
			loanView.setAdapter(loanAdapter);

			GridView creditView = (GridView) rootView.findViewById(R.id.gridview_credit);
			creditAdapter = new AdviserAdapter<CreditCard>(getActivity(), new ArrayList<CreditCard>());
			creditView.setAdapter(creditAdapter);

			loanView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					onLoanItemClicked(position);
				}
			});
			creditView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					onCreditItemClicked(position);
				}
			});
		}
		// showRatingPopup reads this tag for its debug log.
		rootView.setTag("LoanFragment");
		return rootView;
	}

	public void scrollToTop() {
		MyScrollView sv = (MyScrollView) rootView.findViewById(R.id.scroll_loan);
		sv.fullScroll(ScrollView.FOCUS_UP);
	}

	/**
	 * Position 7 is the "more" tile appended by showLoanData. Positions 0 to 6 map one to one onto
	 * the first seven entries of the full loan list.
	 */
	private void onLoanItemClicked(int position) {
		if ((loanData == null && loanData.getLoanList().size() <= position)) {
			return;
		}
		final ArrayList<LoanInfo> loanList = loanData.getLoanList();
		if (position == 7) {
			// 更多
			Intent in = new Intent(getActivity(), AdviserMoreActivity.class);
			in.putExtra("loanList", loanList);

			in.putExtra("loanGrade", loanGrade);
			startActivityForResult(in, 9003);
		} else {
			final LoanInfo loan = loanList.get(position);
			// Type 0 reports the click through AdviserRequester with kind 1 and opens the item's
			// page only on success. Type 2 goes to openApplyLoan, types 3 to 5 go to
			// openLoanApply, and any other type does nothing.
			switch (loan.getType()) {
			case 0:
				// A missing user id sends the user to login with request code 111, and a
				// successful result there reloads the grade.
				if (!Ka360Helper.checkNetworkInfo(getActivity())) {
					Ka360Toast.toast(getActivity(), getResources().getString(R.string.findback_modile_notNet));
				} else if (TextUtils.isEmpty(UserSession.getUserId(getActivity()))) {
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					startActivityForResult(intent, 111);
				} else {
					AdviserRequester r = new AdviserRequester(getActivity());
					r.request(1, loan.getId(), new ResultCallback() {

						@Override
						public void onResult(boolean success) {
							if (success) {
								Intent intent = new Intent(getActivity(), WebViewActivity.class);
								intent.putExtra("title", loan.getTitle());
								intent.putExtra("url", loan.getUrl());
								intent.putExtra("script_body", loan.getScriptBody());
								startActivity(intent);
							} else {
								// On failure a toast is shown and the loan list is fetched again
								// with the stored token.
								Ka360Toast.toast(getActivity(), getString(R.string.close_state), 3,
										3000);
								fetchLoanData(loanToken);
							}

						}
					});
				}
				break;
			case 2:
				openApplyLoan(loan);
				break;
			case 3:
			case 4:
			case 5:
				openLoanApply(loan.getType(), loan);
				break;
			}
		}
	}

	/**
	 * Position 2 is the "more" tile and positions 0 and 1 are the first two cards. Unlike loan
	 * items, no network or login check runs before AdviserRequester is called with kind 2.
	 */
	private void onCreditItemClicked(int position) {
		if ((loanData != null || loanData.getCreditList().size() > 0)) {
			final ArrayList<CreditCard> creditList = loanData.getCreditList();
			if (position == 2) {
				// 更多跳转
				Intent intent = new Intent();
				intent.setClass(getActivity(), GetCardActivity.class);
				intent.putExtra("creditList", creditList);
				startActivity(intent);
			} else {
				final CreditCard card = creditList.get(position);
				AdviserRequester r = new AdviserRequester(getActivity());
				r.request(2, card.getId(), new ResultCallback() {
					@Override
					public void onResult(boolean success) {
						if (success) {
							Intent intent = new Intent(getActivity(), WebViewActivity.class);
							intent.putExtra("url", card.getUrl());
							intent.putExtra("title", card.getTitle());
							intent.putExtra("script_body", card.getScriptBody());
							startActivity(intent);
						} else {
							Ka360Toast.toast(getActivity(), getString(R.string.close_state), 3, 3000);
							fetchLoanData(loanToken);
						}
					}
				});
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadGrade();
		loadLoanData();
	}

	/**
	 * Shows cached JSON from CacheUtils, falling back to the bundled loancredit.json asset when
	 * the cache is empty, so the grids fill before any network reply. Any parse or display
	 * exception is only printed, and the fetch still runs with whatever token was read.
	 */
	private void loadLoanData() {
		String loancredit = CacheUtils.read(getActivity(), "loancredit");
		if (TextUtils.isEmpty(loancredit)) {
			loancredit = CacheUtils.readAsset(getActivity(), "loancredit.json");
		}
		try {
			JSONObject json = new JSONObject(loancredit);
			loanData = CreditCardList.parse(json);
			loanToken = loanData.getLoanToken();
			showLoanData(loanData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		fetchLoanData(loanToken);
	}

	/**
	 * Expects at least seven loans and two credit cards, because get throws past the end. Example:
	 * ten loans become tiles 0 to 6 plus "more" at 7, and five cards become cards 0 and 1 plus
	 * "more" at 2. The "more" entries are built here and never enter loanData.
	 */
	private void showLoanData(CreditCardList loanData) {
		this.loanData = loanData;

		ArrayList<LoanInfo> loanList = loanData.getLoanList();
		ArrayList<LoanInfo> loan7 = new ArrayList<LoanInfo>();
		for (int i = 0; i < 7; i++) {
			loan7.add(loanList.get(i));
		}

		// 更多
		LoanInfo moreLoan = new LoanInfo();
		moreLoan.setTitle("更多");
		moreLoan.setIcon("iv_loan_more.png");
		loan7.add(moreLoan);

		loanAdapter.setData(loan7);
		loanAdapter.notifyDataSetChanged();

		ArrayList<CreditCard> creditList = loanData.getCreditList();
		CreditCard moreCredit = new CreditCard();
		moreCredit.setTitle("更多");
		moreCredit.setIcon("iv_credit_more.png");
		ArrayList<CreditCard> credit3 = new ArrayList<CreditCard>();
		credit3.add(creditList.get(0));
		credit3.add(creditList.get(1));

		credit3.add(moreCredit);
		creditAdapter.setData(credit3);
		creditAdapter.notifyDataSetChanged();
	}

	/**
	 * The Handler binds to the calling thread's looper, so this must run on the main thread for
	 * the posted work to touch views. Offline, no request is made and only the connectivity
	 * receiver is registered.
	 */
	private void fetchLoanData(final String token) {
		if (!Ka360Helper.checkNetworkInfo(getActivity())) {
			registerNetworkReceiver();
		} else {
			final Handler handler = new Handler();
			ThreadPoolUtils.execute(new Runnable() {

				@Override
				public void run() {
					try {
						final CreditCardList response = ApiClient.fetchCreditCardList(getActivity(), token, 10);
						// Codes 0 and 5 both count as a handled reply and stop the connectivity
						// receiver. Only code 0 replaces the grids and the cache. Any other code
						// is wrapped as an Ka360Exception and only logged.
						if (response.getCode() == 0 || response.getCode() == 5) {
							handler.post(new Runnable() {

								@Override
								public void run() {
									unregisterNetworkReceiver();
									if (response.getCode() == 0) {
										showLoanData(response);
										CacheUtils.save(getActivity(), "loancredit", response.getRawJson());
									}
								}
							});

						} else {
							throw Ka360Exception.run(new RuntimeException());
						}
					} catch (final Ka360Exception ae) {
						ae.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * The application context keeps the registration independent of the activity, and the flag is
	 * set before registering.
	 */
	private void registerNetworkReceiver() {
		if (!receiverRegistered) {
			receiverRegistered = true;
			if (connectionReceiver == null) {
				connectionReceiver = new ConnectionChangeReceiver();
			}
			ReceiverUtils.register(getActivity().getApplicationContext(), connectionReceiver);
		}
	}

	/**
	 * Does nothing unless a registration is recorded, so onDestroy and each handled reply may both
	 * call it.
	 */
	private void unregisterNetworkReceiver() {
		if (receiverRegistered) {
			receiverRegistered = false;
			ReceiverUtils.unregister(getActivity().getApplicationContext(), connectionReceiver);
			connectionReceiver = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.but_rating_loan:
			openRating();
			break;
		case R.id.tv_help_loan:
			openLoanAssistant();
			break;
		}

	}

	private void openLoanAssistant() {
		Intent in = new Intent(getActivity(), LoanAssistantActivity.class);

		startActivity(in);
	}

	/**
	 * Serves loan types 3, 4 and 5, passing the type on so ApplyLoanOtherActivity receives it with
	 * the loan.
	 */
	private void openLoanApply(int type, LoanInfo loan) {
		if (!Ka360Helper.checkNetworkInfo(getActivity())) {
			Ka360Toast.toast(getActivity(), getResources().getString(R.string.findback_modile_notNet));
		} else if (TextUtils.isEmpty(UserSession.getUserId(getActivity()))) {
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			startActivityForResult(intent, 111);
		} else {
			Intent in = new Intent(getActivity(), ApplyLoanOtherActivity.class);
			in.putExtra("type", type);
			in.putExtra("loan", loan);
			startActivity(in);
		}

	}

	/**
	 * Serves type 2. After the network and login checks, a shown grade of D stops the flow with a
	 * toast. Otherwise ApplyLoanActivity receives the grade and the loan and reports back under
	 * request code 9003.
	 */
	private void openApplyLoan(LoanInfo loan) {
		if (!Ka360Helper.checkNetworkInfo(getActivity())) {
			Ka360Toast.toast(getActivity(), getResources().getString(R.string.findback_modile_notNet));
		} else if (TextUtils.isEmpty(UserSession.getUserId(getActivity()))) {
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			startActivityForResult(intent, 111);
		} else {

			if ("D".equals(gradeText.getText().toString())) {
				Ka360Toast.toast(getActivity(), ResourceUtils.getString(getActivity(), R.string.up_grade), 3);
				return;
			}

			Intent in = new Intent(getActivity(), ApplyLoanActivity.class);
			in.putExtra("loanGrade", loanGrade);
			in.putExtra("loan", loan);
			startActivityForResult(in, 9003);
		}

	}

	/**
	 * Only login is checked here. RatingActivity reports back under 9000, where a changed grade
	 * triggers loadGrade.
	 */
	private void openRating() {
		if (TextUtils.isEmpty(UserSession.getUserId(getActivity()))) {
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			startActivityForResult(intent, 111);
		} else {
			Intent in = new Intent(getActivity(), RatingActivity.class);
			startActivityForResult(in, 9000);
		}
	}

	/**
	 * Without network or a user id the panel drops straight to the default D state, which also
	 * opens the rating dialog. Otherwise a non-zero reply code is turned into a Ka360Exception, so
	 * it takes the same catch path that posts showGrade(null).
	 */
	private void loadGrade() {
		if (!Ka360Helper.checkNetworkInfo(getActivity())) {
			Ka360Toast.toast(getActivity(), getResources().getString(R.string.findback_modile_notNet));
			showGrade(null);
		} else if (TextUtils.isEmpty(UserSession.getUserId(getActivity()))) {
			showGrade(null);
		} else {
			final Handler handler = new Handler();
			ThreadPoolUtils.execute(new Runnable() {

				@Override
				public void run() {
					try {
						loanGrade = ApiClient.getLoanGrade(getActivity());
						if (loanGrade.getCode() == 0) {
							handler.post(new Runnable() {

								@Override
								public void run() {
									showGrade(loanGrade);
								}
							});

						} else {
							throw Ka360Exception.run(new RuntimeException());
						}
					} catch (final Ka360Exception ae) {
						ae.printStackTrace();
						handler.post(new Runnable() {

							@Override
							public void run() {
								showGrade(null);
							}
						});
					}
				}
			});
		}
	}

	/**
	 * A null grade fills every field with the know_nothing text and shows D. Otherwise
	 * buildLimitText enlarges the amount and month numbers, and buildGradeSpan shrinks and raises
	 * the grade suffix.
	 */
	private void showGrade(LoanGrade grade) {
		PointView pv = (PointView) rootView.findViewById(R.id.pointview_loan);
		GradeView av = (GradeView) rootView.findViewById(R.id.gradeview_loan);
		LinearLayout ll = (LinearLayout) rootView.findViewById(R.id.ll_grade_bg);
		TextView tvMoney = (TextView) rootView.findViewById(R.id.tv_money_loan);
		TextView tvMonth = (TextView) rootView.findViewById(R.id.tv_month_loan);
		TextView tvRate = (TextView) rootView.findViewById(R.id.tv_rate_loan);
		TextView tvTime = (TextView) rootView.findViewById(R.id.tv_time_loan);
		TextView tvBusiness = (TextView) rootView.findViewById(R.id.tv_business_loan);

		String gradeStr;
		if (grade == null) {
			tvMoney.setText("最高可贷:" + ResourceUtils.getString(getActivity(), R.string.know_nothing));
			tvMonth.setText("最高期限:" + ResourceUtils.getString(getActivity(), R.string.know_nothing));

			gradeText.setText("D");
			tvRate.setText(ResourceUtils.getString(getActivity(), R.string.know_nothing));
			tvTime.setText(ResourceUtils.getString(getActivity(), R.string.know_nothing));
			tvBusiness.setText(ResourceUtils.getString(getActivity(), R.string.know_nothing));
			gradeStr = "D";
		} else {

			String money = "最高可贷:" + grade.getMaxAmount() + ResourceUtils.getString(getActivity(), R.string.measure_yuan);
			tvMoney.setText(buildLimitText(money, (int) tvMoney.getTextSize()));

			String month = "最高期限:" + grade.getMaxMonths() + ResourceUtils.getString(getActivity(), R.string.measure_yue);
			tvMonth.setText(buildLimitText(month, (int) tvMonth.getTextSize()));

			String gradeTxt = grade.getGrade();
			gradeText.setText(buildGradeSpan(gradeTxt, (int) gradeText.getTextSize()));

			String rate = grade.getRate();
			tvRate.setText(rate);

			String time = grade.getTime();
			tvTime.setText(time);

			String business = grade.getInstitutionCount() + ResourceUtils.getString(getActivity(), R.string.measure_jia);
			tvBusiness.setText(business);
			gradeStr = grade.getGrade();
		}
		int colorWhite = ResourceUtils.getColor(getActivity(), R.color.white);

		int p[] = { ResourceUtils.getColor(getActivity(), R.color.grade_d_new),
				ResourceUtils.getColor(getActivity(), R.color.grade_d_new) };
		float angle = 30;
		// D, reached from either branch above, resets both limit lines to know_nothing, sets the
		// wave layout background to alpha 60 of 255, starts the wave and opens the rating dialog.
		if ("D".equals(gradeStr)) {
			tvMoney.setText("最高可贷:" + ResourceUtils.getString(getActivity(), R.string.know_nothing));
			tvMonth.setText("最高期限:" + ResourceUtils.getString(getActivity(), R.string.know_nothing));

			LinearLayout l = (LinearLayout) rootView.findViewById(R.id.ll_wave);
			l.getBackground().setAlpha(60);
			startWaveAnimation();

			showRatingDialog();
		} else {
			// Each grade picks a colour pair and a gauge angle, rising from 50 for C- to 330 for
			// A++; for example B gives the grade_b colours and 170. A string that matches none
			// keeps the grade_d_new pair and 30.
			stopWaveAnimation();
			if ("C-".equals(gradeStr)) {
				p[0] = ResourceUtils.getColor(getActivity(), R.color.grade_c_left);
				p[1] = ResourceUtils.getColor(getActivity(), R.color.grade_c_right);
				angle = 50;
			} else if ("C".equals(gradeStr)) {
				p[0] = ResourceUtils.getColor(getActivity(), R.color.grade_c_left);
				p[1] = ResourceUtils.getColor(getActivity(), R.color.grade_c_right);
				angle = 90;
			} else if ("C+".equals(gradeStr)) {
				p[0] = ResourceUtils.getColor(getActivity(), R.color.grade_c_left);
				p[1] = ResourceUtils.getColor(getActivity(), R.color.grade_c_right);
				angle = 120;
			} else if ("B".equals(gradeStr)) {
				p[0] = ResourceUtils.getColor(getActivity(), R.color.grade_b_left);
				p[1] = ResourceUtils.getColor(getActivity(), R.color.grade_b_right);
				angle = 170;
			} else if ("B+".equals(gradeStr)) {
				p[0] = ResourceUtils.getColor(getActivity(), R.color.grade_b_left);
				p[1] = ResourceUtils.getColor(getActivity(), R.color.grade_b_right);
				angle = 210;
			} else if ("A".equals(gradeStr)) {
				p[0] = ResourceUtils.getColor(getActivity(), R.color.grade_a_left);
				p[1] = ResourceUtils.getColor(getActivity(), R.color.grade_a_right);
				angle = 250;
			} else if ("A+".equals(gradeStr)) {
				p[0] = ResourceUtils.getColor(getActivity(), R.color.grade_a_left);
				p[1] = ResourceUtils.getColor(getActivity(), R.color.grade_a_right);
				angle = 300;
			} else if ("A++".equals(gradeStr)) {
				p[0] = ResourceUtils.getColor(getActivity(), R.color.grade_a_left);
				p[1] = ResourceUtils.getColor(getActivity(), R.color.grade_a_right);
				angle = 330;
			}
		}
		GradientDrawable grad = new GradientDrawable(Orientation.LEFT_RIGHT, p);
		ll.setBackgroundDrawable(grad);

		tvMoney.setTextColor(colorWhite);
		tvMonth.setTextColor(colorWhite);
		gradeText.setTextColor(colorWhite);

		// Both gauge views receive the same angle and start rotating on every call, including the
		// repeat calls made after onActivityResult.
		av.setAngle(angle);
		av.setColor(colorWhite);
		av.startRotation();

		pv.setAngle(angle);
		pv.startRotation();
	}

	/**
	 * Gives the view behind the rating button the button's gradient, then fades it from opaque to
	 * clear while scaling it to 110% wide and 130% high around its centre. The cycle lasts 1500 ms
	 * and repeats without end, and AnimationSet(true) makes both animations share one
	 * interpolator.
	 */
	private void startWaveAnimation() {
		TextView waveView = (TextView) rootView.findViewById(R.id.but_rating_loan_bg);
		int p[] = new int[2];
		p[0] = ResourceUtils.getColor(getActivity(), R.color.but_update_grade_left);
		p[1] = ResourceUtils.getColor(getActivity(), R.color.but_update_grade_right);

		GradientDrawable grad = new GradientDrawable(Orientation.LEFT_RIGHT, p);
		grad.setCornerRadius(waveView.getTextSize());
		waveView.setBackgroundDrawable(grad);

		waveView.setVisibility(View.VISIBLE);
		AlphaAnimation alpha = new AlphaAnimation(1, 0);
		ScaleAnimation animScale = new ScaleAnimation(1, 1.1f, 1, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		alpha.setRepeatCount(Animation.INFINITE);
		animScale.setRepeatCount(Animation.INFINITE);

		AnimationSet as = new AnimationSet(true);
		as.addAnimation(alpha);
		as.addAnimation(animScale);
		as.setDuration(1500);

		waveView.setAnimation(as);
		as.start();
	}

	/**
	 * Clearing and hiding undo startWaveAnimation once a non-D grade arrives.
	 */
	private void stopWaveAnimation() {
		TextView waveView = (TextView) rootView.findViewById(R.id.but_rating_loan_bg);
		waveView.clearAnimation();
		waveView.setVisibility(View.GONE);
	}

	/**
	 * Centres a full-screen, focusable popup over the scroll view. One button only closes it, and
	 * the other closes it and opens rating.
	 */
	private void showRatingPopup() {
		View contentView = getActivity().getLayoutInflater().inflate(R.layout.dialog_to_rating2, null);

		if (ruleWindow == null) {
			ruleWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		}

		if (!ruleWindow.isShowing()) {

			Button ok = (Button) contentView.findViewById(R.id.ok_btn);
			Button close = (Button) contentView.findViewById(R.id.but_dialog_close);

			close.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ruleWindow.dismiss();
				}
			});
			ok.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ruleWindow.dismiss();
					openRating();
				}
			});
			boolean tag_null = rootView.getTag() == null;
			if (tag_null) {
				L.D("popupwindow", "tag_null:" + (rootView.getTag() == null));
			} else {
				L.D("popupwindow", "tag_null:" + (rootView.getTag() == null) + ",," + rootView.getTag().toString());
			}

			ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.scroll_loan);
			ruleWindow.showAtLocation(scrollView, Gravity.CENTER, 0, 0);
		}
	}

	/**
	 * One dialog is reused. show() runs before the window content is replaced with
	 * dialog_to_rating, because AlertDialog builds its own content during show, and the buttons
	 * are then looked up in the new content. Touch-outside is off and Back presses with repeat
	 * count zero are consumed, so only the two buttons close it.
	 */
	private void showRatingDialog() {
		if (ratingDialog == null) {
			ratingDialog = new AlertDialog.Builder(getActivity()).create();
		}

		if (!ratingDialog.isShowing()) {
			ratingDialog.show();
			ratingDialog.setCanceledOnTouchOutside(false);
			Window window = ratingDialog.getWindow();
			window.setContentView(R.layout.dialog_to_rating);

			Button ok = (Button) window.findViewById(R.id.ok_btn);
			Button close = (Button) window.findViewById(R.id.but_dialog_close);
			close.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ratingDialog.cancel();
				}
			});
			ok.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ratingDialog.cancel();
					openRating();
				}
			});
			ratingDialog.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
						return true;
					}
					return false;
				}
			});
		}

	}

	/**
	 * Public entry for closing the dialog from elsewhere; it does nothing when no dialog is
	 * showing.
	 */
	public void dismissRatingDialog() {
		if (ratingDialog != null && ratingDialog.isShowing()) {
			ratingDialog.cancel();
		}
	}

	/**
	 * For "最高可贷:5000元" (length 10, colon at index 4), characters 0 to 4 keep the base size, "5000"
	 * at 5 to 8 gets the base plus 15, and the last character keeps the base. Each size passes
	 * through Ka360Helper.sp2px. The layout relies on one colon and a one-character unit; without
	 * a colon the first span covers nothing.
	 */
	private SpannableString buildLimitText(String txt, int defaultFontSize) {
		SpannableString span = new SpannableString(txt);
		int i = txt.indexOf(":");
		span.setSpan(new AbsoluteSizeSpan(Ka360Helper.sp2px(getActivity(), defaultFontSize), true), 0, i + 1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new AbsoluteSizeSpan(Ka360Helper.sp2px(getActivity(), defaultFontSize + 15), true), i + 1,
				txt.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new AbsoluteSizeSpan(Ka360Helper.sp2px(getActivity(), defaultFontSize), true), txt.length() - 1,
				txt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		return span;
	}

	/**
	 * A one-character grade such as B is returned unstyled. For "A+", the letter keeps the base
	 * size and "+" gets the base minus 50, raised as superscript; in "A++" both plus signs are
	 * treated that way.
	 */
	private SpannableString buildGradeSpan(String txt, int defaultFontSize) {
		SpannableString span = new SpannableString(txt);
		if (txt.length() > 1) {
			span.setSpan(new AbsoluteSizeSpan(Ka360Helper.sp2px(getActivity(), defaultFontSize), true), 0, 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			span.setSpan(new AbsoluteSizeSpan(Ka360Helper.sp2px(getActivity(), defaultFontSize - 50), true), 1,
					txt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			span.setSpan(new SuperscriptSpan(), 1, txt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return span;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 9003:
			if (resultCode == 9104 || resultCode == requestCode) {
				LoanGrade grade = (LoanGrade) data.getSerializableExtra("loanGrade");
				boolean b = true;
				if (grade != null) {
					String g = grade.getGrade();
					String t = gradeText.getText().toString();
					if (!TextUtils.isEmpty(g) && g.equals(t)) {
						// 相等
						b = false;
					}
				}
				if (b) {
					// 重新拉取评级
					loadGrade();
				}
			}
			break;
		case 9000:
			if (resultCode == requestCode) {
				String newGrade = data.getStringExtra("grade");
				String g = gradeText.getText().toString();
				if (!g.equals(newGrade)) {
					// 重新拉取评级
					loadGrade();
				}
			}
			break;
		case 111:
			if (resultCode == Activity.RESULT_OK) {
				loadGrade();
			}
		}
	}

	@Override
	public void onRefresh() {
		fetchLoanData(loanToken);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterNetworkReceiver();
	}

	@Override
	public void onReload() {
		loadGrade();
		loadLoanData();

	}
}
