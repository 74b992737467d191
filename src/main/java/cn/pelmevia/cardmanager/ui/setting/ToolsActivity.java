/*
 * Runs the settings screen: onCreate wires each row to the shared onClick switch, hides the logout
 * row when no user id is stored, hides the update row for some channels, and shows a new-version
 * badge when the stored "newVersion" is newer than the installed versionName. The screen-lock
 * toggle starts SetLockActivity with request 120 or UnlockActivity with request 119 through
 * LockToggleListener. onActivityResult then keeps or reverts the toggle and the "lock" preference
 * according to the result code. onResume turns the toggle off when the "UnLockActivity" preference
 * flag is 1, then clears the flag. Logout goes through a confirm dialog that clears the stored
 * user id and closes the screen.
 */
package cn.pelmevia.cardmanager.ui.setting;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.Constants;
import cn.pelmevia.cardmanager.UserSession;
import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.dialog.ArticleShareDialog;
import cn.pelmevia.cardmanager.service.AppUpdateService;
import cn.pelmevia.cardmanager.ui.Ka360Activity;
import cn.pelmevia.cardmanager.utils.ResourceUtils;
import cn.pelmevia.cardmanager.utils.StringUtils;
import cn.pelmevia.cardmanager.view.LocusPassWordView;
import cn.pelmevia.cardmanager.widget.ToggleButton;

/**
 * 设置界面
 */
public class ToolsActivity extends Ka360Activity implements View.OnClickListener {

    // 添加 锁屏密码
    ToggleButton lockToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);
        // 左上角关闭按钮
        Button tleft = (Button) findViewById(R.id.t_left);
        tleft.setVisibility(View.VISIBLE);
        tleft.setOnClickListener(this);
        // 中间标题
        Button tcenter = (Button) findViewById(R.id.t_center);
        tcenter.setVisibility(View.VISIBLE);
        tcenter.setText(R.string.setting);

        // 一键升级按钮
        findViewById(R.id.update_rl).setOnClickListener(this);

        // 修改密码
        findViewById(R.id.updatelock_rl).setOnClickListener(this);

        // 分享给好友
        findViewById(R.id.share_rl).setOnClickListener(this);

        // 帮助与反馈
        findViewById(R.id.faceback_rl).setOnClickListener(this);

        // 使用帮助
        findViewById(R.id.help_rl).setOnClickListener(this);

        // 关于我们
        findViewById(R.id.about_rl).setOnClickListener(this);

        // 设置提醒
        findViewById(R.id.remind_rl).setOnClickListener(this);

        // 注销
        findViewById(R.id.ac_loginout).setOnClickListener(this);
        // The logout row only makes sense with a signed-in user, so it is hidden when the stored
        // user id is empty.
        if (!StringUtils.isNotEmpty(UserSession
                .getUserId(this))) {
            findViewById(R.id.ac_loginout).setVisibility(View.GONE);
        }

        // One LocusPassWordView is created here and handed to the toggle listener, which resets
        // its password before a new lock pattern is set.
        final LocusPassWordView lpwv = new LocusPassWordView(this);
        lockToggle = (ToggleButton) findViewById(R.id.setlock_tbtn);
        // This first state is provisional; the stored "lock" preference below sets the state the
        // screen actually shows.
        lockToggle.setState(true);
        // 使用图片
        lockToggle.initImages(R.drawable.togglebutton_on,
                R.drawable.togglebutton_off,
                R.drawable.button_toggle,
                Ka360Helper.dip2px(this, 28.0F));
        lockToggle.setOnChangedListener(new LockToggleListener(this, lpwv));

        // The change-password row is shown only while the lock is enabled, so it stays in step
        // with the toggle.
        if (UserSession.isEnabled(this,
                "lock") == true) {
            lockToggle.setState(true);
            findViewById(R.id.updatelock_rl).setVisibility(View.VISIBLE);
        } else {
            lockToggle.setState(false);
            findViewById(R.id.updatelock_rl).setVisibility(View.GONE);
        }
        // 升级入口与新版本提示
        if (Ka360Helper.getChannelIc(this).contains(Constants.NO_UPDATE)) {
            // Channels whose channel string contains Constants.NO_UPDATE get no update entry at
            // all.
            findViewById(R.id.update_rl).setVisibility(View.GONE);
        }
        String vea = Ka360Helper.getPackageInfo(this).versionName;
        String newVersion = UserSession.getString(
                this, "newVersion");
        if (newVersion != null) {
            // compareVersion compares dotted parts as numbers, so a stored "1.10" against an
            // installed "1.9" is positive and shows the badge; when no newVersion was ever stored,
            // the badge keeps its layout visibility.
            if (compareVersion(newVersion, vea) > 0) {
                findViewById(R.id.update_image).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.update_image).setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 判断是否是关闭锁屏
        if (UserSession.getPrefInt(
                getApplicationContext(), "UnLockActivity") == 1) {
            // The flag is consumed here and reset to 0, so the toggle is forced off only once for
            // each time the flag is set to 1.
            findViewById(R.id.updatelock_rl).setVisibility(View.GONE);
            lockToggle.setOn(false);
            UserSession.setPrefInt(getApplicationContext(),
                    "UnLockActivity", 0);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        case R.id.updatelock_rl:
            // Opens SetLockActivity to change the pattern, with 110 passed both as the
            // "requestCode" extra and as the request code.
            Intent intent = new Intent();
            intent.setClass(this, SetLockActivity.class);
            intent.putExtra("requestCode", 110);
            startActivityForResult(intent,
                    110);
            break;

        case R.id.remind_rl:
            // 设置智能提醒
            Intent i = new Intent(ToolsActivity.this, RemindActivity.class);
            startActivity(i);
            break;

        case R.id.share_rl:
            String sts = ResourceUtils.getString(this, R.string.share);
            new ArticleShareDialog(this, sts, true).show();
            break;

        case R.id.faceback_rl:
            Intent feadktIntent = new Intent(ToolsActivity.this,
                    FaceBackActivity.class);
            startActivity(feadktIntent);
            break;

        case R.id.update_rl:
            // 升级
            new AppUpdateService(this, false).askAppUpdate(true);
            break;

        case R.id.help_rl:
            // 使用帮助
            Intent help = new Intent(this, HelpActivity.class);
            startActivity(help);
            break;

        case R.id.about_rl:
            // 关于我们
            Intent about = new Intent(this, AboutActivity.class);
            startActivity(about);
            break;

        case R.id.ac_loginout:
            // 注销按钮
            showConfirmDialog(getResources().getString(R.string.account_edit_show));
            break;

        case R.id.t_left:
            // 左上角，返回
            finish();
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each case counts as success only when the result code equals the request code; any other
        // result, including a cancelled activity, reverts the toggle.
        switch (requestCode) {

        case 120:
            // Setting a pattern succeeded, so the lock is saved as enabled and the change-password
            // row appears.
            if (resultCode == 120) {
                findViewById(R.id.updatelock_rl).setVisibility(View.VISIBLE);
                UserSession.setPrefBoolean(
                        this, "lock", true);

            } else {

                ToggleButton tbt = (ToggleButton) findViewById(R.id.setlock_tbtn);
                // Setting a pattern was abandoned, so the toggle goes back to off and the "lock"
                // preference is left as it was.
                tbt.setState(false);
            }
            break;
        case 119:
            // Unlocking succeeded, so the lock is saved as disabled; the listener has already
            // hidden the row.
            if (resultCode == 119) {
                findViewById(R.id.updatelock_rl).setVisibility(View.GONE);
                // 反选
                UserSession.setPrefBoolean(
                        this, "lock", false);

            } else {
                // 切换按钮状态
                ToggleButton tbt = (ToggleButton) findViewById(R.id.setlock_tbtn);
                // Unlocking failed or was cancelled, so the toggle returns to on and the
                // change-password row that the listener hid is shown again.
                tbt.setState(true);
                findViewById(R.id.updatelock_rl).setVisibility(View.VISIBLE);
            }

            break;
        }

    }

    /**
     * Shows the logout confirmation with the given message in the dialog_exit layout; touching
     * outside does not close it, so the user must pick one of its two buttons.
     */
    private void showConfirmDialog(String str) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        // The custom layout is set on the window only after show() has built the dialog's own
        // content, so it replaces that content.
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_exit);

        Button cancleBt = (Button) window.findViewById(R.id.cancle_btn);
        Button okBt = (Button) window.findViewById(R.id.ok_btn);
        TextView tv = (TextView) window.findViewById(R.id.mytxt);
        tv.setText(str);
        cancleBt.setOnClickListener(new DialogCancelListener(this, dialog));
        okBt.setOnClickListener(new DialogConfirmListener(this, dialog));
    }

    /**
     * 退出当前activity
     */
    final void exitActivity() {
        // Package-private so the static DialogConfirmListener can close this screen.
        finish();
    }

    /**
     * Compares two dotted version strings part by part and returns the first non-zero difference,
     * with the sign convention of compareTo. A missing part counts as "0", so "2.0" equals "2".
     * Parts that parse as long are compared as numbers; otherwise the two parts are compared as
     * strings, so "1.2b" against "1.10" compares "2b" with "10" and comes out positive. Both
     * arguments must be non-null; the caller checks newVersion before calling.
     */
    private static int compareVersion(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int k = 0; k < Math.max(pa.length, pb.length); k++) {
            String sa = k < pa.length ? pa[k].trim() : "0";
            String sb = k < pb.length ? pb[k].trim() : "0";
            int c;
            try {
                c = Long.valueOf(sa).compareTo(Long.valueOf(sb));
            } catch (NumberFormatException e) {
                c = sa.compareTo(sb);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /**
     * 锁屏开关: 打开时先设手势密码(SetLockActivity, 120), 关闭时先解锁(UnlockActivity, 119);
     * onActivityResult 按结果保存开关
     */
    static class LockToggleListener implements ToggleButton.OnChangedListener {
        private final ToolsActivity activity;
        private final LocusPassWordView lpwv;

        LockToggleListener(ToolsActivity activity, LocusPassWordView lpwv) {
            this.activity = activity;
            this.lpwv = lpwv;
        }

        @Override
        public void OnChanged(ToggleButton toggle, boolean checkState) {
            Intent intent = new Intent();
            // Only switching on while no lock is stored leads to setting a new pattern; switching
            // off, or switching on while "lock" is already enabled, goes to the unlock check with
            // request 119.
            if (checkState && !UserSession.isEnabled(activity, "lock")) {
                lpwv.resetPassWord("");
                intent.setClass(activity, SetLockActivity.class);
                intent.putExtra("requestCode", 120);
                activity.startActivityForResult(intent, 120);
            } else {
                intent.setClass(activity, UnlockActivity.class);
                intent.putExtra("requestCode", 119);
                activity.startActivityForResult(intent, 119);
                // The change-password row is hidden at once, and onActivityResult shows it again
                // if the unlock does not succeed.
                activity.findViewById(R.id.updatelock_rl).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Closes the logout dialog and does nothing else.
     */
    static class DialogCancelListener implements View.OnClickListener {
        private final AlertDialog dialog;

        DialogCancelListener(ToolsActivity activity, AlertDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    }

    /**
     * 注销: 清掉登录的用户, 关闭设置
     */
    static class DialogConfirmListener implements View.OnClickListener {
        private final ToolsActivity activity;
        private final AlertDialog dialog;

        DialogConfirmListener(ToolsActivity activity, AlertDialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // The dialog is dismissed before the stored user id is overwritten and the screen is
            // finished.
            dialog.dismiss();
            UserSession.setUserId(activity, "");
            activity.exitActivity();
        }
    }
}
