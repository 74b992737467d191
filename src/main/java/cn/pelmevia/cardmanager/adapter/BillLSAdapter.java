/*
 * Turns a flat list of BillDataBean records into an expandable list. A group is a record with a
 * non-empty pid and a tid other than "0". Its children are the records whose pid equals that tid.
 * Group rows show the billing period and repayment state for credit cards (type 1) or income and
 * expense totals for debit cards (type 0). Child rows show one transaction with a signed amount.
 * The owner sets flag_position and flag_group_one to choose which group is drawn with the expanded
 * look.
 */
package cn.pelmevia.cardmanager.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelmevia.cardmanager.Ka360Config;
import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.Ka360Toast;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.bean.BankInfo;
import cn.pelmevia.cardmanager.bean.BillDataBean;
import cn.pelmevia.cardmanager.ui.account.LoginActivity;
import cn.pelmevia.cardmanager.ui.server.TransferActivity;
import cn.pelmevia.cardmanager.utils.ResourceUtils;
import cn.pelmevia.cardmanager.utils.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class BillLSAdapter extends BaseExpandableListAdapter {
    private Activity context = null;
    /**
     * Position of the group drawn with the up arrow and the expanded background. The default of -1
     * matches no group.
     */
    private int flag_position = -1;
    /**
     * One-shot switch. When set, the next group bind draws group 0 as expanded and then clears the
     * switch.
     */
    private boolean flag_group_one = false;
    /**
     * Selects the card kind. 1 is credit, with period dates, repayment state and an SMS line on
     * each child. 0 is debit, with income and expense columns. Other values inflate the credit
     * group layout but fill neither branch.
     */
    private int type = 0;

    private ArrayList<BillDataBean> allData;
    /**
     * Public and filled by the first constructor. Group positions index this list directly.
     */
    public ArrayList<BillDataBean> newGroupData = new ArrayList<BillDataBean>();
    /**
     * Maps a group's tid to its child records. getChild and getChildrenCount assume every group's
     * tid is present as a key.
     */
    public HashMap<String, ArrayList<BillDataBean>> newChildData = new HashMap<String, ArrayList<BillDataBean>>();

    public BillLSAdapter(Activity context, ArrayList<BillDataBean> allData,
                         int type) {
        super();
        this.context = context;
        this.allData = allData;
        // O(n²) pass. For each record with a non-empty pid, the inner loop collects the matching
        // children and stores them under the record's tid, even when that record is not added as a
        // group. Each group therefore always has a key. Two records with the same tid give two
        // groups that show the same children.
        for (BillDataBean bdb : allData) {
            if (StringUtils.isNotEmpty(bdb.getPid())) {
                ArrayList<BillDataBean> bdbean = new ArrayList<BillDataBean>();
                if (StringUtils.isNotEmpty(bdb.getTid())
                        && !"0".equals(bdb.getTid())) {
                    newGroupData.add(bdb);
                }
                for (BillDataBean b : allData) {
                    if (StringUtils.isNotEmpty(b.getPid())
                            && !"0".equals(b.getPid())
                            && b.getPid().equals(bdb.getTid())) {
                        // Entries with ls_type 0 or with no S_BILL_ID are kept, and so are entries
                        // with ls_type 1. An entry that matches both tests is added once, and any
                        // other ls_type with an S_BILL_ID is dropped.
                        if (b.getLs_type() == 0 || b.getS_BILL_ID() == null) {
                            bdbean.add(b);
                        } else if (b.getLs_type() == 1) {
                            bdbean.add(b);
                        }
                    }
                }
                // A tid of "0" or an empty tid is still stored as a key, but no group refers to
                // it.
                newChildData.put(bdb.getTid(), bdbean);
            }
        }
        this.type = type;
    }

    /**
     * Takes no bill records and builds no groups. groupData and childData are not stored, so the
     * adapter shows nothing unless a caller fills the public collections.
     */
    public BillLSAdapter(Activity context, ArrayList<BankInfo> groupData,
                         ArrayList<ArrayList<BankInfo>> childData, int type) {
        super();
        this.context = context;
        this.type = type;
    }

    /**
     * Resolves the group's tid, then indexes that tid's child list.
     */
    public Object getChild(int groupPosition, int childPosition) {
        return newChildData.get(newGroupData.get(groupPosition).getTid()).get(
                childPosition);
    }

    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public int getChildrenCount(int groupPosition) {
        return newChildData.get(newGroupData.get(groupPosition).getTid()).size();
    }

    /**
     * Reuses a recycled child view when one is given, otherwise inflates item_bill_child.
     */
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.item_bill_child, null);
        }
        RelativeLayout rela = (RelativeLayout) convertView
                .findViewById(R.id.rela);
        View huei_xin = (View) convertView.findViewById(R.id.huei_xin);
        int dimen = (int) context.getResources().getDimension(
                R.dimen.huei_xin);
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) huei_xin
                .getLayoutParams();

        // Even and odd children alternate backgrounds. Even rows inset the divider by the huei_xin
        // dimension on both sides; odd rows give it no margin.
        if (childPosition % 2 == 0) {
            rela.setBackgroundDrawable(context.getResources().getDrawable(
                    R.drawable.transfer_child_backgroup_down));
            linearParams.setMargins(dimen, 0, dimen, 0);
        } else if (childPosition % 2 == 1) {
            linearParams.setMargins(0, 0, 0, 0);
            huei_xin.setLayoutParams(linearParams);
            rela.setBackgroundDrawable(context.getResources().getDrawable(
                    R.drawable.transfer_child_backgroup_up));
        }

        TextView tv_billday_type = (TextView) convertView
                .findViewById(R.id.tv_billday_type);
        TextView tv_billday_time = (TextView) convertView
                .findViewById(R.id.tv_billday_time);
        TextView tv_je = (TextView) convertView.findViewById(R.id.tv_je);
        TextView message = (TextView) convertView.findViewById(R.id.message);

        BillDataBean bdb = (BillDataBean) getChild(groupPosition,
                childPosition);
        // Credit rows show the SMS text. A spend is shown unsigned, and a repayment is shown with
        // a leading minus. For example, income 300.0 shows as "-300.0".
        if (type == 1) { // 信用卡 账单
            // 短信描述
            message.setVisibility(View.VISIBLE);

            // Expend is tested first, so a record with both expend and income shows only the
            // expend.
            if (0.0 != bdb.getExpend()) { // 交易类型
                tv_billday_type.setText(context.getResources().getString(
                        R.string.ls_xf));
                tv_je.setText("" + bdb.getExpend()); // 交易金额
            } else if (0.0 != bdb.getIncome()) {
                tv_billday_type
                        .setText(context.getResources().getString(R.string.ls_hk));
                tv_je.setText("-" + bdb.getIncome());
            }

            message.setText(bdb.getSms()); // 短信描述

        } else if (type == 0) { // 借记卡 交易账单
            // 短信描述
            message.setVisibility(View.GONE);

            // Debit rows use the opposite signs: expense 50.0 shows as "-50.0" and income shows
            // unsigned.
            if (0.0 != bdb.getExpend()) {
                tv_billday_type
                        .setText(context.getResources().getString(R.string.ls_zc));
                tv_je.setText("-" + bdb.getExpend());
            } else if (0.0 != bdb.getIncome()) {
                tv_billday_type.setText(context.getResources().getString(
                        R.string.ls_sr));
                tv_je.setText("" + bdb.getIncome());
            }

        }

        // The time text comes from getFormatChild, which returns an empty string if the stored
        // time cannot be parsed.
        tv_billday_time.setText(getFormatChild(bdb.getFs_time())); // 时间

        return convertView;
    }

    public Object getGroup(int groupPosition) {
        return newGroupData.get(groupPosition);
    }

    public int getGroupCount() {
        return newGroupData.size();
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * True is reported even though the group and child ids are just their positions.
     */
    public boolean hasStableIds() {
        return true;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * The group layout is chosen by type only when a view is inflated. A recycled view is reused
     * as given.
     */
    public View getGroupView(final int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        BillDataBean b = (BillDataBean) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (type == 0) {
                convertView = infalInflater.inflate(R.layout.item_bill_jjk,
                        null);
            } else {
                convertView = infalInflater.inflate(R.layout.item_bill_xyk,
                        null);
            }
        }

        TextView tv_day = (TextView) convertView.findViewById(R.id.tv_day); // 时间
        TextView bill_now = (TextView) convertView.findViewById(R.id.bill_now);
        TextView bill_money = (TextView) convertView
                .findViewById(R.id.bill_money);
        TextView bill_money_type = (TextView) convertView
                .findViewById(R.id.bill_money_type);

        ImageView iv_group_jt = (ImageView) convertView.findViewById(R.id.iv_group_jt);
        TextView iv_mouth = (TextView) convertView.findViewById(R.id.iv_mouth);

        ImageView backgroup_repat = (ImageView) convertView
                .findViewById(R.id.backgroup_repat);
        View huei_xin = (View) convertView.findViewById(R.id.huei_xin);
        RelativeLayout bill_now_rela = (RelativeLayout) convertView
                .findViewById(R.id.bill_now_rela);
        TextView bill_money_jjk = (TextView) convertView
                .findViewById(R.id.bill_money_jjk);
        TextView go_repay = (TextView) convertView
                .findViewById(R.id.go_repay);

        // 判断信用卡分组是否是本月
        if (type == 1) {
            // Current date in the default time zone. Calendar.MONTH is zero-based, so the
            // comparisons below add 1 to it.
            Calendar calendar = Calendar.getInstance();
            int c_day = calendar.get(calendar.DAY_OF_MONTH);
            int c_month = calendar.get(calendar.MONTH);
            int c_year = calendar.get(calendar.YEAR);

            // Endtime must have at least three dot-separated parts, or the indexing below throws.
            String[] time = b.getEndtime().split("\\."); // 按 "." 分割 年.月.日

            String y = time[0];
            String m = time[1];
            String d = time[2];

            int leftYear = StringUtils.parseInteger(y, 2014);
            int leftMonth = StringUtils.parseInteger(m, 1);
            int leftDay = StringUtils.parseInteger(d, 10);

            // 判断时间
            if (c_year > leftYear) {
                // An end date in an earlier year is treated as a past period. The current label
                // and amount are shown, but the repay section and button are hidden.
                bill_now_rela.setVisibility(View.GONE);
                go_repay.setVisibility(View.GONE);
                bill_now
                        .setText(ResourceUtils.getStrResource(
                                context, R.string.bill_adapter_now));
                bill_now
                        .setBackgroundDrawable(context
                                .getResources()
                                .getDrawable(
                                        R.drawable.bill_now));
                bill_money_type
                        .setText(context.getResources().getString(
                                R.string.bill_adapter_now_money));
                bill_money.setText(Ka360Helper.getNumberPart(""
                        + b.getExpend()));
            } else if (c_year == leftYear) {
                // Same year with an earlier end month is also a past period and is handled exactly
                // like an earlier year.
                if ((c_month + 1) > leftMonth) {
                    bill_now_rela.setVisibility(View.GONE);
                    go_repay.setVisibility(View.GONE);
                    bill_now
                            .setText(ResourceUtils.getStrResource(
                                    context,
                                    R.string.bill_adapter_now));
                    bill_now.setBackgroundDrawable(context
                            .getResources().getDrawable(R.drawable.bill_now));
                    bill_money_type
                            .setText(context.getResources().getString(
                                    R.string.bill_adapter_now_money));
                    bill_money.setText(Ka360Helper.getNumberPart(""
                            + b.getExpend()));
                } else if ((c_month + 1) == leftMonth) {
                    // The end month is the current month. If today is on or after the end day the
                    // current label is shown, otherwise the after label. For example, on the 20th
                    // an endtime of "2014.05.15" shows the current label, while "2014.05.25" shows
                    // the after label with the over background and the total-spend caption. Both
                    // cases keep the repay button visible.
                    if (c_day >= leftDay) {
                        // 本月 分组
                        bill_now_rela.setVisibility(View.VISIBLE);
                        go_repay.setVisibility(View.VISIBLE);
                        bill_now.setText(ResourceUtils.getStrResource(
                                context, R.string.bill_adapter_now));
                        bill_now.setBackgroundDrawable(context
                                .getResources().getDrawable(
                                        R.drawable.bill_now));
                        bill_money_type
                                .setText(context.getResources()
                                        .getString(
                                                R.string.bill_adapter_now_money));
                        bill_money.setText(Ka360Helper
                                .getNumberPart("" + b.getExpend()));
                    } else {
                        bill_now_rela.setVisibility(View.VISIBLE);
                        go_repay.setVisibility(View.VISIBLE);
                        bill_now.setText(ResourceUtils.getStrResource(
                                context,
                                R.string.bill_adapter_after));
                        bill_now.setBackgroundDrawable(context
                                .getResources().getDrawable(
                                        R.drawable.bill_over));
                        bill_money_type.setText(context.getResources()
                                .getString(R.string.bill_total_xf));
                        bill_money.setText(Ka360Helper.getNumberPart(""
                                + b.getExpend()));
                    }
                } else {
                    // Same year with a later end month: the period is still open, so the after
                    // label and the repay button are shown.
                    bill_now_rela.setVisibility(View.VISIBLE);
                    go_repay.setVisibility(View.VISIBLE);
                    bill_now
                            .setText(ResourceUtils.getStrResource(
                                    context,
                                    R.string.bill_adapter_after));
                    bill_now.setBackgroundDrawable(context
                            .getResources().getDrawable(R.drawable.bill_over));
                    bill_money_type.setText(context.getResources()
                            .getString(R.string.bill_total_xf));
                    bill_money_type.setText(context.getResources()
                            .getString(R.string.bill_total_xf));
                    bill_money.setText(Ka360Helper.getNumberPart(""
                            + b.getExpend()));
                }
            } else {
                // An end date in a later year is handled like an open period, with the after
                // label, the over background and the repay button.
                bill_now_rela.setVisibility(View.VISIBLE);
                // 跳转 还款
                go_repay.setVisibility(View.VISIBLE);
                bill_now.setText(ResourceUtils.getStrResource(context,
                        R.string.bill_adapter_after));
                bill_now.setBackgroundDrawable(context.getResources()
                        .getDrawable(R.drawable.bill_over));
                bill_money_type.setText(context.getResources().getString(
                        R.string.bill_total_xf));
                bill_money.setText(Ka360Helper
                        .getNumberPart("" + b.getExpend()));
            }
            // The listener is attached again on every bind, replacing the one left on a recycled
            // view.
            go_repay.setOnClickListener(new View.OnClickListener() { // 跳转到 转账
                // 功能去
                @Override
                public void onClick(View v) {
                    Intent intent_add = new Intent();

                    // With no stored user id the user is prompted to log in. LoginActivity is
                    // started for a result with request code 1100, and the same code is also
                    // passed as an extra. Otherwise TransferActivity opens at once.
                    if (!StringUtils.isNotEmpty(Ka360Config
                            .shareUID(BillLSAdapter.this.context))) {
                        Ka360Toast.toast(BillLSAdapter.this.context,
                                R.string.please_login);
                        intent_add.setClass(BillLSAdapter.this.context,
                                LoginActivity.class);
                        intent_add.putExtra("requestCode", 1100);
                        BillLSAdapter.this.context.startActivityForResult(
                                intent_add, 1100);
                    } else {
                        // The extra holds the string resource id as an int, not the resolved text.
                        intent_add.putExtra("title", R.string.transfer);
                        intent_add.setClass(BillLSAdapter.this.context,
                                TransferActivity.class);
                        BillLSAdapter.this.context.startActivity(intent_add);
                    }
                }
            });
        }
        // Credit groups show the period as start~end, each shortened by getFormat. For example,
        // "2014.04.16" and "2014.05.15" become "14.04.16~14.05.15".
        if (type == 1) {
            String start = b.getStarttime();
            String end = b.getEndtime();
            tv_day.setText(getFormat(start) + "~"
                    + getFormat(end));
        } else if (type == 0) {
            // Debit groups put the income total in bill_money and the expense total in
            // bill_money_jjk.
            bill_money.setText(Ka360Helper.getNumberPart("" + b.getIncome()));
            bill_money_jjk.setText(Ka360Helper.getNumberPart(""
                    + b.getExpend()));
        }

        // 控制array箭头显示
        if (groupPosition == flag_position) {
            // The group at flag_position gets the up arrow and the repeat background, and its
            // divider is hidden. Every other group gets the default arrow and keeps its divider.
            iv_group_jt.setBackgroundResource(R.drawable.ls_group_up);

            backgroup_repat.setVisibility(View.VISIBLE);
            huei_xin.setVisibility(View.GONE);
        } else {
            iv_group_jt.setBackgroundResource(R.drawable.ls_group_jt);
            backgroup_repat.setVisibility(View.GONE);
            huei_xin.setVisibility(View.VISIBLE);
        }

        // 设置 第一组 箭头向上 背景显示
        if (flag_group_one) {
            // This overrides the flag_position result only for group 0.
            if (groupPosition == 0) { // 第一组时
                iv_group_jt.setBackgroundResource(R.drawable.ls_group_up);
                backgroup_repat.setVisibility(View.VISIBLE);
                huei_xin.setVisibility(View.GONE);
            }
            // Cleared by the first group bind after it is set, whatever that group's position. It
            // therefore affects at most one draw of group 0.
            flag_group_one = false;
        }

        // 控制 月份颜色变化
        int month_time = Integer.parseInt(b.getMonth()); // 数组分组中的 月份值
        // The month must be a decimal integer, or parseInt throws. Values below 10 are
        // zero-padded, so 3 is shown as "03".
        if (month_time < 10) {
            iv_mouth.setText("0" + month_time);
        } else {
            iv_mouth.setText(month_time + "");
        }

        // Each month from 1 to 12 has its own background color. Any other value leaves the
        // recycled view's background as it was.
        if (12 == month_time) {
            iv_mouth.setBackgroundResource(R.color.transfer_history_color_12);
        } else if (11 == month_time) {
            iv_mouth.setBackgroundResource(R.color.transfer_history_color_11);
        } else if (10 == month_time) {
            iv_mouth.setBackgroundResource(R.color.transfer_history_color_10);
        } else if (9 == month_time) {
            iv_mouth.setBackgroundResource(R.color.transfer_history_color_9);
        } else if (8 == month_time) {
            iv_mouth.setBackgroundResource(R.color.transfer_history_color_8);
        } else if (7 == month_time) {
            iv_mouth.setBackgroundResource(R.color.transfer_history_color_7);
        } else if (6 == month_time) {
            iv_mouth.setBackgroundResource(R.color.transfer_history_color_6);
        } else if (5 == month_time) {
            iv_mouth.setBackgroundResource(R.color.transfer_history_color_5);
        } else if (4 == month_time) {
            iv_mouth.setBackgroundResource(R.color.transfer_history_color_4);
        } else if (3 == month_time) {
            iv_mouth.setBackgroundResource(R.color.transfer_history_color_3);
        } else if (2 == month_time) {
            iv_mouth.setBackgroundResource(R.color.transfer_history_color_2);
        } else if (1 == month_time) {
            iv_mouth.setBackgroundResource(R.color.transfer_history_color_1);
        }

        return convertView;
    }

    /**
     * Parses a "yyyy.MM.dd" date and reformats it with a two-digit year. An unparseable input is
     * logged and yields an empty string.
     */
    private String getFormat(String b) {
        String data = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        SimpleDateFormat sdf1 = new SimpleDateFormat("yy.MM.dd");
        try {
            data = sdf1.format(sdf.parse(b));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Parses the child's time with the first pattern and formats it with the shorter second one.
     * It returns an empty string when parsing fails.
     */
    private String getFormatChild(String b) {
        String data = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.mm.dd");
        SimpleDateFormat sdf1 = new SimpleDateFormat("mm/dd");
        try {
            data = sdf1.format(sdf.parse(b));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * The owner reads and updates the expanded-group marker through these accessors and then
     * triggers a redraw so getGroupView picks up the change.
     */
    public int getFlag_position() {
        return flag_position;
    }

    public void setFlag_position(int flag_position) {
        this.flag_position = flag_position;
    }

    public boolean isFlag_group_one() {
        return flag_group_one;
    }

    /**
     * Setting true makes group 0 look expanded on the next group bind only.
     */
    public void setFlag_group_one(boolean flag_group_one) {
        this.flag_group_one = flag_group_one;
    }

}
