/*
 * Shows a pull-to-refresh list of articles that is filled from a local cache first and then
 * refreshed from the server. onCreateView builds the views once and calls loadCachedArticles. That
 * method reads the cache on a pool thread, posts the cached items into the shared articles list
 * and then starts a pull-down refresh. Pull-down and pull-up both run loadArticles, which fetches
 * on a pool thread and posts every change to articles, the adapter and the empty-state layout to
 * the main thread through a Handler. onActivityResult reacts to results from other screens, either
 * by refreshing or by updating one row's browse count.
 */
package cn.pelmevia.cardmanager.ui.discover;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.annotation.SuppressLint;

import cn.pelmevia.cardmanager.Ka360Exception;
import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.Ka360Toast;
import cn.pelmevia.cardmanager.model.ArticleItem;
import cn.pelmevia.cardmanager.model.ArticleListResult;
import cn.pelmevia.cardmanager.net.ApiClient;
import cn.pelmevia.cardmanager.utils.BitmapUtil;
import cn.pelmevia.cardmanager.util.CacheUtils;
import cn.pelmevia.cardmanager.utils.AsyncImageLoader;
import cn.pelmevia.cardmanager.utils.StringUtils;
import cn.pelmevia.cardmanager.utils.ThreadPoolUtils;
import cn.pelmevia.cardmanager.ui.Ka360Fragment;
import cn.pelmevia.cardmanager.ui.main.DiscoverFragment;
import cn.pelmevia.cardmanager.ui.main.MainActivity;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 文章
 */
public class ArticleFragment extends Ka360Fragment implements View.OnClickListener {

    /**
     * Wrapper view that owns the scrolling list and the pull gestures; its inner ListView is kept
     * in listView.
     */
    private PullToRefreshListView pullListView;
    /**
     * The first item's publish time anchors a refresh and the last item's anchors a load-more, so
     * this list must stay in the server's order. The adapter reads it directly, and it is changed
     * only inside runnables posted to the main thread.
     */
    private ArrayList<ArticleItem> articles = new ArrayList<ArticleItem>();

    private ArticleAdapter adapter = null;

    private ListView listView = null;

    /**
     * True while a network load runs; onActivityResult skips its automatic refresh while it is
     * set.
     */
    private boolean loading = false;
    /**
     * Empty-state view with a retry image; it is shown only when a load finishes and articles is
     * still empty.
     */
    private RelativeLayout noDataLayout = null;

    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView is kept when the view is re-created, so views, listeners and the first cache
        // load are set up once; later calls return the same tree.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_article, container, false);

            noDataLayout = (RelativeLayout) rootView.findViewById(R.id.nodata_layout);
            ImageView img = (ImageView) noDataLayout.findViewById(R.id.nodata_lt_iv);
            img.setImageResource(R.drawable.nodata_network);
            // Tapping the image goes to onClick, which checks the network before it starts a
            // refresh.
            img.setOnClickListener(this);
            TextView text = (TextView) noDataLayout.findViewById(R.id.nodata_lt_tv);
            text.setText("您的网络出了点问题！请刷新重试。");

            adapter = new ArticleAdapter(getActivity());

            pullListView = (PullToRefreshListView) rootView.findViewById(R.id.listView);
            // BOTH enables pull-down, which loads newer items, and pull-up, which loads older
            // ones; both are handled by the listener below.
            pullListView.setMode(PullToRefreshBase.Mode.BOTH);

            pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
                            DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                    | DateUtils.FORMAT_ABBREV_ALL);
                    // Update the LastUpdatedLabel
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                    // true marks a refresh, which sends the first item's publish time with
                    // direction 0.
                    loadArticles(true);
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    // Appends older items, anchored on the last item's publish time.
                    loadMore();
                }
            });

            pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int index,
                                        long id) {
                    // The list header takes position 0, so the click position is shifted down by
                    // one to index into articles. A click on the header gives -1 and opens nothing.
                    index -= 1;
                    if (index >= 0 && articles.size() > index
                            && StringUtils.isNotEmpty(articles.get(index).getAutoId())) {
                        Intent intent = new Intent(getActivity(),
                                ArticleWebViewActivity.class);
                        intent.putExtra("autoID", articles.get(index).getAutoId());
                        // ArticleWebViewActivity reads position back from its intent when it
                        // finishes, to report a changed row.
                        intent.putExtra("position", index);
                        startActivity(intent);

                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("autoID", articles.get(index).getAutoId());
                        map.put("title", articles.get(index).getTitle());
                        // Analytics event with the article id and title as attributes.
                        MobclickAgent.onEvent(getActivity(), "发现_财讯_条目", map);
                    }
                }
            });

            // The inner ListView takes the adapter; the click listener above sees its positions,
            // which include the header row.
            listView = pullListView.getRefreshableView();
            listView.setSelector(R.color.common_bg);
            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            listView.setAdapter(adapter);

            // Runs once per view creation and also triggers the first network refresh.
            this.loadCachedArticles();

        }

        return rootView;
    }

    /**
     * 开始刷新
     */
    private void startRefresh() {
        // setRefreshing shows the pull-down spinner and calls onPullDownToRefresh through the
        // listener, which runs loadArticles(true).
        pullListView.setRefreshing();
    }

    /**
     * Pull-up handler: loads the page after the last article.
     */
    private void loadMore(){
        loadArticles(false);
    }

    /**
     * 加载文章
     */
    @SuppressLint("HandlerLeak")
    private void loadArticles(final boolean isrefresh) {

        // Cleared in the worker's finally block, so it stays true for the whole request, whether
        // the request succeeds or throws.
        loading = true;

        // The empty state is hidden before loading; the finally post shows it again if nothing was
        // loaded.
        noDataLayout.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);

        // Created on the calling main thread, so every runnable posted to it touches views and
        // articles on that thread.
        final Handler handler = new Handler();
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String autoID = "";
                    // Direction 0 with the first item's time asks for newer items; direction 1
                    // with the last item's time asks for older ones. With an empty list no anchor
                    // is set in either case.
                    int dir = 0;
                    if (!isrefresh) {
                        dir = 1;
                        // 加载更多
                        if (articles != null && articles.size() > 0) {
                            autoID = articles.get(articles.size() - 1).getPublishTime();
                        }
                    } else {
                        // 下拉刷新
                        if (articles != null && articles.size() > 0) {
                            autoID = articles.get(0).getPublishTime();
                        }
                    }
                    // Blocking network call on the pool thread. A Ka360Exception skips the success
                    // post and posts an error toast instead.
                    final ArticleListResult result = ApiClient.getArticleList(getActivity(),
                            autoID, dir);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            List<ArticleItem> items = result.getArticles();
                            int size = items.size();
                            // A non-zero status or an empty page leaves the list unchanged. For a
                            // load-more it shows a no-more-data toast; for a refresh it shows
                            // nothing.
                            if (result.getStatus() == 0 && size > 0) {

                                // A refresh that returns 10 or more items replaces the list; 12
                                // new items, for example, leave exactly those 12. Fewer items, say
                                // 3, go in front of the existing ones, so older rows stay.
                                if (isrefresh) {
                                    // 内容替换
                                    if (items.size() >= 10) {
                                        articles.clear();
                                        articles.addAll(items);
                                    } else {
                                        articles.addAll(0, items);

                                    }
                                } else {
                                    // Load-more pages go on the end.
                                    articles.addAll(items);
                                }
                                adapter.notifyDataSetChanged();

                                // 如果是刷新，则缓存
                                if (isrefresh && getActivity() != null) {
                                    // Only refresh results are cached. The whole current list is
                                    // written, so earlier load-more pages are saved too when a
                                    // refresh merged fewer than 10 items.
                                    CacheUtils.save(getActivity(),
                                            "articles", articles);
                                }
                            } else if (!isrefresh && getActivity() != null) {
                                Ka360Toast.toast(getActivity(),
                                        getResources()
                                                .getString(R.string.no_more_data));
                            }
                        }
                    });
                } catch (Ka360Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // getActivity() is null if the fragment was detached while the request
                            // ran; no toast is shown then.
                            if (getActivity() != null)
                                Ka360Toast.toast(getActivity(), getResources().getString(R.string.findback_else));
                        }
                    });
                } finally {
                    loading = false;
                    handler.post(new Runnable() {
                        public void run() {
                            // Runs after success or failure and ends the spinner for both
                            // gestures. It is queued after the success post, so the empty check
                            // sees the merged list.
                            pullListView.onRefreshComplete();

                            if (articles.size() == 0) {
                                noDataLayout.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }
        });
    }


    public void onClick(View v) {

        switch (v.getId()) {

            // Retry from the empty state; with no network only a toast is shown.
            case R.id.nodata_lt_iv:
                if (!Ka360Helper.checkNetworkInfo(getActivity())) {
                    Ka360Toast.toast(getActivity().getApplicationContext(), getResources()
                            .getString(R.string.webview_no_show));
                } else {
                    startRefresh();
                }
                break;

        }
    }

    /**
     * 重写onActivityResult，处理接口回调
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes 4 and 1707 share one branch; 2009 carries a single row update.
        switch (requestCode) {

            case 4:
            case 1707:
                int requestCodee = 0;
                if (data != null) {
                    // A returned requestCode extra of -1 forces the red-point cleanup below, even
                    // when the indicator shows no red point.
                    requestCodee = data.getIntExtra("requestCode", 0);
                }

                // 自动刷新
                if (!loading && rootView != null) {
                    // Refreshes unless a load is already running or the views were never built.
                    pullListView.setRefreshing();
                }

                // The parent must be a DiscoverFragment and the host a MainActivity; these casts
                // fail otherwise.
                DiscoverFragment discoverFragment = (DiscoverFragment) getParentFragment();
                if ((discoverFragment.indicator != null && discoverFragment.indicator.isRedPoint(1)) ||  requestCodee == -1) {

                    MainActivity mainActivity = (MainActivity) getActivity();
                    // 隐藏红点
                    mainActivity.discoverTab.hideRedPoint();
                    mainActivity.discoverTab.setTag(null);

                    // 隐藏二级红点
                    discoverFragment.indicator.hiddenRedPoint(1);
                    CacheUtils.removeNotice(getActivity(), 4);
                }
                break;

            case 2009:
                // The list index that was put in the click intent, or -1 when it is absent.
                int position = data.getIntExtra("position", -1);
                if(position > -1){
                    if(resultCode == Activity.RESULT_OK){
                        // 有状态更新
                        ArticleItem item = articles.get(position);
                        // A missing articleCount extra falls back to the item's current count, so
                        // the row keeps its value; a count of "15" with no extra stays 15.
                        int articleCount = data.getIntExtra("articleCount", StringUtils.parseInteger(item.getBrowseCount()));
                        item.setBrowseCount(String.valueOf(articleCount));
                        // Only the visible row is redrawn, without notifyDataSetChanged; an
                        // off-screen row picks up the new count from the item when it is next
                        // bound.
                        adapter.updateBrowseCount(position, StringUtils.parseInteger(item.getBrowseCount()));
                    }
                }
                break;

            default:
                break;
        }

    }

    /**
     * 从缓存中载入文章数据
     */
    private void loadCachedArticles() {
        // Main-thread handler; the runnables below are posted to it from the pool thread.
        final Handler handler = new Handler();
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final List<ArticleItem> list = (List<ArticleItem>) CacheUtils.read(getActivity(),
                            "articles");

                    // A missing cache leaves articles untouched, and the refresh below still
                    // starts.
                    if (list != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                articles.clear();
                                articles.addAll(list);
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                    // The refresh is posted 650 ms after the cache post, whether or not a cache
                    // existed.
                    Thread.sleep(650);
                    handler.post(new Runnable() {
                        public void run() {
                            startRefresh();
                        }
                    });
                } catch (Exception e) {
                    // Any failure, including a cached value that is not a List or an interrupted
                    // sleep, is only logged, and no refresh is started then.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reads the fragment's articles directly, so it is consistent only when articles is changed on
     * the main thread and followed by notifyDataSetChanged.
     */
    private class ArticleAdapter extends BaseAdapter implements ListAdapter {

        private LayoutInflater inflater;

        private AsyncImageLoader imageLoader = null;

        public ArticleAdapter(Context context) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            imageLoader = new AsyncImageLoader(context);
        }

        public int getCount() {
            return articles.size();
        }

        public Object getItem(int index) {
            return articles.get(index);
        }

        public long getItemId(int index) {
            // Positions double as ids, so an id changes when items are inserted at the top.
            return index;
        }

        @SuppressLint("InflateParams")
        public View getView(int index, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;

            // Row views are recycled: a new view gets a ViewHolder in its tag and a reused view
            // gives its holder back. Because of this, every field below must be set again for each
            // row.
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.article_item, null);
                holder.topIv = (ImageView) view.findViewById(R.id.top_iv);
                holder.headTv = (TextView) view.findViewById(R.id.head_tv);
                holder.dateTv = (TextView) view.findViewById(R.id.date_tv);
                holder.contextTv = (TextView) view.findViewById(R.id.context_tv);
                holder.browseTv = (TextView) view.findViewById(R.id.browse_tv);
                holder.newIcon = (ImageView) view.findViewById(R.id.article_is_new);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            final ArticleItem item = articles.get(index);
            holder.headTv.setText(item.getTitle());
            holder.dateTv.setText(item.getPublishTime());
            // Clears the old picture so a recycled row does not show the previous article's image
            // while its own image loads.
            holder.topIv.setBackgroundDrawable(null);

            final ViewHolder captured = holder;

            final String url = "http://www.cardnews.example/image_upload/image/" + item.getImage();
            // The callback below compares this tag against the url it was started with.
            holder.topIv.setTag(url);
            imageLoader.loadDrawable(url,
                    new AsyncImageLoader.ImageCallback() {
                        @Override
                        public void imageLoaded(Drawable d) {
                            // The image view is tagged with the expected url, so a late image for
                            // a row recycled to another article is dropped.
                            if (!url.equals(captured.topIv.getTag())) {
                                return;
                            }
                            // fitToView scales the image to the view, then toRoundCorner rounds
                            // it; a null bitmap skips the rounding.
                            Bitmap bitMap = ((BitmapDrawable) BitmapUtil.fitToView(d,
                                    captured.topIv)).getBitmap();
                            if (bitMap != null) {
                                bitMap = BitmapUtil.toRoundCorner(bitMap, 4);
                            }
                            captured.topIv
                                    .setBackgroundDrawable(new BitmapDrawable(
                                            captured.topIv.getResources(), bitMap));
                        }
                    });

            // The new icon shows only when the text before the first space of the publish time
            // equals today's date formatted yyyy-MM-dd, so publish times must start with that
            // format. Both branches reset the icon's visibility for recycled rows.
            if (item.getPublishTime() != null && !"".equals(item.getPublishTime())) {
                String datetime = item.getPublishTime().split(" ")[0];
                String now = cn.pelmevia.cardmanager.utils.DateUtils.nowTime("yyyy-MM-dd");

                if (now.equals(datetime)) {
                    holder.newIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.newIcon.setVisibility(View.GONE);
                }
            } else {
                holder.newIcon.setVisibility(View.GONE);
            }

            holder.contextTv.setText("\t\t" + item.getSummary() + "...");
            if (!"".equals(item.getBrowseCount())) {
                holder.browseTv.setText(item.getBrowseCount());
            }

            // Fades in and slides up from one row height below over 390 ms. The flag lives on the
            // item, so scrolling back does not replay it, but new item objects from a load animate
            // once.
            if (!item.isAnimated()) {
                AnimationSet animationSet = new AnimationSet(true);
                Animation animation = new AlphaAnimation(0.0f, 1);
                animation.setDuration(390);
                animationSet.addAnimation(animation);
                animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                        0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 1f,
                        Animation.RELATIVE_TO_SELF, 0.0f);
                animation.setDuration(390);
                animationSet.addAnimation(animation);
                view.setAnimation(animationSet);
                item.setAnimated(true);
            }

            return view;
        }

        private class ViewHolder {
            private ImageView topIv;
            private TextView headTv;
            private TextView dateTv;
            private TextView contextTv;
            private TextView browseTv;
            private ImageView newIcon;
        }

        /**
         * For example, position 5 with first visible position 3 gives 2, and child 3 is updated if
         * at least 4 children are on screen.
         */
        public void updateBrowseCount(int position, int count){
            // The result is converted to a child index; the +1 below skips the header child. Rows
            // above or below the screen have no child and are skipped.
            int firstPosition = position - listView.getFirstVisiblePosition();
            if(firstPosition >= 0 && firstPosition + 1 < listView.getChildCount()){
                ViewHolder holder = (ViewHolder)listView.getChildAt(firstPosition + 1).getTag();
                holder.browseTv.setText(String.valueOf(count));
            }
        }
    }
}
