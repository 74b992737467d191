/*
 * Confirmation dialog built from a layout the caller supplies; that layout must contain
 * cancle_btn, which only dismisses the dialog.
 */
package cn.pelmevia.cardmanager.d;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import cn.pelmevia.cardmanager.R;

/**
 * 清空前的确认框: 显示给定的布局, 布局里的取消按钮(cancle_btn)关掉它; 确认按钮由调用处设置
 */
public class ClearDialog extends Dialog {

	public ClearDialog(Context context, int layout) {
		super(context, R.style.dialog);
		setContentView(layout);
		// If the layout has no view with that id, findViewById returns null and the constructor
		// throws.
		findViewById(R.id.cancle_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
