/*
 * Serializable type with no fields, so instances carry no data.
 */
package cn.pelmevia.cardmanager.model;

import java.io.Serializable;

/**
 * 信用卡服务页(ui.server.RepayActivity)的还款信息; 该页只持有它, 不读取任何内容
 */
public class RepayInfo implements Serializable {

	private static final long serialVersionUID = 4415730712496503319L;
}
