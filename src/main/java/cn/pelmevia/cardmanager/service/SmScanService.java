/*
 * Reads bank SMS messages from the device on a pool thread, classifies each one with stored
 * regexes and rules, saves it as a BankSms row, and groups the results per card number in the
 * shared cards map. SmScanBinder starts either a full scan or a scan limited to one card.
 * ScanRunnable.run walks the SMS cursor, analyticsSms pulls fields out of each body, and
 * saveCheckResult decides whether the message is skipped, stored as non-billing, or stored against
 * a card. The worker reports the message count directly. Per-message results (what 2) and
 * completion (what 3) go through handler to the main thread. The volatile isScaning flag, shared
 * between the binder calls and the worker, is what stops the loop.
 */
package cn.pelmevia.cardmanager.service;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import cn.pelmevia.cardmanager.Ka360Config;
import cn.pelmevia.cardmanager.Ka360Context;
import cn.pelmevia.cardmanager.bean.BankRegex;
import cn.pelmevia.cardmanager.bean.BankSmScan;
import cn.pelmevia.cardmanager.bean.BankSmScanRegex;
import cn.pelmevia.cardmanager.bean.BankSms;
import cn.pelmevia.cardmanager.bean.Card;
import cn.pelmevia.cardmanager.bean.SmsInfo;
import cn.pelmevia.cardmanager.db.DBHelper;
import cn.pelmevia.cardmanager.db.SMSHelper;
import cn.pelmevia.cardmanager.listener.SmScanListener;
import cn.pelmevia.cardmanager.utils.L;
import cn.pelmevia.cardmanager.utils.RegexUtils;
import cn.pelmevia.cardmanager.utils.StringUtils;
import cn.pelmevia.cardmanager.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class SmScanService extends Service {
    private final static String KM_SAN_TIME = "kmSanTime";

    private final IBinder binder = new SmScanBinder();

    /**
     * Static, so every instance shares it, and setCards replaces it with ScanService's map. Keys
     * are card number strings, and key "0" collects non-billing messages.
     */
    protected static HashMap<String, Card> cards = new HashMap<String, Card>();

    protected NotificationManager nm;
    /**
     * A Handler built with no arguments binds to the creating thread's looper, which is the main
     * thread for a service, so the listener callbacks below run there.
     */
    @SuppressLint("HandlerLeak")
    protected Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Per-message result: arg1 is 0 for a billing message with its card in obj, 1 for
                // a non-billing message, and 5 for a message already stored, in which case obj is
                // null.
                case 2:
                    Card card = null;
                    if (msg.obj != null) {
                        card = (Card) msg.obj;
                    }
                    if (smScanListener != null) {
                        smScanListener.smScanResult(card, msg.arg1);
                    }
                    break;
                case 3:
                    Context context = getApplicationContext();
                    ((Ka360Context) context).getContextHandler().sendEmptyMessage(5);

                    // No null check is needed here, because run only sends message 3 when
                    // smScanListener is set.
                    smScanListener.smScanFinishResult(cards);
                    // When isScanLastSms is set, cards are kept after finishing, so results
                    // accumulate across runs.
                    if (!scanRunnable.isScanLastSms) {
                        cards.clear();
                    }
                    break;
            }
        }
    };

    protected SmScanListener smScanListener = null;

    protected ScanRunnable scanRunnable;

    private int mBank_id = 0;
    private String mCardNumLastFour = null;

    /**
     * Volatile because binder calls write it on one thread while the worker reads it between
     * cursor rows.
     */
    private volatile boolean isScaning = false;

    @Override
    public void onCreate() {
        super.onCreate();
        nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // 有了 context 才能取数据库
        scanRunnable = new ScanRunnable();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * A call made while a scan is running does nothing. A single-card scan drops only that card's
     * entry and cancels the notification whose id is parsed from its digits, for example "1234"
     * cancels 1234. A full scan clears every card and every notification.
     */
    private void startScan() {
        if (!isScaning) {
            if (mCardNumLastFour != null) {
                cards.remove(String.valueOf(mCardNumLastFour));
                nm.cancel(StringUtils
                        .parseInteger(String.valueOf(mCardNumLastFour)));
            } else {
                cards.clear();
                nm.cancelAll();
            }

            // The flag is set before the runnable is submitted, so a second startScan that arrives
            // before the worker begins is still ignored.
            isScaning = true;
            ThreadPoolUtils.execute(scanRunnable);
        }
    }

    public void stopScan() {
        // Only clears the flag: the worker stops at its next loop check, after the current message
        // is done, and then still runs its finally block.
        isScaning = false;
    }

    public class SmScanBinder extends Binder {

        public void startScan() {
            // Resetting both filters turns this into a full scan of every bank's messages.
            SmScanService.this.mBank_id = 0;
            SmScanService.this.mCardNumLastFour = null;
            SmScanService.this.startScan();
        }

        public void startScan(int bank_id, String cardNumLastFour) {
            SmScanService.this.mBank_id = bank_id;
            SmScanService.this.mCardNumLastFour = cardNumLastFour;
            SmScanService.this.startScan();
        }

        public void stopScan() {
            SmScanService.this.stopScan();
        }

        public boolean isScaning() {
            return isScaning;
        }

        public void setSmScanListener(SmScanListener smScanListener) {
            SmScanService.this.smScanListener = smScanListener;
        }

        /**
         * Replaces the static map, so every SmScanService instance writes into the caller's map
         * from then on.
         */
        public void setCards(HashMap<String, Card> cards) {
            SmScanService.cards = cards;
        }
    }

    public class ScanRunnable implements Runnable {
        private DBHelper dbHelper = null;
        /**
         * Loaded on the first run and reused by later runs of this runnable.
         */
        private String nums = null;
        private List<BankRegex> bankRegexs = null;
        private List<BankSmScanRegex> bankSmScanRegexs = null;

        /**
         * Selects SMSHelper.getSMSListByLast instead of getSMSList, and keeps cards after the scan
         * finishes.
         */
        private boolean isScanLastSms = false;

        private boolean isNotifyDebug = false;

        public ScanRunnable() {
            dbHelper = DBHelper.getInstance(SmScanService.this);
        }

        public void setIsScanLastSms(boolean isScanLastSms) {
            this.isScanLastSms = isScanLastSms;
        }

        @Override
        public void run() {
            long st = System.currentTimeMillis();

            Context context = getApplicationContext();

            Cursor cursor = null;
            try {
                // Set here too, because SmsNotifyService runs this runnable directly, not through
                // startScan.
                isScaning = true;

                if (nums == null && !isNotifyDebug) {
                    nums = dbHelper.queryBankNumStr(mBank_id);
                }

                // Single-card scans pass the time stored under KM_SAN_TIME by the previous
                // single-card scan; full scans pass 0.
                if (!isScanLastSms) {
                    long more_time_mills = 0;
                    if (mCardNumLastFour != null) {
                        more_time_mills = Ka360Config.shareLongCardManager(context, KM_SAN_TIME);
                    }
                    cursor = SMSHelper.getSMSList(context, nums, more_time_mills);
                } else {
                    cursor = SMSHelper.getSMSListByLast(context, nums);
                }

                int smsCount = 0;
                boolean isNext = false;
                // smsCount stays 0 when the cursor is null, and the listener is still told 0 in
                // that case.
                if (cursor != null && (smsCount = cursor.getCount()) > 0) {
                    isNext = true;
                }
                if (smScanListener != null) {
                    smScanListener.smScanOneResult(smsCount);
                }
                if (isNext) {
                    int indexPerson = cursor
                            .getColumnIndex("person");
                    int indexDate = cursor.getColumnIndex("date");
                    int indexAddress = cursor
                            .getColumnIndex("address");
                    int indexBody = cursor.getColumnIndex("body");
                    int indexType = cursor.getColumnIndex("type");

                    // One SmsInfo is reused for every row, so each field is overwritten on every
                    // pass through the loop.
                    SmsInfo smsInfo = new SmsInfo();
                    // isScaning is checked once per row, which is how stopScan ends the loop
                    // early.
                    while (cursor.moveToNext() && isScaning) {
                        smsInfo.setName(cursor.getString(indexPerson));
                        smsInfo.setDate(cursor.getLong(indexDate));
                        if (isNotifyDebug) {
                            smsInfo.setPhoneNumber("10690289601169");
                        } else {
                            smsInfo.setPhoneNumber(cursor.getString(indexAddress));
                        }
                        smsInfo.setSmsbody(cursor.getString(indexBody));
                        smsInfo.setType(cursor.getString(indexType));

                        analyticsSms(smsInfo);
                    }
                } else {
                    L.D("SmsCanService 未发现银行短信!" + "cursor.getCount() == 0");
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                isScaning = false;

                if (cursor != null) {
                    cursor.close();
                }
                // Records this scan's end time, which the next single-card scan passes to
                // getSMSList.
                if (mCardNumLastFour != null) {
                    Ka360Config.editorLongCardManager(context, KM_SAN_TIME, System.currentTimeMillis());
                }
                if (smScanListener != null) {
                    handler.obtainMessage(3).sendToTarget();
                }

                L.D("扫描结束:" + (System.currentTimeMillis() - st));
            }

        }

        /**
         * Only the first stored BankRegex is used. If the list is empty, get(0) throws, and the
         * exception ends the run through its catch block.
         */
        private void analyticsSms(SmsInfo sInfo) {
            if (bankRegexs == null) {
                bankRegexs = dbHelper.queryBankRegexs();
            }

            // 只使用第一条短信正则
            BankRegex br = bankRegexs.get(0);

            String expend_t = RegexUtils.getREGContent(sInfo.getSmsbody(),
                    br.getExpend_regex());
            String income_t = RegexUtils.getREGContent(sInfo.getSmsbody(),
                    br.getIncome_regex());
            String amount_t = RegexUtils.getREGContent(sInfo.getSmsbody(),
                    br.getAmount_regex());
            String card_t = RegexUtils.getREGContent(sInfo.getSmsbody(),
                    br.getCard_regex());

            String transfer_t = RegexUtils.getREGContent(sInfo.getSmsbody(),
                    br.getTransfer_regex());

            saveCheckResult(expend_t, income_t, amount_t, card_t, transfer_t,
                    sInfo);
        }

        /**
         * Each argument is the text that its own regex captured from the body. It is turned into a
         * card number or an amount here.
         */
        private void saveCheckResult(String expend_t, String income_t,
                                     String amount_t, String card_t, String transfer_t, final SmsInfo smsInfo) {
            String cardNum = RegexUtils.regCardNum(card_t);

            // In a single-card scan, messages for any other card number are only logged and
            // skipped.
            if (mCardNumLastFour == null || cardNum.equals(mCardNumLastFour)) {

                boolean isExistSms = false;
                BankSmScan bankSmScan = dbHelper.queryBankSmScan(cardNum,
                        smsInfo.getPhoneNumber(), smsInfo.getSmsbody(),
                        smsInfo.getDate());
                // Despite its name, isExistSms becomes true when no stored row is found. That is
                // the path that saves the message; a found row is only reported with arg1 5.
                if (bankSmScan.getS_id() == null) {
                    isExistSms = true;
                }

                if (!isExistSms) {
                    handler.obtainMessage(
                            2,
                            5,
                            0).sendToTarget();

                    L.D("短信存在:" + smsInfo.getSmsbody());
                } else {
                    String smsBody = smsInfo.getSmsbody();
                    boolean isExistCard = bankSmScan.getC_uuid() != null;
                    // A card number of "0" means no card could be taken from the message, so it is
                    // stored as non-billing.
                    if("0".equals(cardNum)) {
                        saveNoNSms(bankSmScan, smsInfo);
                    } else {
                        long id = 0;
                        int c_type = 0;
                        boolean onNeedAnlySms = true;
                        if (bankSmScanRegexs == null) {
                            bankSmScanRegexs = dbHelper.queryBankSmScanRegexs();
                        }
                        // 按分析类型匹配短信内容：
                        // 1 为无记账需求短信，2、3 决定卡类型，
                        // 5 为卡号映射，6 匹配时不计支出

                        for (BankSmScanRegex bssr : bankSmScanRegexs) {
                            if (1 == bssr
                                    .getBsa_type()) {
                                if (smsBody.contains(bssr.getBsa_analytics())) {
                                    saveNoNSms(bankSmScan, smsInfo);
                                    return;
                                }
                            } else if (2 == bssr
                                    .getBsa_type()
                                    || 3 == bssr
                                    .getBsa_type()) {
                                if (smsBody.contains(bssr.getBsa_analytics())) {
                                    if (2 == bssr
                                            .getBsa_type()) {
                                        c_type = 1;
                                    } else if (3 == bssr
                                            .getBsa_type()) {
                                        c_type = 0;
                                    }
                                }
                            } else if (5 == bssr
                                    .getBsa_type()) {

                                if (cardNum.equals(bssr.getBsa_analytics())) {
                                    cardNum = String.valueOf(bssr.getBsa_id());
                                }
                            }

                            if (6 == bssr
                                    .getBsa_type()) {
                                if (smsBody.contains(bssr.getBsa_analytics())) {
                                    onNeedAnlySms = false;
                                }
                            }
                        }

                        double expend = 0.00;
                        // A type 6 match leaves expend at zero, and then the income field is tried
                        // instead.
                        if (onNeedAnlySms)
                            expend = Math.abs(RegexUtils.regDouble(expend_t));
                        double income = 0.00;
                        // Income is read only when there is no expense, so a message with both
                        // amounts is recorded as an expense alone.
                        if (expend == 0.00) {
                            income = Math.abs(RegexUtils.regDouble(income_t));
                        }
                        // A message with neither an expense nor an income amount is stored the
                        // same way as a non-billing message.
                        if (expend == 0.00 && income == 0.00) {
                            id = saveNoNSms(bankSmScan, smsInfo);

                        } else {
                            double amount = Math.abs(RegexUtils
                                    .regDouble(amount_t));
                            double transfer = Math.abs(RegexUtils
                                    .regDouble(transfer_t));

                            String key = cardNum;
                            // The first billing message for a card number creates its Card. If
                            // bankSmScan carries no c_uuid, the card gets a random dashless UUID,
                            // default level and brand values, and is inserted into the database
                            // before it is cached.
                            Card card = cards.get(String.valueOf(key));
                            if (card == null) {
                                card = new Card();
                                card.setC_bank_id(bankSmScan.getBank_id());
                                card.setC_num(key + "");
                                card.setC_type(c_type);
                                card.setExistCard(isExistCard);
                                card.setBankName(bankSmScan.getBank_name());
                                card.setBankLogo(bankSmScan.getLogo());

                                if (isExistCard) {
                                    card.setC_uuid(bankSmScan.getC_uuid());
                                    card.setC_cardlevel(bankSmScan.getC_cardLevel());
                                    card.setC_cardbrand(bankSmScan.getC_cardBrand());
                                } else {
                                    card.setC_uuid(UUID.randomUUID().toString()
                                            .replaceAll("-", ""));
                                    card.setC_cardlevel("普卡");
                                    card.setC_cardbrand(3);
                                    dbHelper.insertCard(card);
                                }

                                cards.put(key, card);
                            }

                            BankSms bankSms = new BankSms();
                            bankSms.setS_num(key + "");
                            bankSms.setS_expend(expend);
                            bankSms.setS_income(income);
                            bankSms.setS_amount(amount);
                            bankSms.setS_transfer(transfer);
                            bankSms.setS_sms(smsBody);
                            bankSms.setS_bank_id(card.getC_bank_id());
                            bankSms.setS_phone(smsInfo.getPhoneNumber());
                            bankSms.setS_time(smsInfo.getDate());
                            bankSms.setS_uuid(card.getC_uuid());
                            // State 0 marks a billing message tied to a card; saveNoNSms uses
                            // state 1.
                            bankSms.setS_state(0);

                            id = dbHelper.insertSms(bankSms);

                            // smsIds gathers the row id of every stored message for this card, and
                            // smsCount is kept equal to its size.
                            if (card.getSmsIds() == null) {
                                card.setSmsIds(new ArrayList<Long>());
                            }
                            card.setBankSms(bankSms);
                            card.getSmsIds().add(id);
                            card.setSmsCount(card.getSmsIds()
                                    .size());

                            if (smScanListener != null) {
                                handler.obtainMessage(2, 0, 0, card).sendToTarget();
                            }
                        }
                    }
                }
            } else {
                L.D("cardNum:" + cardNum + " 有记账短信、非本卡记账短信");
            }
        }

        /**
         * Stores the message with zero amounts, an empty uuid and state 1 under card number "0".
         * Only when the insert returns a positive id and a listener is set does it update the
         * shared "0" card's count and report it with arg1 1.
         */
        private long saveNoNSms(BankSmScan bankSmScan, SmsInfo smsInfo) {
            int key = 0;
            BankSms bs = new BankSms();
            bs.setS_num(String.valueOf(key));
            bs.setS_expend(0.00d);
            bs.setS_income(0.00d);
            bs.setS_amount(0.00d);
            bs.setS_transfer(0.00d);
            bs.setS_sms(smsInfo.getSmsbody());
            bs.setS_bank_id(bankSmScan.getBank_id());
            bs.setS_phone(smsInfo.getPhoneNumber());
            bs.setS_time(smsInfo.getDate());
            bs.setS_uuid("");
            bs.setS_state(1);

            long id = dbHelper.insertSms(bs);

            if (id > 0 && smScanListener != null) {
                Card cd = cards.get(String.valueOf(key));
                if (cd == null) {
                    cd = new Card();
                    cd.setC_num(String.valueOf(key));
                    cd.setC_bank_id(bankSmScan.getBank_id());
                    cd.setBankName(bankSmScan.getBank_name());
                    cd.setBankSms(bs);
                    cards.put(String.valueOf(key), cd);
                }
                cd.setSmsCount(cd.getSmsCount() + 1);

                handler.obtainMessage(
                        2,
                        1,
                        0, cd).sendToTarget();
            }
            return id;
        }
    }
}
