/*
 * Shows an image captcha from the ConnStateBean in the launch intent and relays the user's choice
 * to AddAccountService2 through startService with a numeric state: 4 submits the code, 5 asks for
 * a new captcha, -1 cancels. Every request carries the uid and session id of the current bean, so
 * connState must be set before any button is used. onNewIntent replaces the bean and redraws, so a
 * new bean delivered to the running screen takes effect without recreating it. Submitting and
 * cancelling both finish the screen, but only cancelling sets a result (601 with a release flag).
 */
package cn.pelmevia.cardmanager.ui.wallet;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.bean.ConnStateBean;
import cn.pelmevia.cardmanager.utils.BitmapUtil;
import cn.pelmevia.cardmanager.utils.ResourceUtils;
import cn.pelmevia.cardmanager.Ka360Toast;
import cn.pelmevia.cardmanager.service.AddAccountService2;
import cn.pelmevia.cardmanager.ui.Ka360Activity;

/**
 * 项目名称：cardmanager      <br>
 * 类说明：由登录接口返回图片验证码的调用此验证码界面      <br>
 */
public class AuthcodeActivity extends Ka360Activity implements View.OnClickListener {
    private ImageView captchaImage;
    private EditText authcodeInput;
    private TextView refreshButton;
    private ImageView refreshIcon;
    
    /**
     * Bean from the most recent intent; the "ConnStateBean" extra must be present, because
     * showCaptcha and all three requests read it without checks.
     */
    private ConnStateBean connState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authcode);

        initViews();

        // Read after initViews so that showCaptcha finds the image view already bound.
        connState = (ConnStateBean) this.getIntent().getSerializableExtra("ConnStateBean");
        showCaptcha();
    }

    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);

    	// setIntent replaces the launch intent, so getIntent() returns the new state.
    	setIntent(intent);
    	connState = (ConnStateBean) this.getIntent().getSerializableExtra("ConnStateBean");
        showCaptcha();
    }

    private void initViews() {
        TextView submitBtn = (TextView) findViewById(R.id.tv_sure_dialog);
        ImageView backIcon = (ImageView) findViewById(R.id.t_right);

        captchaImage = (ImageView) findViewById(R.id.iv_authcode_dialog);
        authcodeInput = (EditText) findViewById(R.id.et_authcode_dialog);
        refreshButton = (TextView) findViewById(R.id.tv_refresh_authcode);
        refreshIcon = (ImageView) findViewById(R.id.iv_refresh_authcode);

        submitBtn.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
    }

    /**
     * description: 显示验证码
     */
    private void showCaptcha() {
        // An empty or missing image string leaves whatever image is already shown, e.g. the old
        // captcha stays after onNewIntent delivers a bean without one.
        if (!TextUtils.isEmpty(connState.getCaptchaImage())) {
            // The captcha arrives as a Base64 string and is decoded into a Bitmap here.
            Bitmap bitmap = BitmapUtil.decodeBase64(connState.getCaptchaImage());
            captchaImage.setImageBitmap(bitmap);
        }
    }

    /**
     * description: 提交验证码
     */
    public void submitAuthcode() {
        String yzm = authcodeInput.getText().toString().trim();

        // Checked in order: empty first, then the whole string must be 4 to 8 ASCII letters or
        // digits, so "ab12" passes while "ab1" and "ab12!" get the regex toast.
        if (TextUtils.isEmpty(yzm)) {
            Ka360Toast.toast(this, ResourceUtils.getString(getApplicationContext(), R.string.findback_yzm_input), 1);
        } else if (!yzm.matches("[a-zA-Z0-9]{4,8}")) {
            Ka360Toast.toast(this, ResourceUtils.getString(getApplicationContext(), R.string.findback_yzm_regex), 1);
        } else {
        	((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).
            hideSoftInputFromWindow(authcodeInput.getWindowToken(), 0);
        	
            // 提交验证码及相关信息到服务
            final Intent intent = new Intent(this, AddAccountService2.class);
            intent.putExtra("state", 4);
            intent.putExtra("uid", connState.getUid());
            intent.putExtra("authCode", yzm);
            intent.putExtra("sessionId", connState.getSessionId());
            // The service does the submission; the screen finishes without waiting and sets no
            // result, so its caller gets the default RESULT_CANCELED.
            startService(intent);
            finish();
        }
    }

    /**
     * Shared by the close icon and the back key: state -1 goes to the service with the same uid
     * and session, then result 601 with release=true goes back to the caller.
     */
    private void cancelAndRelease() {
        final Intent intent = new Intent(getApplicationContext(), AddAccountService2.class);
        intent.putExtra("state", -1);
        intent.putExtra("uid", connState.getUid());
        intent.putExtra("sessionId", connState.getSessionId());
        startService(intent);

        //返回结果码601，并带上release标记
        Intent result = new Intent();
        result.putExtra("release", true);
        setResult(601, result);

        finish();
    }

    /**
     * 刷新验证码
     */
    public void requestRefresh() {
    	((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).
        hideSoftInputFromWindow(authcodeInput.getWindowToken(), 0);
    	
        Intent intent = new Intent(this, AddAccountService2.class);
        intent.putExtra("state", 5);
        intent.putExtra("uid", connState.getUid());
        intent.putExtra("sessionId", connState.getSessionId());
        intent.putExtra("is_sms", 0);	  // 不是短信验证码
        startService(intent);

        // The refresh text is swapped for the icon, which spins a full turn about its own centre
        // every second at constant speed, repeating indefinitely.
        refreshButton.setVisibility(View.GONE);
        refreshIcon.setVisibility(View.VISIBLE);
        RotateAnimation rotate = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000l);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        refreshIcon.startAnimation(rotate);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sure_dialog:
                submitAuthcode();
                break;
            case R.id.t_right:
                cancelAndRelease();
                break;
            case R.id.tv_refresh_authcode:
                requestRefresh();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key-down cancels, not auto-repeats; the key still reaches super,
        // after cancelAndRelease has already called finish.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            cancelAndRelease();
        }
        return super.onKeyDown(keyCode, event);
    }

}
