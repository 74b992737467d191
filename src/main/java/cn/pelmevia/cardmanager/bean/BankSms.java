/*
 * Represents one bank SMS after processing. It holds the card number, the expenditure, income,
 * total and transfer amounts, the raw text, the bank id, name and logo, and the phone, time, uuid,
 * remark, state, type and bill id. toJsonString and parse convert it to and from a JSON object
 * keyed by upper-case names such as "S_ID" and "S_NUM", so both methods must keep the same key
 * set. A round trip carries every field except s_bank and s_logo, which neither method writes or
 * reads; after parse those two stay null. The four-argument constructor fills in the raw message
 * data and leaves the amounts at 0.0 for later setters.
 */
package cn.pelmevia.cardmanager.bean;

import cn.pelmevia.cardmanager.Ka360Exception;
import cn.pelmevia.cardmanager.utils.JsonUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 处理过后的短信
 */
public class BankSms implements Serializable {

    /**
     * Fixed serialization version id. Changing it breaks deserialization of earlier stored BankSms
     * objects.
     */
    private static final long serialVersionUID = 1877705212015528510L;

    /**
     * 唯一ID
     */
    private long s_id;
    /**
     * 卡号
     */
    private String s_num;
    /**
     * 支出金额
     */
    private double s_expend;
    /**
     * 收入金额
     */
    private double s_income;
    /**
     * 总金额
     */
    private double s_amount;
    /**
     * 转账金额
     */
    private double s_transfer;
    /**
     * 短信内容
     */
    private String s_sms;

    /**
     * 银行ID
     */
    private int s_bank_id;

    /**
     * 银行
     */
    private String s_bank;

    /**
     * 银行LOGO
     */
    private String s_logo;

    /**
     * 手机号
     */
    private String s_phone;

    /**
     * 时间
     */
    private long s_time;

    /**
     * 唯一标识
     */
    private String s_uuid;

    /**
     * 备注
     */
    private String s_remark;

    /**
     * 状态
     */
    private int s_state;

    /**
     * 类型
     */
    private int s_ls_type;

    /** 账单ID **/
    private String s_bill_id;

    /**
     * Leaves every field at its default. parse starts from this and fills fields through setters.
     */
    public BankSms() { }

    /**
     * Sets the raw text, bank id, phone and time only. s_id stays 0, all four amounts stay 0.0,
     * and the card number, uuid and bill id stay null.
     */
    public BankSms(String s_sms, int s_bank_id, String s_phone, long s_time) {
        this.s_sms = s_sms;
        this.s_bank_id = s_bank_id;
        this.s_phone = s_phone;
        this.s_time = s_time;
    }

    public long getS_id() {
        return s_id;
    }

    public void setS_id(long s_id) {
        this.s_id = s_id;
    }

    public String getS_num() {
        return s_num;
    }

    public void setS_num(String s_num) {
        this.s_num = s_num;
    }

    public double getS_expend() {
        // Amounts are binary doubles and are not exact decimals. For example, 0.1 plus 0.2 yields
        // 0.30000000000000004, so equality checks on sums may fail.
        return s_expend;
    }

    public void setS_expend(double s_expend) {
        this.s_expend = s_expend;
    }

    public double getS_income() {
        return s_income;
    }

    public void setS_income(double s_income) {
        this.s_income = s_income;
    }

    public double getS_amount() {
        return s_amount;
    }

    public void setS_amount(double s_amount) {
        this.s_amount = s_amount;
    }

    public double getS_transfer() {
        return s_transfer;
    }

    public void setS_transfer(double s_transfer) {
        this.s_transfer = s_transfer;
    }

    public String getS_sms() {
        return s_sms;
    }

    public void setS_sms(String s_sms) {
        this.s_sms = s_sms;
    }

    public int getS_bank_id() {
        return s_bank_id;
    }

    public void setS_bank_id(int s_bank_id) {
        this.s_bank_id = s_bank_id;
    }

    public String getS_bank() {
        return s_bank;
    }

    public void setS_bank(String s_bank) {
        this.s_bank = s_bank;
    }

    public String getS_logo() {
        return s_logo;
    }

    public void setS_logo(String s_logo) {
        this.s_logo = s_logo;
    }

    public String getS_phone() {
        return s_phone;
    }

    public void setS_phone(String s_phone) {
        this.s_phone = s_phone;
    }

    public long getS_time() {
        // s_time is a plain long. This class fixes no unit, so it passes through toJsonString and
        // parse unchanged.
        return s_time;
    }

    public void setS_time(long s_time) {
        this.s_time = s_time;
    }

    public String getS_uuid() {
        return s_uuid;
    }

    public void setS_uuid(String s_uuid) {
        this.s_uuid = s_uuid;
    }

    public String getS_remark() {
        return s_remark;
    }

    public void setS_remark(String s_remark) {
        this.s_remark = s_remark;
    }

    public int getS_state() {
        return s_state;
    }

    public void setS_state(int s_state) {
        this.s_state = s_state;
    }

    public int getS_ls_type() {
        return s_ls_type;
    }

    public void setS_ls_type(int s_ls_type) {
        this.s_ls_type = s_ls_type;
    }

    public String getS_bill_id() {
        return s_bill_id;
    }

    public void setS_bill_id(String s_bill_id) {
        this.s_bill_id = s_bill_id;
    }

    public String toJsonString() {
        // A HashMap has no defined order, so the key order in the output text is unspecified.
        // Readers must look values up by key, as parse does.
        Map<String, Object> params = new HashMap<String, Object>();
        // Primitive getters are autoboxed into the map, so long, double and int values become
        // Long, Double and Integer entries.
        params.put("S_ID", getS_id());
        params.put("S_NUM", getS_num());
        params.put("S_EXPEND", getS_expend());
        params.put("S_INCOME", getS_income());
        params.put("S_AMOUNT", getS_amount());
        params.put("S_TRANSFER", getS_transfer());
        params.put("S_SMS", getS_sms());
        params.put("S_BANK_ID", getS_bank_id());
        params.put("S_PHONE", getS_phone());
        params.put("S_TIME", getS_time());
        params.put("S_UUID", getS_uuid());
        params.put("S_REMARK", getS_remark());
        params.put("S_STATE", getS_state());
        params.put("S_LS_TYPE", getS_ls_type());
        params.put("S_BILL_ID", getS_bill_id());
        // The JSONObject is built from the whole map, and toString then gives the compact JSON
        // text of those key/value pairs.
        JSONObject jsonObject = new JSONObject(params);
        return jsonObject.toString();
    }

    /**
     * Reads each upper-case key through JsonUtils into a new instance, in the same key set that
     * toJsonString writes. Any exception raised while reading, checked or unchecked, is caught and
     * rethrown as a Ka360Exception built by Ka360Exception.json. Callers therefore handle a single
     * exception type and never receive a partly filled object.
     */
    public static BankSms parse(JSONObject jsonObject) throws Ka360Exception {
        try {
            // Built fresh on each call with the no-arg constructor, so s_bank and s_logo, which
            // are not in the key set, stay null.
            BankSms bankSms = new BankSms();
            bankSms.setS_id(JsonUtils.getLong(jsonObject, "S_ID"));
            bankSms.setS_num(JsonUtils.getString(jsonObject, "S_NUM"));
            bankSms.setS_expend(JsonUtils.getDouble(jsonObject, "S_EXPEND"));
            bankSms.setS_income(JsonUtils.getDouble(jsonObject, "S_INCOME"));
            bankSms.setS_amount(JsonUtils.getDouble(jsonObject, "S_AMOUNT"));
            bankSms.setS_transfer(JsonUtils.getDouble(jsonObject, "S_TRANSFER"));
            bankSms.setS_sms(JsonUtils.getString(jsonObject, "S_SMS"));
            bankSms.setS_bank_id(JsonUtils.getInt(jsonObject, "S_BANK_ID"));
            bankSms.setS_phone(JsonUtils.getString(jsonObject, "S_PHONE"));
            bankSms.setS_time(JsonUtils.getLong(jsonObject, "S_TIME"));
            bankSms.setS_uuid(JsonUtils.getString(jsonObject, "S_UUID"));
            bankSms.setS_remark(JsonUtils.getString(jsonObject, "S_REMARK"));
            bankSms.setS_state(JsonUtils.getInt(jsonObject, "S_STATE"));
            bankSms.setS_ls_type(JsonUtils.getInt(jsonObject, "S_LS_TYPE"));
            bankSms.setS_bill_id(JsonUtils.getString(jsonObject, "S_BILL_ID"));
            return bankSms;
        } catch (Exception e) {
            throw Ka360Exception.json(e);
        }
    }
}
