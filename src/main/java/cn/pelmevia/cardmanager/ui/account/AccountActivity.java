/*
 * Account tab inside FrameActivity. It fills the shared title bar and shows the stored user and
 * transfer limits. Cloud backup, restore and destroy all run through one dialog, driven by the
 * COPY/RECOVER/DESTORY index into parallel resource arrays. Dialogs and the login and edit screens
 * go through the parent, whose onActivityResult forwards results to onTabActivityResult. Network
 * calls run on ThreadPoolUtils and post back through a Handler created on the main thread, and
 * busy blocks the back key while an operation runs.
 */
package cn.pelmevia.cardmanager.ui.account;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelmevia.cardmanager.Ka360Config;
import cn.pelmevia.cardmanager.Ka360Toast;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.adapter.CloundGroupAdapter;
import cn.pelmevia.cardmanager.bean.Backup;
import cn.pelmevia.cardmanager.bean.BackupList;
import cn.pelmevia.cardmanager.bean.Result;
import cn.pelmevia.cardmanager.bean.TransferTotal;
import cn.pelmevia.cardmanager.bean.User;
import cn.pelmevia.cardmanager.listener.ActivityResultListener;
import cn.pelmevia.cardmanager.net.ApiClient;
import cn.pelmevia.cardmanager.net.ProgressMultiPartEntity;
import cn.pelmevia.cardmanager.ui.FrameActivity;
import cn.pelmevia.cardmanager.ui.Ka360Activity;
import cn.pelmevia.cardmanager.utils.StatisticsUtils;
import cn.pelmevia.cardmanager.utils.StringUtils;
import cn.pelmevia.cardmanager.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 账户(主界面的标签页): 用户信息和转账额度, 转账记录, 消息, 编辑资料,
 * 云备份 / 恢复 / 销毁数据, 注销.
 * 未登录时通过主界面打开登录(请求码1200/1300/1400/1500/120), 登录后在onTabActivityResult里继续.
 */
public class AccountActivity extends Ka360Activity implements View.OnClickListener, ActivityResultListener {

	/**
	 * Kind indexes; each value must match its position in every array below.
	 */
	private static final int COPY = 0;
	private static final int RECOVER = 1;
	private static final int DESTORY = 2;
	/** 备份、恢复、销毁: 布局, 按钮, 进度, 进度文字, 进度提示, 成功提示, 返回键提示, 统计, 登录请求码 */
	private static final int[] LAYOUTS = { R.layout.copy, R.layout.recover, R.layout.destory };
	/**
	 * Backup and restore use different layouts that share view ids, so their entries repeat.
	 */
	private static final int[] BUTTONS = { R.id.imb_backup, R.id.imb_backup, R.id.xh_destory };
	private static final int[] PROGRESS = { R.id.bf_backup, R.id.bf_backup, R.id.destory_image };
	private static final int[] TEXTS = { R.id.backup_tv, R.id.backup_tv, R.id.destruction_text };
	private static final int[] PROGRESS_TEXTS = { R.string.copy_progress, R.string.recover_progress, R.string.destory_progress };
	private static final int[] SUCESS_TEXTS = { R.string.copy_backup, R.string.recover_sucess, R.string.destory_sucess };
	private static final int[] ONKEYDOWN_TEXTS = { R.string.account_copy_onkeydown, R.string.account_recover_onkeydown,
			R.string.account_destory_onkeydown };
	private static final int[] STS = { StatisticsUtils.s_account_copy, StatisticsUtils.s_account_recover,
			StatisticsUtils.s_account_destory };
	/**
	 * Indexed by kind 0 to 2; the codes 1500 and 120 are used directly in onClick instead.
	 */
	private static final int[] LOGIN_CODES = { 1200, 1300, 1400 };

	/**
	 * Shared with the open dialog's adapter. showBackups and loadBackups replace its contents in
	 * place, never the list object itself.
	 */
	private final List<Backup> backups = new ArrayList<Backup>();
	private CloundGroupAdapter adapter;
	/** 正在备份、恢复或销毁, 返回键不关闭对话框 */
	private boolean busy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account);
		int[] ids = { R.id.info_layout, R.id.account_transfer, R.id.ac_backup, R.id.ac_recover, R.id.ac_destory,
				R.id.account_msg, R.id.account_activity, R.id.ac_loginout };
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
		checkIsRead();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The title bar belongs to FrameActivity and every tab shares it, so this tab resets it on
		// each resume.
		FrameActivity fa = (FrameActivity) getParent();
		fa.tLeft.setVisibility(View.GONE);
		fa.tCenter.setVisibility(View.VISIBLE);
		fa.tCenter.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		fa.tCenter.setText(getResources().getString(R.string.account));
		fa.tCenter.setClickable(false);
		fa.tRight.setVisibility(View.GONE);
		fa.tLeftPoint.setVisibility(View.GONE);
		// Redraws user data each time the tab comes back, e.g. after login, profile edit or
		// logout.
		showUser();
	}

	private boolean isLogin() {
		// A non-empty stored UID means logged in; logout writes an empty one.
		return StringUtils.isNotEmpty(Ka360Config.shareUID(this));
	}

	/**
	 * 用户信息和今天、本月的转账额度(登录时保存的)
	 */
	private void showUser() {
		TextView info = (TextView) findViewById(R.id.info);
		TextView grade = (TextView) findViewById(R.id.grade_tv);
		if (isLogin()) {
			User user = Ka360Config.shareUser(this);
			// Falls back to the stored account name when the nickname is empty.
			info.setText(StringUtils.isNotEmpty(user.getNick_name()) ? user.getNick_name() : Ka360Config.shareAccount(this));
			grade.setText(getResources().getString(R.string.account_title_grade_head) + user.getUser_level());
			grade.setVisibility(View.VISIBLE);
			findViewById(R.id.ac_loginout).setVisibility(View.VISIBLE);
		} else {
			info.setText(R.string.account_login_new);
			grade.setVisibility(View.GONE);
			findViewById(R.id.ac_loginout).setVisibility(View.GONE);
		}
		TransferTotal tt = Ka360Config.shareTransferTotal(this);
		// When logged out or when nothing is stored, a fresh TransferTotal is shown, so its
		// default values appear.
		if (tt == null || !isLogin()) {
			tt = new TransferTotal();
		}
		// Remaining means total minus used: a day total of 5000 with 1200 used shows 3800. All
		// four values use the same account_data pattern.
		String data = getResources().getString(R.string.account_data);
		((TextView) findViewById(R.id.account_limit_use_day)).setText(String.format(data, tt.getDayUse()));
		((TextView) findViewById(R.id.account_limit_remain_day)).setText(String.format(data, tt.getDayTotal() - tt.getDayUse()));
		((TextView) findViewById(R.id.account_limit_use_months)).setText(String.format(data, tt.getMonthUse()));
		((TextView) findViewById(R.id.account_limit_remain_months)).setText(String.format(data, tt.getMonthTotal() - tt.getMonthUse()));
	}

	/**
	 * 通过主界面打开登录, 结果由主界面交给onTabActivityResult
	 */
	private void login(int requestCode) {
		Ka360Toast.toast(this, R.string.please_login);
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("requestCode", requestCode);
		// The request code is also put in an extra. Its value chooses the follow-up action in
		// onActivityResult once login succeeds.
		getParent().startActivityForResult(intent, requestCode);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.info_layout:
			if (!isLogin()) {
				// 120 is also the code under which a remark edit returns 100; onActivityResult
				// tells the two apart by the result code.
				login(120);
			} else {
				Intent intent = new Intent(this, AccountEditActivity.class);
				// With code 100, RESULT_OK only reruns showUser, because no switch case matches.
				intent.putExtra("requestCode", 100);
				getParent().startActivityForResult(intent, 100);
			}
			break;
		case R.id.account_transfer:
			if (!isLogin()) {
				login(1500);
			} else {
				toTransferHistory();
			}
			break;
		case R.id.ac_backup:
		case R.id.ac_recover:
		case R.id.ac_destory:
			// Maps the clicked row to the kind index that LOGIN_CODES and every dialog array use.
			int kind = v.getId() == R.id.ac_backup ? COPY : v.getId() == R.id.ac_recover ? RECOVER : DESTORY;
			if (!isLogin()) {
				login(LOGIN_CODES[kind]);
			} else {
				showBackups(kind);
			}
			break;
		case R.id.account_msg:
			startActivity(new Intent(this, MessageActivity.class));
			break;
		case R.id.account_activity:
			startActivity(new Intent(this, MessageActivitiesActicity.class));
			break;
		case R.id.ac_loginout:
			confirm(getResources().getString(R.string.account_edit_show), new Runnable() {
				@Override
				public void run() {
					// 注销: 清除用户
					Ka360Config.editorUID(AccountActivity.this, "");
					// User and limits are overwritten with blank objects, so showUser and later
					// reads find nothing from the previous account.
					Ka360Config.editorUser(AccountActivity.this, new User());
					Ka360Config.editTransferTotal(AccountActivity.this, new TransferTotal());
					showUser();
				}
			});
			break;
		}
	}

	private void toTransferHistory() {
		StatisticsUtils.onSimpleEvent(this, StatisticsUtils.a_transfer_record);
		startActivity(new Intent(this, TransferHistoryActivity.class));
	}

	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that FrameActivity forwards take the same path as direct ones.
		onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 120: 登录(RESULT_OK), 或者备注修改(RemarkActivity返回100)
		if (requestCode == 120 && resultCode == 100 && data != null) {
			// A position of -1 (extra missing) or one outside the current list is ignored.
			// Returning afterwards keeps a remark edit from running the login follow-up.
			int position = data.getIntExtra("position", -1);
			if (position >= 0 && position < backups.size()) {
				backups.get(position).setUddg_descr(data.getStringExtra("uddg_descr"));
				adapter.notifyDataSetChanged();
			}
			return;
		}
		// A cancelled login ends here without a refresh.
		if (resultCode != RESULT_OK) {
			return;
		}
		// 登录或者资料修改以后
		showUser();
		// Resumes the action that needed a login: 1200, 1300 and 1400 open the matching dialog,
		// and 1500 opens the transfer history. 120 and 100 only refresh the user data.
		switch (requestCode) {
		case 1200:
			showBackups(COPY);
			break;
		case 1300:
			showBackups(RECOVER);
			break;
		case 1400:
			showBackups(DESTORY);
			break;
		case 1500:
			toTransferHistory();
			break;
		}
	}

	/**
	 * 备份、恢复、销毁对话框: 云端的备份列表, 选中一个备份(恢复和销毁必须选中, 备份选中时覆盖它)
	 */
	private void showBackups(final int kind) {
		// The dialog is built on the parent activity, which owns the visible window of this
		// embedded tab.
		final Dialog dialog = new Dialog(getParent(), R.style.dialog);
		dialog.setContentView(LAYOUTS[kind]);
		// Each call assigns a new adapter to the field, so loadBackups updates only the latest
		// dialog's list.
		backups.clear();
		// 只有备份和恢复可以修改备注
		adapter = new CloundGroupAdapter(getParent(), backups, kind != DESTORY);
		ListView listView = (ListView) dialog.findViewById(R.id.group_lv);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping the selected row again clears the selection; tapping another row moves
				// it. E.g. with row 2 selected, tapping 2 gives -1, and then tapping 0 gives 0.
				adapter.setP(adapter.getP() == position ? -1 : position);
				adapter.notifyDataSetChanged();
			}
		});
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
				// While busy, the back key is consumed on both down and up, and the hint shows
				// only once, on release.
				if (keyCode == KeyEvent.KEYCODE_BACK && busy) {
					if (event.getAction() == KeyEvent.ACTION_UP) {
						Ka360Toast.toast(AccountActivity.this, ONKEYDOWN_TEXTS[kind]);
					}
					return true;
				}
				return false;
			}
		});
		dialog.findViewById(BUTTONS[kind]).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selection is read when the button is pressed, so that backup is the one
				// used.
				final Backup backup = adapter.getP() >= 0 ? backups.get(adapter.getP()) : null;
				Runnable start = new Runnable() {
					@Override
					public void run() {
						execute(kind, dialog, backup);
					}
				};
				// Restore and destroy need a selected backup. Restore and a backup with nothing
				// selected start at once. Overwriting a selected backup, and destroy, ask for
				// confirmation first.
				if (kind != COPY && backup == null) {
					Ka360Toast.toast(AccountActivity.this, R.string.recovery_place);
				} else if (kind == RECOVER || backup == null) {
					start.run();
				} else {
					// 覆盖或销毁选中的备份前确认
					confirm(getResources().getString(kind == COPY ? R.string.copy_cover : R.string.destory_toast), start);
				}
			}
		});
		dialog.show();
		// The fetch starts after show, so the empty list appears first and fills in when the reply
		// arrives.
		loadBackups();
	}

	private void loadBackups() {
		// Created on the main thread so that posted results touch views there.
		final Handler mHandler = new Handler();
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				BackupList list = null;
				try {
					// Any exception leaves list null, which the UI treats the same as a failed
					// result.
					list = ApiClient.dataList(AccountActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				final BackupList result = list;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Result 0 is success. Any other value, or no reply, keeps the old rows
						// and shows the no-network toast.
						if (result != null && result.getResult() == 0) {
							backups.clear();
							backups.addAll(result.getBackups());
							// The selection is cleared because positions change with the new list.
							adapter.setP(-1);
							adapter.notifyDataSetChanged();
						} else {
							Ka360Toast.toast(AccountActivity.this, R.string.discount_explain_no_netconnect);
						}
					}
				});
			}
		});
	}

	/**
	 * 备份(到选中的备份或者新的备份)、恢复或销毁选中的备份, 完成后重新读取备份列表
	 */
	private void execute(final int kind, final Dialog dialog, final Backup backup) {
		StatisticsUtils.onSimpleEvent(this, STS[kind]);
		// Set before the worker starts so that back is blocked at once; the posted completion
		// clears it.
		busy = true;
		dialog.findViewById(BUTTONS[kind]).setVisibility(View.GONE);
		dialog.findViewById(PROGRESS[kind]).setVisibility(View.VISIBLE);
		final TextView text = (TextView) dialog.findViewById(TEXTS[kind]);
		// Starts at 0. For backup it then shows bytes sent divided by 1024 with integer division
		// (5000 bytes show 4). For restore and destroy it stays at 0.
		text.setText(getResources().getString(PROGRESS_TEXTS[kind], 0));
		final Handler mHandler = new Handler();
		// The UID is read on the main thread before the worker starts.
		final String uid = Ka360Config.shareUID(this);
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				Result result = null;
				try {
					if (kind == COPY) {
						ProgressMultiPartEntity.ProgressListener listener = new ProgressMultiPartEntity.ProgressListener() {
							@Override
							public void transferred(final long num) {
								// Callbacks arrive on the writing thread, so each one posts a text
								// update to the main thread, one per write.
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										text.setText(getResources().getString(PROGRESS_TEXTS[kind], (int) (num / 1024)));
									}
								});
							}
						};
						// With nothing selected: an empty id, an index one past the list size, the
						// device model as the name and an empty remark; with 2 backups listed, the
						// new one gets index 3. Otherwise the selected backup's id, index, name
						// and remark are sent again to overwrite it.
						result = backup == null
								? ApiClient.dataBackup(AccountActivity.this, listener, "", backups.size() + 1, Build.MODEL, "")
								: ApiClient.dataBackup(AccountActivity.this, listener, backup.getUddg_id(),
										backup.getUddg_index(), backup.getUddg_name(), backup.getUddg_descr());
					} else if (kind == RECOVER) {
						// backup is non-null here, because the button handler refuses restore and
						// destroy without a selection.
						result = ApiClient.dataRecovery(AccountActivity.this, backup.getUddg_id(), uid, backup.getUddg_index());
					} else {
						result = ApiClient.dataDestory(AccountActivity.this, uid, backup.getUddg_id());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Any exception leaves result null, and that is reported as a network failure.
				final Result done = result;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Controls are restored before the outcome is shown, whatever the result.
						busy = false;
						dialog.findViewById(BUTTONS[kind]).setVisibility(View.VISIBLE);
						dialog.findViewById(PROGRESS[kind]).setVisibility(View.GONE);
						if (done == null) {
							Ka360Toast.toast(AccountActivity.this, R.string.discount_explain_no_netconnect);
						} else if (done.getResult() == 0) {
							Ka360Toast.toast(AccountActivity.this, SUCESS_TEXTS[kind]);
							// Reloading refreshes the list so that a new, overwritten or destroyed
							// backup is reflected.
							loadBackups();
						} else if (kind == COPY && done.getResult() == 101) {
							// 没有卡片, 没有备份
							Ka360Toast.toast(AccountActivity.this, R.string.copy_nomsg);
						} else {
							Ka360Toast.toast(AccountActivity.this, R.string.findback_else);
						}
					}
				});
			}
		});
	}

	/**
	 * 确认框(注销, 覆盖、恢复、销毁备份)
	 */
	private void confirm(String msg, final Runnable ok) {
		// Cancel and OK both close the dialog; only OK runs the action, after the dialog is
		// dismissed.
		final Dialog dialog = new Dialog(getParent(), R.style.dialog);
		dialog.setContentView(R.layout.dialog_account);
		((TextView) dialog.findViewById(R.id.mytxt)).setText(msg);
		dialog.findViewById(R.id.cancle_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				ok.run();
			}
		});
		dialog.show();
	}

	/**
	 * 第一次进入时的提示, 点一下关闭
	 */
	private void checkIsRead() {
		// A stored 1 means the hint was already shown. It is written right after show, so the hint
		// does not return on later creations even if it is never touched.
		if (Ka360Config.shareCardManager(this, "ACCOUNTREAD") != 1) {
			final Dialog dialog = new Dialog(getParent(), R.style.dialog);
			dialog.setContentView(R.layout.dialog_readaccount);
			dialog.setCanceledOnTouchOutside(false);
			dialog.findViewById(R.id.hint_ll).setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					dialog.cancel();
					// Returning false lets the touch go on to other handlers after the dialog
					// closes.
					return false;
				}
			});
			dialog.show();
			Ka360Config.editorCardManager(this, "ACCOUNTREAD", 1);
		}
	}
}
