/*
 * Holds one bank's reference record as a mutable, serializable bean. It carries the bank's id and
 * names, two customer-service numbers, a maximum interest-free period, a logo, web, wap and app
 * addresses, a deleted flag, and creation and last-update times. It also holds two lists of
 * BankServer objects, one for the bank's SMS services and one for its telephone services. Every
 * field is read and written through its own getter and setter with no validation, so values come
 * back exactly as set. Until set, ints read as 0, the long as 0L and every object field as null.
 */
package cn.pelmevia.cardmanager.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 银行基本信息表
 */
public class BankInfo implements Serializable {

    /**
     * Fixed version id for Java serialization. Changing it makes earlier serialized BankInfo
     * instances fail to deserialize with InvalidClassException, so keep it unchanged across
     * compatible edits.
     */
    private static final long serialVersionUID = -8321879130960860294L;

    /**
     * 银行ID
     */
    private int bank_id;

    /**
     * 银行名称
     */
    private String bank_name;

    /**
     * 银行简称
     */
    private String simple_name;

    /**
     * 银行全称
     */
    private String full_name;

    /**
     * 客服短号码
     */
    private String short_tel;

    /**
     * 客服长号码
     */
    private String long_tel;

    /**
     * 最大免息期
     */
    private int max_free_period;

    /**
     * 银行Logo
     */
    private String logo;

    /**
     * 排序值
     */
    private int order_index;

    /**
     * web网址
     */
    private String web_addr;

    /**
     * wap网址
     */
    private String wap_addr;

    /**
     * app网址地址
     */
    private String app_addr;

    /**
     * 删除标记
     */
    private int is_deleted;

    /**
     * 记录生成时间
     */
    private String create_time;

    /**
     * 最后更新的时间戳
     */
    private long last_update_time;

    /**
     * 银行的短信服务
     */
    private List<BankServer> bankSmServers;

    /**
     * 银行的电话服务
     */
    private List<BankServer> bankTelServers;

    private int oi;

    /**
     * Leaves every field at its Java default: 0, 0L or null. Callers that fill the object through
     * setters must set what they later read, including both server lists.
     */
    public BankInfo() { }

    /**
     * Sets only bank_name. The id stays 0 and both server lists stay null, so code that reads
     * getBankSmServers or getBankTelServers on such an instance must allow for null.
     */
    public BankInfo (String bankName) {
        this.bank_name = bankName;
    }


    public int getBank_id() {
        return bank_id;
    }

    public void setBank_id(int bank_id) {
        this.bank_id = bank_id;
    }

    public String getBank_name() {
        return bank_name;
    }

    public void setBank_name(String bank_name) {
        this.bank_name = bank_name;
    }

    /** 银行名(网银导入的页面按 bank id 取银行时用) */
    public String getName() {
        // Returns the same field as getBank_name, so the two getters always agree and setBank_name
        // changes what both return.
        return bank_name;
    }

    public String getSimple_name() {
        return simple_name;
    }

    public void setSimple_name(String simple_name) {
        this.simple_name = simple_name;
    }

    public String getFull_name() {
        return full_name;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public String getShort_tel() {
        return short_tel;
    }

    public void setShort_tel(String short_tel) {
        this.short_tel = short_tel;
    }

    public String getLong_tel() {
        return long_tel;
    }

    public void setLong_tel(String long_tel) {
        this.long_tel = long_tel;
    }

    public int getMax_free_period() {
        return max_free_period;
    }

    public void setMax_free_period(int max_free_period) {
        this.max_free_period = max_free_period;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public int getOrder_index() {
        return order_index;
    }

    public void setOrder_index(int order_index) {
        this.order_index = order_index;
    }

    public String getWeb_addr() {
        return web_addr;
    }

    public void setWeb_addr(String web_addr) {
        this.web_addr = web_addr;
    }

    public String getWap_addr() {
        return wap_addr;
    }

    public void setWap_addr(String wap_addr) {
        this.wap_addr = wap_addr;
    }

    public String getApp_addr() {
        return app_addr;
    }

    public void setApp_addr(String app_addr) {
        this.app_addr = app_addr;
    }

    /**
     * Stored as a plain int flag. Nothing in this class acts on it, so a record marked deleted is
     * still returned as is by every getter.
     */
    public int getIs_deleted() {
        return is_deleted;
    }

    public void setIs_deleted(int is_deleted) {
        this.is_deleted = is_deleted;
    }

    public String getCreate_time() {
        return create_time;
    }

    /**
     * create_time is kept as a String, while last_update_time below is a long. Comparing the two
     * needs a conversion by the caller.
     */
    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public long getLast_update_time() {
        return last_update_time;
    }

    public void setLast_update_time(long last_update_time) {
        this.last_update_time = last_update_time;
    }

    public List<BankServer> getBankSmServers() {
        // Returns the list reference held by this object, not a copy. Adding to or removing from
        // the returned list changes this BankInfo.
        return bankSmServers;
    }

    public void setBankSmServers(List<BankServer> bankSmServers) {
        // Stores the caller's list reference as is. Later changes the caller makes to that list
        // show through this object, and passing null clears it.
        this.bankSmServers = bankSmServers;
    }

    public List<BankServer> getBankTelServers() {
        return bankTelServers;
    }

    public void setBankTelServers(List<BankServer> bankTelServers) {
        this.bankTelServers = bankTelServers;
    }

    public int getOi() {
        return oi;
    }

    public void setOi(int oi) {
        this.oi = oi;
    }
}
