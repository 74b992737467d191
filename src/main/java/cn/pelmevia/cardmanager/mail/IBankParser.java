/*
 * Bank parser: parserBankBill reads the summary; parser feeds transactions to the callback.
 */
package cn.pelmevia.cardmanager.mail;

import cn.pelmevia.cardmanager.bean.BankBill;

public interface IBankParser {

    public int parser(String content,BankMailHandler.MailScanSave mailScanSave);
    
    public BankBill parserBankBill(String bodyHtml);
}
