/*
 * Builds the picture code panel that DialogActivity places in its layout, and forwards user
 * actions to AddAccountService2 as service intents. bind must run before any send, because each
 * intent copies uid and sessionId from the bound ConnStateBean. Button clicks are delivered to the
 * DialogActivity listener rather than handled here.
 */
package cn.pelmevia.cardmanager.ui.wallet;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelmevia.cardmanager.Ka360Toast;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.bean.ConnStateBean;
import cn.pelmevia.cardmanager.service.AddAccountService2;
import cn.pelmevia.cardmanager.utils.BitmapUtil;

/**
 * 登录弹出框里的图片验证码: 显示会话给的验证码图片(和上次输错的提示), 提交、换一张或放弃都交给
 * AddAccountService2; 按钮的点击由 DialogActivity 接收
 */
public class CardDialogView2 {

	private final DialogActivity activity;
	private final View view;
	private final ImageView codeImage;
	private final EditText codeInput;
	private final TextView messageText;
	private ConnStateBean state;

	public CardDialogView2(DialogActivity activity) {
		this.activity = activity;
		// Inflated without a parent, so the layout params for the RelativeLayout it joins are set
		// by hand.
		view = LayoutInflater.from(activity).inflate(R.layout.dialog_for_authcode, null);
		// 在登录弹出框中间, 盖住加载中的提示
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		view.setLayoutParams(params);
		codeImage = (ImageView) view.findViewById(R.id.iv_authcode_dialog);
		codeInput = (EditText) view.findViewById(R.id.et_authcode_dialog);
		messageText = (TextView) view.findViewById(R.id.tv_msg_authcode_dialog);
		view.findViewById(R.id.tv_refresh_authcode).setOnClickListener(activity);
		view.findViewById(R.id.tv_sure_dialog).setOnClickListener(activity);
		view.findViewById(R.id.t_right).setOnClickListener(activity);
	}

	public View getView() {
		return view;
	}

	public void bind(ConnStateBean state) {
		this.state = state;
		codeInput.setText("");
		// The picture arrives as base64 in the state; an empty value keeps the previous picture.
		if (!TextUtils.isEmpty(state.getAuthCode())) {
			codeImage.setImageBitmap(BitmapUtil.decodeBase64(state.getAuthCode()));
		}
		// The message line is visible only for code 107, which LoginPresenter routes here when a
		// picture comes with it; for other codes the text is still set but hidden.
		messageText.setVisibility(state.getCode() == 107 ? View.VISIBLE : View.GONE);
		messageText.setText(state.getMessage());
	}

	public void setVisible(boolean visible) {
		view.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * what goes out as the "state" extra (4 submit, 5 new picture, -1 give up, as used below);
	 * is_sms 0 marks these as picture code requests.
	 */
	private void send(int what, String authCode) {
		Intent intent = new Intent(activity, AddAccountService2.class);
		intent.putExtra("state", what);
		intent.putExtra("uid", state.getUid());
		intent.putExtra("sessionId", state.getSessionId());
		intent.putExtra("authCode", authCode);
		intent.putExtra("is_sms", 0);
		activity.startService(intent);
	}

	/** 换一张验证码 */
	public void refreshAuthCode() {
		send(5, null);
	}

	/** 提交验证码(4 到 8 位字母或数字), 之后等会话的下一个状态 */
	public void confirm() {
		String code = codeInput.getText().toString().trim();
		if (TextUtils.isEmpty(code)) {
			Ka360Toast.toast(activity, activity.getString(R.string.findback_yzm_input));
		} else if (!code.matches("[a-zA-Z0-9]{4,8}")) {
			Ka360Toast.toast(activity, activity.getString(R.string.findback_yzm_regex));
		} else {
			send(4, code);
			// The panel hides after a submit; the next state from the service decides what shows
			// next.
			setVisible(false);
		}
	}

	/** 放弃这次登录 */
	public void cancel() {
		send(-1, null);
	}
}
