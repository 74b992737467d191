/*
 * One row of bill data in one of two shapes: a month summary row or a single message row under it.
 * CardDatabase.details tells them apart by tid and groups message rows under their summary through
 * pid. Both fields must therefore carry the same yyyyMM text.
 */
package cn.pelmevia.cardmanager.bean;

import java.io.Serializable;

/**
 * 账单流水（DBHelper.queryBillData/queryBillXYKData 的一行：月份汇总或单条短信）
 */
public class BillDataBean implements Serializable {

	private static final long serialVersionUID = 2981561846318427160L;

	// 短信ID（S_ID），汇总行为0
	private String id;
	// 汇总行的年月（yyyyMM），明细行为0
	private String tid;
	// 支出
	private double expend;
	// 收入
	private double income;
	// 短信内容
	private String sms;
	// 短信时间（毫秒）
	private String time;
	// 明细行所属汇总行的年月，汇总行为0
	private String pid;
	// 账期开始 yyyy.MM.dd
	private String starttime;
	// 账期结束 yyyy.MM.dd
	private String endtime;
	// 月份 MM
	private String month;
	// 备注
	private String remark;
	// 发生日期 yyyy.MM.dd
	private String fs_time;
	// 流水类型 0短信 1账单
	private int ls_type;
	// 关联的账单ID
	private String S_BILL_ID;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Compared with the exact string "0" in CardDatabase.details, so a summary row must never
	 * return "0" here and a message row must.
	 */
	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public double getExpend() {
		return expend;
	}

	public void setExpend(double expend) {
		this.expend = expend;
	}

	/**
	 * For a message row, any nonzero income makes it an income entry; otherwise its expend is
	 * shown as the amount.
	 */
	public double getIncome() {
		return income;
	}

	public void setIncome(double income) {
		this.income = income;
	}

	public String getSms() {
		return sms;
	}

	public void setSms(String sms) {
		this.sms = sms;
	}

	/**
	 * Holds milliseconds as text; CardDatabase parses it as a long to filter message rows by date.
	 */
	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getFs_time() {
		return fs_time;
	}

	public void setFs_time(String fs_time) {
		this.fs_time = fs_time;
	}

	public int getLs_type() {
		return ls_type;
	}

	public void setLs_type(int ls_type) {
		this.ls_type = ls_type;
	}

	public String getS_BILL_ID() {
		return S_BILL_ID;
	}

	public void setS_BILL_ID(String S_BILL_ID) {
		this.S_BILL_ID = S_BILL_ID;
	}

}
