/*
 * A Robolectric test launches the message screen the way a bank SMS notice does, with the source,
 * bank id, bank name and a false isApp flag as extras. It checks that the title button shows the
 * passed bank name and that the left title button starts the frame activity.
 */
package cn.pelmevia.cardmanager.ui.account;

import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.ui.FrameActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    @Test
    public void aBankSmsNoticeOpensThatBanksMessagesAndBackGoesToTheMainScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class)
                .putExtra("from", "BLAME_BANK_SMS").putExtra("bank_id", 1).putExtra("bank_name", "工商银行").putExtra("isApp", false);
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
        assertEquals("工商银行", ((Button) activity.findViewById(R.id.t_center)).getText().toString());
        activity.findViewById(R.id.t_left).performClick();
        // If the left button started nothing, getNextStartedActivity returns null and this line
        // fails with a NullPointerException instead of an assertion message.
        assertEquals(FrameActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
