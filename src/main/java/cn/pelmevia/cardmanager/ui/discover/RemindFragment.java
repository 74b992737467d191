/*
 * Lists the reminders stored in CardDatabase and handles taps and results for them. onCreateView
 * inflates and wires the view only once, because rootView outlives view recreation, but it reloads
 * the list through refreshList on every call. The messages list is the shared state: refreshList
 * refills it, and the adapter and the tap handler both read it by position. A tap opens a page, an
 * intent or an SMS scan depending on the reminder type, then logs an analytics event.
 * onActivityResult can show a clear button in MainActivity's title bar and clears the discover
 * tab's red point.
 */
package cn.pelmevia.cardmanager.ui.discover;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.IntentHelper;
import cn.pelmevia.cardmanager.b.Reminder;
import cn.pelmevia.cardmanager.db.CardDatabase;
import cn.pelmevia.cardmanager.d.ClearDialog;
import cn.pelmevia.cardmanager.util.CacheUtils;
import cn.pelmevia.cardmanager.utils.ResourceUtils;
import cn.pelmevia.cardmanager.service.ScanSmsTask;
import cn.pelmevia.cardmanager.ui.Ka360Fragment;
import cn.pelmevia.cardmanager.ui.WebViewActivity;
import cn.pelmevia.cardmanager.ui.main.DiscoverFragment;
import cn.pelmevia.cardmanager.ui.main.MainActivity;

import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class RemindFragment extends Ka360Fragment {

    /**
     * Refilled in place by refreshList, so the adapter and the click listener keep reading the
     * same list object.
     */
    private List<Reminder> messages = new ArrayList<Reminder>();

    private ListView listView = null;
    private RemindAdapter adapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_remind, container, false);
            adapter = new RemindAdapter(getActivity());
            listView = (ListView) rootView.findViewById(R.id.listView);
            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            listView.setAdapter(adapter);

            // 展示网页，点击进去
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes messages directly because the adapter serves this same list
                    // by index, with no header rows.
                    Reminder m = messages.get(position);

                    // For type 1 the detail page address is built from the reminder's auto id and
                    // shown in WebViewActivity.
                    if (m.getType() == 1) {

                        Intent intent = new Intent();
                        // 设置url
                        String url = "http://www.cardapp.example/api/message/show_" + m.getAutoId() + ".do";
                        intent.putExtra("url", url);
                        intent.putExtra("title", ResourceUtils.getString(getActivity(), R.string.message_details));
                        intent.setClass(getActivity(), WebViewActivity.class);
                        getActivity().startActivity(intent);

                    } else if (m.getType() == 5 || m.getType() == 6 || m.getType() == 7) {

                        // Types 5, 6 and 7 pass both the type and the reminder's target to
                        // IntentHelper, which builds the intent to start.
                        getActivity().startActivity(IntentHelper.createIntent(getActivity(), m.getType(), m.getTarget()));

                    } else if (m.getType() == 12) {

                        // 提醒升级
                        ScanSmsTask task = new ScanSmsTask(getActivity(), false, false);
                        // Type 12 starts a ScanSmsTask. Types not matched above open nothing but
                        // still reach the analytics event below.
                        task.execute(false);

                    }

                    // 友盟统计
                    String type = "系统消息";
                    // Only types 5, 6 and 7 get their own analytics label. Every other type,
                    // including 1 and 12, is reported as a system message.
                    if (m.getType() == 5) {
                        type = "账单日";
                    } else if (m.getType() == 6) {
                        type = "还款日";
                    } else if (m.getType() == 7) {
                        type = "账务提醒";
                    }
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("autoID", m.getAutoId());
                    map.put("type", type);
                    MobclickAgent.onEvent(getActivity(), "发现_消息_条目", map);
                }
            });
        }

        // 刷新提醒列表
        refreshList();
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes 3 and 1707 are handled identically, and every other code is ignored.
        switch (requestCode) {
            case 3:
            case 1707:

                // The outcome is read from the result intent's "requestCode" extra, not from
                // resultCode. With no intent it stays 0, which differs from RESULT_OK (-1), so the
                // clear button is shown.
                int typeCode = 0;
                if (data != null) {
                    typeCode = data.getIntExtra("requestCode", 0);
                }

                if (typeCode != Activity.RESULT_OK) {
                    showClearButton();
                }

                // refreshList needs listView and rootView, so the reload is skipped when the view
                // was never created.
                if (rootView != null) {
                    refreshList();
                }

                // 取消小红点
                DiscoverFragment parent = ((DiscoverFragment) getParentFragment());
                // The red point is cleared when indicator slot 2 shows one, or whenever the result
                // was RESULT_OK. On that second path indicator may be null, so it is checked below.
                if ((parent.indicator != null && parent.indicator.isRedPoint(2)) || typeCode == Activity.RESULT_OK) {
                    MainActivity activity = ((MainActivity) getActivity());
                    activity.discoverTab.hideRedPoint();
                    activity.discoverTab.setTag(null);
                    if (parent.indicator != null) {
                        parent.indicator.hiddenRedPoint(2);
                    }
                    // The cached notice with key 3 is removed together with the visible red
                    // points.
                    CacheUtils.removeNotice(getActivity(), 3);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Repurposes MainActivity's right title button as the clear button, pointing it at
     * clearListener each time.
     */
    private void showClearButton() {
        MainActivity activity = ((MainActivity) getActivity());
        activity.rightButton.setVisibility(View.VISIBLE);
        activity.rightButton.setBackgroundResource(R.drawable.remind_clear);
        activity.rightButton.setOnClickListener(clearListener);
    }

    /**
     * One listener serves two views. The title button falls into the default branch and opens the
     * dialog. The dialog's remind_clear button, wired back to this same listener, does the
     * clearing.
     */
    private View.OnClickListener clearListener = new View.OnClickListener() {

        // Holds the latest dialog so the clear branch can dismiss it. Each title-button tap
        // replaces it with a new dialog.
        ClearDialog clearDialog = null;

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.remind_clear:

                    // getCount clears the reminders shown so far and returns how many there
                    // were; the list is refreshed when any were cleared.
                    if (CardDatabase.getInstance(getActivity()).getCount() > 0) {
                        refreshList();
                    }

                    // 收起弹窗
                    if (clearDialog != null) {
                        clearDialog.dismiss();
                    }
                    break;
                default:
                    // Any id other than remind_clear lands here, so every tap on the title button
                    // builds a fresh dialog from fragment_remind_clear.
                    clearDialog = new ClearDialog(getActivity(), R.layout.fragment_remind_clear);
                    clearDialog.findViewById(R.id.remind_clear).setOnClickListener(this);
                    clearDialog.show();
                    break;
            }
        }
    };

    /**
     * When the database returns rows, messages is replaced and the list is shown. When it returns
     * none, the empty layout is shown instead; the list is hidden and messages and the adapter are
     * left untouched.
     */
    private void refreshList() {
        // 从数据库读出此刻提醒消息加入集合
        List<Reminder> ms = CardDatabase.getInstance(getActivity()).getReminders();

        if (ms.size() > 0) {
            // clear and addAll keep the same list instance the adapter reads, then
            // notifyDataSetChanged redraws the rows.
            messages.clear();
            messages.addAll(ms);
            listView.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.nodata_layout).setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        } else {
            listView.setVisibility(View.GONE);
            rootView.findViewById(R.id.nodata_layout).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 提醒列表适配器
     */
    private class RemindAdapter extends BaseAdapter implements ListAdapter {

        private LayoutInflater inflater;

        public RemindAdapter(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        @SuppressLint("InflateParams")
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled. A row is inflated only when convertView is null, and its four
            // child views are cached in a ViewHolder tag so later binds skip findViewById.
            ViewHolder holder = null;

            if (convertView == null) {
                // convertView为空，为列表项加载布局
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.remind_item, null);

                holder.icon = (ImageView) convertView.findViewById(R.id.message_iv);
                holder.title = (TextView) convertView.findViewById(R.id.message_title_tv);
                holder.content = (TextView) convertView.findViewById(R.id.message_content_tv);
                holder.time = (TextView) convertView.findViewById(R.id.message_time_tv);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String tip = null;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            SimpleDateFormat sdft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            SimpleDateFormat slashDay = new SimpleDateFormat("MM/dd", Locale.CHINA);
            SimpleDateFormat stamp = new SimpleDateFormat("HH:mm", Locale.CHINA);
            Reminder m = messages.get(position);

            // 过期时间
            boolean isExpire = false;

            // isExpire ends up true only when the expire time parses and is still later than now.
            // A time that fails to parse leaves it false.
            try {
                Date expired = sdft.parse(m.getExpireTime());
                Date now = new Date();
                isExpire = expired.after(now);
            } catch (ParseException e) {
                Log.e("RemindFragment", e.getMessage());
            }

            // 账单日
            if (m.getType() == 5) {

                // Each type branch sets a title and picks one of two icons by isExpire. Types 5
                // and 6 have their own icon pairs, and all other types share remind_font_iv3 and
                // remind_font_iv4.
                holder.title.setText("账单日提醒");

                if (isExpire) {
                    holder.icon.setImageResource(R.drawable.remind_font_iv1);
                } else {
                    holder.icon.setImageResource(R.drawable.remind_font_iv0);
                }

            }
            // 还款日
            else if (m.getType() == 6) {

                holder.title.setText("还款日提醒");

                if (isExpire) {
                    holder.icon.setImageResource(R.drawable.remind_font_iv2);
                } else {
                    holder.icon.setImageResource(R.drawable.remind_font_iv2_5);
                }
            }
            // 账务、升级及系统消息
            else {

                // Inside the shared branch only the title differs: 7 and 12 have their own titles,
                // and anything else is a system message.
                if (m.getType() == 7) {
                    holder.title.setText("账务更新提醒");
                } else if (m.getType() == 12) {
                    holder.title.setText("升级提醒");
                } else {
                    holder.title.setText("系统消息");
                }

                if (isExpire) {
                    holder.icon.setImageResource(R.drawable.remind_font_iv3);
                } else {
                    holder.icon.setImageResource(R.drawable.remind_font_iv4);
                }
            }

            // 消息内容
            holder.content.setText(m.getContent());

            // The day is compared as yyyy-MM-dd strings. A reminder created today shows "今天" plus
            // hours and minutes, for example "今天09:30". Any other day shows month/day only, so an
            // earlier year with the same month and day still counts as a different day.
            try {
                Date create = sdft.parse(m.getCreateTime());
                String today = sdf.format(new Date());
                String d = sdf.format(create);
                // 当天转换时间
                if (today.equals(d)) {
                    tip = "今天";
                    tip += stamp.format(create);
                } else {
                    tip = slashDay.format(create);
                }

                holder.time.setText(tip);

            } catch (ParseException e) {
                Log.e("RemindFragment", e.getMessage());
            }

            return convertView;
        }

        /**
         * Count, item and id all index messages directly, so adapter positions match the click
         * listener's lookup.
         */
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private class ViewHolder {

            private ImageView icon;

            private TextView title;

            private TextView content;

            private TextView time;

        }
    }
}
