/*
 * Shows a pull-to-refresh list of activities: when the view is first built it fills the list from
 * a local cache, then starts a server refresh that replaces the list and rewrites the cache.
 * Network and cache work runs on a thread pool. Results are posted back through a Handler, so the
 * shared activities list and all views change only on the UI thread. The screen switches between
 * the list and an empty-state layout, with one form for no activities and one for no network.
 * Tapping a row opens a detail web screen. Its result either updates that row's browse count or
 * clears the parent tab's red-point notice.
 */
package cn.pelmevia.cardmanager.ui.discover;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.Ka360Exception;
import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.Ka360Toast;
import cn.pelmevia.cardmanager.net.ApiClient;
import cn.pelmevia.cardmanager.model.ActivityInfo;
import cn.pelmevia.cardmanager.model.ActivityResponse;
import cn.pelmevia.cardmanager.ui.Ka360Fragment;
import cn.pelmevia.cardmanager.ui.main.DiscoverFragment;
import cn.pelmevia.cardmanager.ui.main.MainActivity;
import cn.pelmevia.cardmanager.utils.BitmapUtil;
import cn.pelmevia.cardmanager.util.CacheUtils;
import cn.pelmevia.cardmanager.utils.AsyncImageLoader;
import cn.pelmevia.cardmanager.utils.ResourceUtils;
import cn.pelmevia.cardmanager.utils.StringUtils;
import cn.pelmevia.cardmanager.utils.ThreadPoolUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * rootView comes from Ka360Fragment and is kept across view recreation, so inflating, wiring and
 * the cache load happen only once per fragment instance.
 */
public class ActivitiesFragment extends Ka360Fragment implements View.OnClickListener {

    private PullToRefreshListView refreshListView;
    /**
     * Backing data for the adapter, which reads this list directly; it is only changed inside
     * runnables posted to the main-thread Handler.
     */
    private ArrayList<ActivityInfo> activities = new ArrayList<ActivityInfo>();
    private ActivityAdapter adapter = null;
    private ListView listView = null;
    /**
     * True while a server request is in flight; onActivityResult checks it so it does not start a
     * second refresh.
     */
    private boolean loading = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the existing rootView keeps the current list and scroll state when the
        // fragment's view is recreated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_activities, container, false);
            // 空记录
            ImageView emptyImageView = (ImageView) rootView.findViewById(R.id.nodata_lt_iv);
            emptyImageView.setImageResource(R.drawable.nodata_activity);
            // The empty-state image works as a retry button, handled in onClick.
            emptyImageView.setOnClickListener(this);
            TextView emptyTextView = (TextView) rootView.findViewById(R.id.nodata_lt_tv);
            emptyTextView.setText("暂无活动 请时刻关注 !");
            adapter = new ActivityAdapter(getActivity());
            refreshListView = (PullToRefreshListView) rootView.findViewById(R.id.listView);
            refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    // The label is the current date and time in abbreviated form, shown as the
                    // last update time in the pull header.
                    String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    // Update the LastUpdatedLabel
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                    // Passing true makes the load replace the list and save it to the cache,
                    // rather than append to it.
                    loadActivities(true);
                }
            });
            refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // PullToRefreshListView puts its header as row 0, so the tapped row is one
                    // ahead of its index in activities; subtracting 1 maps it back, and the header
                    // itself gives -1 and opens nothing.
                    int pos = position - 1;
                    if (pos >= 0 && activities.size() > pos) {
                        if (StringUtils.isNotEmpty(activities.get(pos).getId())) {
                            ActivityInfo activityInfo = activities.get(pos);
                            Intent i = new Intent();
                            i.putExtra("msg_id", activities.get(pos).getId());
                            // The detail page address is built from the activity id, which was
                            // checked as non-empty above.
                            i.putExtra("url", "http://www.service.example/api/message/act/" + activityInfo.getId() + ".do");
                            i.putExtra("title", ResourceUtils.getString(getActivity(), R.string.activities_details));
                            i.putExtra("resource", activityInfo.getResource());
                            i.putExtra("generalize", activityInfo.getGeneralize());
                            i.putExtra("createTime", activityInfo.getCreateTime());
                            i.putExtra("count", activityInfo.getBrowseCount());
                            // 索引
                            i.putExtra("position", pos);
                            i.setClass(getActivity(), ActivitiesWebViewActivity.class);
                            startActivity(i);
                            // UMENG
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("autoID", activities.get(pos).getId());
                            map.put("title", activities.get(pos).getTitle());
                            MobclickAgent.onEvent(getActivity(), "发现_活动_条目", map);
                        }
                    }
                }
            });
            // Row positions in this inner ListView include the pull-to-refresh header at position
            // 0.
            listView = refreshListView.getRefreshableView();
            listView.setSelector(R.color.common_bg);
            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            listView.setAdapter(adapter);
            // The cached list is shown first; the server refresh is started afterwards from
            // loadCachedActivities.
            loadCachedActivities();
        }
        return rootView;
    }

    private void refresh() {
        // Shows the refreshing indicator and fires the OnRefreshListener set above, which ends in
        // loadActivities(true).
        refreshListView.setRefreshing();
    }

    /**
     * 读服务器数据
     */
    @SuppressLint("HandlerLeak")
    private void loadActivities(final boolean refresh) {
        // Without a network no request is made, the refresh ends and the network form of the empty
        // state is shown at once.
        if (!Ka360Helper.checkNetworkInfo(getActivity())) {
            refreshListView.onRefreshComplete();
            showEmptyState(2);
            return;
        }
        // The flag is cleared in the finally block below, on the pool thread, whether the request
        // succeeds or throws.
        loading = true;
        // This Handler binds to the looper of the calling thread; loadActivities is only called
        // from UI callbacks, so each posted runnable runs on the main thread.
        final Handler mainHandler = new Handler();
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // This is a blocking network call on a pool thread; by the time the response
                    // arrives the fragment may be detached, which is why getActivity() is
                    // null-checked below.
                    final ActivityResponse response = ApiClient.getActivities(getActivity());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Code 0 is treated as success; any other code is handled in the else
                            // branch.
                            if (response.getCode() == 0) {
                                List<ActivityInfo> list = response.getActivities();
                                // An empty result hides the list and saves null under the cache
                                // key, but it leaves the rows already in activities untouched.
                                if (list.size() == 0) {
                                    showNoActivities();
                                    if (getActivity() != null)
                                        CacheUtils.save(getActivity(), "activities", null);
                                } else {
                                    showList();
                                    // Every call in this class passes true, so each load replaces
                                    // the list; with false, the new items would be appended.
                                    if (refresh) {
                                        activities.clear();
                                    }
                                    activities.addAll(list);
                                    adapter.notifyDataSetChanged();
                                    // The cache is rewritten only after a replacing load, so it
                                    // always holds a complete list and never a partial appended
                                    // one.
                                    if (refresh && activities != null && getActivity() != null) {
                                        CacheUtils.save(getActivity(), "activities", activities);
                                    }
                                }
                            } else {
                                // A non-zero code gives a no-more-data toast only for an appending
                                // load; a failed refresh is silent.
                                if (!refresh && getActivity() != null) {
                                    Ka360Toast.toast(getActivity(), getResources().getString(R.string.no_more_data));
                                }
                            }
                        }
                    });
                } catch (Ka360Exception e) {
                    // If ApiClient throws Ka360Exception, an error toast is shown instead of any
                    // list change.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null)
                                Ka360Toast.toast(getActivity(), getResources().getString(R.string.findback_else));
                        }
                    });
                } finally {
                    loading = false;
                    // Handler posts run in FIFO order, so this runnable runs after the result or
                    // error runnable posted above. The pull indicator therefore stops only after
                    // the list is updated.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshListView.onRefreshComplete();
                            // This covers the failure paths: if nothing has ever loaded, the
                            // no-activities state is shown even after an error.
                            if (activities.size() == 0) {
                                showNoActivities();
                            }
                        }
                    });
                }
            }
        });
    }

    private void showNoActivities() {
        showEmptyState(1);
    }

    /**
     * Type 1 shows the no-activities text and image, and type 2 shows the network-problem form.
     * The visibility swap happens only while the list is visible, so a second call merely changes
     * the text and image.
     */
    private void showEmptyState(int type) {
        ImageView nodataIV = (ImageView) rootView.findViewById(R.id.nodata_lt_iv);
        TextView nodataTV = (TextView) rootView.findViewById(R.id.nodata_lt_tv);
        switch (type) {
            case 1:
                nodataTV.setText("暂无活动 请时刻关注 !");
                nodataIV.setImageResource(R.drawable.nodata_activity);
                break;
            case 2:
                nodataIV.setImageResource(R.drawable.nodata_network);
                nodataTV.setText("您的网络出了点问题！请刷新重试。");
                break;
        }
        if (listView.getVisibility() == View.VISIBLE) {
            listView.setVisibility(View.GONE);
            rootView.findViewById(R.id.nodata_layout).setVisibility(View.VISIBLE);
        }
    }


    /**
     * This mirrors showEmptyState: the list is shown and the empty layout hidden only when the
     * list is currently gone.
     */
    private void showList() {
        if (listView.getVisibility() == View.GONE) {
            listView.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.nodata_layout).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nodata_lt_iv:
                // With a network the list is reloaded and replaced; without one, the network form
                // of the empty state is shown again.
                if (Ka360Helper.checkNetworkInfo(getActivity())) {
                    loadActivities(true);
                } else {
                    showEmptyState(2);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request codes 1707 and 9 share this handling. The extra named requestCode in the
            // result data is compared with RESULT_OK (-1); for example, an extra of -1 clears the
            // notice even when no red point is showing.
            case 1707:
            case 9: {
                int requestFlag = 0;
                if (data != null) {
                    requestFlag = data.getIntExtra("requestCode", 0);
                }
                // The refresh starts only when no load is running and the view has been built,
                // since refreshListView exists only after onCreateView.
                if (!loading && rootView != null) {
                    refreshListView.setRefreshing();
                }
                // The casts require the parent fragment to be a DiscoverFragment and the host to
                // be MainActivity; otherwise they throw ClassCastException.
                DiscoverFragment discoverFragment = (DiscoverFragment) getParentFragment();
                // Index 0 is this tab's slot in the parent's indicator. Its red point, the
                // discover tab's red point and stored notice 9 are cleared together.
                if ((discoverFragment.indicator != null && discoverFragment.indicator.isRedPoint(0)) || requestFlag == Activity.RESULT_OK) {
                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.discoverTab.hideRedPoint();
                    mainActivity.discoverTab.setTag(null);
                    discoverFragment.indicator.hiddenRedPoint(0);
                    CacheUtils.removeNotice(getActivity(), 9);
                }
                break;
            }
            case 2009: {
                // 索引
                final int position = data.getIntExtra("position", -1);
                if (position > -1) {
                    if (resultCode == Activity.RESULT_OK) {
                        ActivityInfo autoInfo = activities.get(position);
                        // If actCount is missing, the existing browse count is kept.
                        autoInfo.setBrowseCount(data.getIntExtra("actCount", autoInfo.getBrowseCount()));
                        // Only the visible row's text is patched, which avoids a full
                        // notifyDataSetChanged rebind and image reload.
                        adapter.updateBrowseCount(position, autoInfo.getBrowseCount());
                    }
                }
                break;
            }
        }
    }

    /**
     * The adapter holds no data of its own and indexes the outer activities list, so an item id is
     * simply its position.
     */
    private class ActivityAdapter extends BaseAdapter implements ListAdapter {
        private LayoutInflater inflater;
        private AsyncImageLoader imageLoader = null;

        public ActivityAdapter(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            imageLoader = new AsyncImageLoader(context);
        }

        @Override
        public int getCount() {
            return activities.size();
        }

        @Override
        public Object getItem(int position) {
            return activities.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Each row is inflated once and keeps its ViewHolder in its tag; a recycled view
            // reuses the holder and skips the findViewById calls.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.activities_item, null);
                holder.topLayout = (RelativeLayout) convertView.findViewById(R.id.top_iv);
                holder.topImage = (ImageView) convertView.findViewById(R.id.top_iv2);
                holder.contextText = (TextView) convertView.findViewById(R.id.context_tv);
                holder.browseText = (TextView) convertView.findViewById(R.id.browse_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ActivityInfo activityInfo = activities.get(position);
            // A recycled row still carries the previous item's image, so the placeholder
            // background and icon are reset on every bind.
            holder.topLayout.setBackgroundResource(R.color.qian_qian_hui_color);
            holder.topImage.setBackgroundResource(R.drawable.iv_article_default);
            holder.topImage.setVisibility(View.VISIBLE);
            // Clearing the tag means a late image for the row's previous item no longer matches,
            // even when the new item has no image.
            holder.topLayout.setTag(null);
            //设置图标
            if (StringUtils.isNotEmpty(activityInfo.getResource())) {
                final ViewHolder finalHolder = holder;
                // The resource is a path appended to the host to form the image address, which
                // also serves as the tag checked in the callback.
                final String imageUrl = "http://www.service.example" + activityInfo.getResource();
                finalHolder.topLayout.setTag(imageUrl);
                imageLoader.loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable d) {
						// The layout is tagged with the expected url, so a late image for a row
						// recycled to another item is dropped.
						if (!imageUrl.equals(finalHolder.topLayout.getTag())) {
							return;
						}
						// The loaded image is scaled to the layout and used as its background, and
						// the placeholder icon is hidden.
						Drawable newDrawable = BitmapUtil.fitToView(d,finalHolder.topLayout);
						finalHolder.topLayout.setBackgroundDrawable(newDrawable);
						finalHolder.topImage.setVisibility(View.GONE);
					}
				});
            }
            if(activityInfo.getPublishDate() != null && !"".equals(activityInfo.getPublishDate())){
            	String createTime = activityInfo.getPublishDate();
            	String[] dateStr = createTime.split(" ");
            	String d0 = dateStr[0];
            	String dateNow = cn.pelmevia.cardmanager.utils.DateUtils.nowTime("yyyy-MM-dd");
            	if(dateNow.equals(d0)){
            	}
            }
			// The summary text always ends with an ellipsis, whatever its length.
			holder.contextText.setText(activityInfo.getGeneralize() + "...");

            if (!"".equals(activityInfo.getBrowseCount())) {
				// The browse count is converted to text by string concatenation.
				holder.browseText.setText(activityInfo.getBrowseCount() + "");
			}
            return convertView;
        }

        /**
         * Holds a row's child views so a rebind needs no view lookups; onActivityResult also
         * reaches it through the row's tag.
         */
        private class ViewHolder {
            private RelativeLayout topLayout;
            private ImageView topImage;
            private TextView contextText;
            private TextView browseText;
        }

        public void updateBrowseCount(int position, int browseCount) {
            // Children of the list exist only for visible rows, so the data index is made relative
            // to the first visible row; a row scrolled above or below the screen has no child and
            // only the data has been updated.
            int pos = position - listView.getFirstVisiblePosition();
            if (pos >= 0 && pos + 1 < listView.getChildCount()) {
                // The +1 skips the pull-to-refresh header, which is child 0 of the list.
                ViewHolder viewHolder = (ViewHolder) listView.getChildAt(pos + 1).getTag();
                viewHolder.browseText.setText(String.valueOf(browseCount));
            }
        }
    }


    /**
     * 读缓存数据
     */
    private void loadCachedActivities() {
        // The Handler is created on the UI thread here, so the runnables posted from the pool
        // thread update activities on the main thread.
        final Handler mainHandler = new Handler();
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The cached object is read from disk on a pool thread and cast to a list
                    // without type checking.
                    final List<ActivityInfo> list = (List<ActivityInfo>) CacheUtils.read(getActivity(), "activities");
                    // With no cache, nothing is shown yet, but the delayed refresh below still
                    // runs.
                    if (list != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                activities.clear();
                                activities.addAll(list);
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                    // 延时刷新
                    Thread.sleep(650);
                    // The refresh is posted after the cache runnable, so the cached rows appear
                    // before the server load begins.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            refresh();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
