/*
 * Hosts the discover section of the main screen: a themed layout whose view pager shows three
 * child fragments through an inner pager adapter, linked to a tab indicator with a red point on
 * each tab. Changing pages logs an analytics event, hides the host activity's right button except
 * on page 2, and notifies the newly selected child through onActivityResult. onResume reads the
 * discover tab's red point and tag, or a cached list of notify ids, and feeds each positive code
 * into this fragment's onActivityResult. That method shows the matching tab's red point and
 * forwards the code to one child. The view and adapter are built once and shared by these
 * callbacks.
 */
package cn.pelmevia.cardmanager.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.listener.ScrollListener;
import cn.pelmevia.cardmanager.util.CacheUtils;
import cn.pelmevia.cardmanager.utils.StringUtils;
import cn.pelmevia.cardmanager.ui.Ka360Fragment;
import cn.pelmevia.cardmanager.ui.discover.ActivitiesFragment;
import cn.pelmevia.cardmanager.ui.discover.ArticleFragment;
import cn.pelmevia.cardmanager.ui.discover.RemindFragment;
import cn.pelmevia.cardmanager.view.MyViewPager;

import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.IconPagerAdapter;
import cn.pelmevia.cardmanager.view.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class DiscoverFragment extends Ka360Fragment{

    private DiscoverPagerAdapter adapter;
    private MyViewPager viewPager;
    public TabPageIndicator indicator;
    /** 是否第一次创建 */
    private boolean firstCreate = false;
    private LinearLayout rootLayout;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // rootView is kept across view recreation, so the pager, adapter and listeners are built
        // only on the first call; later calls return the same view and leave firstCreate false.
        firstCreate = (null == rootView);
        if (firstCreate) {
            // Cloning the inflater with the StyledIndicators theme gives the indicator in the
            // inflated layout that style without changing the activity's theme.
            LayoutInflater localInflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(),R.style.StyledIndicators));
            rootView = localInflater.inflate(R.layout.fragment_discover, container, false);
            adapter = new DiscoverPagerAdapter(getChildFragmentManager());
            rootLayout = (LinearLayout) rootView.findViewById(R.id.ll_root_discover);
            viewPager = (MyViewPager) rootView.findViewById(R.id.viewpager_wallet);
            viewPager.setOffscreenPageLimit(0);
            viewPager.setAdapter(adapter);

            indicator = (TabPageIndicator) rootView.findViewById(R.id.indicator_wallet);
            indicator.setViewPager(viewPager);
            indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    if(position == 1){
                        MobclickAgent.onEvent(getActivity(), "发现_财讯");
                    }else if(position == 0){
                        MobclickAgent.onEvent(getActivity(), "发现_活动");
                    }else if(position == 2){
                        MobclickAgent.onEvent(getActivity(), "发现_消息");
                    }
                    // The host's right button is hidden on every page but 2, and only while this
                    // fragment is the current tab, so a right button shown by another tab is left
                    // alone.
                    if(position != 2){
                        MainActivity activity = ((MainActivity)getActivity());
                        Fragment f = activity.tabHost.getCurrentFragment();
                        if(f instanceof DiscoverFragment){
                            activity.rightButton.setVisibility(View.GONE);
                        }
                    }

                    // Request code 1707, with the page index as result code and null data, tells
                    // the selected child it became visible; getItem returns the instance recorded
                    // by instantiateItem.
                    adapter.getItem(position).onActivityResult(1707, position, null);
                }
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }
                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

            // Vertical scroll direction in the pager drives the main activity's title bar:
            // scrolling up shows it and scrolling down hides it, both given rootLayout.
            viewPager.setScrollYListener(new ScrollListener() {

                @Override
                public void onScrollUp() {
                    ((MainActivity)MainActivity.getInstance()).showTitle(rootLayout);
                }

                @Override
                public void onScrollDown() {
                    ((MainActivity)MainActivity.getInstance()).hideTitle(rootLayout);
                }
            });
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        MainActivity mainActivity = (MainActivity)getActivity();
        // With no red point on the discover tab nothing is pending, so all three tab points are
        // cleared.
        if(mainActivity.discoverTab.isRedPointShown()){
            Object tag = mainActivity.discoverTab.getTag();

            // A tag equal to SAVE_CACHE_NOTIFY means pending codes are cached as a list of
            // strings; any other non-null tag is cast to Integer below.
            if(tag != null && "SAVE_CACHE_NOTIFY".equals(tag.toString())){
                try {
                    List<String> notifyId = (List<String>) CacheUtils.read(getActivity(), "SAVE_CACHE_NOTIFY");
                    if (null == notifyId) {
                        notifyId = new ArrayList<String>();
                    }
                    final int listSize = notifyId.size();
                    for (String idx : notifyId) {
                        // Ids that fail to parse become 0 and take the clearing branch, as does
                        // any non-positive id.
                        int notifyType = StringUtils.parseInteger(idx, 0);
                        if (notifyType > 0) {
                            // On the first resume after creation, type 4 is skipped, and the tab's
                            // red point is dropped only if it is the sole entry. For example, list
                            // ["4"] clears the point and stops, while list ["4","3"] skips 4 and
                            // still dispatches 3.
                            if (firstCreate && 4 == notifyType) {
                                if (listSize == 1) {
                                    mainActivity.discoverTab.hideRedPoint();
                                    mainActivity.discoverTab.setTag(null);
                                    firstCreate = false;
                                    break;// 只有一个,退出循环
                                }
                                continue;
                            }
                            // Sends the code through this fragment's own dispatch, passing the
                            // host activity's intent as data.
                            this.onActivityResult(notifyType, Activity.RESULT_OK, getActivity().getIntent());
                        } else {
                            mainActivity.discoverTab.hideRedPoint();
                            mainActivity.discoverTab.setTag(null);

                            indicator.hiddenRedPoint(0);
                            indicator.hiddenRedPoint(1);
                            indicator.hiddenRedPoint(2);

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 处理过一次通知数据,写入空
                CacheUtils.save(getActivity(), "SAVE_CACHE_NOTIFY", new ArrayList<String>());
            }else{
                // A null tag reads as 0 and clears all points. A positive Integer tag such as 4 is
                // dispatched like a cached code, while 9 on the first resume only clears the tab's
                // red point.
                int index =  (tag == null) ? 0 : ((Integer)tag).intValue();
                if(index > 0){
                    if(firstCreate && 9 == index){
                        mainActivity.discoverTab.hideRedPoint();
                        mainActivity.discoverTab.setTag(null);
                        firstCreate = false;
                    }else{
                        this.onActivityResult(index, Activity.RESULT_OK, getActivity().getIntent());
                    }
                }else{
                    mainActivity.discoverTab.hideRedPoint();
                    mainActivity.discoverTab.setTag(null);

                    indicator.hiddenRedPoint(0);
                    indicator.hiddenRedPoint(1);
                    indicator.hiddenRedPoint(2);

                }
            }
        }else{
            indicator.hiddenRedPoint(0);
            indicator.hiddenRedPoint(1);
            indicator.hiddenRedPoint(2);
        }

        // Reset so that only the resume right after view creation gets the first-time exceptions.
        firstCreate = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes that arrive before the view is built are ignored.
        if(indicator == null){
            return;
        }
        // The intent's requestCode extra refines the code: a positive extra replaces requestCode
        // before forwarding, and an extra of 0 or a missing one lights the red point on that
        // case's tab. Codes 3, 4 and 9 go to pages 2, 1 and 0; other codes are dropped.
        int index = data.getIntExtra("requestCode", 0);
        switch (requestCode) {
            case 3:
                if(index > 0){
                    requestCode = index;
                }else{
                    if(index == 0){
                        indicator.showRedPoint(2);
                    }
                }
                // The child gets the code only if its page is showing, or if the extra equals
                // RESULT_OK (-1), which forces delivery. For example, code 3 with extra 7 while
                // page 0 is shown is not forwarded.
                if(viewPager.getCurrentItem() == 2 || index == Activity.RESULT_OK){
                    adapter.getItem(2).onActivityResult(requestCode, Activity.RESULT_OK, data);
                }
                break;
            case 4:
                if(index > 0){
                    requestCode = index;
                }else{
                    if(index == 0){
                        indicator.showRedPoint(1);
                    }
                }
                if(viewPager.getCurrentItem() == 1 || index == Activity.RESULT_OK){
                    adapter.getItem(1).onActivityResult(requestCode, Activity.RESULT_OK, data);
                }
                break;
            case 9:
                if(index > 0){
                    requestCode = index;
                }else{
                    if(index == 0){
                        indicator.showRedPoint(0);
                    }
                }
                if(viewPager.getCurrentItem() == 0 || index == Activity.RESULT_OK){
                    adapter.getItem(0).onActivityResult(requestCode, Activity.RESULT_OK, data);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Holds fixed titles and fragments for the three pages; getIconResId returns the same drawable
     * for every tab.
     */
    private class DiscoverPagerAdapter extends FragmentPagerAdapter implements
            IconPagerAdapter {

        private final List<String> titles = new ArrayList<String>();
        private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

        public DiscoverPagerAdapter(FragmentManager fm) {
            super(fm);
            titles.add(0, "活动");
            titles.add(1, "新闻");
            titles.add(2, "提醒");
            fragments.add(0, new ActivitiesFragment());
            fragments.add(1,new ArticleFragment());
            fragments.add(2,new RemindFragment());

        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment f = (Fragment) super.instantiateItem(container, position);
            // FragmentPagerAdapter may return a fragment the FragmentManager already holds instead
            // of the one made in the constructor. Storing it keeps getItem, which this fragment's
            // callbacks use, pointing at the attached instance.
            fragments.set(position, f);
            return f;
        }

        @Override
        public int getIconResId(int index) {
            return R.drawable.card_bag_dian;
        }

    }
}
