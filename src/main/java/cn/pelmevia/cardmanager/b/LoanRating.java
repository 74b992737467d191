/*
 * Reads a loan rating reply into a read-only object. parse fills every field from the JSON, and
 * any failure while reading becomes a Ka360Exception.
 */
package cn.pelmevia.cardmanager.b;

import cn.pelmevia.cardmanager.Ka360Exception;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 信贷评级: 等级、可贷金额(元)与期限(月), 以及各部分资料(基本信息、个人资产、公司资产)的完成度(百分比);
 * code 0 为有结果
 */
public class LoanRating {

	private int code;
	private String grade;
	private int amount;
	private int months;
	private ArrayList<Integer> percents = new ArrayList<Integer>();

	public int getCode() {
		return code;
	}

	public String getGrade() {
		return grade;
	}

	public int getAmount() {
		return amount;
	}

	public int getMonths() {
		return months;
	}

	/** 第 position 部分资料的完成度, 没有时为 0 */
	public int getPercent(int position) {
		// Positions at or past the end of the list give 0 instead of throwing, so a reply with
		// fewer percents still reads.
		return position < percents.size() ? percents.get(position) : 0;
	}

	public static LoanRating parse(JSONObject jsonObject) throws Ka360Exception {
		try {
			LoanRating o = new LoanRating();
			// A reply without code reads as 4, so it never looks like a result, which is 0.
			o.code = jsonObject.optInt("code", 4);
			o.grade = jsonObject.optString("grade");
			o.amount = jsonObject.optInt("amount");
			o.months = jsonObject.optInt("months");
			JSONArray percents = jsonObject.optJSONArray("percents");
			// A missing percents array leaves the list empty; a non-integer entry throws and is
			// wrapped below.
			for (int i = 0; percents != null && i < percents.length(); i++) {
				o.percents.add(percents.getInt(i));
			}
			return o;
		} catch (Exception e) {
			throw Ka360Exception.json(e);
		}
	}
}
