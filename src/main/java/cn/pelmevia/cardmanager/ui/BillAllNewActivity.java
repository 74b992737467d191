/*
 * Runs a progress screen that gathers bill data from up to three kinds of source picked by the
 * caller: phone SMS, one or more mailboxes, and online bank accounts known by session id. onCreate
 * reads the sources from the intent and gives each one a bubble and a bottom label. It then starts
 * the bubbles one after another and binds ScanService, whose connection starts the SMS and mail
 * scans, a five-minute bank timeout and a polling task. Scan callbacks, bank push messages, bubble
 * results and polls all lead to ScanResultCallback.onResult. Once no source is outstanding,
 * onResult imports each finished bank account's data on a worker thread, then plays a merge
 * animation whose end opens the result page. The shared flags finished and animating keep that
 * last step and the navigation to one run, while the exit dialog and onDestroy tear down the
 * binder, handler tasks and animations.
 */
package cn.pelmevia.cardmanager.ui;

import android.app.AlertDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelmevia.cardmanager.UserSession;
import cn.pelmevia.cardmanager.Ka360Exception;
import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.model.AccountTaskResult;
import cn.pelmevia.cardmanager.model.BankBill;
import cn.pelmevia.cardmanager.model.BaseMessage;
import cn.pelmevia.cardmanager.bean.BillEmail;
import cn.pelmevia.cardmanager.bean.Card;
import cn.pelmevia.cardmanager.db.BankManager;
import cn.pelmevia.cardmanager.model.CardInfo;
import cn.pelmevia.cardmanager.listener.PushListener;
import cn.pelmevia.cardmanager.listener.ResultCallback;
import cn.pelmevia.cardmanager.listener.ScanListener;
import cn.pelmevia.cardmanager.net.ApiClient;
import cn.pelmevia.cardmanager.utils.BitmapUtil;
import cn.pelmevia.cardmanager.utils.L;
import cn.pelmevia.cardmanager.utils.ResourceUtils;
import cn.pelmevia.cardmanager.utils.ThreadPoolUtils;
import cn.pelmevia.cardmanager.service.ScanService;
import cn.pelmevia.cardmanager.ui.home.BillResultActivity;
import cn.pelmevia.cardmanager.widget.BezierInterpolator;
import cn.pelmevia.cardmanager.widget.RoundAnimView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class BillAllNewActivity extends Ka360Activity implements View.OnClickListener, PushListener {

    // ===== UI Views =====
    private RelativeLayout rootLayout;
    /**
     * Holds the bubble views; findIdleBubble, findBubbleByMsgId and animateChild all walk its
     * children in index order, so child order decides which bubble each source gets and the order
     * in which bubbles start.
     */
    FrameLayout animContainer;
    /**
     * Hidden until the final import finishes; then shown to host the three merge images.
     */
    RelativeLayout mergeLayout;
    private ImageView mergeImage1;
    private ImageView mergeImage2;
    private ImageView mergeImage3;
    /**
     * Hidden at start; BubbleAnimEndListener.onEnd makes it visible.
     */
    TextView indicateText;
    /**
     * Holds one ProgressTextView per source, all aligned to the bottom; a label is reused once it
     * is back in STATE_IDLE.
     */
    RelativeLayout labelLayout;

    /**
     * The five bubbles declared in the layout and placed by setupBubbles; bubbles beyond five are
     * built in code by initViews.
     */
    private RoundAnimView roundAnim1;
    private RoundAnimView roundAnim2;
    private RoundAnimView roundAnim3;
    private RoundAnimView roundAnim4;
    private RoundAnimView roundAnim5;

    private Button leftButton;
    private Button centerButton;

    // ===== Data sources =====
    boolean hasSms;
    /**
     * hasSms, hasMail and hasWy come from the launching intent and default to false; when hasMail
     * is true the intent must also carry billEmails, and hasWy needs listBanks, since both lists
     * are read without a null check.
     */
    boolean hasMail;
    boolean hasWy;
    /**
     * Mailboxes in intent order; ScanResultCallback uses the same index into this list for its
     * mail callbacks and its mailFailed flags.
     */
    ArrayList<BillEmail> emails;
    ArrayList<BankBill> banks;
    /**
     * Given in dp here; initViews replaces it with Ka360Helper.dip2px of that value once, so after
     * startup it is in pixels and initViews must not run twice.
     */
    int itemHeight = 50;
    /**
     * Number of sources: one for SMS if present, plus one per mailbox and one per bank account; it
     * sets how many bubbles and labels exist. Example: SMS, two mailboxes and three banks give 6.
     */
    int totalCount = 0;

    // ===== Scan & data tracking =====
    List<BankBill> doneBanks = new ArrayList<BankBill>();
    /**
     * These lists go to the result page; they are created lazily and stay null when nothing lands
     * in them. doneBanks above collects bank accounts whose data is ready to import.
     */
    ArrayList<BankBill> wyErrorList;
    ArrayList<BillEmail> emailErrorList;
    ArrayList<BankBill> wyTimeoutList;
    /**
     * Bills found: SMS and mail results with consumBill 0 each add one, and the final import adds
     * what importData returns; zero makes gotoResult send null cards and finishScanning skip the
     * result page.
     */
    int accountCount;
    /**
     * Once true, onPushMessage ignores pushes, onResult returns at once, and MergeAnimListener2
     * does not navigate.
     */
    boolean finished = false;
    private String from;

    /**
     * Labels that have shown a result, appended by BubbleAnimEndListener; a label that is reused
     * is appended again.
     */
    List<ProgressTextView> textViews = new ArrayList<>();
    private AnimatorSet animatorSet;

    private int screenWidth;
    private int screenHeight;

    /**
     * Cards found so far, keyed by card number, so the same card from SMS and mail is stored once;
     * onResult's final step replaces the map with the imported copy.
     */
    HashMap<String, CardInfo> cards = new HashMap<>();

    // ===== Animation state =====
    ScanService.ScanBinder scanBinder = null;
    boolean running = true;
    boolean paused = false;
    /**
     * Bank accounts still waiting for a push result. It is null when there is no bank source, and
     * onResult counts that as nothing pending; the overall timeout empties it.
     */
    ArrayList<BankBill> pendingBanks;

    // ===== Animation timing =====
    private long delayMillis;  // 延迟毫秒
    /**
     * The most recently posted DelayedAnimTask, kept so finishScanning and onDestroy can remove it
     * from the handler.
     */
    Runnable delayRunnable;

    // ===== Colors configuration =====
    boolean noSms = true;
    /**
     * noSms and noMail are the inverses of hasSms and hasMail, set in onCreate; onPushMessage uses
     * them to spot a bank-only scan.
     */
    boolean noMail = true;
    /**
     * Set when onResult starts the final import; it blocks a second import and stops
     * DelayedAnimTask from rescheduling.
     */
    boolean animating = false;
    /**
     * Ten bubble colors; initViews gives extra bubble i (5 to 9) color i directly and a random one
     * when i is 10 or more.
     */
    int[] roundColors = {
            R.color.billallnew_round_1,
            R.color.billallnew_round_2,
            R.color.billallnew_round_3,
            R.color.billallnew_round_4,
            R.color.billallnew_round_5,
            R.color.billallnew_round_6,
            R.color.billallnew_round_7,
            R.color.billallnew_round_8,
            R.color.billallnew_round_9,
            R.color.billallnew_round_10,
    };
    /**
     * Posted at most once, by scheduleOverallTimeout, and removed on finish or destroy.
     */
    Runnable overallTimeout;
    /**
     * Set when the user chooses stop in the exit dialog.
     */
    boolean cancelled = false;

    // ===== Handler & Callback =====
    Handler handler = new MainHandler(this);

    /**
     * Assigned here and never cleared, so onDestroy unbinds it.
     */
    private ServiceConnection scanConnection = new ScanConnection(
            BillAllNewActivity.this);

    /**
     * One shared listener, given to every bubble a source claims.
     */
    private RoundAnimView.AnimEndListener animEndListener = new BubbleAnimEndListener(this);

    /**
     * Also passed to ScanService as its ScanListener, so scan results and completion checks share
     * the smsDone and mailDone flags.
     */
    ResultCallback resultCallback = new ScanResultCallback(this);

    // ========= 生命周期 =========

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read only when present; without them every source flag stays false and
        // totalCount is 0. The first poll then finds everything done, imports nothing and goes
        // straight to the merge animation and the result page.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_all);
        if (getIntent().getExtras() != null) {
            from = getIntent().getStringExtra("from");
            this.hasSms = getIntent().getBooleanExtra("hasSms", false);
            this.hasMail = getIntent().getBooleanExtra("hasMail", false);
            this.hasWy = getIntent().getBooleanExtra("hasWy", false);
            if (hasSms) {
                totalCount++;
                noSms = false;
            }
            if (hasMail) {
                noMail = false;
                // Each mailbox from the intent counts as one source.
                this.emails = (ArrayList<BillEmail>) getIntent()
                        .getSerializableExtra("billEmails");
                totalCount += emails.size();
            }
            if (hasWy) {
                this.banks = (ArrayList<BankBill>) getIntent()
                        .getSerializableExtra("listBanks");
                // pendingBanks starts as a copy of every bank account. Accounts already done (type
                // 1) or failed (type 2) are then removed, so only the ones still waiting for a
                // result remain.
                pendingBanks = new ArrayList<BankBill>();
                pendingBanks.addAll(banks);
                for (int i = 0; i < banks.size(); i++) {
                    BankBill bankBill = banks.get(i);
                    if (bankBill.getProgress() == 1) {
                        doneBanks.add(bankBill);
                    } else if (bankBill.getProgress() == 2) {
                        if (wyErrorList == null) {
                            wyErrorList = new ArrayList<>();
                        }
                        wyErrorList.add(bankBill);
                    }
                }
                pendingBanks.removeAll(doneBanks);
                if (wyErrorList != null) {
                    pendingBanks.removeAll(wyErrorList);
                }
                // Every bank account counts toward totalCount, including those already done or
                // failed, because each still gets a bubble.
                totalCount += banks.size();
            }
        }
        // Order matters: initViews builds the extra bubbles and converts itemHeight, setupBubbles
        // claims bubbles by state, and only then can startAnimationChain walk the claimed
        // children.
        initViews();
        setupBubbles();
        startAnimationChain();

        Intent i = new Intent();
        i.setClass(this, ScanService.class);
        // Scanning and polling begin only in ScanConnection.onServiceConnected, so nothing runs
        // until the bind completes.
        bindService(i, scanConnection, Service.BIND_AUTO_CREATE);
    }

    /**
     * init views
     *
     */
    private void initViews() {
        itemHeight = Ka360Helper.dip2px(getApplicationContext(), itemHeight);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Display width and height in pixels; every bubble position and the merge image width are
        // fractions of these.
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        leftButton = (Button) findViewById(R.id.t_left);
        centerButton = (Button) findViewById(R.id.t_center);
        this.leftButton.setVisibility(View.VISIBLE);
        this.centerButton.setVisibility(View.VISIBLE);
        this.centerButton.setText("数据获取中");
        this.leftButton.setOnClickListener(this);
        rootLayout = (RelativeLayout) findViewById(R.id.rl_bill_all_root);
        animContainer = (FrameLayout) findViewById(R.id.fl_bill_all);
        mergeLayout = (RelativeLayout) findViewById(R.id.rl_bill_base_merge);
        mergeImage1 = (ImageView) findViewById(R.id.iv_bill_base_merge1);
        mergeImage2 = (ImageView) findViewById(R.id.iv_bill_base_merge2);
        mergeImage3 = (ImageView) findViewById(R.id.iv_bill_base_merge3);
        mergeLayout.setVisibility(View.GONE);
        // circle init
        roundAnim1 = (RoundAnimView) findViewById(R.id.rav_bill_all_1);
        roundAnim2 = (RoundAnimView) findViewById(R.id.rav_bill_all_2);
        roundAnim3 = (RoundAnimView) findViewById(R.id.rav_bill_all_3);
        roundAnim4 = (RoundAnimView) findViewById(R.id.rav_bill_all_4);
        roundAnim5 = (RoundAnimView) findViewById(R.id.rav_bill_all_5);
        // Extra bubbles are centred at random within 25–75% of the width and 15–50% of the height.
        // Example at 1080×1920: x is nextInt(541)+270, so 270–810, and y is nextInt(673)+288, so
        // 288–960.
        float min = 0.15F * screenHeight;
        float max = 0.5F * screenHeight;
        float min1 = 0.25F * screenWidth;
        float max1 = 0.75F * screenWidth;
        // Extra bubbles exist only with more than five sources; with six, one is added for i = 5
        // and colored roundColors[5].
        if (totalCount > 5) {
            // more than 5 child...
            for (int i = 5; i < totalCount; i++) {
                RoundAnimView roundAnimView = new RoundAnimView(
                        BillAllNewActivity.this);
                Random rnd = new Random();
                float y = rnd.nextInt((int) (max - min + 1)) + min;
                roundAnimView.setCenter(
                        rnd.nextInt((int) (max1 - min1 + 1)) + min1, y);
                if (i >= 10) {
                    // colors
                    roundAnimView.setColor(ResourceUtils.getColor(
                            BillAllNewActivity.this, roundColors[rnd.nextInt(10)]));
                } else {
                    roundAnimView.setColor(ResourceUtils.getColor(
                            BillAllNewActivity.this, roundColors[i]));
                }
                roundAnimView.setSizes(
                        Ka360Helper.dip2px(BillAllNewActivity.this, 55.0F),
                        Ka360Helper.dip2px(BillAllNewActivity.this, 70.0F));
                animContainer.addView(roundAnimView);
                // Added hidden; it shows only if setupBubbles hands it to a source and makes it
                // visible.
                roundAnimView.setVisibility(View.GONE);
            }
        }
        indicateText = (TextView) findViewById(R.id.tv_bill_base_indicate);
        indicateText.setVisibility(View.GONE);
        labelLayout = (RelativeLayout) findViewById(R.id.rl_bill_all_label);
    }

    /**
     * setup bubbles
     *
     */
    private void setupBubbles() {
        // Fixed places for the first five bubbles as fractions of the screen, for example bubble 1
        // at (w/2, 0.3h); all start hidden and become visible only when a source claims them
        // below.
        roundAnim1.setCenter((float) (screenWidth / 2),
                screenHeight * 0.3F);
        roundAnim1.setColor(ResourceUtils.getColor(BillAllNewActivity.this,
                R.color.billallnew_round_1));
        roundAnim1.setSizes(Ka360Helper.dip2px(BillAllNewActivity.this, 70.0F),
                Ka360Helper.dip2px(BillAllNewActivity.this, 100.0F));
        roundAnim1.setVisibility(View.GONE);
        roundAnim2.setCenter(screenWidth * 0.75F,
                screenHeight * 0.22F);
        roundAnim2.setColor(ResourceUtils.getColor(BillAllNewActivity.this,
                R.color.billallnew_round_2));
        roundAnim2.setSizes(Ka360Helper.dip2px(BillAllNewActivity.this, 65.0F),
                Ka360Helper.dip2px(BillAllNewActivity.this, 90.0F));
        roundAnim2.setVisibility(View.GONE);
        roundAnim3.setCenter(screenWidth * 0.25F,
                screenHeight * 0.15F);
        roundAnim3.setColor(ResourceUtils.getColor(BillAllNewActivity.this,
                R.color.billallnew_round_3));
        roundAnim3.setSizes(Ka360Helper.dip2px(BillAllNewActivity.this, 55.0F),
                Ka360Helper.dip2px(BillAllNewActivity.this, 80.0F));
        roundAnim3.setVisibility(View.GONE);
        roundAnim4.setCenter(screenWidth * 0.35F,
                screenHeight * 0.5F);
        roundAnim4.setColor(ResourceUtils.getColor(BillAllNewActivity.this,
                R.color.billallnew_round_4));
        roundAnim4.setSizes(Ka360Helper.dip2px(BillAllNewActivity.this, 60.0F),
                Ka360Helper.dip2px(BillAllNewActivity.this, 90.0F));
        roundAnim4.setVisibility(View.GONE);
        roundAnim5.setCenter(screenWidth * 0.65F,
                screenHeight * 0.45F);
        roundAnim5.setColor(ResourceUtils.getColor(BillAllNewActivity.this,
                R.color.billallnew_round_5));
        roundAnim5.setSizes(Ka360Helper.dip2px(BillAllNewActivity.this, 55.0F),
                Ka360Helper.dip2px(BillAllNewActivity.this, 85.0F));
        roundAnim5.setVisibility(View.GONE);

        // text
        for (int i = 0; i < totalCount; i++) {
            // One label per source; each starts idle and hidden, and they all sit on the parent's
            // bottom edge, showing only while their height animates up.
            ProgressTextView textView = new ProgressTextView(
                    BillAllNewActivity.this);
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            textView.setPadding(0, 20, 0, 0);
            textView.setState(ProgressTextView.STATE_IDLE);
            textView.setVisibility(View.GONE);
            RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            rlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            labelLayout.addView(textView, rlParams);
        }

        // sms
        if (hasSms) {
            // findIdleBubble returns the first child in state 0, and setting a non-zero state
            // right after marks it taken, so each source gets its own bubble; when none is idle
            // the source gets no bubble.
            RoundAnimView roundAnimView = findIdleBubble();
            if (roundAnimView != null) {
                roundAnimView.setVisibility(View.VISIBLE);
                roundAnimView.setMessages("手机短信", "");
                // State 1 marks the SMS bubble; animateChild starts a scan animation for it, and
                // msgId "sms" tags it.
                roundAnimView.setState(1);
                roundAnimView.setMsgId("sms");
                roundAnimView.refreshViews();
                roundAnimView.setAnimEndListener(animEndListener);
            }
        }
        // email
        if (hasMail) {
            for (int i = 0; i < emails.size(); i++) {
                RoundAnimView roundAnimView = findIdleBubble();
                if (roundAnimView != null) {
                    roundAnimView.setVisibility(View.VISIBLE);
                    String email = emails.get(i).getEmail();
                    roundAnimView.setMsgId(email);
                    String[] split = email.split("@");
                    String name = split[0];
                    String address = split[1];
                    if (name.length() > 9) {
                        name = name.substring(0, 3) + "***"
                                + name.substring(name.length() - 3);
                    }
                    String[] split2 = address.split("\\.");
                    String str = split2[0];
                    if ("vip".equals(str) || "mail".equals(str)
                            || str.contains("pop")) {
                        str = split2[1] + "邮箱";
                    } else {
                        str = str + "邮箱";
                    }
                    roundAnimView.setMessages(str, name);
                    // State 2 marks a mailbox bubble; its msgId is the full address so
                    // mailScanAccountFinishResult can find it.
                    roundAnimView.setState(2);
                    roundAnimView.setAnimEndListener(animEndListener);
                }
            }
        }
        // online bank accounts
        if (hasWy) {
            for (int i = 0; i < banks.size(); i++) {
                RoundAnimView roundAnimView = findIdleBubble();
                if (roundAnimView != null) {
                    roundAnimView.setVisibility(View.VISIBLE);
                    BankBill bankBill = banks.get(i);
                    String number = bankBill.getCardNumber();
                    // Numbers over 11 characters keep their first and last four. Example:
                    // "1234567812345678" shows as "1234***5678".
                    if (number.length() > 11) {
                        number = number.substring(0, 4) + "***"
                                + number.substring(number.length() - 4);
                    }
                    roundAnimView.setMessages("网银账号", number);
                    roundAnimView.setState(3);
                    // The bubble is tagged with the account's session id, so onPushMessage can find it
                    // again by the id that comes back with the result.
                    roundAnimView.setMsgId(bankBill.getSessionId());
                    roundAnimView.setAnimEndListener(animEndListener);
                }
            }
        }
    }

    // ===== 动画链路编排 =====
    private void startAnimationChain() {
        // Only the first bubble starts here; each later one is started through the listener its
        // predecessor registers.
        animateChild(0);
    }

    // ===== 动画 step1 =====
    private void animateChild(final int index) {
        // animate child one by one.
        if (index < animContainer.getChildCount()) {
            // An index past the last child ends the chain. The child's state picks its start
            // animation, and states outside 1 to 3 start nothing. The registered listener's
            // onStart calls animateChild(index + 1), so each bubble sets off the next instead of
            // all starting together.
            final RoundAnimView childAt = (RoundAnimView) animContainer
                    .getChildAt(index);
            if (childAt != null) {
                childAt.refreshViews();
                switch (childAt.getState()) {
                    case 1:
                        childAt.startScan();
                        break;
                    case 2:
                        childAt.showLoggingIn();
                        break;
                    case 3:
                        childAt.startLogin();
                        break;
                }
                childAt.setAnimStartListener(new AnimStartListener(BillAllNewActivity.this, index + 1));
            }
        }
    }

    /**
     * Fills the three merge images, sizes them, then plays each image's fade-in in turn and each
     * one's fade-out, 500 ms apiece and about three seconds in all; MergeAnimListener2 then opens
     * the result page. Alpha is zeroed first so no image shows before its turn.
     */
    final void startMergeAnimation() {
        mergeImage1.setImageBitmap(BitmapUtil.decodeBitmap(BillAllNewActivity.this, R.drawable.bill_base_merge1));
        mergeImage2.setImageBitmap(BitmapUtil.decodeBitmap(BillAllNewActivity.this, R.drawable.bill_base_merge2));
        mergeImage3.setImageBitmap(BitmapUtil.decodeBitmap(BillAllNewActivity.this, R.drawable.bill_base_merge3));

        layoutMergeImage(mergeImage1);
        layoutMergeImage(mergeImage2);
        layoutMergeImage(mergeImage3);

        mergeImage1.setAlpha(0);
        mergeImage2.setAlpha(0);
        mergeImage3.setAlpha(0);

        ObjectAnimator mi1in = this.createMergeAnimator(mergeImage1, 1, 1);
        ObjectAnimator mi2in = this.createMergeAnimator(mergeImage2, 1, 2);
        ObjectAnimator mi3in = this.createMergeAnimator(mergeImage3, 1, 3);

        ObjectAnimator mi1out = this.createMergeAnimator(mergeImage1, 2, 1);
        ObjectAnimator mi2out = this.createMergeAnimator(mergeImage2, 2, 2);
        ObjectAnimator mi3out = this.createMergeAnimator(mergeImage3, 2, 3);

        animatorSet = new AnimatorSet();
        // The six run in listed order: images 1, 2 and 3 appear, then 1, 2 and 3 vanish.
        animatorSet.playSequentially(mi1in, mi2in, mi3in, mi1out, mi2out, mi3out);
        animatorSet.start();
        // Added right after start on the same thread, before any animator can finish, so the end
        // callback is still delivered.
        animatorSet.addListener(new MergeAnimListener2(this));
    }

    /**
     * 停止动画
     */
    private void stopAnimations() {
        // Cancels the merge set and drops the reference, so a second call cancels nothing more.
        running = false;
        paused = false;
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet = null;
        }
    }

    /**
     * create merge anim
     *
     */
    private ObjectAnimator createMergeAnimator(View view, int inOrOut, int order) {
        // inOrOut 1 fades from 0 to 255 while moving 20 px left and 30 px down; 2 fades back out
        // while carrying on the same motion from where 1 ended. Order n shifts the start 20(n-1)
        // right and 30(n-1) up. Example, order 3: in goes x 40→20 and y -60→-30; out goes x 20→0
        // and y -30→0. Any other inOrOut gives a 500 ms animator that changes nothing.
        ObjectAnimator oa = null;
        int alphaFrom = 0;
        int alphaTo = 0;
        int xFrom = 0;
        int xTo = 0;
        int yFrom = 0;
        int yTo = 0;
        if (inOrOut == 1) {
            xFrom = 0 + (order - 1) * 20;
            xTo = 0 + (order - 1) * 20 - 20;
            yFrom = 0 - (order - 1) * 30;
            yTo = 0 - (order - 1) * 30 + 30;
            alphaFrom = 0;
            alphaTo = 255;
        } else if (inOrOut == 2) {
            xFrom = 0 + (order - 1) * 20 - 20;
            xTo = 0 + (order - 1) * 20 - 40;
            yFrom = 0 - (order - 1) * 30 + 30;
            yTo = 0 - (order - 1) * 30 + 60;
            alphaFrom = 255;
            alphaTo = 0;
        }
        oa = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("translationX", xFrom, xTo),
                PropertyValuesHolder.ofFloat("translationY", yFrom, yTo),
                PropertyValuesHolder.ofInt("alpha", alphaFrom, alphaTo));
        oa.setDuration(500);
        return oa;
    }

    /**
     * layout merge image
     *
     */
    private void layoutMergeImage(ImageView imageView) {
        // Measuring with UNSPECIFIED gives the image's natural size, and its height-to-width ratio
        // sets the new height. Example: screen width 1080 gives width 702, and a 400×200 image
        // gives ratio 0.5 and height 351. FIT_XY then stretches the bitmap to exactly that box.
        imageView.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int paddingLeft = imageView.getPaddingLeft();
        int paddingRight = imageView.getPaddingRight();
        int paddingTop = imageView.getPaddingTop();
        int paddingBottom = imageView.getPaddingBottom();
        int drawableWidth = imageView.getMeasuredWidth() - paddingLeft
                - paddingRight;
        int drawableHeight = imageView.getMeasuredHeight() - paddingTop
                - paddingBottom;
        double hwRadio = drawableHeight / (double) drawableWidth;
        ViewGroup.LayoutParams vp = imageView.getLayoutParams();
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                new ViewGroup.MarginLayoutParams(vp));
        lp.width = (int) (screenWidth * 0.65);
        lp.height = (int) (lp.width * hwRadio);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageView.setLayoutParams(lp);
        imageView.setScaleType(ScaleType.FIT_XY);
    }

    /**
     * find the first idle bubble
     *
     */
    private RoundAnimView findIdleBubble() {
        // Returns the lowest-index child in state 0, or null when all are claimed.
        RoundAnimView result = null;
        for (int i = 0; i < animContainer.getChildCount(); i++) {
            RoundAnimView childAt = (RoundAnimView) animContainer.getChildAt(i);
            if (childAt != null && childAt.getState() == 0) {
                result = childAt;
                break;
            }
        }
        return result;
    }

    /**
     * The null check means only one five-minute (300000 ms) timeout is posted, even if the service
     * connects again.
     */
    final void scheduleOverallTimeout() {
        if (overallTimeout == null) {
            overallTimeout = new OverallTimeoutTask(this);
            handler.postDelayed(overallTimeout, 300000L);
        }
    }

    /**
     * Shows a failed result on the bubble found by the first account's session id, if the list is
     * not empty, and re-registers the shared end listener on it.
     */
    private void highlightFirst(ArrayList<BankBill> toSyncBanks) {
        if (toSyncBanks.size() > 0) {
            BankBill bankBill = toSyncBanks.get(0);
            RoundAnimView bubble = findBubbleByMsgId(bankBill.getSessionId());
            bubble.showResult(false);
            bubble.setAnimEndListener(animEndListener);
        }
    }

    /**
     * Type 1 waits 5 s and types 2 and 3 wait 10 s; any other type reuses the last delayMillis.
     * Each DelayedAnimTask run calls this again with the same type, which makes the polling loop.
     */
    private void scheduleDelayedAnim(int type) {
        delayRunnable = new DelayedAnimTask(this, type);
        switch (type) {
            case 1:
                delayMillis = (long) (5 * 1000d);
                break;
            case 2:
                delayMillis = (long) (10 * 1000d);
                break;
            case 3:
                delayMillis = (long) (10 * 1000d);
                break;
            default:
                break;
        }
        handler.postDelayed(delayRunnable, delayMillis);
    }

    /**
     * Handles only push type 10, a bank result carrying a session id, and nothing once finished.
     * The account leaves pendingBanks whatever its code. Code 0 moves it to doneBanks, and in a
     * bank-only scan the first success also shows a success bubble one second later through
     * RetryTask. Code 105 shows failure, frees the bubble by setting state 0 and records the
     * account in wyErrorList. Other codes only take it off the pending list. Completion is not
     * checked here; the next poll or bubble result does that.
     */
    @Override
    public void onPushMessage(final int what, BaseMessage msg) {
        if (!finished) {
            switch (what) {
                case 10:
                    // online bank account sync result
                    AccountTaskResult accountTaskResult = (AccountTaskResult) msg;
                    String msgId = accountTaskResult.getSessionId();
                    BankBill bankBill = null;
                    int index = 0;
                    if (banks != null) {
                        for (int i = 0; i < banks.size(); i++) {
                            bankBill = banks.get(i);
                            if (msgId.equals(bankBill.getSessionId())) {
                                index = i;
                                break;
                            }
                        }
                    }
                    // bankBill is non-null only when banks exists, and onCreate creates
                    // pendingBanks together with banks.
                    if (bankBill != null) {
                        pendingBanks.remove(bankBill);
                    }
                    if (msg.getCode() == 0) {
                        if (bankBill != null) {
                            doneBanks.add(bankBill);
                        }
                        // True only for the first success in a scan with no SMS or mail source;
                        // the 1000 ms delay runs on the main handler.
                        if (noSms && noMail && doneBanks.size() == 1) {
                            handler.postDelayed(new RetryTask(this, index, msgId), 1000);
                        }
                    } else {
                        if (105 == msg.getCode()) {
                            RoundAnimView bubble = findBubbleByMsgId(msgId);
                            if (bubble != null) {
                                bubble.showResult(false);
                                // State 0 hides the bubble from findBubbleByMsgId, so later
                                // lookups for this session id return null.
                                bubble.setState(0);
                            }
                            if (bankBill != null) {
                                if (wyErrorList == null) {
                                    wyErrorList = new ArrayList<>();
                                }
                                this.wyErrorList.add(bankBill);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    // ===== 跳结果页并收尾 =====

    private void gotoResult(HashMap<String, CardInfo> cards) {
        // With no bills counted, cards is sent as null; any of the three lists can also be null.
        // Reports RESULT_OK and closes this screen.
        Intent intent = new Intent();
        if (this.accountCount == 0) {
            cards = null;
        }
        intent.setClass(BillAllNewActivity.this, BillResultActivity.class);
        intent.putExtra("listWyError", wyErrorList);
        intent.putExtra("listEmailError", emailErrorList);
        intent.putExtra("listWyTimeOut", wyTimeoutList);
        intent.putExtra("account", accountCount);
        intent.putExtra("from", from);
        intent.putExtra("cards", cards);
        startActivity(intent);
        setResult(RESULT_OK);
        finish();
    }

    // ========= Utils & Dialog =========
    private void showExitDialog(String message) {
        // show() comes before setContentView because AlertDialog installs its own layout when
        // first shown, which would replace content set earlier. Touches outside do not close it.
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_exit);
        Button cancelButton = (Button) window.findViewById(R.id.cancle_btn);
        // The cancel button reads stop and ends the scan; the ok button reads continue and only
        // closes the dialog.
        cancelButton.setText(R.string.button_stop);
        Button okButton = (Button) window.findViewById(R.id.ok_btn);
        okButton.setText(R.string.button_continue);
        TextView content = (TextView) window.findViewById(R.id.mytxt);
        content.setText(message);
        okButton.setOnClickListener(new DialogOkListener(this, dialog));
        cancelButton.setOnClickListener(new DialogCancelListener(this, dialog));
    }

    /**
     * Tears down the scan (binder, posted tasks, every bubble animation, the merge set) and leaves
     * the screen. If cards were found and bills counted, it stores "0" under "scan", opens the
     * result page and returns RESULT_CANCELED. Otherwise it sends a removal request for each bank
     * account's bank on a worker thread and returns result code 200. The caller sets finished
     * first, so no late callback navigates again.
     */
    final void finishScanning() {

        if (scanBinder != null) {
            scanBinder.stopScan();
            scanBinder.reset();
            scanBinder.release();
        }
        // 移除handler runnable
        if (delayRunnable != null) {
            handler.removeCallbacks(delayRunnable);
            delayRunnable = null;
        }
        if (overallTimeout != null) {
            // overallTimeout is removed but stays non-null, so scheduleOverallTimeout will not
            // post it again.
            handler.removeCallbacks(overallTimeout);
        }
        // finish all animations.
        for (int i = 0; i < animContainer.getChildCount(); i++) {
            RoundAnimView childAt = (RoundAnimView) animContainer.getChildAt(i);
            if (childAt != null) {
                childAt.cancelAnimations();
            }
        }
        stopAnimations();

        Intent intent = new Intent();
        // if any account was synced, go to the result page.
        if (cards.size() > 0 && accountCount > 0) {
            // Both conditions are needed: cards can be non-empty while accountCount is 0, when no
            // result came with consumBill 0.
            UserSession.putString(BillAllNewActivity.this, "scan", String.valueOf(0));
            intent.setClass(BillAllNewActivity.this, BillResultActivity.class);
            intent.putExtra("cards", cards);
            intent.putExtra("account", accountCount);
            intent.putExtra("from", from);
            startActivity(intent);
            setResult(RESULT_CANCELED);
            finish();
        } else {
            // nothing was sync success.
            if (this.banks != null) {
                for (int i = 0; i < this.banks.size(); i++) {
                    // One request per account, so two accounts at the same bank send that bank
                    // name twice.
                    scheduleBankRemoval(this.banks.get(i).getBankName());
                }
            }
            setResult(200);
            finish();
        }
    }

    /**
     * Wraps one bank name in a list and hands it to the thread pool, which keeps the network call
     * off the main thread.
     */
    private void scheduleBankRemoval(String bankName) {
        List<String> removeBankNames = new ArrayList<>();
        removeBankNames.add(bankName);
        if (removeBankNames != null && removeBankNames.size() > 0) {
            ThreadPoolUtils.execute(new BankRemovalTask(this, removeBankNames));
        }
    }

    /**
     * Returns the first child with this msgId whose state is not 0, so bubbles reset after a
     * failed login are skipped. msgId must be non-null, while a child's msgId may be null.
     */
    final RoundAnimView findBubbleByMsgId(String msgId) {
        RoundAnimView roundAnimView = null;
        for (int i = 0; i < animContainer.getChildCount(); i++) {
            RoundAnimView child = (RoundAnimView) animContainer.getChildAt(i);
            if (msgId.equals(child.getMsgId()) && child.getState() != 0) {
                roundAnimView = child;
                break;
            }
        }
        return roundAnimView;
    }

    @Override
    public void onClick(View v) {
        // Only the title bar's left button is handled; it asks before leaving instead of leaving
        // at once.
        switch (v.getId()) {
            case R.id.t_left:
                showExitDialog(getResources().getString(
                        R.string.billall_keyback));
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back is consumed by returning true and replaced with the exit dialog, so the activity
        // does not close on back; other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog(getResources().getString(
                    R.string.billall_keyback));
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        // Runnables are removed first so no timeout or poll runs against a destroyed activity; the
        // binder is stopped before unbinding.
        if (delayRunnable != null) {
            handler.removeCallbacks(delayRunnable);
            delayRunnable = null;
        }
        if (overallTimeout != null) {
            handler.removeCallbacks(overallTimeout);
        }
        // finish all animations.
        stopAnimations();
        if (scanBinder != null) {
            scanBinder.stopScan();
            scanBinder.reset();
            scanBinder.release();
        }
        if (scanConnection != null) {
            unbindService(scanConnection);
        }
        super.onDestroy();
    }

    /**
     * A bottom result bar for one source. It grows to a height set by the source type, holds for
     * two seconds, then shrinks to 0 and returns to STATE_IDLE so another result can reuse it.
     */
    class ProgressTextView extends TextView {
        public static final int STATE_IDLE = 0;  // 初始化
        public static final int STATE_SMS = 1;  // 手机短信
        public static final int STATE_MAIL = 2;  // 电子邮箱
        public static final int STATE_BANK = 3;  // 网银账号

        /**
         * Copies the bubble state (1 SMS, 2 mail, 3 bank) while shown; STATE_IDLE marks the label
         * free for BubbleAnimEndListener.
         */
        int state = STATE_IDLE;
        private Timer timer;
        private boolean started;

        public ProgressTextView(Context context) {
            super(context);
        }

        public void setState(int state) {
            this.state = state;
        }

        public int getState() {
            return this.state;
        }

        private int heightFrom;
        private int heightTo;

        /**
         * Each type grows over a different range: SMS 0→itemHeight, mail itemHeight→2×, bank
         * 2×→3×. Example with itemHeight 100 px: a bank bar animates 200→300 px over 1 s. For
         * STATE_IDLE the previous heightFrom and heightTo are reused. The end listener then starts
         * the hide timer.
         */
        public void animateHeightByState(int state) {
            switch (state) {
                case STATE_SMS:
                    heightFrom = 0;
                    heightTo = itemHeight;
                    break;
                case STATE_MAIL:
                    heightFrom = itemHeight;
                    heightTo = itemHeight * 2;
                    break;
                case STATE_BANK:
                    heightFrom = itemHeight * 2;
                    heightTo = itemHeight * 3;
                    break;
            }
            ObjectAnimator oa = ObjectAnimator.ofInt(this, "height", heightFrom,
                    heightTo);
            oa.setDuration(1000);
            oa.setInterpolator(new BezierInterpolator(0.4F, 0F, 0.2F, 1F));
            oa.start();
            oa.addListener(new HeightAnimListener(this, state));
        }

        /**
         * Used to shrink the bar; its end listener hides the bar and marks it idle.
         */
        public void animateHeight(int heightFrom, int heightTo) {
            ObjectAnimator oa = ObjectAnimator.ofInt(this, "height", heightFrom,
                    heightTo);
            oa.setDuration(1000);
            oa.setInterpolator(new BezierInterpolator(0.8F, 0F, 0.6F, 1F));
            oa.start();
            oa.addListener(new HeightEndListener(this));
        }

        /**
         * Schedules one HideTask 2000 ms later on a Timer thread; the Timer is created lazily.
         */
        public void startTimer() {
            if (timer == null) {
                timer = new Timer();
            }
            timer.schedule(new HideTask(this), 2000);
        }

        /**
         * A cancelled java.util.Timer cannot schedule again, so it is dropped here and startTimer
         * makes a new one next time.
         */
        public void stopTimer() {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
    }

    /**
     * 主线程的 Handler: 各超时与延时任务都投递到它上面
     */
    static class MainHandler extends Handler {
        /**
         * Bound to the main looper, so every timeout, poll and import result posted to it runs on
         * the UI thread, whichever thread posts it.
         */
        MainHandler(BillAllNewActivity activity) {
            super(Looper.getMainLooper());
        }
    }

    /**
     * 一个气泡出现后, 接着让下一个气泡出现
     */
    static class AnimStartListener implements RoundAnimView.AnimStartListener {
        /**
         * Index of the bubble to start next, fixed when the listener is made.
         */
        private final BillAllNewActivity activity;
        private final int next;

        AnimStartListener(BillAllNewActivity activity, int next) {
            this.activity = activity;
            this.next = next;
        }

        @Override
        public void onStart() {
            activity.animateChild(next);
        }
    }

    /**
     * 气泡出现后显示提示; 气泡给出结果后, 底部升起这个数据源的结果条, 并看是否全部完成
     */
    static class BubbleAnimEndListener implements RoundAnimView.AnimEndListener {
        private final BillAllNewActivity activity;

        BubbleAnimEndListener(BillAllNewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onEnd() {
            activity.indicateText.setVisibility(View.VISIBLE);
        }

        @Override
        public void onEndWithResult(RoundAnimView view, boolean success) {
            // Claims the first idle label, fills it with the bubble's two message lines plus
            // success or failure text in the bubble's color, and raises it to the height for the
            // bubble's state. With no idle label no bar appears, but the completion check below
            // still runs.
            for (int i = 0; i < activity.labelLayout.getChildCount(); i++) {
                ProgressTextView label = (ProgressTextView) activity.labelLayout.getChildAt(i);
                if (label.getState() == ProgressTextView.STATE_IDLE) {
                    label.setText(view.getMsg1() + view.getMsg2() + ResourceUtils.getString(activity,
                            success ? R.string.bill_scan_success : R.string.bill_scan_fail));
                    label.setBackgroundColor(view.getColor());
                    label.setVisibility(View.VISIBLE);
                    label.setState(view.getState());
                    activity.textViews.add(label);
                    label.animateHeightByState(view.getState());
                    break;
                }
            }
            // Every bubble result also re-runs the completion check.
            activity.resultCallback.onResult(success);
        }
    }

    /**
     * 结果条升到位: 两秒后落下
     */
    static class HeightAnimListener extends AnimatorListenerAdapter {
        /**
         * Starts the two-second hold once the bar has fully risen.
         */
        private final ProgressTextView label;

        HeightAnimListener(ProgressTextView label, int state) {
            this.label = label;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            label.startTimer();
        }
    }

    /**
     * 结果条落下后收起, 留给下一个数据源
     */
    static class HeightEndListener extends AnimatorListenerAdapter {
        private final ProgressTextView label;

        HeightEndListener(ProgressTextView label) {
            this.label = label;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Back to idle so the next bubble result can claim this label.
            label.setVisibility(View.GONE);
            label.setState(ProgressTextView.STATE_IDLE);
        }
    }

    /**
     * (计时器线程上)到时让结果条在界面线程上落下
     */
    static class HideTask extends TimerTask {
        private final ProgressTextView label;

        HideTask(ProgressTextView label) {
            this.label = label;
        }

        @Override
        public void run() {
            // The Timer runs on its own thread, so the view change is posted to the UI thread.
            label.post(new Runnable() {
                @Override
                public void run() {
                    // Releases the finished Timer before shrinking.
                    label.stopTimer();
                    label.animateHeight(label.getHeight(), 0);
                }
            });
        }
    }

    /**
     * 周期地看各数据源是否都有了结果
     */
    static class DelayedAnimTask implements Runnable {
        private final BillAllNewActivity activity;
        private final int type;

        DelayedAnimTask(BillAllNewActivity activity, int type) {
            this.activity = activity;
            this.type = type;
        }

        @Override
        public void run() {
            // Each tick checks completion, and rescheduling stops once finished or the final
            // import has begun. Example: SMS is done and the last bank push arrives between ticks;
            // the next tick, at most 5 s later, finds everything done and starts the import.
            activity.resultCallback.onResult(true);
            if (!activity.finished && !activity.animating) {
                activity.scheduleDelayedAnim(type);
            }
        }
    }

    /**
     * 只有网银一个数据源时, 第一个取到数据的账户的气泡显示成功
     */
    static class RetryTask implements Runnable {
        private final BillAllNewActivity activity;
        private final String sessionId;

        RetryTask(BillAllNewActivity activity, int index, String sessionId) {
            this.activity = activity;
            this.sessionId = sessionId;
        }

        @Override
        public void run() {
            // The bubble is looked up when this runs, so a bubble reset to state 0 in the meantime
            // is left alone.
            RoundAnimView bubble = activity.findBubbleByMsgId(sessionId);
            if (bubble != null) {
                bubble.showResult(true);
            }
        }
    }

    /**
     * 五分钟仍在等的网银账户算作超时, 带着已有的结果结束
     */
    static class OverallTimeoutTask implements Runnable {
        private final BillAllNewActivity activity;

        OverallTimeoutTask(BillAllNewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Accounts still waiting after five minutes move to wyTimeoutList and pending is
            // emptied, so the completion check stops waiting for banks; SMS and mail must still
            // finish.
            activity.wyTimeoutList = new ArrayList<BankBill>(activity.pendingBanks);
            activity.pendingBanks.clear();
            activity.resultCallback.onResult(false);
        }
    }

    /**
     * 没有取到任何数据时, 这些银行的网银账户不再作为数据源
     */
    static class BankRemovalTask implements Runnable {
        private final BillAllNewActivity activity;
        private final List<String> bankNames;

        BankRemovalTask(BillAllNewActivity activity, List<String> bankNames) {
            this.activity = activity;
            this.bankNames = bankNames;
        }

        @Override
        public void run() {
            // Runs on the thread pool; a failed request is only logged.
            try {
                ApiClient.ebankRemove(activity, bankNames);
            } catch (Ka360Exception e) {
                L.E(e.getMessage());
            }
        }
    }

    /**
     * 退出对话框的"继续": 关上, 接着更新
     */
    static class DialogOkListener implements View.OnClickListener {
        private final AlertDialog dialog;

        DialogOkListener(BillAllNewActivity activity, AlertDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // Continue only closes the dialog; scanning, polling and timers keep going.
            dialog.dismiss();
        }
    }

    /**
     * 退出对话框的"停止": 停下扫描, 带着已有的结果离开
     */
    static class DialogCancelListener implements View.OnClickListener {
        private final BillAllNewActivity activity;
        private final AlertDialog dialog;

        DialogCancelListener(BillAllNewActivity activity, AlertDialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
            // finished is set before finishScanning so later pushes, polls and the merge end
            // listener do nothing.
            activity.cancelled = true;
            activity.finished = true;
            activity.finishScanning();
        }
    }

    /**
     * 合并动画放完: 去结果页
     */
    static class MergeAnimListener2 extends AnimatorListenerAdapter {
        private final BillAllNewActivity activity;

        MergeAnimListener2(BillAllNewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // The guard opens the result page once, even if the end callback comes again.
            if (!activity.finished) {
                activity.finished = true;
                activity.gotoResult(activity.cards);
            }
        }
    }

    /**
     * 连上扫描服务: 开始扫短信与邮箱, 网银账户等推送(五分钟超时), 并开始周期地检查是否完成
     */
    static class ScanConnection implements ServiceConnection {
        private final BillAllNewActivity activity;

        ScanConnection(BillAllNewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The listener is set before any scan starts, so no result comes in without a
            // receiver.
            activity.scanBinder = (ScanService.ScanBinder) service;
            // resultCallback is a ScanResultCallback, which also implements ScanListener, so the
            // cast holds.
            activity.scanBinder.setScanListener((ScanListener) activity.resultCallback);
            // the scan service binds its SMS and mail services when it is created: start once they are connected
            activity.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (activity.hasSms) {
                        activity.scanBinder.startSmScan();
                    }
                    if (activity.hasMail) {
                        activity.scanBinder.startEmailScan(activity.emails);
                    }
                }
            }, 500);
            // The timeout is scheduled only with bank sources, since only pendingBanks can time
            // out.
            if (activity.hasWy) {
                activity.scheduleOverallTimeout();
            }
            // Starts the 5-second polling loop that re-checks completion.
            activity.scheduleDelayedAnim(1);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Nulled so finishScanning and onDestroy skip the binder calls.
            activity.scanBinder = null;
        }
    }

    /**
     * 短信、邮箱扫描的结果, 与"是否全部完成"的检查(onResult): 短信与邮箱都扫完且没有还在等的网银账户时,
     * 取回已登录网银账户的数据, 然后放合并动画
     */
    static class ScanResultCallback implements ResultCallback, ScanListener {
        private final BillAllNewActivity activity;
        /**
         * smsDone and mailDone become true when the whole SMS or mail scan reports finished.
         * mailFailed is indexed like activity.emails and is created on the first authentication
         * report.
         */
        private boolean smsDone, mailDone;
        private boolean[] mailFailed;

        ScanResultCallback(BillAllNewActivity activity) {
            this.activity = activity;
        }

        /**
         * A later card with the same number overwrites the earlier entry.
         */
        private void addCards(HashMap<String, Card> found) {
            for (Card card : found.values()) {
                activity.cards.put(card.getC_num(), new CardInfo(card.getC_num(), card.getC_type(), card.getC_uuid(),
                        card.isExistCard()));
            }
        }

        @Override
        public void smScanResult(Card card, int consumBill) {
            // SMS results count only when a card came back and consumBill is 0.
            if (card != null && consumBill == 0) {
                activity.accountCount++;
            }
        }

        @Override
        public void smScanOneResult(int accountCount) {
        }

        @Override
        public void smScanFinishResult(HashMap<String, Card> cards) {
            addCards(cards);
            smsDone = true;
            onResult(true);
        }

        @Override
        public void mailAuthenticationResult(int index, int state) {
            if (mailFailed == null) {
                // Sized to the mailbox list on first use; each report here marks its mailbox as
                // failed for mailScanAccountFinishResult.
                mailFailed = new boolean[activity.emails.size()];
            }
            mailFailed[index] = true;
        }

        @Override
        public void mailScanResult(int index, Card card, int consumBill, String subject) {
            // Counts each mail result whose consumBill is 0.
            if (consumBill == 0) {
                activity.accountCount++;
            }
        }

        @Override
        public void mailScanOneResult(int index, int mailCount) {
        }

        @Override
        public void mailScanAccountFinishResult(int index, HashMap<String, Card> cards) {
            BillEmail email = activity.emails.get(index);
            // A mailbox with no authentication report counts as a success; failed ones go to
            // emailErrorList and show a failed bubble.
            boolean failed = mailFailed != null && mailFailed[index];
            if (failed) {
                if (activity.emailErrorList == null) {
                    activity.emailErrorList = new ArrayList<BillEmail>();
                }
                activity.emailErrorList.add(email);
            }
            RoundAnimView bubble = activity.findBubbleByMsgId(email.getEmail());
            if (bubble != null) {
                bubble.showResult(!failed);
            }
        }

        @Override
        public void mailScanFinishResult(HashMap<String, Card> cards) {
            addCards(cards);
            mailDone = true;
            onResult(true);
        }

        @Override
        public void onResult(boolean success) {
            // Done when SMS is finished or absent, mail is finished or absent, and no bank is
            // pending. Example with SMS and one bank: smScanFinishResult sets smsDone, but
            // pendingBanks still holds the bank, so it returns; after that bank's push removes it,
            // the next call passes.
            boolean done = (smsDone || !activity.hasSms) && (mailDone || !activity.hasMail)
                    && (activity.pendingBanks == null || activity.pendingBanks.isEmpty());
            if (!done || activity.finished || activity.animating) {
                return;
            }
            // Set on the main thread before the worker starts, so a second call returns early and
            // polling stops.
            activity.animating = true;
            final Handler handler = activity.handler;
            // Snapshots: the worker reads its own bank list and writes into its own copy of cards,
            // and the activity's map is untouched until the main-thread post swaps it in.
            final List<BankBill> banks = new ArrayList<BankBill>(activity.doneBanks);
            final HashMap<String, CardInfo> cards = new HashMap<String, CardInfo>(activity.cards);
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    int count = 0;
                    final ArrayList<BankBill> errors = new ArrayList<BankBill>();
                    for (BankBill bank : banks) {
                        try {
                            JSONObject data = ApiClient.ebankData(activity, bank.getSessionId());
                            // A missing or non-zero result counts as failure, with mes as the
                            // message; the account goes to the error list and the other accounts
                            // still import.
                            if (data.optInt("result", -1) != 0) {
                                throw new Exception(data.optString("mes"));
                            }
                            // importData adds the account's cards to the copied map and returns a
                            // count that is later added to accountCount.
                            count += BankManager.getInstance(activity).importData(bank, data, cards);
                        } catch (Exception e) {
                            L.E(String.valueOf(e));
                            errors.add(bank);
                        }
                    }
                    final int imported = count;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Back on the main thread through the main-looper handler: the
                            // imported map replaces cards, the count is added, failed accounts
                            // join wyErrorList, and the merge animation starts; its end opens the
                            // result page.
                            activity.cards = cards;
                            activity.accountCount += imported;
                            if (!errors.isEmpty()) {
                                if (activity.wyErrorList == null) {
                                    activity.wyErrorList = new ArrayList<BankBill>();
                                }
                                activity.wyErrorList.addAll(errors);
                            }
                            activity.mergeLayout.setVisibility(View.VISIBLE);
                            activity.startMergeAnimation();
                        }
                    });
                }
            });
        }
    }
}
