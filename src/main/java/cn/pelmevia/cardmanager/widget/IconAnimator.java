package cn.pelmevia.cardmanager.widget;

import android.app.Activity;
import android.widget.ImageView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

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
	public Animator playClickAnimation(ImageView clicked) {
		AnimatorSet set = new AnimatorSet();
		AnimatorSet.Builder builder = set.play(ObjectAnimator.ofFloat(clicked, "scaleX", 1f, 1.2f, 1f));
		builder.with(ObjectAnimator.ofFloat(clicked, "scaleY", 1f, 1.2f, 1f));
		for (ImageView icon : icons) {
			if (icon != clicked) {
				builder.with(ObjectAnimator.ofFloat(icon, "alpha", 1f, 0.4f, 1f));
			}
		}
		set.setDuration(activity.getResources().getInteger(android.R.integer.config_shortAnimTime));
		set.start();
		return set;
	}
}
