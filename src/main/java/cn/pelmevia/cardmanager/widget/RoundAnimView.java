/*
 * Draws a circular progress animation with centered text for message scanning and for logging in,
 * built from three circle views driven by nineoldandroids value animators. A run starts with
 * startScan or startLogin, which grow the main circle with an overshoot; when that grow ends, the
 * start and end listeners are notified and two repeating ripples begin. A login result shrinks the
 * main circle to ring size and pulses it until showResult stops every phase, turns the circle into
 * a widening, thinning ring, and finally reports success or failure through onEndWithResult. Each
 * phase keeps its animator in a field so a later phase or cancelAnimations can stop it, and a
 * shared Handler posts 5 s timeouts that supply a success result if no caller does.
 */
package cn.pelmevia.cardmanager.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelmevia.cardmanager.R;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.nineoldandroids.animation.ValueAnimator;

/**
 * 圆形动画View, 中间显示文字
 */
public class RoundAnimView extends FrameLayout {
    /**
     * 空闲状态
     */
    public static final int STATE_IDLE = 0;

    /**
     * 完成状态
     */
    public static final int STATE_DONE = 1;

    /**
     * 扫描中状态
     */
    public static final int STATE_SCANNING = 2;

    /**
     * 登录中状态
     */
    public static final int STATE_LOGGING_IN = 3;

    /**
     * Third text line; unlike the title and subtitle, its text is replaced at every phase and is
     * never taken from msg1 or msg2.
     */
    TextView statusText;
    Context context;

    /**
     * Only showResult reads this, to choose the completion text over the success text; nothing in
     * this class changes it except setState.
     */
    private int state = STATE_IDLE;

    /**
     * Both listeners may stay null; every call site checks for null first.
     */
    AnimStartListener animStartListener;
    AnimEndListener animEndListener;

    /**
     * 动画开始和结束的监听器
     */
    public interface AnimStartListener {
        void onStart();
    }

    public interface AnimEndListener {
        void onEnd();
        void onEndWithResult(RoundAnimView view, boolean success);
    }

    /**
     * Only stored and returned for callers; no animation or text logic here uses it.
     */
    private String msgId;

    public void setMsgId(String id) {
        msgId = id;
    }

    public String getMsgId() {
        return msgId;
    }

    /**
     * Used both as the center of all three circles in refreshViews and as the point onLayout
     * centers the text block on.
     */
    private float centerX;
    private float centerY;
    private int color;
    /**
     * baseSize is the main circle's full radius; ringWidth is its radius after the shrink and the
     * starting stroke width of the finish ring.
     */
    float baseSize;
    float ringWidth;

    LinearLayout textLayout;

    /**
     * firstCircle is the main circle that every phase resizes; secondCircle and thirdCircle only
     * draw the two ripples.
     */
    CircleView firstCircle;
    CircleView secondCircle;
    CircleView thirdCircle;

    private String msg1;
    private String msg2;
    private String msg3;

    /**
     * A null field means that phase was never started here or has already been stopped; a finished
     * animator is not cleared.
     */
    private ValueAnimator entryAnimator;
    private ValueAnimator rippleAnimator;
    private ValueAnimator delayedRippleAnimator;
    private ValueAnimator shrinkAnimator;
    private ValueAnimator pulseAnimator;
    private ValueAnimator finishAnimator;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the view, so both
     * timeouts run on that thread.
     */
    private final Handler timeoutHandler = new Handler();
    /**
     * Each timeout is a single Runnable instance, so removeCallbacks with the same object drops
     * every pending post of it.
     */
    private final Runnable scanTimeout = new ScanTimeoutRunnable(this);
    private final Runnable loginTimeout = new LoginTimeoutRunnable(this);

    /**
     * ringWidth / baseSize, the shrink target expressed as a factor of baseSize.
     */
    private float scaleRatio;
    private TextView titleText;
    private TextView subtitleText;
    boolean loginSuccess;

    public RoundAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public RoundAnimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundAnimView(Context context) {
        this(context, null);
    }

    /**
     * inflate with this as root attaches round_view into this FrameLayout; the layout must hold
     * these ids with matching view types or the casts fail.
     */
    private void initViews(Context context) {
        this.context = context;
        View view = inflate(context, R.layout.round_view, this);
        firstCircle = (CircleView) view.findViewById(R.id.circleView1);
        secondCircle = (CircleView) view.findViewById(R.id.circleView2);
        thirdCircle = (CircleView) view.findViewById(R.id.circleView3);

        textLayout = (LinearLayout) view.findViewById(R.id.ll_text);
        titleText = (TextView) view.findViewById(R.id.tv_1);
        subtitleText = (TextView) view.findViewById(R.id.tv_2);
        statusText = (TextView) view.findViewById(R.id.tv_3);
    }

    /**
     * 刷新View, 包括circles和texts
     */
    public void refreshViews() {
        firstCircle.setCenter(centerX, centerY);
        secondCircle.setCenter(centerX, centerY);
        thirdCircle.setCenter(centerX, centerY);

        firstCircle.setStyle(Paint.Style.FILL);
        secondCircle.setStyle(Paint.Style.FILL);
        thirdCircle.setStyle(Paint.Style.FILL);

        firstCircle.setColor(color);
        secondCircle.setColor(color);
        thirdCircle.setColor(color);

        titleText.setTextColor(Color.WHITE);
        subtitleText.setTextColor(Color.WHITE);
        statusText.setTextColor(Color.WHITE);

        titleText.setText(msg1);
        subtitleText.setText(msg2);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The text block is re-measured within its own earlier measured size, so it can shrink but
        // never exceed what the FrameLayout gave it, then placed around the circle center instead
        // of where FrameLayout put it.
        super.onLayout(changed, left, top, right, bottom);
        int height = textLayout.getMeasuredHeight();
        int width = textLayout.getMeasuredWidth();

        LayoutParams layoutParams = new LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.width = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

        int heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
        int widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);

        textLayout.measure(widthMeasureSpec, heightMeasureSpec);
        // Halves use integer division: a 121 x 60 block centered at (200, 200) is laid out from
        // (140, 170) to (260, 230), one pixel narrower than measured.
        int mwidth = textLayout.getMeasuredWidth();
        int mheight = textLayout.getMeasuredHeight();

        // 文字区域居中于圆心
        textLayout.layout((int) centerX - mwidth / 2, (int) centerY - mheight / 2, (int) centerX + mwidth / 2, (int) centerY + mheight / 2);
    }

    /**
     * 设置圆心坐标
     */
    public void setCenter(float x, float y) {
        this.centerX = x;
        this.centerY = y;
    }

    /**
     * 设置颜色
     */
    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    /**
     * 设置大小
     * @param base 基础大小
     * @param ringWidth 圆环宽度
     */
    public void setSizes(float base, float ringWidth) {
        this.baseSize = base;
        this.ringWidth = ringWidth;
        // baseSize must not be 0: float division then yields Infinity or NaN as the shrink target.
        // Example: base 100 and ringWidth 20 give 0.2, so the shrink ends at radius 20.
        scaleRatio = ringWidth / base;
    }

    /**
     * 设置显示的文字
     */
    public void setMessages(String msg1, String msg2) {
        this.msg1 = msg1;
        this.msg2 = msg2;
    }

    public String getMsg1() {
        return msg1;
    }

    public String getMsg2() {
        return msg2;
    }


    /**
     * 设置当前View的状态
     */
    public void setState(int state) {
        // Only stores the value; no animation or text changes until showResult reads it.
        this.state = state;
    }

    public int getState() {
        return state;
    }

    /**
     * 开始放大的动画
     */
    public void startScan() {
        // Unlike showLoggingIn, this does not call refreshViews, so center, color and fill style
        // must already be applied, and the title gets a fixed text rather than msg1.
        titleText.setText("手机短信");
        statusText.setText("正在扫描短信");
        textLayout.setVisibility(View.VISIBLE);
        startEntryAnimation();
        // The timeout fires after 5 s unless showResult or cancelAnimations removes it first.
        timeoutHandler.postDelayed(scanTimeout, 5000);
    }

    public void startLogin() {
        // Calling this twice posts loginTimeout twice, but one removeCallbacks in showLoginResult
        // clears both posts because they share the Runnable.
        showLoggingIn();
        // As with scanning, the 5 s login timeout is removed when showLoginResult, showResult or
        // cancelAnimations is called.
        timeoutHandler.postDelayed(loginTimeout, 5000);
    }

    public void showLoggingIn() {
        // Public entry that plays the grow phase without posting any timeout; refreshViews here
        // resets the title to msg1.
        statusText.setText("登录中");
        textLayout.setVisibility(View.VISIBLE);
        refreshViews();
        startEntryAnimation();
    }

    /**
     * 显示登录的成功或失败
     */
    public void showLoginResult(boolean loginSuccess) {
        // Removed first so a pending timeout cannot later call showLoginResult(true) and overwrite
        // a failure.
        timeoutHandler.removeCallbacks(loginTimeout);
        if (loginSuccess) {
            statusText.setText("登录成功");
            this.loginSuccess = true;
        } else {
            statusText.setText("登录失败");
            this.loginSuccess = false;
        }
        // Shrinks whether or not the login succeeded; ripples are stopped inside
        // startShrinkAnimation when both are running.
        startShrinkAnimation();
    }

    /**
     * 显示成功或失败
     */
    public void showResult(boolean payCeremonySuccess) {
        // Both timeouts are removed because this call can end either a scan or a login run.
        timeoutHandler.removeCallbacks(scanTimeout);
        timeoutHandler.removeCallbacks(loginTimeout);
        if (payCeremonySuccess) {
            // With success true, STATE_DONE shows the completion text and any other state the
            // success text; a failure shows the failure text whatever the state.
            if (state == STATE_DONE) {
                statusText.setText("完成");
            } else {
                statusText.setText("成功");
            }
        } else {
            statusText.setText("失败");
        }
        showFinishAnimation(payCeremonySuccess);
    }

    /**
     * 设置开始动画的监听器
     */
    public void setAnimStartListener(AnimStartListener animStartListener) {
        this.animStartListener = animStartListener;
    }

    /**
     * 设置结束动画的监听器
     */
    public void setAnimEndListener(AnimEndListener animEndListener) {
        this.animEndListener = animEndListener;
    }

    /**
     * 开始放大的动画
     */
    private void startEntryAnimation() {
        // Seven keyframes are spread evenly over the animated fraction, so the radius goes 0 to
        // baseSize, overshoots to 1.5x, drops to 0.8x, rises to 1.2x and settles at 1x within 600
        // ms.
        entryAnimator = ValueAnimator.ofPropertyValuesHolder(PropertyValuesHolder.ofFloat("radius", 0, 0.5f, 1f, 1.5f, 0.8f, 1.2f, 1f));
        entryAnimator.addUpdateListener(new EntryUpdateListener(this));
        entryAnimator.setInterpolator(new BezierInterpolator(0.4f, 0.0f, 0.2f, 1.0f));
        entryAnimator.setDuration(600);
        entryAnimator.start();
        // Added after start, but it only needs the end and cancel callbacks, which arrive on later
        // frames.
        entryAnimator.addListener(new EntryEndListener(this));
    }

    /**
     * 波纹扩散的动画
     */
    final void startRippleAnimation() {
        PropertyValuesHolder radius = PropertyValuesHolder.ofFloat("radius", 0f, 1f);
        // alpha runs 5 to 0 and updateRipple clamps it at 1, so a ripple stays at full strength
        // until the interpolated fraction passes 0.8 and only then fades out.
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 5f, 0f);
        rippleAnimator = ValueAnimator.ofPropertyValuesHolder(radius, alpha);
        rippleAnimator.addUpdateListener(new RippleUpdateListener(this));
        rippleAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rippleAnimator.setInterpolator(new BezierInterpolator(0.4f, 0.0f, 0.2f, 1.0f));
        rippleAnimator.setDuration(2000);
        rippleAnimator.start();

        delayedRippleAnimator = ValueAnimator.ofPropertyValuesHolder(radius, alpha);
        delayedRippleAnimator.addUpdateListener(new DelayedRippleUpdateListener(this));
        // The 300 ms delay offsets the third circle's ring from the second's so two rings spread
        // at once.
        delayedRippleAnimator.setStartDelay(300);
        delayedRippleAnimator.setRepeatCount(ValueAnimator.INFINITE);
        delayedRippleAnimator.setInterpolator(new BezierInterpolator(0.4f, 0.0f, 0.2f, 1.0f));
        delayedRippleAnimator.setDuration(2000);
        delayedRippleAnimator.start();
    }

    /**
     * 缩放到圆环大小的动画
     */
    final void startShrinkAnimation() {
        // Ripples are stopped only when both are set; the two ripple circles are hidden because
        // updateRipple made them visible and cancelling leaves them drawn.
        if (null != rippleAnimator && null != delayedRippleAnimator) {
            rippleAnimator.cancel();
            rippleAnimator = null;
            delayedRippleAnimator.cancel();
            delayedRippleAnimator = null;
            secondCircle.setVisibility(View.GONE);
            thirdCircle.setVisibility(View.GONE);
        }
        // Takes the main circle from baseSize down to ringWidth, since ShrinkUpdateListener
        // multiplies by baseSize.
        shrinkAnimator = ValueAnimator.ofPropertyValuesHolder(PropertyValuesHolder.ofFloat("radius", 1f, scaleRatio));
        shrinkAnimator.addUpdateListener(new ShrinkUpdateListener(this));
        shrinkAnimator.setInterpolator(new BezierInterpolator(0.4f, 0.0f, 0.2f, 1.0f));
        shrinkAnimator.setDuration(1500);
        shrinkAnimator.start();
        // The pulse starts only if this shrink ends on its own; cancelling it in
        // startPulseAnimation, showFinishAnimation or cancelAnimations suppresses that.
        shrinkAnimator.addListener(new ShrinkEndListener(this));
    }

    /**
     * 脉冲动画
     */
    final void startPulseAnimation() {
        if (null != shrinkAnimator) {
            shrinkAnimator.cancel();
            shrinkAnimator = null;
        }
        // Stops any earlier pulse so two repeating pulses never drive the main circle at once.
        if (null != pulseAnimator) {
            pulseAnimator.cancel();
        }
        // Ten evenly spread keyframes give nine steps; the first four hold the radius at
        // ringWidth, then it dips to 0.85x and returns to 1x each 2 s cycle.
        pulseAnimator = ValueAnimator.ofPropertyValuesHolder(PropertyValuesHolder.ofFloat("radius", 1f, 1f, 1f, 1f, 1f, 0.9f, 0.95f, 0.85f, 0.925f, 1f));
        pulseAnimator.addUpdateListener(new PulseUpdateListener(this));
        pulseAnimator.setInterpolator(new BezierInterpolator(0.4f, 0.0f, 0.2f, 1.0f));
        pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
        pulseAnimator.setDuration(2000);
        pulseAnimator.start();
    }

    /**
     * 结束时圆环扩大并变细的动画
     */
    final void showFinishAnimation(final boolean payCeremonySuccess) {
        // Every earlier phase is stopped here so no other animator keeps resizing the main circle
        // during the finish ring.
        if (null != rippleAnimator && null != delayedRippleAnimator) {
            rippleAnimator.cancel();
            rippleAnimator = null;
            delayedRippleAnimator.cancel();
            delayedRippleAnimator = null;
            secondCircle.setVisibility(View.GONE);
            thirdCircle.setVisibility(View.GONE);
        }
        if (null != shrinkAnimator) {
            // Cancelling the shrink also means its end listener will not start a pulse afterwards.
            shrinkAnimator.cancel();
            shrinkAnimator = null;
        }
        if (null != pulseAnimator) {
            pulseAnimator.end();
            pulseAnimator = null;
        }

        // A stroke of ringWidth drawn at radius ringWidth / 2 covers the same disc as the filled
        // circle of radius ringWidth the pulse leaves, so the switch from fill to ring is not
        // visible.
        firstCircle.setStyle(Paint.Style.STROKE);
        firstCircle.setStrokeWidth(ringWidth);
        firstCircle.setRadius(ringWidth / 2);
        firstCircle.refresh();

        PropertyValuesHolder radius = PropertyValuesHolder.ofFloat("radius", 1f, 2.0f);
        PropertyValuesHolder strokeWidth = PropertyValuesHolder.ofFloat("strokeWidth", 1f, 0);
        finishAnimator = ValueAnimator.ofPropertyValuesHolder(radius, strokeWidth);
        finishAnimator.addUpdateListener(new FinishUpdateListener(this));
        // For 500 ms the ring holds still before it widens and thins.
        finishAnimator.setStartDelay(500);
        finishAnimator.setInterpolator(new BezierInterpolator(0.4f, 0.0f, 0.2f, 1.0f));
        finishAnimator.setDuration(1500);
        finishAnimator.start();
        // The result is carried by the listener and reaches onEndWithResult only if this animation
        // runs to its end.
        finishAnimator.addListener(new FinishEndListener(this, payCeremonySuccess));
    }

    /**
     * 对外提供的cancel动画的方法
     */
    public void cancelAnimations() {
        // Because each end listener ignores cancelled runs, nothing is started or reported after
        // this: no ripple, pulse or result callback, and the circles stay at their current size.
        timeoutHandler.removeCallbacks(scanTimeout);
        timeoutHandler.removeCallbacks(loginTimeout);
        if (null != entryAnimator) {
            entryAnimator.cancel();
            entryAnimator = null;
        }
        if (null != rippleAnimator) {
            rippleAnimator.cancel();
            rippleAnimator = null;
        }
        if (null != delayedRippleAnimator) {
            delayedRippleAnimator.end();
            delayedRippleAnimator = null;
        }
        if (null != shrinkAnimator) {
            shrinkAnimator.cancel();
            shrinkAnimator = null;
        }
        if (null != pulseAnimator) {
            pulseAnimator.end();
            pulseAnimator = null;
        }
        if (null != finishAnimator) {
            finishAnimator.cancel();
            finishAnimator = null;
        }
    }

    /**
     * 动画正常播完时调用 onFinished；被 cancel 的动画也会回调 onAnimationEnd，这时不做事
     */
    private abstract static class FinishedListener extends AnimatorListenerAdapter {
        /**
         * Each animator gets a fresh listener, so this flag never needs resetting; nineoldandroids
         * calls onAnimationEnd right after onAnimationCancel, which is what the flag filters out.
         */
        private boolean cancelled;

        @Override
        public void onAnimationCancel(Animator animation) {
            cancelled = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (!cancelled) {
                onFinished();
            }
        }

        abstract void onFinished();
    }

    /**
     * 放大动画每一帧：主圆半径 = 基础大小 x 动画值
     */
    private static class EntryUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        private final RoundAnimView view;

        EntryUpdateListener(RoundAnimView view) {
            this.view = view;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Example: baseSize 100 and animated value 1.5 give a radius of 150 at the overshoot
            // peak.
            view.firstCircle.setRadius(view.baseSize * (Float) animation.getAnimatedValue("radius"));
            view.firstCircle.refresh();
        }
    }

    /**
     * 放大结束：通知监听者（下一个气泡开始、扫描开始计时），然后开始波纹
     */
    private static class EntryEndListener extends FinishedListener {
        private final RoundAnimView view;

        EntryEndListener(RoundAnimView view) {
            this.view = view;
        }

        @Override
        void onFinished() {
            // Listeners are notified before the ripples begin; a null listener is skipped without
            // affecting the ripple start.
            if (view.animStartListener != null) {
                view.animStartListener.onStart();
            }
            if (view.animEndListener != null) {
                view.animEndListener.onEnd();
            }
            view.startRippleAnimation();
        }
    }

    /**
     * 波纹：圆从主圆边缘向外扩到两倍大小，透明度随动画值（大于1时不透明）减到0
     */
    private static void updateRipple(RoundAnimView view, CircleView circle, ValueAnimator animation) {
        // radius 0 to 1 maps to baseSize up to twice baseSize; alpha at 0.5 gives a paint alpha of
        // 63, and any value of 1 or above gives 127.
        float radius = (Float) animation.getAnimatedValue("radius");
        float alpha = (Float) animation.getAnimatedValue("alpha");
        // Set on every frame so circles hidden by a previous shrink or finish show again when a
        // new ripple run begins.
        circle.setVisibility(View.VISIBLE);
        circle.setRadius(view.baseSize * (1 + radius));
        circle.setAlpha((int) (Math.min(alpha, 1f) * 127));
        circle.refresh();
    }

    private static class RippleUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        private final RoundAnimView view;

        RippleUpdateListener(RoundAnimView view) {
            this.view = view;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Drives the second circle from the undelayed ripple animator.
            updateRipple(view, view.secondCircle, animation);
        }
    }

    private static class DelayedRippleUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        private final RoundAnimView view;

        DelayedRippleUpdateListener(RoundAnimView view) {
            this.view = view;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Drives the third circle from the 300 ms delayed ripple animator.
            updateRipple(view, view.thirdCircle, animation);
        }
    }

    /**
     * 缩小动画每一帧：主圆半径 = 基础大小 x 动画值（终值为圆环宽度）
     */
    private static class ShrinkUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        private final RoundAnimView view;

        ShrinkUpdateListener(RoundAnimView view) {
            this.view = view;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Example: baseSize 100 with target 0.2 moves the radius from 100 down to 20.
            view.firstCircle.setRadius(view.baseSize * (Float) animation.getAnimatedValue("radius"));
            view.firstCircle.refresh();
        }
    }

    /**
     * 缩小结束后一直脉冲，直到有结果
     */
    private static class ShrinkEndListener extends FinishedListener {
        private final RoundAnimView view;

        ShrinkEndListener(RoundAnimView view) {
            this.view = view;
        }

        @Override
        void onFinished() {
            // Runs only when the shrink finished on its own, so the pulse follows a completed
            // shrink.
            view.startPulseAnimation();
        }
    }

    /**
     * 脉冲每一帧：主圆半径 = 圆环宽度 x 动画值
     */
    private static class PulseUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        private final RoundAnimView view;

        PulseUpdateListener(RoundAnimView view) {
            this.view = view;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Multiplies by ringWidth, not baseSize: ringWidth 20 at keyframe 0.85 gives radius
            // 17.
            view.firstCircle.setRadius(view.ringWidth * (Float) animation.getAnimatedValue("radius"));
            view.firstCircle.refresh();
        }
    }

    /**
     * 结束动画每一帧：圆环半径从圆环宽度的一半放大，线宽从圆环宽度变细到0
     */
    private static class FinishUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        private final RoundAnimView view;

        FinishUpdateListener(RoundAnimView view) {
            this.view = view;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Example: ringWidth 20 takes the ring radius from 10 to 20 while the stroke thins
            // from 20 to 0.
            view.firstCircle.setRadius(view.ringWidth / 2 * (Float) animation.getAnimatedValue("radius"));
            view.firstCircle.setStrokeWidth(view.ringWidth * (Float) animation.getAnimatedValue("strokeWidth"));
            view.firstCircle.refresh();
        }
    }

    /**
     * 结束动画完成，把结果交给监听者
     */
    private static class FinishEndListener extends FinishedListener {
        private final RoundAnimView view;
        private final boolean success;

        FinishEndListener(RoundAnimView view, boolean success) {
            this.view = view;
            this.success = success;
        }

        @Override
        void onFinished() {
            // With no end listener set, the result is dropped.
            if (view.animEndListener != null) {
                view.animEndListener.onEndWithResult(view, success);
            }
        }
    }

    /**
     * 短信扫描 5 秒后显示完成
     */
    private static class ScanTimeoutRunnable implements Runnable {
        private final RoundAnimView view;

        ScanTimeoutRunnable(RoundAnimView view) {
            this.view = view;
        }

        @Override
        public void run() {
            // Always reports success; the text then depends on whether state was set to
            // STATE_DONE.
            view.showResult(true);
        }
    }

    /**
     * 登录 5 秒后显示登录成功，进入等待数据的脉冲
     */
    private static class LoginTimeoutRunnable implements Runnable {
        private final RoundAnimView view;

        LoginTimeoutRunnable(RoundAnimView view) {
            this.view = view;
        }

        @Override
        public void run() {
            // Always reports login success, which starts the shrink and then the pulse that waits
            // for showResult.
            view.showLoginResult(true);
        }
    }

}
