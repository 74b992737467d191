/*
 * Builds the wealth tab: three pages (bank, balance, Alipay) sit in a pager with a tab indicator,
 * and each page is filled from one WealthDetail. loadWealthData works on a pool thread. With no
 * user id it refreshes every page with null. Otherwise it shows the cached detail first, then
 * calls fetchWealthDetail on the same thread to request fresh data, save it and refresh again.
 * Every page update is posted through a Handler made on the calling thread, so the pages are
 * touched only there. The adapter keeps the latest detail so that a newly selected tab can be
 * refreshed from it.
 */
package cn.pelmevia.cardmanager.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.pelmevia.cardmanager.Ka360Exception;
import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.UserSession;
import cn.pelmevia.cardmanager.listener.ScrollListener;
import cn.pelmevia.cardmanager.net.ApiClient;
import cn.pelmevia.cardmanager.model.WealthDetail;
import cn.pelmevia.cardmanager.ui.Ka360Fragment;
import cn.pelmevia.cardmanager.ui.wealth.AlipayPage;
import cn.pelmevia.cardmanager.ui.wealth.BalancePage;
import cn.pelmevia.cardmanager.ui.wealth.BankPage;
import cn.pelmevia.cardmanager.ui.wealth.WealthPage;
import cn.pelmevia.cardmanager.util.CacheUtils;
import cn.pelmevia.cardmanager.utils.L;
import cn.pelmevia.cardmanager.utils.ThreadPoolUtils;
import cn.pelmevia.cardmanager.view.MyViewPager;

import cn.pelmevia.cardmanager.view.TabPageIndicator;

import java.util.ArrayList;

/**
 * 理财首页
 */
public class WealthFragment2 extends Ka360Fragment {
    /**
     * Its adapter is always a WealthPagerAdapter, which is why the code below casts getAdapter()
     * to reach the stored detail.
     */
    private MyViewPager viewPager;
    private LinearLayout rootLayout;
    /**
     * This same list object is handed to the adapter, so adding or reordering pages here changes
     * both the pager and the refresh loops; its order must match the adapter's titles.
     */
    private ArrayList<WealthPage> pages = new ArrayList<WealthPage>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        L.D("wealth", "createView");
        // The view and pages are built only on the first call; later calls return the kept
        // rootView, so the page list is never filled twice.
        if (null == rootView) {
            // The inflater is cloned with a themed context so that the views in this layout, such
            // as the tab indicator, take the StyledIndicators style.
            LayoutInflater localInflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.StyledIndicators));
            rootView = localInflater.inflate(R.layout.fragment_wealth2, container, false);
            pages.add(new BankPage(WealthFragment2.this, getActivity()));
            pages.add(new BalancePage(WealthFragment2.this, getActivity()));
            pages.add(new AlipayPage(WealthFragment2.this, getActivity()));
            WealthPagerAdapter adapter = new WealthPagerAdapter(pages);
            viewPager = (MyViewPager) rootView.findViewById(R.id.viewpager_wealth);
            viewPager.setOffscreenPageLimit(0);
            viewPager.setAdapter(adapter);
            TabPageIndicator indicator = (TabPageIndicator) rootView.findViewById(R.id.indicator_wealth);
            indicator.setViewPager(viewPager);
            indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int i) {
                    // Selecting a tab refreshes that page with whatever detail the adapter holds,
                    // which is null until a load has finished or after a failed request.
                    pages.get(i).refresh(((WealthPagerAdapter) viewPager.getAdapter()).getWealthDetail());
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });

            rootLayout = (LinearLayout) rootView.findViewById(R.id.ll_root_wealth2);
            // Vertical scrolling inside the pager shows or hides the main activity's title bar for
            // this layout.
            viewPager.setScrollYListener(new ScrollListener() {
                @Override
                public void onScrollUp() {
                    ((MainActivity) MainActivity.getInstance()).showTitle(rootLayout);
                }

                @Override
                public void onScrollDown() {
                    ((MainActivity) MainActivity.getInstance()).hideTitle(rootLayout);
                }
            });

        }
        // The page visit is recorded on every call, including those that reuse the kept view.
        Ka360Helper.recordPage(getActivity(), Ka360Helper.PageType.Wealth);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        L.D("wealth", "initData");
        // Data is loaded each time the activity is created, and the cached view is reused, so
        // pages may be refreshed again with data they already show.
        loadWealthData();
    }

    private void loadWealthData() {
        // The Handler binds to the looper of the thread that calls this method, which is the main
        // thread in the lifecycle and result callbacks below.
        final Handler handler = new Handler();
        final Context context = getActivity();
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A signed-out user gets no request and no cache read; each page is refreshed
                    // with null.
                    if (TextUtils.isEmpty(UserSession.getUserId(context))) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i < pages.size(); i++) {
                                    pages.get(i).refresh(null);
                                }
                            }
                        });
                    } else {
                        // The same key is written by fetchWealthDetail and refreshWealthData; the
                        // read may be null when nothing has been saved yet.
                        final WealthDetail detail = (WealthDetail) CacheUtils.read(context, "WealthDetail");

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i < pages.size(); i++) {
                                    pages.get(i).refresh(detail);
                                }
                                // Any exception from reaching the adapter is printed, so the pages
                                // above still keep the cached detail.
                                try{
                                    ((WealthPagerAdapter) viewPager.getAdapter()).setWealthDetail(detail);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        });

                        // This runs on the pool thread after the cached post is queued, so the
                        // cached data appears first and the network result replaces it later.
                        fetchWealthDetail(context, handler);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * This must run off the main thread because the request blocks. A non-zero result code is
     * turned into Ka360Exception, so the cached data is dropped and every page is refreshed with
     * null.
     */
    private void fetchWealthDetail(final Context context, final Handler handler) {
        try {
            final WealthDetail detail = ApiClient.requestWealthDetail(context);
            // Only result code 0 is cached and shown; the same key is read back by loadWealthData
            // next time.
            if (detail.getResultCode() == 0) {
                CacheUtils.save(context, "WealthDetail", detail);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < pages.size(); i++) {
                            pages.get(i).refresh(detail);
                        }
                        try{
                            ((WealthPagerAdapter) viewPager.getAdapter()).setWealthDetail(detail);
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                });
            } else {
                throw Ka360Exception.run(new RuntimeException());
            }
        } catch (Ka360Exception e) {
            e.printStackTrace();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < pages.size(); i++) {
                        pages.get(i).refresh(null);
                    }
                    ((WealthPagerAdapter) viewPager.getAdapter()).setWealthDetail(null);
                }
            });
        }
    }

    /**
     * Unlike fetchWealthDetail, the finally block always posts, so pages get the returned detail
     * even when its result code is non-zero (it is just not cached), and get null when the request
     * throws Ka360Exception.
     */
    public void refreshWealthData() {
        final Handler mainHandler = new Handler();
        final Context context = getActivity();
        ThreadPoolUtils.execute(new Runnable() {
            // The detail is kept as a field of the Runnable because the posted inner Runnable must
            // read it, and a reassigned local could not be captured.
            WealthDetail detail = null;

            @Override
            public void run() {
                try {
                    detail = ApiClient.requestWealthDetail(context);
                    if (detail.getResultCode() == 0) {
                        CacheUtils.save(context, "WealthDetail", detail);
                    }
                } catch (Ka360Exception e) {
                    e.printStackTrace();
                } finally {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < pages.size(); i++) {
                                pages.get(i).refresh(detail);
                            }
                            ((WealthPagerAdapter) viewPager.getAdapter()).setWealthDetail(detail);
                        }
                    });
                }

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10000 returning RESULT_OK triggers a reload; every other result is
        // ignored.
        switch (requestCode) {
            case 10000:
                if (resultCode == Activity.RESULT_OK) {
                    loadWealthData();
                }
                break;
        }
    }

    /**
     * The pager's page views come from the WealthPage objects themselves, and the adapter also
     * holds the last detail loaded for use on tab changes.
     */
    class WealthPagerAdapter extends PagerAdapter {
        private ArrayList<WealthPage> pages;
        /**
         * Titles are looked up by position, so there must be at least as many titles as pages.
         */
        private String[] titles = {"银行", "余额宝", "支付宝"};
        private WealthDetail wealthDetail = null;

        public WealthPagerAdapter(ArrayList<WealthPage> list) {
            this.pages = list;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        public void setWealthDetail(WealthDetail detail) {
            wealthDetail = detail;
        }

        public WealthDetail getWealthDetail() {
            return wealthDetail;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's view is returned from instantiateItem as its own key object, so identity
            // is the match.
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page's own view is added, not a new inflation, so a page that is destroyed and
            // created again shows the same view and its last refreshed state.
            View v = pages.get(position).getView();
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
