/*
 * Carries one bank's set of regular-expression pattern strings for reading SMS messages, covering
 * expenditure, income, total amount, card number and transfer. Each record is keyed by its own
 * regex_id and linked to a bank through bank_id. The class only stores the patterns as text and
 * nothing here compiles or applies them. A malformed pattern therefore shows up only where a
 * caller hands it to a regex engine, for example as a PatternSyntaxException from Pattern.compile.
 */
package cn.pelmevia.cardmanager.bean;

import java.io.Serializable;

/**
 * 用户短信处理参数
 */
public class BankRegex implements Serializable {

    /**
     * Fixed serialization version id. Keep it unchanged so that serialized instances stay readable
     * after compatible field changes.
     */
    private static final long serialVersionUID = 9210552365148159841L;

    /**
     * 主键
     */
    private int regex_id;

    /**
     * 银行ID
     */
    private int bank_id;

    /**
     * 消费短信的正则表达式
     */
    private String expend_regex;

    /**
     * 收入短信的正则表达式
     */
    private String income_regex;

    /**
     * 总金额的正则表达式
     */
    private String amount_regex;

    /**
     * 卡号的正则表达式
     */
    private String card_regex;

    /**
     * 转账短信的正则表达式
     */
    private String transfer_regex;

    /**
     * 状态
     */
    private int status;

    /**
     * 最后更新时间
     */
    private String last_update_time;

    public int getRegex_id() {
        return regex_id;
    }

    public void setRegex_id(int regex_id) {
        this.regex_id = regex_id;
    }

    public int getBank_id() {
        return bank_id;
    }

    public void setBank_id(int bank_id) {
        this.bank_id = bank_id;
    }

    public String getExpend_regex() {
        // Returns the raw pattern text. A caller that matches many messages can compile it once
        // with Pattern.compile and reuse the result, rather than compiling it per message.
        return expend_regex;
    }

    public void setExpend_regex(String expend_regex) {
        this.expend_regex = expend_regex;
    }

    public String getIncome_regex() {
        return income_regex;
    }

    public void setIncome_regex(String income_regex) {
        this.income_regex = income_regex;
    }

    public String getAmount_regex() {
        return amount_regex;
    }

    public void setAmount_regex(String amount_regex) {
        this.amount_regex = amount_regex;
    }

    public String getCard_regex() {
        return card_regex;
    }

    public void setCard_regex(String card_regex) {
        this.card_regex = card_regex;
    }

    public String getTransfer_regex() {
        return transfer_regex;
    }

    public void setTransfer_regex(String transfer_regex) {
        this.transfer_regex = transfer_regex;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * last_update_time is a String here, while BankInfo and BankServer keep theirs as long. Values
     * cannot be compared across these classes without conversion.
     */
    public String getLast_update_time() {
        return last_update_time;
    }

    public void setLast_update_time(String last_update_time) {
        this.last_update_time = last_update_time;
    }
}
