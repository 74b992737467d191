/*
 * Builds a fund entry by running AlipayDetail's shared fill over a new FundDetail, so its fields
 * and parse rules are exactly those of an Alipay entry.
 */
package cn.pelmevia.cardmanager.model;

import cn.pelmevia.cardmanager.Ka360Exception;

import org.json.JSONObject;

/**
 * 余额宝的一笔收支: 日期(yyyy-MM-dd)、说明、金额, incomeType 0 收益, 1 转出, 2 转入 (字段与支付宝的一笔相同)
 */
public class FundDetail extends AlipayDetail {

	private static final long serialVersionUID = 6977506497245570838L;

	public static FundDetail parse(JSONObject jsonObject) throws Ka360Exception {
		FundDetail o = new FundDetail();
		fill(o, jsonObject);
		return o;
	}
}
