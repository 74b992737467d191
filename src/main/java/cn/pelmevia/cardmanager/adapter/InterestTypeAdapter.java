/*
 * Lists BankDeposit terms, one simple TextView row each, and turns each entry's numeric dr_time
 * into a label taken from string resources. The context kept from the constructor is used only for
 * those resource lookups. Rows inflated from dialog_simple_item are reused when the framework
 * passes them back.
 */
package cn.pelmevia.cardmanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.bean.BankDeposit;

import java.util.List;

/**
 * 存款期限的adapter
 */
public class InterestTypeAdapter extends BaseAdapter {

    private List<BankDeposit> bankDeposit;

    private LayoutInflater layoutInflater;

    private Context context;

    public InterestTypeAdapter(Context cxt, List<BankDeposit> bank) {
        layoutInflater = (LayoutInflater) cxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.bankDeposit = bank;
        context = cxt;
    }

    @Override
    public int getCount() {
        return bankDeposit.size();
    }

    @Override
    public Object getItem(int position) {
        return bankDeposit.get(position);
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
        // The label depends on dr_time alone, so two entries with the same code show identical
        // text.
        dialog_item_tv.setText(showTime(bankDeposit.get(position).getDr_time()));

        return dialog_item_tv;
    }

    /**
     * Maps codes 1 to 8 to one string resource each; for example, type 3 returns the
     * calculator_interest_one_year string. Any other code, 0 included, falls through every branch
     * and returns the empty string the method started with, so the row shows blank text.
     */
    private String showTime(int type) {
        String show = "";
        if (type == 1) {
            show = context.getResources().getString(R.string.calculator_interest_three_month);
        } else if (type == 2) {
            show = context.getResources().getString(R.string.calculator_interest_six_month);
        } else if (type == 3) {
            show = context.getResources().getString(R.string.calculator_interest_one_year);
        } else if (type == 4) {
            show = context.getResources().getString(R.string.calculator_interest_two_year);
        } else if (type == 5) {
            show = context.getResources().getString(R.string.calculator_interest_three_year);
        } else if (type == 6) {
            show = context.getResources().getString(R.string.calculator_interest_five_year);
        } else if (type == 7) {
            show = context.getResources().getString(R.string.calculator_interest_one_day);
        } else if (type == 8) {
            show = context.getResources().getString(R.string.calculator_interest_sever_day);
        }

        return show;
    }

}
