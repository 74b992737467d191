package cn.pelmevia.cardmanager.widget;

import android.app.Activity;
import android.widget.ImageView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

/**
 * 添加卡片入口图标的点击动画: 点中的图标放大后复原, 其余图标同时淡下去再恢复
 */
public class IconAnimator {

	private final Activity activity;
	private ImageView[] icons = new ImageView[0];

	public IconAnimator(Activity activity) {
		this.activity = activity;
	}

	public void setIcons(ImageView manual, ImageView bank, ImageView mail) {
		icons = new ImageView[] { manual, bank, mail };
	}

	/**
	 * 播放点击动画并返回它, 调用者在动画结束时跳转
	 */
	public Animator playClickAnimation(final ImageView clicked) {
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f, 0f);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				for (ImageView icon : icons) {
					if (icon == clicked) {
						icon.setScaleX(1f + 0.2f * value);
						icon.setScaleY(1f + 0.2f * value);
					} else {
						icon.setAlpha(1f - 0.6f * value);
					}
				}
			}
		});
		animator.setDuration(activity.getResources().getInteger(android.R.integer.config_shortAnimTime));
		animator.start();
		return animator;
	}
}
