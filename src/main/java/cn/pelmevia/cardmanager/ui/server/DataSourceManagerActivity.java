/*
 * Shows one list of data sources: fixed rows for online banking, a status row and a mail header,
 * followed by the saved bill mailboxes and an add row, with a swipe button that deletes a mailbox.
 * The rows live in items as ListItem objects, and each row's type picks its layout in
 * DataSourceAdapter.getView. onCreate and reloadMailRows build that list so that the first three
 * entries are the fixed rows, an offset that the swipe delete relies on. Bank bills are read and
 * mailboxes deleted on ThreadPoolUtils workers, which post back to the main thread before touching
 * items or the adapter. Add rows launch other screens with request code 130, and onActivityResult
 * rebuilds the mail rows or reloads the bank bills depending on the result code.
 */
package cn.pelmevia.cardmanager.ui.server;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelmevia.cardmanager.UserSession;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.db.BankManager;
import cn.pelmevia.cardmanager.model.BankBill;
import cn.pelmevia.cardmanager.bean.BillEmail;
import cn.pelmevia.cardmanager.model.ListItem;
import cn.pelmevia.cardmanager.utils.ResourceUtils;
import cn.pelmevia.cardmanager.utils.StringUtils;
import cn.pelmevia.cardmanager.utils.ThreadPoolUtils;
import cn.pelmevia.cardmanager.ui.Ka360Activity;
import cn.pelmevia.cardmanager.ui.home.AddMailScanActivity;
import cn.pelmevia.cardmanager.ui.home.EbankShowListActivity;
import cn.pelmevia.cardmanager.widget.swipemenulistview.SwipeMenu;
import cn.pelmevia.cardmanager.widget.swipemenulistview.SwipeMenuCreator;
import cn.pelmevia.cardmanager.widget.swipemenulistview.SwipeMenuItem;
import cn.pelmevia.cardmanager.widget.swipemenulistview.SwipeMenuListView;
import cn.pelmevia.cardmanager.widget.swipemenulistview.SwipeMenuListView.OnMenuItemClickListener;
import cn.pelmevia.cardmanager.widget.swipemenulistview.SwipeMenuListView.OnSwipeListener;

import java.util.ArrayList;
import java.util.List;

public class DataSourceManagerActivity extends Ka360Activity implements
		OnClickListener {

	private Button leftButton;
	private Button centerButton;
	SwipeMenuListView listView;
	DataSourceAdapter adapter;
	/**
	 * Bank bills loaded by refreshData; written on a worker thread and read in the posted
	 * main-thread task to pick the list background.
	 */
	List<BankBill> cards;
	/**
	 * Saved bill mailboxes; entry i here matches list row i + 3, which removeItem depends on when
	 * it removes from both lists.
	 */
	List<BillEmail> dataSources;
	AlertDialog exitDialog;
	/**
	 * Rows shown by the adapter, in order: type 0, 1 and 5, then either one type 6 row or one type
	 * 7 row per mailbox followed by a type 8 row.
	 */
	List<ListItem> items = new ArrayList<ListItem>();
	/**
	 * Message codes for handler: STATE_NONE clears hasServerError and STATE_ONE sets it, and both
	 * redraw the list.
	 */
	private static final int STATE_NONE = 0;
	private static final int STATE_ONE = 1;
	/**
	 * Picks what the type 1 row shows: false shows the request hint with a spinning icon, true
	 * shows the error hint with a retry link.
	 */
	boolean hasServerError = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.datasource_manager);
		// The hint dialog is shown before the list is built, and showReadHint returns at once
		// after the first time.
		showReadHint();
		leftButton = (Button) findViewById(R.id.t_left);
		centerButton = (Button) findViewById(R.id.t_center);
		leftButton.setVisibility(View.VISIBLE);
		centerButton.setVisibility(View.VISIBLE);

		leftButton.setOnClickListener(this);
		centerButton.setText(R.string.data_source_manager);
		listView = (SwipeMenuListView) findViewById(R.id.listview);
		initSwipeMenu();
		// Mail rows are built synchronously from the database here, while bank bills are fetched
		// later on a worker by refreshData.
		dataSources = BankManager.getInstance(this).getBillEmails();
		ListItem item0 = new ListItem();
		item0.setType(0);// ebank
		items.add(item0);
		ListItem item1 = new ListItem();
		item1.setType(1);// error_request
		items.add(item1);
		ListItem item5 = new ListItem();
		item5.setType(5);// mail
		items.add(item5);
		// With no mailbox there is a single type 6 add row; otherwise there is one type 7 row per
		// mailbox, then a type 8 add row, so two mailboxes give six rows in total.
		if (dataSources == null || dataSources.size() == 0) {
			ListItem item6 = new ListItem();
			item6.setType(6);
			items.add(item6);
		} else {
			for (int i = 0; i < dataSources.size(); i++) {
				ListItem item7 = new ListItem();
				item7.setType(7);
				item7.setBillEmail(dataSources.get(i));
				items.add(item7);
			}
			ListItem item8 = new ListItem();
			item8.setType(8);
			items.add(item8);
		}
		adapter = new DataSourceAdapter(this);
		listView.setAdapter(adapter);
		// The adapter must be set before refreshData, because its posted task calls
		// notifyDataSetChanged on it.
		refreshData(this);
	}

	private void initSwipeMenu() {
		// The same creator is applied to the whole list, so any row can open the swipe menu; only
		// a type 7 row reacts to the button.
		String title = getResources().getString(R.string.ebank_repeat_vertify);
		final SwipeMenuCreator creator = createMenuCreator(title);
		listView.setMenuCreator(creator);
		listView.setOnMenuItemClickListener(new OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu,
					int index) {
				// Index 0 is the single button added by createMenuCreator; for a type 7 row at
				// list position 4 this deletes dataSources entry 1.
				switch (index) {
				case 0:
					if (items.get(position).getType() == 7) {// mail
						// mail rows follow the three header rows
						removeItem(position - 3);
					}
					break;
				default:
					break;
				}
				return false;
			}
		});
		listView.setOnSwipeListener(new OnSwipeListener() {
			@Override
			public void onSwipeStart(int position) {
			}

			@Override
			public void onSwipeEnd(int position) {
			}
		});
	}

	/**
	 * Builds one menu button with a red-orange background, the given title in 18-size white text,
	 * and the width of the dp_90 dimension.
	 */
	private SwipeMenuCreator createMenuCreator(final String txt) {
		return new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F, 0x25)));
				deleteItem.setTitle(txt);
				deleteItem.setTitleSize(18);
				deleteItem.setTitleColor(Color.WHITE);
				deleteItem.setWidth(((int) getResources().getDimension(
						R.dimen.dp_90)));
				menu.addMenuItem(deleteItem);

			}
		};
	}

	/**
	 * Fetches bank bills on a pool thread and posts back through a Handler created on the calling
	 * thread, which is the main thread for every caller here, so the view work runs there. A
	 * non-empty result gives the list a dark background and an empty or null one a light
	 * background.
	 */
	private void refreshData(final Activity activity) {
		final Handler handler = new Handler();
		ThreadPoolUtils.execute(new Runnable() {

			@Override
			public void run() {
				cards = BankManager.getInstance(DataSourceManagerActivity.this)
						.getBankBills(false, false);
				handler.post(new Runnable() {
					public void run() {
						if (cards != null && cards.size() != 0) {
							listView.setBackgroundColor(Color
									.parseColor("#546984"));
						} else {
							listView.setBackgroundColor(Color
									.parseColor("#f0f0f0"));
						}

						adapter.notifyDataSetChanged();
					}
				});
			}
		});
	}

	@SuppressLint("ClickableViewAccessibility")
	private void showReadHint() {
		// A DATASOURCEREAD preference of 1 means the hint was shown before, so the dialog is
		// skipped.
		boolean state = UserSession.getPrefInt(this, "DATASOURCEREAD") == 1 ? true
				: false;
		if (state)
			return;
		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(R.layout.dialog_readdatasource);
		// Outside touches don't close the dialog; a touch on the hint_ll layout cancels it and
		// consumes the event.
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
		RelativeLayout hint_ll_tv = (RelativeLayout) window
				.findViewById(R.id.hint_ll);
		hint_ll_tv.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dialog.cancel();
				return true;
			}
		});
		dialog.show();
		// The flag is written as soon as the dialog is shown, so the hint won't return even if the
		// screen is left without touching it.
		UserSession.setPrefInt(this, "DATASOURCEREAD", 1);
	}

	/**
	 * Adapter over items. Each known row type inflates a new view on every call, and a type not
	 * handled here returns convertView as passed.
	 */
	class DataSourceAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public DataSourceAdapter(Context ctx) {
			inflater = LayoutInflater.from(ctx);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewgroup) {
			int type = items.get(position).getType();
			if (type == 0) {// ebank_title
				convertView = inflater.inflate(
						R.layout.item_datasource_0, null);
				ImageView title_iv = (ImageView) convertView
						.findViewById(R.id.title_iv);
				TextView title_tv = (TextView) convertView
						.findViewById(R.id.title_tv);
				title_iv.setBackgroundResource(R.drawable.ebank);
				title_tv.setText(R.string.ebank_name_2);
				return convertView;
			} else if (type == 5) {// mail_title
				convertView = inflater.inflate(
						R.layout.item_datasource_0, null);
				ImageView title_iv = (ImageView) convertView
						.findViewById(R.id.title_iv);
				TextView title_tv = (TextView) convertView
						.findViewById(R.id.title_tv);
				title_iv.setBackgroundResource(R.drawable.report_mail);
				title_tv.setText(R.string.bill_mail_2);
				return convertView;
			} else if (type == 1) {// error_request
				convertView = inflater.inflate(
						R.layout.item_datasource_1, null);

				final TextView error = (TextView) convertView
						.findViewById(R.id.server_error_hint);
				final TextView no = (TextView) convertView
						.findViewById(R.id.server_error_hint_request);
				final ImageView dataLoading = (ImageView) convertView
						.findViewById(R.id.reloading);
				// Error state: the retry link only replays the loading look for 4000 ms on
				// handler, then restores the error hint and the link, leaving hasServerError
				// unchanged.
				if (hasServerError) {
					error.setText(R.string.server_error_hint);
					no.setVisibility(View.VISIBLE);
					dataLoading.setVisibility(View.GONE);
					no.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							error.setText(R.string.data_request_hint);
							no.setVisibility(View.GONE);
							dataLoading.setVisibility(View.VISIBLE);
							dataLoading.startAnimation(AnimationUtils
									.loadAnimation(DataSourceManagerActivity.this,
											R.anim.rotate_self));
							handler.postDelayed(new Runnable() {

								@Override
								public void run() {
									dataLoading.clearAnimation();
									error.setText(R.string.server_error_hint);
									dataLoading.setVisibility(View.GONE);
									no.setVisibility(View.VISIBLE);
								}
							}, 4000);
						}
					});
				} else {
					// Request state: the icon spins with rotate_self, and a later STATE_ONE
					// message switches this row to the error state when it is redrawn.
					error.setText(R.string.data_request_hint);
					no.setVisibility(View.GONE);
					dataLoading.setVisibility(View.VISIBLE);
					dataLoading.startAnimation(AnimationUtils.loadAnimation(
							DataSourceManagerActivity.this, R.anim.rotate_self));
				}
				return convertView;
			} else if (type == 2) {// add_ebank
				convertView = inflater.inflate(
						R.layout.item_datasource_2, null);
				TextView add_tv = (TextView) convertView
						.findViewById(R.id.add_tv);
				final ImageView add_iv = (ImageView) convertView
						.findViewById(R.id.add_iv);
				// The row position is stored as the tag so onClick can look up the row type; types
				// 2 and 6 share item_datasource_2 and differ only in their text and where onClick
				// sends the user.
				add_iv.setTag(position);
				add_tv.setText(R.string.add_ebank_text);
				add_iv.setOnClickListener(DataSourceManagerActivity.this);
				return convertView;
			} else if (type == 4) {// add_ebank_2
				convertView = inflater.inflate(
						R.layout.item_datasource_4, null);
				// Types 4 and 8 share item_datasource_4; onClick tells them apart by the type at
				// the tagged position.
				Button add_bt = (Button) convertView.findViewById(R.id.add_bt);
				add_bt.setTag(position);
				add_bt.setOnClickListener(DataSourceManagerActivity.this);
				return convertView;
			} else if (type == 6) {// add_mail
				convertView = inflater.inflate(
						R.layout.item_datasource_2, null);
				TextView add_tv = (TextView) convertView
						.findViewById(R.id.add_tv);
				final ImageView add_iv = (ImageView) convertView
						.findViewById(R.id.add_iv);
				add_iv.setTag(position);
				add_tv.setText(R.string.add_email_text);
				add_iv.setOnClickListener(DataSourceManagerActivity.this);
				return convertView;
			} else if (type == 8) {// add_mail_2
				convertView = inflater.inflate(
						R.layout.item_datasource_4, null);
				Button add_bt = (Button) convertView.findViewById(R.id.add_bt);
				add_bt.setTag(position);
				add_bt.setOnClickListener(DataSourceManagerActivity.this);
				return convertView;
			} else if (type == 3) {// ebank card
				convertView = inflater.inflate(
						R.layout.item_datasource_3, null);
				TextView left_tv = (TextView) convertView
						.findViewById(R.id.left_tv);
				TextView center_tv = (TextView) convertView
						.findViewById(R.id.center_tv);
				ImageView tab_iv = (ImageView) convertView
						.findViewById(R.id.tab_iv);
				BankBill bill = items.get(position).getBankBill();
				left_tv.setText(bill.getBankName());
				// Card type 0 gets the tab_jjk badge, and any other value gets tab_xyk.
				if (bill.getCardType() == 0)
					tab_iv.setImageResource(R.drawable.tab_jjk);
				else
					tab_iv.setImageResource(R.drawable.tab_xyk);
				// Masks the number to its first and last four characters, so 6222020012345678
				// becomes 6222***5678; the number needs at least four characters for the substring
				// calls.
				String input = bill.getCardNumber();
				int length = input.length();
				center_tv.setText(input.substring(0, 4)
						+ "***"
						+ input.substring(length - 4, length));

				return convertView;
			} else if (type == 7) {// mail
				convertView = inflater.inflate(
						R.layout.item_datasource_3, null);
				TextView left_tv = (TextView) convertView
						.findViewById(R.id.left_tv);
				TextView center_tv = (TextView) convertView
						.findViewById(R.id.center_tv);
				ImageView tab_iv = (ImageView) convertView
						.findViewById(R.id.tab_iv);
				// Mail rows reuse the card layout but hide the badge and the masked number, so
				// only the address shows.
				BillEmail bean = items.get(position).getBillEmail();
				String title = bean.getEmail();
				left_tv.setText(title);

				tab_iv.setVisibility(View.GONE);
				center_tv.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	/**
	 * Sends STATE_NONE from a pool thread to handler, which runs it on the main thread to clear
	 * hasServerError and redraw the list.
	 */
	final void refreshSource(final String bankCode) {

		ThreadPoolUtils.execute(new Runnable() {

			@Override
			public void run() {
				handler.sendEmptyMessage(STATE_NONE);
			}
		});
	}

	/**
	 * The position indexes dataSources, not the list. The mailbox is deleted from the database on
	 * a worker, then removed on the main thread from dataSources and from items at position + 3,
	 * which keeps the two lists aligned.
	 */
	private void removeItem(final int position) {
		ThreadPoolUtils.execute(new Runnable() {

			@Override
			public void run() {
				BankManager.getInstance(DataSourceManagerActivity.this).deleteBillEmail(
						dataSources.get(position).getId());
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						dataSources.remove(position);
						items.remove(position + 3);
						adapter.notifyDataSetChanged();
					}
				});
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.t_left:
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.add_iv:
		case R.id.add_bt:
			// The tag holds the row position set in getView; -1 is the fallback given to
			// StringUtils.parseInteger for a tag it can't read.
			int p = StringUtils.parseInteger(v.getTag(), -1);
			if (p == -1)
				return;
			int type = items.get(p).getType();
			// Both branches use request code 130, and onActivityResult switches only on the result
			// code, so the two screens are handled alike.
			if (type == 2 || type == 4) {
				Intent it = new Intent();
				it.setClass(this, EbankShowListActivity.class);
				it.putExtra("requestCode", 130);
				startActivityForResult(it, 130);
			} else if (type == 6 || type == 8) {
				Intent it = new Intent(this, AddMailScanActivity.class);
				startActivityForResult(it, 130);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Asks for confirmation and shows cardNum as the title. On OK it writes state 1 for bankCode
	 * and source type 1 for an online bank or 0 otherwise, commits, and reloads the bank bills.
	 */
	final void showDeleteDialog(final String bankCode, String cardNum,
			final boolean isEbank) {
		final BankManager bankManager = BankManager.getInstance(this);
		exitDialog = new AlertDialog.Builder(DataSourceManagerActivity.this)
				.create();
		// The layout is set on the window after show(), replacing the dialog's default content.
		exitDialog.show();
		Window window = exitDialog.getWindow();
		window.setContentView(R.layout.dialog_exit_hint);
		Button cancle_btn = (Button) window.findViewById(R.id.cancle_btn);
		cancle_btn.setText(R.string.button_cancel);
		Button ok_btn = (Button) window.findViewById(R.id.ok_btn);
		TextView title_hint = (TextView) window.findViewById(R.id.title_hint);
		ok_btn.setText(R.string.mail_bill_delete);
		title_hint.setText(cardNum);
		TextView text_hint = (TextView) window.findViewById(R.id.text_hint);
		text_hint.setText(ResourceUtils.getString(getApplicationContext(), R.string.you_confirm_delete_this_text));
		cancle_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				exitDialog.cancel();
			}
		});
		ok_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				exitDialog.cancel();
				bankManager.updateState(bankCode, 1, "");
				if (isEbank) {
					bankManager.updateSourceType(bankCode, 1);
				} else {
					bankManager.updateSourceType(bankCode, 0);
				}
				bankManager.commit();
				refreshData(DataSourceManagerActivity.this);
			}
		});
	}

	/**
	 * Created during instance initialisation on the main thread, so messages and delayed runnables
	 * from getView and refreshSource run there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STATE_NONE:
				hasServerError = false;
				adapter.notifyDataSetChanged();
				break;
			case STATE_ONE:
				hasServerError = true;
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Rebuilds the mail section after a returned result. Rows past the first three are dropped and
	 * re-added from the database as in onCreate, so dataSources and items stay aligned for
	 * removeItem.
	 */
	private void reloadMailRows() {
		dataSources = BankManager.getInstance(this).getBillEmails();
		while (items.size() > 3)
			items.remove(items.size() - 1);
		if (dataSources == null || dataSources.size() == 0) {
			ListItem item6 = new ListItem();
			item6.setType(6);
			items.add(item6);
		} else {
			for (int i = 0; i < dataSources.size(); i++) {
				ListItem item7 = new ListItem();
				item7.setType(7);
				item7.setBillEmail(dataSources.get(i));
				items.add(item7);
			}
			ListItem item8 = new ListItem();
			item8.setType(8);
			items.add(item8);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK rebuilds the mail rows and reloads the bank bills, 0 passes a result of 0 to
		// this screen's caller and closes it, and 1 and 200 only reload the bank bills.
		switch (resultCode) {
		case RESULT_OK:
			reloadMailRows();
			refreshData(this);
			break;
		case 0:
			setResult(0);
			finish();
			break;
		case 1:
			refreshData(this);

			break;
		case 200:
			refreshData(this);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent ev) {
		// A back press returns RESULT_OK, like the left title button, then plays the back
		// transition; the event still goes on to super.
		if (ev.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& ev.getAction() == KeyEvent.ACTION_DOWN) {
			setResult(RESULT_OK);
			finish();
			overridePendingTransition(R.anim.tran_pre_in, R.anim.tran_pre_out);
		}
		return super.dispatchKeyEvent(ev);
	}
}
