/*
 * Callbacks for a mail scan: the authentication result with a count, each found bill with its
 * card, per-account progress, and the final card maps per account and overall.
 */
package cn.pelmevia.cardmanager.listener;

import cn.pelmevia.cardmanager.bean.Card;

import java.util.HashMap;

public interface MailScanListener {

    public void mailAuthenticationResult(int code, int count);

    public void mailScanResult(int findMailCount, Card card, int consumBill, String bankName);

    public void mailScanFinishResult(HashMap<String, Card> cards);

    public void mailScanOneResult(int accountCount, int findMailCount);

    public void mailScanAccountFinishResult(int accountCount, HashMap<String, Card> cards);

}
