/*
 * Shows a bottom-anchored picker dialog with one or two NumberPicker wheels and reports the
 * confirmed choice to an OptionSource, together with the caller's id. Both public entry points go
 * through show, which first dismisses any open picker, so the singleton holds at most one dialog.
 * Each wheel displays only the part of an option after its first underscore. The callback still
 * receives the full option strings and their indices.
 */
package cn.pelmevia.cardmanager.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.listener.OptionSource;

import java.util.ArrayList;

import net.simonvt.numberpicker.NumberPicker;

/**
 * 申请与资料页的选项选择器: 底部弹出的单列或双列滚轮, 确定后把选中的项交给 OptionSource。
 * 选项写作 "编号_文字" 时滚轮只显示文字, 交回的仍是整个选项。同一时间只开一个。
 */
public class AppManager {

	/**
	 * Created lazily by getInstance and cleared by release.
	 */
	private static AppManager instance;
	private Dialog dialog;

	public static synchronized AppManager getInstance() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * 单列选择器; current 为先选中的选项, null 或不在列表里时为第一项。没有选项时不打开。
	 */
	public void showPicker(Activity activity, int id, OptionSource source, ArrayList<String> options, String current) {
		// indexOf gives -1 for a null or unknown current, and Math.max turns that into the first
		// option. Null options pass straight through, and show returns without opening anything.
		show(activity, id, source, options, null, options == null ? 0 : Math.max(0, options.indexOf(current)), 0);
	}

	/**
	 * 双列选择器(如万与千、年与月), 先停在 index1 与 index2
	 */
	public void showDoublePicker(Activity activity, int id, OptionSource source, ArrayList<String> first,
			ArrayList<String> second, int index1, int index2) {
		show(activity, id, source, first, second, index1, index2);
	}

	private void show(Activity activity, final int id, final OptionSource source, final ArrayList<String> first,
			final ArrayList<String> second, int index1, int index2) {
		dismiss();
		// When the first column has no options, the previous picker is still closed but no new one
		// opens.
		if (first == null || first.isEmpty()) {
			return;
		}
		dialog = new Dialog(activity, R.style.SimpleDialog);
		dialog.setContentView(R.layout.dialog_time_select);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.findViewById(R.id.single_rl).setVisibility(second == null ? View.VISIBLE : View.GONE);
		dialog.findViewById(R.id.double_rl).setVisibility(second == null ? View.GONE : View.VISIBLE);
		final NumberPicker picker1 = picker(second == null ? R.id.numberPicker : R.id.leftPicker, first, index1);
		final NumberPicker picker2 = second == null ? null : picker(R.id.rightPicker, second, index2);
		dialog.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Values are read before dismiss and the callback runs after it, so the callback
				// may open another picker.
				int i1 = picker1.getValue();
				int i2 = picker2 == null ? 0 : picker2.getValue();
				dismiss();
				source.onPickerConfirmed(id, first.get(i1), second == null ? null : second.get(i2), i1, i2);
			}
		});
		dialog.show();
	}

	private NumberPicker picker(int viewId, ArrayList<String> options, int index) {
		String[] labels = new String[options.size()];
		for (int i = 0; i < labels.length; i++) {
			String option = options.get(i);
			// indexOf is -1 when there is no underscore, so the whole option is shown;
			// "12_Beijing" shows "Beijing".
			labels[i] = option.substring(option.indexOf('_') + 1);
		}
		NumberPicker picker = (NumberPicker) dialog.findViewById(viewId);
		picker.setMinValue(0);
		// For the first list, show has already rejected empty input, so there is at least one
		// label.
		picker.setMaxValue(labels.length - 1);
		picker.setDisplayedValues(labels);
		picker.setWrapSelectorWheel(false);
		// Only the upper end is clamped: an index past the list lands on the last option.
		picker.setValue(Math.min(index, labels.length - 1));
		return picker;
	}

	/** 关掉开着的选择器 */
	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// Cleared even when the dialog was not showing, so a stale dialog is never reused.
		dialog = null;
	}

	/** 界面关闭时: 关掉选择器并放掉它所在的界面 */
	public void release() {
		dismiss();
		// Dropping the singleton lets the dialog's activity be collected; the next getInstance
		// builds a fresh instance.
		instance = null;
	}
}
