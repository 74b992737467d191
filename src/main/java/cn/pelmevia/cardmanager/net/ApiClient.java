/*
 * Static gateway between the app and its HTTP JSON API. Each public method gathers form fields
 * from its arguments, from stored settings (Ka360Config), from device details (Ka360Helper) or
 * from the local database (DBHelper). It sends them through api or apiMultipart and hands the
 * resulting JSONObject to a model class's parse method. Every endpoint URL is WEB_IP plus a
 * relative path, and a null parameter list selects GET while any list, even an empty one, selects
 * POST. A few calls also change local state: appStart sets the statistics flag, getBaseDataUpdate
 * runs server-supplied SQL and advances the sync time, and dataRecovery rewrites local data and
 * card images.
 */
package cn.pelmevia.cardmanager.net;

import android.content.Context;
import android.graphics.Bitmap;

import cn.pelmevia.cardmanager.Ka360Config;
import cn.pelmevia.cardmanager.Ka360Exception;
import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.b.LoanRating;
import cn.pelmevia.cardmanager.b.LoanRecord;
import cn.pelmevia.cardmanager.bean.ArticleContents;
import cn.pelmevia.cardmanager.bean.ArticleList;
import cn.pelmevia.cardmanager.bean.ArticleThreeDay;
import cn.pelmevia.cardmanager.bean.AuthCode;
import cn.pelmevia.cardmanager.bean.Backup;
import cn.pelmevia.cardmanager.bean.BackupList;
import cn.pelmevia.cardmanager.bean.BankBill;
import cn.pelmevia.cardmanager.bean.BankSms;
import cn.pelmevia.cardmanager.bean.BaseData;
import cn.pelmevia.cardmanager.bean.BillEmail;
import cn.pelmevia.cardmanager.bean.BranchList;
import cn.pelmevia.cardmanager.bean.Card;
import cn.pelmevia.cardmanager.bean.FavorableList;
import cn.pelmevia.cardmanager.bean.FaxSun;
import cn.pelmevia.cardmanager.bean.Lottery;
import cn.pelmevia.cardmanager.bean.MainMessage;
import cn.pelmevia.cardmanager.bean.Poll;
import cn.pelmevia.cardmanager.bean.Result;
import cn.pelmevia.cardmanager.bean.TopUp;
import cn.pelmevia.cardmanager.bean.Transfer;
import cn.pelmevia.cardmanager.bean.TransferExplainHistory;
import cn.pelmevia.cardmanager.bean.TransferHistoryList;
import cn.pelmevia.cardmanager.bean.TransferTotal;
import cn.pelmevia.cardmanager.bean.UpdateVersion;
import cn.pelmevia.cardmanager.bean.User;
import cn.pelmevia.cardmanager.db.DBHelper;
import cn.pelmevia.cardmanager.model.AccountInfo2;
import cn.pelmevia.cardmanager.model.ApiResponse;
import cn.pelmevia.cardmanager.model.AuthCodeResponse;
import cn.pelmevia.cardmanager.model.CardApplyResult;
import cn.pelmevia.cardmanager.model.CompanyList;
import cn.pelmevia.cardmanager.model.CreditCardList;
import cn.pelmevia.cardmanager.model.LoanApplyRequest;
import cn.pelmevia.cardmanager.model.LoanGrade;
import cn.pelmevia.cardmanager.model.LoanParams;
import cn.pelmevia.cardmanager.model.PayPageInfo;
import cn.pelmevia.cardmanager.model.UploadResult;
import cn.pelmevia.cardmanager.model.UserInfo2;
import cn.pelmevia.cardmanager.provider.DataProvider;
import cn.pelmevia.cardmanager.utils.FileUtils;
import cn.pelmevia.cardmanager.utils.JsonUtils;
import cn.pelmevia.cardmanager.utils.StatisticsUtils;
import cn.pelmevia.cardmanager.utils.StringUtils;
import cn.pelmevia.cardmanager.bean.AddResult;
import cn.pelmevia.cardmanager.bean.AssetState;
import cn.pelmevia.cardmanager.bean.ConnStateBean;
import cn.pelmevia.cardmanager.bean.LoginRequest;
import cn.pelmevia.cardmanager.model.AccountInfo3;
import cn.pelmevia.cardmanager.model.AccountListResult;
import cn.pelmevia.cardmanager.model.AlipayDetailResult;
import cn.pelmevia.cardmanager.model.BillResponse;
import cn.pelmevia.cardmanager.model.BillResult;
import cn.pelmevia.cardmanager.model.CardList;
import cn.pelmevia.cardmanager.model.FundQueryResult;
import cn.pelmevia.cardmanager.model.FundResult;
import cn.pelmevia.cardmanager.model.LoginResult;
import cn.pelmevia.cardmanager.model.WealthDetail;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static members. Every public call returns only once HttpRequest has produced the
 * reply body, so each one waits on the network before parsing. Wallet calls share a userId and
 * device identifier prefix built by walletParams. The ebank calls form a session sequence of
 * login, code image, verify and data fetch.
 */
public class ApiClient {
    /**
     * Private so the class is never instantiated; all lasting state lives in Ka360Config, DBHelper
     * and on the server.
     */
    private ApiClient() {
    }

    /**
     * Base address for the server. WEB_IP and CARD_IP are built from it by plain concatenation, so
     * changing it moves every endpoint and every card image URL together.
     */
    public static final String PIC_IP = "http://www.walletapi.example";

    /**
     * Bare host name matching PIC_IP, without the scheme.
     */
    public static final String HOST = "www.walletapi.example";

    public static final String WEB_IP = PIC_IP + "/api/";
    /**
     * A separate host, not derived from PIC_IP, so it does not follow changes to the base address.
     */
    public static final String ARTICLE_IP = "http://www.newsimages.example/image_upload/image";

    /**
     * Root for card images. dataRecovery fetches each restored image from CARD_IP + "/" + relative
     * path, so "2/a.jpg" becomes ".../kb_upload/app/card/2/a.jpg".
     */
    public static final String CARD_IP = PIC_IP + "/kb_upload/app/card";

    /**
     * Convenience GET form. It works by passing a null list to the three-argument overload, which
     * is the only thing that makes it call HttpRequest.get.
     */
    public static JSONObject api(Context ctx, String url) throws Ka360Exception{
        return api(ctx, url, null);
    }

    /**
     * Central request helper used by nearly every method here. The verb depends only on nvps being
     * null, so a caller that wants a POST with no fields must pass an empty list. Any exception
     * from the request, or from parsing the body as a JSON object, is passed to
     * Ka360Exception.json. If that call returns, the method yields an empty JSONObject, so the
     * model parse methods receive an object with no keys rather than null.
     */
    public static JSONObject api(Context ctx, String url, List<NameValuePair> nvps) throws Ka360Exception {
        JSONObject jObject;
        try {
            if (nvps == null) {
                jObject = new JSONObject(HttpRequest.get(ctx, url));
            } else {
                jObject = new JSONObject(HttpRequest.post(ctx, url, nvps));
            }
        } catch (Exception e) {
            Ka360Exception.json(e);
            // Reached after a failed request or a body that is not a JSON object, such as an HTML
            // error page. Later optInt and optString calls then see their fallbacks; ebankAccounts
            // depends on this through its -1 default.
            jObject = new JSONObject();
        }
        return jObject;
    }
    /**
     * Same failure handling as api, but it always POSTs a multipart body. dataBackup and
     * uploadImages use it because their file parts must travel alongside text fields.
     */
    public static JSONObject apiMultipart(Context ctx, String url, MultipartEntity mpe) throws Ka360Exception {
        JSONObject jObject;
        try {
            jObject = new JSONObject(HttpRequest.post(ctx, url, mpe));
        } catch (Exception e) {
        	Ka360Exception.json(e);
            jObject = new JSONObject();
        }
        return jObject;
    }

    /**
     * Startup report. It sends identity and version fields, then the usage statistics block (only
     * while the statistics flag reads 0), and last the local sync time of system parameters. It
     * returns the Result parsed from app/start.json.
     */
    public static Result appStart(Context ctx) throws Ka360Exception {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("userId", Ka360Config
                .shareUID(ctx)));
        nvps.add(new BasicNameValuePair("sts_identify", Ka360Helper
                .getOnly(ctx)));
        nvps.add(new BasicNameValuePair("version", Ka360Helper
                .getAppVersion(ctx)));
        nvps.add(new BasicNameValuePair("ditch_id", Ka360Helper
                .getChannelId(ctx)));
        // Device type is a fixed "1" here, as it is in exceptionSend, dataStatistics and faceback.
        nvps.add(new BasicNameValuePair("sts_device_type", "1"));

        // Statistics are appended to the start request itself rather than sent through the public
        // dataStatisticsUse. The flag is set to 1 straight after the fields are added and before
        // the request is sent. Later appStart calls therefore skip the block while the flag stays
        // 1, whatever the outcome of this request.
        int flag = Ka360Config
                .shareStatisticsFlag(ctx);
        if (flag == 0) {
            // The stored "starttime" value serves as the use_sts_time field and also names the
            // .sts file that the helper reads.
            String use_sts_time = Ka360Config
                    .shareStringCardManager(ctx, "starttime");
            dataStatisticsUse(ctx, use_sts_time, nvps);
            Ka360Config.editStatisticsFlag(
                    ctx, 1);
        }

        // Sent as the decimal string of whatever updateSysParamsForSyncTime last stored;
        // getBaseDataUpdate sends the same value.
        nvps.add(new BasicNameValuePair("last_update_time", String
                .valueOf(DBHelper.getInstance(ctx)
                        .querySysParamsSyncTime())));
        return Result.parse(ApiClient
                .api(ctx, WEB_IP + "app/start.json", nvps));
    }

    /**
     * Poll request carrying three stored "last time" markers for transfers, articles and messages,
     * plus the user ID, the stored account as mobile and the device identifier. This method only
     * reads the markers and never writes them back.
     */
    public static Poll appPoll(Context ctx) throws Ka360Exception {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("sts_identify", Ka360Helper
                .getOnly(ctx)));
        nvps.add(new BasicNameValuePair("userId", Ka360Config
                .shareUID(ctx)));
        nvps.add(new BasicNameValuePair("mobile", Ka360Config
                .shareAccount(ctx)));
        nvps.add(new BasicNameValuePair("transferLastTime", Ka360Config
                .shareStringCardManager(ctx, "transferLastTime")));
        nvps.add(new BasicNameValuePair("articleLastTime", Ka360Config
                .shareStringCardManager(ctx,
                        "ARTICLE_LAST_TIME")));
        nvps.add(new BasicNameValuePair("messageLastTime", Ka360Config
                .shareStringCardManager(ctx,
                        "MESSAGE_LAST_TIME")));
        return Poll.parse(ApiClient
                .api(ctx, WEB_IP + "app/poll.json", nvps));
    }

    /**
     * Sends login_name and login_pwd exactly as passed, along with login_name_type and nick_name
     * as given. The reply is parsed into a User, the same model accountRegister, accountInfo and
     * experience return.
     */
    public static User accountLogin(Context ctx, String account, String psw,
                                    String loginType, String nick_name) throws Ka360Exception {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("login_name", account));
        nvps.add(new BasicNameValuePair("login_pwd", psw));
        nvps.add(new BasicNameValuePair("login_name_type", loginType));
        nvps.add(new BasicNameValuePair("nick_name", nick_name));
        nvps.add(new BasicNameValuePair("sts_identify", Ka360Helper
                .getOnly(ctx)));
        nvps.add(new BasicNameValuePair("version", Ka360Helper
                .getAppVersion(ctx)));
        return User.parse(api(ctx, WEB_IP
                + "user/login.json", nvps));
    }

    /**
     * Fetches a user's details by an explicit ID rather than the stored shareUID, so it can look
     * up whatever ID the caller holds.
     */
    public static User accountInfo(Context ctx, String userID)
            throws Ka360Exception {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("userId", userID));
        return User.parse(api(ctx, WEB_IP
                + "user/details.json", nvps));
    }

    /**
     * Profile completion. The name argument goes out as nickName and newjob as userProfession. All
     * values are sent as given, with no format check on birth or sex.
     */
    public static Result accountInfoPerfect(Context ctx, String useId,
                                            String name, String sex, String birth, String newjob) throws Ka360Exception {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("userId", useId));
        nvps.add(new BasicNameValuePair("nickName", name));
        nvps.add(new BasicNameValuePair("userSex", sex));
        nvps.add(new BasicNameValuePair("userBirthday", birth));
        nvps.add(new BasicNameValuePair("userProfession", newjob));
        return Result.parse(api(ctx, WEB_IP
                + "user/perfect/2.json", nvps));
    }

    /**
     * Requests an auth code for register_name. The int type is turned into text with type + "", so
     * 2 becomes "2".
     */
    public static AuthCode accountRegisterCode(Context ctx, String account,
                                               int type) throws Ka360Exception {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("register_name", account));
        nvps.add(new BasicNameValuePair("sts_identify", Ka360Helper
                .getOnly(ctx)));
        nvps.add(new BasicNameValuePair("version", Ka360Helper
                .getAppVersion(ctx)));
        nvps.add(new BasicNameValuePair("type", type + ""));
        return AuthCode.parse(ApiClient.api(ctx,
                WEB_IP + "user/authCode.json", nvps));
    }

    /**
     * Registration posts the account, password and auth_code together with the device identifier
     * and version, and returns a User parsed from the reply the same way a login does.
     */
    public static User accountRegister(Context ctx, String account,
                                       String psw, String auth_code) throws Ka360Exception {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("register_name", account));
        nvps.add(new BasicNameValuePair("register_pwd", psw));
        nvps.add(new BasicNameValuePair("auth_code", auth_code));
        nvps.add(new BasicNameValuePair("sts_identify", Ka360Helper
                .getOnly(ctx)));
        nvps.add(new BasicNameValuePair("version", Ka360Helper
                .getAppVersion(ctx)));
        return User.parse(ApiClient.api(ctx,
                WEB_IP + "user/register.json", nvps));
    }

    /**
     * Password change for userID. The old password goes as loginPwd and the new one as
     * newLoginPwd, both unaltered, together with the app version.
     */
    public static Result modifyPSW(Context ctx, String userID, String old,
                                   String newPSW) throws Ka360Exception {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("userId", userID));
        nvps.add(new BasicNameValuePair("loginPwd", old));
        nvps.add(new BasicNameValuePair("newLoginPwd", newPSW));
        nvps.add(new BasicNameValuePair("version", Ka360Helper
                .getAppVersion(ctx)));
        return Result.parse(api(ctx, WEB_IP
                + "user/changePwd.json", nvps));
    }

    /**
     * Reset by mobile number. No old password or user ID is sent; auth_code is the only proof, and
     * the new password again goes as newLoginPwd.
     */
    public static Result phoneBack(Context ctx, String mobile, String psw,
                                   String auth_code) throws Ka360Exception {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("mobile", mobile));
        nvps.add(new BasicNameValuePair("newLoginPwd", psw));
        nvps.add(new BasicNameValuePair("auth_code", auth_code));
        nvps.add(new BasicNameValuePair("version", Ka360Helper
                .getAppVersion(ctx)));
        return Result.parse(api(ctx, WEB_IP
                + "user/forget/mobile.json", nvps));
    }

    /**
     * Binds phone to userId. is_edit_pwd is passed through as a string, and newPSW is always
     * included as newLoginPwd, whatever is_edit_pwd holds.
     */
    public static Result bindPhone(Context ctx, String userId, String phone,
                                   String auth_code, String is_edit_pwd, String newPSW) throws Ka360Exception {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("userId", userId));
        nvps.add(new BasicNameValuePair("mobile", phone));
        nvps.add(new BasicNameValuePair("auth_code", auth_code));
        nvps.add(new BasicNameValuePair("is_edit_pwd", is_edit_pwd));
        nvps.add(new BasicNameValuePair("newLoginPwd", newPSW));
        nvps.add(new BasicNameValuePair("sts_identify", Ka360Helper
                .getOnly(ctx)));
        return Result.parse(api(ctx, WEB_IP
                + "user/binding/mobile.json", nvps));
    }

    /**
     * Error report. error_msg and mobile_msg are strings built by the caller. The channel id is
     * sent here under down_ditch_code, whereas appStart and dataStatistics send the same helper
     * value as ditch_id.
     */
    public static Result exceptionSend(Context ctx, String error_msg,
                                       String mobile_msg) throws Ka360Exception {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("version", Ka360Helper
                .getAppVersion(ctx)));
        nvps.add(new BasicNameValuePair("userId", Ka360Config
                .shareUID(ctx)));
        nvps.add(new BasicNameValuePair("sts_device_type", "1"));
        nvps.add(new BasicNameValuePair("down_ditch_code", Ka360Helper
                .getChannelId(ctx)));
        nvps.add(new BasicNameValuePair("error_msg", error_msg));
        nvps.add(new BasicNameValuePair("mobile_msg", mobile_msg));
        return Result.parse(api(ctx, WEB_IP
                + "exc/excUpload.json", nvps));
    }

    /**
     * Pulls base-data changes made since the stored sync time. The statements are run and the new
     * sync time stored only when the reply has result 5 and a non-empty SQL list. Any other reply
     * leaves the database untouched and still returns true. False comes only from an exception,
     * which is printed and swallowed rather than thrown.
     */
    public static boolean getBaseDataUpdate(Context ctx) throws Ka360Exception {
        boolean result = true;
        try {
            DBHelper dbHelper = DBHelper.getInstance(ctx);
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("version", Ka360Helper
                    .getAppVersion(ctx)));
            nvps.add(new BasicNameValuePair("last_update_time", String
                    .valueOf(dbHelper.querySysParamsSyncTime())));
            BaseData result2 = BaseData.parse(api(ctx, WEB_IP
                    + "basic/dataAsync.json", nvps));
            // Order matters: the SQL runs first, then the sync time advances. If execSQLS throws,
            // the time does not move, the catch returns false, and the next call asks for the same
            // changes again.
            if (result2.getResult() == 5
                    && result2.getSqls().size() > 0) {
                dbHelper.execSQLS(result2.getSqls());
                dbHelper.updateSysParamsForSyncTime(result2
                        .getLast_update_time());
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Paged discount search. index and pageSize are sent as decimal strings, so index 0 and
     * pageSize 20 become "0" and "20". The bank, city and activity filters go through as given.
     */
    public static FavorableList discountsList(Context ctx, String bc_name,
                                              String bank_id, String sectors_name, String activity_type,
                                              int index, int pageSize) throws Ka360Exception {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("bc_name", bc_name));
        nvps.add(new BasicNameValuePair("bank_id", bank_id));
        // The sectors_name argument is sent under the key sectors_id.
        nvps.add(new BasicNameValuePair("sectors_id", sectors_name));
        nvps.add(new BasicNameValuePair("activity_type", activity_type));
        nvps.add(new BasicNameValuePair("index", "" + index));
        nvps.add(new BasicNameValuePair("pageSize", "" + pageSize));
        nvps.add(new BasicNameValuePair("sts_identify", Ka360Helper
                .getOnly(ctx)));
        return FavorableList.parse(api(ctx, WEB_IP
                + "youhui/queryYhLimit.json", nvps));
    }

    /**
     * Only sts_identify is sent, so the favourites list is keyed by the device identifier, not by
     * the user ID.
     */
    public static FavorableList discountsMeList(Context ctx)
            throws Ka360Exception {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("sts_identify", Ka360Helper
                .getOnly(ctx)));
        return FavorableList.parse(api(ctx, WEB_IP
                + "youhui/queryYhFavorties.json", nvps));
    }

    /**
     * Posts the discount id with the device identifier, the same identifier discountsMeList sends
     * when it lists favourites.
     */
    public static Result discountsFav(Context ctx, String id)
            throws Ka360Exception {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("sts_identify", Ka360Helper
                .getOnly(ctx)));
        nvps.add(new BasicNameValuePair("id", id));
        return Result.parse(api(ctx, WEB_IP
                + "youhui/favorties.json", nvps));
    }

    /**
     * Lists the stored user's backups, with is_all fixed at "0".
     */
    public static BackupList dataList(Context ctx) throws Ka360Exception {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("userId", Ka360Config
                .shareUID(ctx)));
        nvps.add(new BasicNameValuePair("is_all", "0"));
        return BackupList.parse(api(ctx, WEB_IP
                + "backup/uddg/list.json", nvps));
    }

    /**
     * Renames a backup: uddg_descr is sent for uddg_id, and no user ID goes with it.
     */
    public static Result dataEditor(Context ctx, String uddg_id,
                                    String uddg_descr) throws Ka360Exception {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("uddg_id", uddg_id));
        nvps.add(new BasicNameValuePair("uddg_descr", uddg_descr));
        return Result.parse(api(ctx, WEB_IP
                + "backup/uddg/rename.json", nvps));
    }

    /**
     * Builds one multipart upload of the whole local store. It adds text fields for the backup
     * slot, then one part per card (plus its front and back images), per bank bill, per bank SMS
     * and per bill e-mail. Parts of one kind share a single short name, so the server receives
     * repeated fields in database order. Errors while reading the database or files are rethrown
     * through Ka360Exception.run. The upload goes through apiMultipart, and its progress reaches
     * listener.
     */
    public static Backup dataBackup(Context ctx,
                                    ProgressMultiPartEntity.ProgressListener listener, String uddg_id,
                                    int uddg_index, String uddg_name, String uddg_descr) throws Ka360Exception {
        // Part names for the repeated records. Each record kind is told apart only by these
        // one-letter names, so the server's reading of the upload depends on them.
        final String CARD = "c";
        final String BANKBILL = "b";
        final String BANKSMS = "s";
        final String IMAGES = "p";
        final String EMAILPART = "e";
        DBHelper dbHelper = DBHelper.getInstance(ctx);
        ProgressMultiPartEntity mpe = new ProgressMultiPartEntity(listener);
        try {
            mpe.addPart("userId", Ka360Config.shareUID(ctx));
            mpe.addPart("uddg_id", uddg_id);
            mpe.addPart("uddg_index", String.valueOf(uddg_index));
            mpe.addPart("uddg_name", uddg_name);
            mpe.addPart("uddg_descr", uddg_descr);
            List<Card> csList = dbHelper.queryCard();
            int cardSize = csList.size();
            // card_size is added before the empty check; when it is 0, the entity built so far is
            // simply dropped.
            mpe.addPart("card_size", String.valueOf(cardSize));
            if (cardSize == 0) {
                // nothing to back up, the server is not called
                Backup backup = new Backup();
                backup.setResult(101);
                return backup;
            }
            // Image parts are added only for stored paths that exist under the card image
            // directory. A front path "3/f.jpg" is looked up as that directory plus "/3/f.jpg". A
            // missing file is skipped silently, and the card's JSON part still goes out.
            String cpath = FileUtils.getCardImagesStorageDirectory(ctx);
            File cfile;
            for (Card m : csList) {
                mpe.addPart(CARD, m.toJsonString());
                if (StringUtils.isNotEmpty(m.getC_frontpath())) {
                    cfile = new File(cpath + File.separator
                            + m.getC_frontpath());
                    if (cfile.exists()) {
                        // Front and back images share the name "p" with every other image; the
                        // file name carried by FileBody is what tells them apart.
                        mpe.addPart(IMAGES, new FileBody(cfile));
                    }
                }
                if (StringUtils.isNotEmpty(m.getC_reversepath())) {
                    cfile = new File(cpath + File.separator
                            + m.getC_reversepath());
                    if (cfile.exists()) {
                        mpe.addPart(IMAGES, new FileBody(cfile));
                    }
                }
            }

            // Bills, SMS and e-mails carry no images. An empty list just adds no parts.
            List<BankBill> bbList = dbHelper.queryBankBills();
            for (BankBill b : bbList) {
                mpe.addPart(BANKBILL, b.toJsonString());
            }

            List<BankSms> bsList = dbHelper.queryBankSms();
            for (BankSms s : bsList) {
                mpe.addPart(BANKSMS, s.toJsonString());
            }



            List<BillEmail> beList = dbHelper.queryBillEmails();
            for (BillEmail b : beList) {
                mpe.addPart(EMAILPART, b.toJsonString());
            }
        } catch (Exception e) {
        	// Wraps any database or file failure; in that case the request is never sent.
        	throw Ka360Exception.run(e);
        }
       // Only reached with at least one card. Backup.parse also receives the empty object that
       // api's fallback gives after a failed upload.
       return Backup.parse(apiMultipart(ctx, WEB_IP+"backup/new/execute.json", mpe));

    }

    /**
     * Restores a backup slot. Only when Result.parse gives 0 is the same JSON handed to
     * DataProvider.execRecovery and its "p" array of image paths downloaded. The database restore
     * runs before any image. A failure during the downloads therefore leaves the data restored but
     * some images missing, and the exception is rethrown through Ka360Exception.run.
     */
    public static Result dataRecovery(Context ctx, String uddg_id,
                                      String userID, int uddg_index) throws Ka360Exception {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("uddg_id", uddg_id));
        nvps.add(new BasicNameValuePair("userId", userID));
        nvps.add(new BasicNameValuePair("uddg_index", uddg_index + ""));
        try {
            JSONObject json = api(ctx, WEB_IP
                    + "backup/recover/data.json", nvps);
            Result result = Result.parse(json);
            if (result.getResult() == 0) {
                DataProvider.getProvider(ctx).execRecovery(json);
                // "p" is read as a string and parsed again. Its default "[]" lets a reply without
                // images loop zero times.
                JSONArray json2 = new JSONArray(JsonUtils.getString(json, "p",
                        "[]"));
                for (int i = 0; i < json2.length(); i++) {
                    String path = JsonUtils.getString(json2, i);
                    if (StringUtils.isNotEmpty(path)) {
                        Bitmap bit = HttpRequest.getNetBitmap(ctx, CARD_IP
                                + "/" + path);
                        // Each path is split at its last '/': "12/front.jpg" yields folder "12"
                        // and file "front.jpg", saved under the card image directory plus "/12". A
                        // path with no '/' makes substring(0, -1) throw, and the catch turns that
                        // into a Ka360Exception.
                        String matchedPath = path.substring(0, path.lastIndexOf('/'));
                        String fileName = path.substring(path.lastIndexOf('/') + 1,
                                path.length());
                        FileUtils.saveBitmap(ctx,
                                FileUtils.getCardImagesStorageDirectory(ctx)
                                        + File.separator + matchedPath, fileName, bit);
                    }
                }
            }
            return result;
        } catch (Exception e) {
        	throw Ka360Exception.run(e);
        }
    }

    /**
     * Deletes backup uddg_id for userID on the server; local data are not touched.
     */
    public static Result dataDestory(Context ctx, String userID,
                                     String uddg_id) throws Ka360Exception {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("userId", userID));
        nvps.add(new BasicNameValuePair("uddg_id", uddg_id));
        return Result.parse(api(ctx, WEB_IP
                + "backup/destroy.json", nvps));
    }

    /**
     * Branch search near a point. lng and lat are converted with Double.toString, so 116.4 becomes
     * "116.4", while distance is sent as the caller's string and type as a decimal.
     */
    public static BranchList poiSearch(Context ctx, String bc_name,
                                       String bank_id, int type, double lng, double lat, String distance)
            throws Ka360Exception {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("bc_name", bc_name));
        nvps.add(new BasicNameValuePair("bank_id", bank_id));
        nvps.add(new BasicNameValuePair("type", type + ""));
        nvps.add(new BasicNameValuePair("lng", lng + ""));
        nvps.add(new BasicNameValuePair("lat", lat + ""));
        nvps.add(new BasicNameValuePair("distance", distance));
        return BranchList.parse(api(ctx, WEB_IP
                + "division/queryBankDivisionLimit.json", nvps));
    }

    /**
     * Feedback. qu_content and qrts go out unchanged with device type, version and device
     * identifier, and type is a string the caller chooses.
     */
    public static Result faceback(Context ctx, String qu_content, String qrts,
                                  String type) throws Ka360Exception {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("qu_content", qu_content));
        nvps.add(new BasicNameValuePair("sts_device_type", "1"));
        nvps.add(new BasicNameValuePair("version", Ka360Helper
                .getAppVersion(ctx)));
        nvps.add(new BasicNameValuePair("sts_identify", Ka360Helper
                .getOnly(ctx)));
        nvps.add(new BasicNameValuePair("qrts", qrts));
        nvps.add(new BasicNameValuePair("type", type));
        return Result.parse(api(ctx, WEB_IP
                + "question/recorder.json", nvps));
    }

    /**
     * Version check. It sends the current version, package name and channel with app_sys_type "1",
     * and returns the parsed UpdateVersion.
     */
    public static UpdateVersion appUpdate(Context ctx) throws Ka360Exception {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("version", Ka360Helper
                .getAppVersion(ctx)));
        nvps.add(new BasicNameValuePair("app_sys_type", "1"));
        nvps.add(new BasicNameValuePair("app_package_name", Ka360Helper
                .getPackageName(ctx)));
        nvps.add(new BasicNameValuePair("down_ditch_code", Ka360Helper
                .getChannelId(ctx)));
        return UpdateVersion.parse(api(ctx, WEB_IP
                + "app/askVer.json", nvps));
    }

    /**
     * experience_type is converted with + "". The reply is parsed into a User, as in accountLogin.
     */
    public static User experience(Context ctx, String userId,
                                  int experience_type) throws Ka360Exception {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("userId", userId));
        nvps.add(new BasicNameValuePair("experience_type", experience_type + ""));
        nvps.add(new BasicNameValuePair("sts_identify", Ka360Helper
                .getOnly(ctx)));
        nvps.add(new BasicNameValuePair("version", Ka360Helper
                .getAppVersion(ctx)));
        return User.parse(api(ctx, WEB_IP
                + "user/experience.json", nvps));
    }

    /**
     * Message center summary, keyed only by the device identifier.
     */
    public static MainMessage msgCenter(Context ctx) throws Ka360Exception {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("sts_identify", Ka360Helper
                .getOnly(ctx)));
        return MainMessage.parse(api(ctx, WEB_IP
                + "message/main.json", nvps));
    }

    /**
     * Device profile report. It sends IMEI, IMSI, model, display, SDK version, carrier, MAC and
     * city code, with the current time in milliseconds since the epoch as sts_time. getProvider's
     * value goes through + "", so it is sent in its string form.
     */
    public static Result dataStatistics(Context ctx, String sts_city_code)
            throws Ka360Exception {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("sts_imei_no", Ka360Helper
                .getImei(ctx)));
        nvps.add(new BasicNameValuePair("sts_sim_no", Ka360Helper
                .getImsi(ctx)));
        nvps.add(new BasicNameValuePair("sts_model", Ka360Helper
                .getModel()));
        nvps.add(new BasicNameValuePair("sts_display", Ka360Helper
                .getDisplay()));
        nvps.add(new BasicNameValuePair("sts_device_type", "1"));
        nvps.add(new BasicNameValuePair("sts_system_version", Ka360Helper
                .getSdkVersion()));
        nvps.add(new BasicNameValuePair("version", Ka360Helper
                .getAppVersion(ctx)));
        nvps.add(new BasicNameValuePair("ditch_id", Ka360Helper
                .getChannelId(ctx)));
        nvps.add(new BasicNameValuePair("sts_isp", Ka360Helper
                .getProvider(ctx) + ""));
        nvps.add(new BasicNameValuePair("sts_city_code", sts_city_code));
        nvps.add(new BasicNameValuePair("sts_time", new Date().getTime() + ""));
        nvps.add(new BasicNameValuePair("sts_mac", Ka360Helper.gainMac(ctx)));
        return Result.parse(api(ctx, WEB_IP
                + "statistics/dataStatistics.json", nvps));
    }

    /**
     * Standalone usage-statistics upload. It builds a fresh list with the shared helper and posts
     * it to its own endpoint. Unlike the appStart path, it neither reads nor sets the statistics
     * flag.
     */
    public static Result dataStatisticsUse(Context ctx, String use_sts_time)
            throws Ka360Exception {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        dataStatisticsUse(ctx, use_sts_time, nvps);
        return Result.parse(api(ctx, WEB_IP
                + "statistics/dataStatisticsUse.json", nvps));
    }

    /**
     * Appends usage statistics to nvps in place. Every statistic uses the key "q", so the server
     * receives a list of comma-separated entries. First come the duration and start time, then one
     * triple per row of queryBankCardCount, then one "0,counter,count" triple per counter with a
     * stored count above zero. Last come up to 101 raw lines from the .sts file named after
     * use_sts_time.
     */
    private static void dataStatisticsUse(Context ctx, String use_sts_time, List<NameValuePair> nvps) throws Ka360Exception {
        final String KEY = "q";
        nvps.add(new BasicNameValuePair("use_sts_duration",
                Ka360Config.shareStringCardManager(
                        ctx, "usetime")));
        nvps.add(new BasicNameValuePair("use_sts_time", use_sts_time));
        List<String[]> ss = DBHelper.getInstance(ctx)
                .queryBankCardCount();
        String[] s;
        // Each row must hold at least three elements, and only the first three are joined, so
        // {"a","b","c"} gives "a,b,c".
        for (int i = 0; i < ss.size(); i++) {
            s = ss.get(i);
            nvps.add(new BasicNameValuePair(KEY, s[0] + "," + s[1] + ","
                    + s[2]));
        }
        // Each counter block below follows one pattern: read the stored count under the key string
        // and send "0,<key>,<count>" only when it is positive. A stored 3 for "10007" becomes
        // "0,10007,3", while zero or a negative count sends nothing. The keys are not in numeric
        // order ("10004" and "10011" come after higher keys), so the triples follow code order.
        int s_frame_home = Ka360Config.shareCardManager(ctx,
                "10000");
        if (s_frame_home > 0) {
            nvps.add(new BasicNameValuePair(KEY, "0,"
                    + "10000" + "," + s_frame_home));
        }
        int s_frame_service = Ka360Config.shareCardManager(ctx,
                "10001");
        if (s_frame_service > 0) {
            nvps.add(new BasicNameValuePair(KEY, "0,"
                    + "10001" + "," + s_frame_service));
        }
        int s_frame_account = Ka360Config.shareCardManager(ctx,
                "10002");
        if (s_frame_account > 0) {
            nvps.add(new BasicNameValuePair(KEY, "0,"
                    + "10002" + "," + s_frame_account));
        }
        int s_frame_set = Ka360Config.shareCardManager(ctx,
                "10003");
        if (s_frame_set > 0) {
            nvps.add(new BasicNameValuePair(KEY, "0,"
                    + "10003" + "," + s_frame_set));
        }
        int s_home_update = Ka360Config.shareCardManager(ctx,
                "10005");
        if (s_home_update > 0) {
            nvps.add(new BasicNameValuePair(KEY, "0,"
                    + "10005" + "," + s_home_update));
        }
        int s_service_scan = Ka360Config.shareCardManager(ctx,
                "10006");
        if (s_service_scan > 0) {
            nvps.add(new BasicNameValuePair(KEY, "0,"
                    + "10006" + "," + s_service_scan));
        }
        int s_service_discount = Ka360Config.shareCardManager(ctx,
                "10007");
        if (s_service_discount > 0) {
            nvps.add(new BasicNameValuePair(KEY, "0,"
                    + "10007" + ","
                    + s_service_discount));
        }
        int s_service_bankpoint = Ka360Config.shareCardManager(ctx,
                "10008");
        if (s_service_bankpoint > 0) {
            nvps.add(new BasicNameValuePair(KEY, "0,"
                    + "10008" + "," + s_service_bankpoint));
        }
        int s_transfer = Ka360Config.shareCardManager(ctx,
                "10009");
        if (s_transfer > 0) {
            nvps.add(new BasicNameValuePair(KEY, "0,"
                    + "10009" + ","
                    + s_transfer));
        }
        int s_frame_search = Ka360Config.shareCardManager(ctx,
                "10004");
        if (s_frame_search > 0) {
            nvps.add(new BasicNameValuePair(KEY, "0,"
                    + "10004" + "," + s_frame_search));
        }
        int s_edit_card = Ka360Config.shareCardManager(ctx,
                "10010");
        if (s_edit_card > 0) {
            nvps.add(new BasicNameValuePair(KEY, "0,"
                    + "10010" + "," + s_edit_card));
        }
        int s_frame_article = Ka360Config.shareCardManager(ctx,
                "10012");
        if (s_frame_article > 0) {
            nvps.add(new BasicNameValuePair(KEY, "0,"
                    + "10012" + "," + s_frame_article));
        }
        int s_login = Ka360Config.shareCardManager(ctx,
                "10011");
        if (s_login > 0) {
            nvps.add(new BasicNameValuePair(KEY, "0,"
                    + "10011" + "," + s_login));
        }
        int s_account_register = Ka360Config.shareCardManager(ctx,
                "10013");
        if (s_account_register > 0) {
            nvps.add(new BasicNameValuePair(KEY, "0,"
                    + "10013" + ","
                    + s_account_register));
        }
        int s_account_copy = Ka360Config.shareCardManager(ctx,
                "10014");
        if (s_account_copy > 0) {
            nvps.add(new BasicNameValuePair(KEY, "0,"
                    + "10014" + "," + s_account_copy));
        }
        int s_account_recover = Ka360Config.shareCardManager(ctx,
                "10015");
        if (s_account_recover > 0) {
            nvps.add(new BasicNameValuePair(KEY, "0,"
                    + "10015" + ","
                    + s_account_recover));
        }
        int s_account_destory = Ka360Config.shareCardManager(ctx,
                "10016");
        if (s_account_destory > 0) {
            nvps.add(new BasicNameValuePair(KEY, "0,"
                    + "10016" + ","
                    + s_account_destory));
        }
        int a_article = Ka360Config.shareCardManager(ctx,
                "10017");
        if (a_article > 0) {
            nvps.add(new BasicNameValuePair(KEY, "0,"
                    + "10017" + "," + a_article));
        }
        int a_transfer_record = Ka360Config.shareCardManager(ctx,
                "10018");
        if (a_transfer_record > 0) {
            nvps.add(new BasicNameValuePair(KEY, "0,"
                    + "10018" + ","
                    + a_transfer_record));
        }
        int a_transfer_record_item = Ka360Config.shareCardManager(ctx,
                "10019");
        if (a_transfer_record_item > 0) {
            nvps.add(new BasicNameValuePair(KEY, "0,"
                    + "10019" + ","
                    + a_transfer_record_item));
        }
        // Last counter block. Another counter is added by repeating the same read, test and append
        // steps before the file section.
        int s_lottery = Ka360Config.shareCardManager(ctx,
                "10020");
        if (s_lottery > 0) {
            nvps.add(new BasicNameValuePair(KEY, "0,"
                    + "10020" + ","
                    + s_lottery));
        }
        // The file is opened only when StatisticsUtils.existsFile reports it for this
        // use_sts_time. The path is the app files directory plus use_sts_time and ".sts", so "abc"
        // reads files/abc.sts.
        if (StatisticsUtils.existsFile(ctx, use_sts_time)) {
            BufferedReader reader = null;
            try {
                File file = new File(ctx.getFilesDir() + File.separator
                        + use_sts_time + ".sts");
                reader = new BufferedReader(new FileReader(file));
                String tempString = null;
                int line = 1;
                // sends at most 101 lines of the stored statistics file
                while ((tempString = reader.readLine()) != null) {
                    nvps.add(new BasicNameValuePair(KEY, tempString));
                    if (line > 100) {
                        break;
                    }
                    line++;
                }
                // Closing here and again in finally does no harm, since closing an already closed
                // BufferedReader has no effect. The finally covers the path where readLine throws.
                reader.close();
            } catch (IOException e) {
                // Read errors are printed and dropped, so the request still goes out with whatever
                // lines were added before the failure.
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * Transfer home request. isAuth is always "1", and transType is sent as its decimal string
     * alongside user, channel, device and version fields.
     */
    public static Transfer transferRequest(Context ctx, int transType) throws Ka360Exception{
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("userId", Ka360Config.shareUID(ctx)));
        nvps.add(new BasicNameValuePair("transType", String.valueOf(transType)));
        nvps.add(new BasicNameValuePair("down_ditch_code", Ka360Helper.getChannelId(ctx)));
        nvps.add(new BasicNameValuePair("sts_identify", Ka360Helper.getOnly(ctx)));
        nvps.add(new BasicNameValuePair("version", Ka360Helper.getAppVersion(ctx)));
        nvps.add(new BasicNameValuePair("isAuth", "1"));
        return Transfer.parse(api(ctx, WEB_IP + "transfer/main.json", nvps));
    }


    /**
     * Sends the ID card number and real name as given, with the stored account as mobile.
     */
    public static Result transferAuthorizeRequest(Context ctx, String idCardNo, String realName) throws Ka360Exception{
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("userId", Ka360Config.shareUID(ctx)));
        nvps.add(new BasicNameValuePair("idCardNo", idCardNo));
        nvps.add(new BasicNameValuePair("realName", realName));
        nvps.add(new BasicNameValuePair("mobile", Ka360Config.shareAccount(ctx)));
        nvps.add(new BasicNameValuePair("sts_identify", Ka360Helper.getOnly(ctx)));
        nvps.add(new BasicNameValuePair("version", Ka360Helper.getAppVersion(ctx)));
        return Result.parse(api(ctx, WEB_IP + "transfer/authorize.json", nvps));
    }

    /**
     * Article list page. index is sent as a decimal string and nothing identifies the user.
     */
    public static ArticleList articleRequest(Context ctx, int index) throws Ka360Exception{
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("index", "" + index));
        return ArticleList.parse(api(ctx, WEB_IP + "article/list.json", nvps));
    }

    /**
     * Same paging as articleRequest, against the new/list endpoint and parsed into
     * ArticleThreeDay.
     */
    public static ArticleThreeDay articleThreeDayRequest(Context ctx, int index) throws Ka360Exception{
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("index", "" + index));
        return ArticleThreeDay.parse(api(ctx, WEB_IP + "article/new/list.json", nvps));
    }


    /**
     * Article content by autoID alone; getArticleDetail also sends the device identifier.
     */
    public static ArticleContents articleContentRequest(Context ctx, String autoID) throws Ka360Exception{
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("autoID", autoID));
        return ArticleContents.parse(api(ctx, WEB_IP + "article/detail.json", nvps));
    }

    /**
     * 发现页: 活动列表; code 0 为有结果
     */
    public static cn.pelmevia.cardmanager.model.ActivityResponse getActivities(Context ctx) throws Ka360Exception {
        // Only the device identifier is sent, so every user on the same device gets the same list.
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("sts_identify", Ka360Helper.getOnly(ctx)));
        return cn.pelmevia.cardmanager.model.ActivityResponse.parse(api(ctx, WEB_IP + "message/activity/list.json", nvps));
    }

    /**
     * 一个活动的内容, 连同它的浏览次数(这次也算上)
     */
    public static cn.pelmevia.cardmanager.model.ActivityInfo getActivityDetail(Context ctx, String msgId) throws Ka360Exception {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        // Both msg_id and the device identifier are sent, and the view count comes back in the
        // parsed ActivityInfo.
        nvps.add(new BasicNameValuePair("msg_id", msgId));
        nvps.add(new BasicNameValuePair("sts_identify", Ka360Helper.getOnly(ctx)));
        return cn.pelmevia.cardmanager.model.ActivityInfo.parse(api(ctx, WEB_IP + "message/activity/detail.json", nvps));
    }

    /**
     * 发现页的资讯, 每次10条: dir 0 为发布时间 publishTime 之后的(空为最新的), 1 为之前的
     */
    public static cn.pelmevia.cardmanager.model.ArticleListResult getArticleList(Context ctx, String publishTime, int dir) throws Ka360Exception {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        // publishTime goes out as given and dir as a decimal. The page size is fixed at "10" here
        // rather than taken from an argument.
        nvps.add(new BasicNameValuePair("publishTime", publishTime));
        nvps.add(new BasicNameValuePair("dir", String.valueOf(dir)));
        nvps.add(new BasicNameValuePair("pageSize", "10"));
        return cn.pelmevia.cardmanager.model.ArticleListResult.parse(api(ctx, WEB_IP + "article/page/list.json", nvps));
    }

    /**
     * 一篇资讯的内容, 连同它的浏览次数(这次也算上)
     */
    public static cn.pelmevia.cardmanager.model.ArticleDetail getArticleDetail(Context ctx, String autoID) throws Ka360Exception {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("autoID", autoID));
        nvps.add(new BasicNameValuePair("sts_identify", Ka360Helper.getOnly(ctx)));
        return cn.pelmevia.cardmanager.model.ArticleDetail.parse(api(ctx, WEB_IP + "article/page/detail.json", nvps));
    }

    /**
     * 理财师的类别, 至多 pageSize 个; token 为上次结果的 token(空为没有), 没有变化时 code 为 5
     */
    public static cn.pelmevia.cardmanager.model.AdviserListResult getAdviserTypes(Context ctx, String token, int pageSize) throws Ka360Exception {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        // A null token becomes "", so the key is always present; pageSize is sent as a decimal
        // string.
        nvps.add(new BasicNameValuePair("token", token == null ? "" : token));
        nvps.add(new BasicNameValuePair("pageSize", String.valueOf(pageSize)));
        return cn.pelmevia.cardmanager.model.AdviserListResult.parse(api(ctx, WEB_IP + "counselor/type/list.json", nvps));
    }

    /**
     * 某一类的理财师, 在用户属地 region 的(region 空为全部)
     */
    public static cn.pelmevia.cardmanager.model.AdviserListResult getAdvisers(Context ctx, int typeId, String region) throws Ka360Exception {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("counselorTypeId", String.valueOf(typeId)));
        // A null region becomes "", and typeId is sent as counselorTypeId in decimal form.
        nvps.add(new BasicNameValuePair("region", region == null ? "" : region));
        return cn.pelmevia.cardmanager.model.AdviserListResult.parse(api(ctx, WEB_IP + "counselor/list.json", nvps));
    }

    /**
     * 城市列表(顾问属地); code 0 为有结果
     */
    public static cn.pelmevia.cardmanager.model.ZoneListResponse getZoneList(Context ctx) throws Ka360Exception {
        // The only call here that uses the GET overload, since no parameters are sent at all.
        return cn.pelmevia.cardmanager.model.ZoneListResponse.parse(api(ctx, WEB_IP + "zone/list.json"));
    }



    /**
     * Transfer totals for the stored user. It sends userId, the stored account as mobile and the
     * device identifier, the same trio the other transfer, lottery and faxSun requests start with.
     */
    public static TransferTotal transferTotalRequest(Context ctx) throws Ka360Exception{
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("userId", Ka360Config.shareUID(ctx)));
        nvps.add(new BasicNameValuePair("mobile", Ka360Config.shareAccount(ctx)));
        nvps.add(new BasicNameValuePair("sts_identify", Ka360Helper.getOnly(ctx)));
        return TransferTotal.parse(api(ctx, WEB_IP + "transfer/user/total.json", nvps));
    }


    public static TransferHistoryList transferHistoryListRequest(Context ctx, boolean state, int year) throws Ka360Exception{
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("userId", Ka360Config.shareUID(ctx)));
        nvps.add(new BasicNameValuePair("mobile", Ka360Config.shareAccount(ctx)));
        nvps.add(new BasicNameValuePair("sts_identify", Ka360Helper.getOnly(ctx)));
        // year is added only when state is true. With state false, the year argument is ignored
        // and the request omits the key.
        if(state){
            nvps.add(new BasicNameValuePair("year", "" + year));
        }
        return TransferHistoryList.parse(api(ctx, WEB_IP + "transfer/user/list.json", nvps));
    }

    /**
     * Detail for one transferId, sent after the usual user, mobile and device trio.
     */
    public static TransferExplainHistory transferExplainHistoryRequest(Context ctx, String transferId) throws Ka360Exception{
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("userId", Ka360Config.shareUID(ctx)));
        nvps.add(new BasicNameValuePair("mobile", Ka360Config.shareAccount(ctx)));
        nvps.add(new BasicNameValuePair("sts_identify", Ka360Helper.getOnly(ctx)));
        nvps.add(new BasicNameValuePair("transferId", transferId));
        return TransferExplainHistory.parse(api(ctx, WEB_IP + "transfer/user/child/detail.json", nvps));
    }

    /**
     * Lottery request. It also reads the stored user's nick name through shareUser and sends it as
     * nUserName.
     */
    public static Lottery lotteyRequest(Context ctx) throws Ka360Exception{
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("userId", Ka360Config.shareUID(ctx)));
        nvps.add(new BasicNameValuePair("mobile", Ka360Config.shareAccount(ctx)));
        nvps.add(new BasicNameValuePair("sts_identify", Ka360Helper.getOnly(ctx)));
        nvps.add(new BasicNameValuePair("nUserName", Ka360Config.shareUser(ctx).getNick_name()));
        return Lottery.parse(api(ctx, WEB_IP + "lottery/caike.json", nvps));
    }

    /**
     * type is sent as a decimal string after the user, mobile and device trio.
     */
    public static FaxSun faxSunRequest(Context ctx, int type) throws Ka360Exception{
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("userId", Ka360Config.shareUID(ctx)));
        nvps.add(new BasicNameValuePair("mobile", Ka360Config.shareAccount(ctx)));
        nvps.add(new BasicNameValuePair("sts_identify", Ka360Helper.getOnly(ctx)));
        nvps.add(new BasicNameValuePair("type", String.valueOf(type)));
        return FaxSun.parse(api(ctx, WEB_IP + "faxsun/main.json", nvps));
    }

    /**
     * Top-up main page, keyed by device identifier and app version only, with no user ID.
     */
    public static TopUp topUpRequest(Context ctx) throws Ka360Exception{
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("sts_identify", Ka360Helper.getOnly(ctx)));
        nvps.add(new BasicNameValuePair("version", Ka360Helper
                .getAppVersion(ctx)));
        return TopUp.parse(api(ctx, WEB_IP + "recharge/main.json", nvps));
    }

    /**
     * 产品是否还开放: type 1 贷款, 2 信用卡, 3 顾问类别; result 0 为开放
     */
    public static Result checkState(Context ctx, int type, int id) throws Ka360Exception {
        // Both type and id are sent as decimal strings, so type 2 and id 15 become "2" and "15".
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("type", String.valueOf(type)));
        nvps.add(new BasicNameValuePair("id", String.valueOf(id)));
        return Result.parse(api(ctx, WEB_IP + "item/checkState.json", nvps));
    }

    // ---------------------------------------------------------------- 贷款、办卡与在线还款

    /**
     * 贷款与信用卡产品; token 为上次列表的 loanToken, 列表没有变化时 code 为 5
     */
    public static CreditCardList fetchCreditCardList(Context ctx, String token, int size) throws Ka360Exception {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        // A null token becomes "", so the first request still carries loanToken; size is sent as a
        // decimal string.
        nvps.add(new BasicNameValuePair("loanToken", token == null ? "" : token));
        nvps.add(new BasicNameValuePair("size", String.valueOf(size)));
        return CreditCardList.parse(api(ctx, WEB_IP + "loan/list.json", nvps));
    }

    /**
     * 登录用户的信用等级, 由他补充的资料评出
     */
    public static LoanGrade getLoanGrade(Context ctx) throws Ka360Exception {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        // Keyed only by the stored user ID; getLoanRating sends the same single field to a
        // different endpoint and parses a different model.
        nvps.add(new BasicNameValuePair("userId", Ka360Config.shareUID(ctx)));
        return LoanGrade.parse(api(ctx, WEB_IP + "loan/grade.json", nvps));
    }

    public static LoanRating getLoanRating(Context ctx) throws Ka360Exception {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("userId", Ka360Config.shareUID(ctx)));
        return LoanRating.parse(api(ctx, WEB_IP + "loan/rating.json", nvps));
    }

    /**
     * 申请时的选项(用款时间、保单金额、投保时间)和城市列表
     */
    public static UserInfo2 getUserInfo(Context ctx) throws Ka360Exception {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("userId", Ka360Config.shareUID(ctx)));
        // The options come from loan/options.json but are parsed into UserInfo2, keyed by the
        // stored user ID.
        return UserInfo2.parse(api(ctx, WEB_IP + "loan/options.json", nvps));
    }

    public static AccountInfo2 getAccountInfo(Context ctx) throws Ka360Exception {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        // Reads the saved loan account for the stored user; saveAccountInfo writes it back through
        // the same model.
        nvps.add(new BasicNameValuePair("userId", Ka360Config.shareUID(ctx)));
        return AccountInfo2.parse(api(ctx, WEB_IP + "loan/account.json", nvps));
    }

    /**
     * Sends every field of info, with the stored user ID taking the place of any ID inside info.
     * The reply is parsed into a new AccountInfo2 the same way getAccountInfo parses it.
     */
    public static AccountInfo2 saveAccountInfo(Context ctx, AccountInfo2 info) throws Ka360Exception {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("userId", Ka360Config.shareUID(ctx)));
        nvps.add(new BasicNameValuePair("name", info.getName()));
        nvps.add(new BasicNameValuePair("idNumber", info.getIdNumber()));
        nvps.add(new BasicNameValuePair("mobile", info.getMobile()));
        nvps.add(new BasicNameValuePair("zoneId", info.getZoneId()));
        nvps.add(new BasicNameValuePair("region", info.getRegion()));
        // One "photos" pair per entry, in list order; an empty list sends no photos key at all.
        for (String photo : info.getPhotos()) {
            nvps.add(new BasicNameValuePair("photos", photo));
        }
        nvps.add(new BasicNameValuePair("policyAmount", info.getPolicyAmount()));
        nvps.add(new BasicNameValuePair("insuredTime", info.getInsuredTime()));
        nvps.add(new BasicNameValuePair("company", info.getCompany()));
        nvps.add(new BasicNameValuePair("companyPhone", info.getCompanyPhone()));
        return AccountInfo2.parse(api(ctx, WEB_IP + "loan/account/save.json", nvps));
    }

    public static UploadResult uploadImages(Context ctx, ArrayList<String> paths) throws Ka360Exception {
        // No progress listener is attached here, unlike dataBackup. Each path becomes one "photo"
        // part, in list order, after the user ID.
        ProgressMultiPartEntity mpe = new ProgressMultiPartEntity(null);
        mpe.addPart("userId", Ka360Config.shareUID(ctx));
        for (String path : paths) {
            mpe.addPart("photo", new FileBody(new File(path)));
        }
        return UploadResult.parse(apiMultipart(ctx, WEB_IP + "loan/upload.json", mpe));
    }

    /**
     * 申请借款的短信验证码, 发到 phone
     */
    public static AuthCodeResponse requestAuthCode(Context ctx, String phone) throws Ka360Exception {
        // The code is requested for phone as passed, which may differ from the stored account.
        // applyLoan later sends a phone and code as mobile and authCode.
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("userId", Ka360Config.shareUID(ctx)));
        nvps.add(new BasicNameValuePair("mobile", phone));
        return AuthCodeResponse.parse(api(ctx, WEB_IP + "loan/authCode.json", nvps));
    }

    /**
     * 申请快速贷(个人、企业)
     */
    public static ApiResponse applyLoan(Context ctx, LoanParams params) throws Ka360Exception {
        // Quick loan. The numeric fields from params are converted with String.valueOf, so a money
        // of 5000 is sent as "5000". The user, phone and code fields are added by the private
        // overload.
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("type", String.valueOf(params.getType())));
        nvps.add(new BasicNameValuePair("money", String.valueOf(params.getMoney())));
        nvps.add(new BasicNameValuePair("months", String.valueOf(params.getMonths())));
        nvps.add(new BasicNameValuePair("use", String.valueOf(params.getUse())));
        nvps.add(new BasicNameValuePair("priority", String.valueOf(params.getPriority())));
        nvps.add(new BasicNameValuePair("useTime", String.valueOf(params.getUseTime())));
        return applyLoan(ctx, nvps, params.getPhone(), params.getAuthCode());
    }

    /**
     * 申请抵押、保单、低息贷款
     */
    public static ApiResponse applyLoan(Context ctx, LoanApplyRequest request) throws Ka360Exception {
        // Collateral, policy and low-interest loans. money, name, idCard and zoneId are already
        // strings, while type, collateralType, policyAmount, insuredTime and useTime go through
        // String.valueOf.
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("type", String.valueOf(request.getType())));
        nvps.add(new BasicNameValuePair("money", request.getMoney()));
        nvps.add(new BasicNameValuePair("name", request.getName()));
        nvps.add(new BasicNameValuePair("idCard", request.getIdCard()));
        nvps.add(new BasicNameValuePair("zoneId", request.getZoneId()));
        nvps.add(new BasicNameValuePair("collateralType", String.valueOf(request.getCollateralType())));
        nvps.add(new BasicNameValuePair("policyAmount", String.valueOf(request.getPolicyAmount())));
        nvps.add(new BasicNameValuePair("insuredTime", String.valueOf(request.getInsuredTime())));
        nvps.add(new BasicNameValuePair("useTime", String.valueOf(request.getUseTime())));
        return applyLoan(ctx, nvps, request.getPhone(), request.getAuthCode());
    }

    /**
     * Shared tail of both public applyLoan forms. It appends userId, mobile and authCode after the
     * type-specific fields and posts everything to one endpoint, so the two request shapes differ
     * only in which fields are present. The list passed in is modified.
     */
    private static ApiResponse applyLoan(Context ctx, List<NameValuePair> nvps, String phone, String authCode)
            throws Ka360Exception {
        nvps.add(new BasicNameValuePair("userId", Ka360Config.shareUID(ctx)));
        nvps.add(new BasicNameValuePair("mobile", phone));
        nvps.add(new BasicNameValuePair("authCode", authCode));
        return ApiResponse.parse(api(ctx, WEB_IP + "loan/apply.json", nvps));
    }

    public static LoanRecord getLoanRecords(Context ctx) throws Ka360Exception {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("userId", Ka360Config.shareUID(ctx)));
        return LoanRecord.parse(api(ctx, WEB_IP + "loan/records.json", nvps));
    }

    public static CompanyList requestCompanyList(Context ctx, int page) throws Ka360Exception {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        // page is sent as a decimal string, with no user fields.
        nvps.add(new BasicNameValuePair("page", String.valueOf(page)));
        return CompanyList.parse(api(ctx, WEB_IP + "card/company.json", nvps));
    }

    /**
     * 各银行办卡进度的查询页
     */
    public static CardApplyResult fetchCardProgress(Context ctx, int type) throws Ka360Exception {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        // type is sent as a decimal string, with no user fields.
        nvps.add(new BasicNameValuePair("type", String.valueOf(type)));
        return CardApplyResult.parse(api(ctx, WEB_IP + "card/progress.json", nvps));
    }

    /**
     * 在线还款页与这次的订单号
     */
    public static PayPageInfo fetchRepayPage(Context ctx) throws Ka360Exception {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        // Sends the stored user ID, the stored account as mobile and the app version; the reply is
        // parsed into PayPageInfo.
        nvps.add(new BasicNameValuePair("userId", Ka360Config.shareUID(ctx)));
        nvps.add(new BasicNameValuePair("mobile", Ka360Config.shareAccount(ctx)));
        nvps.add(new BasicNameValuePair("version", Ka360Helper.getAppVersion(ctx)));
        return PayPageInfo.parse(api(ctx, WEB_IP + "repay/page.json", nvps));
    }

    /**
     * 还款页关闭时报告订单
     */
    public static ApiResponse submitRepay(Context ctx, String orderId) throws Ka360Exception {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        // orderId is sent as given with the stored user ID, and the reply is parsed as a plain
        // ApiResponse.
        nvps.add(new BasicNameValuePair("userId", Ka360Config.shareUID(ctx)));
        nvps.add(new BasicNameValuePair("orderId", orderId));
        return ApiResponse.parse(api(ctx, WEB_IP + "repay/submit.json", nvps));
    }

    public static PayPageInfo fetchLoanPage(Context ctx, int type) throws Ka360Exception {
        // Shares the PayPageInfo model with fetchRepayPage but goes to loan/page.json, with type
        // as a decimal.
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("userId", Ka360Config.shareUID(ctx)));
        nvps.add(new BasicNameValuePair("type", String.valueOf(type)));
        return PayPageInfo.parse(api(ctx, WEB_IP + "loan/page.json", nvps));
    }

    // ---------------------------------------------------------------- 钱包 (wallet/*)
    // 添加或更新网银、邮箱、支付宝、余额宝账号的会话(提交表单后轮询状态, 按要求补图片或短信验证码),
    // 已添加的账户列表与删除, 余额、账单与收支明细, 理财首页的汇总

    private static List<NameValuePair> walletParams(Context ctx) {
        // Common prefix for every wallet call: userId and the device identifier, always the first
        // two pairs in the list.
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("userId", Ka360Config.shareUID(ctx)));
        nvps.add(new BasicNameValuePair("sts_identify", Ka360Helper.getOnly(ctx)));
        return nvps;
    }

    /**
     * Appends alternating key and value strings after the prefix, which keeps each wallet call to
     * a single expression.
     */
    private static List<NameValuePair> walletParams(Context ctx, String... keyValues) {
        List<NameValuePair> nvps = walletParams(ctx);
        // The loop runs only while a full pair remains, so an odd trailing key is dropped:
        // ("a","1","b") adds only a=1. Values are not checked, so a null is passed to
        // BasicNameValuePair as it is.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            nvps.add(new BasicNameValuePair(keyValues[i], keyValues[i + 1]));
        }
        return nvps;
    }

    /** 提交添加账号的登录表单, 得到会话 */
    public static AddResult addAccount(Context ctx, AccountInfo3 account) throws Ka360Exception {
        List<NameValuePair> nvps = walletParams(ctx);
        // Copies every entry of the account's field map after the prefix, in the map's iteration
        // order. A field named userId or sts_identify produces a second pair with that name.
        for (Map.Entry<String, String> field : account.getFields().entrySet()) {
            nvps.add(new BasicNameValuePair(field.getKey(), field.getValue()));
        }
        return AddResult.parse(api(ctx, WEB_IP + "wallet/account/add.json", nvps));
    }

    /** 已添加的账号重新登录(更新余额) */
    public static LoginResult login(Context ctx, LoginRequest request) throws Ka360Exception {
        // Re-login sends seven named fields after the prefix. bankId and accountType are ints
        // converted with String.valueOf.
        return LoginResult.parse(api(ctx, WEB_IP + "wallet/account/login.json", walletParams(ctx,
                "accountId", request.getAccountId(), "bankId", String.valueOf(request.getBankId()),
                "cardNo", request.getCardNo(), "accountType", String.valueOf(request.getAccountType()),
                "password", request.getPassword(), "singlePassword", request.getSinglePassword(),
                "token", request.getToken())));
    }

    public static ConnStateBean queryState(Context ctx, String sessionId) throws Ka360Exception {
        // Only the prefix and sessionId are sent; the parsed ConnStateBean carries the session's
        // current state.
        return ConnStateBean.parse(api(ctx, WEB_IP + "wallet/session/state.json", walletParams(ctx, "sessionId", sessionId)));
    }

    /** 提交图片验证码或短信验证码 */
    public static AddResult verify(Context ctx, String authCode, String smsCode, String sessionId) throws Ka360Exception {
        // Both authCode and smsCode are always sent, so the one not in use goes out as whatever
        // the caller passed.
        return AddResult.parse(api(ctx, WEB_IP + "wallet/session/verify.json", walletParams(ctx,
                "sessionId", sessionId, "authCode", authCode, "smsCode", smsCode)));
    }

    /** 重新要验证码: type 0 图片, 1 短信 */
    public static AddResult checkCode(Context ctx, String sessionId, int type) throws Ka360Exception {
        // The int type goes out under the key is_sms, so 1 becomes "1".
        return AddResult.parse(api(ctx, WEB_IP + "wallet/session/code.json", walletParams(ctx,
                "sessionId", sessionId, "is_sms", String.valueOf(type))));
    }

    public static AddResult releaseSession(Context ctx, String sessionId) throws Ka360Exception {
        // Ends a wallet session and returns an AddResult, like the other session calls.
        return AddResult.parse(api(ctx, WEB_IP + "wallet/session/release.json", walletParams(ctx, "sessionId", sessionId)));
    }

    public static CardList fetchCards(Context ctx) throws Ka360Exception {
        // Cards are fetched with the prefix alone; removeCard returns the same CardList model.
        return CardList.parse(api(ctx, WEB_IP + "wallet/cards.json", walletParams(ctx)));
    }

    /** 删除银行卡, 得到余下的卡 */
    public static CardList removeCard(Context ctx, String bankCode, String uuid, String cardNumber,
                                      String bankId, String type, String id) throws Ka360Exception {
        // Six identifying strings go out as given, and the reply is parsed as a CardList, the same
        // model fetchCards returns.
        return CardList.parse(api(ctx, WEB_IP + "wallet/card/remove.json", walletParams(ctx, "bankCode", bankCode,
                "uuid", uuid, "cardNumber", cardNumber, "bankId", bankId, "type", type, "id", id)));
    }

    public static FundResult getFundList(Context ctx) throws Ka360Exception {
        // Fund accounts are fetched with the prefix alone; deleteFund returns the same FundResult
        // model.
        return FundResult.parse(api(ctx, WEB_IP + "wallet/funds.json", walletParams(ctx)));
    }

    /** 删除余额宝账户, 得到余下的 */
    public static FundResult deleteFund(Context ctx, String accountId, String accountType) throws Ka360Exception {
        // accountId and accountType go out as given, and the remaining funds come back in a
        // FundResult.
        return FundResult.parse(api(ctx, WEB_IP + "wallet/fund/remove.json", walletParams(ctx,
                "accountId", accountId, "accountType", accountType)));
    }

    public static AccountListResult getAccounts(Context ctx) throws Ka360Exception {
        // Alipay accounts are fetched with the prefix alone; deleteAccount returns the same
        // AccountListResult model.
        return AccountListResult.parse(api(ctx, WEB_IP + "wallet/alipays.json", walletParams(ctx)));
    }

    /** 删除支付宝账户, 得到余下的 */
    public static AccountListResult deleteAccount(Context ctx, String id, String accountType) throws Ka360Exception {
        // id and accountType go out as given, and the remaining accounts come back in an
        // AccountListResult.
        return AccountListResult.parse(api(ctx, WEB_IP + "wallet/alipay/remove.json", walletParams(ctx,
                "id", id, "accountType", accountType)));
    }

    /** 信用卡本期账单 */
    public static BillResult queryBill(Context ctx, String bankId, String cardNo) throws Ka360Exception {
        // bankId and cardNo go out as given, after the prefix.
        return BillResult.parse(api(ctx, WEB_IP + "wallet/card/bill.json", walletParams(ctx, "bankId", bankId, "cardNo", cardNo)));
    }

    /** 信用卡的账单与交易, 一页从 cursor 起 */
    public static BillResponse fetchBills(Context ctx, String bankId, String ownerId, String alias, String cursor) throws Ka360Exception {
        // fetchBills, fetchBillRecords, queryDebitDetails and queryCreditDetails all use
        // wallet/card/records.json. They differ only in the keys sent:
        // bankId/ownerId/alias/cursor, accountId/cursor, cardNo/month and bankId/id/alias/month.
        return BillResponse.parse(api(ctx, WEB_IP + "wallet/card/records.json", walletParams(ctx,
                "bankId", bankId, "ownerId", ownerId, "alias", alias, "cursor", cursor)));
    }

    /** 储蓄卡的交易, 一页从 cursor 起 */
    public static BillResponse fetchBillRecords(Context ctx, String accountId, String cursor) throws Ka360Exception {
        return BillResponse.parse(api(ctx, WEB_IP + "wallet/card/records.json", walletParams(ctx,
                "accountId", accountId, "cursor", cursor)));
    }

    /** 储蓄卡一个月(yyyy-MM)的交易 */
    public static BillResponse queryDebitDetails(Context ctx, String cardNo, String month) throws Ka360Exception {
        // month is sent as given, so "2024-03" must already be in yyyy-MM form; no formatting
        // happens here.
        return BillResponse.parse(api(ctx, WEB_IP + "wallet/card/records.json", walletParams(ctx,
                "cardNo", cardNo, "month", month)));
    }

    /** 信用卡一个月(yyyy-MM)的交易 */
    public static BillResponse queryCreditDetails(Context ctx, String bankId, String id, String tailNo, String month) throws Ka360Exception {
        // tailNo is sent under the key alias, the same key fetchBills uses.
        return BillResponse.parse(api(ctx, WEB_IP + "wallet/card/records.json", walletParams(ctx,
                "bankId", bankId, "id", id, "alias", tailNo, "month", month)));
    }

    /** 余额宝的收益明细, 一页从 cursor 起 */
    public static FundQueryResult queryFundDetail(Context ctx, String accountId, String cursor) throws Ka360Exception {
        // queryFundDetail and queryFundDetails share wallet/fund/records.json and differ only in
        // sending cursor or month.
        return FundQueryResult.parse(api(ctx, WEB_IP + "wallet/fund/records.json", walletParams(ctx,
                "accountId", accountId, "cursor", cursor)));
    }

    /** 余额宝一个月(yyyy-MM)的收支 */
    public static FundQueryResult queryFundDetails(Context ctx, String accountId, String month) throws Ka360Exception {
        return FundQueryResult.parse(api(ctx, WEB_IP + "wallet/fund/records.json", walletParams(ctx,
                "accountId", accountId, "month", month)));
    }

    /** 支付宝的收支, 一页从 cursor 起(或一个月 yyyy-MM) */
    public static AlipayDetailResult queryAlipayDetails(Context ctx, String accountId, String cursor) throws Ka360Exception {
        // accountId is sent under the key id, and cursor as given.
        return AlipayDetailResult.parse(api(ctx, WEB_IP + "wallet/alipay/records.json", walletParams(ctx,
                "id", accountId, "cursor", cursor)));
    }

    /** 各银行添加方式的状态 */
    public static AssetState fetchAssetState(Context ctx) throws Ka360Exception {
        // Sent with the prefix alone and parsed into AssetState.
        return AssetState.parse(api(ctx, WEB_IP + "wallet/assetState.json", walletParams(ctx)));
    }

    /** 理财首页的汇总 */
    public static WealthDetail requestWealthDetail(Context ctx) throws Ka360Exception {
        // Sent with the prefix alone and parsed into WealthDetail.
        return WealthDetail.parse(api(ctx, WEB_IP + "wallet/wealth.json", walletParams(ctx)));
    }

    // ---------------- 网银导入(添加卡片、更新账单): 可导入的网银, 用户的网银账户, 会话的登录、验证码与数据

    /**
     * 可导入的网银(图标名、说明、网银登录页)
     */
    public static List<cn.pelmevia.cardmanager.model.BankCardInfo> ebankList(Context ctx) throws Ka360Exception {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("userId", Ka360Config.shareUID(ctx)));
        // BankCardInfo.parseList turns the reply into a list for the stored user.
        return cn.pelmevia.cardmanager.model.BankCardInfo.parseList(api(ctx, WEB_IP + "ebank/list.json", nvps));
    }

    /**
     * 用户导入过的网银账户(更新账单时的网银数据源)
     */
    public static List<cn.pelmevia.cardmanager.model.BankBill> ebankAccounts(Context ctx) throws Ka360Exception {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("userId", Ka360Config.shareUID(ctx)));
        JSONObject json = api(ctx, WEB_IP + "ebank/accounts.json", nvps);
        // A missing result key reads as -1, so a failed request (the empty object from api) also
        // throws here. The message is the "mes" text, which is empty when that key is absent.
        if (json.optInt("result", -1) != 0) {
            throw Ka360Exception.json(new Exception(json.optString("mes")));
        }
        return cn.pelmevia.cardmanager.model.BankBill.parseList(json);
    }

    /**
     * 用服务器保存的登录信息(urlInfo)重新登录网银, 返回会话 id(失败为 null); 验证码就绪时推送 8, 带回 index
     */
    public static String ebankLogin(Context ctx, String urlInfo, int index) throws Ka360Exception {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("userId", Ka360Config.shareUID(ctx)));
        nvps.add(new BasicNameValuePair("urlInfo", urlInfo));
        nvps.add(new BasicNameValuePair("index", String.valueOf(index)));
        // optString with a null fallback means a reply without sessionId, including the empty
        // object from a failed request, gives null rather than an empty string. index is sent as a
        // decimal string.
        return api(ctx, WEB_IP + "ebank/login.json", nvps).optString("sessionId", null);
    }

    /**
     * 会话的验证码图片(没有时为 null); refresh 为 true 时换一个新的验证码
     */
    public static Bitmap ebankCode(Context ctx, String sessionId, boolean refresh) throws Ka360Exception {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("sessionId", sessionId));
        // refresh maps to "1" or "0".
        nvps.add(new BasicNameValuePair("refresh", refresh ? "1" : "0"));
        String image = api(ctx, WEB_IP + "ebank/code.json", nvps).optString("image", null);
        // The image arrives as a base64 string and is decoded by BitmapUtil. A missing key returns
        // null without any decoding.
        return image == null ? null : cn.pelmevia.cardmanager.utils.BitmapUtil.decodeBase64(image);
    }

    /**
     * 提交验证码(result 0 为已收下); 登录的结果由推送 9 告知, 账户数据备好后推送 10
     */
    public static Result ebankVerify(Context ctx, String sessionId, String code) throws Ka360Exception {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("sessionId", sessionId));
        // The code is sent as typed, with only the sessionId beside it.
        nvps.add(new BasicNameValuePair("code", code));
        return Result.parse(api(ctx, WEB_IP + "ebank/verify.json", nvps));
    }

    /**
     * 取回网银账户的数据(推送 10 的 data): cards 为卡, bills 为账单
     */
    public static JSONObject ebankData(Context ctx, String data) throws Ka360Exception {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("data", data));
        // Returns the raw reply with no result check, so the caller reads cards and bills straight
        // from the JSONObject.
        return api(ctx, WEB_IP + "ebank/data.json", nvps);
    }

    /**
     * 结束这些网银会话
     */
    public static Result ebankCancel(Context ctx, List<String> sessionIds) throws Ka360Exception {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        // One sessionId pair per entry. An empty list still POSTs, because the list itself is
        // non-null, just with no fields.
        for (String sessionId : sessionIds) {
            nvps.add(new BasicNameValuePair("sessionId", sessionId));
        }
        return Result.parse(api(ctx, WEB_IP + "ebank/cancel.json", nvps));
    }

    /**
     * 这些银行的网银账户没有取到数据: 不再作为更新账单的数据源
     */
    public static Result ebankRemove(Context ctx, List<String> bankNames) throws Ka360Exception {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("userId", Ka360Config.shareUID(ctx)));
        // One bankName pair per entry after userId, so an empty list sends only the user ID.
        for (String bankName : bankNames) {
            nvps.add(new BasicNameValuePair("bankName", bankName));
        }
        return Result.parse(api(ctx, WEB_IP + "ebank/remove.json", nvps));
    }
}
