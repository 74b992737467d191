/*
 * Implements the bank parser interface without parsing: parserBankBill always returns null, and
 * parser returns 0 without calling the callback.
 */
package cn.pelmevia.cardmanager.mail.parser;

import cn.pelmevia.cardmanager.bean.BankBill;
import cn.pelmevia.cardmanager.mail.BankMailHandler;
import cn.pelmevia.cardmanager.mail.IBankParser;

public class CMBCBankParser implements IBankParser {

	@Override
	public BankBill parserBankBill(String bodyHtml) {

		return null;
	}

	@Override
	public int parser(String bodyHtml, BankMailHandler.MailScanSave mailScanSave) {
		return 0;
	}
}
