/*
 * Pulls numbers, dates and card tails out of statement text, expands bank service commands, and
 * validates form input. compile is the core: every extractor is a thin wrapper over it or over
 * compileList with a fixed pattern. Commands name their inputs in braces. getREGContent(String)
 * lists the names, setREGContent prepares one EditText per name, and replaceREGContent puts the
 * entered values back in the same order.
 */
package cn.pelmevia.cardmanager.utils;

import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 正则工具：账单邮件与短信中的金额、日期、卡号提取，银行服务指令的占位符，以及输入校验。
 * 银行服务指令（BankServer.str_method）中的输入项写作 {名称}，如 "CCYE{卡号后四位}"，
 * 输入框的提示为 "请输入" + 名称。
 */
public class RegexUtils {

	/** 金额或数字，可带负号与千分位，如 -1,234.56 */
	private static final String REG_NUMBER = "-?\\d+(?:[,.]\\d+)*";
	/** 指令中的输入项占位符 */
	private static final String REG_METHOD = "\\{([^{}]+)\\}";

	/**
	 * 第一个匹配，无匹配时为 null
	 */
	public static String compile(String str, String regex) {
		return compile(str, null, regex, 0);
	}

	/**
	 * 第一个匹配的第 group 组，无匹配时为 null
	 */
	public static String compile(String str, String regex, int group) {
		return compile(str, null, regex, group);
	}

	/**
	 * 第一个匹配的第 group 组，无匹配时为 defVal
	 */
	public static String compile(String str, String defVal, String regex, int group) {
		// A null input or pattern yields the default instead of throwing.
		if (str == null || regex == null) {
			return defVal;
		}
		Matcher m = Pattern.compile(regex).matcher(str);
		// An optional group that did not take part returns null from group, which also falls back
		// to the default.
		if (m.find() && m.group(group) != null) {
			return m.group(group);
		}
		return defVal;
	}

	/**
	 * 全部匹配
	 */
	public static List<String> compileList(String str, String regex) {
		List<String> list = new ArrayList<String>();
		if (str == null || regex == null) {
			return list;
		}
		Matcher m = Pattern.compile(regex).matcher(str);
		while (m.find()) {
			list.add(m.group());
		}
		return list;
	}

	/**
	 * 第一个数字（金额），如 "RMB 1,234.56" 得 "1,234.56"
	 */
	public static String regStr(String str) {
		// Takes the first run only: "2024-01-05" gives "2024".
		return compile(str, REG_NUMBER);
	}

	/**
	 * 全部数字（金额）
	 */
	public static List<String> regStrs(String str) {
		return compileList(str, REG_NUMBER);
	}

	/**
	 * 第一个数字的值，无数字时为 0
	 */
	public static double regDouble(String str) {
		String num = regStr(str);
		if (num == null) {
			return 0;
		}
		// Commas are dropped before parsing, so "1,234.56" becomes 1234.56.
		return Double.parseDouble(num.replace(",", ""));
	}

	/**
	 * 卡号末四位，如 "尾号1234" 得 "1234"；无卡号时为 "0"
	 */
	public static String regCardNum(String str) {
		List<String> nums = compileList(str, "\\d{4,}");
		if (nums.isEmpty()) {
			return "0";
		}
		// The last run of four or more digits wins: "6222 0000 1234" gives "1234".
		String num = nums.get(nums.size() - 1);
		return num.substring(num.length() - 4);
	}

	/**
	 * 第一个 yyyy-MM-dd 日期
	 */
	public static String regDateStr(String str) {
		return compile(str, "\\d{4}-\\d{1,2}-\\d{1,2}");
	}

	/**
	 * 全部 yyyy年MM月dd日 日期
	 */
	public static List<String> regListDate(String str) {
		return compileList(str, "\\d{4}年\\d{1,2}月\\d{1,2}日");
	}

	/**
	 * 全部 yyyy/MM/dd 日期
	 */
	public static List<String> regListDate_G(String str) {
		return compileList(str, "\\d{4}/\\d{1,2}/\\d{1,2}");
	}

	/**
	 * 短信中按正则取出的内容，无匹配时为 null
	 */
	public static String getREGContent(String str, String regex) {
		if (regex == null || regex.length() == 0) {
			// An empty pattern returns null rather than matching an empty string.
			return null;
		}
		return compile(str, regex);
	}

	/**
	 * 指令中各输入项的名称，按出现顺序
	 */
	public static ArrayList<String> getREGContent(String method) {
		ArrayList<String> list = new ArrayList<String>();
		if (method == null) {
			return list;
		}
		Matcher m = Pattern.compile(REG_METHOD).matcher(method);
		while (m.find()) {
			// Group 1 drops the braces: "CCYE{卡号后四位}" gives the single name 卡号后四位.
			list.add(m.group(1));
		}
		return list;
	}

	/**
	 * 按输入项设置输入框提示；卡号后四位预填已知卡号
	 */
	public static void setREGContent(String name, EditText edit, String cNum) {
		// 提示与页面中的字面量比较（==），故取驻留串
		edit.setHint(("请输入" + name).intern());
		// The prefill needs at least four known digits.
		if ("卡号后四位".equals(name) && cNum != null && cNum.length() >= 4) {
			edit.setText(cNum.substring(cNum.length() - 4));
		}
	}

	/**
	 * 依次用 values 替换指令中的输入项；拨号（is_tel 为 0）时只留可拨号字符
	 */
	public static String replaceREGContent(String method, ArrayList<String> values, int is_tel) {
		Matcher m = Pattern.compile(REG_METHOD).matcher(method);
		StringBuffer sb = new StringBuffer();
		int i = 0;
		while (m.find()) {
			// Values are used in order, and missing ones become empty strings.
			String value = i < values.size() ? values.get(i) : "";
			// quoteReplacement keeps $ and \ in entered values literal.
			m.appendReplacement(sb, Matcher.quoteReplacement(value));
			i++;
		}
		m.appendTail(sb);
		String result = sb.toString();
		if (is_tel == 0) {
			// For example, "CCYE{卡号后四位}" with 1234 becomes "CCYE1234", and in dial mode "1234".
			result = result.replaceAll("[^0-9*#+,;]", "");
		}
		return result;
	}

	/**
	 * 手机号
	 */
	public static boolean checkPhone(String str) {
		// Eleven digits: a 1, then a digit from 3 to 9, then nine more.
		return str != null && str.matches("1[3-9]\\d{9}");
	}

	/**
	 * 手机号
	 */
	public static boolean isMobileNO(String str) {
		return checkPhone(str);
	}

	/**
	 * 密码：6 到 16 位字母或数字
	 */
	public static boolean checkPSW(String str) {
		return str != null && str.matches("[A-Za-z0-9]{6,16}");
	}

	/**
	 * 中文姓名，可含间隔号
	 */
	public static boolean checkname(String str) {
		// Two to sixteen characters; the first and last must be Han characters, so a separator dot
		// can only appear inside.
		return str != null && str.matches("[\\u4e00-\\u9fa5][\\u4e00-\\u9fa5·]{0,14}[\\u4e00-\\u9fa5]");
	}

	/**
	 * 全是字母(如城市索引的首字母)
	 */
	public static boolean isLetter(String str) {
		return str != null && str.matches("[A-Za-z]+");
	}

	/**
	 * 全是数字
	 */
	public static boolean isNumeric(String str) {
		return str != null && str.matches("\\d+");
	}

	/**
	 * 金额：数字，可带负号、千分位与两位小数
	 */
	public static boolean isAmount(String str) {
		// Grouping commas are optional, so "1234" and "1,234.5" pass, while "1,23" and three
		// decimals fail.
		return str != null && str.matches("-?\\d{1,3}(?:,?\\d{3})*(?:\\.\\d{1,2})?");
	}

	public static boolean isEmail(String str) {
		return str != null && str.matches("[\\w.+-]+@[A-Za-z0-9-]+(?:\\.[A-Za-z0-9-]+)+");
	}

	/**
	 * 年月输入有误：不是 yyyyMM 时为 true（银行服务页据此把输入标红）
	 */
	public static boolean isYYYYMM(String str) {
		// Inverted result: "202413" and null give true, "202401" gives false.
		return str == null || !str.matches("\\d{4}(?:0[1-9]|1[0-2])");
	}

	/**
	 * 证件号后六位：六位数字，末位可为 X
	 */
	public static boolean aftersix(String str) {
		return str != null && str.matches("\\d{5}[0-9Xx]");
	}

	/**
	 * 身份证号：15 位，或 18 位且校验码正确
	 */
	public static boolean checkIdCardNo(String str) {
		if (str == null) {
			return false;
		}
		// Fifteen digits are accepted without a check digit.
		if (str.matches("\\d{15}")) {
			return true;
		}
		if (!str.matches("\\d{17}[0-9Xx]")) {
			return false;
		}
		int[] weights = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			// Weighted sum of the first 17 digits; the 18th may be X in either case.
			sum += (str.charAt(i) - '0') * weights[i];
		}
		// sum mod 11 indexes the check-character string, and toUpperCase makes the comparison
		// case-insensitive.
		return "10X98765432".charAt(sum % 11) == Character.toUpperCase(str.charAt(17));
	}

	/**
	 * 身份证号有误时为 true（银行服务页据此把输入标红）
	 */
	public static boolean personIdValidation(String str) {
		// True means invalid, the same convention as isYYYYMM.
		return !checkIdCardNo(str);
	}
}
