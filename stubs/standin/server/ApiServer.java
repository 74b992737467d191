/*
 * Stand-in for the app's own server, which cannot be had: the JSON API at
 * http://www.walletapi.example/api/... that net.ApiClient calls, the card images of cloud backups
 * (/kb_upload/app/card/...), the article and advert images (www.newsimages.example,
 * www.cards.example) and the web pages of transfer, top-up, lottery and fax/sun.
 * The app reaches it through the JVM's HTTP proxy setting (http.proxyHost/http.proxyPort pointing
 * here), so requests come with an absolute URI and are routed by path whatever the host.
 * It keeps what is posted in memory (users and passwords, profiles, auth codes, backups with their
 * files, favourites, transfers, feedback, statistics); lists come from data.json beside this file.
 * Sign-in codes, transfers, top-up and online-bank pages only accept and record: no SMS is sent
 * (the code is printed in the log) and no money moves.
 * Run alone: main([port [data.json]]) (port also from -Dstandin.port, default 8080); tests: start(port) / stop().
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Answers the app's requests one at a time. handle folds the query, a url-encoded body or
 * multipart parts into one Req, then calls answer under the instance's lock, so the in-memory
 * maps, records and seq change only inside it, and sentCode, records and ebankCode read them under
 * the same lock. answer tries the loan and repayment routes first, then card images, placeholder
 * pictures and /standin/ pages, then the /api/NAME.json switch, handing wallet/ routes to
 * WalletStandIn. The Java type a route returns picks the kind of response. Online-bank results are
 * built during the request but sent later on the pusher thread.
 */
public class ApiServer {

    /** Result codes the app checks (see the callers in ui/account, ui/server and ui/WelcomeActivity). */
    static final int OK = 0, FAIL = 4, BASE_DATA = 5, NO_USER = 7, BAD_PWD = 8, NEW_VERSION = 11,
            BAD_CODE = 12, REGISTERED = 13, NOT_AUTHORISED = 19, UNKNOWN_USER = 22, BASE_DATA_NEWER = 24;
    /** Register (RegisterActivity): number taken, wrong code; find-back (FindBackActivity): not registered, wrong code. */
    static final int REGISTER_TAKEN = 12, REGISTER_BAD_CODE = 13, BACK_NOT_REGISTERED = 12, BACK_BAD_CODE = 16;
    static final String SITE = "http://www.walletapi.example";

    /**
     * The parsed data.json; routes read it but never change it, and they copy a row before adding
     * fields to it.
     */
    private final JSONObject data;
    private HttpServer server;
    /**
     * Registered users by the id register gives them ("1001", "1002", ...). Insertion order is
     * registration order, which decides userByLogin when two users share a login name. Keys
     * starting with "_" (password, transfers, sign-in day, real name, loan info) stay on the
     * server, and profile leaves them out.
     */
    private final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>(); // by userId
    /**
     * The last code issued per mobile, shared by registration, find-back, phone binding and loan
     * applications; a new code overwrites the old one, and a successful use removes it.
     */
    private final Map<String, String> authCodes = new HashMap<String, String>(); // by mobile
    private final Map<String, JSONObject> backups = new LinkedHashMap<String, JSONObject>(); // by uddg_id
    /**
     * Uploaded card photos by the card row's own path (see cardPath), served at
     * /kb_upload/app/card/ followed by that path; backupDestroy drops a photo only when no other
     * backup lists it.
     */
    private final Map<String, byte[]> cardImages = new HashMap<String, byte[]>(); // by path
    /**
     * Favourite discount ids per device id (sts_identify), in the order they were marked; they are
     * not tied to a user.
     */
    private final Map<String, Set<String>> favourites = new HashMap<String, Set<String>>(); // by sts_identify
    /**
     * Everything record stores, oldest first and never trimmed; records(kind) filters it.
     */
    private final List<JSONObject> records = new ArrayList<JSONObject>(); // feedback, statistics, pages
    private final Random random = new Random();
    /**
     * One counter for every generated id (users, B backups and bills, T/S transfers, E sessions, R
     * orders, photo names), so no id repeats within a run; the first user gets 1001.
     */
    private int seq = 1000;
    private final WalletStandIn wallet;

    public ApiServer(JSONObject data) {
        this.data = data;
        this.wallet = new WalletStandIn(data);
    }

    /** Starts a stand-in on the port (0: a free one) with the data.json of the class path. */
    public static ApiServer start(int port) throws IOException {
        // Looked up beside this class (same package on the class path); try-with-resources closes
        // the stream once it is read.
        try (InputStream in = ApiServer.class.getResourceAsStream("data.json")) {
            if (in == null) {
                throw new IOException("data.json is not on the class path");
            }
            return start(port, new String(readAll(in), StandardCharsets.UTF_8));
        }
    }

    /**
     * Used by main with a file's text and by start(port) with the resource's text; port 0 binds a
     * free port.
     */
    static ApiServer start(int port, String json) throws IOException {
        try {
            ApiServer s = new ApiServer(new JSONObject(json));
            s.server = HttpServer.create(new InetSocketAddress(port), 0);
            // One context for "/" sends every path to handle; with no executor set, HttpServer
            // runs the handler on the thread start() creates, so requests are served one after
            // another.
            s.server.createContext("/", s::handle);
            s.server.start();
            return s;
        } catch (JSONException e) {
            // Bad JSON is wrapped, so callers only have to handle IOException.
            throw new IOException(e);
        }
    }

    public int getPort() {
        // The bound port, which is the real one when start was given 0.
        return server.getAddress().getPort();
    }

    /** The last image or SMS code the wallet's account sign-in asked for. */
    public String walletCode() {
        return wallet.lastCode;
    }

    public void stop() {
        // Stops without waiting for open exchanges; pushes still scheduled are dropped.
        server.stop(0);
        pusher.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        // The first argument wins over -Dstandin.port; a non-numeric argument throws
        // NumberFormatException before anything starts.
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("standin.port", 8080);
        ApiServer s = args.length > 1 ? start(port, new String(Files.readAllBytes(Paths.get(args[1])),
                StandardCharsets.UTF_8)) : start(port);
        log("listening on port " + s.getPort() + "; run the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="
                + s.getPort());
    }

    static void log(String s) {
        // Issued codes, requests and pushes all go to stdout with this prefix.
        System.out.println("[server stand-in] " + s);
    }

    // ---------------------------------------------------------------- request, response

    /** One request: its path and its parameters (query, form or multipart), files by part name. */
    static class Req {
        String path;
        /**
         * Values in the order they came: query values first, then body or multipart values, so p()
         * prefers the query when both carry a key.
         */
        final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
        final Map<String, List<String>> fileNames = new HashMap<String, List<String>>();
        final Map<String, List<byte[]>> files = new HashMap<String, List<byte[]>>();

        String p(String k) {
            List<String> v = params.get(k);
            // A missing key, an empty list or a null first value all read as "", so routes test
            // isEmpty() and never see null.
            return v == null || v.isEmpty() || v.get(0) == null ? "" : v.get(0);
        }

        List<String> all(String k) {
            List<String> v = params.get(k);
            // The live list for the key, or a fresh empty one; callers only read it.
            return v == null ? new ArrayList<String>() : v;
        }

        int i(String k, int def) {
            try {
                // Parses the trimmed first value; "" or anything non-numeric gives def, e.g.
                // pageSize=" 20 " gives 20 and pageSize=abc the default.
                return Integer.parseInt(p(k).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        void add(String k, String v) {
            if (!params.containsKey(k)) {
                params.put(k, new ArrayList<String>());
            }
            params.get(k).add(v);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Req r = new Req();
            r.path = ex.getRequestURI().getPath();
            // The raw query goes through the same decoding as a form body, so '+' reads as a
            // space.
            form(r, ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            // Only a multipart body with a boundary is split into parts; every other body,
            // whatever its Content-Type, is read as url-encoded pairs, and a multipart type
            // without a boundary leaves the body unread.
            if (type != null && type.startsWith("multipart/")) {
                Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
                if (m.find()) {
                    multipart(r, body, m.group(1));
                }
            } else {
                form(r, new String(body, StandardCharsets.UTF_8));
            }
            log(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + r.params.keySet());
            Object answer;
            // All route state (maps, records, seq, random) is touched only inside this lock, which
            // the public synchronized accessors share when a test calls them from its own thread.
            synchronized (this) {
                answer = answer(r);
            }
            // The route's return type picks the response: null gives 404, byte[] a PNG, a
            // JSONObject JSON, and anything else (the HTML Strings) is sent as HTML.
            if (answer == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else if (answer instanceof byte[]) {
                send(ex, 200, "image/png", (byte[]) answer);
            } else if (answer instanceof JSONObject) {
                send(ex, 200, "application/json;charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "text/html;charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure in parsing or in a route (a missing data.json key, a malformed backup
            // row) becomes a 500 with the exception text, and the stack trace goes to stderr.
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // The exact length is announced up front; for a zero-length body (an empty uploaded photo)
        // HttpServer takes 0 to mean a chunked body.
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static void form(Req r, String s) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        // Pairs without '=' or with an empty name are skipped, and repeated names add values:
        // "a=1&a=2&=x&b" gives a=[1,2].
        for (String kv : s.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) {
                r.add(URLDecoder.decode(kv.substring(0, eq), "UTF-8"), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static void multipart(Req r, byte[] body, String boundary) {
        // The boundary and the blank line are matched as raw bytes (ISO-8859-1 maps chars to bytes
        // one to one), so binary file content is never decoded.
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Pattern name = Pattern.compile("(?:^|;)\\s*name=\"([^\"]*)\""), file = Pattern.compile("filename=\"([^\"]*)\"");
        int pos = indexOf(body, delim, 0);
        // Stops at the closing delimiter (the boundary followed by "--"), when no delimiter is
        // left, or when the body ends right after one.
        while (pos >= 0 && pos + delim.length + 2 <= body.length && body[pos + delim.length] != '-') {
            int start = pos + delim.length + 2;
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, blank, start);
            if (next < 0 || headEnd < 0) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            // The part's bytes run from after the blank line to just before the CRLF that precedes
            // the next delimiter.
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            // Header lines are joined with ';' so name= must open a line or follow ';', which
            // keeps filename= from being read as the name; a part without name= gets the key "".
            Matcher n = name.matcher(head.replace("\r\n", ";")), f = file.matcher(head);
            String key = n.find() ? n.group(1) : "";
            // A filename attribute, even an empty one, makes the part a file: its bytes and its
            // file name go to files and fileNames at the same index, which backupUpload relies on.
            if (f.find()) {
                if (!r.files.containsKey(key)) {
                    r.files.put(key, new ArrayList<byte[]>());
                    r.fileNames.put(key, new ArrayList<String>());
                }
                r.files.get(key).add(content);
                r.fileNames.get(key).add(f.group(1));
            } else {
                r.add(key, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Reads to the end of the stream; the stream is left open.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- routes

    private Object answer(Req r) throws Exception {
        String path = r.path;
        // Loan routes come first because their paths overlap the generic ones below
        // (/kb_upload/loan/ photos, /standin/progress, /standin/repay). A loan photo that is not
        // stored comes back null here and then falls to the placeholder branch, while a missing
        // card image gives 404.
        Object loan = loan(path, r);
        if (loan != null) {
            return loan;
        }
        if (path.startsWith("/kb_upload/app/card/")) {
            // An unknown card path returns null, i.e. 404, without reaching the placeholder
            // branch.
            return cardImages.get(path.substring("/kb_upload/app/card/".length()));
        }
        if (path.contains("/image_upload/") || path.contains("/kb_upload/") || path.equals("/api/message/adv/pic.json")) {
            // Every other upload path and the advert picture get a placeholder coloured by path
            // plus adv_id, so each advert id has its own colour; nothing is looked up.
            return image(path + r.p("adv_id"));
        }
        // Tested before the general /standin/ prefix, which would otherwise treat ebank pages as
        // plain pages named "ebank/...".
        if (path.startsWith("/standin/ebank/")) {
            return ebankPage(path.substring("/standin/ebank/".length()), r);
        }
        if (path.startsWith("/standin/")) {
            return page(path.substring("/standin/".length()), r);
        }
        if (path.startsWith("/api/message/act/") && path.endsWith(".do")) {
            return messagePage(path.substring("/api/message/act/".length(), path.length() - ".do".length()));
        }
        if (!path.startsWith("/api/") || !path.endsWith(".json")) {
            return null;
        }
        String route = path.substring("/api/".length(), path.length() - ".json".length());
        // /api/wallet/NAME.json goes whole (route "wallet/NAME") to WalletStandIn.
        if (route.startsWith("wallet/")) {
            return wallet.answer(route, r);
        }
        switch (route) {
            case "app/start": return appStart(r);
            case "app/poll": return poll(r);
            case "app/askVer": return askVersion(r);
            case "user/authCode": return authCode(r);
            case "user/register": return register(r);
            case "user/login": return login(r);
            case "user/details": return details(r);
            case "user/perfect/2": return perfect(r);
            case "user/changePwd": return changePassword(r);
            case "user/forget/mobile": return findBack(r);
            case "user/binding/mobile": return bindPhone(r);
            case "user/experience": return experience(r);
            case "basic/dataAsync": return baseData(r);
            case "youhui/queryYhLimit": return discounts(r);
            case "youhui/queryYhFavorties": return myFavourites(r);
            case "youhui/favorties": return favourite(r);
            case "backup/uddg/list": return backupList(r);
            case "backup/uddg/rename": return backupRename(r);
            case "backup/new/execute": return backupUpload(r);
            case "backup/recover/data": return backupRecover(r);
            case "backup/destroy": return backupDestroy(r);
            case "division/queryBankDivisionLimit": return branches(r);
            case "message/main": return messageCentre(r);
            case "transfer/main": return transfer(r);
            case "transfer/authorize": return authorise(r);
            case "transfer/user/total": return transferTotal(r);
            case "transfer/user/list": return transferHistory(r);
            case "transfer/user/child/detail": return transferDetail(r);
            // The day index of the article list (default 0, the newest day), answered inside a
            // result object.
            case "article/list": return articleDay(r.i("index", 0), result(OK));
            case "article/new/list": return articleDays(r);
            case "article/detail": return articleContent(r);
            case "message/activity/list": return activities();
            case "message/activity/detail": return activity(r.p("msg_id"));
            case "article/page/list": return articlePage(r.p("publishTime"), r.i("dir", 0), r.i("pageSize", 10));
            case "article/page/detail": return articlePageDetail(r.p("autoID"));
            case "zone/list": return coded(OK).put("zoneList", zones());
            case "counselor/type/list": return adviserTypes(r.p("token"), r.i("pageSize", 10));
            case "counselor/list": return advisers(r.i("counselorTypeId", 0), r.p("region"));
            case "lottery/caike": return webPage(r, "lottery", "lottery");
            case "faxsun/main": return webPage(r, "faxsun", "faxsun").put("content", text("faxsunContent"));
            case "recharge/main": return webPage(r, "recharge", "recharge");
            case "item/checkState": return itemState(r);
            case "ebank/list": return ebankList();
            case "ebank/accounts": return ebankAccounts(r);
            case "ebank/login": return ebankRelogin(r);
            case "ebank/code": return ebankCode(r);
            case "ebank/verify": return ebankVerify(r);
            case "ebank/data": return ebankData(r);
            case "ebank/cancel": return ebankCancel(r);
            case "ebank/remove": return ebankRemove(r);
            // Feedback, exception reports and statistics are only stored under their route name
            // and answered OK.
            case "question/recorder":
            case "exc/excUpload":
            case "statistics/dataStatistics":
            case "statistics/dataStatisticsUse":
                record(route, r);
                return result(OK);
            default:
                return null;
        }
    }

    private static JSONObject result(int code) throws JSONException {
        // The envelope of the app's own routes is result plus mes; the discover and loan routes
        // answer under code instead (coded, code).
        return new JSONObject().put("result", code).put("mes", code == OK ? "ok" : "result " + code);
    }

    private JSONObject record(String kind, Req r) throws JSONException {
        // Each record is the request's parameters flattened, one value as a string and several as
        // an array, plus kind and time; the stored object is returned so callers can add fields
        // that records(kind) will then show.
        JSONObject o = new JSONObject().put("kind", kind).put("time", now());
        for (Map.Entry<String, List<String>> e : r.params.entrySet()) {
            o.put(e.getKey(), e.getValue().size() == 1 ? e.getValue().get(0) : new JSONArray(e.getValue()));
        }
        records.add(o);
        return o;
    }

    /** A loan (1), credit card (2) or adviser type (3) is open while data.json lists it. */
    private JSONObject itemState(Req r) throws JSONException {
        // Any other type, or none, checks an empty list and so answers FAIL; adviser types are
        // matched by typeId, the others by id.
        String[] lists = { "", "loanList", "creditList", "adviserTypes" };
        int type = r.i("type", 0);
        JSONArray items = type > 0 && type < lists.length ? list(lists[type]) : new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (r.p("id").equals(item.optString(type == 3 ? "typeId" : "id"))) {
                return result(OK);
            }
        }
        return result(FAIL);
    }

    private JSONArray list(String name) throws JSONException {
        // A missing key, or one that is not an array, reads as an empty list; the array returned
        // is data's own, which is why callers copy rows before changing them.
        return data.optJSONArray(name) == null ? new JSONArray() : data.getJSONArray(name);
    }

    private String text(String name) {
        return data.optString(name, "");
    }

    private static String now() {
        // Local time in a fixed-width form, so comparing the strings orders the times, and
        // substring(0, 10) is the day and (0, 7) the month, as totals, experience and the article
        // routes use.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    // ---------------------------------------------------------------- app, base data

    private JSONObject appStart(Req r) throws JSONException {
        record("start", r);
        // Every start is recorded. A userId the server does not know gives 22, while an empty one
        // is allowed.
        if (!r.p("userId").isEmpty() && !users.containsKey(r.p("userId"))) {
            return result(UNKNOWN_USER);
        }
        // A missing or non-numeric last_update_time counts as 0. With base-data times 100 and 250,
        // an app sending 200 gets 24 and one sending 250 gets OK.
        return result(newestBaseData() > parseLong(r.p("last_update_time")) ? BASE_DATA_NEWER : OK);
    }

    private long newestBaseData() throws JSONException {
        // 0 with no base data, so every app is then up to date; a row without a numeric time
        // throws.
        long newest = 0;
        JSONArray rows = list("baseData");
        for (int i = 0; i < rows.length(); i++) {
            newest = Math.max(newest, rows.getJSONObject(i).getLong("time"));
        }
        return newest;
    }

    /** Base-data rows newer than the app's sync time, as the SQL the app runs (result 5). */
    private JSONObject baseData(Req r) throws JSONException {
        // since is the app's last sync time; a non-numeric one reads as 0 and returns every row.
        long since = parseLong(r.p("last_update_time"));
        JSONArray rows = list("baseData"), sqls = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (row.getLong("time") > since) {
                JSONObject values = row.getJSONObject("row");
                String key = row.getString("key"), table = row.getString("table");
                StringBuilder cols = new StringBuilder(), vals = new StringBuilder();
                for (java.util.Iterator<String> it = values.keys(); it.hasNext(); ) {
                    String c = it.next();
                    cols.append(cols.length() > 0 ? "," : "").append(c);
                    vals.append(vals.length() > 0 ? "," : "").append(literal(values.get(c)));
                }
                // Delete-then-insert makes the row replace any earlier copy with the same key. Row
                // {table: bank, key: id, row: {id: 3, name: "A'B"}} gives DELETE FROM bank WHERE
                // id=3 and INSERT INTO bank (id,name) VALUES (3,'A''B'), columns in the JSON
                // object's key order.
                sqls.put("DELETE FROM " + table + " WHERE " + key + "=" + literal(values.get(key)));
                sqls.put("INSERT INTO " + table + " (" + cols + ") VALUES (" + vals + ")");
            }
        }
        // The time never goes backwards, so the app can send it on its next call; when nothing is
        // newer, bodyList is empty and the result is OK.
        return result(sqls.length() > 0 ? BASE_DATA : OK).put("last_update_time", Math.max(since, newestBaseData()))
                .put("bodyList", sqls);
    }

    private static String literal(Object v) {
        // Numbers go unquoted; everything else, JSON null and booleans included, becomes a quoted
        // string with ' doubled.
        return v instanceof Number ? v.toString() : "'" + String.valueOf(v).replace("'", "''") + "'";
    }

    private static double num(String s) {
        try {
            // Blank or non-numeric text is 0; "NaN" parses to NaN, which transferRecord's !(amount
            // > 0) test catches.
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static long parseLong(String s) {
        try {
            // Blank or non-numeric text is 0, so a mobile containing letters is stored as 0.
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private JSONObject askVersion(Req r) throws JSONException {
        // The app gets NEW_VERSION and the five fields only when data.json's version is strictly
        // newer than the one the app sent.
        JSONObject v = data.getJSONObject("appVersion");
        if (compareVersions(v.getString("version"), r.p("version")) <= 0) {
            return result(OK);
        }
        JSONObject o = result(NEW_VERSION);
        for (String k : new String[] {"version", "app_ver_name", "app_ver_desc", "app_ver_force", "app_down_url"}) {
            o.put(k, v.get(k));
        }
        return o;
    }

    private static int compareVersions(String a, String b) {
        // Compared number by number, with missing and non-numeric parts as 0: "1.10" is newer than
        // "1.9", and "2" equals "2.0".
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long d = parseLong(i < x.length ? x[i] : "0") - parseLong(i < y.length ? y[i] : "0");
            if (d != 0) {
                return d > 0 ? 1 : -1;
            }
        }
        return 0;
    }

    // ---------------------------------------------------------------- users

    private JSONObject userByLogin(String loginName) throws JSONException {
        // A linear scan in registration order; the first user with that login name wins.
        for (JSONObject u : users.values()) {
            if (u.getString("loginName").equals(loginName)) {
                return u;
            }
        }
        return null;
    }

    /** The profile as User.parse reads it: stored fields without the private ones, and the totals. */
    private JSONObject profile(JSONObject u) throws JSONException {
        JSONObject o = result(OK);
        for (java.util.Iterator<String> it = u.keys(); it.hasNext(); ) {
            String k = it.next();
            // Private fields start with "_" and stay out; the four limit fields come from totals,
            // so profile needs the user's _transfers list.
            if (!k.startsWith("_")) {
                o.put(k, u.get(k));
            }
        }
        JSONObject t = totals(u);
        for (String k : new String[] {"dayUse", "dayTotal", "monthUse", "monthTotal"}) {
            o.put(k, t.get(k));
        }
        return o;
    }

    private JSONObject authCode(Req r) throws JSONException {
        String mobile = r.p("register_name");
        boolean known = userByLogin(mobile) != null;
        // Type "0" is a registration and needs a new number (13 otherwise); any other type, or
        // none, needs a registered one (12 otherwise).
        if ("0".equals(r.p("type")) && known) {
            return result(REGISTERED);
        }
        if (!"0".equals(r.p("type")) && !known) {
            return result(BACK_NOT_REGISTERED);
        }
        // Six digits with leading zeros, e.g. 42 gives "000042"; a new request replaces the
        // earlier code for that mobile.
        String code = String.format("%06d", random.nextInt(1000000));
        authCodes.put(mobile, code);
        log("auth code for " + mobile + ": " + code);
        return result(OK);
    }

    /** The last auth code "sent" to the mobile (the SMS the stand-in does not send; also in the log). */
    public synchronized String sentCode(String mobile) {
        return authCodes.get(mobile);
    }

    /** What was recorded of one kind (the web pages' forms by page name, feedback, statistics), oldest first. */
    public synchronized List<JSONObject> records(String kind) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject o : records) {
            if (kind.equals(o.optString("kind"))) {
                out.add(o);
            }
        }
        return out;
    }

    private boolean codeMatches(String mobile, String code) {
        // An empty code never matches, so a request without a code fails even for a mobile that
        // has none.
        return !code.isEmpty() && code.equals(authCodes.get(mobile));
    }

    private JSONObject register(Req r) throws JSONException {
        String mobile = r.p("register_name");
        // Checked before the code, so a taken number gets 12 whatever code came with it.
        if (userByLogin(mobile) != null) {
            return result(REGISTER_TAKEN);
        }
        if (!codeMatches(mobile, r.p("auth_code"))) {
            return result(REGISTER_BAD_CODE);
        }
        // Only a successful registration uses up the code; a wrong guess leaves it valid.
        authCodes.remove(mobile);
        // The id is the next seq value, e.g. 1001 for the first user; the nick name and login name
        // start as the mobile.
        String id = String.valueOf(++seq);
        JSONObject u = new JSONObject().put("userId", id).put("loginName", mobile).put("nick_name", mobile)
                .put("mobile", parseLong(mobile)).put("mobileActive", 1).put("email", "").put("emailActive", 0)
                .put("user_sex", 1).put("user_birthday", "").put("user_profession", "").put("user_icon_num", "0")
                .put("user_experience", 0).put("user_level", 1).put("isDaySign", 0).put("is_edit_pwd", 1)
                .put("_pwd", r.p("register_pwd")).put("_transfers", new JSONArray());
        users.put(id, u);
        return profile(u);
    }

    private JSONObject login(Req r) throws JSONException {
        JSONObject u = userByLogin(r.p("login_name"));
        if (u == null) {
            return result(NO_USER);
        }
        // 7 for an unknown login name comes before 8 for a wrong password; a match answers the
        // full profile.
        if (!u.getString("_pwd").equals(r.p("login_pwd"))) {
            return result(BAD_PWD);
        }
        return profile(u);
    }

    private JSONObject details(Req r) throws JSONException {
        JSONObject u = users.get(r.p("userId"));
        return u == null ? result(NO_USER) : profile(u);
    }

    private JSONObject perfect(Req r) throws JSONException {
        JSONObject u = users.get(r.p("userId"));
        if (u == null) {
            return result(NO_USER);
        }
        // All four fields are replaced; a field left out of the request becomes "", and a missing
        // sex becomes 1.
        u.put("nick_name", r.p("nickName")).put("user_sex", r.i("userSex", 1))
                .put("user_birthday", r.p("userBirthday")).put("user_profession", r.p("userProfession"));
        return result(OK);
    }

    private JSONObject changePassword(Req r) throws JSONException {
        JSONObject u = users.get(r.p("userId"));
        if (u == null) {
            return result(NO_USER);
        }
        // loginPwd is the current password, newLoginPwd the one that replaces it.
        if (!u.getString("_pwd").equals(r.p("loginPwd"))) {
            return result(BAD_PWD);
        }
        u.put("_pwd", r.p("newLoginPwd"));
        return result(OK);
    }

    private JSONObject findBack(Req r) throws JSONException {
        // The code is checked for the same mobile whose password is reset, and a success uses it
        // up.
        JSONObject u = userByLogin(r.p("mobile"));
        if (u == null) {
            return result(BACK_NOT_REGISTERED);
        }
        if (!codeMatches(r.p("mobile"), r.p("auth_code"))) {
            return result(BACK_BAD_CODE);
        }
        authCodes.remove(r.p("mobile"));
        u.put("_pwd", r.p("newLoginPwd"));
        return result(OK);
    }

    private JSONObject bindPhone(Req r) throws JSONException {
        JSONObject u = users.get(r.p("userId"));
        if (u == null) {
            return result(NO_USER);
        }
        if (!codeMatches(r.p("mobile"), r.p("auth_code"))) {
            return result(BAD_CODE);
        }
        authCodes.remove(r.p("mobile"));
        // The login name becomes the new mobile, so the next login uses it; the code must be the
        // one issued to that new mobile.
        u.put("loginName", r.p("mobile")).put("mobile", parseLong(r.p("mobile"))).put("mobileActive", 1);
        if ("1".equals(r.p("is_edit_pwd"))) {
            u.put("_pwd", r.p("newLoginPwd"));
        }
        return result(OK);
    }

    /** Adds experience (type 1 is the daily sign-in, once a day); every 100 points is a level. */
    private JSONObject experience(Req r) throws JSONException {
        JSONObject u = users.get(r.p("userId"));
        if (u == null) {
            return result(NO_USER);
        }
        String today = now().substring(0, 10);
        boolean sign = r.i("experience_type", 0) == 1;
        // A daily sign-in (type 1) gains 5 only when _signed is not today; any other type gains 1
        // on every call.
        if (!sign || !today.equals(u.optString("_signed"))) {
            int exp = u.getInt("user_experience") + (sign ? 5 : 1);
            // The level is experience / 100 + 1: from 95, a sign-in gives 100 and level 2.
            u.put("user_experience", exp).put("user_level", exp / 100 + 1);
        }
        if (sign) {
            u.put("_signed", today).put("isDaySign", 1);
        }
        return profile(u);
    }

    // ---------------------------------------------------------------- discounts, branches, messages

    private JSONObject discounts(Req r) throws JSONException {
        JSONArray all = list("discounts"), page = new JSONArray();
        // index is 1-based and pageSize at least 1; from is the number of matching rows to skip,
        // e.g. index 3 with pageSize 20 skips 40.
        int pageSize = Math.max(1, r.i("pageSize", 20)), from = (Math.max(1, r.i("index", 1)) - 1) * pageSize, n = 0;
        Set<String> fav = favourites(r.p("sts_identify"));
        for (int i = 0; i < all.length(); i++) {
            JSONObject d = all.getJSONObject(i);
            // n++ runs only for rows that pass every filter, so paging counts matching rows only;
            // rows past the page still count but are not added.
            if (matches(d, "bc_name", r.p("bc_name")) && matches(d, "bank_id", r.p("bank_id"))
                    && matches(d, "sectors_id", r.p("sectors_id")) && matches(d, "activity_type", r.p("activity_type"))
                    && n++ >= from && page.length() < pageSize) {
                // A copy of the row gets the device's isFavorties flag, so data.json's rows stay
                // as they were.
                page.put(new JSONObject(d.toString()).put("isFavorties", fav.contains(d.getString("id")) ? 1 : 0));
            }
        }
        return result(OK).put("bodyList", page);
    }

    /** An empty filter or "0" (the app's "all" entry) matches every row. */
    private static boolean matches(JSONObject row, String key, String filter) {
        // A row that lacks the key reads as "" and fails any other filter.
        return filter.isEmpty() || "0".equals(filter) || filter.equals(row.optString(key));
    }

    private Set<String> favourites(String device) {
        // Asking for a device creates its empty set, so even a read registers it; an empty
        // sts_identify is one shared device "".
        if (!favourites.containsKey(device)) {
            favourites.put(device, new LinkedHashSet<String>());
        }
        return favourites.get(device);
    }

    private JSONObject myFavourites(Req r) throws JSONException {
        JSONArray all = list("discounts"), mine = new JSONArray();
        // Favourites come in the order they were marked; an id no longer in the discount list is
        // left out.
        for (String id : favourites(r.p("sts_identify"))) {
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).getString("id").equals(id)) {
                    mine.put(new JSONObject(all.getJSONObject(i).toString()).put("isFavorties", 1));
                }
            }
        }
        return result(OK).put("bodyList", mine);
    }

    /** Marks the discount a favourite of the device, or unmarks it when it already is. */
    private JSONObject favourite(Req r) throws JSONException {
        Set<String> fav = favourites(r.p("sts_identify"));
        // remove is false when the id was not there, so the same call adds it: id 7 is marked by
        // one call and unmarked by the next.
        if (!fav.remove(r.p("id"))) {
            fav.add(r.p("id"));
        }
        return result(OK);
    }

    /** Branches of the city, bank and type within distance (km) of lng/lat, nearest first. */
    private JSONObject branches(Req r) throws JSONException {
        JSONArray all = list("branches");
        double lng = num(r.p("lng")), lat = num(r.p("lat"));
        // No distance means no limit, while a non-numeric one reads as 0 and keeps only branches
        // at the exact point; missing lng or lat read as 0.
        double max = r.p("distance").isEmpty() ? Double.MAX_VALUE : num(r.p("distance"));
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject b = all.getJSONObject(i);
            double km = km(lat, lng, b.getDouble("lat"), b.getDouble("lng"));
            if (matches(b, "bc_name", r.p("bc_name")) && matches(b, "bank_id", r.p("bank_id"))
                    && matches(b, "type", r.p("type")) && km <= max) {
                // Rounded to two decimals for the answer (1.23456 km gives 1.23), while the filter
                // above used the exact distance.
                found.add(new JSONObject(b.toString()).put("distance", Math.round(km * 100) / 100.0));
            }
        }
        // List.sort is stable, so branches at the same rounded distance keep data.json's order.
        found.sort((a, b) -> Double.compare(a.optDouble("distance"), b.optDouble("distance")));
        return result(OK).put("bodyList", new JSONArray(found));
    }

    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        // Haversine great-circle distance on a 6371 km sphere: one degree of latitude is about
        // 111.19 km.
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private JSONObject messageCentre(Req r) throws JSONException {
        JSONArray messages = list("messages"), ads = list("advertise");
        String newest = "", title = "", activity = "";
        for (int i = 0; i < messages.length(); i++) {
            JSONObject m = messages.getJSONObject(i);
            // create_date is compared as text, which the fixed-width date form orders; on equal
            // dates the first message stays the newest.
            if (m.getString("create_date").compareTo(newest) > 0) {
                newest = m.getString("create_date");
                title = m.getString("msg_title");
            }
            // The activity title is the first activity message in data.json's order, not the
            // newest one.
            if (m.getInt("msg_type") == 1 && activity.isEmpty()) {
                activity = m.getString("msg_title");
            }
        }
        return result(OK).put("count", messages.length()).put("message_title", title).put("activity_title", activity)
                .put("advertiseList", ads);
    }

    /** The page of an activity message (MessageActivitiesActicity opens /api/message/act/<msg_id>.do). */
    private Object messagePage(String id) throws JSONException {
        JSONArray messages = list("messages");
        for (int i = 0; i < messages.length(); i++) {
            JSONObject m = messages.getJSONObject(i);
            if (m.getString("msg_id").equals(id)) {
                // The title and content are HTML-escaped; an unknown id returns null and so a 404.
                return "<html><body><h3>" + escape(m.getString("msg_title")) + "</h3><p>" + escape(m.getString("msg_content"))
                        + "</p></body></html>";
            }
        }
        return null;
    }

    /** New messages and articles since the app's last times, and the user's transfer totals. */
    private JSONObject poll(Req r) throws JSONException {
        JSONArray messages = list("messages"), fresh = new JSONArray();
        for (int i = 0; i < messages.length(); i++) {
            // An empty messageLastTime returns every message with a non-empty date, since any such
            // date sorts after "".
            if (messages.getJSONObject(i).getString("create_date").compareTo(r.p("messageLastTime")) > 0) {
                fresh.put(messages.getJSONObject(i));
            }
        }
        JSONObject u = users.get(r.p("userId"));
        // The newest article time is that of the newest day, and hasNewArticle is 1 when it sorts
        // after the app's articleLastTime; an unknown user gets a NO_USER result object in place
        // of the totals.
        String newestArticle = days().isEmpty() ? "" : lastTime(days().get(0));
        return result(OK).put("hasNewArticle", newestArticle.compareTo(r.p("articleLastTime")) > 0 ? 1 : 0)
                .put("mesasgeList", fresh).put("transferTotalMap", u == null ? result(NO_USER) : totals(u));
    }

    // ---------------------------------------------------------------- articles

    /** The days that have articles, newest first; index i of the article routes is day i. */
    private List<String> days() throws JSONException {
        TreeSet<String> days = new TreeSet<String>();
        JSONArray all = list("articles");
        for (int i = 0; i < all.length(); i++) {
            // Day keys are the first ten characters; an articleSDTime shorter than that throws.
            days.add(all.getJSONObject(i).getString("articleSDTime").substring(0, 10));
        }
        return new ArrayList<String>(days.descendingSet());
    }

    private List<JSONObject> articlesOf(String day) throws JSONException {
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONArray all = list("articles");
        for (int i = 0; i < all.length(); i++) {
            JSONObject a = all.getJSONObject(i);
            if (a.getString("articleSDTime").startsWith(day)) {
                list.add(new JSONObject(a.toString()));
            }
        }
        // Higher flag first, so flags 0, 2, 1 come out 2, 1, 0; the sort keeps data order for
        // equal flags.
        list.sort((a, b) -> b.optInt("flag") - a.optInt("flag"));
        for (JSONObject a : list) {
            // Lists leave out the body, which article/detail answers; the rows are copies, so
            // data.json keeps its content.
            a.remove("content");
        }
        return list;
    }

    private String lastTime(String day) throws JSONException {
        String last = "";
        for (JSONObject a : articlesOf(day)) {
            // The day's latest article time, or "" when the day has none.
            last = a.getString("articleSDTime").compareTo(last) > 0 ? a.getString("articleSDTime") : last;
        }
        return last;
    }

    private JSONObject articleDay(int index, JSONObject o) throws JSONException {
        List<String> days = days();
        // An index past either end answers an empty bodyList with the index but no date or
        // lastTime.
        if (index < 0 || index >= days.size()) {
            return o.put("index", index).put("bodyList", new JSONArray());
        }
        return o.put("date", days.get(index)).put("index", index).put("lastTime", lastTime(days.get(index)))
                .put("bodyList", new JSONArray(articlesOf(days.get(index))));
    }

    private JSONObject articleDays(Req r) throws JSONException {
        JSONArray three = new JSONArray();
        int index = Math.max(0, r.i("index", 0));
        // Up to three days from index (a negative index reads as 0): with five days, index 4
        // returns only day 4 and index 5 none. Each day is a plain object without result.
        for (int i = index; i < Math.min(index + 3, days().size()); i++) {
            three.put(articleDay(i, new JSONObject()));
        }
        return result(OK).put("article", three);
    }

    private JSONObject articleContent(Req r) throws JSONException {
        JSONArray all = list("articles");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("autoID").equals(r.p("autoID"))) {
                // The full content by autoID, or FAIL when no article has it.
                return result(OK).put("articleContent", all.getJSONObject(i).getString("content"));
            }
        }
        return result(FAIL);
    }

    // ---------------------------------------------------------------- discover tab: activities, articles; advisers, cities

    private final Map<String, Integer> browseCounts = new HashMap<String, Integer>(); // by activity or article id
    /** The other version's lists: not changed since the token the app sent. */
    static final int UNCHANGED = 5;

    /** The answer of the other version's routes: its code under "code". */
    private static JSONObject coded(int code) throws JSONException {
        // The discover routes answer under code, where the app's own routes answer under result.
        return new JSONObject().put("code", code);
    }

    private int views(String id, boolean seen) {
        // seen adds one view and stores it; otherwise the count is only read (0 the first time). A
        // list shows 0, a detail call makes it 1, and the next list shows 1.
        int n = (browseCounts.containsKey(id) ? browseCounts.get(id) : 0) + (seen ? 1 : 0);
        browseCounts.put(id, n);
        return n;
    }

    /** The activities are the activity messages (msg_type 1), newest first, with their browse counts. */
    private JSONObject activities() throws JSONException {
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONArray messages = list("messages");
        for (int i = 0; i < messages.length(); i++) {
            JSONObject m = messages.getJSONObject(i);
            if (m.getInt("msg_type") == 1) {
                // An activity without its own picture points at /image_upload/image/act<id>.png,
                // which answer serves as a placeholder.
                String id = m.getString("msg_id"), image = m.optString("msg_resource_url");
                list.add(new JSONObject().put("id", id).put("title", m.getString("msg_title"))
                        .put("generalize", m.getString("msg_generalize")).put("description", m.getString("msg_content"))
                        .put("resource", image.isEmpty() ? "/image_upload/image/act" + id + ".png" : image)
                        .put("createTime", m.getString("create_date")).put("publishDate", m.getString("create_date"))
                        .put("sendTime", m.getString("create_date").substring(0, 16)).put("browseCount", views(id, false)));
            }
        }
        // Newest first by the createTime text; sendTime above is its first 16 characters
        // (yyyy-MM-dd HH:mm).
        list.sort((a, b) -> b.optString("createTime").compareTo(a.optString("createTime")));
        return coded(OK).put("activities", new JSONArray(list));
    }

    /** One activity with its page, seen once more. */
    private JSONObject activity(String id) throws JSONException {
        JSONArray all = activities().getJSONArray("activities");
        for (int i = 0; i < all.length(); i++) {
            JSONObject a = all.getJSONObject(i);
            if (a.getString("id").equals(id)) {
                // The page is messagePage's HTML for the same id, which exists because the list
                // came from the same messages; views(id, true) counts this visit.
                return a.put("code", OK).put("htmlContent", messagePage(id)).put("browseCount", views(id, true));
            }
        }
        return coded(FAIL);
    }

    /** An article of the list: its text without tags as the summary, its picture's file name. */
    private JSONObject articleItem(JSONObject a) throws JSONException {
        // Tags become spaces and runs of whitespace one space, so "<p>Hi</p> <p>there</p>" gives
        // "Hi there". The picture path loses its leading '/', and article counts are kept under
        // "a"+autoID so they never mix with activity ids.
        String id = a.getString("autoID"), text = a.getString("content").replaceAll("<[^>]*>", " ").trim();
        return new JSONObject().put("autoID", id).put("title", a.getString("articleTitle"))
                .put("image", a.getString("topImageUrl").replaceFirst("^/", "")).put("summary", text.replaceAll("\\s+", " "))
                .put("publishTime", a.getString("articleSDTime")).put("browseCount", String.valueOf(views("a" + id, false)));
    }

    /** Up to pageSize articles, newest first: dir 0 those published after the time (all when empty), 1 those before. */
    private JSONObject articlePage(String time, int dir, int pageSize) throws JSONException {
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONArray all = list("articles");
        for (int i = 0; i < all.length(); i++) {
            String t = all.getJSONObject(i).getString("articleSDTime");
            // dir 0 keeps strictly later times and any other dir strictly earlier ones, so an
            // article at exactly the given time is not returned again.
            if (time.isEmpty() || (dir == 0 ? t.compareTo(time) > 0 : t.compareTo(time) < 0)) {
                list.add(articleItem(all.getJSONObject(i)));
            }
        }
        list.sort((a, b) -> b.optString("publishTime").compareTo(a.optString("publishTime")));
        // The first pageSize of the sorted list; pageSize 0 gives an empty page.
        return coded(OK).put("articles", new JSONArray(list.subList(0, Math.min(pageSize, list.size()))));
    }

    /** One article with its content, seen once more; the date as yyyy/MM/dd HH:mm. */
    private JSONObject articlePageDetail(String id) throws JSONException {
        JSONArray all = list("articles");
        for (int i = 0; i < all.length(); i++) {
            JSONObject a = all.getJSONObject(i);
            if (a.getString("autoID").equals(id)) {
                // The date keeps the minutes and swaps '-' for '/': yyyy-MM-dd HH:mm:ss becomes
                // yyyy/MM/dd HH:mm.
                return coded(OK).put("title", a.getString("articleTitle")).put("content", a.getString("content"))
                        .put("image", a.getString("topImageUrl").replaceFirst("^/", ""))
                        .put("date", a.getString("articleSDTime").substring(0, 16).replace('-', '/'))
                        .put("browseCount", String.valueOf(views("a" + id, true))).put("shareCount", "0")
                        .put("shareUrl", SITE + "/api/article/share/" + id + ".do");
            }
        }
        return coded(FAIL);
    }

    /** The adviser types (up to pageSize); 5 when the app's token is that of the list it has. */
    private JSONObject adviserTypes(String token, int pageSize) throws JSONException {
        JSONArray all = list("adviserTypes"), page = new JSONArray();
        for (int i = 0; i < Math.min(pageSize, all.length()); i++) {
            page.put(all.getJSONObject(i));
        }
        // The token is the hex hash of the page's JSON text, so it changes when the rows or
        // pageSize change; a matching token answers only code 5.
        String current = Integer.toHexString(page.toString().hashCode());
        return current.equals(token) ? coded(UNCHANGED) : coded(OK).put("token", current).put("adviserTypes", page);
    }

    /** The advisers of a type, of the region (all regions when none is given). */
    private JSONObject advisers(int typeId, String region) throws JSONException {
        JSONArray all = list("advisers"), found = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject a = all.getJSONObject(i);
            // typeId must be numeric in every adviser row; an empty region matches every region.
            if (a.getInt("typeId") == typeId && (region.isEmpty() || region.equals(a.getString("region")))) {
                found.put(a);
            }
        }
        return coded(OK).put("advisers", found);
    }

    /** The cities of data.json, by first letter, then pinyin. */
    private JSONArray zones() throws JSONException {
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONArray all = list("zones");
        for (int i = 0; i < all.length(); i++) {
            list.add(all.getJSONObject(i));
        }
        // Sorted on letter and pinyin joined, so the letter decides first.
        list.sort((a, b) -> (a.optString("letter") + a.optString("pinyin")).compareTo(b.optString("letter") + b.optString("pinyin")));
        return new JSONArray(list);
    }

    // ---------------------------------------------------------------- backups

    private JSONObject backupFields(JSONObject b) throws JSONException {
        JSONObject o = result(OK);
        for (String k : new String[] {"uddg_id", "uddg_index", "uddg_name", "uddg_descr", "uddg_ver_time",
                "uddg_create_time", "card_size"}) {
            // Only the summary fields; the rows and photo paths come back only from recover.
            // backupUpload always sets all of them.
            o.put(k, b.get(k));
        }
        return o;
    }

    private JSONObject backupList(Req r) throws JSONException {
        if (!users.containsKey(r.p("userId"))) {
            return result(NO_USER);
        }
        JSONArray list = new JSONArray();
        // A re-upload under the same id keeps the backup's place, since LinkedHashMap keeps the
        // first insertion order.
        for (JSONObject b : backups.values()) {
            if (b.getString("userId").equals(r.p("userId"))) {
                list.put(backupFields(b));
            }
        }
        return result(OK).put("bodyList", list);
    }

    private JSONObject backupRename(Req r) throws JSONException {
        JSONObject b = backups.get(r.p("uddg_id"));
        if (b == null) {
            return result(FAIL);
        }
        // Only the description changes; the name and the version stay.
        b.put("uddg_descr", r.p("uddg_descr"));
        return result(OK);
    }

    /** Keeps the posted cards (c), bills (b), SMS (s), mails (e) and card images (p) under uddg_id. */
    private JSONObject backupUpload(Req r) throws JSONException {
        if (!users.containsKey(r.p("userId"))) {
            return result(NO_USER);
        }
        // No uddg_id makes a new backup B<seq>; a known id makes a new version that keeps the
        // creation time and replaces all rows and photos with this request's.
        String id = r.p("uddg_id").isEmpty() ? "B" + (++seq) : r.p("uddg_id");
        JSONObject old = backups.get(id);
        JSONObject b = new JSONObject().put("uddg_id", id).put("userId", r.p("userId"))
                .put("uddg_index", r.i("uddg_index", 0)).put("uddg_name", r.p("uddg_name"))
                .put("uddg_descr", r.p("uddg_descr")).put("card_size", r.i("card_size", 0))
                .put("uddg_ver_time", old == null ? 1 : old.getInt("uddg_ver_time") + 1)
                .put("uddg_create_time", old == null ? now() : old.getString("uddg_create_time"));
        // Each value of c, b, s and e is one JSON row; a malformed row throws, and the request
        // gets a 500.
        for (String part : new String[] {"c", "b", "s", "e"}) {
            JSONArray rows = new JSONArray();
            for (String row : r.all(part)) {
                rows.put(new JSONObject(row));
            }
            b.put(part, rows);
        }
        JSONArray paths = new JSONArray();
        List<byte[]> images = r.files.containsKey("p") ? r.files.get("p") : new ArrayList<byte[]>();
        for (int i = 0; i < images.size(); i++) {
            // The i-th file and the i-th file name were added together in multipart, so they pair
            // up.
            String path = cardPath(b.getJSONArray("c"), r.fileNames.get("p").get(i));
            cardImages.put(path, images.get(i));
            paths.put(path);
        }
        b.put("p", paths);
        backups.put(id, b);
        return backupFields(b);
    }

    /** The card row's own photo path (C_FRONTPATH / C_REVERSEPATH) that ends in the uploaded file's name. */
    private static String cardPath(JSONArray cards, String fileName) throws JSONException {
        for (int i = 0; i < cards.length(); i++) {
            for (String k : new String[] {"C_FRONTPATH", "C_REVERSEPATH"}) {
                String path = cards.getJSONObject(i).optString(k);
                // A card row with C_FRONTPATH kb/123_f.jpg and an upload named 123_f.jpg is stored
                // under kb/123_f.jpg and served at /kb_upload/app/card/kb/123_f.jpg; with no match
                // the bare file name is the key.
                if (path.equals(fileName) || path.endsWith("/" + fileName)) {
                    return path;
                }
            }
        }
        return fileName;
    }

    private JSONObject backupRecover(Req r) throws JSONException {
        JSONObject b = backups.get(r.p("uddg_id"));
        // Only the owner may restore or destroy; another user's backup gets FAIL like an unknown
        // one.
        if (b == null || !b.getString("userId").equals(r.p("userId"))) {
            return result(FAIL);
        }
        JSONObject o = backupFields(b);
        for (String part : new String[] {"c", "b", "s", "e", "p"}) {
            o.put(part, b.getJSONArray(part));
        }
        return o;
    }

    private JSONObject backupDestroy(Req r) throws JSONException {
        JSONObject b = backups.get(r.p("uddg_id"));
        if (b == null || !b.getString("userId").equals(r.p("userId"))) {
            return result(FAIL);
        }
        // Removed first, so the loop below sees only the remaining backups.
        backups.remove(r.p("uddg_id"));
        JSONArray paths = b.getJSONArray("p");
        for (int i = 0; i < paths.length(); i++) {
            boolean listed = false; // another backup of the same card photo keeps it
            for (JSONObject other : backups.values()) {
                // Searching for the JSON-quoted path keeps a.jpg from matching inside xa.jpg.
                listed |= other.getJSONArray("p").toString().contains(JSONObject.quote(paths.getString(i)));
            }
            if (!listed) {
                cardImages.remove(paths.getString(i));
            }
        }
        return result(OK);
    }

    // ---------------------------------------------------------------- transfers and web pages

    private JSONObject transfer(Req r) throws JSONException {
        JSONObject u = users.get(r.p("userId"));
        if (u == null) {
            return result(NO_USER);
        }
        // A transfer needs the real name set by transfer/authorize; without it the answer is 19.
        if (u.optString("_realName").isEmpty()) {
            return result(NOT_AUTHORISED);
        }
        // body is the HTML form posting to /standin/transfer, where page() stores it into the
        // user's transfers.
        return result(OK).put("body", form("transfer", "Transfer (stand-in: it is recorded, no money moves)",
                new String[] {"userId", r.p("userId"), "transType", r.p("transType"), "outUserName", u.getString("_realName")},
                "outBankName", "payAccountCard", "inUserName", "inBankName", "inAccountCard", "amount"));
    }

    private JSONObject authorise(Req r) throws JSONException {
        JSONObject u = users.get(r.p("userId"));
        if (u == null) {
            return result(NO_USER);
        }
        if (r.p("realName").isEmpty() || r.p("idCardNo").isEmpty()) {
            return result(FAIL);
        }
        // Both values are stored as given; only emptiness is checked.
        u.put("_realName", r.p("realName")).put("_idCardNo", r.p("idCardNo"));
        return result(OK);
    }

    /** Today's and this month's transfer sums against the limits, and the newest transfer. */
    private JSONObject totals(JSONObject u) throws JSONException {
        String today = now().substring(0, 10);
        double day = 0, month = 0;
        JSONArray t = u.getJSONArray("_transfers");
        for (int i = 0; i < t.length(); i++) {
            JSONObject x = t.getJSONObject(i);
            // Sums each transfer by its text date, against today's day prefix and this month's
            // prefix; refused transfers are stored with amount 0, so they never count.
            day += x.getString("strTransTime").startsWith(today) ? x.getDouble("amount") : 0;
            month += x.getString("strTransTime").startsWith(today.substring(0, 7)) ? x.getDouble("amount") : 0;
        }
        JSONObject o = result(OK).put("dayUse", day).put("monthUse", month)
                .put("dayTotal", data.getJSONObject("limits").getDouble("dayTotal"))
                .put("monthTotal", data.getJSONObject("limits").getDouble("monthTotal")).put("alert", "");
        // The newest transfer is the last one added.
        if (t.length() > 0) {
            JSONObject last = t.getJSONObject(t.length() - 1);
            o.put("transferId", last.getString("transferId")).put("transfer", last);
        }
        return o;
    }

    private JSONObject transferTotal(Req r) throws JSONException {
        JSONObject u = users.get(r.p("userId"));
        return u == null ? result(NO_USER) : totals(u);
    }

    /** One year's transfers by month ("" + month); with no year asked, the newest year; year 0 ends paging. */
    private JSONObject transferHistory(Req r) throws JSONException {
        JSONObject u = users.get(r.p("userId"));
        if (u == null) {
            return result(NO_USER);
        }
        JSONArray t = u.getJSONArray("_transfers");
        // No year means the current one; a non-numeric year reads as 0 and gives nothing.
        int year = r.p("year").isEmpty() ? Calendar.getInstance().get(Calendar.YEAR) : r.i("year", 0), newest = 0;
        for (int i = 0; i < t.length(); i++) {
            int y = Integer.parseInt(t.getJSONObject(i).getString("strTransTime").substring(0, 4));
            // newest is the latest year not after the one asked that has transfers, or 0: with
            // transfers only in years Y-1 and Y-3, asking Y gives Y-1, asking Y-2 gives Y-3, and
            // asking Y-4 gives 0.
            newest = y <= year ? Math.max(newest, y) : newest;
        }
        JSONObject map = new JSONObject();
        JSONArray months = new JSONArray();
        for (int i = t.length() - 1; i >= 0; i--) {
            JSONObject x = t.getJSONObject(i);
            String time = x.getString("strTransTime");
            if (newest > 0 && Integer.parseInt(time.substring(0, 4)) == newest) {
                // Month keys have no leading zero ("03" gives "3"); walking from the end puts the
                // newest transfers and months first.
                String month = String.valueOf(Integer.parseInt(time.substring(5, 7)));
                if (!map.has(month)) {
                    map.put(month, new JSONArray());
                    months.put(new JSONObject().put("year", newest).put("month", Integer.parseInt(month)));
                }
                map.getJSONArray(month).put(x);
            }
        }
        return result(OK).put("year", newest).put("monthList", months).put("transferMap", map);
    }

    private JSONObject transferDetail(Req r) throws JSONException {
        JSONObject u = users.get(r.p("userId"));
        JSONArray t = u == null ? new JSONArray() : u.getJSONArray("_transfers");
        for (int i = 0; i < t.length(); i++) {
            if (t.getJSONObject(i).getString("transferId").equals(r.p("transferId"))) {
                // A copy of the stored transfer with result and mes added; an unknown user or id
                // gives FAIL.
                return new JSONObject(t.getJSONObject(i).toString()).put("result", OK).put("mes", "ok");
            }
        }
        return result(FAIL);
    }

    /**
     * Top-up, lottery, fax/sun: the entry page of the stand-in site and its home URL, the page that
     * hands back to the app (the app closes the screen when it is reached). Top-up is asked by device
     * (sts_identify), the others by user.
     */
    private JSONObject webPage(Req r, String page, String kind) throws JSONException {
        // The request is recorded under kind before the URL is built; the URL carries userId,
        // mobile, type and sts_identify into the page's hidden fields.
        record(kind, r);
        String query = "?userId=" + r.p("userId") + "&mobile=" + r.p("mobile") + "&type=" + r.p("type")
                + "&sts_identify=" + r.p("sts_identify");
        return result(OK).put("url", SITE + "/standin/" + page + query).put("baseUrl",
                new JSONArray().put(SITE + "/standin/home"));
    }

    /** GET /standin/NAME shows the page's form; POST records what it sends (a transfer: into the user's list). */
    private Object page(String name, Req r) throws JSONException {
        // The submit field, not the HTTP method, tells a filled form from a first visit; recharge
        // asks for an amount, other pages for a note.
        if (r.p("submit").isEmpty()) {
            String[] fields = "recharge".equals(name) ? new String[] {"mobile", "amount"} : new String[] {"mobile", "note"};
            return form(name, name + " (stand-in: it is recorded, nothing is paid)", new String[] {"userId",
                    r.p("userId"), "type", r.p("type"), "sts_identify", r.p("sts_identify")}, fields);
        }
        JSONObject rec = record(name, r);
        JSONObject u = users.get(r.p("userId"));
        String script = "";
        // For an unknown user a transfer form is only recorded; for a known one it also becomes a
        // stored transfer, and the page calls the app bridge.
        if ("transfer".equals(name) && u != null) {
            JSONObject x = transferRecord(u, r);
            rec.put("transferId", x.getString("transferId")).put("resCode", x.getString("resCode"));
            // the app's transfer bridge (TransferActivity.WebAppInterface): 5501 is the end of a transfer
            script = call("PelmeviaTransfer.pelmeviaFinish", "5501", String.valueOf(x.getInt("transStatus")), x.getString("transId"),
                    x.getString("resCode"), x.getString("transStatusDesc"), r.p("transType"));
        } else if ("recharge".equals(name)) {
            // Any positive amount succeeds (0000), anything else gives 1001; the order id is
            // R<seq>.
            rec.put("resCode", num(r.p("amount")) > 0 ? "0000" : "1001");
            // the app's top-up bridge (TopUpActivity.WebAppInterface): the result code and the order
            script = call("PelmeviaCai.pelmeviaFunction", rec.getString("resCode"), "R" + (++seq));
        }
        return "<html><body><h3>Recorded</h3><pre>" + escape(rec.toString(2)) + "</pre><p><a href=\"" + SITE
                + "/standin/home\">OK</a></p>" + script + "</body></html>";
    }

    /**
     * A transfer into the user's list. Its result code: 1001 no amount above 0, 1003 a card number missing,
     * 1002 over what is left of the day's limit, else 0000 (accepted; no money moves).
     */
    private JSONObject transferRecord(JSONObject u, Req r) throws JSONException {
        double amount = num(r.p("amount"));
        // Checked in the order amount, card numbers, day limit. With dayTotal 5000 and 4000 used
        // today, 1500 gives 1002; a NaN amount fails !(amount > 0) and gives 1001. A refused
        // transfer is still stored, with amount 0.
        String code = !(amount > 0) ? "1001" : r.p("payAccountCard").isEmpty() || r.p("inAccountCard").isEmpty() ? "1003"
                : totals(u).getDouble("dayUse") + amount > data.getJSONObject("limits").getDouble("dayTotal") ? "1002" : "0000";
        String time = now();
        // transferId and transId share one seq value (T1005 and S1005).
        JSONObject x = new JSONObject().put("transferId", "T" + (++seq)).put("transId", "S" + seq)
                .put("strTransTime", time).put("transTime", time).put("lastDate", time)
                .put("amount", "0000".equals(code) ? amount : 0).put("fee", 0)
                .put("transStatus", "0000".equals(code) ? 0 : 1).put("resCode", code)
                .put("transStatusDesc", "0000".equals(code) ? "转账成功" : "转账失败")
                .put("transStatusDetail", "recorded by the stand-in, no money moved");
        for (String k : new String[] {"outUserName", "outBankName", "payAccountCard", "inUserName", "inBankName",
                "inAccountCard"}) {
            x.put(k, r.p(k));
        }
        u.getJSONArray("_transfers").put(x);
        return x;
    }

    /** A page script that calls the app's bridge method with string arguments. */
    private static String call(String method, String... args) {
        StringBuilder s = new StringBuilder("<script>").append(method).append("(");
        for (int i = 0; i < args.length; i++) {
            // Each argument becomes a single-quoted JavaScript string; backslashes are doubled
            // before quotes are escaped, so the added backslashes are not doubled again: it's
            // becomes 'it\'s'.
            s.append(i == 0 ? "'" : ", '").append(args[i].replace("\\", "\\\\").replace("'", "\\'")).append("'");
        }
        return s.append(");</script>").toString();
    }

    private static String form(String name, String title, String[] hidden, String... fields) {
        StringBuilder s = new StringBuilder("<html><body><h3>").append(escape(title)).append("</h3><form method=\"post\" action=\"")
                .append(SITE).append("/standin/").append(name).append("\">");
        // hidden alternates name and value; values are HTML-escaped, while the names and field
        // names are literals in the code.
        for (int i = 0; i < hidden.length; i += 2) {
            s.append("<input type=\"hidden\" name=\"").append(hidden[i]).append("\" value=\"").append(escape(hidden[i + 1]))
                    .append("\"/>");
        }
        for (String f : fields) {
            s.append("<p>").append(f).append(" <input name=\"").append(f).append("\"/></p>");
        }
        // The field named "submit" is what page, repayPage and ebankPage test for to treat a
        // request as a filled form; the absolute action sends the post back through the proxy.
        return s.append("<input type=\"submit\" name=\"submit\" value=\"OK\"/></form></body></html>").toString();
    }

    private static String escape(String s) {
        // & goes first, so the entities added after it are not escaped again; single quotes are
        // left, as every attribute uses double quotes.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- online banking (a sign-in stand-in)

    /*
     * The banks' online banking is a sign-in service that is not rebuilt: the stand-in accepts the
     * login form, asks for a code (its picture is a plain placeholder; the code is printed in the log),
     * and answers with the account's cards and bills computed from what was posted: an account number
     * (12 to 19 digits) gives that card with this month's bill, any other account name gives none.
     * Results go to the phone as JPush custom messages (types 8 code ready, 9 login, 10 data ready,
     * 11 server error), a moment after the request that causes them, as the bank takes its time.
     */
    private final Map<String, JSONObject> ebankSessions = new HashMap<String, JSONObject>(); // by sessionId
    /**
     * Known online-bank accounts per user; removal only flags them, and a later login with the
     * same account and bank clears the flag.
     */
    private final Map<String, List<JSONObject>> ebankAccounts = new HashMap<String, List<JSONObject>>(); // by userId
    /**
     * One daemon thread runs pushes in delay order and does not keep the JVM alive; the message is
     * built on the request thread, so the task touches no shared state.
     */
    private final java.util.concurrent.ScheduledExecutorService pusher =
            java.util.concurrent.Executors.newSingleThreadScheduledExecutor(runnable -> {
                Thread t = new Thread(runnable, "push stand-in");
                t.setDaemon(true);
                return t;
            });

    /** The current code of an online-bank session (the one the log shows). */
    public synchronized String ebankCode(String sessionId) {
        JSONObject session = ebankSessions.get(sessionId);
        // The code field, or null for an unknown session.
        return session == null ? null : session.optString("code", null);
    }

    private JSONObject ebankList() throws JSONException {
        JSONArray banks = list("ebanks"), out = new JSONArray();
        for (int i = 0; i < banks.length(); i++) {
            JSONObject bank = new JSONObject(banks.getJSONObject(i).toString());
            out.put(bank.put("url", SITE + "/standin/ebank/login?bankId=" + bank.getInt("bankId")));
        }
        return result(OK).put("list", out);
    }

    private JSONObject ebankBank(int bankId) throws JSONException {
        JSONArray banks = list("ebanks");
        for (int i = 0; i < banks.length(); i++) {
            if (banks.getJSONObject(i).getInt("bankId") == bankId) {
                return banks.getJSONObject(i);
            }
        }
        return null;
    }

    /** GET login: the bank's login form; POST: signs in (a code is asked for) or shows why not. */
    private String ebankPage(String name, Req r) throws JSONException {
        JSONObject bank = ebankBank(r.i("bankId", 0));
        // Any page other than login, or an unknown bankId, is a plain page headed with the name,
        // e.g. the code and fail pages the login redirects to.
        if (!"login".equals(name) || bank == null) {
            return "<html><body><h3>" + escape(name) + "</h3></body></html>";
        }
        if (r.p("submit").isEmpty()) {
            return form("ebank/login", bank.getString("bankName") + " online banking (stand-in)", new String[] {"bankId",
                    r.p("bankId"), "userId", r.p("userId"), "ref", r.p("ref")}, "account", "password", "cardType");
        }
        String next;
        // A blank account (after trim) or an empty password sends the browser to the fail page;
        // any other password is accepted and never kept.
        if (r.p("account").trim().isEmpty() || r.p("password").isEmpty()) {
            next = SITE + "/standin/ebank/fail?message=" + encode("请输入账号和密码");
        } else {
            // cardType defaults to 1 and ref to -1, and ref becomes the session index echoed in
            // every push; the code-ready push goes out at once (order -1).
            JSONObject session = ebankSession(r.p("userId"), bank, r.p("account").trim(), r.i("cardType", 1), r.i("ref", -1));
            ebankAccount(r.p("userId"), session);
            push(session, 8, OK, -1);
            next = SITE + "/standin/ebank/code?accountName=" + encode(session.getString("account")) + "&userId="
                    + encode(r.p("userId")) + "&bankId=" + bank.getInt("bankId") + "&cardType=" + session.getInt("cardType")
                    + "&sessionId=" + session.getString("sessionId") + "&codeWaitTime=" + bank.optInt("codeWaitTime", 60)
                    + (r.p("ref").isEmpty() ? "" : "&ref=" + r.p("ref"));
        }
        // A zero-second meta refresh moves the page on, with a plain link for clients that do not
        // follow it.
        return "<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + escape(next) + "\"/></head><body><a href=\""
                + escape(next) + "\">OK</a></body></html>";
    }

    private static String encode(String s) {
        try {
            // Java always supports UTF-8, so the catch is not reached.
            return java.net.URLEncoder.encode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject ebankSession(String userId, JSONObject bank, String account, int cardType, int index) throws JSONException {
        // Each login makes a new session E<seq> with its first code; sessions stay until
        // ebank/cancel.
        JSONObject session = new JSONObject().put("sessionId", "E" + (++seq)).put("userId", userId)
                .put("bankId", bank.getInt("bankId")).put("bankName", bank.getString("bankName")).put("account", account)
                .put("cardType", cardType).put("index", index);
        ebankSessions.put(session.getString("sessionId"), session);
        newEbankCode(session);
        return session;
    }

    private void newEbankCode(JSONObject session) throws JSONException {
        // Four digits with leading zeros (7 gives 0007), logged since the picture does not show
        // the code.
        session.put("code", String.format("%04d", random.nextInt(10000)));
        log("ebank code for " + session.getString("account") + ": " + session.getString("code"));
    }

    /** The user's online-bank account, kept for later bill updates (with what signs it in again). */
    private void ebankAccount(String userId, JSONObject session) throws JSONException {
        if (!ebankAccounts.containsKey(userId)) {
            ebankAccounts.put(userId, new ArrayList<JSONObject>());
        }
        List<JSONObject> accounts = ebankAccounts.get(userId);
        for (JSONObject a : accounts) {
            // Matched by account and bank: a known account is only un-removed, so its cardType and
            // urlInfo keep their first values.
            if (a.getString("cardNumber").equals(session.getString("account")) && a.getInt("bankId") == session.getInt("bankId")) {
                a.put("removed", false);
                return;
            }
        }
        // urlInfo is what ebankRelogin parses to find this account again.
        accounts.add(new JSONObject().put("bankId", session.getInt("bankId")).put("bankName", session.getString("bankName"))
                .put("cardNumber", session.getString("account")).put("cardType", session.getInt("cardType")).put("codeType", 1)
                .put("urlInfo", "bankId=" + session.getInt("bankId") + "&account=" + session.getString("account")));
    }

    private JSONObject ebankAccounts(Req r) throws JSONException {
        JSONArray out = new JSONArray();
        List<JSONObject> accounts = ebankAccounts.get(r.p("userId"));
        for (int i = 0; accounts != null && i < accounts.size(); i++) {
            // Flagged accounts are left out.
            if (!accounts.get(i).optBoolean("removed")) {
                out.put(accounts.get(i));
            }
        }
        return result(OK).put("list", out);
    }

    /** Signs in again with what the account keeps (urlInfo): a new session, its code ready a moment later. */
    private JSONObject ebankRelogin(Req r) throws JSONException {
        Map<String, String> info = new HashMap<String, String>();
        for (String kv : r.p("urlInfo").split("&")) {
            // Split on the first '=' only and not URL-decoded; a pair without '=' gets an empty
            // value.
            String[] pair = kv.split("=", 2);
            info.put(pair[0], pair.length > 1 ? pair[1] : "");
        }
        List<JSONObject> accounts = ebankAccounts.get(r.p("userId"));
        for (int i = 0; accounts != null && i < accounts.size(); i++) {
            JSONObject a = accounts.get(i);
            if (a.getString("cardNumber").equals(info.get("account")) && String.valueOf(a.getInt("bankId")).equals(info.get("bankId"))) {
                JSONObject session = ebankSession(r.p("userId"), ebankBank(a.getInt("bankId")), a.getString("cardNumber"),
                        a.getInt("cardType"), r.i("index", -1));
                // The code is ready after 300 ms (order 0) while the session id is answered at
                // once; no matching account gives FAIL.
                push(session, 8, OK, 0);
                return result(OK).put("sessionId", session.getString("sessionId"));
            }
        }
        return result(FAIL);
    }

    /** The session's code as a picture (a placeholder; the code is in the log), a new code with refresh=1. */
    private JSONObject ebankCode(Req r) throws Exception {
        JSONObject session = ebankSessions.get(r.p("sessionId"));
        if (session == null) {
            return result(FAIL);
        }
        // refresh=1 replaces the code before the picture is made, so the old code no longer
        // verifies.
        if ("1".equals(r.p("refresh"))) {
            newEbankCode(session);
        }
        // The placeholder's colour comes from the code, so a new code gives a new picture; it is
        // sent as Base64 text.
        return result(OK).put("image", java.util.Base64.getEncoder().encodeToString(image("code" + session.getString("code"))));
    }

    /**
     * The code is taken; a moment later the login result is pushed: the right code signs in (9, 0) and
     * the account's data is ready (10, data = the session); a wrong one is refused (9, 107) and a new
     * code is ready (8).
     */
    private JSONObject ebankVerify(Req r) throws JSONException {
        JSONObject session = ebankSessions.get(r.p("sessionId"));
        if (session == null) {
            return result(FAIL);
        }
        // The entered code is trimmed. Pushes use orders 1 and 2 (600 and 900 ms), so the login
        // result arrives before the data or new-code push; wrong attempts are not limited.
        if (session.getString("code").equals(r.p("code").trim())) {
            session.put("signedIn", true);
            push(session, 9, OK, 1);
            push(session, 10, OK, 2);
        } else {
            newEbankCode(session);
            push(session, 9, 107, 1);
            push(session, 8, OK, 2);
        }
        return result(OK);
    }

    /** A signed-in session's cards and bills, computed from its account. */
    private JSONObject ebankData(Req r) throws JSONException {
        // data is the session id, as sent in the pushes' data field; only a verified session
        // answers.
        JSONObject session = ebankSessions.get(r.p("data"));
        if (session == null || !session.optBoolean("signedIn")) {
            return result(FAIL);
        }
        JSONArray cards = new JSONArray(), bills = new JSONArray();
        String account = session.getString("account");
        // Only an all-digit account of 12 to 19 digits yields a card; the bill date is the 5th of
        // the current month at the current time of day.
        if (account.matches("\\d{12,19}")) {
            Calendar c = Calendar.getInstance();
            c.set(Calendar.DAY_OF_MONTH, 5);
            String last4 = account.substring(account.length() - 4);
            // The amount due is the last four digits over 10: an account ending 1234 owes 123.4,
            // with a minimum of Math.round(123.4) / 10.0 = 12.3.
            double due = Integer.parseInt(last4) / 10.0;
            cards.put(new JSONObject().put("C_NUM", account).put("C_TYPE", session.getInt("cardType"))
                    .put("C_BANK_ID", session.getInt("bankId")).put("C_BILLDAY", "5")
                    .put("C_NAME", session.getString("bankName") + (session.getInt("cardType") == 1 ? "信用卡" : "借记卡")));
            bills.put(new JSONObject().put("ID", "B" + (++seq)).put("CARD_4NO", last4).put("BILL_DATE", c.getTimeInMillis())
                    .put("BANK_ID", session.getInt("bankId")).put("ALLREPAY", due).put("MINREPAY", Math.round(due) / 10.0)
                    .put("CURRENT_OUTLAY", due).put("CURRENT_INCOME", 0));
        }
        return result(OK).put("cards", cards).put("bills", bills);
    }

    private JSONObject ebankCancel(Req r) throws JSONException {
        // Every listed session id is dropped and unknown ones ignored; pushes already scheduled
        // still go out.
        for (String sessionId : r.all("sessionId")) {
            ebankSessions.remove(sessionId);
        }
        return result(OK);
    }

    private JSONObject ebankRemove(Req r) throws JSONException {
        List<JSONObject> accounts = ebankAccounts.get(r.p("userId"));
        for (int i = 0; accounts != null && i < accounts.size(); i++) {
            // Every account of a listed bank name is flagged, whatever its number; its sessions
            // are not touched.
            if (r.all("bankName").contains(accounts.get(i).getString("bankName"))) {
                accounts.get(i).put("removed", true);
            }
        }
        return result(OK);
    }

    /** A push to the phone through the JPush stand-in, order steps of a moment after now (-1: at once). */
    private void push(JSONObject session, int type, int code, int order) throws JSONException {
        // data carries the session id that ebankData expects, and index the one given at login or
        // relogin (-1 when none came); the text depends only on code.
        final String message = new JSONObject().put("type", type).put("code", code).put("sessionId", session.getString("sessionId"))
                .put("index", session.getInt("index")).put("data", session.getString("sessionId"))
                .put("message", code == 107 ? "验证码错误" : code == OK ? "ok" : "登录失败").toString();
        // The delay is 300 ms × (order + 1): -1 at once, 0 after 300, 1 after 600, 2 after 900;
        // pushes due at the same time run in the order they were scheduled.
        pusher.schedule(() -> {
            log("push " + message);
            try {
                // LinkageError covers the JPush class missing from the class path; any other
                // exception ends the task silently, since the returned future is never read.
                cn.jpush.android.api.JPushInterface.deliver(message);
            } catch (LinkageError e) {
                // run alone, without the app: nobody to push to
            }
        }, 300L * (order + 1), java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** A plain placeholder picture: one colour taken from the name asked for. */
    private static byte[] image(String name) throws IOException {
        BufferedImage img = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
        // 0xBF clears bit 6 of each channel and 0x40 sets it again, so every channel is 64 to 127
        // or 192 to 255 and never black; the same name always gives the same picture.
        int rgb = 0x404040 | (name.hashCode() & 0xBFBFBF);
        for (int x = 0; x < img.getWidth(); x++) {
            for (int y = 0; y < img.getHeight(); y++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- loans, card applications, repayment

    /** By the points of a user's saved loan info (0 to 9): the grade, the amount (yuan) and months it allows. */
    static final String[] GRADES = {"D", "D", "C-", "C", "C+", "B", "B+", "A", "A+", "A++"};
    /**
     * GRADES, LOAN_AMOUNTS and LOAN_MONTHS are indexed by loanPoints over all parts, which counts
     * at most 5 + 2 + 2 = 9 fields, so each needs 10 entries; a field added to LOAN_PARTS needs
     * one more entry in each.
     */
    static final int[] LOAN_AMOUNTS = {0, 0, 20000, 50000, 80000, 100000, 150000, 200000, 300000, 500000};
    static final int[] LOAN_MONTHS = {0, 0, 6, 12, 12, 24, 24, 36, 36, 60};
    /** The parts of the loan info (the three pages of the app's form) and their fields; "photos" is a list. */
    static final String[][] LOAN_PARTS = {{"name", "idNumber", "mobile", "zoneId", "photos"},
            {"policyAmount", "insuredTime"}, {"company", "companyPhone"}};
    /**
     * Photos from loan/upload by their /kb_upload/loan/photo/<seq>.jpg path.
     */
    private final Map<String, byte[]> loanPhotos = new HashMap<String, byte[]>(); // by path
    /**
     * Repayment orders from repay/page; the repayment form's POST sets paid.
     */
    private final Map<String, JSONObject> repayOrders = new HashMap<String, JSONObject>(); // by orderId

    /**
     * The same shape as coded().
     */
    private static JSONObject code(int code) throws JSONException {
        return new JSONObject().put("code", code);
    }

    /** The loan and repayment routes, their pages and the uploaded photos; null for any other path. */
    private Object loan(String path, Req r) throws Exception {
        if (path.startsWith("/kb_upload/loan/")) {
            // An unknown photo returns null, which sends answer on to its placeholder branch.
            return loanPhotos.get(path);
        }
        if (path.equals("/standin/progress")) {
            StringBuilder s = new StringBuilder("<html><body><h3>").append(escape(r.p("type"))).append("</h3><ul>");
            // Lists the card applications posted to /standin/cardapply (recorded by page()) whose
            // hidden type equals this page's type.
            for (JSONObject o : records("cardapply")) {
                if (r.p("type").equals(o.optString("type"))) {
                    s.append("<li>").append(escape(o.optString("mobile"))).append(" ").append(o.getString("time"))
                            .append(": received</li>");
                }
            }
            return s.append("</ul></body></html>").toString();
        }
        if (path.equals("/standin/repay")) {
            return repayPage(r);
        }
        // A /loan/NAME path with a loanSites entry gets an application form posting to
        // /standin/loanapply, which page() records; an unknown name falls through to 404, and a
        // data.json without loanSites makes every /loan/ path a 500.
        JSONObject site = path.startsWith("/loan/") ? data.getJSONObject("loanSites").optJSONObject(path.substring("/loan/".length())) : null;
        if (site != null) {
            // the personal-loan list's own loan sites (www.cards.example/loan/...): what the row offers, and its application
            return form("loanapply", site.getString("title") + " · " + site.getString("offer") + " (stand-in: the application is recorded)",
                    new String[] {"site", path}, "name", "mobile", "amount");
        }
        String route = path.startsWith("/api/") && path.endsWith(".json")
                ? path.substring("/api/".length(), path.length() - ".json".length()) : "";
        switch (route) {
            case "loan/list": return loanList(r);
            case "loan/options": {
                JSONObject o = new JSONObject(data.getJSONObject("loanOptions").toString()).put("code", OK);
                return o.put("zoneList", list("zones"));
            }
            case "card/company": {
                JSONArray names = new JSONArray(), all = list("cardProgress");
                // Ten titles per page (default 1): page 2 takes rows 10 to 19, and page 0 or less
                // gives none.
                for (int i = (r.i("page", 1) - 1) * 10; i >= 0 && i < Math.min(all.length(), r.i("page", 1) * 10); i++) {
                    names.put(all.getJSONObject(i).getString("title"));
                }
                return code(OK).put("items", names);
            }
            case "card/progress": {
                JSONArray items = new JSONArray(), all = list("cardProgress");
                for (int i = 0; i < all.length(); i++) {
                    // type must be numeric in every row; a missing type parameter is 0.
                    if (all.getJSONObject(i).getInt("type") == r.i("type", 0)) {
                        items.put(all.getJSONObject(i));
                    }
                }
                return code(OK).put("items", items);
            }
        }
        if (!route.startsWith("loan/") && !route.startsWith("repay/")) {
            return null;
        }
        // Only the loan/ and repay/ routes need a known user; an unknown one gets 7 under both
        // code and status.
        JSONObject u = users.get(r.p("userId"));
        if (u == null) {
            return code(NO_USER).put("status", NO_USER);
        }
        if (!u.has("_loan")) {
            // The loan info is made on first use, with the login name as mobile; _records holds
            // the applications.
            u.put("_loan", new JSONObject().put("mobile", u.getString("loginName")).put("_records", new JSONArray()));
        }
        JSONObject a = u.getJSONObject("_loan");
        // Filled fields over all parts, 0 to 9.
        int points = loanPoints(a, -1);
        switch (route) {
            case "loan/grade": {
                // Each filled field lowers the rate by 0.1 point and the wait by one day: 9 fields
                // give 0.60% and 1天, none give 1.50% and 10天.
                JSONObject o = code(OK).put("grade", GRADES[points]).put("maxAmount", String.valueOf(LOAN_AMOUNTS[points]))
                        .put("maxMonths", String.valueOf(LOAN_MONTHS[points])).put("money", LOAN_AMOUNTS[points])
                        .put("months", LOAN_MONTHS[points]).put("phone", a.getString("mobile"))
                        .put("rate", String.format("%.2f%%", 1.5 - points * 0.1)).put("time", (10 - points) + "天")
                        .put("institutionCount", String.valueOf(points * 3));
                return o.put("uses", data.getJSONObject("loanOptions").getJSONArray("uses"));
            }
            case "loan/rating": {
                JSONArray percents = new JSONArray();
                for (int i = 0; i < LOAN_PARTS.length; i++) {
                    // Each part's filled share in whole percent, rounded down: 3 of 5 gives 60, 1
                    // of 2 gives 50.
                    percents.put(loanPoints(a, i) * 100 / LOAN_PARTS[i].length);
                }
                return code(OK).put("grade", GRADES[points]).put("amount", LOAN_AMOUNTS[points])
                        .put("months", LOAN_MONTHS[points]).put("percents", percents);
            }
            case "loan/account": {
                JSONObject o = code(OK).put("status", OK).put("grade", GRADES[points]).put("url", "")
                        .put("idCard", a.optString("idNumber")).put("phone", a.optString("mobile"));
                // The saved public fields, region included, are added as they are, beside the
                // idCard and phone copies above.
                for (java.util.Iterator<String> it = a.keys(); it.hasNext(); ) {
                    String k = it.next();
                    if (!k.startsWith("_")) {
                        o.put(k, a.get(k));
                    }
                }
                return o;
            }
            case "loan/account/save":
                // Every field of every part is overwritten, and one left out of the request
                // becomes "" (photos []), so the app has to send all three pages together to keep
                // the others.
                for (String[] part : LOAN_PARTS) {
                    for (String k : part) {
                        a.put(k, k.equals("photos") ? new JSONArray(r.all(k)) : r.p(k));
                    }
                }
                a.put("region", r.p("region"));
                return code(OK).put("status", OK);
            case "loan/upload": {
                JSONArray urls = new JSONArray();
                // Each "photo" file part gets its own path, and no photo gives status FAIL; this
                // answer has status and data but no code.
                for (byte[] photo : r.files.containsKey("photo") ? r.files.get("photo") : new ArrayList<byte[]>()) {
                    String p = "/kb_upload/loan/photo/" + (++seq) + ".jpg";
                    loanPhotos.put(p, photo);
                    urls.put(SITE + p);
                }
                return new JSONObject().put("status", urls.length() > 0 ? OK : FAIL).put("data", urls);
            }
            case "loan/authCode": {
                String code = String.format("%06d", random.nextInt(1000000));
                // Shares authCodes with registration, keyed by the posted mobile, with no
                // registration check.
                authCodes.put(r.p("mobile"), code);
                log("auth code for " + r.p("mobile") + ": " + code);
                return code(OK);
            }
            case "loan/apply": return loanApply(r, u, a, points);
            case "loan/records": {
                JSONArray all = a.getJSONArray("_records"), newest = new JSONArray();
                // Newest application first.
                for (int i = all.length() - 1; i >= 0; i--) {
                    newest.put(all.get(i));
                }
                return code(OK).put("records", newest);
            }
            case "loan/page":
                // page() serves /standin/loanpage as a form with a note field.
                return code(OK).put("url", SITE + "/standin/loanpage?userId=" + r.p("userId") + "&type=" + r.p("type"));
            case "repay/page": {
                // A fresh unpaid order; its id travels to the page as type, which repayPage reads
                // back.
                String orderId = "R" + (++seq);
                repayOrders.put(orderId, new JSONObject().put("userId", r.p("userId")).put("paid", false));
                return code(OK).put("orderId", orderId).put("url", SITE + "/standin/repay?userId=" + r.p("userId")
                        + "&type=" + orderId);
            }
            case "repay/submit": {
                record("repay/submit", r);
                JSONObject order = repayOrders.get(r.p("orderId"));
                // OK only after the page's POST marked the order paid; an unknown order fails.
                // Every submit is recorded.
                return code(order != null && order.getBoolean("paid") ? OK : FAIL);
            }
            default:
                return null;
        }
    }

    /** The filled fields of one part of the loan info, or of all parts (part -1). */
    private static int loanPoints(JSONObject a, int part) {
        int points = 0;
        // part -1 loops over all parts, any other part over that part only.
        for (int i = part < 0 ? 0 : part; i < (part < 0 ? LOAN_PARTS.length : part + 1); i++) {
            for (String k : LOAN_PARTS[i]) {
                Object v = a.opt(k);
                // A field counts when it is set and is neither "" nor an empty list "[]".
                points += v == null || v.toString().isEmpty() || v.toString().equals("[]") ? 0 : 1;
            }
        }
        return points;
    }

    /** The loans and credit cards of data.json, at most size of each; code 5 when the app's token is the lists' own. */
    private JSONObject loanList(Req r) throws JSONException {
        JSONObject o = code(OK);
        for (String name : new String[] {"loanList", "creditList"}) {
            JSONArray all = list(name), some = new JSONArray();
            // At most size rows of each list, 10 by default.
            for (int i = 0; i < Math.min(all.length(), r.i("size", 10)); i++) {
                some.put(all.get(i));
            }
            o.put(name, some);
        }
        // The token hashes the answer's JSON before the token is added, so it changes with the
        // rows or size; a match answers only code 5.
        String token = Integer.toHexString(o.toString().hashCode());
        return token.equals(r.p("loanToken")) ? code(BASE_DATA) : o.put("loanToken", token);
    }

    /**
     * An application is checked against the SMS code the stand-in issued (12 when it is not that code), kept in
     * the user's records and answered "成功"; a second one of the same type on one day, or a quick loan (types 1,
     * 2) over what the user's grade allows, gets its own message.
     */
    private JSONObject loanApply(Req r, JSONObject u, JSONObject a, int points) throws JSONException {
        // Checked in order: the SMS code (12), a positive amount (6), then one application per
        // type per day. The duplicate answer is code 0 with its own message and leaves the code
        // unused.
        if (!codeMatches(r.p("mobile"), r.p("authCode"))) {
            return code(BAD_CODE).put("message", "验证码错误");
        }
        if (r.i("money", 0) <= 0) {
            return code(6).put("message", "no amount");
        }
        JSONArray records = a.getJSONArray("_records");
        for (int i = 0; i < records.length(); i++) {
            JSONObject x = records.getJSONObject(i);
            if (x.getInt("loanType") == r.i("type", 0) && x.getString("time").startsWith(now().substring(0, 10))) {
                return code(OK).put("message", "您今天已经申请过了，请不要重复申请");
            }
        }
        // Only an accepted application uses up the code.
        authCodes.remove(r.p("mobile"));
        // Type 2 or less (a missing type is 0) is checked against the grade's amount: with 4
        // points the limit is 80000, so 90000 is stored with the error and answered with it.
        String error = r.i("type", 0) <= 2 && r.i("money", 0) > LOAN_AMOUNTS[points] ? "超过可贷额度" : "";
        // The name comes from the request, else the saved loan name, else the nick name; a saved
        // empty name also falls back to the nick name.
        String name = r.p("name").isEmpty() ? a.optString("name", u.getString("nick_name")) : r.p("name");
        records.put(new JSONObject().put("amount", r.i("money", 0)).put("months", r.i("months", 0))
                .put("loanType", r.i("type", 0)).put("userName", name.isEmpty() ? u.getString("nick_name") : name)
                .put("mobile", r.p("mobile")).put("time", now()).put("errorMessage", error));
        return code(OK).put("message", error.isEmpty() ? "成功" : error);
    }

    /** GET: the repayment form of an order (type); POST: recorded, the order paid when a card and an amount came. */
    private String repayPage(Req r) throws JSONException {
        // type carries the order id from repay/page.
        if (r.p("submit").isEmpty()) {
            return form("repay", "Repay a credit card (stand-in: it is recorded, nothing is paid)",
                    new String[] {"userId", r.p("userId"), "type", r.p("type")}, "card", "amount");
        }
        JSONObject rec = record("repay", r);
        JSONObject order = repayOrders.get(r.p("type"));
        if (order != null) {
            // Paid only with a positive amount and a card, so a later POST without them marks the
            // order unpaid again; an unknown order is only recorded.
            order.put("paid", num(r.p("amount")) > 0 && !r.p("card").isEmpty());
        }
        // the app's repayment bridge (more.RepayActivity.JsBridge): the page is done, the app reports the order
        return "<html><body><h3>Recorded</h3><pre>" + escape(rec.toString(2)) + "</pre>"
                + call("FuiouRepayment.closeApp") + "</body></html>";
    }
}
