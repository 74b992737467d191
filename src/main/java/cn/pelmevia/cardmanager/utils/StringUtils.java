/*
 * Static text helpers: null-safe emptiness and trimming, lenient number and boolean parsing that
 * returns a default instead of throwing, order-keeping de-duplication, reading a UTF-8 stream into
 * one string, and full-width to half-width conversion. The parse methods all pass String.valueOf
 * through trim, so blanks around the value, including full-width spaces, are tolerated.
 */
package cn.pelmevia.cardmanager.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedHashSet;
import java.util.UUID;

/**
 * 字符串工具
 */
public class StringUtils {

	public static boolean isNotEmpty(String str) {
		return str != null && str.length() > 0;
	}

	/**
	 * null 转为 ""
	 */
	public static String nvl(String str) {
		return str == null ? "" : str;
	}

	/**
	 * 去掉首尾空白(含全角空格和不换行空格), null 转为 ""
	 */
	public static String trim(String str) {
		if (str == null) {
			return "";
		}
		// The first alternative strips the leading run and the second the trailing run, so spaces
		// between words are kept.
		return str.replaceAll("^[\\s\\u00a0\\u3000]+|[\\s\\u00a0\\u3000]+$", "");
	}

	public static String gengerateUUID() {
		return UUID.randomUUID().toString();
	}

	/**
	 * 去掉重复项, 保留先后顺序
	 */
	public static String[] array_unique(String[] a) {
		LinkedHashSet<String> set = new LinkedHashSet<String>();
		for (String s : a) {
			set.add(s);
		}
		// The first occurrence of each value wins, so {b, a, b} gives {b, a}.
		return set.toArray(new String[set.size()]);
	}

	public static String convertStreamToString(InputStream is) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		StringBuilder sb = new StringBuilder();
		String line;
		try {
			while ((line = reader.readLine()) != null) {
				// readLine drops line terminators, so every line gets a \n back, including the
				// last one even when the input had none.
				sb.append(line).append("\n");
			}
		} finally {
			// The stream is closed even when reading fails.
			is.close();
		}
		return sb.toString();
	}

	public static int parseInteger(Object obj) {
		return parseInteger(obj, 0);
	}

	public static int parseInteger(Object obj, int defValue) {
		try {
			// A null obj becomes the text "null", which fails to parse and yields the default; "
			// 42 " gives 42 and "4.2" gives the default.
			return Integer.parseInt(trim(String.valueOf(obj)));
		} catch (Exception e) {
			return defValue;
		}
	}

	public static long parseLong(Object obj) {
		try {
			return Long.parseLong(trim(String.valueOf(obj)));
		} catch (Exception e) {
			return 0;
		}
	}

	public static double parseDouble(Object obj) {
		return parseDouble(obj, 0);
	}

	public static double parseDouble(Object obj, double defValue) {
		try {
			return Double.parseDouble(trim(String.valueOf(obj)));
		} catch (Exception e) {
			return defValue;
		}
	}

	public static boolean parseBoolean(Object obj, boolean defValue) {
		if (obj instanceof Boolean) {
			return (Boolean) obj;
		}
		// Only the words true or false, in any case, are accepted; "1", "yes" or null return
		// defValue.
		if (obj != null && ("true".equalsIgnoreCase(obj.toString()) || "false".equalsIgnoreCase(obj.toString()))) {
			return Boolean.parseBoolean(obj.toString());
		}
		return defValue;
	}

	/**
	 * 金额文本转为数值: 去掉货币符号、千分位逗号和空白, 例如 "￥1,234.50" 为 1234.5; 不能解析时为 0
	 */
	public static double parserMoney(String money) {
		if (money == null) {
			return 0;
		}
		// Everything except digits, dots and minus signs is removed, so "-1,000元" gives -1000.0,
		// while text left with two dots no longer parses and returns 0.
		String s = money.replaceAll("[^0-9.\\-]", "");
		try {
			return Double.parseDouble(s);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 全角转半角
	 */
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// 12288 is the full-width space; 65281 to 65374 are full-width forms of ASCII 33 to
			// 126, so subtracting 65248 maps full-width A (65313) to A (65). A null input throws.
			if (c[i] == 12288) {
				c[i] = (char) 32;
			} else if (c[i] > 65280 && c[i] < 65375) {
				c[i] = (char) (c[i] - 65248);
			}
		}
		return new String(c);
	}

	/**
	 * 替换中文标点为英文标点, 去掉特殊字符
	 */
	public static String StringFilter(String str) {
		str = str.replaceAll("【", "[").replaceAll("】", "]").replaceAll("！", "!").replaceAll("：", ":");
		return str.replaceAll("[『』]", "").trim();
	}
}
