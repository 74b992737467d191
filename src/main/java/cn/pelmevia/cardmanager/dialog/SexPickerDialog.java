/*
 * Fills the sex picker's two option buttons and gives both the same click listener, so the caller
 * tells the choices apart by the clicked view.
 */
package cn.pelmevia.cardmanager.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import cn.pelmevia.cardmanager.R;

/**
 * 性别选择: 两个选项按钮(one、two), 点击交给调用者
 */
public class SexPickerDialog extends SimpleDialog {

	public SexPickerDialog(Activity activity) {
		super(activity, R.layout.dialog_sex_picker);
	}

	/**
	 * items must hold at least two entries; index 0 labels button one and index 1 labels button
	 * two.
	 */
	public void setItems(String[] items, Context context, View.OnClickListener listener) {
		Button one = (Button) view.findViewById(R.id.one);
		Button two = (Button) view.findViewById(R.id.two);
		one.setText(items[0]);
		two.setText(items[1]);
		one.setOnClickListener(listener);
		two.setOnClickListener(listener);
	}
}
