/*
 * Lets the user pick a card name for one bank and card type, either from names stored in the local
 * database or by typing a custom one. onCreate reads the type and bankname extras, loads the
 * matching cards through DBHelper and lists them, and tapping a row finishes with result code 119.
 * The level and brand dialogs only update the level and brand fields and their labels. The confirm
 * button checks the typed name and finishes with result code 120 using those two fields, while the
 * back button finishes without setting a result.
 */
package cn.pelmevia.cardmanager.ui.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelmevia.cardmanager.Ka360Toast;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.adapter.SelectCardNameListAdapter;
import cn.pelmevia.cardmanager.bean.Card;
import cn.pelmevia.cardmanager.db.DBHelper;
import cn.pelmevia.cardmanager.ui.Ka360Activity;
import cn.pelmevia.cardmanager.utils.ResourceUtils;

import java.util.ArrayList;

/**
 * 选择卡片名称。extras: type(0 借记卡, 1 信用卡), bankname。
 * 点列表中该银行该类卡的卡名返回 119(cardSName, cardLevel, cardBrand)；
 * 输入自定义卡名并选级别、品牌后保存返回 120(cardName, cardLevel, cardBrand)。
 */
public class SelectCardNameActivity extends Ka360Activity implements View.OnClickListener {

	/**
	 * The dialog offers these items, the chosen index is stored in level, and the text
	 * LEVELS[level] is what goes back as cardLevel.
	 */
	private static final String[] LEVELS = {"普卡", "金卡", "白金卡"};
	// 品牌号与卡面图标一致：1 JCB，2 AE，3 银联，4 MasterCard，5 VISA
	private static final String[] BRANDS = {"JCB", "AE", "银联", "MasterCard", "VISA"};

	/**
	 * Filled once in onCreate; list positions index straight into it, so it has to stay the same
	 * list that was handed to the adapter.
	 */
	private ArrayList<Card> cardNames;
	private EditText cardname_edit;
	private TextView lev_tv;
	private TextView brand_tv;
	/**
	 * Index into LEVELS, starting at 0, the first entry.
	 */
	private int level = 0;
	/**
	 * Brand numbers count from 1 while BRANDS counts from 0: the default 3 shows BRANDS[2], and
	 * picking dialog item 4 stores 5.
	 */
	private int brand = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectcard);
		Button t_left = (Button) findViewById(R.id.t_left);
		t_left.setVisibility(View.VISIBLE);
		t_left.setOnClickListener(this);
		Button t_center = (Button) findViewById(R.id.t_center);
		t_center.setVisibility(View.VISIBLE);
		t_center.setText(R.string.select_card_name);
		Button t_right = (Button) findViewById(R.id.t_right);
		t_right.setVisibility(View.VISIBLE);
		t_right.setBackgroundResource(R.drawable.title_ok_c);
		t_right.setOnClickListener(this);

		int type = getIntent().getIntExtra("type", 0);
		String bankname = getIntent().getStringExtra("bankname");
		DBHelper dbHelper = DBHelper.getInstance(this);
		// The bank name is first passed through queryBankInfo, and that result together with type
		// selects the card names.
		cardNames = dbHelper.getCardNames(type, dbHelper.queryBankInfo(bankname));

		ListView center_lv = (ListView) findViewById(R.id.center_lv);
		center_lv.setAdapter(new SelectCardNameListAdapter(this, center_lv, cardNames));
		center_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Card card = cardNames.get(position);
				Intent data = new Intent();
				data.putExtra("cardSName", card.getC_cardsname());
				data.putExtra("cardLevel", card.getC_cardlevel());
				data.putExtra("cardBrand", card.getC_cardbrand());
				// Code 119 marks a pick from the list and 120 a typed name; the keys also differ,
				// cardSName here against cardName for the typed one.
				setResult(119, data);
				finish();
			}
		});

		cardname_edit = (EditText) findViewById(R.id.cardname_edit);
		lev_tv = (TextView) findViewById(R.id.lev_tv);
		lev_tv.setText(LEVELS[level]);
		brand_tv = (TextView) findViewById(R.id.brand_tv);
		// brand - 1 turns the 1-based brand number into an array index.
		brand_tv.setText(BRANDS[brand - 1]);
		findViewById(R.id.lev_btn).setOnClickListener(this);
		findViewById(R.id.brand_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.t_left:
			finish();
			// Runs right after finish so that closing uses the backward slide animation.
			overridePendingTransition(R.anim.tran_pre_in, R.anim.tran_pre_out);
			break;
		case R.id.lev_btn:
			new AlertDialog.Builder(this).setItems(LEVELS, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					level = which;
					lev_tv.setText(LEVELS[which]);
				}
			}).show();
			break;
		case R.id.brand_btn:
			new AlertDialog.Builder(this).setItems(BRANDS, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The dialog position counts from 0, so adding 1 keeps brand in the 1-to-5
					// numbering; choosing item 3 stores 4.
					brand = which + 1;
					brand_tv.setText(BRANDS[which]);
				}
			}).show();
			break;
		case R.id.t_right:// 保存自定义卡名
			// Trimmed first, so a name of only spaces counts as empty, and spaces at either end
			// never count toward the length limit.
			String name = cardname_edit.getText().toString().trim();
			if (TextUtils.isEmpty(name)) {
				Ka360Toast.toast(this, ResourceUtils.getStrResource(getApplicationContext(), R.string.please_input_card_name));
			} else if (name.length() > 9) {
				// Names over 9 characters after trimming get a toast and the screen stays open;
				// exactly 9 passes.
				Ka360Toast.toast(this, ResourceUtils.getStrResource(getApplicationContext(), R.string.card_name_no_surpass_9));
			} else {
				Intent data = new Intent();
				data.putExtra("cardName", name);
				data.putExtra("cardLevel", LEVELS[level]);
				// cardBrand goes back as the int brand number, while cardLevel goes back as the
				// level text.
				data.putExtra("cardBrand", brand);
				setResult(120, data);
				finish();
			}
			break;
		default:
			break;
		}
	}
}
