/*
 * Holds one web entry linked to a bank: the bank's name and id, a title, a remark, an icon, a site
 * type, the site address and a brandtype int. Every member is a plain accessor with no checks. The
 * address is stored as a String and is not checked as a URL, so any text, including null, passes
 * through unchanged.
 */
package cn.pelmevia.cardmanager.bean;

import java.io.Serializable;

/**
 * 银行网址表
 *
 */
public class BankWebSite implements Serializable {

    /**
     * Fixed serialization version id. Keep it stable so that earlier serialized entries still
     * deserialize.
     */
    private static final long serialVersionUID = -8278922407981155889L;

    /**
     * Stored next to bank_id, but nothing here checks that the name and the id refer to the same
     * bank.
     */
    private String bank_name;
    /**
     * 标题
     */
    private String title;

    /**
     * 备注
     */
    private String remark;

    /**
     * 图标
     */
    private String icon;

    /**
     * 类型
     */
    private int site_type;

    /**
     * 网址
     */
    private String site;

    /**
     * 银行类型
     */
    private int brandtype;

    /**
     * 银行ID
     */
    private int bank_id;

    public String getBank_name() {
        return bank_name;
    }

    public void setBank_name(String bank_name) {
        this.bank_name = bank_name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getSite_type() {
        // site_type is an open int, and the setter accepts any value. Its meaning is decided by
        // the code that reads it.
        return site_type;
    }

    public void setSite_type(int site_type) {
        this.site_type = site_type;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public int getBrandtype() {
        // brandtype is likewise an unchecked int that defaults to 0 until set.
        return brandtype;
    }

    public void setBrandtype(int brandtype) {
        this.brandtype = brandtype;
    }

    public int getBank_id() {
        return bank_id;
    }

    public void setBank_id(int bank_id) {
        this.bank_id = bank_id;
    }

}
