/*
 * Builds a full-screen, untitled dialog from the time_select layout, shows one of four
 * number-picker groups chosen by an integer type, and slides its panel up on show and down on
 * close. showCommonListDialog builds and shows the dialog. It also reads the screen height that
 * both slide animations use, so it must run before closeDialog or dismiss. When the confirm button
 * is tapped, the values of the visible pickers are joined with ":" and passed, with the type, to
 * the onResultInterFace callback, and then the closing slide starts. dismiss is routed through
 * closeDialog, so the real dismissal happens only when the slide-down ends, after which an
 * optional StateInterFace learns whether confirm was pressed.
 */
package cn.pelmevia.cardmanager.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelmevia.cardmanager.R;

import java.util.Calendar;

import net.simonvt.numberpicker.NumberPicker;

public class ShowTimeSelectUtils extends Dialog {
    /**
     * Display
     */
    private android.view.Display display;

    /**
     * Must be an Activity, because showCommonListDialog casts it to reach the Activity's
     * WindowManager; any other Context throws ClassCastException there.
     */
    private Context context;

    /**
     * 屏幕的高度
     */
    private int h;
    /**
     * 选择时间的利的RelativeLayout
     */
    private RelativeLayout ll;
    /**
     * The panel that slides; its empty click listener makes it handle taps on itself, so they are
     * not passed on to a parent such as ll, whose tap closes the dialog.
     */
    private LinearLayout ll_ok;
    private TextView tv_name;
    private Button ok;
    private RelativeLayout single_rl;
    private NumberPicker numberPicker;
    private RelativeLayout double_rl;
    private NumberPicker leftPicker;
    private NumberPicker rightPicker;
    private RelativeLayout three_rl;
    private NumberPicker onePicker;
    private NumberPicker twoPicker;
    private NumberPicker threePicker;
    private RelativeLayout four_rl;
    private NumberPicker nleftPicker;
    private NumberPicker ncenterPicker;


    /**
     * 上滑动画
     */
    private TranslateAnimation translateAnimation;

    /**
     * 下滑动画
     */
    private TranslateAnimation translateAnimationoff;

    /**
     * 有回调的判断
     */
    private boolean flagState = false;

    /**
     * 回调的接口
     */
    private StateInterFace stateInterFace;

    /**
     * Rebuilt on each confirm; for a type outside 1..4 the switch leaves the previous value, or
     * null on the first confirm, and that value is still passed to onResult.
     */
    private String result;

    /**
     * The StateInterFace given here is told flagState after the closing slide; the other
     * constructor leaves it null, so no one is told.
     */
    public ShowTimeSelectUtils(Context context, StateInterFace stateInterFace) {
        super(context, R.style.SampleTheme_Light);
        this.context = context;
        this.stateInterFace = stateInterFace;
    }

    public ShowTimeSelectUtils(Context context) {
        super(context, R.style.SampleTheme_Light);
        this.context = context;
    }

    /**
     * 初使化列表
     */
    public void showCommonListDialog(final int type, String name, final onResultInterFace onResultInterFace) {

        // 获取Dialog布局
        WindowManager windowManager = ((Activity) context).getWindowManager();
        display = windowManager.getDefaultDisplay();
        // Until this runs, h is 0 and both slide animations move the panel by nothing.
        h = display.getHeight();
        // requestFeature must come before setContentView, or Android throws, so this method can
        // build the dialog only once per instance.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.time_select);

        // 调整dialog背景大小
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // 设置宽度
        lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        // The width is MATCH_PARENT, so the panel spans the whole screen.
        getWindow().setAttributes(lp);

        //时间选择的RelativeLayout
        ll = (RelativeLayout) findViewById(R.id.ll);
        //ll_ok的线性布局
        ll_ok = (LinearLayout) findViewById(R.id.ll_ok);
        //问题的标题
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_name.setText(name);
        //确定的button
        ok = (Button) findViewById(R.id.ok_btn);
        single_rl = (RelativeLayout) findViewById(R.id.single_rl);
        //numberPicker1 dd
        numberPicker = (NumberPicker) findViewById(R.id.numberPicker);
        //numberPicker2 yyyy/mm
        double_rl = (RelativeLayout) findViewById(R.id.double_rl);
        leftPicker = (NumberPicker) findViewById(R.id.leftPicker);
        rightPicker = (NumberPicker) findViewById(R.id.rightPicker);
        //numberPicker3 yyyy/mm/dd
        three_rl = (RelativeLayout) findViewById(R.id.three_rl);
        onePicker = (NumberPicker) findViewById(R.id.onePicker);
        twoPicker = (NumberPicker) findViewById(R.id.twoPicker);
        threePicker = (NumberPicker) findViewById(R.id.threePicker);
        //numberPicker4 dd hh
        four_rl = (RelativeLayout) findViewById(R.id.four_rl);
        nleftPicker = (NumberPicker) findViewById(R.id.nleftPicker);
        ncenterPicker = (NumberPicker) findViewById(R.id.ncenterPicker);
        // Runs after every picker has been found, because initTimeWindow sets the range of all
        // pickers whatever the type.
        initTimeWindow(type);


        //动画效果
        translateAnimation = new TranslateAnimation(0, 0, h, 0);
        // The panel starts h pixels below its place and rises to it in 500 ms; with h = 1920 it
        // moves from y+1920 to y.
        translateAnimation.setDuration(500);
        // The dialog is shown before the animation starts, so ll_ok is attached and on screen when
        // it begins to move.
        show();
        ll_ok.startAnimation(translateAnimation); // 开始动画
        ll_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        ll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                closeDialog();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before closing so closeChange receives true; closing through ll or dismiss
                // leaves flagState unchanged.
                flagState = true;
                switch (type) {
                    case 1:
                        // Values are joined without zero padding; type 2 with 5 in rightPicker
                        // gives "<year>:5", and type 3 gives "1990:7:15".
                        result = numberPicker.getValue() + "";
                        break;
                    case 2:
                        result = leftPicker.getValue() + ":" + rightPicker.getValue();
                        break;
                    case 3:
                        result = onePicker.getValue() + ":" + twoPicker.getValue() + ":" + threePicker.getValue();
                        break;
                    case 4:
                        result = nleftPicker.getValue() + ":" + ncenterPicker.getValue();
                        break;
                    default:
                        break;
                }
                // The caller gets the result before the slide-down begins, while the dialog is
                // still showing.
                onResultInterFace.onResult(result, type);
                closeDialog();
            }
        });
    }


    /**
     * 初使化确定哪种时间的界面
     */
    private void initTimeWindow(int typeTime) {
        // Only the group for the given type is made visible; any other type leaves all four groups
        // as the layout sets them.
        switch (typeTime) {
            case 1:
                single_rl.setVisibility(View.VISIBLE);
                double_rl.setVisibility(View.GONE);
                three_rl.setVisibility(View.GONE);
                four_rl.setVisibility(View.GONE);
                break;
            case 2:
                single_rl.setVisibility(View.GONE);
                double_rl.setVisibility(View.VISIBLE);
                three_rl.setVisibility(View.GONE);
                four_rl.setVisibility(View.GONE);
                break;
            case 3:
                single_rl.setVisibility(View.GONE);
                double_rl.setVisibility(View.GONE);
                three_rl.setVisibility(View.VISIBLE);
                four_rl.setVisibility(View.GONE);
                break;
            case 4:
                single_rl.setVisibility(View.GONE);
                double_rl.setVisibility(View.GONE);
                three_rl.setVisibility(View.GONE);
                four_rl.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        //numberPicker1
        numberPicker.setMaxValue(28);
        // The single picker offers 1 to 28.
        numberPicker.setMinValue(1);
        numberPicker.setFocusable(true);
        numberPicker.setFocusableInTouchMode(true);
        //numberPicker2
        Calendar calendar = Calendar.getInstance();
        // The year is read each time the dialog is built, so leftPicker offers c_year to c_year +
        // 20, which is 21 values.
        int c_year = calendar.get(Calendar.YEAR);
        leftPicker.setMaxValue(c_year + 20);
        leftPicker.setMinValue(c_year);
        leftPicker.setFocusable(true);
        leftPicker.setFocusableInTouchMode(true);
        rightPicker.setMaxValue(12);
        rightPicker.setMinValue(1);
        rightPicker.setFocusable(true);
        rightPicker.setFocusableInTouchMode(true);
        //numberPicker3
        onePicker.setMaxValue(2014);
        // A fixed range from 1949 to 2014, not tied to the calendar.
        onePicker.setMinValue(1949);
        onePicker.setFocusable(true);
        onePicker.setFocusableInTouchMode(true);
        twoPicker.setMaxValue(12);
        twoPicker.setMinValue(1);
        twoPicker.setFocusable(true);
        twoPicker.setFocusableInTouchMode(true);
        // The range stays 1 to 31 whatever month twoPicker shows.
        threePicker.setMaxValue(31);
        threePicker.setMinValue(1);
        threePicker.setFocusable(true);
        threePicker.setFocusableInTouchMode(true);
        //numberPicker4
        nleftPicker.setMaxValue(31);
        nleftPicker.setMinValue(1);
        nleftPicker.setFocusable(true);
        nleftPicker.setFocusableInTouchMode(true);
        // Together with nleftPicker (1..31), this gives type 4 values such as "12:24".
        ncenterPicker.setMaxValue(24);
        ncenterPicker.setMinValue(1);
        ncenterPicker.setFocusable(true);
        ncenterPicker.setFocusableInTouchMode(true);
    }

    /**
     * 对话框关闭并回调的接口的方法与
     */
    public void closeDialog() {
        // The reverse of the opening slide, from the panel's place down by h pixels.
        translateAnimationoff = new TranslateAnimation(0, 0, 0, h);
        translateAnimationoff.setDuration(500);
        translateAnimationoff.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Calls Dialog.dismiss directly, since the overridden dismiss would only start
                // this animation again.
                myDismiss();
                if (stateInterFace != null) {
                    stateInterFace.closeChange(flagState);
                }
            }
        });
        ll_ok.startAnimation(translateAnimationoff); // 开始动画

    }

    /**
     * 拒绝dismiss
     */
    @Override
    public void dismiss() {
        // Dialog.cancel, for example from the back key, ends in dismiss, so every close runs the
        // slide-down first.
        closeDialog();
    }

    private void myDismiss() {
        super.dismiss();
    }

    /**
     * flag 状态的改变
     */
    public interface StateInterFace {
        void closeChange(boolean flag);
    }

    /**
     * 时间选择后回调的方法的接口
     */
    public interface onResultInterFace {
        /**
         * times holds the ":"-joined picker values, and type is the value given to
         * showCommonListDialog.
         */
        void onResult(String times, int type);
    }
}
