/*
 * Applies a state-dependent tint list to drawables through the support library's DrawableCompat.
 */
package cn.pelmevia.cardmanager.util;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;

/**
 * 给图标着色(按状态变色), 交给支持库的 DrawableCompat
 */
public class DrawableTint {

	public static Drawable tint(Drawable drawable, ColorStateList tint, PorterDuff.Mode mode) {
		// The tint is set on the wrapped drawable, so callers must use the returned drawable, not
		// the argument.
		Drawable wrapped = DrawableCompat.wrap(drawable);
		DrawableCompat.setTintList(wrapped, tint);
		DrawableCompat.setTintMode(wrapped, mode);
		return wrapped;
	}

	public static void setTint(Drawable drawable, ColorStateList tint) {
		DrawableCompat.setTintList(drawable, tint);
	}
}
