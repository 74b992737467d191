/*
 * Shows a grid of either adviser categories or quick-loan offers, chosen by which list the
 * launching intent carries, and routes a tapped cell to the next screen. Category taps pass a
 * permission check through AdviserRequester, then open the adviser list or a rating dialog
 * depending on the account grade. Loan taps branch on the loan's type to a web page, the standard
 * apply screen or the other-loan screen. The network and login checks come before most actions,
 * and background loads on ThreadPoolUtils refresh the shared loanGrade, accountInfo and adapter
 * data. Returning screens are dispatched by request code in onActivityResult.
 */
package cn.pelmevia.cardmanager.ui.adviser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.Ka360Exception;
import cn.pelmevia.cardmanager.Ka360Toast;
import cn.pelmevia.cardmanager.UserSession;
import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.net.ApiClient;
import cn.pelmevia.cardmanager.model.AccountInfo2;
import cn.pelmevia.cardmanager.model.AdviserListResult;
import cn.pelmevia.cardmanager.model.AdviserType;
import cn.pelmevia.cardmanager.model.CreditCardList;
import cn.pelmevia.cardmanager.model.LoanGrade;
import cn.pelmevia.cardmanager.model.LoanInfo;
import cn.pelmevia.cardmanager.util.CacheUtils;
import cn.pelmevia.cardmanager.utils.L;
import cn.pelmevia.cardmanager.utils.ResourceUtils;
import cn.pelmevia.cardmanager.utils.ThreadPoolUtils;
import cn.pelmevia.cardmanager.listener.ResultCallback;
import cn.pelmevia.cardmanager.ui.Ka360Activity;
import cn.pelmevia.cardmanager.ui.WebViewActivity;
import cn.pelmevia.cardmanager.ui.account.LoginActivity;
import cn.pelmevia.cardmanager.ui.loan.ApplyLoanActivity;
import cn.pelmevia.cardmanager.ui.loan.ApplyLoanOtherActivity;
import cn.pelmevia.cardmanager.ui.loan.RatingActivity;
import cn.pelmevia.cardmanager.ui.loan.adapter.AdviserAdapter;
import cn.pelmevia.cardmanager.ui.loan.adapter.AdviserRequester;
import cn.pelmevia.cardmanager.ui.main.helper.ActionRouter;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.model.UserInfo;

import java.util.ArrayList;

public class AdviserMoreActivity extends Ka360Activity implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * One adapter serves both modes; its element type is AdviserType or LoanInfo depending on
     * which extra arrived.
     */
    private AdviserAdapter adapter;
    /**
     * A non-null value selects the adviser-category mode; initViews and onItemClick test it before
     * loanList, so it wins if both could apply.
     */
    private ArrayList<AdviserType> adviserTypes;
    private ArrayList<LoanInfo> loanList;
    /**
     * Comes from the intent and is replaced by refreshAccountInfo on a worker thread; its grade
     * decides whether a category tap opens the adviser list or the rating dialog.
     */
    private AccountInfo2 accountInfo;
    /**
     * Read from the intent only in loan mode; loadLoanGrade may replace it later, and it is handed
     * back to the caller when the title back button is pressed.
     */
    private LoanGrade loanGrade;
    /**
     * Created lazily on first use and reused for later displays, so at most one rating dialog
     * exists.
     */
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        backgroundColor = R.color.title_bg;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_adviser);

        initViews();
    }

    @SuppressWarnings("unchecked")
    private void initViews() {
        findViewById(R.id.t_left).setOnClickListener(this);
        Button more = (Button) findViewById(R.id.t_center);
        more.setText(getString(R.string.more));
        more.setVisibility(View.VISIBLE);
        GridView gridView = (GridView) findViewById(R.id.gridview_adviser_more);
        gridView.setOnItemClickListener(this);
        TextView tv_title = (TextView) findViewById(R.id.tv_title_more);
        Intent intent = getIntent();
        // The raw cast of a serialized extra is why the method suppresses unchecked warnings. If
        // neither list extra is present, no adapter is set and the grid stays empty.
        adviserTypes = (ArrayList<AdviserType>) intent.getSerializableExtra("adviserTypeList");
        accountInfo = (AccountInfo2) intent.getSerializableExtra("accountInfo");
        if (adviserTypes != null) {
            tv_title.setText(getString(R.string.find_adviser));
            adapter = new AdviserAdapter<AdviserType>(AdviserMoreActivity.this, adviserTypes);
            gridView.setAdapter(adapter);
        } else {
            // 快速贷款
            loanList = (ArrayList<LoanInfo>) intent.getSerializableExtra("loanList");
            // Loan mode is reached only when no adviser list was passed; loanGrade is also read
            // only here, so in adviser mode it stays null.
            if (loanList != null) {
                tv_title.setText(getString(R.string.loan_short));
                loanGrade = (LoanGrade) intent.getSerializableExtra("loanGrade");
                adapter = new AdviserAdapter<LoanInfo>(AdviserMoreActivity.this, loanList);
                gridView.setAdapter(adapter);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The title's left button returns result code 9104 with the current loanGrade and
            // accountInfo, which may have been refreshed since launch.
            case R.id.t_left:
                Intent intent = new Intent();
                intent.putExtra("loanGrade", loanGrade);
                intent.putExtra("accountInfo", accountInfo);
                setResult(9104, intent);
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 理财推荐
        if (adviserTypes != null) {
            // Without a network the tap ends here with a toast; the login check comes only after
            // this.
            if (!Ka360Helper.checkNetworkInfo(this)) {
                Ka360Toast.toast(this, getResources().getString(R.string.findback_modile_notNet));
                return;
            }
            // An empty user name means nobody is logged in; login starts with request 111, and on
            // success onActivityResult reloads the grade and account info but does not replay this
            // tap, so the user taps again.
            if (TextUtils.isEmpty(UserSession.getUserName(this))) {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivityForResult(intent, 111);
            } else {
                // The position indexes adviserTypes directly, so this field must match the list
                // the adapter is showing.
                final AdviserType adviserType = adviserTypes.get(position);
                // 理财师接口权限验证
                AdviserRequester requester = new AdviserRequester(this);
                // Request kind 3 asks whether this adviser category may be opened; the callback's
                // flag is true when access is allowed.
                requester.request(3, adviserType.getTypeId(), new ResultCallback() {
                    @Override
                    public void onResult(boolean flag) {
                        if (flag) {
                            // A missing accountInfo falls back to "D", so it is treated like the
                            // lowest grade. For example, a null account or an empty grade shows
                            // the rating dialog, while grade "B" opens AdviserListActivity.
                            String grade = "D";
                            if (accountInfo != null) {
                                grade = accountInfo.getGrade();
                            }
                            if ("D".equals(grade) || TextUtils.isEmpty(grade)) {
                                showRatingDialog(getString(R.string.adviser_rating));
                            } else {
                                Intent intent = new Intent(AdviserMoreActivity.this, AdviserListActivity.class);
                                intent.putExtra("counselorTypeId", adviserType.getTypeId());
                                intent.putExtra("type_name", adviserType.getName());
                                intent.putExtra("accountInfo", accountInfo);
                                startActivity(intent);
                            }
                        } else {
                            // When access is refused, the user is told, and the category list is
                            // reloaded with a null url so the grid can reflect the current state.
                            Ka360Toast.toast(AdviserMoreActivity.this, getString(R.string.close_state), Toast.LENGTH_LONG);
                            loadAdviserTypes(null);
                        }
                    }
                });
            }
        } else {
            // 快速贷款
            if (loanList != null) {
                onLoanItemClick(loanList, position);
            }
        }
    }

    /**
     * 获取细分类理财师类型
     */
    private void loadAdviserTypes(final String url) {
        // Without a network only a toast is shown and no request is made.
        if (!Ka360Helper.checkNetworkInfo(this)) {
            Ka360Toast.toast(AdviserMoreActivity.this, getResources().getString(R.string.findback_modile_notNet));
        } else {
            // A no-argument Handler binds to the looper of the calling thread, which is where the
            // result is posted back for the UI update.
            final Handler handler = new Handler();
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        final AdviserListResult result = ApiClient.getAdviserTypes(AdviserMoreActivity.this, url, 10);
                        // Only statuses 0 and 5 pass; any other status throws and ends up printed
                        // in the catch. Status 5 passes this check, but the posted runnable below
                        // ignores it, so nothing changes on screen.
                        if (result.getStatus() != 0 && result.getStatus() != 5) {
                            throw Ka360Exception.run(new RuntimeException());
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (result.getStatus() == 0) {
                                    // Only a status of 0 updates the grid and overwrites the
                                    // "adviserTypeLoan" cache entry with the response's cache
                                    // data.
                                    showAdviserTypes(result);
                                    CacheUtils.save(AdviserMoreActivity.this, "adviserTypeLoan", result.getCacheData());
                                }
                            }
                        });
                    } catch (Ka360Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 显示理财师类型
     */
    private void showAdviserTypes(AdviserListResult result) {
        // Replacing the field keeps later taps indexing into the same list the adapter now shows.
        adviserTypes = result.getAdviserTypes();
        if (adapter == null) {
            adapter = new AdviserAdapter<AdviserType>(AdviserMoreActivity.this, adviserTypes);
        }
        adapter.setData(adviserTypes);
        adapter.notifyDataSetChanged();
    }

    /**
     * 快速贷款列表点击事件
     */
    private void onLoanItemClick(ArrayList<LoanInfo> loanList, int position) {
        // Types 0 (web page), 2 (standard apply) and 3 to 5 (other loans) are handled; any other
        // type, such as 1, makes the tap do nothing.
        final LoanInfo loanInfo = loanList.get(position);
        switch (loanInfo.getType()) {
            // 网页浏览
            case 0:
                if (!Ka360Helper.checkNetworkInfo(this)) {
                    Ka360Toast.toast(this, getResources().getString(R.string.findback_modile_notNet));
                    return;
                }
                if (TextUtils.isEmpty(UserSession.getUserName(this))) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivityForResult(intent, 111);
                } else {
                    // 回连接口
                    AdviserRequester requester = new AdviserRequester(this);
                    // Request kind 1 checks the loan's link by its id; on refusal the loan list is
                    // reloaded with a null type id.
                    requester.request(1, loanInfo.getId(), new ResultCallback() {
                        @Override
                        public void onResult(boolean flag) {
                            if (flag) {
                                // The web view gets the loan's title, url and script body as
                                // extras.
                                Intent intent = new Intent(AdviserMoreActivity.this, WebViewActivity.class);
                                intent.putExtra("title", loanInfo.getTitle());
                                intent.putExtra("url", loanInfo.getUrl());
                                intent.putExtra("script_body", loanInfo.getScriptBody());
                                startActivity(intent);
                            } else {
                                Ka360Toast.toast(AdviserMoreActivity.this, getString(R.string.close_state), Toast.LENGTH_LONG);
                                loadLoanList(null);
                            }
                        }
                    });
                }
                break;

            case 2:
                applyLoan(loanInfo);
                break;

            case 3:
                // Types 3, 4 and 5 share one screen and are told apart only by the "type" extra
                // passed here.
                applyOtherLoan(loanInfo.getType(), loanInfo);
                break;

            case 4:
                applyOtherLoan(loanInfo.getType(), loanInfo);
                break;

            case 5:
                applyOtherLoan(loanInfo.getType(), loanInfo);
                break;

            default:
                break;
        }
    }

    /**
     * Grade "D" is blocked with an upgrade toast; any other grade opens ApplyLoanActivity under
     * request 9003, whose result is handled in onActivityResult.
     */
    private void applyLoan(LoanInfo l) {
        if (!Ka360Helper.checkNetworkInfo(this)) {
            Ka360Toast.toast(this, getResources().getString(R.string.findback_modile_notNet));
            return;
        }
        if (TextUtils.isEmpty(UserSession.getUserName(this))) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivityForResult(intent, 111);
        } else {
            if ("D".equals(loanGrade.getGrade())) {
                Ka360Toast.toast(this, ResourceUtils.getString(this, R.string.up_grade), 3);
            } else {
                Intent intent = new Intent(this, ApplyLoanActivity.class);
                intent.putExtra("loanGrade", loanGrade);
                intent.putExtra("loan", l);
                startActivityForResult(intent, 9003);
            }
        }
    }

    /**
     * 申请其他借款
     */
    private void applyOtherLoan(int t, LoanInfo l) {
        if (!Ka360Helper.checkNetworkInfo(this)) {
            Ka360Toast.toast(this, getResources().getString(R.string.findback_modile_notNet));
            return;
        }
        if (TextUtils.isEmpty(UserSession.getUserName(this))) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivityForResult(intent, 111);
        } else {
            Intent intent = new Intent(this, ApplyLoanOtherActivity.class);
            intent.putExtra("type", t);
            intent.putExtra("loan", l);
            startActivityForResult(intent, 9101);
        }
    }

    /**
     * 获取贷款等级
     */
    private void loadLoanGrade() {
        if (!Ka360Helper.checkNetworkInfo(this)) {
            Ka360Toast.toast(this, getResources().getString(R.string.findback_modile_notNet));
            return;
        }
        // Without a login nothing is fetched and no message is shown, unlike the network check
        // above.
        if (!TextUtils.isEmpty(UserSession.getUserName(this))) {
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        loanGrade = ApiClient.getLoanGrade(AdviserMoreActivity.this);
                    } catch (Ka360Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 获取快速贷款列表
     */
    private void loadLoanList(final String loan_type_id) {
        // Same load pattern as loadAdviserTypes, but for the quick-loan list.
        if (!Ka360Helper.checkNetworkInfo(this)) {
            Ka360Toast.toast(this, getResources().getString(R.string.findback_modile_notNet), 1);
        } else {
            final Handler handler = new Handler();
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        final CreditCardList creditCardList = ApiClient.fetchCreditCardList(AdviserMoreActivity.this, loan_type_id, 10);
                        if (creditCardList.getStatus() != 0 && creditCardList.getStatus() != 5) {
                            throw Ka360Exception.run(new RuntimeException());
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Only status 0 refreshes the grid and stores the raw JSON under
                                // the "loancredit" cache key; status 5 is accepted but changes
                                // nothing.
                                if (creditCardList.getStatus() == 0) {
                                    showLoanList(creditCardList);
                                    CacheUtils.save(AdviserMoreActivity.this, "loancredit", creditCardList.getRawJson());
                                }
                            }
                        });
                    } catch (Ka360Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 显示快速贷款列表
     */
    private void showLoanList(CreditCardList creditCardList) {
        // Replacing the field keeps onLoanItemClick indexing the list now in the adapter.
        loanList = creditCardList.getLoanList();
        if (adapter == null) {
            new AdviserAdapter<LoanInfo>(AdviserMoreActivity.this, loanList);
        }
        adapter.setData(loanList);
        adapter.notifyDataSetChanged();
    }

    /**
     * The isShowing guard keeps a second call from stacking another display; each new display
     * redoes the layout and rebinds the button listeners.
     */
    private void showRatingDialog(String text) {
        if (dialog == null) {
            dialog = new AlertDialog.Builder(AdviserMoreActivity.this).create();
        }
        if (!dialog.isShowing()) {
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
            Window window = dialog.getWindow();
            window.setContentView(R.layout.dialog_to_rating);
            Button ok = (Button) window.findViewById(R.id.ok_btn);
            Button close = (Button) window.findViewById(R.id.but_dialog_close);
            TextView msg = (TextView) window.findViewById(R.id.mytxt);
            // An empty text keeps whatever message the dialog layout already holds.
            if (!TextUtils.isEmpty(text)) {
                msg.setText(text);
            }
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is cancelled before the rating screen starts, so it is not left
                    // open behind it.
                    dialog.cancel();
                    goToRating();
                }
            });
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // The first back press is consumed, so together with the disabled outside
                    // touch the dialog closes only through its two buttons; repeated key events
                    // fall through.
                    if (keyCode == KeyEvent.KEYCODE_BACK
                            && event.getRepeatCount() == 0) {
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * 评测界面
     */
    private void goToRating() {
        if (TextUtils.isEmpty(UserSession.getUserName(this))) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivityForResult(intent, 111);
        } else {
            Intent intent = new Intent(this, RatingActivity.class);
            startActivityForResult(intent, 9000);
        }
    }

    /**
     * 刷新用户等级和聊天属地
     */
    private void refreshAccountInfo() {
        // Runs only when there is a network and a logged-in user; otherwise nothing is refreshed.
        if (Ka360Helper.checkNetworkInfo(this) && !TextUtils.isEmpty(UserSession.getUserName(this))) {
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The account is fetched first because its region is compared with the IM
                        // region in the callback below.
                        accountInfo = ApiClient.getAccountInfo(AdviserMoreActivity.this);
                        JMessageClient.getUserInfo(UserSession.getUserName(AdviserMoreActivity.this), new GetUserInfoCallback() {
                            @Override
                            public void gotResult(int status, String desc, UserInfo userInfo) {
                                L.log("IM", "tates:" + status + "desc:" + desc + "userinfo:" + userInfo);
                                // Only a status of 0 with user info goes on to the region check;
                                // other results are just logged.
                                if (status == 0 && userInfo != null) {
                                    String region = userInfo.getRegion();
                                    // When the account's region differs from the IM user's region,
                                    // the chat region is switched to the account's one.
                                    if (!accountInfo.getRegion().equals(region)) {
                                        // 切换IM聊天属地
                                        ActionRouter.getInstance().switchRegion(AdviserMoreActivity.this, accountInfo.getRegion());
                                    }
                                }
                            }
                        });
                    } catch (Ka360Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // After a successful login, both the loan grade and the account info are reloaded,
            // because both depend on who is logged in.
            case 111:
                if (resultCode == Activity.RESULT_OK) {
                    loadLoanGrade();
                    refreshAccountInfo();
                }
                break;

            case 9000:
                // The rating screen reports success by returning 9000 as its result code. With a
                // cached grade "C", a returned "B" triggers a refresh, while a returned "C" or an
                // empty grade does not; with no cached account info, it always refreshes.
                if (resultCode == requestCode) {
                    if (accountInfo != null) {
                        String grade = accountInfo.getGrade();
                        String resultGrade = data.getStringExtra("grade");
                        if (!TextUtils.isEmpty(resultGrade) && !resultGrade.equals(grade)) {
                            refreshAccountInfo();
                        }
                    } else {
                        refreshAccountInfo();
                    }
                }
                break;

            case 9003:
                // The loan result code and its grade are passed on to this activity's caller
                // whatever the branch below does, before a finish hands the result over.
                setResult(resultCode, data);
                // Result 9102 closes this screen. Result 9003 closes it unless the "close" extra
                // is false; a missing extra defaults to true, and false reloads the grade instead
                // so the screen stays current.
                if (resultCode == 9102) {
                    finish();
                } else if (resultCode == 9003) {
                    boolean flag = data.getBooleanExtra("close", true);
                    if (flag) {
                        finish();
                    } else {
                        loadLoanGrade();
                    }
                }
                break;
            case 9101:
                // From the other-loan screen, only results 9102 and 9004 close this screen; any
                // other result leaves it open.
                if (resultCode == 9102 || resultCode == 9004) {
                    finish();
                }
                break;
            case 9105:
                // For request 9105, only result code 9999 closes this screen.
                if (resultCode == 9999) {
                    finish();
                }
                break;
            default:
                break;
        }
    }

}
