/*
 * Drives one login attempt for DialogActivity: setAccount starts AddAccountService2 with a fresh
 * uid, and each ConnStateBean posted on EventBus with that uid decides the next step, which is to
 * show the picture code panel, show the SMS panel with its countdown, or end with a result Intent.
 * start and release register and unregister with EventBus and must be paired around the activity's
 * life.
 */
package cn.pelmevia.cardmanager.ui.wallet;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;

import cn.pelmevia.cardmanager.bean.ConnStateBean;
import cn.pelmevia.cardmanager.model.AccountInfo3;
import cn.pelmevia.cardmanager.service.AddAccountService2;
import cn.jpush.im.android.eventbus.EventBus;

import java.util.UUID;

/**
 * 登录弹出框(DialogActivity)的登录过程: 把表单交给 AddAccountService2 添加账号, 按它发来的会话状态
 * 显示图片或短信验证码, 结束时带结果关闭弹出框(652: close 为登录成功, finish 为 false 时 accountId
 * 是添加好的账户, 为 true 时数据还在后台获取; 失败时 msg 是原因)。
 */
public class LoginPresenter {

	private final DialogActivity activity;
	private AccountInfo3 account;
	private String uid;
	private String sessionId;

	public LoginPresenter(DialogActivity activity) {
		this.activity = activity;
	}

	public void start() {
		EventBus.getDefault().register(this);
	}

	public void setAccount(AccountInfo3 account) {
		this.account = account;
		// A new random uid per account tags this attempt, so events from other attempts are
		// ignored.
		uid = UUID.randomUUID().toString();
		Intent intent = new Intent(activity, AddAccountService2.class);
		intent.putExtra("state", 1);
		intent.putExtra("uid", uid);
		intent.putExtra("AddAccountBean", account);
		activity.startService(intent);
	}

	/**
	 * The EventBus name onEventMainThread delivers events on the main thread, so views may be
	 * touched here.
	 */
	public void onEventMainThread(ConnStateBean state) {
		if (uid == null || !uid.equals(state.getUid())) {
			return;
		}
		// Keeps the last non-null session id, so a state without one does not erase it before
		// cancel or finish needs it.
		if (state.getSessionId() != null) {
			sessionId = state.getSessionId();
		}
		switch (state.getCode()) {
		case 0:
		case 127:
			finish(true, true, null, null);
			break;
		case 120:
			finish(true, false, state.getItemId(), null);
			break;
		case 114:
		case 123:
		case 125:
		case 126:
			activity.showCardDialog(state);
			break;
		case 107:
			if (TextUtils.isEmpty(state.getAuthCode())) {
				finish(false, true, null, state.getMessage());
			} else {
				activity.showCardDialog(state);
			}
			break;
		case 116:
			activity.showSmsDialog(state, account);
			Message msg = Message.obtain();
			msg.what = 0;
			// Countdown seconds come from the state, or 60 when it is empty; "90" gives 90.
			// Pending what 1 messages are removed before this what 0 message is sent.
			msg.obj = TextUtils.isEmpty(state.getCountdownTime()) ? 60 : Integer.parseInt(state.getCountdownTime());
			activity.removeMessages(1);
			activity.getHandler().sendMessage(msg);
			break;
		case 117:
		case 118:
		case 128:
		case 129:
		case 131:
			activity.showSmsDialog(state, account);
			break;
		case 109:
			activity.finish();
			break;
		default:
			finish(false, true, null, state.getMessage());
			break;
		}
	}

	/**
	 * Both flags go back with uid, sessionId, accountId and msg; code 120, for example, gives
	 * close true, finish false and the item id as accountId.
	 */
	private void finish(boolean close, boolean finish, String accountId, String msg) {
		Intent data = new Intent();
		data.putExtra("close", close);
		data.putExtra("finish", finish);
		data.putExtra("sessionId", sessionId);
		data.putExtra("uid", uid);
		data.putExtra("accountId", accountId);
		data.putExtra("msg", msg);
		activity.finishWithResult(data);
	}

	/** 放弃这次登录(释放会话) */
	public void cancel() {
		// There is nothing to release when setAccount was never called.
		if (uid != null) {
			Intent intent = new Intent(activity, AddAccountService2.class);
			intent.putExtra("state", -1);
			intent.putExtra("uid", uid);
			intent.putExtra("sessionId", sessionId);
			activity.startService(intent);
		}
	}

	public void release() {
		EventBus.getDefault().unregister(this);
	}
}
