/*
 * Callbacks for an SMS scan: a progress count, each card found with consumBill, and the final card
 * map.
 */
package cn.pelmevia.cardmanager.listener;

import cn.pelmevia.cardmanager.bean.Card;

import java.util.HashMap;

public interface SmScanListener {   
    public void smScanOneResult(int accountCount);
    public void smScanFinishResult(HashMap<String, Card> cards);
    public void smScanResult(Card card,int consumBill);
}
