/*
 * Holds one scanned bill summary that ties a user's card to its bank. It records a total sum, a
 * bill date as a long, the holder, a repay int, a bill-notice mailbox address, the bank's id, name
 * and logo, a String s_id, and the card's uuid, type, level and brand. The card level is a String
 * while the card brand is an int. Every field is set and read through plain accessors with no
 * checks. Nothing here links the bank fields to a BankInfo record, so they hold whatever the
 * caller copied in.
 */
package cn.pelmevia.cardmanager.bean;

import java.io.Serializable;

public class BankSmScan implements Serializable {
    /**
     * Fixed serialization version id. Keep it unchanged for compatibility with earlier serialized
     * instances.
     */
    private static final long serialVersionUID = -8419889269188186739L;

    //总金额
    private double totlalSum;
    //账单日
    private long billdate;
    // 持有人
    private String holder;
    //还款
    private int repay;
    //账单通知邮箱
    private String billMail;
    //银行Id
    private int bank_id;
    //银行名称
    private String bank_name;
    //银行logo
    private String logo;
    //唯一标识
    private String s_id;
    //用户卡片的唯一编码
    private String c_uuid;
    //类型
    private int c_type;
    //用户卡片等级
    private String c_cardLevel;
    //用户卡片类型
    private int c_cardBrand;

    /**
     * Leaves totlalSum at 0.0, billdate and the other numbers at 0, and all strings null until
     * set.
     */
    public BankSmScan() {

    }


    public String getC_uuid() {
        return c_uuid;
    }

    public void setC_uuid(String c_uuid) {
        this.c_uuid = c_uuid;
    }

    public int getC_type() {
        return c_type;
    }

    public void setC_type(int c_type) {
        this.c_type = c_type;
    }

    public String getC_cardLevel() {
        return c_cardLevel;
    }

    public void setC_cardLevel(String c_cardLevel) {
        this.c_cardLevel = c_cardLevel;
    }

    public int getC_cardBrand() {
        return c_cardBrand;
    }

    public void setC_cardBrand(int c_cardBrand) {
        this.c_cardBrand = c_cardBrand;
    }

    public String getHolder() {
        return holder;
    }

    public void setHolder(String holder) {
        this.holder = holder;
    }

    public double getTotlalSum() {
        // totlalSum is a binary double, so decimal amounts are held only approximately. For
        // example, adding 0.1 and 0.2 gives 0.30000000000000004.
        return totlalSum;
    }

    public void setTotlalSum(double totlalSum) {
        this.totlalSum = totlalSum;
    }

    public int getRepay() {
        return repay;
    }

    public void setRepay(int repay) {
        this.repay = repay;
    }

    public String getBillMail() {
        return billMail;
    }

    public void setBillMail(String billMail) {
        this.billMail = billMail;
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

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }


    public String getS_id() {
        // s_id is a String here but a long in BankSms. Moving a value between the two needs
        // parsing or formatting by the caller.
        return s_id;
    }

    public void setS_id(String s_id) {
        this.s_id = s_id;
    }

    public long getBilldate() {
        // billdate is a plain long. This class fixes no unit for it, so writers and readers must
        // agree on one.
        return billdate;
    }

    public void setBilldate(long billdate) {
        this.billdate = billdate;
    }
}
