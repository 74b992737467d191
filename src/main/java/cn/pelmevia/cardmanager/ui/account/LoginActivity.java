/*
 * Shows a login screen that checks a phone-number account and password, sends them on a pool
 * thread, and on success stores the returned user data and closes with a result for the caller.
 * Saved accounts read from shared preferences feed a dropdown list. jugueData refilters that list
 * on each edit of the account field, and MyshowApadter draws it. Touch listeners replace the
 * system keyboard with two KeyboardUtil keyboards, one for the account field and one for the
 * password field. The overridden finish and dispatchKeyEvent first hide the account keyboard, so
 * closing can take two calls.
 */
package cn.pelmevia.cardmanager.ui.account;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelmevia.cardmanager.Ka360Config;
import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.Ka360Toast;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.bean.TransferTotal;
import cn.pelmevia.cardmanager.bean.User;
import cn.pelmevia.cardmanager.net.ApiClient;
import cn.pelmevia.cardmanager.ui.Ka360Activity;
import cn.pelmevia.cardmanager.utils.RegexUtils;
import cn.pelmevia.cardmanager.utils.StatisticsUtils;
import cn.pelmevia.cardmanager.utils.StringUtils;
import cn.pelmevia.cardmanager.utils.ThreadPoolUtils;
import cn.pelmevia.cardmanager.widget.KeyboardUtil;

import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends Ka360Activity implements View.OnClickListener {
    private ListView listview;
    /**
     * Holds the filtered suggestions. The adapter is built on this same list, so changing it and
     * then calling notifyDataSetChanged updates the dropdown.
     */
    private List<String> temps = new ArrayList<String>();
    /**
     * Holds every non-empty saved account, read once in onCreate. jugueData filters from this
     * list.
     */
    private List<String> datas;
    private MyshowApadter showApadter;
    private EditText account_edit;
    private EditText psw_edit;
    /**
     * Built lazily on the first touch of the account field and null until then. showKeyboard,
     * dispatchKeyEvent, finish and the hide button each check it before use.
     */
    private KeyboardUtil keyboardUtil;
    /**
     * Built lazily on the first touch of the password field. Only the two showKeyboard methods
     * read it.
     */
    private KeyboardUtil keyboardUtil_psw;
    /**
     * Written by the pool thread in sendRequest and read in the main-thread callback posted right
     * after.
     */
    private User user;
    /**
     * Container around the custom keyboard. It is shown whenever a keyboard opens and hidden when
     * one reports a closed state.
     */
    private LinearLayout linear_keyboard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        Button t_left = (Button) findViewById(R.id.t_left);
        t_left.setVisibility(View.VISIBLE);
        t_left.setOnClickListener(this);
        Button t_center = (Button) findViewById(R.id.t_center);
        t_center.setVisibility(View.VISIBLE);
        t_center.setText(R.string.account_login);
        // 用于返回用户注册界面
        Button t_right = (Button) findViewById(R.id.t_right);
        t_right.setText(getResources().getString(R.string.register));
        t_right.setVisibility(View.VISIBLE);
        t_right.setOnClickListener(this);
        t_right.setTextColor(Color.parseColor("#FFFFFF"));
        account_edit = (EditText) findViewById(R.id.account_edit);
        psw_edit = (EditText) findViewById(R.id.psw_edit);
        TextView findback_tv = (TextView) findViewById(R.id.findback_tv);
        findback_tv.setOnClickListener(this);
        Button login_btn = (Button) findViewById(R.id.login_btn);
        login_btn.setOnClickListener(this);

        listview = (ListView) findViewById(R.id.listview);
        datas = new ArrayList<String>();
        // 读取SharedPreference已经存在的手机号并缓存到datas中
        String[] data = Ka360Config.getSharedPreference(
                getApplicationContext(), "account");
        // Blank entries in the stored array are skipped, so the dropdown never offers an empty
        // row.
        for (int i = 0; i < data.length; i++) {
            if (StringUtils.isNotEmpty(data[i])) {
                datas.add(data[i]);
            }
        }
        // The adapter receives temps, which starts empty, so no suggestions appear until the
        // account text changes.
        showApadter = new MyshowApadter(getApplicationContext(), temps);
        listview.setAdapter(showApadter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // temps is indexed by the clicked position because it is the adapter's backing
                // list.
                String name = temps.get(position);
                account_edit.setText(name);
                listview.setVisibility(View.GONE);
            }
        });
        account_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // Any edit reopens the dropdown. setText in the item click handler fires this
                // watcher first and the handler then hides the list, so after a click the list
                // ends hidden.
                if (listview.getVisibility() == View.GONE) {
                    listview.setVisibility(View.VISIBLE);
                }
                // Filtering runs here and again in afterTextChanged, so each edit filters twice
                // with the same outcome.
                jugueData(account_edit);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                jugueData(account_edit);
            }
        });
        account_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    listview.setVisibility(View.VISIBLE);
                } else {
                    listview.setVisibility(View.GONE);
                }
            }
        });
        linear_keyboard = (LinearLayout) findViewById(R.id.linear_keyboard);
        ImageView show_windowInput = (ImageView) findViewById(R.id.show_windowInput);
        show_windowInput.setOnClickListener(this);
        // 控制键盘的显示于隐藏
        ((EditText) account_edit).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showKeyboard();
                account_edit.requestFocus();
                return true;
            }

        });

        /** 对密码输入框设置监听事件 **/
        ((EditText) psw_edit).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showKeyboard_psw();
                psw_edit.requestFocus();
                return true;
            }
        });
    }

    /** 显示键盘 **/
    private void showKeyboard() {
        // The existing account keyboard is reused only while no password keyboard has been built.
        // Once both exist, every touch builds a new KeyboardUtil bound to the account field and
        // replaces the field.
        if (null != keyboardUtil && null == keyboardUtil_psw) {
            if (!keyboardUtil.isShowing()) {
                keyboardUtil.showKeyboard();
                linear_keyboard.setVisibility(View.VISIBLE);
            }
        } else {
            keyboardUtil = new KeyboardUtil(this, this,
                    account_edit, true);// 对AccountEditText绑定
            keyboardUtil.showKeyboard();
            linear_keyboard.setVisibility(View.VISIBLE);
            // A true state from the keyboard hides the container. A false state leaves the
            // container as it is.
            keyboardUtil.setOnChangedListener(new KeyboardUtil.OnChangedListener() {
                @Override
                public void OnChanged(KeyboardUtil key, boolean state) {
                    if (state == true) {
                        linear_keyboard.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /** 显示密码键盘 **/
    private void showKeyboard_psw() {
        // Mirrors showKeyboard with the roles swapped: reuse happens only while no account
        // keyboard exists.
        if (null != keyboardUtil_psw && null == keyboardUtil) {
            if (!keyboardUtil_psw.isShowing()) {
                keyboardUtil_psw.showKeyboard();
                linear_keyboard.setVisibility(View.VISIBLE);
            }
        } else {
            keyboardUtil_psw = new KeyboardUtil(this, this,
                    psw_edit, false);// 对PasswordEditText绑定
            keyboardUtil_psw.showKeyboard();
            linear_keyboard.setVisibility(View.VISIBLE);
            keyboardUtil_psw.setOnChangedListener(new KeyboardUtil.OnChangedListener() {
                @Override
                public void OnChanged(KeyboardUtil key, boolean state) {
                    if (state == true) {
                        linear_keyboard.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Rebuilds temps from datas by prefix match against the typed text, then refreshes the
     * dropdown.
     */
    public void jugueData(EditText text) {
        String data = text.getText().toString();
        int lenght = data.length();
        temps.clear();
        // Filtering and the refresh run only while fewer than 11 characters are typed.
        if (lenght < 11) {
            for (int i = 0; i < datas.size(); i++) {
                // Each saved account is cut to the typed length and compared with the text. For
                // example, typing 123 matches 12345678901, because its first three characters are
                // 123.
                String temp = datas.get(i).substring(0, lenght);
                if (data.equals(temp)) {
                    // temp always has the typed length, so matches are kept only while fewer than
                    // 8 characters are typed. From 8 to 10 characters the list is emptied and
                    // redrawn.
                    if (temp.length() < 8) {
                        temps.add(datas.get(i));
                    }
                }
            }
            showApadter.notifyDataSetChanged();
        }
    }

    /**
     * Draws the suggestion rows with top, middle or bottom backgrounds and a delete icon on each
     * row.
     */
    private class MyshowApadter extends BaseAdapter {
        private Context context;
        /**
         * Shadows the activity's datas field. Here it is the list passed to the constructor, which
         * is temps.
         */
        private List<String> datas;

        public MyshowApadter(Context context, List<String> datas) {
            this.context = context;
            this.datas = datas;
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView,
                final ViewGroup parent) {
            ViewHolder viewholder;
            // Recycles row views: the inflated view keeps its ViewHolder in its tag, so later
            // binds skip the findViewById lookups.
            if (convertView == null) {
                viewholder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_login, null);
                viewholder.number_tv = (TextView) convertView
                        .findViewById(R.id.number_tv);
                viewholder.number_image = (ImageView) convertView
                        .findViewById(R.id.number_image);

                convertView.setTag(viewholder);
            } else {
                viewholder = (ViewHolder) convertView.getTag();
            }
            viewholder.number_tv.setText(datas.get(position));
            // The first row takes the top background even when it is also the last, so a single
            // row uses the top style.
            if (position == 0) {
                convertView.setBackgroundResource(R.drawable.set_top_c);
            } else if (position == datas.size() - 1) {
                convertView.setBackgroundResource(R.drawable.set_bottom_c);
            } else {
                convertView.setBackgroundResource(R.drawable.set_mid_c);
            }

            // A new listener is set on every bind so it captures the position this row is bound
            // to.
            viewholder.number_image.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The entry is removed from the stored accounts and from this adapter's list,
                    // then the rows are redrawn.
                    Ka360Config.deleteSharedPreference(context, "account",
                            datas.get(position));
                    datas.remove(position);
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }

        private class ViewHolder {
            TextView number_tv;
            ImageView number_image;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_btn:
                String account = account_edit.getText().toString();
                String psw = psw_edit.getText().toString();

                // Only input that passes checkout is sent. The fixed login type "0" and the empty
                // nick name go to ApiClient.accountLogin as given.
                if (checkout(account, psw)) {
                    sendRequest(account, psw, "0", "");
                }
                break;
            case R.id.findback_tv:
                String modile = account_edit.getText().toString();
                Intent intent = new Intent(LoginActivity.this,
                        FindBackActivity.class);
                // The typed account is passed on only if it passes the phone check; otherwise the
                // recovery screen gets no number.
                if (RegexUtils.checkPhone(modile)) {
                    intent.putExtra("modile", modile);
                }
                startActivity(intent);
                break;
            case R.id.show_windowInput:
                // Hides the custom container and the account keyboard before turning to the system
                // keyboard.
                linear_keyboard.setVisibility(View.GONE);
                if (keyboardUtil != null) {
                    keyboardUtil.hideKeyboard();
                }
                InputMethodManager imm1 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // toggleSoftInput flips the system keyboard's current state rather than always
                // closing it.
                imm1.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); // 切换系统软键盘
                break;
            case R.id.t_left:
                finish();
                break;
            case R.id.t_right:
                Intent intentregister = new Intent();
                intentregister.setClass(LoginActivity.this,
                        RegisterActivity.class);
                // Its RESULT_OK comes back through onActivityResult, which passes the success up
                // and closes this screen.
                startActivityForResult(intentregister, 100);
                break;
            default:
                break;
        }
    }

    // 进行登录请求
    private void sendRequest(final String account, final String psw,
            final String loginType, final String nick_name) {
        // The Handler binds to the calling thread's looper, the main thread when called from
        // onClick, so callbacks posted to it may touch views.
        final Handler mHandler = new Handler();
        // The loading dialog is dismissed in both the result path and the exception path.
        final AlertDialog dialog = Ka360Helper.showLoading(this);
        ThreadPoolUtils.execute(new Runnable() {
            public void run() {
                try {
                    // Blocking network call, run on the pool thread so the UI stays responsive.
                    user = ApiClient.accountLogin(LoginActivity.this, account,
                            psw, loginType, nick_name);
                    mHandler.post(new Runnable() {
                        public void run() {
                            dialog.dismiss();
                            // A result of 0 takes the success path. Results 7 to 10 each show
                            // their own message, and any other value shows the generic one.
                            if (user.getResult() == 0) {
                                MobclickAgent.onEvent(LoginActivity.this, "login_btn");
                                TCAgent.onEvent(LoginActivity.this, "login_btn");
                                Ka360Toast.toast(LoginActivity.this, LoginActivity.this.getResources()
                                        .getString(R.string.login_succes));
                                // The user id, the whole user, the account (also added to the
                                // saved suggestions) and the transfer totals are all persisted
                                // before the screen closes.
                                Ka360Config.editorUID(LoginActivity.this,
                                        user.getUserId());
                                Ka360Config.editorUser(LoginActivity.this, user);
                                Ka360Config.setSharedPreference(
                                        LoginActivity.this, "account", account);
                                Ka360Config.editorAccount(LoginActivity.this, account);

                                // The shared totals object is updated in place from the login
                                // response and then written back.
                                TransferTotal tt = Ka360Config
                                        .shareTransferTotal(getApplicationContext());
                                tt.setDayUse(user.getDayUse());
                                tt.setDayTotal(user.getDayTotal());
                                tt.setMonthUse(user.getMonthUse());
                                tt.setMonthTotal(user.getMonthTotal());
                                Ka360Config.editTransferTotal(LoginActivity.this, tt);

                                // Each listed request code sets RESULT_OK. Any other code,
                                // including the default 0, leaves the result unset.
                                int requestCode = getIntent().getIntExtra(
                                        "requestCode", 0);
                                if (requestCode == 1100) {
                                    setResult(RESULT_OK);
                                } else if (requestCode == 1200) {
                                    setResult(RESULT_OK);
                                } else if (requestCode == 1300) {
                                    setResult(RESULT_OK);
                                } else if (requestCode == 1400) {
                                    setResult(RESULT_OK);
                                } else if (requestCode == 1500) {
                                    setResult(RESULT_OK);
                                } else if (requestCode == 1600) {
                                    setResult(RESULT_OK);
                                } else if (requestCode == 1900) {
                                    setResult(RESULT_OK);
                                } else if (requestCode == 2000) {
                                    setResult(RESULT_OK);
                                }else if(requestCode == 120){
                                    setResult(RESULT_OK);
                                }else if(requestCode == 110){
                                    setResult(RESULT_OK);
                                }
                                StatisticsUtils.onSimpleEvent(LoginActivity.this, 10011);
                                Ka360Helper.getJPushData(LoginActivity.this);
                                // finish is called twice because the override only hides the
                                // account keyboard when it is showing. The second call then closes
                                // the activity.
                                LoginActivity.this.finish();
                                finish();
                            }

                            else if( user.getResult()==7){
                                Ka360Toast.toast(LoginActivity.this
                                        , getResources().getString(R.string.login_7));
                            }
                            else if(user.getResult()==8){
                                Ka360Toast.toast(LoginActivity.this
                                        , getResources().getString(R.string.login_8));
                            }
                            else if(user.getResult()==9){
                                Ka360Toast.toast(LoginActivity.this
                                        , getResources().getString(R.string.login_9));
                            }
                            else if(user.getResult()==10){
                                Ka360Toast.toast(LoginActivity.this
                                        , getResources().getString(R.string.login_10));
                            }
                            else {
                                Ka360Toast.toast(LoginActivity.this, getResources()
                                        .getString(R.string.findback_else));
                            }
                        }
                    });
                } catch (Exception e) {
                    // Any exception, including one from the network call, dismisses the dialog and
                    // shows the generic message, posted to the main thread.
                    e.printStackTrace();
                    mHandler.post(new Runnable() {
                        public void run() {
                            dialog.dismiss();
                            Ka360Toast.toast(LoginActivity.this, getResources()
                                    .getString(R.string.findback_else));
                        }
                    });
                }
            }
        });

    }

    /**
     * Runs four checks in order: non-empty account, non-empty password, phone format, password
     * format. The first failure shows its toast and returns false, so at most one message appears.
     */
    private boolean checkout(String account, String psw) {
        boolean re = false;
        if (account == null || "".equals(account)) {
            Ka360Toast.toast(getApplicationContext(), getResources()
                    .getString(R.string.login_moblie_no));
            return re;
        }
        if (psw == null || "".equals(psw)) {
            Ka360Toast.toast(getApplicationContext(), getResources()
                    .getString(R.string.login_psw_no));
            return re;
        }

        if (!RegexUtils.checkPhone(account)) {
            Ka360Toast.toast(getApplicationContext(), getResources()
                    .getString(R.string.login_moblie_check));
            return re;
        }
        if (!RegexUtils.checkPSW(psw)) {
            Ka360Toast.toast(getApplicationContext(), getResources()
                    .getString(R.string.login_psw_check));
            return re;
        }
        re = true;
        return re;
    }

    /**
     * 从其他界面获取信息
     **/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any child screen returning RESULT_OK, whatever its request code, makes this screen
        // report RESULT_OK and close. Other results leave it open.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            LoginActivity.this.finish();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While the account keyboard is showing, any key press only hides it and is consumed. The
        // password keyboard is not checked here, so key presses pass through while it is open.
        if (event.getAction() == KeyEvent.ACTION_DOWN && null != keyboardUtil) {// 按键时先收起自定义键盘
            if (keyboardUtil.isShowing()) {
                linear_keyboard.setVisibility(View.GONE);
                keyboardUtil.hideKeyboard();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void finish() {
        // When the account keyboard is showing, this hides it instead of closing the activity. A
        // caller that needs the screen closed calls finish again.
        if (null != keyboardUtil && keyboardUtil.isShowing()) {
            linear_keyboard.setVisibility(View.GONE);
            keyboardUtil.hideKeyboard();
        } else {
            super.finish();
        }
    }
}
