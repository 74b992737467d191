/*
 * Shared steps for the home-tab tests, all static on a class that is never instantiated. They
 * reset the database singletons, insert a card through the provider, find a visible view by its
 * text, and reach the latest dialog to pick a row, set a number or press OK. The dialog helpers
 * always read ShadowDialog's latest dialog, so they must be called right after the step that opens
 * the dialog they mean.
 */
package cn.pelmevia.cardmanager.ui.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import net.simonvt.numberpicker.NumberPicker;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.bean.Card;
import cn.pelmevia.cardmanager.db.DBHelper;
import cn.pelmevia.cardmanager.provider.DataProvider;

import static org.robolectric.Shadows.shadowOf;

/** What the home-tab tests share: a fresh database, a saved card, pressing a view by its word, the latest dialog. */
final class HomeSteps {

    private HomeSteps() {
    }

    /** Each test starts with the shipped database and no cards (the helpers are process singletons). */
    static void freshDatabase() {
        // saveCard writes through DataProvider while the tests read through DBHelper, so both
        // instances are cleared.
        ReflectionHelpers.setStaticField(DBHelper.class, "dbHelper", null);
        ReflectionHelpers.setStaticField(DataProvider.class, "dataProvider", null);
    }

    /** A card saved the way the add-card screens save one. */
    static Card saveCard(int type, String num, int bankId, String billday, String repay) {
        Card card = new Card();
        card.setC_type(type);
        card.setC_num(num);
        card.setC_bank_id(bankId);
        // The uuid comes from the number, so saving one number twice gives the same uuid.
        card.setC_uuid("u" + num);
        card.setC_billday(billday);
        card.setC_repay(repay);
        // The repay type is set only when a repay day is given; a card saved with nulls keeps bill
        // day, repay day and repay type null.
        card.setC_repaytype(repay == null ? null : "每月固定日期");
        card.setC_new_card(1);
        DataProvider.getProvider(RuntimeEnvironment.getApplication()).insertCard(card);
        return card;
    }

    /** The visible view showing this word, in the activity's window or the latest dialog's. */
    static View byText(View root, String text) {
        // An invisible view hides its whole subtree. The search is depth-first and returns the
        // first match in child order.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Only a TextView whose whole text equals the word counts; partial matches are skipped.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = byText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void press(Activity activity, String text) {
        // A word no visible view shows makes byText return null, and this line then throws
        // NullPointerException.
        byText(activity.getWindow().getDecorView(), text).performClick();
    }

    static Dialog dialog() {
        // Returns any latest dialog, not only AlertDialogs.
        return ShadowDialog.getLatestDialog();
    }

    /** Picks a row of the list in the latest dialog. */
    static void pick(int position) {
        ListView list = (ListView) dialog().findViewById(R.id.listview);
        shadowOf(list).performItemClick(position);
    }

    /** Sets the latest day picker to the value and presses its OK. */
    static void pickNumber(int value) {
        ((NumberPicker) dialog().findViewById(R.id.numberPicker)).setValue(value);
        dialog().findViewById(R.id.ok_btn).performClick();
    }

    /** Hands what the finished child set back to the activity that started it, as Android does. */
    static void returnResult(Activity starter, Intent started, Activity child) {
        // Reads the child's result code and intent at call time, so the child must already have
        // set its result before this is called.
        shadowOf(starter).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }
}
