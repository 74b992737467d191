/*
 * Builds the debit-card widget. init() inflates a layout holding a front panel (card_ll) and a
 * back panel (card_ll_two), then fills both from mCard: bank logo, currency badge, title text,
 * brand logos and a background chosen by card level. The base constructor calls init() before the
 * view is used. rotate3dAnimation() later swaps which panel is visible, relying on the two panel
 * fields set in init().
 */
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

@SuppressLint("ViewConstructor")
public class CardDebitView extends CardView{
    /**
     * Front face, set in init() and shown by rotate3dAnimation(false). It has no initializer
     * because init() runs from the superclass constructor, and a Java field initializer here would
     * reset it afterwards.
     */
    private LinearLayout card_ll;
    /**
     * Back face with the full number, holder and validity; shown by rotate3dAnimation(true).
     */
    private LinearLayout card_ll_two;
	public CardDebitView(Context context, Card card, SparseArray<BankInfo> bankInfos) {
		super(context, card, bankInfos);
	}
	@Override
	public void init() {
		setOrientation(LinearLayout.VERTICAL);
		inflate(getContext(), R.layout.widget_card_debit_new, this);
		card_ll = (LinearLayout) findViewById(R.id.card_ll);
		card_ll_two = (LinearLayout) findViewById(R.id.card_ll_two);
		// 银行logo
		ImageView bank_iv = (ImageView) findViewById(R.id.bank_iv);
		int ResId = Ka360Helper.getDrawable(mContext, mCard.getBankLogo());
		bank_iv.setImageResource(ResId);

		// 人民币 、外币卡信息
		ImageView iv_sbk = (ImageView) findViewById(R.id.iv_sbk); //两个蓝字卡标识

		// An empty currency leaves the badge at its layout visibility. kb_rmb hides the badge;
		// input_rmb_duo and input_rmb_quan each get their own badge, and any other non-empty value
		// gets sbk_km.
		if (!TextUtils.isEmpty(mCard.getC_currency())) {
			if (!getResources().getString(R.string.kb_rmb).equals(mCard.getC_currency())) {
				if (getResources().getString(R.string.input_rmb_duo).equals(mCard.getC_currency())) {
					iv_sbk.setVisibility(View.VISIBLE);
					iv_sbk.setImageResource(R.drawable.dbk_km);
				} else {
					if (getResources().getString(R.string.input_rmb_quan).equals(mCard.getC_currency())) {
						iv_sbk.setVisibility(View.VISIBLE);
						iv_sbk.setImageResource(R.drawable.qbk_km);
					} else {
						iv_sbk.setVisibility(View.VISIBLE);
						iv_sbk.setImageResource(R.drawable.sbk_km);
					}
				}
			} else {
				iv_sbk.setVisibility(View.GONE);
			}
		}
		
		// 卡号
		FocufedTextView card_tv = (FocufedTextView) findViewById(R.id.card_tv);
		// With a card name, the title is the name plus the last four characters of getC_num(),
		// e.g. 6222021234567890 gives the name followed by 7890. Numbers of four or fewer
		// characters are used whole. Without a name, the literal 普卡 is the prefix. getC_num() must
		// be non-null here, since length() is called on it.
		if (!TextUtils.isEmpty(mCard.getC_cardsname())) {
			String cardnumafter = mCard.getC_num();
			if (cardnumafter.length() > 4) {
				cardnumafter = cardnumafter.substring(cardnumafter.length() - 4, cardnumafter.length());
			}
			card_tv.setText(mCard.getC_cardsname() + cardnumafter);
		} else if (mCard.getC_num().length() > 4) {
			card_tv.setText("普卡" + mCard.getC_num().substring(mCard.getC_num().length() - 4, mCard.getC_num().length()));
		} else {
			card_tv.setText("普卡" + mCard.getC_num());
		}

		// 开户行
		TextView deposit_tv = (TextView) findViewById(R.id.deposit_tv);
		// open_bank_mh is always shown; the bank name is appended only when present.
		if (TextUtils.isEmpty(mCard.getC_openbank())) {
			deposit_tv.setText(ResourceUtils.getStrResource(mContext, R.string.open_bank_mh));
		} else {
			deposit_tv.setText(ResourceUtils.getStrResource(mContext, R.string.open_bank_mh) + mCard.getC_openbank());
		}
		// 左边logo
		ImageView brandleft_iv = (ImageView) findViewById(R.id.brandleft_iv);
		// 右边logo
		ImageView brandRight_iv = (ImageView) findViewById(R.id.brandright_iv);
		//logo
		switch (StringUtils.parseInteger(mCard.getC_cardbrand(), 3)) {
			// 3 is passed to parseInteger as the fallback. Case 3 shows only the right-hand logo.
			// Cases 1, 2, 4 and 5 pair their brand on the left with unionpay_ic on the right.
			// Other values leave both views as the layout has them.
			case 1: // JCB
				brandleft_iv.setImageResource(R.drawable.jcb);
				brandRight_iv.setImageResource(R.drawable.unionpay_ic);
				brandleft_iv.setVisibility(View.VISIBLE);
				brandRight_iv.setVisibility(View.VISIBLE);
				break;
			case 2: // AE
				brandleft_iv.setImageResource(R.drawable.ae);
				brandRight_iv.setImageResource(R.drawable.unionpay_ic);
				brandleft_iv.setVisibility(View.VISIBLE);
				brandRight_iv.setVisibility(View.VISIBLE);
				break;
			case 3: // 银联
				brandRight_iv.setImageResource(R.drawable.unionpay_ic);
				brandRight_iv.setVisibility(View.VISIBLE);
				break;
			case 4: // MasterCard
				brandleft_iv.setImageResource(R.drawable.mast);
				brandRight_iv.setImageResource(R.drawable.unionpay_ic);
				brandleft_iv.setVisibility(View.VISIBLE);
				brandRight_iv.setVisibility(View.VISIBLE);
				break;
			case 5: // VISA
				brandleft_iv.setImageResource(R.drawable.visa_ic);
				brandRight_iv.setImageResource(R.drawable.unionpay_ic);
				brandleft_iv.setVisibility(View.VISIBLE);
				brandRight_iv.setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}
		
		// 卡背景
		String lev = mCard.getC_cardlevel();

		Resources r = getResources();
		Drawable draw = null;
		Drawable draw_n = null;
		Drawable[] layers = new Drawable[2];;
		// For 普卡 or an empty level, getC_random_background() picks one of four front/back pairs. A
		// value outside 0–3 leaves both drawables null, which clears both panels' backgrounds.
		if ("普卡".equals(lev)||!StringUtils.isNotEmpty(lev)) {// 普卡或无卡等级时使用随机背景
			switch (mCard.getC_random_background()) {
				case 0:
					draw = r.getDrawable(R.drawable.puka_jjk_hw3n);
					draw_n = r.getDrawable(R.drawable.puka_jjk_hw3n_n);
					break;
				case 1:
					draw = r.getDrawable(R.drawable.puka_jjk_hw1n);
					draw_n = r.getDrawable(R.drawable.puka_jjk_hw1n_n);
					break;
				case 2:
					draw = r.getDrawable(R.drawable.puka_jjk_hw2n);
					draw_n = r.getDrawable(R.drawable.puka_jjk_hw2n_n);
					break;
				case 3:
					draw = r.getDrawable(R.drawable.puka_jjk_hwn);
					draw_n = r.getDrawable(R.drawable.puka_jjk_hwn_n);
					break;
			}
			card_ll.setBackgroundDrawable(draw);
			card_ll_two.setBackgroundDrawable(draw_n);
		} else if (ResourceUtils.getStrResource(mContext, R.string.white_jin_card).equals(lev)) {
			// This branch and the next two stack a card face (layers[0]) under an overlay
			// (layers[1]) and set one LayerDrawable instance on both panels. A level matching no
			// branch leaves the layout's backgrounds in place.
			layers[0] = r.getDrawable(R.drawable.baijinka_card);
			layers[1] = r.getDrawable(R.drawable.jk_andbjk_hw);
			LayerDrawable layerDrawable = new LayerDrawable(layers);
			card_ll.setBackgroundDrawable(layerDrawable);
			card_ll_two.setBackgroundDrawable(layerDrawable);
		} else if (ResourceUtils.getStrResource(mContext, R.string.yin_card).equals(lev)) {
			layers[0] = r.getDrawable(R.drawable.yinka_card);
			layers[1] = r.getDrawable(R.drawable.yinka_hw);
			LayerDrawable layerDrawable = new LayerDrawable(layers);
			card_ll.setBackgroundDrawable(layerDrawable);
			card_ll_two.setBackgroundDrawable(layerDrawable);
		} else if (ResourceUtils.getStrResource(mContext, R.string.jin_card).equals(lev)) {
			layers[0] = r.getDrawable(R.drawable.jinka_card);
			layers[1] = r.getDrawable(R.drawable.jk_andbjk_hw);
			LayerDrawable layerDrawable = new LayerDrawable(layers);
			card_ll.setBackgroundDrawable(layerDrawable);
			card_ll_two.setBackgroundDrawable(layerDrawable);
		}
		//卡背页数字信息
        TextView cardnum_tv_two = (TextView)findViewById(R.id.cardnum_tv_two);
        TextView holder_tv_two = (TextView)findViewById(R.id.holder_tv_two);
        TextView valid_tv_two = (TextView)findViewById(R.id.valid_tv_two);
        
        // The back panel shows the full number. Holder and validity replace the layout text only
        // when non-empty.
        cardnum_tv_two.setText(mCard.getC_num());
        if (!TextUtils.isEmpty(mCard.getC_holder())) {
            holder_tv_two.setText(mCard.getC_holder());
        }
        if (!TextUtils.isEmpty(mCard.getC_valid())) {
            valid_tv_two.setText(mCard.getC_valid());
        }
		
		// mClick is null unless the Context implements OnClickListener, so these two views get a
		// click handler only in that case.
		findViewById(R.id.card_p_ll).setOnClickListener(mClick);
		findViewById(R.id.iv_send_card).setOnClickListener(mClick);
	}
    /**
     * Hides both panels, then shows the back when isRotate is true and the front otherwise, so
     * exactly one is visible after any call. init() must have run first.
     */
    @Override
    public void rotate3dAnimation(boolean isRotate) {
        card_ll.setVisibility(View.GONE);
        card_ll_two.setVisibility(View.GONE);
        if (isRotate) {
            card_ll_two.setVisibility(View.VISIBLE);
        } else {
            card_ll.setVisibility(View.VISIBLE);
        }
    }
}
