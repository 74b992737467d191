/*
 * Fills a grid with six fixed calculator entries. Each cell pairs a hard-coded icon for its
 * position with the text at the same index of the supplied array. Tapping a cell's icon logs a
 * statistics event and opens the calculator screen for that position. Each cell's height is one
 * third of the grid's current height.
 */
package cn.pelmevia.cardmanager.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.ui.server.CalculatorFQActivity;
import cn.pelmevia.cardmanager.ui.server.CalculatorGSActivity;
import cn.pelmevia.cardmanager.ui.server.CalculatorInterestActivity;
import cn.pelmevia.cardmanager.ui.server.CalculatorQXActivity;
import cn.pelmevia.cardmanager.ui.server.CalculatorWBActivity;
import cn.pelmevia.cardmanager.ui.server.CalculatorWXActivity;
import cn.pelmevia.cardmanager.utils.StatisticsUtils;

/**
 * The grid passed in is read only for its height, at the time each cell is created.
 */
public class CalculatorAdapter extends BaseAdapter {

    private String[] list;
    private LayoutInflater layoutInflater;
    private Context context;

    private GridView myGridView = null;

    public CalculatorAdapter(Context context, String[] list, GridView myGridView) {
        this.context = context;
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.list = list;
        this.myGridView = myGridView;
    }

    /**
     * Null observers are ignored, because passing null to the base observable would throw.
     */
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }

    /**
     * Fixed at six regardless of the array length. A non-empty array must therefore hold at least
     * six entries, or the text lookups below go out of bounds.
     */
    @Override
    public int getCount() {
        return 6;
    }

    @Override
    public Object getItem(int position) {
        return list[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new cell is inflated on every call and convertView is never reused. Each cell
        // therefore gets its own listener bound to its position.
        final View view = layoutInflater.inflate(R.layout.item_calculator_grid, null);
        ImageView imageView_grid = (ImageView) view.findViewById(R.id.imageView_grid);
        TextView textView_grid = (TextView) view.findViewById(R.id.textView_grid);

        /**
         * 设置宽高
         */
        int height = myGridView.getHeight() / 3;
        // getHeight is 0 before the grid has been laid out, which would give zero-height cells.
        // For example, a 900 px grid gives 300 px cells.
        AbsListView.LayoutParams param = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, height);
        view.setLayoutParams(param);

        // With a null or empty array, cells keep the layout's default icon and text and get no
        // click handler.
        if (list != null && list.length > 0) {
            switch (position) {
                case (0):
                    imageView_grid.setImageResource(R.drawable.iv_staging_c);
                    textView_grid.setText(list[0]);
                    break;
                case (1):
                    imageView_grid.setImageResource(R.drawable.iv_calculator_qx_c);
                    textView_grid.setText(list[1]);
                    break;
                case (2):
                    imageView_grid.setImageResource(R.drawable.iv_interest_c);
                    textView_grid.setText(list[2]);
                    break;
                case (3):
                    imageView_grid.setImageResource(R.drawable.iv_wx_c);
                    textView_grid.setText(list[3]);
                    break;
                case (4):
                    imageView_grid.setImageResource(R.drawable.iv_gs_c);
                    textView_grid.setText(list[4]);
                    break;
                case (5):
                    imageView_grid.setImageResource(R.drawable.iv_hl_c);
                    textView_grid.setText(list[5]);
                    break;
            }

            // Only the icon is clickable, not the whole cell. The captured position chooses both
            // the event code and the screen to open.
            imageView_grid.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    switch (position) {
                        case (0):
                            // Every tap logs the same first two codes. The third code runs from
                            // "10" to "15" and follows the position.
                            StatisticsUtils.onEvent(context, "1", "40001", "10");

                            Intent intentFQ = new Intent();
                            intentFQ.setClass(context, CalculatorFQActivity.class);
                            context.startActivity(intentFQ);
                            break;
                        case (1):
                            StatisticsUtils.onEvent(context, "1", "40001", "11");

                            Intent intentQX = new Intent();
                            intentQX.setClass(context, CalculatorQXActivity.class);
                            context.startActivity(intentQX);
                            break;
                        case (2):
                            StatisticsUtils.onEvent(context, "1", "40001", "12");

                            Intent intentInterest = new Intent();
                            intentInterest.setClass(context, CalculatorInterestActivity.class);
                            context.startActivity(intentInterest);
                            break;
                        case (3):
                            StatisticsUtils.onEvent(context, "1", "40001", "13");

                            Intent intentWX = new Intent();
                            intentWX.setClass(context, CalculatorWXActivity.class);
                            context.startActivity(intentWX);
                            break;
                        case (4):
                            StatisticsUtils.onEvent(context, "1", "40001", "14");

                            Intent intentGS = new Intent();
                            intentGS.setClass(context, CalculatorGSActivity.class);
                            context.startActivity(intentGS);
                            break;
                        case (5):
                            StatisticsUtils.onEvent(context, "1", "40001", "15");

                            Intent intentWB = new Intent();
                            intentWB.setClass(context, CalculatorWBActivity.class);
                            context.startActivity(intentWB);
                            break;
                    }
                }
            });
        }
        return view;
    }
}
