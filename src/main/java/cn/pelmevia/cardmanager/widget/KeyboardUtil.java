package cn.pelmevia.cardmanager.widget;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import cn.pelmevia.cardmanager.R;

/**
 * 登录页的自定义键盘：界面上 id 为 keyboard_view 的 KeyboardView，
 * 手机号用数字键盘（R.xml.symbols），密码用字母键盘（R.xml.qwerty），按键直接写进绑定的输入框
 */
public class KeyboardUtil {
	private final KeyboardView keyboardView;
	private final Keyboard letterKeyboard;
	private final Keyboard numberKeyboard;
	private final EditText editText;
	private boolean upperCase = false;
	private OnChangedListener listener;

	public KeyboardUtil(Activity activity, Context context, EditText editText, boolean isNumber) {
		this.editText = editText;
		letterKeyboard = new Keyboard(context, R.xml.qwerty);
		numberKeyboard = new Keyboard(context, R.xml.symbols);
		keyboardView = (KeyboardView) activity.findViewById(R.id.keyboard_view);
		keyboardView.setKeyboard(isNumber ? numberKeyboard : letterKeyboard);
		keyboardView.setEnabled(true);
		keyboardView.setPreviewEnabled(false);
		keyboardView.setOnKeyboardActionListener(actionListener);
	}

	private final KeyboardView.OnKeyboardActionListener actionListener = new KeyboardView.OnKeyboardActionListener() {
		@Override
		public void onKey(int primaryCode, int[] keyCodes) {
			Editable editable = editText.getText();
			int start = editText.getSelectionStart();
			if (primaryCode == Keyboard.KEYCODE_CANCEL || primaryCode == Keyboard.KEYCODE_DONE) {// 完成
				hideKeyboard();
			} else if (primaryCode == Keyboard.KEYCODE_DELETE) {// 回退
				if (editable != null && editable.length() > 0 && start > 0) {
					editable.delete(start - 1, start);
				}
			} else if (primaryCode == Keyboard.KEYCODE_SHIFT) {// 大小写切换
				upperCase = !upperCase;
				for (Keyboard.Key key : letterKeyboard.getKeys()) {
					if (key.label != null && key.label.length() == 1 && Character.isLetter(key.label.charAt(0))) {
						key.label = upperCase ? key.label.toString().toUpperCase() : key.label.toString().toLowerCase();
						key.codes[0] = key.label.charAt(0);
					}
				}
				keyboardView.setKeyboard(letterKeyboard);
			} else if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE) {// 数字、字母键盘切换
				keyboardView.setKeyboard(keyboardView.getKeyboard() == letterKeyboard ? numberKeyboard : letterKeyboard);
			} else {
				editable.insert(start, Character.toString((char) primaryCode));
			}
		}

		@Override
		public void onPress(int primaryCode) {
		}

		@Override
		public void onRelease(int primaryCode) {
		}

		@Override
		public void onText(CharSequence text) {
		}

		@Override
		public void swipeLeft() {
		}

		@Override
		public void swipeRight() {
		}

		@Override
		public void swipeDown() {
		}

		@Override
		public void swipeUp() {
		}
	};

	public void showKeyboard() {
		keyboardView.setVisibility(View.VISIBLE);
		if (listener != null) {
			listener.OnChanged(this, false);
		}
	}

	/**
	 * 隐藏键盘，监听者收到 true
	 */
	public void hideKeyboard() {
		keyboardView.setVisibility(View.GONE);
		if (listener != null) {
			listener.OnChanged(this, true);
		}
	}

	public boolean isShowing() {
		return keyboardView.getVisibility() == View.VISIBLE;
	}

	public void setOnChangedListener(OnChangedListener listener) {
		this.listener = listener;
	}

	public interface OnChangedListener {
		void OnChanged(KeyboardUtil key, boolean state);
	}
}
