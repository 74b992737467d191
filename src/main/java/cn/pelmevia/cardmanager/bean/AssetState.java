/*
 * Holds the add methods the server has closed and decides, per bank, card type and mode, whether
 * the user is blocked. parse flattens each closed entry into a five-string array. redirectIfNeeded
 * scans that list and shows the first match's message as a toast or opens its page in
 * WebViewActivity.
 */
package cn.pelmevia.cardmanager.bean;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import cn.pelmevia.cardmanager.Ka360Exception;
import cn.pelmevia.cardmanager.Ka360Toast;
import cn.pelmevia.cardmanager.ui.WebViewActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 服务器给的各银行添加方式的状态: 暂不能用的方式(银行代码、卡类型 0 借记卡 1 信用卡、方式 0 网银 1 邮箱)
 * 及其说明或说明页; code 0 为成功
 */
public class AssetState implements Serializable {

	private static final long serialVersionUID = -5385710520094375129L;

	private int code;
	/**
	 * Each array holds bankCode, cardType, mode, message and url in that order; every slot is a
	 * string, empty when the key was missing.
	 */
	private ArrayList<String[]> closed = new ArrayList<String[]>();

	public int getCode() {
		return code;
	}

	/** 网银方式, 同 redirectIfNeeded(activity, bankCode, cardType, 0) */
	public boolean redirectIfNeeded(Activity activity, String bankCode, int cardType) {
		return redirectIfNeeded(activity, bankCode, cardType, 0);
	}

	/**
	 * 这家银行这种卡的这种方式暂不能用时, 打开说明页(有时)或提示说明, 返回 true; 能用时返回 false
	 */
	public boolean redirectIfNeeded(Activity activity, String bankCode, int cardType, int mode) {
		for (String[] item : closed) {
			// Numbers are compared as text, so cardType 1 and mode 0 match only entries whose
			// values read "1" and "0"; the first match ends the scan.
			if (item[0].equals(bankCode) && item[1].equals(String.valueOf(cardType))
					&& item[2].equals(String.valueOf(mode))) {
				// An empty url means there is no page, so only the message is shown.
				if (TextUtils.isEmpty(item[4])) {
					Ka360Toast.toast(activity, item[3]);
				} else {
					Intent intent = new Intent(activity, WebViewActivity.class);
					intent.putExtra("url", item[4]);
					intent.putExtra("title", item[3]);
					activity.startActivity(intent);
				}
				return true;
			}
		}
		return false;
	}

	public static AssetState parse(JSONObject jsonObject) throws Ka360Exception {
		try {
			AssetState o = new AssetState();
			o.code = jsonObject.optInt("code", 4);
			JSONArray list = jsonObject.optJSONArray("closed");
			for (int i = 0; list != null && i < list.length(); i++) {
				JSONObject item = list.getJSONObject(i);
				o.closed.add(new String[] { item.optString("bankCode"), item.optString("cardType"),
						item.optString("mode"), item.optString("message"), item.optString("url") });
			}
			return o;
		} catch (Exception e) {
			throw Ka360Exception.json(e);
		}
	}
}
