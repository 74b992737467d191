/*
 * Adapts a list of BankFiveInsurance entries for a list-type view and shows only each entry's area
 * name, in a one-TextView row from dialog_simple_item. getCount and getItem read the list passed
 * to the constructor, so edits to that list show after the view refreshes.
 */
package cn.pelmevia.cardmanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.bean.BankFiveInsurance;

import java.util.List;

public class CalculatorWXAdapter extends BaseAdapter {

    private List<BankFiveInsurance> bankFiveInsurances;
    private LayoutInflater layoutInflater;

    public CalculatorWXAdapter(Context cxt, List<BankFiveInsurance> bankFiveInsurances) {
        this.bankFiveInsurances = bankFiveInsurances;
        layoutInflater = (LayoutInflater) cxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return bankFiveInsurances.size();
    }

    @Override
    public Object getItem(int position) {
        return bankFiveInsurances.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        TextView dialog_item_tv;
        if (view == null) {
            dialog_item_tv = (TextView) layoutInflater.inflate(R.layout.dialog_simple_item, null);
        } else {
            // A passed-in view is reused as it is and only its text is replaced. The row layout
            // must therefore stay a bare TextView for the cast to hold.
            dialog_item_tv = (TextView) view;
        }
        dialog_item_tv.setText(bankFiveInsurances.get(position).getArea_name());
        return dialog_item_tv;
    }

}
