/*
 * Reviews cards found by scanning bank SMS. Cards arrive as a HashMap under "cards" and the SMS
 * count under "bankSmsCount". Each row shows the bank, the last four card digits, the SMS count, a
 * type toggle and a select mark. Cards that already exist show a fixed type icon and no toggle or
 * select mark. A type change is written to DBHelper at once, while selection stays in memory until
 * click(). click() deletes the card and its SMS for each unselected card. Both click() and Back
 * then open FrameActivity and finish this activity.
 */
package cn.pelmevia.cardmanager.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.bean.Card;
import cn.pelmevia.cardmanager.db.DBHelper;
import cn.pelmevia.cardmanager.ui.FrameActivity;
import cn.pelmevia.cardmanager.ui.Ka360Activity;
import cn.pelmevia.cardmanager.utils.ResourceUtils;
import cn.pelmevia.cardmanager.widget.MyToggle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class AddCardManagerActivity extends Ka360Activity {

	/**
	 * Filled from the map's key iteration, so row order follows HashMap order, not scan order.
	 */
	private List<Card> cards = new ArrayList<Card>();

	private DBHelper dbHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addcardmanageractivity);
		// 初始化
		dbHelper = DBHelper.getInstance(AddCardManagerActivity.this);
		Button t_center = (Button) findViewById(R.id.t_center);
		t_center.setVisibility(View.VISIBLE);
		t_center.setText(ResourceUtils.getStrResource(getApplicationContext(),
				R.string.scan_sms_result));
		
		// 获取传过来的对象
		Intent intent = getIntent();
		// Unchecked cast; the extra must be present, or keySet() below fails.
		HashMap<String, Card> tempCards = (HashMap<String, Card>) intent
				.getSerializableExtra("cards");
		int newCount = 0;
		Set<String> keySet = tempCards.keySet();
		Iterator<String> it = keySet.iterator();
		while (it.hasNext()) {
			String key = it.next();
			Card card = tempCards.get(key);
			cards.add(card);
			// Counts cards not already stored; for example, 5 scanned with 2 existing displays
			// "3".
			if (!card.isExistCard()) {
				newCount++;
			}
		}
		
		
		// 显示搜索到的银行短信条数
		TextView tv_ls_count = (TextView) findViewById(R.id.tv_ls_count);
		// Falls back to 0 when the intent lacks the count.
		tv_ls_count.setText(String
				.valueOf(intent.getIntExtra("bankSmsCount", 0)));

		// 显示新卡数量
		TextView tv_desc = (TextView) findViewById(R.id.tv_desc);
		tv_desc.setText("" + newCount);
		
		// 初始化ListView
		ListView lv = (ListView) findViewById(R.id.lv);
		lv.setAdapter(new MyAdapter());
	}

	/**
	 * Caches one row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	class ViewHolder {
		ImageView iv_logo;
		TextView tv_bank_name;
		TextView tv_cardnumber;
		TextView tv_smscount;
		ImageView iv_new;
		ImageView iv_jjk;
		ImageView iv_xyk;
		MyToggle tv_toggle;
		ImageView iv_jjk_xyk;
		ImageView iv_check_no;
		ImageView iv_check_ok;
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return cards.size();
		}

		@Override
		public Object getItem(int position) {
			return cards.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 获得当前项的item
			final Card card = cards.get(position);
			ViewHolder holder;
			// A recycled row already carries its holder; only new rows are inflated and tagged.
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = View.inflate(getApplicationContext(),
						R.layout.addcardmanager_item, null);
				holder = new ViewHolder();
				holder.iv_logo = (ImageView) convertView
						.findViewById(R.id.iv_logo);
				holder.iv_jjk = (ImageView) convertView
						.findViewById(R.id.iv_jjk);
				holder.iv_xyk = (ImageView) convertView
						.findViewById(R.id.iv_xyk);
				holder.iv_check_no = (ImageView) convertView
						.findViewById(R.id.iv_check_no);
				holder.iv_check_ok = (ImageView) convertView
						.findViewById(R.id.iv_check_ok);
				holder.tv_bank_name = (TextView) convertView
						.findViewById(R.id.tv_bank_name);
				holder.tv_cardnumber = (TextView) convertView
						.findViewById(R.id.tv_cardnumber);
				holder.tv_smscount = (TextView) convertView
						.findViewById(R.id.tv_smscount);
				holder.tv_toggle = (MyToggle) convertView
						.findViewById(R.id.toggle);
				holder.iv_jjk_xyk = (ImageView) convertView
						.findViewById(R.id.iv_jjk_xyk);
				holder.iv_new = (ImageView) convertView
						.findViewById(R.id.iv_new);
				convertView.setTag(holder);
			}

			/*
			 * 银行卡的卡号
			 */
			String number = card.getC_num();
			// Only the last four digits are shown, so "123456789" becomes "6789"; numbers of four
			// or fewer characters appear whole.
			if (number.length() > 4) {
				holder.tv_cardnumber.setText(""
						+ number
								.substring(number.length() - 4, number.length()));
			} else {
				holder.tv_cardnumber.setText("" + number);
			}

			/*
			 * 短信条数
			 */
			holder.tv_smscount.setText("" + card.getSmsCount());

			/*
			 * 是否选中
			 */
			if (card.isIs_add_card_flag()) {
				holder.iv_check_ok.setVisibility(View.VISIBLE);
				holder.iv_check_no.setVisibility(View.GONE);
			} else {
				holder.iv_check_ok.setVisibility(View.GONE);
				holder.iv_check_no.setVisibility(View.VISIBLE);
			}
			/*
			 * 如果是已存在的卡,设置为不可选中,隐藏卡类型开关
			 */
			if (card.isExistCard()) {
				holder.iv_check_ok.setVisibility(View.GONE);
				holder.iv_check_no.setVisibility(View.GONE);
				holder.tv_toggle.setVisibility(View.GONE);
				holder.iv_jjk_xyk.setVisibility(View.VISIBLE);
				holder.iv_new.setVisibility(View.GONE);
				if (card.getC_type() == 0) {
					holder.iv_jjk_xyk.setImageResource(R.drawable.jjk_icon_scan);
				} else {
					holder.iv_jjk_xyk.setImageResource(R.drawable.xyk_icon_scan);
				}
			} else {
				holder.tv_toggle.setVisibility(View.VISIBLE);
				holder.iv_jjk_xyk.setVisibility(View.GONE);
				holder.iv_new.setVisibility(View.VISIBLE);
			}

			// Type 0 turns the toggle on and shows the jjk icon; any other type turns it off and
			// shows the xyk icon.
			if (card.getC_type() == 0) {
				holder.tv_toggle.setState(true);
				holder.iv_jjk.setVisibility(View.VISIBLE);
				holder.iv_xyk.setVisibility(View.GONE);
			} else {// 是信用卡
				holder.tv_toggle.setState(false);
				holder.iv_jjk.setVisibility(View.GONE);
				holder.iv_xyk.setVisibility(View.VISIBLE);
			}

			// The listener is reassigned on every bind so it refers to this position's card even
			// in a recycled row. A change updates the card's type in the database immediately and
			// redraws the list.
			holder.tv_toggle.setOnChangedListener(new MyToggle.OnChangedListener() {

				@Override
				public void OnChanged(MyToggle toggle, boolean checkState) {
					if (checkState) {
						card.setC_type(0);
						dbHelper.updateCardType(0, card.getC_uuid());
						notifyDataSetChanged();
					} else {
						card.setC_type(1);
						dbHelper.updateCardType(1, card.getC_uuid());
						notifyDataSetChanged();
					}
				}

			});
			holder.iv_check_no.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Selection changes only the in-memory flag; nothing is saved until click().
					card.setIs_add_card_flag(true);
					notifyDataSetChanged();
				}
			});
			holder.iv_check_ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					card.setIs_add_card_flag(false);
					notifyDataSetChanged();
				}
			});
			// The name and logo are set only when the card has a bank name.
			if (!TextUtils.isEmpty(card.getBankName())) {
				holder.tv_bank_name.setText(card.getBankName());

				// Resolves the card's bank logo name to a drawable resource id.
				int logoInt = Ka360Helper.getDrawable(AddCardManagerActivity.this,
						card.getBankLogo());
				holder.iv_logo.setImageResource(logoInt);
			}
			return convertView;
		}
	}

	/**
	 * 保存
	 * 
	 * @param view
	 */
	public void click(View view) {
		// 过滤要删除的对象
		for (Card card : cards) {
			// Any card whose add flag is false has both its card row and its SMS rows deleted by
			// uuid.
			if (!card.isIs_add_card_flag()) {
				dbHelper.deleteCard(card.getC_uuid());
				dbHelper.deleteSms(card.getC_uuid());
			}
		}
		// 保存完后,直接跳转到首页
		Intent intent = new Intent(this, FrameActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back does not return to the previous screen; it opens FrameActivity and consumes the
		// key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 回到首页
			Intent intent = new Intent(this, FrameActivity.class);
			startActivity(intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
