/*
 * Stand-in for the wallet part of the app's own server (routes /api/wallet/...), a sign-in service
 * that cannot be had: it accepts an account's login form (online bank, bill mailbox, Alipay,
 * Yu'e Bao), may ask for an image code or an SMS code first (by bank id, from data.json's
 * "wallet"), and then answers with the account, its balance and its records, all computed from
 * what was posted (the same login gives the same figures). It commands no bank: the image code is
 * drawn into the PNG it sends, the SMS code is printed in the log ("sms code for <user>: <code>").
 * Accounts are kept in memory per userId; deleting one removes it.
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

class WalletStandIn {

    /** Session states the app's services poll for (see AddAccountService / AddAccountService2). */
    static final int OK = 0, FAIL = 4, IMAGE_CODE = 114, SMS_CODE = 116, WRONG_IMAGE = 107, WRONG_SMS = 118, DONE = 120;
    static final String ALIPAY = "2000", FUND = "3000";

    /** A login in progress: the form, which code it still needs and the code it expects. */
    static class Session {
        String userId;
        Map<String, String> form = new HashMap<String, String>();
        String challenge; // "image", "sms" or null
        String expected;
        boolean asked, wrong;
        String accountId; // the account being refreshed, or the one added
    }

    private final JSONObject config;
    private final Map<String, List<JSONObject>> accounts = new HashMap<String, List<JSONObject>>(); // by userId
    private final Map<String, Session> sessions = new HashMap<String, Session>();
    private final Random random = new Random();
    private int seq = 5000;
    /** The last code asked for (what a person reads in the image or the SMS). */
    String lastCode;

    WalletStandIn(JSONObject data) {
        JSONObject c = data.optJSONObject("wallet");
        config = c == null ? new JSONObject() : c;
    }

    Object answer(String route, ApiServer.Req r) throws Exception {
        String user = r.p("userId");
        if (user.isEmpty()) {
            return code("code", FAIL);
        }
        List<JSONObject> mine = accounts.get(user);
        if (mine == null) {
            accounts.put(user, mine = new ArrayList<JSONObject>());
        }
        switch (route) {
            case "wallet/account/add": return add(user, r);
            case "wallet/account/login": return refresh(user, r);
            case "wallet/session/state": return state(mine, r.p("sessionId"));
            case "wallet/session/verify": return verify(r);
            case "wallet/session/code": return askAgain(r.p("sessionId"));
            case "wallet/session/release": sessions.remove(r.p("sessionId")); return code("code", OK);
            case "wallet/cards": return list(mine, "bank", "cards", "code");
            case "wallet/card/remove": return remove(mine, r.p("uuid"), "bank", "cards", "code");
            case "wallet/funds": return list(mine, "fund", "funds", "code");
            case "wallet/fund/remove": return remove(mine, r.p("accountId"), "fund", "funds", "code");
            case "wallet/alipays": return list(mine, "alipay", "accounts", "resultCode");
            case "wallet/alipay/remove": return remove(mine, r.p("id"), "alipay", "accounts", "resultCode");
            case "wallet/card/bill": return bill(find(mine, r));
            case "wallet/card/records": return cardRecords(find(mine, r), r);
            case "wallet/fund/records": return fundRecords(find(mine, r), r);
            case "wallet/alipay/records": return alipayRecords(find(mine, r), r);
            case "wallet/assetState": return new JSONObject().put("code", OK).put("closed", config.optJSONArray("closed"));
            case "wallet/wealth": return wealth(mine);
            default: return null;
        }
    }

    private static JSONObject code(String key, int code) throws JSONException {
        return new JSONObject().put(key, code);
    }

    // ---------------------------------------------------------------- sessions

    private JSONObject add(String user, ApiServer.Req r) throws JSONException {
        Session s = new Session();
        s.userId = user;
        for (String k : r.params.keySet()) {
            s.form.put(k, r.p(k));
        }
        if (s.form.get("channel") != null && s.form.get("bankId") == null) {
            s.form.put("bankId", FUND); // Yu'e Bao is logged in through channel 3
        }
        String bank = s.form.get("bankId");
        if (contains(config.optJSONArray("imageCode"), bank)) {
            s.challenge = "image";
        } else if (contains(config.optJSONArray("smsCode"), bank)) {
            s.challenge = "sms";
        }
        return open(s);
    }

    /** An added account logs in again (its balance is brought up to date); no code is asked. */
    private JSONObject refresh(String user, ApiServer.Req r) throws JSONException {
        for (Session s : sessions.values()) {
            if (s.accountId != null && s.accountId.equals(r.p("accountId")) && s.userId.equals(user)) {
                return new JSONObject().put("code", 122).put("token", r.p("token"));
            }
        }
        Session s = new Session();
        s.userId = user;
        s.accountId = r.p("accountId");
        JSONObject answer = open(s);
        return answer.put("token", answer.getString("sessionId"));
    }

    private JSONObject open(Session s) throws JSONException {
        String id = "S" + (++seq);
        sessions.put(id, s);
        return new JSONObject().put("code", OK).put("sessionId", id);
    }

    private JSONObject state(List<JSONObject> mine, String sessionId) throws Exception {
        Session s = sessions.get(sessionId);
        if (s == null) {
            return new JSONObject().put("code", FAIL).put("message", "会话已结束");
        }
        JSONObject st = new JSONObject().put("sessionId", sessionId);
        if (s.challenge != null) {
            if (s.asked && !s.wrong) {
                return st.put("code", 99); // still waiting for the code
            }
            boolean image = "image".equals(s.challenge);
            boolean wrong = s.wrong;
            s.asked = true;
            s.wrong = false;
            s.expected = image ? letters(4) : String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
            lastCode = s.expected;
            if (image) {
                st.put("authCode", Base64.getEncoder().encodeToString(codeImage(s.expected)));
                return st.put("code", wrong ? WRONG_IMAGE : IMAGE_CODE).put("message", wrong ? "验证码错误，请重新输入" : null);
            }
            ApiServer.log("sms code for " + s.form.get("userName") + ": " + s.expected);
            return st.put("code", wrong ? WRONG_SMS : SMS_CODE).put("countdownTime", "60");
        }
        JSONObject account = s.accountId == null ? create(mine, s.form) : byId(mine, s.accountId);
        sessions.remove(sessionId);
        if (account == null) {
            return st.put("code", FAIL).put("message", "账户已删除");
        }
        s.accountId = account.getString("id");
        account.put("updateTime", String.format(Locale.ROOT, "%tF %<tT", new java.util.Date()));
        String flag = account.getString("kind").equals("alipay") ? ALIPAY : account.getString("kind").equals("fund") ? FUND : "1000";
        JSONObject info = new JSONObject().put("accountId", s.accountId).put("name", account.optString("userName"))
                .put("balance", account.optString("balance")).put("totalEarn", account.optString("totalEarn", null))
                .put("yesterdayEarn", account.optString("yesterdayEarn", null))
                .put("accountIds", new JSONArray().put(s.accountId));
        return st.put("code", DONE).put("itemId", s.accountId).put("uuid", s.accountId)
                .put("tag", flag + "_" + s.accountId).put("accountInfo", info);
    }

    private JSONObject verify(ApiServer.Req r) throws JSONException {
        Session s = sessions.get(r.p("sessionId"));
        if (s == null || s.challenge == null) {
            return code("code", FAIL);
        }
        String given = "image".equals(s.challenge) ? r.p("authCode") : r.p("smsCode");
        if (given.equalsIgnoreCase(s.expected)) {
            s.challenge = null;
        } else {
            s.wrong = true;
        }
        return code("code", OK);
    }

    /** A new code is asked for: the next state poll sends it. */
    private JSONObject askAgain(String sessionId) throws JSONException {
        Session s = sessions.get(sessionId);
        if (s == null || s.challenge == null) {
            return code("code", FAIL);
        }
        s.asked = false;
        return code("code", OK);
    }

    private String letters(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) {
            b.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(random.nextInt(32)));
        }
        return b.toString();
    }

    /** The image code: its letters drawn dark on a light ground. */
    static byte[] codeImage(String code) throws IOException {
        BufferedImage img = new BufferedImage(120, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xF0F0E0));
        g.fillRect(0, 0, 120, 48);
        g.setColor(new Color(0x203060));
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 30));
        g.drawString(code, 14, 36);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static boolean contains(JSONArray a, String v) {
        for (int i = 0; a != null && i < a.length(); i++) {
            if (a.optString(i).equals(v)) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- accounts

    /**
     * The account a login form gives, or the same one again when that login was added before.
     * Its figures come from the bank and the login name: the same login gives the same figures.
     */
    private JSONObject create(List<JSONObject> mine, Map<String, String> form) throws JSONException {
        String bank = form.get("bankId");
        String name = form.get("userName") != null ? form.get("userName") : form.get("account");
        String kind = ALIPAY.equals(bank) ? "alipay" : FUND.equals(bank) ? "fund" : "bank";
        for (JSONObject a : mine) {
            if (a.getString("kind").equals(kind) && a.optString("bankId").equals(bank) && a.optString("userName").equals(name)) {
                return a;
            }
        }
        int seed = Math.abs((bank + "/" + name).hashCode());
        String id = kind.substring(0, 1).toUpperCase(Locale.ROOT) + (++seq);
        JSONObject a = new JSONObject().put("kind", kind).put("id", id).put("bankId", bank).put("userName", name)
                .put("accountType", kind.equals("bank") ? 0 : kind.equals("alipay") ? 1 : 2);
        if (kind.equals("bank")) {
            // a mailbox brings credit-card bills; an online bank the kind of card its bank list was for
            int cardType = "1".equals(form.get("operationType")) ? 1 : "1".equals(form.get("bankType")) ? 1 : 0;
            // a card-number login is that card, its middle digits masked as banks show it (the app reads a
            // number of digits as an int); another login (user name, id number, mailbox) a card of the bank's
            boolean card = name != null && name.matches("\\d{12,19}");
            String tail = card ? name.substring(name.length() - 4) : String.format(Locale.ROOT, "%04d", seed % 10000);
            a.put("uuid", id).put("serverId", id).put("accountId", id).put("cardType", cardType).put("type", cardType)
                    .put("bankCode", form.get("bankCode")).put("cardNo", card ? name.substring(0, 4) + name.substring(4, name.length() - 4).replaceAll(".", "*") + tail : "6222********" + tail).put("tailNumber", tail)
                    .put("alias", tail).put("ownerName", name).put("ownerId", seq).put("ebankAccount", name);
            if (cardType == 1) {
                int limit = 10000 * (1 + seed % 5);
                a.put("creditLimit", limit + ".00").put("balance", money(seed % (limit * 100)))
                        .put("billDay", 1 + seed % 28).put("repayDay", 1 + (seed / 7) % 28);
            } else {
                a.put("balance", money(seed % 5000000));
            }
        } else {
            a.put("username", name).put("accountName", "(" + name + ")").put("balance", money(seed % 2000000))
                    .put("accountId", id).put("days", 0);
            if (kind.equals("fund")) {
                a.put("totalEarn", money(seed % 50000)).put("yesterdayEarn", money(seed % 300));
            }
        }
        mine.add(a);
        return a;
    }

    private static String money(int cents) {
        return String.format(Locale.ROOT, "%d.%02d", cents / 100, cents % 100);
    }

    private static JSONObject byId(List<JSONObject> mine, String id) throws JSONException {
        for (JSONObject a : mine) {
            if (a.getString("id").equals(id)) {
                return a;
            }
        }
        return null;
    }

    /** The account a records or bill request names (by id, card number or bank and tail number). */
    private static JSONObject find(List<JSONObject> mine, ApiServer.Req r) throws JSONException {
        for (JSONObject a : mine) {
            String id = a.getString("id");
            if (id.equals(r.p("accountId")) || id.equals(r.p("id")) || a.optString("cardNo").equals(r.p("cardNo"))
                    || (a.optString("bankId").equals(r.p("bankId")) && a.optString("alias").equals(r.p("alias")))) {
                return a;
            }
        }
        return null;
    }

    private static JSONObject list(List<JSONObject> mine, String kind, String key, String codeKey) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject a : mine) {
            if (a.getString("kind").equals(kind)) {
                list.put(a);
            }
        }
        return new JSONObject().put(codeKey, OK).put(key, list);
    }

    private static JSONObject remove(List<JSONObject> mine, String id, String kind, String key, String codeKey) throws JSONException {
        for (Iterator<JSONObject> it = mine.iterator(); it.hasNext(); ) {
            JSONObject a = it.next();
            if (a.getString("kind").equals(kind) && a.getString("id").equals(id)) {
                it.remove();
                return list(mine, kind, key, codeKey);
            }
        }
        return list(mine, kind, key, codeKey).put(codeKey, FAIL);
    }

    // ---------------------------------------------------------------- figures and records

    private static JSONObject bill(JSONObject a) throws JSONException {
        if (a == null || a.optInt("cardType") != 1) {
            return code("code", FAIL);
        }
        Calendar c = Calendar.getInstance();
        String month = String.format(Locale.ROOT, "%tY-%<tm", c);
        return new JSONObject().put("code", OK).put("billDate", month + String.format(Locale.ROOT, "-%02d", a.getInt("billDay")))
                .put("repayAmount", a.getString("balance")).put("creditLimit", a.getString("creditLimit"))
                .put("repayDate", month + String.format(Locale.ROOT, "-%02d", a.getInt("repayDay")))
                .put("points", String.valueOf(Math.round(Double.parseDouble(a.getString("balance")))));
    }

    /**
     * The account's trades of the last three months, newest first, three a month, each month
     * led by its month row; a page is one month (cursor: the month index of the next page).
     */
    private List<JSONObject> trades(JSONObject a) throws JSONException {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        int seed = Math.abs(a.getString("id").hashCode());
        Calendar c = Calendar.getInstance();
        for (int m = 0; m < 3; m++) {
            String month = String.format(Locale.ROOT, "%tY-%<tm", c);
            rows.add(new JSONObject().put("type", 0).put("kind", 0).put("month", month).put("date", month).put("monthKey", month)
                    .put("periodKey", month + "-01").put("title", month));
            for (int t = 0; t < 3; t++) {
                Calendar day = (Calendar) c.clone();
                day.set(Calendar.DAY_OF_MONTH, Math.min(20 - 6 * t, day.getActualMaximum(Calendar.DAY_OF_MONTH)));
                String ms = String.valueOf(day.getTimeInMillis());
                boolean income = (seed + m + t) % 3 == 0;
                String amount = money(1000 + (seed / (t + 1) + m * 977) % 90000);
                rows.add(new JSONObject().put("type", 1).put("kind", 1).put("id", m * 10 + t).put("month", month)
                        .put("date", month).put("monthKey", month).put("time", String.format(Locale.ROOT, "%tF", day))
                        .put("tradeTime", ms).put("createTime", ms).put("primaryDate", ms)
                        .put("title", income ? "转入" : "消费").put("description", income ? "工资" : "超市购物")
                        .put("summary", income ? "转入" : "消费").put("incomeType", income ? 0 : 1)
                        .put(income ? "income" : "expense", amount).put("amount", amount).put("earnBalance", amount)
                        .put("balance", a.optString("balance")).put("accountBalance", a.optString("balance"))
                        .put("settlementText", "已入账"));
            }
            c.add(Calendar.MONTH, -1);
        }
        return rows;
    }

    /** One page (a month) of rows from the cursor, or the month asked for. */
    private JSONObject page(JSONObject a, ApiServer.Req r, String key) throws JSONException {
        JSONObject answer = new JSONObject().put("code", OK).put("errorCode", OK).put("status", OK).put("resultCode", OK);
        JSONArray page = new JSONArray();
        int from = r.i("cursor", 0), month = 0;
        for (JSONObject row : a == null ? new ArrayList<JSONObject>() : trades(a)) {
            if (row.getInt("kind") == 0) {
                month++;
            }
            boolean asked = r.p("month").isEmpty() ? month - 1 == from : r.p("month").equals(row.getString("month"));
            if (asked) {
                page.put(row);
            }
        }
        return answer.put(key, page).put("cursor", String.valueOf(from + 1)).put("hasMore", r.p("month").isEmpty() && from + 1 < month ? 1 : 0);
    }

    private JSONObject cardRecords(JSONObject a, ApiServer.Req r) throws JSONException {
        return page(a, r, "records");
    }

    private JSONObject fundRecords(JSONObject a, ApiServer.Req r) throws JSONException {
        JSONObject answer = page(a, r, "records");
        return answer.put("details", answer.getJSONArray("records"));
    }

    private JSONObject alipayRecords(JSONObject a, ApiServer.Req r) throws JSONException {
        JSONObject answer = page(a, r, "details");
        JSONArray trades = new JSONArray();
        for (int i = 0; i < answer.getJSONArray("details").length(); i++) {
            JSONObject row = answer.getJSONArray("details").getJSONObject(i);
            if (row.getInt("kind") == 1) {
                trades.put(row.put("date", row.getString("time")));
            }
        }
        return answer.put("details", trades);
    }

    private static JSONObject wealth(List<JSONObject> mine) throws JSONException {
        int banks = 0, funds = 0, alipays = 0;
        long bank = 0, debt = 0, fund = 0, earn = 0, yesterday = 0, alipay = 0;
        for (JSONObject a : mine) {
            long cents = Math.round(Double.parseDouble(a.getString("balance")) * 100);
            switch (a.getString("kind")) {
                case "bank":
                    banks++;
                    if (a.getInt("cardType") == 1) {
                        debt += cents;
                    } else {
                        bank += cents;
                    }
                    break;
                case "fund":
                    funds++;
                    fund += cents;
                    earn += Math.round(Double.parseDouble(a.getString("totalEarn")) * 100);
                    yesterday += Math.round(Double.parseDouble(a.getString("yesterdayEarn")) * 100);
                    break;
                default:
                    alipays++;
                    alipay += cents;
            }
        }
        return new JSONObject().put("resultCode", OK).put("bankCount", banks).put("bankBalance", money((int) bank))
                .put("creditDebt", money((int) debt)).put("fundCount", funds).put("fundBalance", money((int) fund))
                .put("fundTotalEarn", money((int) earn)).put("fundYesterdayEarn", money((int) yesterday))
                .put("alipayCount", alipays).put("alipayBalance", money((int) alipay));
    }
}
