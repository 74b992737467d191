/*
 * Runs the animated scan screen: it binds to ScanService, starts an SMS scan, a mail scan or both
 * according to the "smsAndMail" extra, and turns each scan callback into arrow, circle and counter
 * animations. onCreate reads the intent extras, loads stored mail accounts for modes 1 and 3,
 * builds the views in init and binds the service; onServiceConnected then starts the first scan
 * two seconds after its animation begins. The ScanListener callbacks switch the screen between the
 * SMS and mail phases, update the counters r1, r2 and countnumber, and collect new cards into the
 * shared cards map. When scanning ends, endDataTrans slides the panels away and then either opens
 * a single-card screen or counts up the card total and calls startActivity, which picks the next
 * screen and finishes. The back key and the title-bar left button ask for confirmation before
 * taking that same exit.
 */
package cn.pelmevia.cardmanager.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import cn.pelmevia.cardmanager.Ka360Config;
import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.Ka360Toast;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.adapter.BillAll_ListAdapter;
import cn.pelmevia.cardmanager.bean.BillEmail;
import cn.pelmevia.cardmanager.bean.Card;
import cn.pelmevia.cardmanager.bean.MailHandlerInfo;
import cn.pelmevia.cardmanager.db.DBHelper;
import cn.pelmevia.cardmanager.listener.ScanListener;
import cn.pelmevia.cardmanager.service.ScanService;
import cn.pelmevia.cardmanager.service.ScanService.ScanBinder;
import cn.pelmevia.cardmanager.ui.home.AddCardManagerActivity;
import cn.pelmevia.cardmanager.ui.home.SingleCardShowActivity;
import cn.pelmevia.cardmanager.utils.ResourceUtils;
import cn.pelmevia.cardmanager.utils.StatisticsUtils;
import cn.pelmevia.cardmanager.utils.StringUtils;
import cn.pelmevia.cardmanager.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 账单数据显示效果动画 <br>
 */
@SuppressLint("HandlerLeak")
public class BillAllActivity extends Ka360Activity implements OnClickListener {

    // 邮件和短信扫描标识符
    private int smsAndMail = 0;
    // 邮件扫描和短信扫描的计数
    private int r1, r2;
    // 邮件扫描结束后显示的数量
    private int countnumber = 0;
    // 邮件扫描和短信扫描显示动画的时间
    private int smsStartOffset = 2000, cardStartOffset = 1 * 1000, mailStartOffset = 2 * 1000;
    /**
     * Filled from the "from" extra and compared with "AlermNotifyReciver" in endDataTrans and with
     * "WelcomeActivity" in startActivity to choose where the screen goes when it ends.
     */
    private String mailName = "";

    // 信用卡
    private HashMap<String, Card> cards = new HashMap<String, Card>();
    // 计数短信扫描智能识别的数据
    private TextView tv_sms, tv_sms_one, tv_sms_three;
    // 跳转递增画面
    private LinearLayout bill_data_left, bill_data_right;
    // 短信邮件箭头显示的位置
    private ImageView point_1, point_sms, point_2, point_mail;
    // 短信邮件到中间箭头的移动效果
    private ImageView point_animation_left_sms, point_animation_top_sms, point_animation_left_mail, point_animation_top_mail;
    // 短信邮件从中间到服务器箭头移动效果
    private ImageView point_animation_centre_sms, point_animation_centre_1_sms, point_animation_centre_mail, point_animation_centre_1_mail;
    // 中间静态圆(短信、邮件)
    private ImageView point_centre_sms, point_centre_mail;
    // 邮件扫描失败或成功列表展示
    private ArrayList<MailHandlerInfo> listMail = new ArrayList<MailHandlerInfo>(6);
    // 向数据库请求出来的邮件箱
    private List<BillEmail> listEmails;
    // 邮件服务器认证失败或者优衡异常提示
    private TextView bill_datas_sms, bill_data_left_title, bill_data_left_hint, bill_datas_mail, bill_data_right_title, bill_data_right_hint;
    // 跳转地址的公共进度条
    private RelativeLayout centre_rela, data_email;
    // 显示短信，邮件，卡信息
    private TextView sms_number, mail_number, card_number, billall_address;
    // 邮件扫描成功或者失败显示的列表
    private ListView billall_list;
    // 邮件扫描的适配器
    private BillAll_ListAdapter adapter;
    // 下面的红色区域
    private RelativeLayout down_re;
    /**
     * billall_top slides down in endDataTrans; bill_sms, billall_mail and billall_number are the
     * result cards revealed by setSMSNumber, ShowDataTrans and setCardnumber.
     */
    private RelativeLayout billall_top, bill_sms, billall_mail, billall_number;
    /**
     * A dimension read in init; it pushes the bottom area below the screen middle and shortens
     * lenght by the same amount.
     */
    private int down_top;
    /**
     * Equals height / 2 - down_top and is the base unit for every translation, split into 14ths,
     * 11ths or 15ths. For example, with height 1280 and down_top 40, lenght is 600, lenght / 14 is
     * 42 and lenght / 11 is 54 (integer division).
     */
    private int lenght;

    /**
     * Extra bottom margin added to the mail arrow's resting position, so it stops higher than the
     * SMS arrow at the same step.
     */
    private int data_distance;

    /**
     * Screen height in pixels from init; besides the layout margins, it decides whether the mail
     * list is capped at five rows (above 1000 px) or at three.
     */
    private int height;
    /**
     * Guards the single exit: both the confirm dialog and the delayed runnable in setCardnumber
     * set it to false before calling startActivity, so whichever runs first wins.
     */
    private boolean mailstate = true;
    /**
     * Values taken from the launching intent and forwarded unchanged to SingleCardShowActivity
     * when the screen was opened from the notification receiver.
     */
    private String num = null, bankname = null, month = null, billdate = null,
            simplename = null, uuid = null, day = null;
    /**
     * Defaults to 10 when the "billday" extra is absent.
     */
    private int billday;
    /**
     * Parsed from the string extra "bank_id"; it stays 0 when that extra is empty or missing and
     * is passed to every startEmailScan call.
     */
    private int bank_id;

    /**
     * Created as a field initializer on the main thread, so its messages and posted runnables run
     * there. The worker loops in setSMSNumber, setCardnumber and ShowDataTrans send what 0, 1 or 2
     * with the current count in obj.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // obj holds a boxed int, so String.valueOf gives its decimal text, such as
                    // "3".
                    sms_number.setText(String.valueOf(msg.obj));
                    break;
                case 1:
                    card_number.setText(String.valueOf(msg.obj));
                    break;
                case 2:
                    mail_number.setText(String.valueOf(msg.obj));
                    break;
            }
        }
    };
    // 邮件服务类
    private ScanBinder binder = null;
    /**
     * Holds the binder for the activity's lifetime; the scan is started from onServiceConnected
     * rather than onCreate because the binder only exists after the bind completes.
     */
    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // binder is null if the service disconnects before onServiceConnected ever ran, so the
            // stop calls are skipped in that case.
            if (binder != null) {
                binder.stopSmScan();
                binder.stopEmailScan();
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The listener is set before either scan is started below, so no result callback can
            // arrive without a receiver.
            binder = (ScanBinder) service;
            // 添加监听的方法
            binder.setScanListener(scanListener);

            // Modes 1 and 2 begin with SMS: the left panel gets SMS texts, the SMS arrow climbs,
            // the SMS circle starts after 1500 ms, and the scan itself starts 2000 ms later so the
            // animation is already running.
            if (smsAndMail == 1 || smsAndMail == 2) {
                leftRightAndSmsMail(bill_data_left_title, bill_data_left_hint,
                        bill_datas_mail, true);
                // Any leftover animation is removed first; otherwise startAnimation on the same
                // view would race with the old listeners that reset margins.
                point_sms.clearAnimation();
                bill_data_left.clearAnimation();
                executeOneAnimatinEnd(point_1, point_2, point_sms,
                        bill_data_left, 0, false);
                executeCenterScaleState(true, 1500);
                // 启动服务
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        binder.startSmScan();
                    }
                }, 2000);
            } else if (smsAndMail == 3) {
                // Mail-only mode starts nothing when no account is stored, because
                // listEmails.get(0) and the scan both need at least one entry.
                if (listEmails.size() > 0) {
                    leftRightAndSmsMail(bill_data_right_title,
                            bill_data_right_hint, bill_datas_sms, false);
                    // The right panel shows the first account's address while that account is
                    // scanned.
                    bill_datas_sms.setText(""
                            + listEmails.get(0).getEmail());
                    point_mail.clearAnimation();
                    bill_data_right.clearAnimation();
                    executeOneAnimatinEnd(point_1, point_2, point_mail,
                            bill_data_right, 0, true);
                    executeCenterScaleState(false, 1500);
                    // The same two-second delay as the SMS branch lets the mail arrow and circle
                    // animations start before results arrive.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // 启动服务
                            binder.startEmailScan(listEmails, bank_id, num);
                        }
                    }, 2000);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bill);
        findViewById(R.id.t_left).setVisibility(View.VISIBLE);
        findViewById(R.id.t_left).setOnClickListener(this);
        Button t_center = (Button) findViewById(R.id.t_center);
        t_center.setVisibility(View.VISIBLE);
        t_center.setText(R.string.scan_smsmail_anmiation);

        // Extras are read only when present; with none, smsAndMail stays 0, which matches neither
        // branch in onServiceConnected. With extras but no "smsAndMail" key it defaults to 1.
        if (getIntent().getExtras() != null) {
            smsAndMail = getIntent().getIntExtra("smsAndMail", 1);
            mailName = getIntent().getStringExtra("from");
            num = getIntent().getStringExtra("num");
            bankname = getIntent().getStringExtra("bankName");
            month = getIntent().getStringExtra("month");
            billdate = getIntent().getStringExtra("billdate");
            simplename = getIntent().getStringExtra("simplename");
            uuid = getIntent().getStringExtra("uuid");
            day = getIntent().getStringExtra("day");
            billday = getIntent().getIntExtra("billday", 10);
            String id = getIntent().getStringExtra("bank_id");
            // Only non-empty text is parsed; otherwise bank_id keeps its default of 0.
            if (StringUtils.isNotEmpty(id)) {
                bank_id = Integer.valueOf(id);
            }
        }
        // Mail accounts are loaded only for the modes that scan mail; mode 2 never loads them.
        if (smsAndMail == 1 || smsAndMail == 3) {
            // 查询数据库中得到所有邮箱(邮件分析是否全部完成或完成一个后使用)
            listEmails = DBHelper.getInstance(this).queryBillEmailsAll();
        }
        // Views must be found and placed before binding, because onServiceConnected immediately
        // animates them.
        init();
        Intent service = new Intent();
        service.setClass(this, ScanService.class);
        // BIND_AUTO_CREATE creates the service if it is not running; the matching unbindService is
        // in onDestroy.
        bindService(service, conn, BIND_AUTO_CREATE);
    }

    private void init() {
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Full display height in pixels; every vertical placement below derives from half of it.
        height = dm.heightPixels;
        // down_re
        down_re = (RelativeLayout) findViewById(R.id.down_re);
        down_top = (int) getResources().getDimension(
                R.dimen.billall_down_rela_top);
        RelativeLayout.LayoutParams down_layout = (LayoutParams) down_re
                .getLayoutParams();
        // Puts the bottom area just below the middle, for example 640 + 40 = 680 px from the top
        // on a 1280 px screen.
        down_layout.setMargins(0, height / 2 + down_top, 0, 0);
        // point_1 and point_2
        point_1 = (ImageView) findViewById(R.id.point_1);
        // The arrows start invisible; the animation start listeners make them visible when their
        // first move begins.
        point_1.setVisibility(View.INVISIBLE);
        point_2 = (ImageView) findViewById(R.id.point_2);
        point_2.setVisibility(View.INVISIBLE);
        // point_sms and point_mail
        point_sms = (ImageView) findViewById(R.id.point_sms);
        point_sms.setVisibility(View.INVISIBLE);
        point_mail = (ImageView) findViewById(R.id.point_mail);
        point_mail.setVisibility(View.INVISIBLE);
        // 显示短信格式错误
        bill_data_left = (LinearLayout) findViewById(R.id.bill_data_left);
        // GONE rather than INVISIBLE so the hidden panels take no space until an animation shows
        // them.
        bill_data_left.setVisibility(View.GONE);
        bill_datas_mail = (TextView) findViewById(R.id.bill_datas_mail);

        bill_data_left_title = (TextView) findViewById(R.id.bill_data_left_title);
        bill_data_left_hint = (TextView) findViewById(R.id.bill_data_left_hint);
        // data_left_right
        data_email = (RelativeLayout) findViewById(R.id.data_email);
        bill_data_right = (LinearLayout) findViewById(R.id.bill_data_right);
        bill_data_right.setVisibility(View.GONE);
        bill_data_right_title = (TextView) findViewById(R.id.bill_data_right_title);
        bill_data_right_hint = (TextView) findViewById(R.id.bill_data_right_hint);
        bill_datas_sms = (TextView) findViewById(R.id.bill_datas_sms);
        // Must run after down_top is read; every arrow offset later divides this value.
        lenght = height / 2 - down_top;

        // 中间大圆外层
        centre_rela = (RelativeLayout) findViewById(R.id.centre_rela);
        int centre_top = (int) getResources().getDimension(
                R.dimen.billall_centre_rela_top);
        RelativeLayout.LayoutParams centre_layout = (LayoutParams) centre_rela
                .getLayoutParams();
        // The centre block is raised above the middle by the dimension billall_centre_rela_top,
        // the mirror of the bottom area's placement.
        centre_layout.setMargins(0, height / 2 - centre_top, 0, 0);
        // 静态白色圆
        ImageView point_centre = (ImageView) findViewById(R.id.point_centre);
        Animation scale_point_centre = AnimationUtils.loadAnimation(this,
                R.anim.billall_scale_c);
        // The white circle plays its scale animation once, 200 ms after the layout appears.
        scale_point_centre.setStartOffset(200);
        point_centre.startAnimation(scale_point_centre);
        // 静态黑圆(短信)
        point_centre_sms = (ImageView) findViewById(R.id.point_centre_sms);
        point_centre_sms.setVisibility(View.INVISIBLE);
        // 静态黑圆未闪烁(短信)
        point_animation_centre_sms = (ImageView) findViewById(R.id.point_animation_centre_sms);
        point_animation_centre_sms.setVisibility(View.INVISIBLE);
        // 静态黑圆闪烁(短信)
        point_animation_centre_1_sms = (ImageView) findViewById(R.id.point_animation_centre_1_sms);
        point_animation_centre_1_sms.setVisibility(View.INVISIBLE);
        // 内部转动圆
        point_animation_left_sms = (ImageView) findViewById(R.id.point_animation_left_sms);
        point_animation_left_sms.setVisibility(View.INVISIBLE);
        point_animation_top_sms = (ImageView) findViewById(R.id.point_animation_top_sms);
        point_animation_top_sms.setVisibility(View.INVISIBLE);
        // 旋转白色圆
        point_centre_mail = (ImageView) findViewById(R.id.point_centre_mail);
        point_centre_mail.setVisibility(View.INVISIBLE);
        point_animation_centre_mail = (ImageView) findViewById(R.id.point_animation_centre_mail);
        point_animation_centre_mail.setVisibility(View.INVISIBLE);

        point_animation_centre_1_mail = (ImageView) findViewById(R.id.point_animation_centre_1_mail);
        point_animation_centre_1_mail.setVisibility(View.INVISIBLE);

        point_animation_left_mail = (ImageView) findViewById(R.id.point_animation_left_mail);
        point_animation_left_mail.setVisibility(View.INVISIBLE);
        point_animation_top_mail = (ImageView) findViewById(R.id.point_animation_top_mail);
        point_animation_top_mail.setVisibility(View.INVISIBLE);
        // 页面跳转layout
        billall_top = (RelativeLayout) findViewById(R.id.billall_top);
        // 短信卡片
        bill_sms = (RelativeLayout) findViewById(R.id.billall_sms);
        // 邮件卡片
        billall_mail = (RelativeLayout) findViewById(R.id.billall_mail);
        // 短信邮件总合
        billall_number = (RelativeLayout) findViewById(R.id.billall_number);
        // 弹跳
        sms_number = (TextView) findViewById(R.id.sms_number);
        mail_number = (TextView) findViewById(R.id.mail_number);
        card_number = (TextView) findViewById(R.id.card_number);
        billall_address = (TextView) findViewById(R.id.billall_address);

        billall_list = (ListView) findViewById(R.id.billall_list);
        // The adapter is given the same listMail instance, so mailScanResult only needs to add to
        // it and call notifyDataSetChanged.
        adapter = new BillAll_ListAdapter(this, listMail);
        billall_list.setAdapter(adapter);

        tv_sms_one = (TextView) findViewById(R.id.tv_sms_one);
        tv_sms_three = (TextView) findViewById(R.id.tv_sms_three);
        tv_sms = (TextView) findViewById(R.id.tv_sms);
        data_distance = (int) getResources().getDimension(
                R.dimen.billall_data_bottom_mail);
    }

    // 扫描监听回调
    private ScanListener scanListener = new ScanListener() {
        @Override
        public void mailScanAccountFinishResult(int index,
                                                HashMap<String, Card> cards) {
            // The account whose scan just finished; index is its position in listEmails.
            BillEmail billEmail = listEmails.get(index);//当前这个的
            String id = String.valueOf(billEmail.getId());

            // The data panel, both circle groups and all arrows are stopped before deciding
            // whether another account follows.
            HideParseData();
            clearScaleAnimation();
            clearPointAnimation();

            // When accounts remain, the panel is shifted to the side chosen by the next index's
            // parity and shows that account's address; with three accounts, finishing index 0
            // moves to index 1 and a right margin.
            if (listEmails.size() - 1 > index) {

                DataLeftAndRight(index + 1);

                bill_datas_sms.setText(""
                        + listEmails.get(index + 1)
                        .getEmail());

            } else if (listEmails.size() - 1 == index) {

                // For the last account the mail count card is revealed; when no bill mail was
                // found (r2 is 0) mailStartOffset drops to 0, so the closing transition in
                // mailScanFinishResult starts after 700 ms instead of 2700.
                clearScaleAnimation();
                if (r2 == 0) {
                    mailStartOffset = 0;
                }
                ShowDataTrans(billall_mail, 0);
            }

        }

        @Override
        public void mailScanOneResult(final int index, final int count) {
            // The account logged in, so its type is written as 0; a failed login gets its state from
            // mailAuthenticationResult instead.
            DBHelper.getInstance(BillAllActivity.this).updateEmailtype(String.valueOf(listEmails.get(index).getId()), 0);
            // Posted because the view changes must run on the main thread's queue.
            handler.post(new Runnable() {
                @Override
                public void run() {

                    clearPointAnimation();
                    parseDataShow(false);
                    // Index 0 was already animated by onServiceConnected or smScanFinishResult;
                    // for later accounts the arrow and panel are reset to margin 0, the list is
                    // emptied so it shows only this account's subjects, and the climb is replayed.
                    if (index > 0) {
                        point_mail.setVisibility(View.INVISIBLE);
                        bill_data_right.setVisibility(View.INVISIBLE);
                        setPointLocation(point_mail, 0);
                        setDataLocation(bill_data_right, 0, 0, 0);
                        listMail.clear();
                        startTwoAnimation(point_1, point_2, point_mail, bill_data_right);
                        executeCenterScaleState(false, 1800);
                    }
                    // The address line names the account being read, for every index.
                    billall_address.setVisibility(View.VISIBLE);
                    billall_address.setText(listEmails.get(index).getEmail());

                }
            });

        }

        @Override
        public void mailScanResult(int index, final Card card, final int state,
                                   final String subject) {

            // The list height is fixed once it reaches five rows on screens taller than 1000 px,
            // or three rows otherwise, before the next subject is added, so the list scrolls
            // instead of growing.
            if (height > 1000) {
                if (listMail.size() == 5) {
                    Ka360Helper.setListViewHeightBasedOnChildren(billall_list);
                }
            } else {
                if (listMail.size() == 3) {
                    Ka360Helper.setListViewHeightBasedOnChildren(billall_list, 3);
                }
            }

            // Only state 0 counts as a bill mail: it adds the subject to the list and raises r2,
            // which later drives the mail counter and the bankSmsCount extra.
            if (state == 0) {
                listMail.add(new MailHandlerInfo(subject));
                r2++;
            }

            adapter.notifyDataSetChanged();
            // Scrolls to the newest entry so the latest subject stays visible.
            billall_list.setSelection(listMail.size() - 1);
        }

        @Override
        public void smScanResult(Card card, int state) {
            // The text is set to r1 before the increment, so the first matched message shows 0.
            // Cards are keyed by card number, so a repeated number replaces the earlier card while
            // r1 still grows.
            if (state == 0) {
                tv_sms.setText("" + r1++);
                cards.put(card.getC_num(), card);
            }
        }

        @Override
        public void smScanOneResult(final int size) {
            // All runnables below are posted without delay, so they run back to back in post
            // order: first the data panel switches to SMS mode.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    clearPointAnimation();
                    parseDataShow(true);
                }
            });

            // One runnable per message counts the red number from 1 to size; with size 3 the text
            // shows 1, 2, 3.
            for (int i = 0; i < size; i++) {
                final int temp = i;
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        tv_sms_one
                                .setText(ResourceUtils.getStrResource(getApplicationContext(), R.string.scan_to));
                        tv_sms.setTextColor(Color.RED);
                        tv_sms.setText(temp + 1 + "");
                        tv_sms_three
                                .setText(ResourceUtils.getStrResource(getApplicationContext(), R.string.tiao_bank_sms));
                    }
                });
            }
            // Posted last, so after the count finishes the number resets to 0 with the parsed-out
            // texts.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    tv_sms_one.setText(ResourceUtils.getStrResource(getApplicationContext(), R.string.parse_out));
                    tv_sms.setTextColor(Color.RED);
                    tv_sms.setText("0");
                    tv_sms_three
                            .setText(ResourceUtils.getStrResource(getApplicationContext(), R.string.tiao_bank_jz_sms));
                }
            });
        }

        @Override
        public void smScanFinishResult(HashMap<String, Card> cards) {

            // Ends the SMS phase visually and reveals the SMS count card, whose counter runs to
            // r1.
            HideParseData();
            clearScaleAnimation();
            setSMSNumber();
            // Counts cards whose number is not "0" and that are not already known; these cards
            // were added to the field map by smScanResult, so only the count is kept here. The
            // parameter hides the field of the same name.
            int newCardCount = 0;
            Iterator<String> it = cards.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                Card card = cards.get(key);
                if (!"0".equals(card.getC_num())) {
                    if (!card.isExistCard()) {
                        newCardCount++;
                    }
                }
            }
            // Assigned rather than added, since this is the first phase; mailScanFinishResult adds
            // its own new cards to it.
            countnumber = newCardCount;
            // With no matched messages the SMS counter has nothing to show, so the transition
            // offset falls to 600 ms.
            if (r1 == 0) {
                smsStartOffset = 0;
            }
            if (smsAndMail == 2) {
                endDataTrans(billall_top, (smsStartOffset + 600));
            }
            // In mode 1 with stored accounts the mail scan starts two seconds later, while the
            // posted runnable switches the screen to the mail panel, the first address and the
            // mail circle at once. Every other case ends the screen.
            if (smsAndMail == 1 && listEmails.size() > 0) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        binder.startEmailScan(listEmails,
                                bank_id, num);
                    }
                }, 2000);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        clearPointSmsMail();
                        parseDataShow(false);
                        bill_datas_sms.setText(""
                                + listEmails.get(0).getEmail());
                        startTwoAnimation(point_1, point_2, point_mail, bill_data_right);
                        executeCenterScaleState(false, 1800);
                    }
                });
            } else {
                endDataTrans(billall_top, (smsStartOffset + 600));
            }
        }


        // Ends the mail phase; every callback path that scanned mail finishes here.
        @Override
        public void mailScanFinishResult(HashMap<String, Card> cards) {
            HideParseData();
            clearScaleAnimation();
            int newCardCount = 0;
            Iterator<String> it = cards.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                Card card = cards.get(key);
                // Only new cards with a real number are added to the field map, keyed by card
                // number, so a card already found by SMS keeps its SMS entry.
                if (!"0".equals(card.getC_num())) {
                    if (!card.isExistCard()) {
                        newCardCount++;
                        BillAllActivity.this.cards.put(card.getC_num(), card);
                    }
                }
            }
            // Adds to the SMS total; for example, 2 new cards from SMS and 3 from mail show 5.
            countnumber = countnumber + newCardCount;
            card_number.setText(countnumber + "");
            // The offset is 2700 ms normally, or 700 ms when mailScanAccountFinishResult set
            // mailStartOffset to 0.
            endDataTrans(billall_top, (mailStartOffset + 700));
        }

        // Stores the login outcome for that account so the database reflects failed logins;
        // successful ones are written as 0 in mailScanOneResult.
        @Override
        public void mailAuthenticationResult(int index, int state) {
            String id = String.valueOf(listEmails.get(index).getId());
            DBHelper.getInstance(BillAllActivity.this).updateEmailtype(id, state);
        }

    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The title-bar left button gives the same confirmation as the back key.
            case R.id.t_left:
                showCommonListDialog(getResources().getString(R.string.billall_keyback));
                break;
        }
    }

    // 清空箭头dongh
    public void clearPointAnimation() {
        // Each animation is cleared only when one is attached; afterwards the data arrows and
        // panels are hidden, while point_1 and point_2 keep their visibility.
        if (point_1.getAnimation() != null) {
            point_1.clearAnimation();
        }
        if (point_2.getAnimation() != null) {
            point_2.clearAnimation();
        }
        if (point_sms.getAnimation() != null) {
            point_sms.clearAnimation();
        }
        if (point_mail.getAnimation() != null) {
            point_mail.clearAnimation();
        }
        if (bill_data_left.getAnimation() != null) {
            bill_data_left.clearAnimation();
        }
        if (bill_data_right.getAnimation() != null) {
            bill_data_right.clearAnimation();
        }
        point_sms.setVisibility(View.GONE);
        point_mail.setVisibility(View.GONE);
        bill_data_left.setVisibility(View.GONE);
        bill_data_right.setVisibility(View.GONE);
    }

    /**
     * Clears every arrow, panel and panel text without changing visibility; callers that need them
     * hidden also call clearPointAnimation.
     */
    private void clearPointSmsMail() {
        point_1.clearAnimation();
        point_2.clearAnimation();
        point_sms.clearAnimation();
        point_mail.clearAnimation();
        bill_data_left.clearAnimation();
        bill_data_right.clearAnimation();
        bill_datas_mail.clearAnimation();
        bill_data_left_title.clearAnimation();
        bill_data_left_hint.clearAnimation();
        bill_data_right_title.clearAnimation();
        bill_data_right_hint.clearAnimation();
        bill_datas_sms.clearAnimation();
    }

    /**
     * Turns a finished upward translation into a real bottom margin, so clearing the animation
     * does not snap the view back; the parameter hides the lenght field.
     */
    public void setPointLocation(View view, int lenght) {
        RelativeLayout.LayoutParams point = (RelativeLayout.LayoutParams) view
                .getLayoutParams();
        point.setMargins(0, 0, 0, lenght);
        view.setLayoutParams(point);
        view.clearAnimation();
    }

    /**
     * Same idea as setPointLocation but with a top margin; endDataTrans uses it to pin billall_top
     * where its slide ended.
     */
    public void setLayoutLocation(View view, int lenght) {
        RelativeLayout.LayoutParams point = (RelativeLayout.LayoutParams) view
                .getLayoutParams();
        point.setMargins(0, lenght, 0, 0);
        view.setLayoutParams(point);
        view.clearAnimation();
    }

    /**
     * The top margin is always 0; bottom carries the vertical position and left or right carry the
     * side offset.
     */
    public void setDataLocation(LinearLayout layout, int left, int right,
                                int bottom) {
        RelativeLayout.LayoutParams data = (LayoutParams) layout
                .getLayoutParams();
        data.setMargins(left, 0, right, bottom);
        layout.setLayoutParams(data);
        layout.clearAnimation();
    }

    private void executeTranAlphAnimation(final ImageView view,
                                          final LinearLayout layout) {
        // Fades out while rising lenght / 11 (54 px when lenght is 600); on end both views return
        // to margin 0, are hidden, and all arrow animations are cleared.
        int duration = 500;
        AnimationSet set = new AnimationSet(true);
        AlphaAnimation an = new AlphaAnimation(1f, 0f);
        an.setDuration(duration);
        an.setFillAfter(true);
        set.addAnimation(an);
        TranslateAnimation an_tran = new TranslateAnimation(0, 0, 0, -(lenght / 11));
        an_tran.setDuration(duration);
        an_tran.setFillAfter(true);
        set.addAnimation(an_tran);
        view.setAnimation(set);
        layout.setAnimation(set);
        set.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setPointLocation(view, 0);
                setDataLocation(layout, 0, 0, 0);
                view.setVisibility(View.GONE);
                layout.setVisibility(View.GONE);
                clearPointSmsMail();
                clearPointAnimation();

            }
        });
    }

    /**
     * 数据箭头结束滑动到邮件总和上
     *
     * @param data
     * @param layout
     */
    private void executeOneAnimatinEnd(final ImageView point1,
                                       final ImageView point2, final ImageView data,
                                       final LinearLayout layout, int startOffset, final boolean state) {
        // Three chains run in parallel after startOffset. With lenght 600: point1 rises 168 to
        // margin 168, then 84 more to 252; point2 rises 42, then 84 to 126; data and layout rise
        // 270, settle there, rise 162 to 432, fade out, and reset to 0.
        final TranslateAnimation an_point_1_3 = new TranslateAnimation(0, 0,
                0, -(lenght / 14) * 4);
        // fillAfter keeps the arrow at its end point until the end listener replaces the
        // translation with a margin.
        an_point_1_3.setFillAfter(true);
        an_point_1_3.setDuration(500);
        an_point_1_3.setStartOffset(startOffset);
        // 2的箭头从高点移动到随后1的箭头结束的位臵
        final TranslateAnimation an_point_2_3 = new TranslateAnimation(0, 0,
                0, -(lenght / 14) * 1);
        an_point_2_3.setFillAfter(true);
        an_point_2_3.setDuration(500);
        an_point_2_3.setStartOffset(startOffset);
        // data从高点移动到低点2结束的位臵
        final TranslateAnimation an_point_mail_1_2 = new TranslateAnimation(0,
                0, 0, -((lenght / 11) * 5));
        // No fillAfter here; the end listener immediately applies the same distance as a margin.
        an_point_mail_1_2.setStartOffset(startOffset);
        an_point_mail_1_2.setDuration(500);

        point1.startAnimation(an_point_1_3);
        point2.startAnimation(an_point_2_3);
        data.startAnimation(an_point_mail_1_2);
        layout.startAnimation(an_point_mail_1_2);

        // The listeners are set in the same main-thread pass as startAnimation, before the first
        // frame, so the start callbacks still fire and make the hidden views visible.
        an_point_1_3.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

                point1.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            // 1结束当前动画后，移动从低点移动到高点
            @Override
            public void onAnimationEnd(Animation animation) {

                // 4 × lenght / 14, the distance just travelled, becomes the margin before the
                // second leg begins.
                setPointLocation(point1, (lenght / 14) * 4);
                point1.clearAnimation();
                // TRAN_1_4
                final TranslateAnimation an_point_1_4 = new TranslateAnimation(
                        0, 0, 0, -(lenght / 14) * 2);
                an_point_1_4.setDuration(500);
                an_point_1_4.setFillAfter(true);
                point1.startAnimation(an_point_1_4);
                an_point_1_4.setAnimationListener(new AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        // Resting place after both legs: 4 + 2 = 6 fourteenths.
                        setPointLocation(point1, (lenght / 14) * 6);
                        point1.clearAnimation();
                    }
                });
            }
        });
        an_point_2_3.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                point2.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            // 2结束当前动画后，移动从低点移动到高点
            @Override
            public void onAnimationEnd(Animation animation) {

                // Margin equal to point2's first leg of one fourteenth.
                setPointLocation(point2, (lenght / 14) * 1);
                point2.clearAnimation();
                // TRAN_2_4
                final TranslateAnimation an_point_2_4 = new TranslateAnimation(
                        0, 0, 0, -(lenght / 14) * 2);
                an_point_2_4.setFillAfter(true);
                an_point_2_4.setDuration(500);
                point2.startAnimation(an_point_2_4);
                an_point_2_4.setAnimationListener(new AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        // Resting place three fourteenths up; point2's chain also clears all
                        // data-arrow animations when it finishes.
                        setPointLocation(point2, (lenght / 14) * 3);
                        point2.clearAnimation();
                        clearPointSmsMail();
                    }
                });

            }
        });

        an_point_mail_1_2.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                data.setVisibility(View.VISIBLE);
                layout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            // 低点的data结束当前动画后，从低点移动到高点
            @Override
            public void onAnimationEnd(Animation animation) {

                // The mail side (state true) adds data_distance to the arrow's margin; the panel
                // itself always uses five elevenths.
                if (state) {
                    setPointLocation(data, (lenght / 11 * 5) + data_distance);
                } else {
                    setPointLocation(data, (lenght / 11 * 5));
                }
                setDataLocation(layout, 0, 0, (lenght / 11) * 5);
                data.clearAnimation();
                layout.clearAnimation();

                // Second leg of three elevenths, so the total reaches eight elevenths.
                final TranslateAnimation an_point_mail_1_3 = new TranslateAnimation(
                        0, 0, 0, -((lenght / 11) * 3));
                an_point_mail_1_3.setDuration(500);
                data.startAnimation(an_point_mail_1_3);
                layout.startAnimation(an_point_mail_1_3);

                an_point_mail_1_3.setAnimationListener(new AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (state) {
                            setPointLocation(data, (lenght / 11 * 8) + data_distance);

                        } else {
                            setPointLocation(data, (lenght / 11 * 8));
                        }
                        setDataLocation(layout, 0, 0, (lenght / 11) * 8);
                        data.clearAnimation();
                        layout.clearAnimation();
                        // 完成动画并向上输出透明
                        Animation anim = new AlphaAnimation(1f, 0f);
                        anim.setDuration(500);
                        data.startAnimation(anim);
                        layout.startAnimation(anim);
                        anim.setAnimationListener(new AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {

                                data.setVisibility(View.GONE);
                                layout.setVisibility(View.GONE);
                                setPointLocation(data, 0);
                                setDataLocation(layout, 0, 0, 0);
                                data.clearAnimation();
                                layout.clearAnimation();
                            }
                        });
                    }
                });
            }
        });
    }

    private void executeCenterScaleState(boolean state, int startOffset) {
        // true shows the SMS circle group and hides the mail group; false does the reverse, so
        // only one group is visible at a time.
        if (state) {
            findViewById(R.id.centre_mail).setVisibility(View.GONE);
            findViewById(R.id.centre_sms).setVisibility(View.VISIBLE);
            executeCenterScale(point_centre_sms, point_animation_left_sms,
                    point_animation_top_sms, point_animation_centre_sms,
                    point_animation_centre_1_sms, startOffset);
        } else {
            findViewById(R.id.centre_mail).setVisibility(View.VISIBLE);
            findViewById(R.id.centre_sms).setVisibility(View.GONE);
            executeCenterScale(point_centre_mail, point_animation_left_mail,
                    point_animation_top_mail, point_animation_centre_mail,
                    point_animation_centre_1_mail, startOffset);
        }
    }

    private void executeCenterScale(final ImageView center,
                                    final ImageView center_left, final ImageView center_top,
                                    final ImageView large_center, final ImageView large_center_1,
                                    int startOffset) {
        // The static circle fades in after startOffset; when that ends, large_center pulses (alpha
        // 0.5 to 1 and scale from 0 around its centre, repeating) and large_center_1 scales in
        // once over 700 ms.
        int duration = 500;
        center.setVisibility(View.VISIBLE);
        // 渐显
        Animation center_sms = new AlphaAnimation(0f, 1f);
        center_sms.setDuration(duration);
        center_sms.setStartOffset(startOffset);
        center.startAnimation(center_sms);
        center_sms.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                AnimationSet set = new AnimationSet(true);
                Animation an = new AlphaAnimation(0.5f, 1f);
                an.setDuration(500);
                set.addAnimation(an);
                Animation an1 = new ScaleAnimation(0, 1, 0, 1,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                an1.setDuration(500);
                set.addAnimation(an1);
                set.setRepeatCount(Animation.INFINITE);
                large_center.startAnimation(set);
                ScaleAnimation scale = new ScaleAnimation(0, 1, 0, 1,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                scale.setDuration(700);
                large_center_1.startAnimation(scale);

                // The rotating pair is shown and started from the pulse set's end callback.
                set.setAnimationListener(new AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        center_left.setVisibility(View.VISIBLE);
                        center_top.setVisibility(View.VISIBLE);
                        // The two inner circles turn in opposite directions, one turn per 700 ms
                        // at constant speed, until clearScaleAnimation clears them.
                        RotateAnimation ro = new RotateAnimation(0, 360,
                                Animation.RELATIVE_TO_SELF, 0.5f,
                                Animation.RELATIVE_TO_SELF, 0.5f);
                        ro.setDuration(700);
                        ro.setInterpolator(new LinearInterpolator());
                        ro.setRepeatCount(Animation.INFINITE);
                        center_left.startAnimation(ro);
                        RotateAnimation ro_top = new RotateAnimation(0, -360,
                                Animation.RELATIVE_TO_SELF, 0.5f,
                                Animation.RELATIVE_TO_SELF, 0.5f);
                        ro_top.setDuration(700);
                        ro_top.setInterpolator(new LinearInterpolator());
                        ro_top.setRepeatCount(Animation.INFINITE);
                        center_top.startAnimation(ro_top);
                    }
                });
            }
        });

    }

    private void parseDataShow(boolean state) {
        // true shows the SMS count row and hides the address and list; false shows the mail
        // address and subject list instead.
        findViewById(R.id.billall_data).setVisibility(View.VISIBLE);
        if (state) {
            findViewById(R.id.sms_data).setVisibility(View.VISIBLE);
            billall_address.setVisibility(View.GONE);
            billall_list.setVisibility(View.GONE);
        } else {
            findViewById(R.id.sms_data).setVisibility(View.GONE);
            billall_address.setVisibility(View.VISIBLE);
            billall_list.setVisibility(View.VISIBLE);
        }
    }

    private void HideParseData() {
        // Hides the whole data panel, whichever mode it was in.
        findViewById(R.id.billall_data).setVisibility(View.GONE);
    }

    /**
     * 效果消失
     */
    private void clearScaleAnimation() {
        // Stops every circle animation in both groups, but hides only the rotating pairs; the
        // static circles keep their visibility.
        if (point_centre_sms.getAnimation() != null) {
            point_centre_sms.clearAnimation();
        }
        if (point_animation_left_sms.getAnimation() != null) {
            point_animation_left_sms.clearAnimation();
        }
        if (point_animation_top_sms.getAnimation() != null) {
            point_animation_top_sms.clearAnimation();
        }
        if (point_animation_centre_sms.getAnimation() != null) {
            point_animation_centre_sms.clearAnimation();
        }
        if (point_animation_centre_1_sms.getAnimation() != null) {
            point_animation_centre_1_sms.clearAnimation();
        }
        if (point_centre_mail.getAnimation() != null) {
            point_centre_mail.clearAnimation();
        }
        if (point_animation_left_mail.getAnimation() != null) {
            point_animation_left_mail.clearAnimation();
        }
        if (point_animation_top_mail.getAnimation() != null) {
            point_animation_top_mail.clearAnimation();
        }
        if (point_animation_centre_mail.getAnimation() != null) {
            point_animation_centre_mail.clearAnimation();
        }
        if (point_animation_centre_1_mail.getAnimation() != null) {
            point_animation_centre_1_mail.clearAnimation();
        }
        point_animation_left_sms.setVisibility(View.GONE);
        point_animation_top_sms.setVisibility(View.GONE);
        point_animation_left_mail.setVisibility(View.GONE);
        point_animation_top_mail.setVisibility(View.GONE);
    }

    /**
     * 短信邮件文本显示
     *
     * @param title
     * @param hint
     * @param data
     * @param state
     */
    private void leftRightAndSmsMail(TextView title, TextView hint,
                                     TextView data, boolean state) {
        // true fills the SMS texts and colours the data text red; false shows the mail title with
        // a loading text. Callers pass the panel's TextViews as listed in the field comments.
        if (state) {
            title.setVisibility(View.GONE);
            hint.setVisibility(View.VISIBLE);
            hint.setText(getResources().getString(R.string.bill_sms_show_form));
            data.setText(getResources().getString(R.string.bill_sms_show_data));
            data.setTextColor(Color.RED);
        } else {
            title.setVisibility(View.VISIBLE);
            title.setText(getResources().getString(R.string.bill_mail_show));
            hint.setText(getResources().getString(R.string.bill_mail_show_form));
            data.setText(getResources().getString(R.string.data_to_loading));
        }
    }

    /**
     * 顶部布局下移，中间与底部区域淡出并下移，结束后跳转
     *
     * @param layout
     * @param startOffset
     */
    private void endDataTrans(final RelativeLayout layout, int startOffset) {
        AnimationSet set;
        // The top layout slides down lenght - 6 × down_top over one second; with lenght 600 and
        // down_top 40 that is 360 px.
        Animation animation = new TranslateAnimation(0, 0, 0, lenght
                - (down_top * 6));
        animation.setFillAfter(true);
        animation.setStartOffset(startOffset);
        animation.setDuration(1000);
        layout.startAnimation(animation);

        // One shared set fades the centre and bottom areas while moving them down lenght over two
        // seconds, both starting after the same offset.
        set = new AnimationSet(true);
        int duration = 2000;
        Animation animations = new AlphaAnimation(1f, 0);
        animations.setFillAfter(true);
        animations.setStartOffset(startOffset);
        animations.setDuration(duration);
        set.addAnimation(animations);
        Animation animations1 = new TranslateAnimation(0, 0, 0, lenght);
        animations1.setFillAfter(true);
        animations1.setStartOffset(startOffset);
        animations1.setDuration(duration);
        set.addAnimation(animations1);
        centre_rela.startAnimation(set);
        down_re.startAnimation(set);
        down_re.setVisibility(View.GONE);
        centre_rela.setVisibility(View.GONE);
        set.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Pins the top layout where the slide ended so the pinned margin holds after the
                // animation.
                setLayoutLocation(layout, lenght - (down_top * 6));
                // When opened from the notification receiver, the single-card screen opens two
                // seconds later with the forwarded extras; that path neither counts cards nor
                // finishes this screen.
                if (StringUtils.isNotEmpty(mailName) && mailName.equals("AlermNotifyReciver")) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(
                                    BillAllActivity.this,
                                    SingleCardShowActivity.class);
                            intent.putExtra("bankName", bankname);
                            intent.putExtra("month", month);
                            intent.putExtra("num", num);
                            intent.putExtra("bank_id", bank_id);
                            intent.putExtra("billdate", billdate);
                            intent.putExtra("simplename", simplename);
                            intent.putExtra("uuid", uuid);
                            intent.putExtra("day", day);
                            intent.putExtra("billday", billday);
                            startActivity(intent);
                        }
                    }, 2000);
                } else {
                    // Every other launch reveals the card count card, which counts up from 0 and
                    // then leaves through startActivity.
                    setCardnumber(0, countnumber);
                }
            }
        });
    }

    /**
     * 数据两边过度动画
     */
    private void DataLeftAndRight(int index) {
        // Even indexes set a left margin and odd ones a right margin; setMargins resets all four
        // sides, so the other side returns to 0. Index 1 moves the panel right, index 2 moves it
        // left.
        RelativeLayout.LayoutParams params = (LayoutParams) data_email.getLayoutParams();
        int distance = (int) getResources().getDimension(
                R.dimen.billall_data_show);
        if ((index) % 2 == 0) {
            params.setMargins(distance, 0, 0, 0);
        } else if ((index) % 2 == 1) {
            params.setMargins(0, 0, distance, 0);
        }
        data_email.setLayoutParams(params);
        data_email.clearAnimation();
        point_mail.clearAnimation();
    }

    /**
     * 两个箭头向上移动
     */
    private void startTwoAnimation(final ImageView point1, final ImageView point2, final ImageView data, final LinearLayout layout) {
        // Replays the climb for a later account. point1 rises seven fourteenths, drops to 0, then
        // climbs 4 and 2 to rest at 6; point2 rises nine, drops, then climbs 1 and 2 to rest at 3,
        // while data and layout climb 5 and 3 elevenths, fade and reset.
        clearScaleAnimation();
        TranslateAnimation tan_1_4 = new TranslateAnimation(0, 0, 0, -(lenght / 14) * 7);
        tan_1_4.setDuration(400);
        TranslateAnimation tan_2_4 = new TranslateAnimation(0, 0, 0, -(lenght / 14) * 9);
        tan_2_4.setDuration(400);
        point1.startAnimation(tan_1_4);
        point2.startAnimation(tan_2_4);

        tan_1_4.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                point1.clearAnimation();
                setPointLocation(point1, 0);
                TranslateAnimation tan_1_5 = new TranslateAnimation(0, 0, 0, -(lenght / 14) * 4);
                tan_1_5.setDuration(700);
                point1.startAnimation(tan_1_5);
                tan_1_5.setAnimationListener(new AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        point1.clearAnimation();
                        setPointLocation(point1, (lenght / 14) * 4);
                        TranslateAnimation tan_1_6 = new TranslateAnimation(0, 0, 0, -(lenght / 14) * 2);
                        tan_1_6.setDuration(500);
                        point1.startAnimation(tan_1_6);
                        tan_1_6.setAnimationListener(new AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                setPointLocation(point1, (lenght / 14) * 6);
                                point1.clearAnimation();
                            }
                        });
                    }
                });
            }
        });

        tan_2_4.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                point2.clearAnimation();
                setPointLocation(point2, 0);
                TranslateAnimation tan_2_5 = new TranslateAnimation(0, 0, 0, -(lenght / 14) * 1);
                tan_2_5.setDuration(700);
                // Starts with point2's second leg so the mail arrow and panel move in step with
                // it; the arrow always gets data_distance on this path.
                TranslateAnimation tran_data_4 = new TranslateAnimation(0, 0, 0, -(lenght / 11) * 5);
                tran_data_4.setDuration(700);
                point2.startAnimation(tan_2_5);
                data.startAnimation(tran_data_4);
                layout.startAnimation(tran_data_4);
                tan_2_5.setAnimationListener(new AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        data.setVisibility(View.VISIBLE);
                        layout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        point2.clearAnimation();
                        data.clearAnimation();
                        layout.clearAnimation();
                        setPointLocation(point2, (lenght / 14) * 1);
                        setPointLocation(data, (lenght / 11 * 5) + data_distance);
                        setDataLocation(layout, 0, 0, (lenght / 11) * 5);
                        TranslateAnimation tan_2_6 = new TranslateAnimation(0, 0, 0, -(lenght / 14) * 2);
                        tan_2_6.setDuration(500);
                        point2.startAnimation(tan_2_6);
                        TranslateAnimation tan_data_5 = new TranslateAnimation(0, 0, 0, -(lenght / 11 * 3));
                        tan_data_5.setDuration(500);
                        data.startAnimation(tan_data_5);
                        layout.startAnimation(tan_data_5);
                        tan_2_6.setAnimationListener(new AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                point2.clearAnimation();
                                setPointLocation(point2, (lenght / 14) * 3);

                            }
                        });
                        tan_data_5.setAnimationListener(new AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                data.clearAnimation();
                                layout.clearAnimation();
                                setPointLocation(data, (lenght / 11 * 8) + data_distance);
                                setDataLocation(layout, 0, 0, (lenght / 11) * 8);
                                Animation anim = new AlphaAnimation(1f, 0f);
                                anim.setDuration(500);
                                data.startAnimation(anim);
                                layout.startAnimation(anim);
                                anim.setAnimationListener(new AnimationListener() {

                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        setPointLocation(data, 0);
                                        setDataLocation(layout, 0, 0, 0);
                                        data.setVisibility(View.GONE);
                                        layout.setVisibility(View.GONE);
                                        data.clearAnimation();
                                        layout.clearAnimation();
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops the scans this mode started; mail scanning was started only when at least one
        // account was stored.
        if (smsAndMail == 1 || smsAndMail == 2) {
            binder.stopSmScan();
        }
        if ((smsAndMail == 1 || smsAndMail == 3)) {
            if (listEmails.size() > 0) {
                binder.stopEmailScan();
            }
        }
        // Unbinding matches the bindService call in onCreate.
        unbindService(conn);
        super.onDestroy();
    }

    private void setSMSNumber() {
        // Reveals the SMS card, then a pool thread counts from 0 to r1, sending each value to the
        // handler as what 0.
        bill_sms.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils
                .loadAnimation(this, R.anim.transfer_login);
        bill_sms.startAnimation(anim);
        anim.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ThreadPoolUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (r1 != 0) {
                            // The division is integer, so Math.round has no effect; with r1 = 3
                            // each step waits 666 ms, and the inclusive loop sends four values, 0
                            // to 3, over about 2.7 s.
                            int time = Math.round(smsStartOffset / r1);
                            for (int i = 0; i <= r1; i++) {
                                final int temp = i;
                                handler.obtainMessage(0, temp).sendToTarget();
                                long l = time;
                                try {
                                    Thread.sleep(l);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * The parameter hides the field and receives its current value; with countnumber 0 no count
     * messages are sent and the text keeps its layout value.
     */
    private void setCardnumber(int startOffset, final int countnumber) {
        billall_number.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils
                .loadAnimation(this, R.anim.transfer_login);
        anim.setStartOffset(startOffset);
        billall_number.startAnimation(anim);
        anim.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ThreadPoolUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (countnumber > 0) {
                            // With cardStartOffset 1000 and 4 cards each step waits 250 ms,
                            // sending 0 to 4.
                            int time = Math.round(cardStartOffset / countnumber);
                            for (int i = 0; i <= countnumber; i++) {
                                final int temp = i;
                                handler.obtainMessage(1, temp).sendToTarget();
                                long l = time;
                                try {
                                    Thread.sleep(l);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // The flag is checked before posting and again inside the delayed
                        // runnable, because the dialog may trigger the exit during those two
                        // seconds.
                        if (mailstate) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (mailstate) {
                                        mailstate = false;
                                        startActivity();
                                    }
                                }
                            }, 2000);
                        }
                    }
                });
            }
        });
    }

    /**
     * 设置邮箱数字
     *
     * @param layout
     * @param startOffset
     */
    private void ShowDataTrans(final RelativeLayout layout, int startOffset) {
        // Reveals the mail count card and counts r2 the same way as the SMS card, sending what 2;
        // with r2 = 4 and mailStartOffset 2000 each step waits 500 ms.
        layout.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils
                .loadAnimation(this, R.anim.transfer_login);
        anim.setStartOffset(startOffset);
        layout.startAnimation(anim);
        anim.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ThreadPoolUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (r2 != 0) {
                            int time = Math.round(mailStartOffset / r2);
                            for (int i = 0; i <= r2; i++) {
                                final int temp = i;
                                handler.obtainMessage(2, temp).sendToTarget();
                                long l = time;
                                try {
                                    Thread.sleep(l);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Scan服务时第一个移动
     *
     * @param point1
     * @param point2
     */
    private void executeStartOne(final ImageView point1, final ImageView point2) {
        // point1 rises seven fourteenths and point2 rises nine fifteenths over one second; each
        // then takes a margin and rises five fifteenths more before resetting to margin 0.
        final TranslateAnimation an_point_1 = new TranslateAnimation(0, 0, 0, -(lenght / 14) * 7);
        an_point_1.setDuration(1000);
        point1.startAnimation(an_point_1);
        final TranslateAnimation an_point_2 = new TranslateAnimation(0, 0, 0, -(lenght / 15) * 9);
        an_point_2.setDuration(1000);
        point2.startAnimation(an_point_2);
        an_point_1.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setPointLocation(point1, (lenght / 15) * 11);
                TranslateAnimation an_point_1_2 = new TranslateAnimation(0, 0, 0, -(lenght / 15) * 5);
                an_point_1_2.setDuration(500);
                point1.startAnimation(an_point_1_2);
                an_point_1_2.setAnimationListener(new AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        setPointLocation(point1, 0);
                    }
                });
            }
        });
        an_point_2.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setPointLocation(point2, (lenght / 15) * 9);
                TranslateAnimation an_point_2_2 = new TranslateAnimation(0, 0, 0, -(lenght / 15) * 5);
                an_point_2_2.setDuration(500);
                point2.startAnimation(an_point_2_2);
                an_point_2_2.setAnimationListener(new AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        setPointLocation(point2, 0);
                    }
                });

            }
        });
    }

    private void startActivity() {
        // Records an event with the scan mode and the number of cards found before leaving.
        StatisticsUtils.onEvent(this, String.valueOf(1), String.valueOf(4),
                String.valueOf(smsAndMail), String.valueOf(cards.size()));
        Intent intent = new Intent();
        // Any collected card leads to the add-card screen, carrying the map and r1 + r2 as the
        // bank message count.
        if (cards.size() > 0) {
            Ka360Config.editorCardManager(this, "scan", String.valueOf(0));
            intent.setClass(this, AddCardManagerActivity.class);
            intent.putExtra("cards", cards);
            intent.putExtra("bankSmsCount", r1 + r2);
            startActivity(intent);
        } else {
            // With no cards, a launch from the welcome screen goes straight to the main frame;
            // other launches show a toast and open the frame on its home tab.
            if ("WelcomeActivity".equals(mailName)) {
                Ka360Config.editorCardManager(this, "scan", String.valueOf(0));
                intent.setClass(this, FrameActivity.class);
                startActivity(intent);
            } else {
                Ka360Toast.toast(
                        getApplicationContext(),
                        ResourceUtils.getStrResource(getApplicationContext(),
                                R.string.mail_update_new));
                intent.setClass(this, FrameActivity.class);
                intent.putExtra("selectHome", true);
                intent.putExtra("current_index", R.id.tabs_home_tv);
                startActivity(intent);
            }

        }
        // Every path finishes this screen, so back navigation does not return to the scan.
        finish();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Back is consumed and replaced by the confirmation dialog; other keys keep their default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showCommonListDialog(getResources().getString(R.string.billall_keyback));
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    private void showCommonListDialog(String msg) {
        // The content view is set on the window after show(), so the custom exit layout replaces
        // the default dialog content.
        final AlertDialog mShowCancelDialog = new AlertDialog.Builder(this).create();
        mShowCancelDialog.show();
        Window window = mShowCancelDialog.getWindow();
        window.setContentView(R.layout.dialog_exit);
        Button cancle_btn = (Button) window.findViewById(R.id.cancle_btn);
        Button ok_btn = (Button) window.findViewById(R.id.ok_btn);
        TextView mytxt = (TextView) window.findViewById(R.id.mytxt);
        mytxt.setText(msg);
        cancle_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mShowCancelDialog.cancel();
            }
        });

        ok_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mShowCancelDialog.cancel();
                // Clearing the flag first stops the delayed exit in setCardnumber from calling
                // startActivity a second time.
                mailstate = false;
                startActivity();
            }
        });
    }
}
