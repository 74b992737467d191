/*
 * Bound service that logs into each listed mail account over SSL IMAP or POP3 on a pool thread,
 * reads every INBOX message and hands each one to a BankMailHandler that works on the shared card
 * map. Clients bind, pass cards and a listener through the binder, then call startScan. The binder
 * writes the account list and filter straight into service fields, which the worker then reads.
 * The worker posts numbered messages to a Handler, so most listener callbacks run on that
 * handler's looper thread. A volatile flag lets stopScan end the loops between messages.
 */
package cn.pelmevia.cardmanager.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import cn.pelmevia.cardmanager.Ka360Context;
import cn.pelmevia.cardmanager.bean.BillEmail;
import cn.pelmevia.cardmanager.bean.Card;
import cn.pelmevia.cardmanager.bean.MailDomain;
import cn.pelmevia.cardmanager.bean.MailHandlerInfo;
import cn.pelmevia.cardmanager.listener.MailScanListener;
import cn.pelmevia.cardmanager.mail.BankMailHandler;
import cn.pelmevia.cardmanager.utils.L;
import cn.pelmevia.cardmanager.utils.ThreadPoolUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import javax.mail.AuthenticationFailedException;
import javax.mail.Folder;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.URLName;
import javax.mail.internet.MimeUtility;

public class EmailScanService extends Service {

    private final IBinder binder = new MailScanBinder();

    /**
     * Replaced by setCards; this same map instance goes to every BankMailHandler and to the
     * listener's account and finish callbacks.
     */
    private HashMap<String, Card> cards = new HashMap<String, Card>();

    /**
     * Must be set through the binder before the worker runs; if it is still null, size() throws,
     * the outer catch swallows it, and the finally still clears the flags and reports the finish.
     */
    private List<BillEmail> BillEmails = null;

    protected MailScanListener mailScanListener = null;

    protected ScanRunnable scanRunnable = new ScanRunnable();

    /**
     * Filter passed to BankMailHandler.execute; it stays 0 until the three-argument startScan sets
     * it, and keeps its last value for later one-argument scans.
     */
    private int mBank_id = 0;

    private String mCardNumLastFour = null;

    /**
     * Volatile so a stopScan from any thread is seen by the worker's checks before each account
     * and each message.
     */
    private volatile boolean isScaning = false;

    // True from startScan until the worker's finally block; guarded by the service lock.
    private boolean isRunning = false;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to restart the service and redeliver the last intent if the process is
        // killed while it is started.
        return Service.START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private synchronized void startScan() {
        // Only one scan runs at a time. A call while a worker is still running starts nothing new,
        // but the binder has already stored its new values.
        if (isRunning == false) {
            isRunning = true;
            isScaning = true;
            ThreadPoolUtils.execute(scanRunnable);
        }
    }

    public void stopScan() {
        isScaning = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Binder through which clients start, stop and observe the mail scan.
     */
    public class MailScanBinder extends Binder {

        /**
         * Leaves the bank id and last-four filter at whatever values an earlier call set.
         */
        public void startScan(List<BillEmail> mais) {
            EmailScanService.this.BillEmails = mais;
            EmailScanService.this.startScan();
        }

        public void startScan(List<BillEmail> mais, int bank_id,
                String cardNumLastFour) {
            EmailScanService.this.BillEmails = mais;
            EmailScanService.this.mBank_id = bank_id;
            EmailScanService.this.mCardNumLastFour = cardNumLastFour;
            EmailScanService.this.startScan();
        }

        public void stopScan() {
            EmailScanService.this.stopScan();
        }

        /**
         * Turns false as soon as stopScan is called, even while the worker is still finishing its
         * current message; isRunning stays true until the worker exits.
         */
        public boolean isScaning() {
            return isScaning;
        }


        public void setCards(HashMap<String, Card> cards) {
            EmailScanService.this.cards = cards;
        }

        public void setMailScanListener(MailScanListener mailScanListener) {
            EmailScanService.this.mailScanListener = mailScanListener;
        }

    }

    @SuppressLint("HandlerLeak")
    protected Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // arg1 is the account index; arg2 is 2 for an auth failure whose message is
                    // exactly "POP" or "IMAP", or for any other exception, and 1 for other auth
                    // failures.
                    mailScanListener.mailAuthenticationResult(msg.arg1, msg.arg2);
                    break;
                case 2:
                    // arg2 is 0 when the mail handler returned a positive value and 1 otherwise;
                    // String.valueOf turns a null subject into "null".
                    mailScanListener.mailScanResult(msg.arg1, null, msg.arg2, String.valueOf(msg.obj));
                    break;
                case 3:
                    mailScanListener.mailScanAccountFinishResult(msg.arg1, cards);
                    break;
                // The application's handler gets message 5 before the listener sees the final
                // result.
                case 4:
                    ((Ka360Context)( EmailScanService.this.getApplicationContext())).getContextHandler().sendEmptyMessage(5);
                    // for mail finish
                    mailScanListener.mailScanFinishResult(cards);
                    break;
                default:
                    break;
            }
        }
    };

    public class ScanRunnable implements Runnable {

        @SuppressWarnings("deprecation")
        @Override
        public void run() {
            long b = System.currentTimeMillis();
            try {
                isScaning = true;
                int size = BillEmails.size();
                for (int i = 0; i < size; i++) {
                    // 扫描退出
                    if (isScaning == false) {
                        break;
                    }
                    Store store = null;
                    Folder folder = null;
                    BillEmail bill = BillEmails.get(i);
                    MailDomain mail_domain = bill.getMailDomain();
                    try {
                        Properties props = new Properties();
                        String prorocol = "imap";
                        String host = mail_domain.getImap();
                        int port = mail_domain.getImap_port();
                        // isDef selects POP3 with the pop host and port; otherwise IMAP is used.
                        if (mail_domain.isDef()) {
                            prorocol = "pop3";
                            host = mail_domain.getPop();
                            port = mail_domain.getPop_port();
                        }
                        // Each key is built with the chosen protocol prefix, for example
                        // mail.pop3.ssl.enable, so one block serves both protocols.
                        props.setProperty("mail." + prorocol
                                + ".socketFactory.class",
                                "javax.net.ssl.SSLSocketFactory");
                        props.setProperty("mail." + prorocol
                                + ".socketFactory.fallback", "false");
                        props.setProperty("mail." + prorocol
                                + ".socketFactory.port", String.valueOf(port));
                        props.setProperty("mail." + prorocol + ".ssl.enable",
                                "true");
                        props.setProperty("mail." + prorocol
                                + ".auth.plain.disable", "true");
                        props.setProperty("mail." + prorocol
                                + ".auth.login.disable", "true");
                        props.setProperty("mail." + prorocol + ".host", host);
                        props.setProperty("mail." + prorocol + ".port",
                                String.valueOf(port));

                        // The credentials travel in the URLName, so the no-argument connect below
                        // authenticates with them.
                        URLName url = new URLName(prorocol, host, port, null,
                                bill.getEmail(), bill.getPassword());
                        Session session = Session.getInstance(props);
                        store = session.getStore(url);
                        store.connect();
                        folder = store.getFolder("INBOX"); // 收件箱
                        folder.open(Folder.READ_ONLY);

                        javax.mail.Message[] messages = folder.getMessages();
                        int count = messages.length;
                        L.I("====EmailScanService= messageCount:"+ count);
                        if (mailScanListener != null) {
                            // Called directly on the worker thread, unlike the other callbacks,
                            // which go through the handler.
                            mailScanListener.mailScanOneResult(i, count);
                        }
                        for (int j = 0; j < count; j++) {
                            if (isScaning == false) {
                                break;
                            }
                            try {
                                MailHandlerInfo mhi = new MailHandlerInfo(
                                        messages[j]);
                                mhi.setUserName(bill.getEmail());
                                BankMailHandler mailForward = new BankMailHandler(
                                        EmailScanService.this);
                                mailForward.setMhi(mhi);
                                mailForward.setCards(cards);
                                int ret = mailForward.execute(mBank_id,
                                        mCardNumLastFour);

                                // Example: execute returns 3, so count_ret is 0; it returns 0 or a
                                // negative value, so count_ret is 1.
                                int count_ret = 0;
                                if (ret > 0) {
                                    count_ret = 0;
                                } else {
                                    count_ret = 1;
                                }
                                handler.obtainMessage(2, i, count_ret,
                                        mhi.getSubject()).sendToTarget();
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // Clears the slot so the array no longer holds the processed
                                // message for the rest of the scan.
                                messages[j] = null;
                            }
                        }
                    } catch (AuthenticationFailedException e) {
                        String error = e.getMessage();
                        L.D(decodeText(error));
                        e.printStackTrace();
                        if (mailScanListener != null) {
                            // The failure kind is told apart only by the exception's message text.
                            if ("POP".equals(error) || "IMAP".equals(error)) {
                                handler.obtainMessage(1, i, 2, bill.getEmail())
                                        .sendToTarget();
                            } else {
                                handler.obtainMessage(1, i, 1, bill.getEmail())
                                        .sendToTarget();
                            }
                        }
                    } catch (Exception e) {
                        L.D(decodeText(e.getMessage()));
                        e.printStackTrace();
                        if (mailScanListener != null) {
                            handler.obtainMessage(1, i, 2, bill.getEmail())
                                    .sendToTarget();
                        }
                    } finally {
                        // Runs whether the account succeeded or failed: the folder is closed
                        // without expunging, then the store, and a type-3 message is posted for
                        // every account the loop reached.
                        if (folder != null && folder.isOpen()) {
                            folder.close(false);
                            folder = null;
                        }
                        if (store != null && store.isConnected()) {
                            store.close();
                            store = null;
                        }
                        if (mailScanListener != null) {
                            handler.obtainMessage(3, i, 0, cards).sendToTarget();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Both flags are cleared under the same lock that startScan takes, so a concurrent
                // startScan either sees the worker still running and returns, or sees it finished
                // and runs the same scanRunnable again.
                synchronized (EmailScanService.this) {
                    isScaning = false;
                    isRunning = false;
                }
                if (mailScanListener != null) {
                    handler.obtainMessage(4).sendToTarget();
                }
                long e = System.currentTimeMillis();
                L.D("扫描结束:" + (e - b));
            }
        }



        /**
         * Returns null for null input. A MIME encoded word whose charset starts with GB is decoded
         * by MimeUtility, other text is rebuilt from its GB2312 bytes, and an unsupported charset
         * returns the input unchanged.
         */
        private String decodeText(String encodeText)
                throws UnsupportedEncodingException {
            if (encodeText == null) {
                return null;
            }
            String decodeText;
            try {
                if (encodeText.startsWith("=?GB") || encodeText.startsWith("=?gb")) {
                    decodeText = MimeUtility.decodeText(encodeText);
                } else {
                    decodeText = new String(encodeText.getBytes("GB2312"));
                }
            } catch (UnsupportedEncodingException e) {
                decodeText = encodeText;
            }
            return decodeText;
        }

    }



}
