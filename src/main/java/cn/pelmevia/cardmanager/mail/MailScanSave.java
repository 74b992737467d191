/*
 * Saves each parsed transaction as a BankSms row under the card with its number. The card comes
 * from the shared map, else from the database, else from a new insert. After each insert the card
 * is posted to an optional Handler.
 */
package cn.pelmevia.cardmanager.mail;

import android.content.Context;
import android.os.Handler;

import cn.pelmevia.cardmanager.bean.BankBill;
import cn.pelmevia.cardmanager.bean.BankSmScan;
import cn.pelmevia.cardmanager.bean.BankSms;
import cn.pelmevia.cardmanager.bean.Card;
import cn.pelmevia.cardmanager.db.DBHelper;
import cn.pelmevia.cardmanager.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Stores scanned transactions by card, creating the card on its first use. setBankBill and
 * setCards must be called before save.
 */
public class MailScanSave {

    /**
     * May be null, in which case no message is posted.
     */
    private Handler handler = null;
    private DBHelper dbHelper = null;
    private BankBill bankBill = null;

    /**
     * Sent as arg1 with every message.
     */
    private int index = 0;
    private HashMap<String, Card> cards = null;

    public MailScanSave(Context context, Handler handler) {
        dbHelper = DBHelper.getInstance(context);
        this.handler = handler;
    }

    /**
     * Unlike the handler's callback, this validates no input: every call inserts a row and returns
     * its id.
     */
    public long save(String s_num, double s_expend, double s_income, String s_sms, long s_time) {
        BankSmScan bankSmScan = dbHelper.queryBankSmScan(s_num, bankBill.getBank_id());

        boolean isExistCard = false;
        if (bankSmScan.getC_uuid() != null) {
            isExistCard = true;
        }

        // The database lookup above runs on every call; the map only spares rebuilding or
        // reinserting the card.
        Card card = cards.get(s_num);
        if (card == null) {
            card = new Card();
            card.setC_bank_id(bankSmScan.getBank_id());
            card.setC_num(s_num);
            card.setC_type(1);
            card.setExistCard(isExistCard);
            card.setBankName(bankSmScan.getBank_name());
            card.setBankLogo(bankSmScan.getLogo());

            if (isExistCard) {
                card.setC_uuid(bankSmScan.getC_uuid());
                card.setC_cardlevel(bankSmScan.getC_cardLevel());
                card.setC_cardbrand(bankSmScan.getC_cardBrand());
            } else {
                // 新卡!
                card.setC_uuid(StringUtils.gengerateUUID());
                card.setC_cardlevel("普卡");
                card.setC_cardbrand(3);               
                dbHelper.insertCard(card);
            }
            
            // The bill takes the number and uuid of each card first added to the map, so when
            // there are several cards the last new one wins.
            bankBill.setCard_4no(s_num);
            bankBill.setBank_card_id(card.getC_uuid());
            bankBill.setBank_id(bankBill.getBank_id());
            cards.put(s_num,card);
        }

        BankSms bankSms = new BankSms();
        bankSms.setS_num(s_num);
        bankSms.setS_expend(s_expend);
        bankSms.setS_income(s_income);
        bankSms.setS_amount(0);
        bankSms.setS_transfer(0);
        bankSms.setS_sms(s_sms);
        bankSms.setS_bank_id(card.getC_bank_id());
        bankSms.setS_phone(String.valueOf(0));
        bankSms.setS_time(s_time);
        bankSms.setS_uuid(card.getC_uuid());
        bankSms.setS_state(0);
        long s_id = dbHelper.insertSms(bankSms);
        // smsIds is created on first use, and smsCount is set to its size after each insert.
        if (card.getSmsIds() == null) {
            card.setSmsIds(new ArrayList<Long>());
        }
        card.setBankSms(bankSms);
        card.getSmsIds().add(s_id);
        card.setSmsCount(card.getSmsIds().size());

        if (handler != null) {
            // The message has what 2 and the card as obj, and is posted after every insert.
            handler.obtainMessage(2, index, 0, card).sendToTarget();
        }
        return s_id;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setBankBill(BankBill bankBill) {
        this.bankBill = bankBill;
    }

    public void setCards(HashMap<String, Card> cards) {
        this.cards = cards;
    }

}
