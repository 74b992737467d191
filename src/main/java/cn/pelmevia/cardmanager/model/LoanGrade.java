/*
 * Parses a credit grade response in one pass: scalar fields through the opt getters, and the uses
 * array through strings into a list. Every field has a default, so parse fails only if JSON access
 * itself throws, and the catch wraps that in a Ka360Exception.
 */
package cn.pelmevia.cardmanager.model;

import cn.pelmevia.cardmanager.Ka360Exception;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 借款信用等级: 等级、最高可贷金额与期限、利率、放款时间、机构数、可选用途; code 0 为有结果
 */
public class LoanGrade implements Serializable {

	private static final long serialVersionUID = -4103268611850726461L;

	private int code;
	private String grade;
	private String institutionCount;
	private String maxAmount;
	private String maxMonths;
	private int money;
	private int months;
	private String phone;
	private String rate;
	private String time;
	private ArrayList<String> uses;

	public int getCode() {
		return code;
	}

	public String getGrade() {
		return grade;
	}

	public String getInstitutionCount() {
		return institutionCount;
	}

	public String getMaxAmount() {
		return maxAmount;
	}

	public String getMaxMonths() {
		return maxMonths;
	}

	public int getMoney() {
		return money;
	}

	public int getMonths() {
		return months;
	}

	public String getPhone() {
		return phone;
	}

	public String getRate() {
		return rate;
	}

	public String getTime() {
		return time;
	}

	public ArrayList<String> getUses() {
		return uses;
	}

	public static LoanGrade parse(JSONObject jsonObject) throws Ka360Exception {
		try {
			LoanGrade o = new LoanGrade();
			// Unlike most results here, a missing code defaults to 0, the has-result value, not 4.
			o.code = jsonObject.optInt("code");
			// optString without a fallback gives an empty string for a missing key, so these
			// fields are never null.
			o.grade = jsonObject.optString("grade");
			o.institutionCount = jsonObject.optString("institutionCount");
			o.maxAmount = jsonObject.optString("maxAmount");
			o.maxMonths = jsonObject.optString("maxMonths");
			o.money = jsonObject.optInt("money");
			o.months = jsonObject.optInt("months");
			o.phone = jsonObject.optString("phone");
			o.rate = jsonObject.optString("rate");
			o.time = jsonObject.optString("time");
			o.uses = strings(jsonObject.optJSONArray("uses"));
			return o;
		} catch (Exception e) {
			throw Ka360Exception.json(e);
		}
	}

	/**
	 * Copies an array into strings. A null array gives an empty list, and non-string elements
	 * become their text; for example, ["car", 12] gives ["car", "12"].
	 */
	static ArrayList<String> strings(JSONArray array) {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(array.optString(i));
		}
		return list;
	}
}
