/*
 * Feeds a list of BankCurrency entries to a list-type view as one TextView row per entry, taken
 * from dialog_simple_item. Each row is labelled with the currency's cname followed by its ename,
 * and recycled rows are relabelled in place.
 */
package cn.pelmevia.cardmanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.bean.BankCurrency;

import java.util.List;

/**
 * 外币种类adapter
 */
public class CalculatorWBAdapter extends BaseAdapter {

    private List<BankCurrency> bankCurrencys;

    private LayoutInflater layoutInflater;

    /**
     * The list reference is stored as given, and it is read on every getCount and getView call, so
     * it must not be null.
     */
    public CalculatorWBAdapter(Context cxt, List<BankCurrency> currencys) {
        layoutInflater = (LayoutInflater) cxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.bankCurrencys = currencys;
    }

    @Override
    public int getCount() {
        return bankCurrencys.size();
    }

    @Override
    public Object getItem(int position) {
        return bankCurrencys.get(position);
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
            dialog_item_tv = (TextView) view;
        }
        // The two names are joined with no separator, so a cname of "A" and an ename of "B" show
        // as "AB".
        dialog_item_tv.setText(bankCurrencys.get(position).getCurrency_cname()+bankCurrencys.get(position).getCurrency_ename());
        return dialog_item_tv;
    }

}
