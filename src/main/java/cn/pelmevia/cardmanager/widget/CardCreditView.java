package cn.pelmevia.cardmanager.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.bean.BankInfo;
import cn.pelmevia.cardmanager.bean.Card;
import cn.pelmevia.cardmanager.utils.ResourceUtils;
import cn.pelmevia.cardmanager.utils.StringUtils;

/**
 * 信用卡卡面：正面银行、卡名尾号、账单日/还款日、额度，背面卡号、持卡人、有效期
 */
@SuppressLint("ViewConstructor")
public class CardCreditView extends CardView {
	// init() 在父类构造里执行，这两个字段不能有初始值
	private LinearLayout card_ll;
	private LinearLayout card_ll_two;

	public CardCreditView(Context context, Card card, SparseArray<BankInfo> bankInfos) {
		super(context, card, bankInfos);
	}

	@Override
	public void init() {
		setOrientation(LinearLayout.VERTICAL);
		inflate(getContext(), R.layout.widget_card_credit_new, this);
		card_ll = (LinearLayout) findViewById(R.id.card_ll);
		card_ll_two = (LinearLayout) findViewById(R.id.card_ll_two);
		// 银行logo
		ImageView bank_iv = (ImageView) findViewById(R.id.bank_iv);
		bank_iv.setImageResource(Ka360Helper.getDrawable(mContext, mCard.getBankLogo()));

		// 卡名 + 卡号后四位
		String num = mCard.getC_num();
		String tail = num.length() > 4 ? num.substring(num.length() - 4) : num;
		FocufedTextView card_tv = (FocufedTextView) findViewById(R.id.card_tv);
		card_tv.setText((TextUtils.isEmpty(mCard.getC_cardsname()) ? "普卡" : mCard.getC_cardsname()) + tail);

		// 账单日、还款日
		TextView billingday_tv = (TextView) findViewById(R.id.billingday_tv);
		StringBuilder days = new StringBuilder();
		if (StringUtils.isNotEmpty(mCard.getC_billday())) {
			days.append("账单日 ").append(mCard.getC_billday()).append("日");
		}
		if (StringUtils.isNotEmpty(mCard.getC_repay()) && !"0".equals(mCard.getC_repay())) {
			if (days.length() > 0) {
				days.append("  ");
			}
			days.append("还款日 ").append(mCard.getC_repay()).append("日");
		}
		billingday_tv.setText(days);

		// 额度
		TextView limit_tv = (TextView) findViewById(R.id.limit);
		if (StringUtils.isNotEmpty(mCard.getC_limit())) {
			limit_tv.setText("额度 " + mCard.getC_limit());
		}

		// 卡组织logo
		ImageView brandleft_iv = (ImageView) findViewById(R.id.brandleft_iv);
		ImageView brandRight_iv = (ImageView) findViewById(R.id.brandright_iv);
		brandRight_iv.setImageResource(R.drawable.unionpay_ic);
		brandRight_iv.setVisibility(View.VISIBLE);
		switch (StringUtils.parseInteger(mCard.getC_cardbrand(), 3)) {
			case 1: // JCB
				brandleft_iv.setImageResource(R.drawable.jcb);
				brandleft_iv.setVisibility(View.VISIBLE);
				break;
			case 2: // AE
				brandleft_iv.setImageResource(R.drawable.ae);
				brandleft_iv.setVisibility(View.VISIBLE);
				break;
			case 4: // MasterCard
				brandleft_iv.setImageResource(R.drawable.mast);
				brandleft_iv.setVisibility(View.VISIBLE);
				break;
			case 5: // VISA
				brandleft_iv.setImageResource(R.drawable.visa_ic);
				brandleft_iv.setVisibility(View.VISIBLE);
				break;
			default: // 3 银联
				break;
		}

		// 卡背景
		String lev = mCard.getC_cardlevel();
		Resources r = getResources();
		if ("普卡".equals(lev) || !StringUtils.isNotEmpty(lev)) {// 普卡或无卡等级时使用随机背景
			Drawable draw = null;
			Drawable draw_n = null;
			switch (mCard.getC_random_background()) {
				case 0:
					draw = r.getDrawable(R.drawable.puka_xyk_hw3n);
					draw_n = r.getDrawable(R.drawable.puka_xyk_hw3n_n);
					break;
				case 1:
					draw = r.getDrawable(R.drawable.puka_xyk_hw1n);
					draw_n = r.getDrawable(R.drawable.puka_xyk_hw1n_n);
					break;
				case 2:
					draw = r.getDrawable(R.drawable.puka_xyk_hw2n);
					draw_n = r.getDrawable(R.drawable.puka_xyk_hw2n_n);
					break;
				case 3:
					draw = r.getDrawable(R.drawable.puka_xyk_hwn);
					draw_n = r.getDrawable(R.drawable.puka_xyk_hwn_n);
					break;
			}
			card_ll.setBackgroundDrawable(draw);
			card_ll_two.setBackgroundDrawable(draw_n);
		} else {
			Drawable[] layers = null;
			if (ResourceUtils.getStrResource(mContext, R.string.white_jin_card).equals(lev)) {
				layers = new Drawable[] {r.getDrawable(R.drawable.baijinka_card), r.getDrawable(R.drawable.baijinka_hw_kb)};
			} else if (ResourceUtils.getStrResource(mContext, R.string.yin_card).equals(lev)) {
				layers = new Drawable[] {r.getDrawable(R.drawable.yinka_card), r.getDrawable(R.drawable.yinka_hw)};
			} else if (ResourceUtils.getStrResource(mContext, R.string.jin_card).equals(lev)) {
				layers = new Drawable[] {r.getDrawable(R.drawable.jinka_card), r.getDrawable(R.drawable.jk_andbjk_hw)};
			}
			if (layers != null) {
				LayerDrawable layerDrawable = new LayerDrawable(layers);
				card_ll.setBackgroundDrawable(layerDrawable);
				card_ll_two.setBackgroundDrawable(layerDrawable);
			}
		}

		// 卡背页数字信息
		((TextView) findViewById(R.id.cardnum_tv_two)).setText(num);
		if (!TextUtils.isEmpty(mCard.getC_holder())) {
			((TextView) findViewById(R.id.holder_tv_two)).setText(mCard.getC_holder());
		}
		if (!TextUtils.isEmpty(mCard.getC_valid())) {
			((TextView) findViewById(R.id.valid_tv_two)).setText(mCard.getC_valid());
		}

		findViewById(R.id.card_p_ll).setOnClickListener(mClick);
		findViewById(R.id.iv_send_card).setOnClickListener(mClick);
	}

	@Override
	public void rotate3dAnimation(boolean isRotate) {
		card_ll.setVisibility(isRotate ? View.GONE : View.VISIBLE);
		card_ll_two.setVisibility(isRotate ? View.VISIBLE : View.GONE);
	}
}
