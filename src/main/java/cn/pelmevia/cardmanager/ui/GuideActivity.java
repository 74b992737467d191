/*
 * Shows a four-page swipeable introduction with a row of indicator dots, either on first use or as
 * a help screen. onCreate builds all four full-screen pages up front. It hands them to an adapter
 * that only attaches and detaches those same views. Page selection moves the disabled dot that
 * marks the current page. The scroll callbacks watch for a drag on the last page and then leave
 * for BillAllActivity. The "help" extra sets state, which shows a title bar with a back button and
 * turns that automatic exit off.
 */
package cn.pelmevia.cardmanager.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.db.SMSHelper;
import cn.pelmevia.cardmanager.utils.ResourceUtils;

import java.util.ArrayList;

/**
 * 欢迎页面滑动界面
 * 
 */
public class GuideActivity extends Ka360Activity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /** pageviews */
    private ArrayList<View> viewList = new ArrayList<View>();

    /** dots */
    private ImageView[] dots = null;

    /** 当前跳转位置索引值 */
    private int currentIndex = 0;

    /**
     * True only in help mode; while true, dragging on the last page never leaves the guide, and
     * the title-bar back button is the way out.
     */
    private boolean state = false;

    /**
     * False while the user is dragging (scroll state 1 is ViewPager's dragging state) and true
     * otherwise; onPageScrolled also sets it once it fires the exit, so the exit runs at most once
     * per drag.
     */
    private boolean isDown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide);
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

        // Builds exactly four pages with ids 0 to 3 and one guide drawable each; the initDots(4)
        // call below must use the same count, or dot indexes and page positions drift apart.
        for (int i = 0; i < 4; i++) {
            LinearLayout rl = new LinearLayout(this);
            rl.setId(i);
            if (i == 0) {
                rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.guide_1));
            } else if (i == 1) {
                rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.guide_2));
            } else if (i == 2) {
                rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.guide_3));
            } else if (i == 3) {
                rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.guide_4));
            }
            rl.setLayoutParams(mParams);
            viewList.add(rl);
        }
        ViewPager adPager = (ViewPager) findViewById(R.id.ad_pager);

        adPager.setOnPageChangeListener(this);

        adPager.setAdapter(pagerAdapter);

        adPager.setCurrentItem(0);

        initDots(4);

        // Help mode is entered only when the extras exist and "help" is true; a missing key reads
        // as false.
        if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean("help")) {
            state = true;
            findViewById(R.id.title).setVisibility(View.VISIBLE);
            Button t_left = (Button) findViewById(R.id.t_left);
            t_left.setVisibility(View.VISIBLE);
            t_left.setOnClickListener(this);
            Button title_tv = (Button) findViewById(R.id.t_center);
            title_tv.setVisibility(View.VISIBLE);
            title_tv.setText(ResourceUtils.getStrResource(getApplicationContext(), R.string.help_lead));
        }

    }

    /**
     * 初始化dots
     */
    private void initDots(int size) {
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mParams.rightMargin = 13;
        mParams.leftMargin = 13;
        mParams.gravity = Gravity.CENTER;
        LinearLayout dotsLinear = (LinearLayout) findViewById(R.id.dotlayout);
        dots = new ImageView[size];
        // Every dot starts enabled and dot_selector draws its state; the one disabled dot marks
        // the current page, and index 0 is disabled to match setCurrentItem(0) and currentIndex =
        // 0.
        for (int i = 0; i < size; i++) {
            ImageView iv = new ImageView(this);
            iv.setBackgroundResource(R.drawable.dot_selector);
            iv.setLayoutParams(mParams);
            dotsLinear.addView(iv);
            dots[i] = iv;
            dots[i].setEnabled(true);
            dots[i].setTag(i);
        }

        // 设置为默认的第一张
        dots[0].setEnabled(false);
    }

    private void setCurDot(int positon, int size) {
        // Returns early when the page did not change, so the current dot is not re-enabled right
        // after being disabled.
        if (currentIndex == positon) {
            return;
        }
        // Example: moving from page 1 to page 2 disables dots[2], re-enables dots[1], then records
        // 2 as currentIndex.
        dots[positon].setEnabled(false);
        dots[currentIndex].setEnabled(true);

        currentIndex = positon;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
        if (arg0 != 1) {
            isDown = true;
        } else {
            isDown = false;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // With four pages the last position is 3. The exit fires only while a drag is in progress
        // (isDown false) and the pager reports position 3. That happens when the user pulls on the
        // last page after it has settled. Arriving there by a fling does not fire it, because that
        // reports a non-dragging state.
        if (!isDown && position == viewList.size() - 1) {
            isDown = true;
            if (!state) {
                // The SMS import runs only when the activity got no extras at all; any extras,
                // even without "help", skip it.
                if (getIntent().getExtras() == null) {
                    SMSHelper.getSMSListByLast(this);
                }
                Intent it;
                it = new Intent(this, BillAllActivity.class);
                it.putExtra("from", "WelcomeActivity");
                it.putExtra("smsAndMail", 1);
                startActivity(it);

                // Finishing the guide keeps Back from returning to it from BillAllActivity.
                finish();
            }
        }
    }

    @Override
    public void onPageSelected(int arg0) {
        setCurDot(arg0, 3);
    }

    /**
     * 每个页面的view数据
     */
    private PagerAdapter pagerAdapter = new PagerAdapter() {
        // Removes the prebuilt page view; any exception is printed and ignored, so a failed
        // removal does not stop the pager.
        @Override
        public void destroyItem(View container, int position, Object object) {
            try {
                ((ViewPager) container).removeView((View) viewList.get(position));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void finishUpdate(View arg0) {
        }

        @Override
        public int getCount() {
            return viewList.size();
        }

        // Attaches the prebuilt page and returns that same view as the page key, which is why
        // isViewFromObject compares by identity.
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView((View) viewList.get(position), 0);
            return viewList.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == (arg1);
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        // Returning null means the adapter adds nothing to saved state, and restoreState
        // correspondingly ignores what it gets.
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }
    };

    @Override
    public void onClick(View v) {
        // The only clickable view registered here is the help-mode back button.
        switch (v.getId()) {
        case R.id.t_left:
            finish();
            break;
        }
    }
}
