/*
 * Opens DialogActivity the way an add screen does, with an AccountInfo3 and "from" set to "login",
 * and drives its SMS code step. Robolectric only records startService calls, so run() builds and
 * starts each queued AddAccountService2 by hand, then lets the main looper and background threads
 * advance. A wrong code must show the SMS error text. The code from the driver's server must
 * finish the dialog with result 652, the "close" flag, and the id of the account ApiClient now
 * lists first.
 */
package cn.pelmevia.cardmanager.ui.wallet;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.StartDriver;
import cn.pelmevia.cardmanager.UserSession;
import cn.pelmevia.cardmanager.model.AccountInfo3;
import cn.pelmevia.cardmanager.net.ApiClient;
import cn.pelmevia.cardmanager.service.AddAccountService2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The login dialog an add screen opens, with the account the Alipay login sends: the stand-in's
 * sign-in asks for an SMS code; a wrong one gets the SMS view's message, the right one adds the
 * account and closes the dialog with it.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final StartDriver driver = new StartDriver();

    @Before
    public void setUp() throws Exception {
        driver.startServer();
        // Sets the user the added account belongs to, before any screen or service reads the
        // session.
        UserSession.setUserId(app, "dialog-user");
    }

    @After
    public void tearDown() {
        driver.stopServer();
    }

    /** Runs the started AddAccountService2 and the main looper for ms. */
    private void run(long ms) throws Exception {
        // Works in 100 ms steps: each step starts every queued service, settles 100 ms, then
        // sleeps 50 ms so background threads can progress. run(1500) therefore makes 15 passes.
        for (long t = 0; t < ms; t += 100) {
            Intent service;
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                // Each queued intent gets a new service instance, created and then given one start
                // command with flags 0 and start id 1.
                Robolectric.buildService(AddAccountService2.class, service).create().startCommand(0, 1);
            }
            driver.settle(100);
            Thread.sleep(50);
        }
    }

    @Test
    public void aWrongSmsCodeGetsTheMessageAndTheRightOneAddsTheAccount() throws Exception {
        AccountInfo3 account = new AccountInfo3();
        account.setAccountType("2");
        account.setUsername("pay@example.com");
        account.setPassword("secret12");
        account.setBankId("2000");
        DialogActivity dialog = (DialogActivity) driver.start(new Intent(app, DialogActivity.class)
                .putExtra("account", account).putExtra("from", "login"));
        // The first run lets the sign-in reach its SMS step before the code field is looked up and
        // filled.
        run(1500);
        EditText code = (EditText) dialog.findViewById(R.id.et_sms2_authcode_dialog);
        // The code is deliberately wrong, so the first confirm must leave the dialog open with the
        // error shown.
        code.setText("ABCDEF");
        dialog.findViewById(R.id.tv_sms_sure_dialog).performClick();
        run(1500);
        TextView error = (TextView) dialog.findViewById(R.id.tv_error_sms_authcode);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("短信验证码错误，请重新输入", error.getText().toString());

        // The correct code comes from the driver's server, so the test never has to know its
        // value.
        code.setText(driver.getServer().walletCode());
        dialog.findViewById(R.id.tv_sms_sure_dialog).performClick();
        run(1500);
        assertTrue(dialog.isFinishing());
        assertEquals(652, shadowOf(dialog).getResultCode());
        Intent result = shadowOf(dialog).getResultIntent();
        assertTrue(result.getBooleanExtra("close", false));
        // The id in the result must equal the id of the first account ApiClient lists, which ties
        // the dialog's result to what the server stored.
        assertEquals(ApiClient.getAccounts(app).getAccounts().get(0).getId(), result.getStringExtra("accountId"));
    }
}
