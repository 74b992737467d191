/*
 * Turns one bank bill email into stored data: a keyword in the subject gives a bank id, the id
 * selects a per-bank IBankParser, and the parser reads the bill summary from the HTML body. A bill
 * that has a date and card number, passes the optional filters and whose period is not yet stored
 * gets its card from the shared map, from the database or from a new insert. The parser then reads
 * the transactions and hands each one to the inner save callback. The bill row is inserted only if
 * any transactions were counted. setMhi and setCards must be called before execute.
 */
package cn.pelmevia.cardmanager.mail;

import android.content.Context;

import cn.pelmevia.cardmanager.bean.BankBill;
import cn.pelmevia.cardmanager.bean.BankSmScan;
import cn.pelmevia.cardmanager.bean.BankSms;
import cn.pelmevia.cardmanager.bean.Card;
import cn.pelmevia.cardmanager.bean.MailHandlerInfo;
import cn.pelmevia.cardmanager.db.DBHelper;
import cn.pelmevia.cardmanager.mail.parser.ABCBankParser;
import cn.pelmevia.cardmanager.mail.parser.BCBankParser;
import cn.pelmevia.cardmanager.mail.parser.BCCBBankParser;
import cn.pelmevia.cardmanager.mail.parser.BOCMBankParser;
import cn.pelmevia.cardmanager.mail.parser.CBCBankParser;
import cn.pelmevia.cardmanager.mail.parser.CCBBankParser;
import cn.pelmevia.cardmanager.mail.parser.CIBBankParser;
import cn.pelmevia.cardmanager.mail.parser.CMBCBankParser;
import cn.pelmevia.cardmanager.mail.parser.CMSBBankParser;
import cn.pelmevia.cardmanager.mail.parser.GDBBankParser;
import cn.pelmevia.cardmanager.mail.parser.ICBCBankParser;
import cn.pelmevia.cardmanager.mail.parser.PABCBankParser;
import cn.pelmevia.cardmanager.utils.L;
import cn.pelmevia.cardmanager.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BankMailHandler {
    private DBHelper dbHelper = null;
    /**
     * Cached once it is positive: getBankId then returns it for every later mail this instance
     * handles, so only the first successful subject match is looked up.
     */
    private int bank_id = 0;// 银行id
    /**
     * Summary of the mail being handled; the save callback stamps its id on every transaction, and
     * saveBankBill inserts it.
     */
    private BankBill bankBill = null;
    private MailHandlerInfo mhi = null;
    /**
     * Map owned by the caller and keyed by the card's last four digits; new cards are added to it,
     * so several mails for one card share one Card object.
     */
    private HashMap<String, Card> cards = null;
    private BankSmScan bankSmScan = null;
    /**
     * Group 1 is the bank keyword and group 2 a bill keyword that must appear somewhere after it;
     * for a subject containing 建设银行信用卡电子账单, group 1 is 建设, while 中国银行 is captured whole.
     */
    private static final String BANK_NAME_REGIX = "(中信|民生|兴业|广发|农业|北京|交通|平安|建设|工商|中国银行).*(电子账单|账单|交易明细|明细)";
    private int billDay = 0;
    /**
     * Card of the mail being handled; the save callback reads its bank id and uuid, so it must be
     * set before the parser runs.
     */
    private Card card = null;

    public BankMailHandler(Context context) {
        dbHelper = DBHelper.getInstance(context);
    }

    /**
     * Zero and null turn off the bank filter and the card-number filter of the full overload.
     */
    public int execute() {
        return execute(0, null);
    }

    /**
     * Returns the transaction count from the parser, or 0 whenever the mail is skipped; exceptions
     * are printed and the count reached so far is returned.
     */
    public int execute(int pBank_id, String pCardNumLastFour) {
        int count = 0;
        try {
            // If mhi was never set, this throws, and the catch below ends the call with 0.
            log("subject:" + mhi.getSubject());
            // A zero from this lookup marks the mail as not a bank bill.
            bank_id = getBankId();
            // 不是电子账号邮件
            if (bank_id == 0) {
                log("非银行电子账单邮件bank_id:" + bank_id);
                count = 0;
            } else if (pBank_id > 0 && pBank_id != bank_id) {
                // A positive pBank_id limits handling to that one bank.
                log("pBank_id:" + pBank_id);
                log("bank_id:" + bank_id);
                log("非指定银行账单!");
                count = 0;
            } else {
                // Calls getBankId again, which now returns the cached field; ids that have no
                // parser yield null, and the mail is skipped.
                IBankParser bankParser = constructor(getBankId());
                // 不是电子账号邮件
                if (bankParser == null) {
                    log("非银行电子账单邮件bankParser:" + bankParser);
                    count = 0;
                } else {
                    // First pass over the body: the summary values used below (bill date, last
                    // four digits, holder, repay, total sum) all come from this bill.
                    bankBill = bankParser.parserBankBill(mhi.getBodyHtml());
                    if (bankBill != null) {
                        // A bill date of 0 or an empty card number makes the bill unusable, so
                        // nothing is stored.
                        if (bankBill.getBill_date() == 0 || !StringUtils.isNotEmpty(bankBill.getCard_4no())) {
                            log("billDate is 0 or card_4no is null!");
                            count = 0;
                        } else {
                            bankBill.setBank_id(bank_id);
                            bankBill.setMailbox(mhi.getFromAddress());
                            // A non-empty pCardNumLastFour limits handling to bills for that card.
                            if (StringUtils.isNotEmpty(pCardNumLastFour) && !pCardNumLastFour.equals(bankBill.getCard_4no())) {
                                log("pCardNumLastFour:" + pCardNumLastFour);
                                log("Card_4no:" + bankBill.getCard_4no());
                                log("非指定卡号的账单!");
                                count = 0;
                            } else {

                                // 查询是否存储此账单
                                boolean isExistBill = false;
                                // Bills are unique per bank, card number and month: the bill date
                                // is formatted as yyyyMM, and an existing bill for that month ends
                                // handling before any write.
                                SimpleDateFormat yyyyMM = new SimpleDateFormat("yyyyMM", Locale.CHINA);
                                isExistBill = dbHelper.queryBankBillForCurrentPeriod(bank_id, bankBill.getCard_4no(),
                                        yyyyMM.format(new java.util.Date(bankBill.getBill_date())));
                                if (isExistBill) {
                                    L.I("当期账单本地已存在停止解析!");
                                    count = 0;
                                } else {
                                    // Database lookup by card number and bank; the result is used
                                    // without a null check, and a non-null c_uuid means the card
                                    // is already stored.
                                    bankSmScan = dbHelper.queryBankSmScan(bankBill.getCard_4no(), bank_id);
                                    boolean isExistCard = false;
                                    if (bankSmScan.getC_uuid() != null) {
                                        isExistCard = true;
                                    }

                                    // billDay is the day of month of the bill date, so a bill
                                    // issued on the 5th formats as 05 before parseInteger; it
                                    // becomes the card's bill day.
                                    SimpleDateFormat sdf = new SimpleDateFormat("dd", Locale.CHINA);
                                    billDay = StringUtils.parseInteger(sdf.format(new Date(bankBill.getBill_date())));

                                    // A card created by an earlier mail in the same scan is taken
                                    // from the map instead of being built again.
                                    card = cards.get(bankBill.getCard_4no());
                                    // 家在可能存在的卡片
                                    if (card == null) {
                                        // New map entry built from the bill: the repayment fields,
                                        // with reminder 3, are set only for a positive repay
                                        // value, and the limit only for a positive total sum.
                                        card = new Card();
                                        card.setC_bank_id(bankSmScan.getBank_id());
                                        card.setC_num(bankBill.getCard_4no());
                                        card.setC_type(1);
                                        card.setExistCard(isExistCard);
                                        card.setBankName(bankSmScan.getBank_name());
                                        card.setBankLogo(bankSmScan.getLogo());
                                        card.setC_billday(String.valueOf(billDay));
                                        card.setC_billday_mail(String.valueOf(billDay));
                                        card.setC_holder(bankBill.getC_holder());
                                        if (bankBill.getRepay() > 0) {
                                            card.setC_repay(String.valueOf(bankBill.getRepay()));
                                            card.setC_repaytype("每月固定日期");
                                            card.setC_repay_notify(3);
                                            card.setC_repay_mail(bankBill.getRepay());
                                        }
                                        if (bankBill.getTotlalSum() > 0) {
                                            card.setC_limit(String.valueOf(bankBill.getTotlalSum()));
                                        }
                                        card.setC_billemail(mhi.getUserName());
                                        cards.put(bankBill.getCard_4no(), card);
                                    }

                                    // 存在此卡
                                    if (isExistCard) {
                                        // For a stored card the database row is only gap-filled:
                                        // each update below runs only when the stored value is
                                        // missing, zero or older.
                                        card.setC_uuid(bankSmScan.getC_uuid());
                                        card.setC_cardlevel(bankSmScan.getC_cardLevel());
                                        card.setC_cardbrand(bankSmScan.getC_cardBrand());

                                        // Only a newer bill moves the bill day, so an older mail
                                        // never overwrites a later bill day.
                                        if (bankSmScan.getBilldate() < bankBill.getBill_date()) {
                                            dbHelper.updateCardBillDay(billDay, bankBill.getBill_date(),
                                                    bankSmScan.getC_uuid());
                                            log("==============================更新账单日:" + billDay);
                                        }

                                        if (bankSmScan.getRepay() == 0) {
                                            dbHelper.updateCardRepay(bankBill.getRepay(), bankSmScan.getC_uuid());
                                            log("==============================还款日:" + bankBill.getRepay());
                                            log("==============================还款日类型:每月固定日期");
                                            log("==============================还款提醒: 3");
                                        }
                                        if (!StringUtils.isNotEmpty(bankSmScan.getHolder())) {
                                            dbHelper.updateCardParam("C_HOLDER", bankBill.getC_holder(),
                                                    bankSmScan.getC_uuid());
                                            log("==============================持卡人姓名:" + bankBill.getC_holder());
                                        }
                                        // The limit is written when the stored one is zero or
                                        // negative, even if this bill's total sum is also zero.
                                        if (bankSmScan.getTotlalSum() <= 0) {
                                            dbHelper.updateCardParam("C_LIMIT", String.valueOf(bankBill.getTotlalSum()),
                                                    bankSmScan.getC_uuid());
                                            log("==============================信用额度:" + bankBill.getTotlalSum());
                                        }

                                        if (!StringUtils.isNotEmpty(bankSmScan.getBillMail())) {
                                            dbHelper.updateCardParam("C_BILLEMAIL", mhi.getUserName(), bankSmScan.getC_uuid());
                                            log("==============================卡片邮箱:" + mhi.getUserName());
                                        }

                                    } else {
                                        // 新卡!
                                        card.setC_uuid(StringUtils.gengerateUUID());
                                        // Unknown card: it gets a fresh uuid, default level 普卡 and
                                        // brand 3, and is inserted at once, so later transactions
                                        // and later mails find it in the database.
                                        card.setC_cardlevel("普卡");
                                        card.setC_cardbrand(3);
                                        dbHelper.insertCard(card);
                                    }

                                    // Links the bill to the card's uuid unless the parser already
                                    // filled it in.
                                    if (!StringUtils.isNotEmpty(bankBill.getBank_card_id())) {
                                        bankBill.setBank_card_id(card.getC_uuid());
                                    }
                                    // Second pass over the same body; the parser hands each
                                    // transaction to mailScanSave, which uses the card and
                                    // bankBill chosen above, and the parser's return value becomes
                                    // the result.
                                    count = bankParser.parser(mhi.getBodyHtml(), mailScanSave);
                                    // 补录账单
                                    if (count > 0) {
                                        // The bill row is written only when the count is above
                                        // zero, so a bill with no counted transactions is not
                                        // stored and does not block a later mail for the same
                                        // period.
                                        saveBankBill();
                                    }
                                }
                            }
                        }
                    } else {
                        log("tempBankBill is null!");
                        count = 0;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Callback a parser calls once per transaction; it returns the inserted row id, or 0 when
     * nothing was stored.
     */
    public interface MailScanSave {
        long save(String s_num, double s_expend, double s_income, String s_sms, long s_time);
    }

    /**
     * Reads this handler's card and bankBill fields, so it is valid only while execute is running
     * a parse for them.
     */
    private MailScanSave mailScanSave = new MailScanSave() {

        @Override
        public long save(String s_num, double s_expend, double s_income, String s_sms, long s_time) {
            long s_id = 0;

            // Rejects a record with an empty number or text, a zero time, or both amounts zero;
            // for example, expend 0 with income 0 is skipped and 0 is returned.
            if (!StringUtils.isNotEmpty(s_num) || (s_expend == 0 && s_income == 0)
                    || !StringUtils.isNotEmpty(s_sms) || s_time == 0) {
                log("save 参数为空!s_num:" + s_num + " s_expend:" + s_expend + " s_income:" + s_income + " s_sms:"
                        + s_sms + " s_time:" + s_time);
            } else {
                BankSms bankSms = new BankSms();
                bankSms.setS_num(s_num);
                bankSms.setS_expend(s_expend);
                bankSms.setS_income(s_income);
                // Amount and transfer stay 0, the phone is the string "0", ls_type is 1, and the
                // bill id is taken from the current bill.
                bankSms.setS_amount(0);
                bankSms.setS_transfer(0);
                bankSms.setS_sms(s_sms);
                bankSms.setS_bank_id(card.getC_bank_id());
                bankSms.setS_phone(String.valueOf(0));
                bankSms.setS_time(s_time);
                bankSms.setS_uuid(card.getC_uuid());
                bankSms.setS_state(0);
                bankSms.setS_ls_type(1);
                bankSms.setS_bill_id(bankBill.getId());
                s_id = dbHelper.insertSms(bankSms);
                // mailIds is created on first use, and smsCount is set to its size after each
                // insert.
                if (card.getMailIds() == null) {
                    card.setMailIds(new ArrayList<Long>());
                }
                card.setBankSms(bankSms);
                card.getMailIds().add(s_id);
                card.setSmsCount(card.getMailIds().size());
            }
            return s_id;
        }
    };

    /**
     * Returns the cached id when it is positive; otherwise looks up the short bank name matched in
     * the subject, which is null when nothing matched.
     */
    private int getBankId() {
        int bank_id;
        if (this.bank_id > 0) {
            bank_id = this.bank_id;
        } else {
            String simpleName = regBankName(mhi.getSubject());
            log("simpleName:" + simpleName);
            bank_id = dbHelper.queryBankBySimpleName(simpleName);
        }
        return bank_id;
    }

    /**
     * Maps bank ids to their parsers; any other id, such as 3 or 8, returns null, and execute then
     * skips the mail.
     */
    private IBankParser constructor(int bank_id) {
        IBankParser parser = null;
        switch (bank_id) {
        case 1:
            parser = new CMBCBankParser();
            break;
        case 2:
            parser = new GDBBankParser();
            break;
        case 5:
            parser = new CBCBankParser();
            break;
        case 6:
            parser = new CMSBBankParser();
            break;
        case 7:
            parser = new ABCBankParser();
            break;
        case 9:
            parser = new CIBBankParser();
            break;
        case 10:
            parser = new BCBankParser();
            break;
        case 11:
            parser = new CCBBankParser();
            break;
        case 12:
            parser = new ICBCBankParser();
            break;
        case 13:
            parser = new BOCMBankParser();
            break;
        case 15:
            parser = new PABCBankParser();
            break;
        case 18:
            parser = new BCCBBankParser();
            break;
        }
        return parser;
    }

    /**
     * Inserts whatever bankBill the last execute left and returns the database helper's result.
     */
    public long saveBankBill() {

        return dbHelper.insertBankBill(bankBill);
    }

    public void setMhi(MailHandlerInfo mhi) {
        this.mhi = mhi;
    }

    public void setCards(HashMap<String, Card> cards) {
        this.cards = cards;
    }

    protected static void log(String log) {
        L.D("====abs= " + log);
    }

    /**
     * Compiles the pattern on every call; any exception, such as the one from a null subject, is
     * swallowed and null is returned, as it is for a subject with no match.
     */
    private static String regBankName(String subject) {
        try {
            Pattern p = Pattern.compile(BANK_NAME_REGIX);
            Matcher m = p.matcher(subject);
            boolean bl = m.find();
            // This pattern always has two groups, so the check passes whenever find succeeds.
            if (bl && m.groupCount() > 1) {
                return m.group(1);
            }
        } catch (Exception e) {
        }
        return null;
    }
}
