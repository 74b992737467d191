/*
 * Splash screen that plays two chained welcome animations and may show a cached start-up advert.
 * It then upgrades the database in a background task, calls the app-start API and routes to the
 * next screen. The routing Runnable run is posted on the main thread as a 4-second fallback, and
 * again 3.5 seconds after the API answers. claimStart lets only the first of these through, so at
 * most one navigation happens. Users with no stored "scan" value go to GuideActivity, and the
 * others go to a screen picked from the starting intent's "from" extra. It also schedules the
 * daily reminder alarm once.
 */
package cn.pelmevia.cardmanager.ui;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import cn.pelmevia.cardmanager.Constants;
import cn.pelmevia.cardmanager.Ka360Config;
import cn.pelmevia.cardmanager.Ka360Exception;
import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.bean.AppStartAdvert;
import cn.pelmevia.cardmanager.bean.Result;
import cn.pelmevia.cardmanager.db.DBHelper;
import cn.pelmevia.cardmanager.db.DBUpdateHelper;
import cn.pelmevia.cardmanager.net.ApiClient;
import cn.pelmevia.cardmanager.receiver.AlermNotifyReciver;
import cn.pelmevia.cardmanager.ui.account.MessageActivity;
import cn.pelmevia.cardmanager.ui.account.TransferExplainActivity;
import cn.pelmevia.cardmanager.utils.AsyncImageLoader;
import cn.pelmevia.cardmanager.utils.L;
import cn.pelmevia.cardmanager.utils.StatisticsUtils;
import cn.pelmevia.cardmanager.utils.StringUtils;
import cn.pelmevia.cardmanager.utils.ThreadPoolUtils;
import cn.jpush.android.api.JPushInterface;

import com.umeng.analytics.MobclickAgent;

/**
 * 欢迎界面
 * 
 */
public class WelcomeActivity extends Ka360Activity  {

    /**
     * Built in onCreate but submitted to the thread pool only when the second welcome animation
     * ends.
     */
    private Runnable startRun;
    /**
     * Start claim shared by the main thread and the pool thread. It is read and set under the
     * activity's monitor in claimStart and reset under the same monitor in startRun.
     */
    private boolean isF = false;
    private RelativeLayout im_welcome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_new);
        final Intent fromIntent = getIntent();
        RelativeLayout welcome_rele_icon = (RelativeLayout) findViewById(R.id.welcome_rele_icon);
        int top = (int) getResources().getDimension(R.dimen.welcome_rela_top);
        // Channels whose id contains NO_LOGO show welcome_img and pad only the bottom; others pad
        // top and bottom by welcome_rela_top.
        if (Ka360Helper.getChannelIc(this).contains(Constants.NO_LOGO)) {
            findViewById(R.id.welcome_img).setVisibility(View.VISIBLE);
            welcome_rele_icon.setPadding(0, 0, 0, top);

        } else {
            welcome_rele_icon.setPadding(0, top, 0, top);
        }

        // 在主界面标记锁屏没有打开 已经进入程序，使打开密码锁以后 返回主界面，
        Ka360Config.editorOther(WelcomeActivity.this, "screenon", false);

        // 每天一次的账单日、还款日提醒: AlermNotifyReciver查出当天的提醒并发通知
        if (PendingIntent.getBroadcast(this, 0, new Intent(AlermNotifyReciver.ALERMACTION).setClass(this, AlermNotifyReciver.class), PendingIntent.FLAG_NO_CREATE) == null) {
            // The FLAG_NO_CREATE lookup above returns null only when no PendingIntent with request
            // code 0 and this action and class exists, so the alarm is set once rather than on
            // every launch. It fires now and then every day, waking the device.
            PendingIntent alerm = PendingIntent.getBroadcast(this, 0, new Intent(AlermNotifyReciver.ALERMACTION).setClass(this, AlermNotifyReciver.class), PendingIntent.FLAG_UPDATE_CURRENT);
            ((AlarmManager) getSystemService(ALARM_SERVICE)).setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), AlarmManager.INTERVAL_DAY, alerm);
        }

        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL); // umeng 6.0.1 has no online config: the start-time call of this version
        // One Intent is filled and started by run; because claimStart lets run through at most
        // once, it is never filled twice.
        final Intent intent = new Intent();
        final Runnable run = new Runnable() 
        {
            public void run() {
                // The fallback post and the post from startRun both arrive here; the later one
                // finds isF already true and does nothing.
                if (claimStart()) {
                    L.I("run isF:" + isF);
                    String scan = Ka360Config.shareStringCardManager(WelcomeActivity.this, "scan");
                    if (StringUtils.isNotEmpty(scan)) {
                        // The "from" extra names the notification or window that launched the app;
                        // each branch copies that source's extras onto the target intent, and
                        // unknown or missing values go straight to FrameActivity.
                        String fromActivity = fromIntent.getStringExtra("from");
                        if (Constants.AddCardWindowString.equals(fromActivity)) {
                            intent.setClass(WelcomeActivity.this, FrameActivity.class);
                            intent.putExtra("cardNumber", fromIntent.getStringExtra("cardNumber"));
                            intent.putExtra("from", Constants.AddCardWindowString);
                            startActivity(intent);
                        } else if ("BLAME_BANK_SMS".equals(fromActivity)) {
                            intent.setClass(WelcomeActivity.this, MessageActivity.class);
                            // A missing bank_id extra defaults to 10 here, as billday does in the
                            // AlermNotifyReciver branch.
                            intent.putExtra("bank_id", fromIntent.getIntExtra("bank_id", 10));
                            intent.putExtra("bank_name", fromIntent.getStringExtra("bank_name"));
                            intent.putExtra("from", "BLAME_BANK_SMS");
                            intent.putExtra("isApp", fromIntent.getBooleanExtra("isApp", false));
                            startActivity(intent);
                        } else if("ACCOUNT_TRANSFER_HISTORY".equals(fromActivity)){
                        	intent.setClass(WelcomeActivity.this, TransferExplainActivity.class);
                        	intent.putExtra("transferId", fromIntent.getStringExtra("transferId"));
                        	intent.putExtra("from", "ACCOUNT_TRANSFER_HISTORY");
                        	startActivity(intent);
                        }else if ("AlermNotifyReciver".equals(fromActivity)) {
                            intent.setClass(WelcomeActivity.this, FrameActivity.class);
                            intent.putExtra("type", fromIntent.getStringExtra("type"));
                            intent.putExtra("number", fromIntent.getStringExtra("number"));
                            intent.putExtra("from", "AlermNotifyReciver");
                            intent.putExtra("AlermNotifyReciver_state", true);
                            intent.putExtra("state_bankname", fromIntent.getBooleanExtra("state_bankname", false));
                            intent.putExtra("bankName", fromIntent.getStringExtra("bankName"));
                            intent.putExtra("month", fromIntent.getStringExtra("month"));
                            intent.putExtra("uuid", fromIntent.getStringExtra("uuid"));
                            intent.putExtra("billday", fromIntent.getIntExtra("billday", 10));
                            intent.putExtra("billday_mail", fromIntent.getStringExtra("billday_mail"));
                            intent.putExtra("bank_id", fromIntent.getStringExtra("bank_id"));
                            intent.putExtra("simplename", fromIntent.getStringExtra("simplename"));
                            intent.putExtra("billdate", fromIntent.getStringExtra("billdate"));
                            startActivity(intent);
                        } else if ("MessageNotifyReciver".equals(fromActivity)) {
                            intent.setClass(WelcomeActivity.this, FrameActivity.class);
                            intent.putExtra("type", fromIntent.getIntExtra("type", 0));
                            intent.putExtra("msg_id", fromIntent.getStringExtra("msg_id"));
                            // Only type 3 carries the article extras; other types pass just type
                            // and msg_id.
                            if (fromIntent.getIntExtra("type", 0) == 3) {
                                intent.putExtra("autoID", fromIntent.getStringExtra("autoID"));
                                intent.putExtra("articleTitle", fromIntent.getStringExtra("articleTitle"));
                                intent.putExtra("aritcleSDTime", fromIntent.getStringExtra("aritcleSDTime"));
                            }
                            intent.putExtra("from", "MessageNotifyReciver");
                            intent.putExtra("MessageReciver_state", true);
                            startActivity(intent);
                        } else {
                            intent.setClass(WelcomeActivity.this, FrameActivity.class);
                            startActivity(intent);
                        }
                    } else {
                        intent.setClass(WelcomeActivity.this, GuideActivity.class);
                        startActivity(intent);
                    }
                    // Every branch finishes the splash so Back does not return to it.
                    finish();
                }
            }
        };

        final Handler handler = new Handler();
        startRun = new Runnable() {
            public void run() {
                try 
                {
                    // The 4-second fallback is posted only after both database steps return, so
                    // the timeout counts from then, not from the network call.
                    DBUpdateHelper.onUpgrade(getApplicationContext());
                    DBHelper dbHelper = DBHelper.getInstance(WelcomeActivity.this);
                    handler.postDelayed(run, 4000);

                    // A blocking network call on the pool thread. If it takes longer than 4
                    // seconds, the fallback has already claimed start and navigated, so claimStart
                    // fails and the result is ignored.
                    Result result = ApiClient.appStart(WelcomeActivity.this);
                    if (!claimStart()) {
                        return;
                    }

                    L.I("startRun isF:" + isF);
                    // Result 22 empties the stored UID, 23 deletes local data through dbHelper and
                    // 24 requests a base data update; any other code changes nothing.
                    if (result.getResult() == 22) {
                        Ka360Config.editorUID(WelcomeActivity.this, "");
                    } else if (result.getResult() == 23) {
                        dbHelper.deleteData();
                    } else if (result.getResult() == 24) {
                        ApiClient.getBaseDataUpdate(WelcomeActivity.this);
                    }

                    // The claim only blocked the fallback while the result was handled; it is
                    // released and run is posted again. Example: the API answers 1 s after the
                    // fallback was posted, so that post runs at 4 s and navigates, and the new
                    // post at 4.5 s then finds isF true and does nothing.
                    if (isF) {
                        synchronized (WelcomeActivity.this) {
                            isF = false;
                        }
                        handler.postDelayed(run, 3500);
                    }

                } catch (Ka360Exception e) {
                    // A Ka360Exception is only printed; if the fallback was already posted,
                    // navigation still happens.
                    e.printStackTrace();
                } finally {
                    // The finally block runs even after the early return. It deletes the
                    // statistics file named by the previous start time, then stores the current
                    // time as the new start time. String.valueOf turns a null into the text
                    // "null".
                    String use_sts_time = Ka360Config.shareStringCardManager(WelcomeActivity.this, "starttime");
                    StatisticsUtils.deleteFile(WelcomeActivity.this, String.valueOf(use_sts_time));
                    Ka360Config.editorCardManager(WelcomeActivity.this, "starttime", String.valueOf(System.currentTimeMillis()));

                }
            }
        };
        showAdvertNew(this);
    }

    /**
     * Synchronized on the activity, the same monitor used when isF is reset, so test and set
     * cannot interleave between threads; the first caller gets true and the rest get false until a
     * reset.
     */
    private synchronized boolean claimStart() {
        if (isF) {
            return false;
        }
        isF = true;
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // JPushInterface is told about resume and pause in matching pairs.
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    private void showAdvertNew(final Activity context) {
        AppStartAdvert advert = Ka360Config.shareAppStartAdvert(context);
        long time = advert.getAdv_expir_time();
        long time_now = System.currentTimeMillis();
         im_welcome = (RelativeLayout) context.findViewById(R.id.welcome_rela);
        // The advert is used only when its expiry time is positive and not yet passed and its id
        // is non-empty; otherwise the layout's own background stays.
        if (time > 0 && time >= time_now & StringUtils.isNotEmpty(advert.getAdv_id())) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);

            int nowWidth = dm.widthPixels; // 分辨率宽度
            int nowHeight = dm.heightPixels;// 分辨率高度
            AsyncImageLoader loader = new AsyncImageLoader(context);
            // The request passes the advert id, device model and screen height and width in
            // pixels.
            String url = "http://www.cards.example/api/message/adv/pic.json" + "?adv_id=" + advert.getAdv_id() + "&sts_model=" + Ka360Helper.getModel() + "&dh=" + nowHeight + "&dw=" + nowWidth;
            loader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {
                @Override
                public void imageLoaded(Drawable imageDrawable) {
                    // The loaded image becomes the background of welcome_rela whenever the
                    // callback arrives, which may be during or after the animations.
                    im_welcome.setBackgroundDrawable(imageDrawable);
                }
            });
        } 
        Animation an_xml = AnimationUtils.loadAnimation(context, R.anim.tran_welcome);
        // setFillAfter keeps the view at the first animation's end position until the second
        // animation starts from it.
        an_xml.setFillAfter(true);
        im_welcome.startAnimation(an_xml);
        an_xml.setAnimationListener(new Animation.AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation animation) {
                
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
                
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                  Animation an_xml_2 = AnimationUtils.loadAnimation(WelcomeActivity.this, R.anim.tran_welcome_2);
                  an_xml_2.setFillAfter(true);
                  im_welcome.startAnimation(an_xml_2);
                  an_xml_2.setAnimationListener(new Animation.AnimationListener() {
                    
                    @Override
                    public void onAnimationStart(Animation animation) {
                        
                    }
                    
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        
                    }
                    
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Only the end of the second animation starts the background work, so the
                        // splash lasts for both animations plus the database and network steps and
                        // the posted delays.
                        ThreadPoolUtils.execute(startRun);
                        
                    }
                });
            }
        });
       
    }
     

}
