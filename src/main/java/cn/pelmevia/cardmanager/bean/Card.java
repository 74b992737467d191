/*
 * Holds one credit card as stored and exchanged with the server, together with display and import
 * state that lives only in memory. toJsonString writes thirty-five fields under upper-case keys
 * and parse reads the same keys back, so the two methods must be changed together. Several keys
 * differ from the field names: C_CARDID, C_BANK for bankName and C_NAME for c_cardname. Fields
 * outside that key set, such as the counts, SMS and mail ids, bankSms and the add-card flag,
 * return to their declared defaults after a round trip, and any parse error is rethrown through
 * Ka360Exception.json.
 */
package cn.pelmevia.cardmanager.bean;

import cn.pelmevia.cardmanager.Ka360Exception;
import cn.pelmevia.cardmanager.utils.JsonUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 信用卡基本信息
 */
public class Card implements Serializable {

    /**
     * Kept fixed so serialized instances stay readable while the field layout stays compatible;
     * changing it makes earlier serialized copies fail to load.
     */
    private static final long serialVersionUID = 7706175526472871365L;

    private String c_uuid;
    /**
     * Travels under the "C_CARDID" key, without the underscore the field name has.
     */
    private int c_card_id;
    private int c_type;//默认为0，无念卡专用，0-非念卡 1-念卡
    private String c_num;
    private int c_bank_id;
    private String c_currency;
    private String c_valid;
    private String c_holder;
    private String c_comments;
    private String c_frontpath;
    private String c_reversepath;
    private String c_openbank;
    private String c_industry;
    private String c_add;
    private String c_phone;
    /**
     * Bill day, repayment and repayment type are the only fields the three-argument constructor
     * fills.
     */
    private String c_billday;
    private String c_repay;
    private String c_repaytype;
    private String c_limit;
    private String c_cardsname;
    private String c_cardname;
    private String c_cardlevel;
    /**
     * Stored as an int, unlike the neighbouring name and level strings, and read with getInt.
     */
    private int c_cardbrand;
    private String c_time;
    /**
     * Travels as "C_ORDER"; nothing in this class sorts by it.
     */
    private int c_order;
    private String c_notify_time;
    /**
     * Spelled "notity" here and in the "C_NOTITY_STATE" key; renaming only one side breaks the
     * round trip.
     */
    private int c_notity_state;
    private int c_new_card;

    private int c_iseditcarddialog;
    private int c_random_background;// 表示是否使用随机背景
    private String c_billemail;// 账单接收邮箱地址
    private String c_billday_mail;// 邮箱导入后自动保存的账单日（不用于用户修改保存等）
    private int c_repay_notify;// 还款提醒开关，默认为0，1为开启
    private int c_repay_mail;// 邮箱导入状态 0--不显示 1--显示 2--显示信息 3--显示信息+级别色块

    /**
     * Not part of the JSON form; it is set only through setCardCount.
     */
    private int cardCount;

    /**
     * Serialized as "C_BANK", whereas bankLogo below is not serialized at all.
     */
    private String bankName;
    private String bankLogo;
    /**
     * avoid and repayRockon are kept only in memory and read 0 after parse.
     */
    private int avoid;// 是否放过
    private int repayRockon;// 还款倒计天数
    /**
     * In-memory only; parse leaves it false.
     */
    private boolean isExistCard = false;// 判断是否已经存在此卡
    /**
     * Both id lists stay null until set. They are not serialized, so a card returned by parse has
     * null here.
     */
    private List<Long> smsIds = null;
    private List<Long> mailIds = null;
    private BankSms bankSms = null; // 卡片对应的银行短信
    /**
     * Starts true and is not serialized, so every parsed card reports the add-card case.
     */
    private boolean is_add_card_flag = true;// 判断是否是加卡界面，true表示是加卡，false表示是重发验证码

    /**
     * 导入短信后，本地数据需要
     */
    private int smsCount;
    /**
     * Like smsCount, kept only locally and left at 0 by parse.
     */
    private int unReadSmsCount;

    /**
     * Leaves every field at its declared default, which parse relies on for the fields it does not
     * read.
     */
    public Card() {
    }

    /**
     * Fills only the three repayment-schedule strings through their setters; every other field
     * keeps its declared default.
     */
    public Card(String c_billday, String c_repay, String c_repaytype) {
        this.setC_billday(c_billday);
        this.setC_repay(c_repay);
        this.setC_repaytype(c_repaytype);
    }

    /**
     * The uuid is stored and returned as given; no format check is done.
     */
    public String getC_uuid() {
        return c_uuid;
    }

    public void setC_uuid(String c_uuid) {
        this.c_uuid = c_uuid;
    }

    public int getC_card_id() {
        return c_card_id;
    }

    public void setC_card_id(int c_card_id) {
        this.c_card_id = c_card_id;
    }

    public int getC_type() {
        return c_type;
    }

    public void setC_type(int c_type) {
        this.c_type = c_type;
    }

    public String getC_num() {
        return c_num;
    }

    public void setC_num(String c_num) {
        this.c_num = c_num;
    }

    public int getC_bank_id() {
        return c_bank_id;
    }

    public void setC_bank_id(int c_bank_id) {
        this.c_bank_id = c_bank_id;
    }

    public String getC_currency() {
        return c_currency;
    }

    public void setC_currency(String c_currency) {
        this.c_currency = c_currency;
    }

    public String getC_valid() {
        return c_valid;
    }

    public void setC_valid(String c_valid) {
        this.c_valid = c_valid;
    }

    public String getC_holder() {
        return c_holder;
    }

    public void setC_holder(String c_holder) {
        this.c_holder = c_holder;
    }

    public String getC_comments() {
        return c_comments;
    }

    public void setC_comments(String c_comments) {
        this.c_comments = c_comments;
    }

    public String getC_frontpath() {
        return c_frontpath;
    }

    public void setC_frontpath(String c_frontpath) {
        this.c_frontpath = c_frontpath;
    }

    public String getC_reversepath() {
        return c_reversepath;
    }

    public void setC_reversepath(String c_reversepath) {
        this.c_reversepath = c_reversepath;
    }

    public String getC_openbank() {
        return c_openbank;
    }

    public void setC_openbank(String c_openbank) {
        this.c_openbank = c_openbank;
    }

    public String getC_industry() {
        return c_industry;
    }

    public void setC_industry(String c_industry) {
        this.c_industry = c_industry;
    }

    public String getC_add() {
        return c_add;
    }

    public void setC_add(String c_add) {
        this.c_add = c_add;
    }

    public String getC_phone() {
        return c_phone;
    }

    public void setC_phone(String c_phone) {
        this.c_phone = c_phone;
    }

    public String getC_limit() {
        return c_limit;
    }

    public void setC_limit(String c_limit) {
        this.c_limit = c_limit;
    }

    public String getC_cardsname() {
        return c_cardsname;
    }

    public void setC_cardsname(String c_cardsname) {
        this.c_cardsname = c_cardsname;
    }

    public String getC_cardlevel() {
        return c_cardlevel;
    }

    public void setC_cardlevel(String c_cardlevel) {
        this.c_cardlevel = c_cardlevel;
    }

    public String getC_time() {
        return c_time;
    }

    public void setC_time(String c_time) {
        this.c_time = c_time;
    }

    public int getC_order() {
        return c_order;
    }

    public void setC_order(int c_order) {
        this.c_order = c_order;
    }

    public String getC_notify_time() {
        return c_notify_time;
    }

    public void setC_notify_time(String c_notify_time) {
        this.c_notify_time = c_notify_time;
    }

    public int getC_notity_state() {
        return c_notity_state;
    }

    public void setC_notity_state(int c_notity_state) {
        this.c_notity_state = c_notity_state;
    }

    public int getC_new_card() {
        return c_new_card;
    }

    public void setC_new_card(int c_new_card) {
        this.c_new_card = c_new_card;
    }

    public int getC_iseditcarddialog() {
        return c_iseditcarddialog;
    }

    public void setC_iseditcarddialog(int c_iseditcarddialog) {
        this.c_iseditcarddialog = c_iseditcarddialog;
    }

    public int getC_random_background() {
        return c_random_background;
    }

    public void setC_random_background(int c_random_background) {
        this.c_random_background = c_random_background;
    }

    public String getC_billemail() {
        return c_billemail;
    }

    public void setC_billemail(String c_billemail) {
        this.c_billemail = c_billemail;
    }

    public String getC_billday_mail() {
        return c_billday_mail;
    }

    public void setC_billday_mail(String c_billday_mail) {
        this.c_billday_mail = c_billday_mail;
    }

    public int getC_repay_notify() {
        return c_repay_notify;
    }

    public void setC_repay_notify(int c_repay_notify) {
        this.c_repay_notify = c_repay_notify;
    }

    public int getC_repay_mail() {
        return c_repay_mail;
    }

    public void setC_repay_mail(int c_repay_mail) {
        this.c_repay_mail = c_repay_mail;
    }

    public int getUnReadSmsCount() {
        return unReadSmsCount;
    }

    public void setUnReadSmsCount(int unReadSmsCount) {
        this.unReadSmsCount = unReadSmsCount;
    }

    public int getSmsCount() {
        return smsCount;
    }

    public void setSmsCount(int smsCount) {
        this.smsCount = smsCount;
    }

    public int getCardCount() {
        return cardCount;
    }

    public void setCardCount(int cardCount) {
        this.cardCount = cardCount;
    }

    public boolean isExistCard() {
        return isExistCard;
    }

    /**
     * Setter for isExistCard; its bean-style name drops the "is" prefix of the field.
     */
    public void setExistCard(boolean isExistCard) {
        this.isExistCard = isExistCard;
    }

    public List<Long> getSmsIds() {
        return smsIds;
    }

    public void setSmsIds(List<Long> smsIds) {
        this.smsIds = smsIds;
    }

    public List<Long> getMailIds() {
        return mailIds;
    }

    public void setMailIds(List<Long> mailIds) {
        this.mailIds = mailIds;
    }

    public BankSms getBankSms() {
        return bankSms;
    }

    public void setBankSms(BankSms bankSms) {
        this.bankSms = bankSms;
    }

    public int getAvoid() {
        return avoid;
    }

    public void setAvoid(int avoid) {
        this.avoid = avoid;
    }

    public int getRepayRockon() {
        return repayRockon;
    }

    public void setRepayRockon(int repayRockon) {
        this.repayRockon = repayRockon;
    }

    /**
     * Backed by bankName, which toJsonString and parse map to the "C_BANK" key.
     */
    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankLogo() {
        return bankLogo;
    }

    public void setBankLogo(String bankLogo) {
        this.bankLogo = bankLogo;
    }

    /**
     * Its value is written and read under "C_NAME", not under a key built from the field name.
     */
    public String getC_cardname() {
        return c_cardname;
    }

    public void setC_cardname(String c_cardname) {
        this.c_cardname = c_cardname;
    }

    public boolean isIs_add_card_flag() {
        return is_add_card_flag;
    }

    public void setIs_add_card_flag(boolean is_add_card_flag) {
        this.is_add_card_flag = is_add_card_flag;
    }

    public int getC_cardbrand() {
        return c_cardbrand;
    }

    public void setC_cardbrand(int c_cardbrand) {
        this.c_cardbrand = c_cardbrand;
    }

    public String getC_billday() {
        return c_billday;
    }

    public void setC_billday(String c_billday) {
        this.c_billday = c_billday;
    }

    public String getC_repay() {
        return c_repay;
    }

    public void setC_repay(String c_repay) {
        this.c_repay = c_repay;
    }

    public String getC_repaytype() {
        return c_repaytype;
    }

    public void setC_repaytype(String c_repaytype) {
        this.c_repaytype = c_repaytype;
    }

    /**
     * Builds the JSON through getters rather than fields, so a subclass overriding a getter
     * changes the output. Key order is not fixed because a HashMap collects the entries.
     */
    public String toJsonString() {
        Map<String, Object> param = new HashMap<String, Object>();

        param.put("C_UUID", getC_uuid());
        // c_card_id goes out under "C_CARDID"; parse reads the same key, so both lines must change
        // together.
        param.put("C_CARDID", getC_card_id());
        param.put("C_TYPE", getC_type());
        param.put("C_NUM", getC_num());
        param.put("C_BANK_ID", getC_bank_id());
        // bankName is included but bankLogo is not, so a logo set locally is lost after a round
        // trip.
        param.put("C_BANK", getBankName());
        param.put("C_CURRENCY", getC_currency());
        param.put("C_VALID", getC_valid());
        param.put("C_HOLDER", getC_holder());
        param.put("C_COMMENTS", getC_comments());
        param.put("C_FRONTPATH", getC_frontpath());
        param.put("C_REVERSEPATH", getC_reversepath());
        param.put("C_OPENBANK", getC_openbank());
        param.put("C_INDUSTRY", getC_industry());
        param.put("C_ADD", getC_add());
        param.put("C_PHONE", getC_phone());
        param.put("C_BILLDAY", getC_billday());
        param.put("C_REPAY", getC_repay());
        param.put("C_REPAYTYPE", getC_repaytype());
        param.put("C_LIMIT", getC_limit());
        param.put("C_CARDSNAME", getC_cardsname());
        // c_cardname uses "C_NAME" while c_cardsname uses "C_CARDSNAME"; they are separate values.
        param.put("C_NAME", getC_cardname());
        param.put("C_CARDLEVEL", getC_cardlevel());
        param.put("C_CARDBRAND", getC_cardbrand());
        param.put("C_TIME", getC_time());
        param.put("C_ORDER", getC_order());
        param.put("C_NOTIFY_TIME", getC_notify_time());
        param.put("C_NOTITY_STATE", getC_notity_state());
        param.put("C_NEW_CARD", getC_new_card());
        param.put("C_ISEDITCARDDIALOG", getC_iseditcarddialog());
        param.put("C_RANDOM_BACKGROUND", getC_random_background());
        param.put("C_BILLEMAIL", getC_billemail());
        param.put("C_BILLDAY_MAIL", getC_billday_mail());
        param.put("C_REPAY_NOTIFY", getC_repay_notify());
        // cardCount, bankLogo, avoid, repayRockon, isExistCard, smsIds, mailIds, bankSms,
        // is_add_card_flag, smsCount and unReadSmsCount are not written.
        param.put("C_REPAY_MAIL", getC_repay_mail());

        return new JSONObject(param).toString();
    }

    /**
     * Reads the same thirty-five keys toJsonString writes, each through JsonUtils without a third
     * argument, and leaves every other field at its declared default. Any exception from a lookup
     * is rethrown through Ka360Exception.json, so one bad key fails the whole card.
     */
    public static Card parse(JSONObject jsonObject) throws Ka360Exception {
        try {
            Card card = new Card();
            card.setC_uuid(JsonUtils.getString(jsonObject, "C_UUID"));
            card.setC_card_id(JsonUtils.getInt(jsonObject, "C_CARDID"));
            card.setC_type(JsonUtils.getInt(jsonObject, "C_TYPE"));
            card.setC_num(JsonUtils.getString(jsonObject, "C_NUM"));
            card.setC_bank_id(JsonUtils.getInt(jsonObject, "C_BANK_ID"));
            // bankName comes from "C_BANK", mirroring toJsonString.
            card.setBankName(JsonUtils.getString(jsonObject, "C_BANK"));
            card.setC_currency(JsonUtils.getString(jsonObject, "C_CURRENCY"));
            card.setC_valid(JsonUtils.getString(jsonObject, "C_VALID"));
            card.setC_holder(JsonUtils.getString(jsonObject, "C_HOLDER"));
            card.setC_comments(JsonUtils.getString(jsonObject, "C_COMMENTS"));
            card.setC_frontpath(JsonUtils.getString(jsonObject, "C_FRONTPATH"));
            card.setC_reversepath(JsonUtils.getString(jsonObject, "C_REVERSEPATH"));
            card.setC_openbank(JsonUtils.getString(jsonObject, "C_OPENBANK"));
            card.setC_industry(JsonUtils.getString(jsonObject, "C_INDUSTRY"));
            card.setC_add(JsonUtils.getString(jsonObject, "C_ADD"));
            card.setC_phone(JsonUtils.getString(jsonObject, "C_PHONE"));
            card.setC_billday(JsonUtils.getString(jsonObject, "C_BILLDAY"));
            card.setC_repay(JsonUtils.getString(jsonObject, "C_REPAY"));
            card.setC_repaytype(JsonUtils.getString(jsonObject, "C_REPAYTYPE"));
            card.setC_limit(JsonUtils.getString(jsonObject, "C_LIMIT"));
            card.setC_cardsname(JsonUtils.getString(jsonObject, "C_CARDSNAME"));
            card.setC_cardname(JsonUtils.getString(jsonObject, "C_NAME"));
            card.setC_cardlevel(JsonUtils.getString(jsonObject, "C_CARDLEVEL"));
            card.setC_cardbrand(JsonUtils.getInt(jsonObject, "C_CARDBRAND"));
            card.setC_time(JsonUtils.getString(jsonObject, "C_TIME"));
            card.setC_order(JsonUtils.getInt(jsonObject, "C_ORDER"));
            card.setC_notify_time(JsonUtils.getString(jsonObject, "C_NOTIFY_TIME"));
            // The key keeps the "NOTITY" spelling used by toJsonString.
            card.setC_notity_state(JsonUtils.getInt(jsonObject, "C_NOTITY_STATE"));
            card.setC_new_card(JsonUtils.getInt(jsonObject, "C_NEW_CARD"));
            card.setC_iseditcarddialog(JsonUtils.getInt(jsonObject, "C_ISEDITCARDDIALOG"));
            card.setC_random_background(JsonUtils.getInt(jsonObject, "C_RANDOM_BACKGROUND"));
            card.setC_billemail(JsonUtils.getString(jsonObject, "C_BILLEMAIL"));
            card.setC_billday_mail(JsonUtils.getString(jsonObject, "C_BILLDAY_MAIL"));
            card.setC_repay_notify(JsonUtils.getInt(jsonObject, "C_REPAY_NOTIFY"));
            // This is the last key read. Fields declared after c_repay_mail keep their defaults:
            // for example, is_add_card_flag stays true and smsIds stays null.
            card.setC_repay_mail(JsonUtils.getInt(jsonObject, "C_REPAY_MAIL"));
            return card;
        } catch (Exception e) {
            throw Ka360Exception.json(e);
        }
    }
}
