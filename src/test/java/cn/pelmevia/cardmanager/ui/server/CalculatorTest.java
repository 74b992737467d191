/*
 * Robolectric tests of the calculator activities in ui.server: wage income tax, installment fees,
 * cash-withdrawal fees, interest and a calculator whose empty-amount check is tested here. Each
 * test sets up an activity, fills its EditTexts, clicks counter_btn and reads first_tv and
 * second_tv, or the latest toast when input is refused. Choices offered in a dialog list are made
 * by reading the dialog's private mListView and clicking a row.
 */
package cn.pelmevia.cardmanager.ui.server;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.pelmevia.cardmanager.R;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {

    /**
     * The two results are joined by one space, so a run that fills neither gives " ".
     */
    private static String count(Activity a, String amount) {
        ((EditText) a.findViewById(R.id.money_tv)).setText(amount);
        a.findViewById(R.id.counter_btn).performClick();
        return ((TextView) a.findViewById(R.id.first_tv)).getText() + " " + ((TextView) a.findViewById(R.id.second_tv)).getText();
    }

    @Test
    public void incomeTaxOfAWageIsTakenAboveTheAllowanceAfterInsuranceByBracket() {
        Activity gs = Robolectric.setupActivity(CalculatorGSActivity.class);
        // 10000 less 1000 insurance less 3500: 5500 at 20% less 555
        ((EditText) gs.findViewById(R.id.fl_tv)).setText("1000");
        // 10000 − 1000 − 3500 = 5500; 5500 × 20% = 1100, less 555 is 545 tax; 10000 − 1000 − 545 =
        // 8455 left.
        assertEquals("￥545.00 ￥8455.00", count(gs, "10000"));
        // 5000 less 3500: 1500 at 3%
        ((EditText) gs.findViewById(R.id.fl_tv)).setText("");
        // Insurance is cleared first; 1500 × 3% = 45, and 5000 − 45 = 4955.
        assertEquals("￥45.00 ￥4955.00", count(gs, "5000"));
    }

    @Test
    public void aWageUnderTheAllowanceOwesNoTaxInPlaceOfTheLastResult() {
        Activity gs = Robolectric.setupActivity(CalculatorGSActivity.class);
        // A first run at 5000 writes tax 45, so the next check proves the zero-tax case overwrites
        // it.
        count(gs, "5000");
        assertEquals("￥0.00 ￥3000.00", count(gs, "3000"));
    }

    @Test
    public void aLoneDotIsNoAmount() {
        // numberDecimal fields take "." alone; the count gives no result in place of a crash
        Activity wx = Robolectric.setupActivity(CalculatorWXActivity.class);
        ((EditText) wx.findViewById(R.id.money_tv)).setText(".");
        wx.findViewById(R.id.counter_btn).performClick();
        assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
        Activity fq = Robolectric.setupActivity(CalculatorFQActivity.class);
        ((TextView) fq.findViewById(R.id.msg_tv)).setText("12");
        ((EditText) fq.findViewById(R.id.fl_tv)).setText("0.69");
        // Both result fields stay empty, so the joined text is just the space.
        assertEquals(" ", count(fq, "."));
    }

    @Test
    public void anInstallmentFeeChargedOnceIsTheWholeFeeInTheFirstPeriod() {
        Activity fq = Robolectric.setupActivity(CalculatorFQActivity.class);
        ((TextView) fq.findViewById(R.id.msg_tv)).setText("12");
        ((EditText) fq.findViewById(R.id.fl_tv)).setText("0.69");
        // 6000 over 12 periods is 500 each, plus 0.69% of 6000, 41.40, per period.
        assertEquals("541.40 541.40", count(fq, "6000"));
        // 手续费首期一次收取: 500 + 12 * 41.40, then 500 a period
        fq.findViewById(R.id.stagtype_rl).performClick();
        // Position 1 picks the second fee type in the dialog's list.
        ListView types = ReflectionHelpers.getField(ShadowDialog.getLatestDialog(), "mListView");
        types.performItemClick(null, 1, 1);
        assertEquals("996.80 500.00", count(fq, "6000"));
    }

    @Test
    public void aWithdrawalTypeChosenStaysWithItsRateWhenTheBankChanges() {
        Activity qx = Robolectric.setupActivity(CalculatorQXActivity.class);
        qx.findViewById(R.id.stagtype_rl).performClick();
        ListView types = ReflectionHelpers.getField(ShadowDialog.getLatestDialog(), "mListView");
        types.performItemClick(null, 1, 1);
        qx.findViewById(R.id.bank_rl).performClick();
        ListView banks = ReflectionHelpers.getField(ShadowDialog.getLatestDialog(), "mListView");
        // The bank is chosen after the withdrawal type, so the rate shown must come from the type
        // kept with the new bank.
        banks.performItemClick(null, 1, 1);
        // 3.0% of 2000 is 60, above the floor of 30
        assertEquals("3.0", ((TextView) qx.findViewById(R.id.fl_tv)).getText().toString());
        ((EditText) qx.findViewById(R.id.money_tv)).setText("2000");
        qx.findViewById(R.id.counter_btn).performClick();
        assertEquals("手续费：￥60.00", ((TextView) qx.findViewById(R.id.first_tv)).getText().toString());
    }

    @Test
    public void anEmptyAmountOrTermAsksForIt() {
        // An empty amount stops the count with the amount toast.
        count(Robolectric.setupActivity(CalculatorGSActivity.class), "");
        assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
        // a demand deposit (the interest calculator's first type) needs the days it is kept
        count(Robolectric.setupActivity(CalculatorInterestActivity.class), "10000");
        assertEquals("请输入存期", ShadowToast.getTextOfLatestToast());
    }
}
