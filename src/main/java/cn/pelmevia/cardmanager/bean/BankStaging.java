/*
 * Holds one instalment option of a bank: the bank's name and id, the number of periods (sr_qs), a
 * rate stored as a float, a status and a last-update value. All members are plain accessors with
 * no checks, and unset numbers read as 0.
 */
package cn.pelmevia.cardmanager.bean;

import java.io.Serializable;

/**
 * 银行分期
 *
 */
public class BankStaging implements Serializable {

    /**
     * The version id is fixed at 1L rather than computed. Compatible field additions therefore
     * keep earlier serialized objects readable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 银行名称
     */
    private String bank_name;

    /**
     * 银行ID
     */
    private int bank_id;

    /**
     * 分期期数
     */
    private int sr_qs;

    /**
     * 分期利率
     */
    private float sr_rate;

    /**
     * 状态
     */
    private int status;

    /**
     * 最后更新的时间戳
     */
    private int Last_update_time;

    public String getBank_name() {
        return bank_name;
    }

    public void setBank_name(String bank_name) {
        this.bank_name = bank_name;
    }

    public int getBank_id() {
        return bank_id;
    }

    public void setBank_id(int bank_id) {
        this.bank_id = bank_id;
    }

    public int getSr_qs() {
        return sr_qs;
    }

    public void setSr_qs(int sr_qs) {
        this.sr_qs = sr_qs;
    }

    public float getSr_rate() {
        // sr_rate is a float with about seven significant decimal digits. A rate such as 0.0066 is
        // held only as the nearest float value.
        return sr_rate;
    }

    public void setSr_rate(float sr_rate) {
        this.sr_rate = sr_rate;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getLast_update_time() {
        // The last-update value is an int here, while BankInfo uses a long. It can hold at most
        // 2147483647.
        return Last_update_time;
    }

    public void setLast_update_time(int last_update_time) {
        // The field name starts with a capital L and the parameter with a lower-case l, so the
        // assignment needs no this. to tell them apart.
        Last_update_time = last_update_time;
    }
}
