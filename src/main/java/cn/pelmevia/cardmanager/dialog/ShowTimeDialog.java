/*
 * Shows one of four groups of number pickers, chosen by type 1 to 4, and reports their values as
 * text joined by "-". The constructor finds every picker in the layout built by SimpleDialog.
 * inittpye then makes the chosen group visible and sets ranges for all pickers whatever the type.
 * Pressing OK builds the result from that group's pickers, passes it with the type to the listener
 * set through setResultInterFace, and dismisses. Tapping the outer layout dismisses without a
 * result. For the year-month-day group, any year or month change recomputes the largest allowed
 * day.
 */
package cn.pelmevia.cardmanager.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelmevia.cardmanager.R;

import java.util.Calendar;

import net.simonvt.numberpicker.NumberPicker;

public class ShowTimeDialog extends SimpleDialog {
    private Button ok;
    private RelativeLayout relativelayout;

    private RelativeLayout ll;
    private TextView tv_name;

    private RelativeLayout single_rl;
    private NumberPicker numberPicker;
    private RelativeLayout double_rl;
    private NumberPicker leftPicker;
    private NumberPicker rightPicker;

    private RelativeLayout three_rl;
    private NumberPicker onePicker;
    private NumberPicker twoPicker;
    private NumberPicker threePicker;

    private RelativeLayout four_rl;
    private NumberPicker nleftPicker;
    private NumberPicker ncenterPicker;

    /**
     * Rebuilt on each OK press; stays null for a type outside 1 to 4.
     */
    private String result;


    public ShowTimeDialog(Activity context, boolean noTitle, int percent, final int type, final String data) {
        super(context, R.layout.dialog_time_select);
        // view is inherited from SimpleDialog and holds the inflated dialog_time_select layout
        // used as the root for the lookups below.
        relativelayout = (RelativeLayout) view;
        ll = (RelativeLayout) findViewById(R.id.ll);
        tv_name = (TextView) relativelayout.findViewById(R.id.tv_name);
        tv_name.setText(data);

        ok = (Button) relativelayout.findViewById(R.id.ok_btn);
        single_rl = (RelativeLayout) relativelayout.findViewById(R.id.single_rl);
        numberPicker = (NumberPicker) relativelayout.findViewById(R.id.numberPicker);
        double_rl = (RelativeLayout) relativelayout.findViewById(R.id.double_rl);
        leftPicker = (NumberPicker) relativelayout.findViewById(R.id.leftPicker);
        rightPicker = (NumberPicker) relativelayout.findViewById(R.id.rightPicker);
        three_rl = (RelativeLayout) relativelayout.findViewById(R.id.three_rl);
        onePicker = (NumberPicker) relativelayout.findViewById(R.id.onePicker);
        twoPicker = (NumberPicker) relativelayout.findViewById(R.id.twoPicker);
        threePicker = (NumberPicker) relativelayout.findViewById(R.id.threePicker);
        four_rl = (RelativeLayout) relativelayout.findViewById(R.id.four_rl);
        nleftPicker = (NumberPicker) relativelayout.findViewById(R.id.nleftPicker);
        ncenterPicker = (NumberPicker) relativelayout.findViewById(R.id.ncenterPicker);
        // Runs only after every picker is found, because it configures all of them.
        inittpye(type);

        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, OK neither reports nor closes the dialog.
                if (resultInterFace != null) {
                    // Values are joined without padding: type 1 with 15 gives "15", and type 4
                    // with 5 and 12 gives "5-12".
                    switch (type) {
                        case 1:
                            result = "" + numberPicker.getValue();
                            break;
                        case 2:
                            result = "" + leftPicker.getValue() + "-" + rightPicker.getValue();
                            break;
                        case 3:
                            result = "" + onePicker.getValue() + "-" + twoPicker.getValue() + "-" + threePicker.getValue();
                            break;
                        case 4:
                            result = "" + nleftPicker.getValue() + "-" + ncenterPicker.getValue();
                            break;

                    }
                    // Concatenating with "" turns a null result into the text "null".
                    resultInterFace.onResult("" + result, type);
                    dismiss();
                }
            }
        });
    }

    /**
     * 同上, 年月日(type 3)先停在给定的日期
     */
    public ShowTimeDialog(Activity context, boolean noTitle, int percent, final int type, final String data,
            int year, int month, int day) {
        // Year and month are applied first and updateDayMax runs before the day is set, so the day
        // is placed within the real length of that month, for example up to 29 for month 2 of a
        // leap year.
        this(context, noTitle, percent, type, data);
        onePicker.setValue(year);
        twoPicker.setValue(month);
        updateDayMax();
        threePicker.setValue(day);
    }

    /**
     * Sets a Calendar to day 1 of the picked year and month, subtracting 1 because Calendar months
     * start at 0, and makes its actual maximum day the day picker's top. Month 4 gives 30, and
     * month 2 gives 28 or 29 by leap year.
     */
    private void updateDayMax() {
        Calendar c = Calendar.getInstance();
        // clear() drops the current time fields so only the year, month and day set next decide
        // the date; day 1 exists in every month.
        c.clear();
        c.set(onePicker.getValue(), twoPicker.getValue() - 1, 1);
        threePicker.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    /**
     * Null until setResultInterFace is called; the OK handler checks it before doing anything.
     */
    private onResultInterFace resultInterFace;

    public interface onResultInterFace {
        void onResult(String result, int type);
    }

    public void setResultInterFace(onResultInterFace resultInterFace) {
        this.resultInterFace = resultInterFace;
    }

    /**
     * For types 1 to 4 exactly one group is made visible; any other type leaves the layout's own
     * visibility. The ranges below are set for every picker regardless of type.
     */
    private void inittpye(int type) {
        switch (type) {
            case 1:
                single_rl.setVisibility(View.VISIBLE);
                double_rl.setVisibility(View.GONE);
                three_rl.setVisibility(View.GONE);
                four_rl.setVisibility(View.GONE);
                break;
            case 2:
                single_rl.setVisibility(View.GONE);
                double_rl.setVisibility(View.VISIBLE);
                three_rl.setVisibility(View.GONE);
                four_rl.setVisibility(View.GONE);
                break;
            case 3:
                single_rl.setVisibility(View.GONE);
                double_rl.setVisibility(View.GONE);
                three_rl.setVisibility(View.VISIBLE);
                four_rl.setVisibility(View.GONE);
                break;
            case 4:
                single_rl.setVisibility(View.GONE);
                double_rl.setVisibility(View.GONE);
                three_rl.setVisibility(View.GONE);
                four_rl.setVisibility(View.VISIBLE);
                break;
        }


        // 每月刷新日方法:number picker; 1-28; 不能超过28
        numberPicker.setMaxValue(28);
        numberPicker.setMinValue(1);
        numberPicker.setFocusable(true);
        numberPicker.setFocusableInTouchMode(true);

        // 信用卡时间
        Calendar calendar = Calendar.getInstance();
        int c_year = calendar.get(Calendar.YEAR);
        // Year range runs from the current year to twenty years later; the right picker holds
        // months 1 to 12.
        leftPicker.setMaxValue(c_year + 20);
        leftPicker.setMinValue(c_year);
        leftPicker.setFocusable(true);
        leftPicker.setFocusableInTouchMode(true);


        rightPicker.setMaxValue(12);
        rightPicker.setMinValue(1);
        rightPicker.setFocusable(true);
        rightPicker.setFocusableInTouchMode(true);

        // Fixed year range, not tied to the current year.
        onePicker.setMaxValue(2014);
        onePicker.setMinValue(1949);
        onePicker.setFocusable(true);
        onePicker.setFocusableInTouchMode(true);

        twoPicker.setMaxValue(12);
        twoPicker.setMinValue(1);
        twoPicker.setFocusable(true);
        twoPicker.setFocusableInTouchMode(true);

        // Day range follows the chosen year and month.
        threePicker.setMaxValue(31);
        threePicker.setMinValue(1);
        threePicker.setFocusable(true);
        threePicker.setFocusableInTouchMode(true);
        // One listener serves both the year and month pickers, so either change recomputes the day
        // maximum; moving the month to 2 in a non-leap year caps the day at 28.
        NumberPicker.OnValueChangeListener dayRange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDayMax();
            }
        };
        onePicker.setOnValueChangedListener(dayRange);
        twoPicker.setOnValueChangedListener(dayRange);

        // Type 4 pickers: left 1 to 31, center 1 to 24.
        nleftPicker.setMaxValue(31);
        nleftPicker.setMinValue(1);
        nleftPicker.setFocusable(true);
        nleftPicker.setFocusableInTouchMode(true);

        ncenterPicker.setMaxValue(24);
        ncenterPicker.setMinValue(1);
        ncenterPicker.setFocusable(true);
        ncenterPicker.setFocusableInTouchMode(true);
    }


}
