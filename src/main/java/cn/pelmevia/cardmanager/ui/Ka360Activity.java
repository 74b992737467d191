/*
 * Base for the app's screens. On create it registers the activity with Ka360Manager's list and
 * starts the MobclickAgent and TCAgent sessions; onDestroy ends them and unregisters. After layout
 * it applies an optional root background and status-bar color chosen by a subclass. On every
 * resume it opens UnlockActivity when the shared "screenon" flag is set.
 */
package cn.pelmevia.cardmanager.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;

import cn.pelmevia.cardmanager.Ka360Config;
import cn.pelmevia.cardmanager.Ka360Manager;
import cn.pelmevia.cardmanager.ui.setting.UnlockActivity;

import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

public class Ka360Activity extends Activity implements ActivityObserver {

    /** 标题栏(状态栏)颜色的资源 id, 子类在 onCreate 里设置; 0 为默认 */
    protected int backgroundColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Ka360Manager.getAppManager().addActivity(this);

        MobclickAgent.onPageStart("SplashScreen");
        MobclickAgent.onResume(this);
        TCAgent.onResume(this);
    }

    /** 界面根布局的背景图资源 id, 子类按需返回; 0 为布局自己的背景 */
    protected int getBackgroundResId() {
        return 0;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // onPostCreate runs after the subclass onCreate has called setContentView, so the content
        // view's first child exists by now.
        if (getBackgroundResId() != 0) {
            ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0).setBackgroundResource(getBackgroundResId());
        }
        // Window.setStatusBarColor exists only from Lollipop, so older devices keep the default
        // color.
        if (backgroundColor != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(backgroundColor));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Ka360Manager.getAppManager().finishActivity(this);

        MobclickAgent.onPageEnd("SplashScreen");
        MobclickAgent.onPause(this);
        TCAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (Ka360Config.shareOther(Ka360Activity.this, "screenon")) {
            // Clears the flag before starting UnlockActivity so later resumes, including the
            // return here after unlocking, do not open it again; FLAG_ACTIVITY_SINGLE_TOP avoids a
            // second copy if it is already on top.
            Ka360Config.editorOther(Ka360Activity.this, "screenon", false);
            Intent in = new Intent();
            in.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            in.setClass(Ka360Activity.this, UnlockActivity.class);
            startActivity(in);
        }

    }
}
