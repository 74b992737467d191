/*
 * Keeps an in-memory mode that setMode also persists under "scanMode". load reads the stored value
 * back, defaulting to 1, and reset changes only the in-memory value, leaving the stored one as it
 * was.
 */
package cn.pelmevia.cardmanager.scan.mode;

import android.content.Context;

import cn.pelmevia.cardmanager.Ka360Config;

/**
 * 短信扫描模式(1 或 2, 由推送切换), 存在 Ka360Config 的 CardManager 里; 没有设过时为 1
 */
public class ScanModeController {

	static final String KEY = "scanMode";

	private final Context context;
	private int mode = 1;

	public ScanModeController(Context context) {
		this.context = context;
	}

	/** 回到默认模式 */
	public void reset() {
		mode = 1;
	}

	/** 读出保存的模式 */
	public void load() {
		mode = Ka360Config.shareIntCardManager(context, KEY, 1);
	}

	public void setMode(int mode) {
		this.mode = mode;
		Ka360Config.editorCardManager(context, KEY, mode);
	}
}
