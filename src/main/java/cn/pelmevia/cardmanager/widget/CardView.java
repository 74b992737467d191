/*
 * Base for card widgets. The constructor stores the card, bank-info map and context, uses the
 * context as click listener when it implements one, then calls the subclass's init(). When init()
 * runs, subclass field initializers and constructor bodies have not yet executed.
 */
package cn.pelmevia.cardmanager.widget;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;

import cn.pelmevia.cardmanager.bean.BankInfo;
import cn.pelmevia.cardmanager.bean.Card;

public abstract class CardView extends LinearLayout {
	protected Card mCard;
	/**
	 * 卡片正面的点击事件
	 */
	protected View.OnClickListener mClick;
	protected SparseArray<BankInfo> mBankInfos;
	protected Context mContext;

	protected CardView(Context context, Card card,
			SparseArray<BankInfo> bankInfos) {
		super(context);
		this.mCard = card;
		this.mBankInfos = bankInfos;
		this.mContext = context;
		if (mContext instanceof View.OnClickListener) {
			mClick = (OnClickListener) mContext;
		}
		init();
	}

	public Card getCard() {
		return mCard;
	}

	public abstract void init();
	public abstract void rotate3dAnimation(boolean isRotate);
}
