/*
 * Asks the server on a pool thread whether a loan, card or adviser category is open, and hands a
 * boolean to the callback. The Handler is created together with the requester, so results are
 * posted to the thread that built it.
 */
package cn.pelmevia.cardmanager.ui.loan.adapter;

import android.app.Activity;
import android.os.Handler;

import cn.pelmevia.cardmanager.Ka360Exception;
import cn.pelmevia.cardmanager.bean.Result;
import cn.pelmevia.cardmanager.listener.ResultCallback;
import cn.pelmevia.cardmanager.net.ApiClient;
import cn.pelmevia.cardmanager.utils.ThreadPoolUtils;

/**
 * 打开贷款、信用卡或顾问类别前先问服务器它是否还开放, 结果在主线程交给回调
 */
public class AdviserRequester {

	private final Activity activity;
	private final Handler handler = new Handler();

	public AdviserRequester(Activity activity) {
		this.activity = activity;
	}

	/**
	 * @param type 1 贷款, 2 信用卡, 3 顾问类别
	 */
	public void request(final int type, final int id, final ResultCallback callback) {
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				boolean open;
				try {
					Result result = ApiClient.checkState(activity, type, id);
					// Open only when the server result is 0; any other code counts as closed.
					open = result.getResult() == 0;
				} catch (Ka360Exception e) {
					e.printStackTrace();
					// A Ka360Exception is reported as closed rather than leaving the callback
					// without an answer.
					open = false;
				}
				// Copied into a final local because the posted Runnable can only capture final
				// variables.
				final boolean success = open;
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onResult(success);
					}
				});
			}
		});
	}
}
