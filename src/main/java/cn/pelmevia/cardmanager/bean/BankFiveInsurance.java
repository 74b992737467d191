/*
 * Serializable holder for one area's social insurance and provident fund settings. For each of
 * seven schemes it keeps a lower and an upper base bound plus a personal and a company ratio, and
 * medical adds one fixed amount. Four more fields, rateSelf, rateCom, valueSelf and valueCom, are
 * not computed by any method here and change only through their setters. Every accessor stores or
 * returns its field as given, with no checks.
 */
package cn.pelmevia.cardmanager.bean;

import java.io.Serializable;

public class BankFiveInsurance implements Serializable {
	private static final long serialVersionUID = -6843845000514580028L;
	
	/**
	 * Both name and area_name start null and are never filled by this class; a caller must set
	 * them.
	 */
	private String name;
	
	private String area_name;
	
	/**
	 * min_wave is a float stored alongside the bounds below, with no documented unit; its setter
	 * takes any value.
	 */
	private float min_wave;
	/** 养老保险基数下限（元） **/	
	private float pension_min;
	/** 养老保险基数上限（元） **/	
	private float pension_max;
	/** 本地养老保险比例（个人） **/
	private float pension_spread;
	/** 本地养老保险比例（单位） **/
	private float pension_company_spread;
	/** 失业保险下限（元） **/
	private float unemployment_min;
	/** 失业保险上限（元） **/
	private float unemployment_max;
	/** 本地失业保险比例（个人） **/
	private float unemployment_spread;
	/** 本地失业保险比例（单位） **/
	private float unemployment_company_spread;
	/** 基本医疗下限（元） **/
	private float medical_min;
	/** 基本医疗上限（元） **/
	private float medical_max;
	/** 本地基本医疗比例（个人） **/
	private float medical_spread;
	/** 本地基本医疗（元） **/
	private float medical_value_added;
	/** 基本医疗比例（单位） **/
	private float medical_company_spread;
	/** 工伤保险下限（元） **/
	private float injury_min;
	/** 工伤保险上限（元） **/
	private float injury_max;
	/** 工伤保险比例（个人） **/
	private float injury_spread;
	/** 工伤保险比例（单位） **/
	private float injury_company_spread;
	/** 生育保险下限（元） **/
	private float fertility_min;
	/** 生育保险上限（元） **/
	private float fertility_max;
	/** 生育保险比例（个人） **/
	private float fertility_spread;
	/** 生育保险比例（单位） **/
	private float fertility_company_spread;
	/** 大病医疗下限（元） **/
	private float major_medical_min;
	/** 大病医疗上限（元） **/
	private float major_medical_max;
	/** 大病医疗比例（个人） **/
	private float major_medical_spread;
	/** 大病医疗比例（单位） **/
	private float major_medical_company_spread;
	/** 公积金下限（元） **/
	private float provident_fund_min;
	/** 公积金上限（元） **/
	private float provident_fund_max;
	/** 公积金比例（个人） **/
	private float provident_fund_spread;
	/** 公积金比例（单位）**/
	private float provident_fund_company_spread;	
	
	/**
	 * rateSelf is initialised to 0.0f explicitly, while rateCom relies on the float default, which
	 * is also 0.0, so both start equal.
	 */
	private float rateSelf = 0.0f;
	private float rateCom;
	
	
	
	/**
	 * valueSelf and valueCom likewise start at 0.0; no code here derives them from the scheme
	 * bounds or ratios.
	 */
	private float valueSelf = 0.0f;
	private float valueCom;
	
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * Returns whatever setRateSelf last stored, or 0.0 if it was never called.
	 */
	public float getRateSelf() {
		return rateSelf;
	}
	public void setRateSelf(float rateSelf) {
		this.rateSelf = rateSelf;
	}
	public float getRateCom() {
		return rateCom;
	}
	public void setRateCom(float rateCom) {
		this.rateCom = rateCom;
	}
	/**
	 * getValueSelf and getValueCom return 0.0 until their setters run, since nothing in the class
	 * fills them.
	 */
	public float getValueSelf() {
		return valueSelf;
	}
	public void setValueSelf(float valueSelf) {
		this.valueSelf = valueSelf;
	}
	public float getValueCom() {
		return valueCom;
	}
	public void setValueCom(float valueCom) {
		this.valueCom = valueCom;
	}
	public String getArea_name() {
		return area_name;
	}
	public void setArea_name(String area_name) {
		this.area_name = area_name;
	}
	public float getMin_wave() {
		return min_wave;
	}
	public void setMin_wave(float min_wave) {
		this.min_wave = min_wave;
	}
	/**
	 * The pension bounds are independent floats: nothing keeps pension_min at or below
	 * pension_max, so a caller clamping a base should not assume that order.
	 */
	public float getPension_min() {
		return pension_min;
	}
	public void setPension_min(float pension_min) {
		this.pension_min = pension_min;
	}
	public float getPension_max() {
		return pension_max;
	}
	public void setPension_max(float pension_max) {
		this.pension_max = pension_max;
	}
	/**
	 * The spread fields hold ratios exactly as given; the class does not fix whether 0.08 or 8 is
	 * meant, so writers and readers must agree on one scale.
	 */
	public float getPension_spread() {
		return pension_spread;
	}
	public void setPension_spread(float pension_spread) {
		this.pension_spread = pension_spread;
	}
	public float getPension_company_spread() {
		return pension_company_spread;
	}
	public void setPension_company_spread(float pension_company_spread) {
		this.pension_company_spread = pension_company_spread;
	}
	/**
	 * Unemployment follows the same min, max, personal and company pattern as pension, with the
	 * same lack of range checks.
	 */
	public float getUnemployment_min() {
		return unemployment_min;
	}
	public void setUnemployment_min(float unemployment_min) {
		this.unemployment_min = unemployment_min;
	}
	public float getUnemployment_max() {
		return unemployment_max;
	}
	public void setUnemployment_max(float unemployment_max) {
		this.unemployment_max = unemployment_max;
	}
	public float getUnemployment_spread() {
		return unemployment_spread;
	}
	public void setUnemployment_spread(float unemployment_spread) {
		this.unemployment_spread = unemployment_spread;
	}
	public float getUnemployment_company_spread() {
		return unemployment_company_spread;
	}
	public void setUnemployment_company_spread(float unemployment_company_spread) {
		this.unemployment_company_spread = unemployment_company_spread;
	}
	/**
	 * Medical has five fields rather than four: besides its bounds and two ratios,
	 * medical_value_added carries an amount in yuan.
	 */
	public float getMedical_min() {
		return medical_min;
	}
	public void setMedical_min(float medical_min) {
		this.medical_min = medical_min;
	}
	public float getMedical_max() {
		return medical_max;
	}
	public void setMedical_max(float medical_max) {
		this.medical_max = medical_max;
	}
	public float getMedical_spread() {
		return medical_spread;
	}
	public void setMedical_spread(float medical_spread) {
		this.medical_spread = medical_spread;
	}
	/**
	 * Unlike the spread fields, this one holds an amount, so code that treats every medical float
	 * as a ratio would misread it.
	 */
	public float getMedical_value_added() {
		return medical_value_added;
	}
	public void setMedical_value_added(float medical_value_added) {
		this.medical_value_added = medical_value_added;
	}
	public float getMedical_company_spread() {
		return medical_company_spread;
	}
	public void setMedical_company_spread(float medical_company_spread) {
		this.medical_company_spread = medical_company_spread;
	}
	/**
	 * Injury, fertility and major medical each repeat the four-field pattern with no shared type,
	 * so code summing all schemes must list every getter pair explicitly.
	 */
	public float getInjury_min() {
		return injury_min;
	}
	public void setInjury_min(float injury_min) {
		this.injury_min = injury_min;
	}
	public float getInjury_max() {
		return injury_max;
	}
	public void setInjury_max(float injury_max) {
		this.injury_max = injury_max;
	}
	public float getInjury_spread() {
		return injury_spread;
	}
	public void setInjury_spread(float injury_spread) {
		this.injury_spread = injury_spread;
	}
	public float getInjury_company_spread() {
		return injury_company_spread;
	}
	public void setInjury_company_spread(float injury_company_spread) {
		this.injury_company_spread = injury_company_spread;
	}
	public float getFertility_min() {
		return fertility_min;
	}
	public void setFertility_min(float fertility_min) {
		this.fertility_min = fertility_min;
	}
	public float getFertility_max() {
		return fertility_max;
	}
	public void setFertility_max(float fertility_max) {
		this.fertility_max = fertility_max;
	}
	public float getFertility_spread() {
		return fertility_spread;
	}
	public void setFertility_spread(float fertility_spread) {
		this.fertility_spread = fertility_spread;
	}
	public float getFertility_company_spread() {
		return fertility_company_spread;
	}
	public void setFertility_company_spread(float fertility_company_spread) {
		this.fertility_company_spread = fertility_company_spread;
	}
	public float getMajor_medical_min() {
		return major_medical_min;
	}
	public void setMajor_medical_min(float major_medical_min) {
		this.major_medical_min = major_medical_min;
	}
	public float getMajor_medical_max() {
		return major_medical_max;
	}
	public void setMajor_medical_max(float major_medical_max) {
		this.major_medical_max = major_medical_max;
	}
	public float getMajor_medical_spread() {
		return major_medical_spread;
	}
	public void setMajor_medical_spread(float major_medical_spread) {
		this.major_medical_spread = major_medical_spread;
	}
	public float getMajor_medical_company_spread() {
		return major_medical_company_spread;
	}
	public void setMajor_medical_company_spread(float major_medical_company_spread) {
		this.major_medical_company_spread = major_medical_company_spread;
	}
	/**
	 * The provident fund group is the seventh four-field set; its bounds are stored separately
	 * from every other scheme's.
	 */
	public float getProvident_fund_min() {
		return provident_fund_min;
	}
	public void setProvident_fund_min(float provident_fund_min) {
		this.provident_fund_min = provident_fund_min;
	}
	public float getProvident_fund_max() {
		return provident_fund_max;
	}
	public void setProvident_fund_max(float provident_fund_max) {
		this.provident_fund_max = provident_fund_max;
	}
	public float getProvident_fund_spread() {
		return provident_fund_spread;
	}
	public void setProvident_fund_spread(float provident_fund_spread) {
		this.provident_fund_spread = provident_fund_spread;
	}
	public float getProvident_fund_company_spread() {
		return provident_fund_company_spread;
	}
	/**
	 * This last setter, like all the others, assigns its argument directly with no rounding or
	 * range check.
	 */
	public void setProvident_fund_company_spread(
			float provident_fund_company_spread) {
		this.provident_fund_company_spread = provident_fund_company_spread;
	}
	
}
