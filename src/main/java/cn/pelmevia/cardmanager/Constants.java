/*
 * Shared static values used across the app: intent and preference keys, integer codes for card
 * kinds, record kinds, data providers, read states, activity request codes and option values.
 * Several fields are `static` but not `final` (for example NO_UPDATE, CURRENT_HOME_CARD,
 * ceremaOption, the password codes, TRANS_TYPE_1/2 and SZ_BILL), so any code can reassign them and
 * every other reader then sees the new value.
 */
package cn.pelmevia.cardmanager;

public class Constants {
    public final static String ALERMNOTIFYRECIVER = "AlermNotifyReciver";
    public final static String MESSAGENOTIFYRECIVER = "MessageNotifyReciver";
    public final static String BLAME_BANK_SMS = "BLAME_BANK_SMS";
    public final static String ACCOUNT_TRANSFER_HISTORY = "ACCOUNT_TRANSFER_HISTORY";

    public final static int C_BRAND = 3;//银行信用卡头在c_brand磁盘位置
    public final static int JJK = 0;//借记卡
    public final static int XYK = 1;//信用卡
    public final static int OK = 0;//聚宝盆爬虫返回的0成功
    /**
     * Not final, so an assignment anywhere changes this marker for the whole process.
     */
    public static String NO_UPDATE = "nu";//认证不能刷新的
    public static String NO_LOGO = "nl";//没有LOGO显示不出来的
    public final static int PAGESIZE = 20;//分页每页大小
    public final static String CHANGE_FLAG = "changeFlag";//返回结果里改了什么
    public final static int STATUS_MODIFY_USER_INFO = 1;//改了个人信息

    /**
     * TEL/SMS reuse the values 0 and 1, as JJK/XYK do, so a bare int means nothing without knowing
     * which group it came from.
     */
    public final static int TEL = 0;//通话记录
    public final static int SMS = 1;//短信记录

    public final static int DATA_PROVIDER_CARD = 0;
    public final static int DATA_PROVIDER_SMS = 1;
    public final static int DATA_PROVIDER_BANKBILL = 2;
    public final static int DATA_PROVIDER_SYSMSG = 3;
    public final static int DATA_PROVIDER_ARTICLE = 4;
    public final static int DATA_PROVIDER_DATA = 5;
    public final static int DATA_PROVIDER_TRANSFER = 6;

    public final static int system_unread = 0;//系统未读
    public final static int system_read = 1;//系统已读


    /**
     * The four read states are 0, 1, 3 and 4 and existsms is 5, so all five are distinct and can
     * be told apart in one column.
     */
    public static final int discern_unread = 0;//可识别的未读
    public static final int discern_read = 3;//可识别的已读

    public static final int undiscern_unread = 1;//待识别的未读
    public static final int undiscern_read = 4;//待识别的已读

    public static final int existsms = 5;//网页版部分还原状态

    public static final int feedback = 2;//反馈数据接口ID

    /**
     * Mutable, unlike ALERMNOTIFYRECIVER_HOME_CARD (40) below, so its current value depends on
     * whatever code last assigned it.
     */
    public static int CURRENT_HOME_CARD = 30;
    public static final int ALERMNOTIFYRECIVER_HOME_CARD = 40;

    public final static int MAIL_TYPE_0 = 0;
    public final static int MAIL_TYPE_1 = 1;
    public final static int MAIL_TYPE_2 = 2;


    public final static int CODE_4 = 4;
    public final static int CODE_11 = 11;

    /**
     * The four password codes (100, 110, 119, 120) are distinct, so one result handler can switch
     * on them, but they are not final and can be reassigned at runtime.
     */
    public static int CHANGE_PASSWORD = 110;
    public static int CLOSE_PASSWORD = 119;
    public static int SET_PASSWORD = 120;
    public static int VERIFY_PASSWORD = 100;


    /**
     * The request codes in this class (5001–5003, 3210, 1200–1500, 1600–2000) do not overlap, so
     * one onActivityResult can tell the callers apart.
     */
    public final static int CARD_BAG_REQUEST_CODE = 5001;
    public final static int ADD_CARD_REQUEST_CODE = 5002;
    public final static int SEND_CARD_REQUEST_CODE = 5003;
    public final static int HAND_SORT = 3210;

    /**
     * MOUTH_DAY_WORD and BILLDAY_AFTER_DAY_WORD below are the labels for codes 0 and 1, and
     * REPAY_AHEAD_OF_TIME (3) has no matching label here.
     */
    public final static int MOUTH_DAY = 0;//每月固定日期
    public final static int BILLDAY_AFTER_DAY = 1;//账单日后固定天数
    public final static int REPAY_AHEAD_OF_TIME = 3;//还款日前登记时间
    public static int ceremaOption = 3;//3秒启动
    public final static String MOUTH_DAY_WORD = "每月固定日期";//每月固定日期
    public final static String BILLDAY_AFTER_DAY_WORD = "账单日后固定天数";//账单日后固定天数

    public final static String PU_CARD = "普卡";//普卡

    //页面跳转标记
    public final static int copy_requestCode = 1200;
    public final static int recover_requestCode = 1300;
    public final static int destory_requestCode = 1400;
    public final static int transfer_history = 1500;//转账记录

    public final static int NEW_CARD_OK = 0;//正式用户
    public final static int NEW_CARD_NO = 1;//新用户


    public final static int Pelmevia_lottery = 1600;
    public final static int Pelmevia_auth = 1700;
    public final static int Pelmevia_auth_transfer = 1800;
    public final static int Pelmevia_haitao = 1900;
    public final static int Pelmevia_snatch = 2000;

    /**
     * TRANS_TYPE_1 and TRANS_TYPE_2 are static but not final, so reassigning either one changes
     * how every caller labels a transfer.
     */
    public static int TRANS_TYPE_1  = 1;/*转入*/
    public static int TRANS_TYPE_2  = 2;/*转出*/

    public static String AddCardWindowString = "AddCardWindowActivity";


    public static int SZ_BILL = 0;
    public static int LS_BILL = 1;
}
