/*
 * Runs ApiClient calls end to end against ApiServer in the same JVM, routed through the HTTP proxy
 * properties set in setUp. Each test registers a fresh mobile number by requesting a code and then
 * registering with the code the server reports for that number. From there it checks login and
 * account details, or backs up a local card with its image and recovers it, expecting the same
 * card and image bytes.
 */
package cn.pelmevia.cardmanager.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import cn.pelmevia.cardmanager.Ka360Config;
import cn.pelmevia.cardmanager.bean.Backup;
import cn.pelmevia.cardmanager.bean.Card;
import cn.pelmevia.cardmanager.bean.User;
import cn.pelmevia.cardmanager.db.DBHelper;
import cn.pelmevia.cardmanager.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.ApiServer;

/** ApiClient against the server stand-in, reached through the proxy setting as in runs. */
@RunWith(RobolectricTestRunner.class)
public class ApiServerTest {

    private ApiServer server;
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        // A new server on a free port for each test.
        server = ApiServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        ctx = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Clearing the properties after stopping keeps later tests off the closed port.
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private User register(String mobile, String psw) throws Exception {
        // Result 0 is success in these calls; the code must be requested before sentCode can
        // report it.
        assertEquals(0, ApiClient.accountRegisterCode(ctx, mobile, 0).getResult());
        // sentCode reads the code from the server in place of the message a user would receive.
        return ApiClient.accountRegister(ctx, mobile, psw, server.sentCode(mobile));
    }

    @Test
    public void registerThenLoginThenDetails() throws Exception {
        User registered = register("13800000001", "secret1");
        assertEquals(0, registered.getResult());

        // A wrong password gives result 8, not 0.
        assertEquals(8, ApiClient.accountLogin(ctx, "13800000001", "wrong", "1", "").getResult());
        User login = ApiClient.accountLogin(ctx, "13800000001", "secret1", "1", "");
        assertEquals(0, login.getResult());
        // Login returns the same user id that registration gave.
        assertEquals(registered.getUserId(), login.getUserId());

        User details = ApiClient.accountInfo(ctx, login.getUserId());
        assertEquals("13800000001", details.getLoginName());
        // The mobile comes back as a number, the long 13800000001.
        assertEquals(13800000001L, details.getMobile());
    }

    @Test
    public void backupUploadThenRecoveryReturnsTheSameBytes() throws Exception {
        String userId = register("13800000002", "secret2").getUserId();
        // The user id is stored in the app's config before the backup runs.
        Ka360Config.editorUID(ctx, userId);
        // The image is written to the directory FileUtils reports for card images, under the name
        // the card's front path uses.
        File dir = new File(FileUtils.getCardImagesStorageDirectory(ctx));
        dir.mkdirs();
        byte[] photo = {(byte) 0x89, 'P', 'N', 'G', 0, 1, 2, (byte) 0xff};
        FileOutputStream out = new FileOutputStream(new File(dir, "front.png"));
        out.write(photo);
        out.close();
        Card card = new Card();
        card.setC_uuid("c1");
        card.setC_num("6222020000001234");
        card.setC_bank_id(12);
        card.setC_frontpath("front.png");
        // The card is put in the local database so the backup has a card and image to send.
        DBHelper.getInstance(ctx).insertCard(card);

        // Result 0 and an uddg_id are needed for the recovery request below.
        Backup backup = ApiClient.dataBackup(ctx, null, "", 1, "phone", "first");
        assertEquals(0, backup.getResult());

        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("uddg_id", backup.getUddg_id()));
        nvps.add(new BasicNameValuePair("userId", userId));
        nvps.add(new BasicNameValuePair("uddg_index", "1"));
        // The recovery answer holds cards under c, with column names such as C_NUM, and image
        // paths under p.
        JSONObject json = ApiClient.api(ctx, ApiClient.WEB_IP + "backup/recover/data.json", nvps);
        assertEquals("6222020000001234", json.getJSONArray("c").getJSONObject(0).getString("C_NUM"));
        String path = json.getJSONArray("p").getString(0);
        // The image path is fetched from ApiClient.CARD_IP and must match the written bytes
        // exactly, so the upload kept the binary unchanged.
        assertArrayEquals(photo, EntityUtils.toByteArray(HttpRequest.getEntity(ctx, ApiClient.CARD_IP + "/" + path)));
    }
}
