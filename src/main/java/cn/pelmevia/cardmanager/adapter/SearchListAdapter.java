/*
 * Binds a list of Card objects to search-list rows showing the bank name and logo, the last four
 * card digits, currency and card-type badges, a background picked by card type and level, an
 * unread-SMS count and a new-card mark. The int flag set through setFlag picks what each row shows
 * in getView: free-day text, repay-day text, an animation with a delete icon, or a drag
 * background. The delete icon opens a confirm dialog whose OK button removes the card's data
 * through DataProvider and DBHelper and then removes it from the held list. That list is the same
 * object given to ArrayAdapter and returned by getList, so the removal changes what every row and
 * count reads.
 */
package cn.pelmevia.cardmanager.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.bean.Card;
import cn.pelmevia.cardmanager.db.DBHelper;
import cn.pelmevia.cardmanager.provider.DataProvider;
import cn.pelmevia.cardmanager.utils.ResourceUtils;

import java.util.List;

public class SearchListAdapter extends ArrayAdapter<Card> {

	/**
	 * Used for string lookups, resources and as the parent of the delete dialog.
	 */
	private Context context = null;
	/**
	 * Held by reference, not copied; getCount, getItem, getView and the delete handler all index
	 * it directly.
	 */
	private List<Card> mNetable = null;
	/**
	 * Notified after each confirmed delete so content observers registered on this URI can reload.
	 */
	public static Uri uri = Uri.parse("content://cn.pelmevia.cardmanager.cardbag");
	/**
	 * Set to true after a confirmed delete and only changed again through setDelete.
	 */
	private boolean isDelete = false;
	/**
	 * Starts at 0, which hides the day texts, the delete icon and the drag background.
	 */
	private int flag;// 显示模式标志
	/**
	 * Replaced on each delete click; the button listeners cancel whichever dialog is stored here.
	 */
	private AlertDialog mAlertDialog;
	/**
	 * One Animation instance shared by every row; setFillAfter keeps a row at its end state when
	 * the animation finishes.
	 */
	private Animation button;
	private DBHelper dbHelper;

	public SearchListAdapter(Context context, List<Card> mNetable) {
		// Resource id 0 is passed because getView inflates its own layout instead of the base
		// class doing it.
		super(context, 0, mNetable);
		this.context = context;
		this.mNetable = mNetable;
		button = AnimationUtils.loadAnimation(context, R.anim.search_anim);
		button.setFillAfter(true);
		// Used only to clean up the mail-bill record when a credit card is deleted.
		dbHelper = DBHelper.getInstance(context);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// A null observer is skipped instead of being passed to the base class.
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

	@Override
	public int getCount() {
		// Size comes from the held list, so a deleted card disappears from the count on the next
		// refresh.
		return mNetable.size();
	}

	@Override
	public Card getItem(int position) {
		return mNetable.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an id shifts when an earlier card is deleted.
		return position;
	}
	
	/**
	 * Returns the live list; callers that edit it change what the rows show.
	 */
	public List<Card> getList() {
		return mNetable;
	}
	

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row inflates the layout once and caches its views in a holder in the tag; recycled
		// rows reuse that holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_searchlist, null);
			holder.bankname_tv = (TextView) convertView.findViewById(R.id.bankname_tv);
			holder.cardname_tv = (TextView) convertView.findViewById(R.id.cardname_tv);
			holder.bank_iv = (ImageView) convertView.findViewById(R.id.bank_iv);
			holder.bag_ll = (LinearLayout) convertView.findViewById(R.id.bag_ll);
			holder.rl = (RelativeLayout) convertView.findViewById(R.id.rl);

			// 免息还款 start
			holder.tv_free_day = (TextView) convertView.findViewById(R.id.tv_free_day);// 免息日
			holder.tv_repay_day = (TextView) convertView.findViewById(R.id.tv_repay_day);// 还款日
			// 免息还款 end

			holder.iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);// 删除图标的显示

			holder.iv_new = (ImageView) convertView.findViewById(R.id.iv_new);// 新卡标志
			holder.iv_drag_card_bag = (RelativeLayout) convertView.findViewById(R.id.drag_card_bag);// 拖拽背景
			holder.iv_card_type_kb = (ImageView) convertView.findViewById(R.id.iv_card_type_kb);
			holder.iv_card_sbk_kb = (ImageView) convertView.findViewById(R.id.iv_card_sbk_kb);
			holder.tv_ls_count = (TextView) convertView.findViewById(R.id.tv_ls_count);// 卡包未读短信条数
			holder.ll_sms = (LinearLayout) convertView.findViewById(R.id.ll_sms);// 卡包未读短信标志
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 免息还款
		if (flag == 1314) {
			holder.tv_free_day.setVisibility(View.VISIBLE);// 免息日显示
			holder.tv_repay_day.setVisibility(View.GONE);// 还款日关闭
		} else if (flag == 1413) {
			holder.tv_repay_day.setVisibility(View.VISIBLE);// 还款日显示
			holder.tv_free_day.setVisibility(View.GONE);// 免息日关闭
		} else {
			holder.tv_repay_day.setVisibility(View.GONE);
			holder.tv_free_day.setVisibility(View.GONE);
		}

		// Only 520 runs the shared animation on the row container; reset then start replays it
		// from the beginning. Every other value clears the animation and hides the delete icon.
		if (flag == 520) {
			holder.rl.startAnimation(button);
			button.reset();
			button.start();
			holder.iv_delete.setVisibility(View.VISIBLE);
		} else {
			holder.rl.clearAnimation();
			button.cancel();
			holder.iv_delete.setVisibility(View.GONE);
		}
		if (flag == 3210) {
			holder.iv_drag_card_bag.setVisibility(View.VISIBLE);
		} else {
			holder.iv_drag_card_bag.setVisibility(View.GONE);
		}

		// Set on every bind so a recycled row's icon deletes the position that row shows now.
		holder.iv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCommonListDialog(position);
			}
		});

		Card card = mNetable.get(position);
		holder.bankname_tv.setText(card.getBankName());
		// 只显示卡号后4位
		String cardnumafter = card.getC_num();
		// Numbers of four characters or fewer are shown whole; a ten-digit number such as
		// 6222021234 is cut to 1234.
		if(cardnumafter.length()>4){
			cardnumafter = cardnumafter.substring(card.getC_num().length() - 4, card.getC_num().length());
		}
		holder.cardname_tv.setText(cardnumafter);

		// The currency is matched against string resources in order: plain RMB hides the badge,
		// the multi and all-currency values show their own badges, and any other value that
		// contains the RMB string gets the dual-currency badge.
		if (!TextUtils.isEmpty(card.getC_currency())) {
			if (ResourceUtils.getStrResource(context, R.string.kb_rmb).equals(card.getC_currency())) {// 单人民币
				holder.iv_card_sbk_kb.setVisibility(View.GONE);
			} else if (ResourceUtils.getStrResource(context, R.string.input_rmb_duo).equals(card.getC_currency())) {// 多币种 
				holder.iv_card_sbk_kb.setVisibility(View.VISIBLE);
				holder.iv_card_sbk_kb.setImageResource(R.drawable.dbk_km);

			} else if (ResourceUtils.getStrResource(context, R.string.input_rmb_quan).equals(card.getC_currency())) {// 全币种
				holder.iv_card_sbk_kb.setVisibility(View.VISIBLE);
				holder.iv_card_sbk_kb.setImageResource(R.drawable.qbk_km);
			} else {
				if (card.getC_currency().contains(ResourceUtils.getStrResource(context, R.string.kb_rmb))) {// 双币种中的一张卡
					holder.iv_card_sbk_kb.setVisibility(View.VISIBLE);
					holder.iv_card_sbk_kb.setImageResource(R.drawable.sbk_km);
				} else {// 单币种外币
					holder.iv_card_sbk_kb.setVisibility(View.GONE);
				}
			}
		} else {// 没有值则当做单币种卡
			holder.iv_card_sbk_kb.setVisibility(View.GONE);
		}

		// 免息还款 start
		if (flag == 1314) {
			// If the bill day or the repay day is empty, a question mark stands in for the number
			// between the prefix and the suffix.
			if (TextUtils.isEmpty(card.getC_billday()) || TextUtils.isEmpty(card.getC_repay())) {
				holder.tv_free_day.setText(ResourceUtils.getStrResource(context, R.string.day_sk_free) + "?" + ResourceUtils.getStrResource(context, R.string.bule_number_day));
			} else {
				holder.tv_free_day.setText(ResourceUtils.getStrResource(context, R.string.day_sk_free) + card.getAvoid() + ResourceUtils.getStrResource(context, R.string.bule_number_day));
			}
		}
		if (flag == 1413) {
			if (TextUtils.isEmpty(card.getC_billday()) || TextUtils.isEmpty(card.getC_repay())) {
				holder.tv_repay_day.setText(ResourceUtils.getStrResource(context, R.string.day_hk_have) + "?" + ResourceUtils.getStrResource(context, R.string.bule_number_day));
			} else {
				holder.tv_repay_day.setText(ResourceUtils.getStrResource(context, R.string.day_hk_have) + card.getRepayRockon() + ResourceUtils.getStrResource(context, R.string.bule_number_day));
			}
		}
		// 免息还款 end

		// 卡包未读短信标识
		if (card.getUnReadSmsCount() > 0) {
			holder.ll_sms.setVisibility(View.VISIBLE);
			holder.tv_ls_count.setText("" + card.getUnReadSmsCount());
		} else {
			holder.ll_sms.setVisibility(View.GONE);
		}
		
		Resources r = context.getResources();
		Drawable draw = null;
		// Card type 1 gets the credit icon and backgrounds and type 0 the debit ones; any other
		// type changes neither the icon nor the background.
		if (card.getC_type() == 1) {// 信用卡
			holder.iv_card_type_kb.setImageResource(R.drawable.xyk_km);
			// An empty card level uses the default background for this card type.
			if (TextUtils.isEmpty(card.getC_cardlevel())) {
				draw = r.getDrawable(R.drawable.puka_xyk_hw1n);
				holder.bag_ll.setBackgroundDrawable(draw);
			} else if ("普卡".equals(card.getC_cardlevel())) {
				// Values 0 to 3 pick one of four backgrounds; any other value leaves draw null,
				// and setting a null background removes the row background.
				switch (card.getC_random_background()) {
					case 0:
						draw = r.getDrawable(R.drawable.kb_xyk_1);
						break;
					case 1:
						draw = r.getDrawable(R.drawable.kb_xyk_2);
						break;
					case 2:
						draw = r.getDrawable(R.drawable.kb_xyk_3);
						break;
					case 3:
						draw = r.getDrawable(R.drawable.kb_xyk_4);
						break;
					default:
						break;
				}
				holder.bag_ll.setBackgroundDrawable(draw);
			} else if (ResourceUtils.getStrResource(context, R.string.jin_card).equals(card.getC_cardlevel())) {
				draw = r.getDrawable(R.drawable.kb_jk);
				holder.bag_ll.setBackgroundDrawable(draw);
			} else if (ResourceUtils.getStrResource(context, R.string.white_jin_card).equals(card.getC_cardlevel())) {
				draw = r.getDrawable(R.drawable.kb_baijin);
				holder.bag_ll.setBackgroundDrawable(draw);
			} else if (ResourceUtils.getStrResource(context, R.string.yin_card).equals(card.getC_cardlevel())) {
				draw = r.getDrawable(R.drawable.kb_yinka_b);
				holder.bag_ll.setBackgroundDrawable(draw);
			}

		} else if (card.getC_type() == 0) {// 借记卡
			holder.iv_card_type_kb.setImageResource(R.drawable.jjk_km);
			if (TextUtils.isEmpty(card.getC_cardlevel())) {
				draw = r.getDrawable(R.drawable.puka_jjk_hw3n);
				holder.bag_ll.setBackgroundDrawable(draw);
			} else if ("普卡".equals(card.getC_cardlevel())) {
				switch (card.getC_random_background()) {
					case 0:
						draw = r.getDrawable(R.drawable.kb_jjk_1);
						break;
					case 1:
						draw = r.getDrawable(R.drawable.kb_jjk_2);
						break;
					case 2:
						draw = r.getDrawable(R.drawable.kb_jjk_3);
						break;
					case 3:
						draw = r.getDrawable(R.drawable.kb_jjk_4);
						break;
					default:
						break;
				}
				holder.bag_ll.setBackgroundDrawable(draw);
			} else if (ResourceUtils.getStrResource(context, R.string.jin_card).equals(card.getC_cardlevel())) {
				draw = r.getDrawable(R.drawable.kb_jk);
				holder.bag_ll.setBackgroundDrawable(draw);
			} else if (ResourceUtils.getStrResource(context, R.string.white_jin_card).equals(card.getC_cardlevel())) {
				draw = r.getDrawable(R.drawable.kb_baijin);
				holder.bag_ll.setBackgroundDrawable(draw);
			} else if (ResourceUtils.getStrResource(context, R.string.yin_card).equals(card.getC_cardlevel())) {
				draw = r.getDrawable(R.drawable.kb_yinka_b);
				holder.bag_ll.setBackgroundDrawable(draw);
			}
		}
		// The logo name is resolved to a drawable id; a result of 0 falls back to the b_zg
		// drawable.
		int ResId = Ka360Helper.getDrawable(context, card.getBankLogo());
		if (ResId != 0) {
			holder.bank_iv.setImageResource(ResId);
		} else {
			holder.bank_iv.setImageResource(R.drawable.b_zg);
		}

		// The new-card mark is shown when the value is 0 and hidden for any other value.
		if (card.getC_new_card() == 0) {
			holder.iv_new.setVisibility(View.VISIBLE);
		} else {
			holder.iv_new.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Static, so it holds no reference to the adapter; one instance is stored in each inflated
	 * row's tag.
	 */
	static class ViewHolder {
		TextView bankname_tv;
		TextView cardname_tv;

		// 免息还款 start
		TextView tv_free_day;// 设置免息
		TextView tv_repay_day;// 设置还款日期
		// 免息还款 end

		ImageView iv_delete;// 删除卡

		ImageView iv_card_type_kb;// 卡类型图片
		ImageView iv_card_sbk_kb;

		ImageView bank_iv;// 银行Logo；
		LinearLayout bag_ll;
		RelativeLayout rl;
		ImageView search_holder;

		ImageView iv_new;// 新卡标记
		RelativeLayout iv_drag_card_bag;// 拖拽背景色
		TextView tv_ls_count;// 短信未读条数的显示
		LinearLayout ll_sms;// 未读短信显示的背景
	}

	public int getFlag() {
		return flag;
	}

	/**
	 * Rows change only when they are bound again, for example after notifyDataSetChanged.
	 */
	public void setFlag(int flag) {
		this.flag = flag;
	}

	/**
	 * The dialog is shown before its content is set, so the custom dialog_exit layout takes the
	 * place of the default alert content.
	 */
	private void showCommonListDialog(final int positon) {
		mAlertDialog = new AlertDialog.Builder(context).create();
		mAlertDialog.show();
		Window window = mAlertDialog.getWindow();
		window.setContentView(R.layout.dialog_exit);
		Button cancle_btn = (Button) window.findViewById(R.id.cancle_btn);
		Button ok_btn = (Button) window.findViewById(R.id.ok_btn);
		TextView tv = (TextView) window.findViewById(R.id.mytxt);
		tv.setText(ResourceUtils.getStrResource(context, R.string.card_bag_delete_card));

		cancle_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mAlertDialog.cancel();
			}
		});

		ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The card row, its SMS and, for credit cards with a mail bill, the bill data are
				// all deleted by the card's uuid.
				mAlertDialog.cancel();
				DataProvider dp = DataProvider.getProvider(context);
				dp.deleteCard(mNetable.get(positon).getC_uuid());
				dp.deleteSms(mNetable.get(positon).getC_uuid());
				//删除信用卡和邮箱绑定在一起的数据
				if(mNetable.get(positon).getC_type() == 1){
					if(dbHelper.queryCardIsMailBill(mNetable.get(positon).getC_uuid())){
						dbHelper.deleteBankBillUUID(mNetable.get(positon).getC_uuid());
					}
				}
				// Removed only after the data calls, because each of them reads the card at this
				// position.
				mNetable.remove(positon);
				setDelete(true);
				// notifyDataSetChanged refreshes this list, and notifyChange on the URI tells
				// other observers of the card bag.
				notifyDataSetChanged();
				context.getContentResolver().notifyChange(uri, null);
			}
		});
	}

	/**
	 * Stays true after the first confirmed delete until a caller sets it back through setDelete.
	 */
	public boolean isDelete() {
		return isDelete;
	}

	public void setDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}

}
