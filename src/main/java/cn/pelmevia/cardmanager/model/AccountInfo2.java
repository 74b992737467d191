/*
 * Carries a borrower's profile. parse fills every field from the server's JSON, and the loan form
 * then overwrites single fields through the setters before they are read back through the getters.
 * Unlike AccountInfo, parse uses the one-argument optString and optInt, so a missing string key
 * becomes an empty string and a missing number becomes 0. A response with no status therefore
 * reads as status 0. Any exception during parsing is rethrown as a Ka360Exception.
 */
package cn.pelmevia.cardmanager.model;

import cn.pelmevia.cardmanager.Ka360Exception;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 借款人的账户资料(姓名、证件、手机、地区、等级), 服务器返回; status 0 为有资料。phone 也是借款人的手机。
 * 补充资料页(LoanInfoActivity)还填: 证件照片的地址、保单金额与投保时间(选项 "编号_文字")、公司与公司电话(companyPhone)
 */
public class AccountInfo2 implements Serializable {

	private static final long serialVersionUID = 2861740317552109734L;

	private int code;
	private int status;
	private String grade;
	private String idCard;
	private String idNumber;
	private String mobile;
	private String name;
	private String phone;
	private String region;
	private String url;
	private String zoneId;
	/**
	 * Initialised to an empty list, but parse replaces it with whatever LoanGrade.strings returns
	 * for the photos array.
	 */
	private ArrayList<String> photos = new ArrayList<String>();
	private String policyAmount;
	private String insuredTime;
	private String company;
	private String companyPhone;

	public int getCode() {
		return code;
	}

	public int getStatus() {
		return status;
	}

	public String getGrade() {
		return grade;
	}

	public String getIdCard() {
		return idCard;
	}

	public String getIdNumber() {
		return idNumber;
	}

	public String getMobile() {
		return mobile;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public String getRegion() {
		return region;
	}

	public String getUrl() {
		return url;
	}

	public String getZoneId() {
		return zoneId;
	}

	public ArrayList<String> getPhotos() {
		return photos;
	}

	public String getPolicyAmount() {
		return policyAmount;
	}

	public String getInsuredTime() {
		return insuredTime;
	}

	public String getCompany() {
		return company;
	}

	public String getCompanyPhone() {
		return companyPhone;
	}

	/**
	 * The setters let the supplementary form replace server values; code, status, grade, idCard,
	 * phone, url and photos have no setter, so they keep what parse read.
	 */
	public void setName(String name) {
		this.name = name;
	}

	public void setIdNumber(String idNumber) {
		this.idNumber = idNumber;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setCompanyPhone(String companyPhone) {
		this.companyPhone = companyPhone;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public void setZoneId(String zoneId) {
		this.zoneId = zoneId;
	}

	public void setPolicyAmount(String policyAmount) {
		this.policyAmount = policyAmount;
	}

	public void setInsuredTime(String insuredTime) {
		this.insuredTime = insuredTime;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public static AccountInfo2 parse(JSONObject jsonObject) throws Ka360Exception {
		try {
			AccountInfo2 o = new AccountInfo2();
			// optInt without a default yields 0 for a missing or non-numeric value, so code and
			// status are 0 when their keys are absent.
			o.code = jsonObject.optInt("code");
			o.status = jsonObject.optInt("status");
			o.grade = jsonObject.optString("grade");
			o.idCard = jsonObject.optString("idCard");
			o.idNumber = jsonObject.optString("idNumber");
			o.mobile = jsonObject.optString("mobile");
			o.name = jsonObject.optString("name");
			o.phone = jsonObject.optString("phone");
			o.region = jsonObject.optString("region");
			o.url = jsonObject.optString("url");
			o.zoneId = jsonObject.optString("zoneId");
			// The array is null when photos is missing; the conversion is left entirely to
			// LoanGrade.strings.
			o.photos = LoanGrade.strings(jsonObject.optJSONArray("photos"));
			o.policyAmount = jsonObject.optString("policyAmount");
			o.insuredTime = jsonObject.optString("insuredTime");
			o.company = jsonObject.optString("company");
			o.companyPhone = jsonObject.optString("companyPhone");
			return o;
		} catch (Exception e) {
			throw Ka360Exception.json(e);
		}
	}
}
