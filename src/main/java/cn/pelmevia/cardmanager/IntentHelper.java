/*
 * Builds the Intent that a notification or reminder should open. Message and activity notices go
 * to WebViewActivity, with a URL built from the message id and a resolved title. Article notices
 * go to ArticleWebViewActivity with the id as an extra. Bill reminders look the card up through
 * DBHelper and open BillActivity with its details, falling back to FrameActivity when there is no
 * card.
 */
package cn.pelmevia.cardmanager;

import android.app.Activity;
import android.content.Intent;

import cn.pelmevia.cardmanager.bean.BankInfo;
import cn.pelmevia.cardmanager.bean.Card;
import cn.pelmevia.cardmanager.db.DBHelper;
import cn.pelmevia.cardmanager.ui.FrameActivity;
import cn.pelmevia.cardmanager.ui.WebViewActivity;
import cn.pelmevia.cardmanager.ui.article.ArticleWebViewActivity;
import cn.pelmevia.cardmanager.ui.home.BillActivity;
import cn.pelmevia.cardmanager.utils.ResourceUtils;
import cn.pelmevia.cardmanager.utils.StringUtils;

/**
 * 通知与提醒要打开的页面. type 是通知的类型: 1 消息, 2 活动, 3 文章, 5 账单日, 6 还款日, 7 账务更新.
 */
public class IntentHelper {

	/** 消息、活动页(与消息中心的相同) */
	private static final String MESSAGE_URL = "http://www.cardservice.example/api/message/act/";

	/** 消息通知: 消息页 */
	public static Intent getNoticeIntent(Activity activity, int type, String msgId) {
		// The URL is MESSAGE_URL, then the id, then ".do".
		return webIntent(activity, MESSAGE_URL + msgId + ".do", R.string.message_details);
	}

	/** 活动通知: 活动页 */
	public static Intent getAdIntent(Activity activity, int type, String msgId) {
		return webIntent(activity, MESSAGE_URL + msgId + ".do", R.string.activities_details);
	}

	/** 文章通知: 文章页 */
	public static Intent getAutoIntent(Activity activity, int type, String autoId) {
		Intent intent = new Intent(activity, ArticleWebViewActivity.class);
		intent.putExtra("autoID", autoId);
		return intent;
	}

	/**
	 * 账单日、还款日、账务更新提醒: 打开 target(卡的 uuid)那张卡的账单, 同卡包里点卡;
	 * 卡已不在时打开卡包.
	 */
	public static Intent createIntent(Activity activity, int type, String target) {
		DBHelper dbHelper = DBHelper.getInstance(activity);
		// An empty or null target skips the database lookup and goes straight to the card-pack
		// fallback below.
		Card card = StringUtils.isNotEmpty(target) ? dbHelper.queryCard(target) : null;
		if (card == null || card.getC_uuid() == null) {
			return new Intent(activity, FrameActivity.class);
		}
		Intent intent = new Intent(activity, BillActivity.class);
		String num = card.getC_num();
		// Only the last four characters are passed, so "6222001234" gives "1234". Numbers of four
		// characters or fewer, and null, pass through unchanged.
		intent.putExtra("num", num != null && num.length() > 4 ? num.substring(num.length() - 4) : num);
		intent.putExtra("uuid", card.getC_uuid());
		// The bank lookup is keyed by the card's bank id, its card type and the carrier code from
		// Ka360Helper.getProvider. If no bank matches, simplename is put as null.
		BankInfo bank = dbHelper.queryBankServer(card.getC_bank_id(), card.getC_type(), Ka360Helper.getProvider(activity));
		intent.putExtra("simplename", bank != null ? bank.getSimple_name() : null);
		intent.putExtra("ls_type", Constants.SZ_BILL);
		intent.putExtra("type", card.getC_type());
		intent.putExtra("billday", StringUtils.parseInteger(card.getC_billday(), 10));
		intent.putExtra("day", card.getC_billday_mail());
		return intent;
	}

	/**
	 * Shared by the message and activity builders. The title resource is resolved to a string
	 * here, so the target screen receives text rather than a resource id.
	 */
	private static Intent webIntent(Activity activity, String url, int title) {
		Intent intent = new Intent(activity, WebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", ResourceUtils.getString(activity, title));
		return intent;
	}
}
