/*
 * Plain holder for one row of the source list, pairing a layout type with the BillEmail or
 * BankBill object that the row shows.
 */
package cn.pelmevia.cardmanager.model;

import cn.pelmevia.cardmanager.bean.BillEmail;

/**
 * 数据源列表的一行: type 决定布局(标题、提示、添加按钮、网银卡或账单邮箱)
 */
public class ListItem {

	private int type;
	private BillEmail billEmail;
	private BankBill bankBill;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public BillEmail getBillEmail() {
		return billEmail;
	}

	public void setBillEmail(BillEmail billEmail) {
		this.billEmail = billEmail;
	}

	public BankBill getBankBill() {
		return bankBill;
	}
}
