/*
 * Describes one service a bank offers by SMS or telephone. It holds the number to contact
 * (num_to), the instruction text to send (str_method), a description, a service type id and name,
 * and an is_tel int marking the service mode. It also holds an operator value (isp), status,
 * weight, icon, card type, a service regex, an order value, and copies of the bank's name and
 * logo. BankInfo keeps lists of these objects for its SMS and telephone services. All members are
 * plain accessors with no checks. Ints stay 0 and strings stay null until set.
 */
package cn.pelmevia.cardmanager.bean;

import java.io.Serializable;

/**
 * 银行短信服务
 */
public class BankServer implements Serializable {

    /**
     * Fixed serialization version id. Changing it breaks reading of earlier serialized BankServer
     * objects.
     */
    private static final long serialVersionUID = -3939729504745049687L;

    /**
     * 主键
     */
    private int server_id;

    /**
     * 银行ID
     */
    private int bank_id;

    /**
     * 运营商
     */
    private int isp;

    /**
     * 服务号码
     */
    private String num_to;

    /**
     * 发送短信的指令
     */
    private String str_method;

    /**
     * 一个银行的某一种服务的描述
     */
    private String descriptor;

    /**
     * 服务类型ID
     */
    private int server_type_id;

    /**
     * 服务类型名称
     */
    private String server_type_name;

    /**
     * 服务方式标记
     */
    private int is_tel;

    /**
     * 状态
     */
    private int status;

    /**
     * 最后更新的时间戳
     */
    private long last_update_time;

    /**
     * 服务的权重值
     */
    private int server_weight;

    /** 服务的显示图标 */
    private String server_icon;

    /** 卡片类型 **/
    private int cardType;

    /** 服务的正则表达式 **/
    private String bsr_regex;

    /** 服务排序 **/
    private String server_order;

    /** 银行名称 */
    private String bank_name;

    /** 银行图片 */
    private String logo;

    /**
     * This is the class's only constructor, so every instance starts empty and is filled through
     * setters.
     */
    public BankServer () {

    }

    public int getServer_id() {
        return server_id;
    }

    public void setServer_id(int server_id) {
        this.server_id = server_id;
    }

    public int getBank_id() {
        return bank_id;
    }

    public void setBank_id(int bank_id) {
        this.bank_id = bank_id;
    }

    public String getBank_name() {
        // bank_name and logo repeat values also held on BankInfo. Nothing here keeps them in step
        // with a BankInfo record, so they reflect whatever was last set on this object.
        return bank_name;
    }

    public void setBank_name(String bank_name) {
        this.bank_name = bank_name;
    }

    public int getIsp() {
        return isp;
    }

    public void setIsp(int isp) {
        this.isp = isp;
    }

    public String getNum_to() {
        return num_to;
    }

    public void setNum_to(String num_to) {
        this.num_to = num_to;
    }

    public String getStr_method() {
        return str_method;
    }

    public void setStr_method(String str_method) {
        this.str_method = str_method;
    }

    public String getDescriptor() {
        return descriptor;
    }

    public void setDescriptor(String descriptor) {
        this.descriptor = descriptor;
    }

    public int getServer_type_id() {
        return server_type_id;
    }

    public void setServer_type_id(int server_type_id) {
        this.server_type_id = server_type_id;
    }

    public String getServer_type_name() {
        return server_type_name;
    }

    public void setServer_type_name(String server_type_name) {
        this.server_type_name = server_type_name;
    }

    public int getIs_tel() {
        // is_tel is an int rather than a boolean, and the setter accepts any value. The meaning of
        // each value is decided by the code that reads it.
        return is_tel;
    }

    public void setIs_tel(int is_tel) {
        this.is_tel = is_tel;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getLast_update_time() {
        return last_update_time;
    }

    public void setLast_update_time(long last_update_time) {
        this.last_update_time = last_update_time;
    }

    public int getServer_weight() {
        return server_weight;
    }

    public void setServer_weight(int server_weight) {
        this.server_weight = server_weight;
    }

    public String getServer_icon() {
        return server_icon;
    }

    public void setServer_icon(String server_icon) {
        this.server_icon = server_icon;
    }

    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public String getBsr_regex() {
        // Returns the pattern text uncompiled. Applying it needs a regex engine call by the
        // caller.
        return bsr_regex;
    }

    public void setBsr_regex(String bsr_regex) {
        this.bsr_regex = bsr_regex;
    }

    public String getServer_order() {
        // server_order is a String. If entries are sorted by it as text, "10" comes before "9"
        // unless the caller converts it to a number first.
        return server_order;
    }

    public void setServer_order(String server_order) {
        this.server_order = server_order;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }
}
