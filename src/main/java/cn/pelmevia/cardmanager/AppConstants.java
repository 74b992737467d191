/*
 * Holds the shared card colour and style tables and turns numeric or string type codes into
 * display names. The string overloads and the alias methods all end in getCardTypeName, so an
 * unknown code comes back unchanged as text.
 */
package cn.pelmevia.cardmanager;

/**
 * 钱包与扫描共用的常量, 以及统计事件里各种类型码的名字.
 */
public class AppConstants {

	/** 卡面颜色(颜色资源), 按卡号或位置轮流取 */
	public static final int[] CARD_COLORS = { R.color.card_bg_1, R.color.card_bg_2, R.color.card_bg_3,
			R.color.card_bg_4, R.color.card_bg_5, R.color.card_bg_6 };

	/** 卡面样式名, 与 CARD_COLORS 一一对应 */
	public static final String[] CARD_STYLES = { "red", "blue", "green", "orange", "purple", "gray" };

	/** 按当前规则扫描过短信后, 扫描版本(Ka360Helper.getScanVersion)里带的标记 */
	public static final String SCAN_MARK = "sms";

	/** 卡种: 0 借记卡 1 信用卡 */
	public static String getCardTypeName(int cardType) {
		switch (cardType) {
		case 0:
			return "储蓄卡";
		case 1:
			return "信用卡";
		default:
			// Unknown codes such as 7 come back as their digits "7", so callers always have
			// something to show.
			return String.valueOf(cardType);
		}
	}

	/** 账户类型: 导入账户的银行卡种("0"、"1") */
	public static String getAccountTypeName(String accountType) {
		try {
			return getCardTypeName(Integer.parseInt(accountType));
		} catch (NumberFormatException e) {
			// Non-numeric input such as "x" is returned as given instead of failing. Null also
			// lands here, because Integer.parseInt throws NumberFormatException for it.
			return accountType;
		}
	}

	/** 网银登录方式(基础数据 T_KB_BANK_EBANK 的 login_type): 1 卡号 2 身份证 3 用户名 */
	public static String getTypeName(String loginType) {
		if ("1".equals(loginType)) {
			return "卡号";
		} else if ("2".equals(loginType)) {
			return "身份证";
		} else if ("3".equals(loginType)) {
			return "用户名";
		}
		// Any other value, including null, is returned as it is.
		return loginType;
	}

	/** 银行的卡种 */
	public static String getTypeName(int bankType) {
		return getCardTypeName(bankType);
	}

	public static String typeName(int cardType) {
		return getCardTypeName(cardType);
	}

	public static String typeName(String accountType) {
		return getAccountTypeName(accountType);
	}
}
