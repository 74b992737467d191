/*
 * Supplies a list of BankStaging entries to a list-type view and shows each entry's bank name as
 * one row inflated from dialog_simple_item. The constructor keeps the list reference as given.
 * getCount and getView read that list on every call, so changes to it appear the next time the
 * view redraws.
 */
package cn.pelmevia.cardmanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.bean.BankStaging;

import java.util.List;

/**
 * 分期方式的adapter
 */
public class CalculatorFqAdapter extends BaseAdapter {

    private List<BankStaging> bankStagings;

    private LayoutInflater layoutInflater;

    public CalculatorFqAdapter(Context cxt, List<BankStaging> bank) {
        bankStagings = bank;
        layoutInflater = (LayoutInflater) cxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return bankStagings.size();
    }

    @Override
    public Object getItem(int position) {
        return bankStagings.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        TextView dialog_item_tv;
        if (view == null) {
            // The layout's root must be a TextView, because the inflated view is cast straight to
            // one. A recycled view passed back in gets the same cast.
            dialog_item_tv = (TextView) layoutInflater.inflate(R.layout.dialog_simple_item, null);
        } else {
            dialog_item_tv = (TextView) view;
        }
        dialog_item_tv.setText(bankStagings.get(position).getBank_name());

        return dialog_item_tv;
    }

}
