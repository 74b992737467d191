/*
 * Static helpers that persist app values into several named SharedPreferences files, opened with
 * mode 0 (Context.MODE_PRIVATE). Each writer opens an editor, puts its values and calls commit(),
 * which writes synchronously. Each reader returns its own default when a key is absent, so the
 * same key can give a different value depending on which getter reads it. The "TransferTotal",
 * "StatisticsFlag" and "Auth" files key entries by today's date and clear older days on the first
 * write of a day. The "data" file holds '#'-joined lists of strings.
 */
package cn.pelmevia.cardmanager;

import android.content.Context;
import android.content.SharedPreferences;

import cn.pelmevia.cardmanager.bean.AppStartAdvert;
import cn.pelmevia.cardmanager.bean.TransferTotal;
import cn.pelmevia.cardmanager.bean.User;
import cn.pelmevia.cardmanager.utils.DateUtils;

import com.amap.api.location.AMapLocation;

import java.util.Enumeration;
import java.util.Hashtable;

import org.json.JSONObject;

/**
 * 偏好设置(SharedPreferences)读写工具
 */
public class Ka360Config {
	
	/**
	 * All members are static; the constructor holds no state.
	 */
	public Ka360Config() {
		super();
	}
	

/*--------------------------------------新加偏好星设置-----------------------------------------------**/
	
	public final static String USERNICKNAME = "USERNICKNAME";
	public final static String USERQDTIME = "USERQDTIME";
	public final static String USERPHOTONUM = "USERPHOTONUM";
	public final static String USERLEVEL = "USERLEVEL";
	public final static String USER_SEX = "USER_SEX";
	
	public final static String SMS_REMIND = "SMS_REMIND";//还款短信提醒
	public final static String MESSAGE_REMIND = "MESSAGE_REMIND";//还款信息提醒
	public final static String TRANSFER_REMIND = "TRANSFER_REMIND";//交易短信提醒
	public final static String TRANSFER_FLOW = "TRANSFER_FLOW";//交易流水

	public final static String DB_VERSION = "DB_VERSION";//数据库版本号
	public final static String MESSAGE_LAST_TIME = "MESSAGE_LAST_TIME";//最近一次同步消息时间
	public final static String ARTICLE_LAST_TIME = "ARTICLE_LAST_TIME";//最近一次同步文章时间
	public final static String DATASTATISTICS = "DATASTATISTICS";//数据统计
	public final static String FRAME_THEME = "FRAME_THEME";//主题
	public final static String JPUSH_MARK = "JPUSH_MARK";//推送提醒
	public static final String AdvertiseRes = "AdvertiseRes";
	public static final String advertiseCon = "advertiseCon";
	
	public final static String ACCOUNTREAD = "ACCOUNTREAD";//账单引导
	public final static String CARDMIREAD = "CARDMIREAD";//打开名片夹引导
	public final static String SERVICEREAD = "SERVICEREAD";//我的服务引导
	public final static String SETTINGREAD = "SETTINGREAD";//设置引导
	public final static String ARTICLEREAD = "ARTICLEREAD";//文章引导
	public final static String CHARTREAD = "CHARTREAD";//统计图引导
	public final static String CHARTBARREAD = "CHARTBARREAD";//统计柱图引导

	public final static String SMSSCANNOTIFY = "SMSSCANNOTIFY";//短信扫描通知控制

	public final static String ALARMMANAGER_SERVICE = "ALARMMANAGER_SERVICE";//短信扫描服务是否开启
	/**
	 *
	 * 软键盘--title共用
	 */
    public final static String Activity_title = "Activity_title";
	public final static String Message_title = "Message_title";


	/**
	 * Stores into the "CardManager" file; commit() blocks until the value is written and its
	 * result is ignored.
	 */
	public static void editorCardManager(Context con,String key,int value){
		SharedPreferences.Editor sharedata = con.getSharedPreferences("CardManager", 0).edit();
		sharedata.putInt(key, value);
		sharedata.commit();	  
	}
	/**
	 * Absent keys read as 0 here but as 1 through shareIntCardManager(con, key), so callers must
	 * pick the getter whose default they expect.
	 */
	public static int shareCardManager(Context con,String key){
		SharedPreferences sharedata = con.getSharedPreferences("CardManager", 0);
		int re = sharedata.getInt(key, 0);
		return re;
	}
	/**
	 * Because SharedPreferences enforces types, a key written here as a String throws
	 * ClassCastException if it is later read through an int getter, and the reverse also holds.
	 */
	public static void editorCardManager(Context con,String key,String value){
		SharedPreferences.Editor sharedata = con.getSharedPreferences("CardManager", 0).edit();
		sharedata.putString(key, value);
		sharedata.commit();
	}
	public static String shareStringCardManager(Context con, String key){
		SharedPreferences sharedata = con.getSharedPreferences("CardManager", 0);
		String re = sharedata.getString(key, "");
		return re;
	}
	/**
	 * The default of 1 means "not set" and "set to 1" look the same to the caller.
	 */
	public static int shareIntCardManager(Context con, String key){
		SharedPreferences sharedata = con.getSharedPreferences("CardManager", 0);
		int re = sharedata.getInt(key, 1);
		return re;
	}
	public static int shareIntCardManager(Context con, String key,int defValue){
		SharedPreferences sharedata = con.getSharedPreferences("CardManager", 0);
		int re = sharedata.getInt(key, defValue);
		return re;
	}
	/**
	 * Longs must be read back with shareLongCardManager; an int getter on this key throws
	 * ClassCastException.
	 */
	public static void editorLongCardManager(Context con,String key,long value){
		SharedPreferences.Editor sharedata = con.getSharedPreferences("CardManager", 0).edit();
		sharedata.putLong(key, value);
		sharedata.commit();
	}
	public static long shareLongCardManager(Context con,String key){
		SharedPreferences sharedata = con.getSharedPreferences("CardManager", 0);
		long re = sharedata.getLong(key, 0);
		return re;
	}

	public static void editorTencent(Context con,String key,String value){
		SharedPreferences.Editor sharedata = con.getSharedPreferences("tencent", 0).edit();
		sharedata.putString(key, value);
		sharedata.commit();
	}

	/**
	 * Removes every key in the "tencent" file, and only in that file.
	 */
	public static void clearTencent(Context con){
		SharedPreferences.Editor sharedata = con.getSharedPreferences("tencent", 0).edit();
		sharedata.clear();
		sharedata.commit();
	}

	public static String shareTencent(Context con,String key){

		SharedPreferences sharedata = con.getSharedPreferences("tencent", 0);
		String re = sharedata.getString(key, "");
		return re;
	}
	public static void editorCollect(Context con,String key,int value){
		SharedPreferences.Editor sharedata = con.getSharedPreferences("collect",0).edit();
		sharedata.putInt(key,value);
		sharedata.commit();
	}
	public static int shareCollect(Context con,String key){
		SharedPreferences sharedata = con.getSharedPreferences("collect", 0);
		int re = sharedata.getInt(key, 0);
		return re;
	}

	public static void editorVersion(Context con,String key,String value){
		SharedPreferences.Editor sharedata = con.getSharedPreferences("version",0).edit();
		sharedata.putString(key, value);
		sharedata.commit();
	}

	/**
	 * Absent keys give "0"; "appversion" below is a separate file with the same default, so the
	 * two never share values.
	 */
	public static String shareVersion(Context con,String key){
		SharedPreferences sharedata = con.getSharedPreferences("version", 0);
		String re = sharedata.getString(key, "0");
		return re;
	}

	public static void editorAppVersion(Context con,String key,String value){
		SharedPreferences.Editor sharedata = con.getSharedPreferences("appversion",0).edit();
		sharedata.putString(key, value);
		sharedata.commit();
	}

	public static String shareAppVersion(Context con,String key){
		SharedPreferences sharedata = con.getSharedPreferences("appversion", 0);
		String re = sharedata.getString(key, "0");
		return re;
	}


	/**
	 * The file and the key are both named "UID", so the file holds a single value.
	 */
	public static void editorUID(Context con,String value){
		SharedPreferences.Editor sharedata = con.getSharedPreferences("UID", 0).edit();
		sharedata.putString("UID", value);
		sharedata.commit();
	}
	public static String shareUID(Context con){
		SharedPreferences sharedata = con.getSharedPreferences("UID", 0);
		String re = sharedata.getString("UID", "");
		return re;
	}


	public static void editorAccount(Context con,String value){
		SharedPreferences.Editor sharedata = con.getSharedPreferences("Account",0).edit();
		sharedata.putString("Account", value);
		sharedata.commit();
	}
	public static String shareAccount(Context con){
		SharedPreferences sharedata = con.getSharedPreferences("Account",0);
		String re = sharedata.getString("Account", "");
		return re;
	}

	/**
	 * Writes all seven user fields under one commit, so shareUser sees either all of them or none
	 * of them from this call.
	 */
	public static void editorUser(Context con, User user) {
		SharedPreferences.Editor shareuser = con.getSharedPreferences("User",0).edit();
		shareuser.putInt("user_experience",user.getUser_experience());
		shareuser.putInt("user_level",user.getUser_level());
		shareuser.putString("user_icon_num", user.getUser_icon_num());
		shareuser.putString("nick_name",user.getNick_name());
		shareuser.putInt("isDaySign",user.getIsDaySign());
		shareuser.putInt("user_sex",user.getUser_sex());
		shareuser.putLong("mobile",user.getMobile());
		shareuser.commit();
	}
	/**
	 * Never returns null. If any read throws (for example a key stored with a different type), the
	 * setters are skipped and the User keeps the values from its constructor.
	 */
	public static User shareUser(Context con) {
		User user = new User();
		SharedPreferences shareUser = con.getSharedPreferences("User",0);
		try {
			int user_experience = shareUser.getInt("user_experience",0);
			int user_level = shareUser.getInt("user_level",0);
			String user_icon_num = shareUser.getString("user_icon_num","");
			String nick_name = shareUser.getString("nick_name","");
			int isDaySign = shareUser.getInt("isDaySign",0);
			int user_sex = shareUser.getInt("user_sex",0);
			long mobile = shareUser.getLong("mobile",0);
			user.setUser_experience(user_experience);
			user.setUser_level(user_level);
			user.setUser_icon_num(user_icon_num);
			user.setIsDaySign(isDaySign);
			user.setUser_sex(user_sex);
			user.setNick_name(nick_name);
			user.setMobile(mobile);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return user;
	}
	/**
	 * The key is today's date as "yyyy-MM-dd". If today has no entry yet, the whole file is
	 * cleared first, so the file only ever holds today's total. For example, with only the
	 * previous day's key present, that key is removed before today's JSON is added.
	 */
	public static void editTransferTotal(Context context,TransferTotal total){
		SharedPreferences shareTransferTotal  = context.getSharedPreferences("TransferTotal",0);
		SharedPreferences.Editor sharetotal = context.getSharedPreferences("TransferTotal",0).edit();
		String nowTime = DateUtils.nowTime("yyyy-MM-dd");
		String cacheNowDatas= shareTransferTotal.getString(nowTime,null);
		if(cacheNowDatas==null) {
			// The clear is committed on its own before the put, so the same editor can then write
			// today's value.
			sharetotal.clear().commit();
		}
		sharetotal.putString(nowTime,total.toJsonString());
		sharetotal.commit();
	}
	/**
	 * A missing entry for today parses "{}". Only an exception, from JSON or from
	 * TransferTotal.parse, makes this return null, so callers must still check for null.
	 */
	public static TransferTotal shareTransferTotal(Context context){
		TransferTotal total=null;
		try {
			SharedPreferences shareTransferTotal  = context.getSharedPreferences("TransferTotal",0);
			String nowTime = DateUtils.nowTime("yyyy-MM-dd");
			String cacheNowDatas= shareTransferTotal.getString(nowTime,"{}");
			total = TransferTotal.parse(new JSONObject(cacheNowDatas));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return total;
	}
	public static void editStatisticsFlag(Context context,int flag){
		SharedPreferences shareTransferTotal  = context.getSharedPreferences("StatisticsFlag",0);
		SharedPreferences.Editor sharetotal = context.getSharedPreferences("StatisticsFlag",0).edit();
		String nowTime = DateUtils.nowTime("yyyy-MM-dd");
		// -1 serves as "no entry today". Storing -1 as a flag therefore makes the next write clear
		// the file again, which leaves only today's key as before.
		int cacheNowDatas= shareTransferTotal.getInt(nowTime,-1);
		if(cacheNowDatas==-1) {
			sharetotal.clear().commit();
		}
		sharetotal.putInt(nowTime,flag);
		sharetotal.commit();
	}
	/**
	 * Returns -1 when nothing was stored today, and 0 only if the read throws before the
	 * assignment.
	 */
	public static int shareStatisticsFlag(Context context){
		int total=0;
		try {
			SharedPreferences shareTransferTotal  = context.getSharedPreferences("StatisticsFlag",0);
			String nowTime = DateUtils.nowTime("yyyy-MM-dd");
			total= shareTransferTotal.getInt(nowTime,-1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return total;
	}
	/**
	 * Uses the same per-day scheme as editStatisticsFlag, in its own "Auth" file.
	 */
	public static void editAuth(Context context,int flag){
		SharedPreferences shareTransferTotal  = context.getSharedPreferences("Auth",0);
		SharedPreferences.Editor sharetotal = context.getSharedPreferences("Auth",0).edit();
		String nowTime = DateUtils.nowTime("yyyy-MM-dd");
		int cacheNowDatas= shareTransferTotal.getInt(nowTime,-1);
		if(cacheNowDatas==-1) {
			sharetotal.clear().commit();
		}
		sharetotal.putInt(nowTime,flag);
		sharetotal.commit();
	}
	public static int shareAuth(Context context){
		int total=0;
		try {
			SharedPreferences shareTransferTotal  = context.getSharedPreferences("Auth",0);
			String nowTime = DateUtils.nowTime("yyyy-MM-dd");
			// Unlike shareStatisticsFlag, absent reads as 0 here, so an unset day cannot be told
			// apart from a stored 0.
			total= shareTransferTotal.getInt(nowTime,0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return total;
	}
	public static void editorLocation(Context con, AMapLocation location){
		SharedPreferences.Editor sharedata = con.getSharedPreferences("LatLng", 0).edit();
		// Coordinates are stored as strings by concatenation, which is why shareLocation parses
		// them back with Double.parseDouble.
		sharedata.putString("lat", location.getLatitude()+"");
		sharedata.putString("lng",location.getLongitude()+"");
		// A null city or province passed to putString removes that key rather than storing null.
		sharedata.putString("city", location.getCity());
		sharedata.putString("province", location.getProvince());
		sharedata.commit();
	}
	/**
	 * Fills the location only when latitude and longitude are both non-zero and city is non-empty.
	 * Otherwise, or on a parse error, it returns a bare AMapLocation with provider "amap" and its
	 * default fields.
	 */
	public static AMapLocation shareLocation(Context con){
		AMapLocation location = new AMapLocation("amap");
		SharedPreferences sharedata = con.getSharedPreferences("LatLng", 0);
		try {
			double lat = Double.parseDouble(sharedata.getString("lat", "0"));
			double lon = Double.parseDouble(sharedata.getString("lng", "0"));
			String city = sharedata.getString("city", "");
			String province = sharedata.getString("province", "");
			if(lat!=0 && lon!=0 && !"".equals(city)){
				location.setLatitude(lat);
				location.setLongitude(lon);
				location.setCity(city);
				location.setProvince(province);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return location;
	}

	public static void editorAppStartAdvert(Context context, AppStartAdvert advert) {
		SharedPreferences.Editor shareadvert = context.getSharedPreferences("startadvert",0).edit();
		shareadvert.putString("adv_id",advert.getAdv_id());
		shareadvert.putLong("adv_expir_time",advert.getAdv_expir_time());
		shareadvert.commit();
	}
	/**
	 * Absent values give an empty id and an expiry of 0. The result is never null.
	 */
	public static AppStartAdvert shareAppStartAdvert(Context context) {
		AppStartAdvert advert = new AppStartAdvert();
		SharedPreferences shareadvert = context.getSharedPreferences("startadvert",0);
		try {
			String adv_id = shareadvert.getString("adv_id","");
			long adv_expir_time = shareadvert.getLong("adv_expir_time",0);
			advert.setAdv_id(adv_id);
			advert.setAdv_expir_time(adv_expir_time);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return advert;
	}


	/**
	 * The "Other" file also holds "index", "saveStateZF", "is_show_update" and "saveMailParse", so
	 * keys passed here must not collide with those, or their types will clash.
	 */
	public static void editorOther(Context con,String key,boolean value){
		SharedPreferences.Editor sharedata = con.getSharedPreferences("Other", 0).edit();
		sharedata.putBoolean(key, value);
		sharedata.commit();
	}
	public static boolean shareOther(Context con,String key){
		SharedPreferences sharedata = con.getSharedPreferences("Other", 0);
		boolean re = sharedata.getBoolean(key, false);
		return re;
	}


	public static void editorCookie(Context con,String value){
		SharedPreferences.Editor sharedata = con.getSharedPreferences("Cookie",0).edit();
		sharedata.putString("Cookie", value);
		sharedata.commit();
	}
	public static String shareCookie(Context con){
		SharedPreferences sharedata = con.getSharedPreferences("Cookie", 0);
		String re = sharedata.getString("Cookie", "");
		return re;
	}

	/**
	 * The default of -1 from getBeforeIndex marks "no index saved".
	 */
	public static void saveBeforeIndex(Context con,int index) {
		SharedPreferences.Editor sharedata = con.getSharedPreferences("Other",0).edit();
		sharedata.putInt("index",index);
		sharedata.commit();
	}
	public static int getBeforeIndex(Context con) {
		int re = con.getSharedPreferences("Other", 0).getInt("index", -1);
		return re;
	}
	/**
	 * 获取共享参数数据
	 * @param mContext
	 * @param key
	 */
	public static String[] getSharedPreference(Context mContext, String key){
		// Splits the stored '#'-joined string, and String.split drops trailing empty parts: "a#b#"
		// gives ["a","b"]. An absent or empty value gives a one-element array holding "", never
		// null or empty.
		String values = mContext.getSharedPreferences("data",0).getString(key, "");
		String regularEx = "#";
		String[] str = null;
		str = values.split(regularEx);
		return str;
	}

	/**
	 * 设置共享参数数据
	 * @param mContext
	 * @param key
	 * @param name
	 */
	public static void setSharedPreference(Context mContext, String key, String name){
		// Always merges into the list stored under "account", then writes the result under key.
		// Each non-empty entry is kept in order and name is appended only if absent: with "a#b#"
		// stored, name "b" yields "a#b#" and name "c" yields "a#b#c#".
		String regularEx = "#";
		String str = "";
		boolean state = true;
		SharedPreferences sp = mContext.getSharedPreferences("data",0);
		String[] datas = getSharedPreference(mContext, "account");

		// getSharedPreference never returns null or an empty array, so this branch always runs. An
		// empty stored list is the single "" entry that the loop skips.
		if(datas != null && datas.length > 0){
			for (int i = 0; i < datas.length; i++) {
				if(datas[i].length() == 0){
					continue;
				}
				if(!datas[i].equals(name)){
					str += datas[i];
					str += regularEx;
				}else{
					str += name;
					str += regularEx;
					state = false;
				}
			}
			if(state){
				str += name;
				str += regularEx;
			}
		}else{
			str += name;
			str += regularEx;
		}

		SharedPreferences.Editor et = sp.edit();
		et.putString(key, str);
		et.commit();
	}

	/**
	 * 设置共享参数数据
	 * @param mContext
	 * @param key
	 * @param str
	 */
	public static void setSharedPreference(Context mContext, String key, String[] str){
		// Joins every element followed by '#', so ["a","b"] becomes "a#b#". A null or empty array
		// writes nothing and leaves the old value in place.
		String regularEx = "#";
		String values = "";
		SharedPreferences sp = mContext.getSharedPreferences("data",0);

		if(str != null && str.length > 0){
			for (String temp : str) {
				values += temp;
				values += regularEx;
			}
			SharedPreferences.Editor et = sp.edit();
			et.putString(key, values);
			et.commit();
		}
	}

	/**
	 * 删除共享参数数据
	 * @param mContext
	 * @param key
	 * @param name
	 */
	public static void deleteSharedPreference(Context mContext, String key, String name){
		// Reads the "account" list, drops every entry equal to name, and writes the rest back
		// under "account".
		String[] datas = getSharedPreference(mContext, "account");
		// The Hashtable collapses duplicate entries, and its key order is unspecified, so the
		// rewritten list may not keep the stored order.
		Hashtable<String, String> hash = new Hashtable<String,String>();
		for(int i = 0;i<datas.length; i++){
			if(!datas[i].equals(name)){
				hash.put(datas[i], datas[i]);
			}
		}
		String[] str_new = new String[hash.size()];

		int i = 0;
		Enumeration<String> enumeration = hash.keys();
		while (enumeration.hasMoreElements()) {
			str_new[i] = enumeration.nextElement().toString();
			i++;
		}

		// Written directly because the array overload of setSharedPreference ignores empty arrays
		// and would leave the removed name stored.
		if(str_new.length == 0){
			SharedPreferences.Editor et = mContext.getSharedPreferences("data",0).edit();
			et.putString("account", "");
			et.commit();
		}else{
			setSharedPreference(mContext, "account", str_new);
		}
	}

	/**分享是否同意支付宝持卡管理协议*/
	public static void saveArgeeZF(Context con,boolean state) {
		// Stored as "saveStateZF" in the shared "Other" file. getArgeeZF reads false until this
		// has been called.
		SharedPreferences.Editor sharedata = con.getSharedPreferences("Other",0).edit();
		sharedata.putBoolean("saveStateZF",state);
		sharedata.commit();
	}
	/**获取是否同意支付宝持卡管理协议*/
	public static boolean getArgeeZF(Context con) {
		boolean re = con.getSharedPreferences("Other", 0).getBoolean("saveStateZF", false);
		return re;
	}

	/**分享是否已经提示最新版本*/
	public static void saveIsShowUpdate(Context con,String version) {
		// getIsShowUpdate returns "1.0" until a version is saved here.
		SharedPreferences.Editor sharedata = con.getSharedPreferences("Other",0).edit();
		sharedata.putString("is_show_update",version);
		sharedata.commit();
	}
	/**获取已经提示过的最新版本*/
	public static String getIsShowUpdate(Context con) {
		String re = con.getSharedPreferences("Other", 0).getString("is_show_update", "1.0");
		return re;
	}

	/**分享是否显示解析邮箱弹框*/
	public static void saveIsMailParse(Context con,boolean state) {
		// getMailParse returns false until this has been called with true.
		SharedPreferences.Editor sharedata = con.getSharedPreferences("Other",0).edit();
		sharedata.putBoolean("saveMailParse",state);
		sharedata.commit();
	}
	/**获取是否显示解析邮箱弹框*/
	public static boolean getMailParse(Context con) {
		boolean re = con.getSharedPreferences("Other", 0).getBoolean("saveMailParse", false);
		return re;
	}
}
