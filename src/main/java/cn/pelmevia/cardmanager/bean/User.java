/*
 * Holds a user's profile and day and month usage figures, parsed from a server reply. parse reads
 * the result and message first and fills the other fields only when the result is 0; otherwise
 * they keep their Java defaults. getName picks the name to show and getIconRes maps the sex code
 * to a drawable resource. The usage fields are read with the same fallbacks that
 * TransferTotal.parse uses.
 */
package cn.pelmevia.cardmanager.bean;

import cn.pelmevia.cardmanager.Ka360Exception;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.utils.JsonUtils;

import org.json.JSONObject;

public class User extends Result {
	private static final long serialVersionUID = 5651322360805065787L;

	private String userId;// 用户ID
	private int user_experience;// 经验值
	private int user_level;// 级别
	private String user_icon_num;// 头像
	private int isDaySign;// 今天是否签到 1_签到 0_未签到
	/**
	 * Starts at 0 on a new object, which getIconRes maps to the first of its two sex-specific
	 * drawables, so a User whose result was not 0 gets that icon.
	 */
	private int user_sex;
	private String nick_name;// 昵称，默认loginName,可更改
	private String loginName;// 手机号
	private long mobile;// 联系电话
	private int mobileActive;// 手机号是否激活：0未激, 1-已激活
	private String email;// 邮箱
	private int emailActive;// 邮箱是否激活：0未激, 1-已激活
	private String user_birthday;// 生日
	private String user_profession;// 职业
	private int is_edit_pwd;//是否修改密码(用于是否显示修改密码按钮)1:修改 0:不修改
	private double dayUse;// 当天离线还款使用的金额
	private double dayTotal;// 当天对应离线还款一共的使用amt
	private double monthUse;// 当月离线还款使用的金额
	private double monthTotal;// 当月对应离线还款一共的使用amt

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getUser_experience() {
		return user_experience;
	}

	public void setUser_experience(int user_experience) {
		this.user_experience = user_experience;
	}

	public int getUser_level() {
		return user_level;
	}

	public void setUser_level(int user_level) {
		this.user_level = user_level;
	}

	public String getUser_icon_num() {
		return user_icon_num;
	}

	public void setUser_icon_num(String user_icon_num) {
		this.user_icon_num = user_icon_num;
	}

	public int getIsDaySign() {
		return isDaySign;
	}

	public void setIsDaySign(int isDaySign) {
		this.isDaySign = isDaySign;
	}

	public int getUser_sex() {
		return user_sex;
	}

	public void setUser_sex(int user_sex) {
		this.user_sex = user_sex;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public long getMobile() {
		return mobile;
	}

	public void setMobile(long mobile) {
		this.mobile = mobile;
	}

	public int getMobileActive() {
		return mobileActive;
	}

	public void setMobileActive(int mobileActive) {
		this.mobileActive = mobileActive;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getEmailActive() {
		return emailActive;
	}

	public void setEmailActive(int emailActive) {
		this.emailActive = emailActive;
	}

	public String getUser_birthday() {
		return user_birthday;
	}

	public void setUser_birthday(String user_birthday) {
		this.user_birthday = user_birthday;
	}

	public String getUser_profession() {
		return user_profession;
	}

	public void setUser_profession(String user_profession) {
		this.user_profession = user_profession;
	}
	
	public int getIs_edit_pwd() {
		return is_edit_pwd;
	}

	public void setIs_edit_pwd(int is_edit_pwd) {
		this.is_edit_pwd = is_edit_pwd;
	}

	public double getDayUse() {
		return dayUse;
	}

	public void setDayUse(double dayUse) {
		this.dayUse = dayUse;
	}

	public double getDayTotal() {
		return dayTotal;
	}

	public void setDayTotal(double dayTotal) {
		this.dayTotal = dayTotal;
	}

	public double getMonthUse() {
		return monthUse;
	}

	public void setMonthUse(double monthUse) {
		this.monthUse = monthUse;
	}

	public double getMonthTotal() {
		return monthTotal;
	}

	public void setMonthTotal(double monthTotal) {
		this.monthTotal = monthTotal;
	}

	/** 显示的名字: 昵称, 没有时为登录账号 */
	public String getName() {
		// An empty nick name counts as missing, the same as null. For example, a nick_name of ""
		// with loginName "abc" returns "abc". When both are null, as after a failed result, it
		// returns null.
		return nick_name == null || nick_name.length() == 0 ? loginName : nick_name;
	}

	/** 头像: 按性别(0 男, 1 女), 其它为默认头像 */
	public int getIconRes() {
		// The return value is an Android drawable resource id, for use wherever a resource id is
		// taken, not an image object.
		return user_sex == 0 ? R.drawable.head_man : (user_sex == 1 ? R.drawable.head_woman : R.drawable.default_icon);
	}

	/**
	 * Builds a User from a reply. result gets 4 as its fallback and mes an empty string. Anything
	 * thrown while reading is rethrown through Ka360Exception.json.
	 */
	public static User parse(JSONObject jsonObject) throws Ka360Exception {
		try {
			User user = new User();
			user.setResult(JsonUtils.getInt(jsonObject, "result", 4));
			user.setMes(JsonUtils.getString(jsonObject, "mes", ""));
			
			// With result 0 the profile and usage fields are read; with any other result the User
			// carries only result and mes.
			if(user.getResult() == 0){
				user.setUserId(JsonUtils.getString(jsonObject, "userId"));// 用户ID
				user.setUser_experience(JsonUtils.getInt(jsonObject, "user_experience"));// 经验值
				user.setUser_level(JsonUtils.getInt(jsonObject, "user_level"));// 级别
				user.setUser_icon_num(JsonUtils.getString(jsonObject, "user_icon_num", "0"));// 头像
				user.setIsDaySign(JsonUtils.getInt(jsonObject, "isDaySign"));// 今天是否签到 1_签到 0_未签到
				user.setUser_sex(JsonUtils.getInt(jsonObject, "user_sex", 1));
				user.setNick_name(JsonUtils.getString(jsonObject, "nick_name"));// 昵称，默认loginName,可更改
				user.setLoginName(JsonUtils.getString(jsonObject, "loginName"));// 手机号
				user.setMobile(JsonUtils.getLong(jsonObject, "mobile"));// 联系电话
				user.setMobileActive(JsonUtils.getInt(jsonObject, "mobileActive"));// 手机号是否激活：0未激, 1-已激活
				user.setEmail(JsonUtils.getString(jsonObject, "email"));// 邮箱
				user.setEmailActive(JsonUtils.getInt(jsonObject, "emailActive"));// 邮箱是否激活：0未激, 1-已激活
				user.setUser_sex(JsonUtils.getInt(jsonObject, "user_sex"));// 性别
				user.setUser_birthday(JsonUtils.getString(jsonObject, "user_birthday"));// 生日
				user.setUser_profession(JsonUtils.getString(jsonObject, "user_profession"));// 职业
				user.setIs_edit_pwd(JsonUtils.getInt(jsonObject, "is_edit_pwd"));// 是否修改密码(用于是否显示修改密码按钮)1:修改 0:不修改
				user.setUser_icon_num(JsonUtils.getString(jsonObject, "user_icon_num"));// 头像
				user.setUser_experience(JsonUtils.getInt(jsonObject, "user_experience"));// 经验值
				user.setUser_level(JsonUtils.getInt(jsonObject, "user_level"));// 级别
				user.setDayUse(JsonUtils.getDouble(jsonObject, "dayUse"));
				// dayTotal falls back to 10000 and monthTotal to 50000, matching
				// TransferTotal.parse; dayUse and monthUse have no fallback.
				user.setDayTotal(JsonUtils.getDouble(jsonObject, "dayTotal", 10000)); 
				user.setMonthUse(JsonUtils.getDouble(jsonObject, "monthUse"));
				user.setMonthTotal(JsonUtils.getDouble(jsonObject, "monthTotal", 50000));
			}
			return user;
		} catch (Exception e) {
			throw Ka360Exception.json(e);
		}
	}

}
