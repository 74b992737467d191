/*
 * Holds a bank's cash-withdrawal fee settings: a base rate and a minimum, plus four jw-prefixed
 * fields covering np and fnp, each with its own rate and minimum. It also holds a status and a
 * last-update value. The class only stores these numbers and computes no fee. Callers that apply a
 * rate together with its minimum decide how the two are combined, and which of the three rate and
 * minimum pairs applies.
 */
package cn.pelmevia.cardmanager.bean;

import java.io.Serializable;

/**
 * 银行取现费率
 *
 */
public class BankWithDraw implements Serializable {

    /**
     * The version id is fixed at 1L, so compatible field additions keep earlier serialized objects
     * readable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 银行ID
     */
    private int bank_id;

    /**
     * 取现费率
     */
    private float wr_rate;

    /**
     * 最低费用
     */
    private float min_rate;

    /**
     * jw np 取现费率
     */
    private float jw_np_wr_rate;

    /**
     * jw fnp 取现费率
     */
    private float jw_fnp_wr_rate;

    /**
     * jw np 最低费用
     */
    private float jw_np_min_rate;

    /**
     * jw fnp 最低费用
     */
    private float jw_fnp_min_rate;

    /**
     * 状态
     */
    private int status;

    /**
     * 最后更新的时间戳
     */
    private int last_update_time;

    public int getBank_id() {
        return bank_id;
    }

    public void setBank_id(int bank_id) {
        this.bank_id = bank_id;
    }

    public float getWr_rate() {
        // Rates are floats with about seven significant digits, so a value such as 0.01 is stored
        // only approximately.
        return wr_rate;
    }

    public void setWr_rate(float wr_rate) {
        this.wr_rate = wr_rate;
    }

    public float getMin_rate() {
        return min_rate;
    }

    public void setMin_rate(float min_rate) {
        this.min_rate = min_rate;
    }

    public float getJw_np_wr_rate() {
        return jw_np_wr_rate;
    }

    public void setJw_np_wr_rate(float jw_np_wr_rate) {
        this.jw_np_wr_rate = jw_np_wr_rate;
    }

    public float getJw_fnp_wr_rate() {
        return jw_fnp_wr_rate;
    }

    public void setJw_fnp_wr_rate(float jw_fnp_wr_rate) {
        this.jw_fnp_wr_rate = jw_fnp_wr_rate;
    }

    public float getJw_np_min_rate() {
        return jw_np_min_rate;
    }

    public void setJw_np_min_rate(float jw_np_min_rate) {
        this.jw_np_min_rate = jw_np_min_rate;
    }

    public float getJw_fnp_min_rate() {
        return jw_fnp_min_rate;
    }

    public void setJw_fnp_min_rate(float jw_fnp_min_rate) {
        this.jw_fnp_min_rate = jw_fnp_min_rate;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getLast_update_time() {
        // last_update_time is an int here, unlike the long in BankInfo. It holds values up to
        // 2147483647.
        return last_update_time;
    }

    public void setLast_update_time(int last_update_time) {
        this.last_update_time = last_update_time;
    }

}
