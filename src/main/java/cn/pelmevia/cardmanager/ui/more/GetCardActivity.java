/*
 * Shows a pager of credit card offers and lets the user apply for the card in view. Cards come
 * first from the "creditList" intent extra. After a failed application they are reloaded through
 * fetchCreditList, which posts the new list to showCreditList on the main thread. Applying calls
 * AdviserRequester; a true result opens WebViewActivity with the card's url, title and script. A
 * false result shows a toast and reloads the list. CardPageTransformer scales and shifts
 * neighbouring pages so that several cards show at once, and CardPagerAdapter builds each card
 * page, loading its image with Glide.
 */
package cn.pelmevia.cardmanager.ui.more;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pelmevia.cardmanager.Ka360Exception;
import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.Ka360Toast;
import cn.pelmevia.cardmanager.model.CompanyList;
import cn.pelmevia.cardmanager.model.CreditCard;
import cn.pelmevia.cardmanager.model.CreditCardList;
import cn.pelmevia.cardmanager.listener.ResultCallback;
import cn.pelmevia.cardmanager.net.ApiClient;
import cn.pelmevia.cardmanager.ui.Ka360Activity;
import cn.pelmevia.cardmanager.ui.WebViewActivity;
import cn.pelmevia.cardmanager.ui.loan.adapter.AdviserRequester;
import cn.pelmevia.cardmanager.utils.BitmapUtil;
import cn.pelmevia.cardmanager.util.CacheUtils;
import cn.pelmevia.cardmanager.utils.L;
import cn.pelmevia.cardmanager.utils.ResourceUtils;
import cn.pelmevia.cardmanager.utils.StringUtils;
import cn.pelmevia.cardmanager.utils.ThreadPoolUtils;
import cn.pelmevia.cardmanager.view.RoundImage;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

import java.util.ArrayList;

public class GetCardActivity extends Ka360Activity implements View.OnClickListener {
    private CardPagerAdapter cardAdapter;
    /**
     * Each card's image name is appended to this prefix to form the address Glide loads.
     */
    private String imageBaseUrl = "http://www.cardloan.example/kb_upload/loan/img/";
    /**
     * Screen width in pixels, set in onCreate before initViews, which needs it for the pager
     * padding; card images are also scaled to it.
     */
    private int screenWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backgroundColor = cn.pelmevia.cardmanager.R.color.shen_hui_color;
        setContentView(cn.pelmevia.cardmanager.R.layout.activity_getcard);
        screenWidth = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        initViews();
    }

    /**
     * When the network check passes, it requests page 1 of the company list on a pool thread. On
     * result code 0 it saves the items under "CompList" and logs whether the save succeeded. A
     * Ka360Exception is only printed.
     */
    private void cacheCompanyList() {
        if (!Ka360Helper.checkNetworkInfo(getApplicationContext())) {
            Ka360Toast.toast(GetCardActivity.this, "网络异常", Toast.LENGTH_LONG);
        } else {
            final Handler handler = new Handler();
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        final CompanyList comlist = ApiClient.requestCompanyList(GetCardActivity.this, 1);
                        if (comlist.getResultCode() == 0) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    comlist.getItems();
                                }
                            });
                            L.D("cache", "保存成功了：" + CacheUtils.save(GetCardActivity.this, "CompList", comlist.getItems()));
                        }
                    } catch (Ka360Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void initViews() {
        Button leftBtn = (Button) findViewById(cn.pelmevia.cardmanager.R.id.t_left);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(this);

        Button cetralBtn = (Button) findViewById(cn.pelmevia.cardmanager.R.id.t_center);
        cetralBtn.setText("申请信用卡");

        findViewById(cn.pelmevia.cardmanager.R.id.but_apply).setOnClickListener(this);

        Button rightBtn = (Button) findViewById(cn.pelmevia.cardmanager.R.id.t_right);
        // The right button is resized to wrap its content so that it takes the size of the
        // progress background drawable set below.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rightBtn.getLayoutParams();
        lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setLayoutParams(lp);
        rightBtn.setBackgroundResource(cn.pelmevia.cardmanager.R.drawable.get_card_progerss);
        rightBtn.setOnClickListener(this);

        ViewPager viewPager = (ViewPager) findViewById(cn.pelmevia.cardmanager.R.id.viewpager_getcard);
        // Two pages are kept on each side, matching the transformer's visible range of positions
        // from -2 to 2.
        viewPager.setOffscreenPageLimit(2);
        // Top and bottom padding are negative tenths of the screen width; for example, a 1080 px
        // screen gives -108 px on each edge.
        viewPager.setPadding(0, -screenWidth / 10, 0, -screenWidth / 10);
        ArrayList<CreditCard> creditList = new ArrayList<CreditCard>();
        // Without extras the list stays empty. If extras exist but lack "creditList", the cast
        // result is null, which getCount reports as zero pages.
        if (getIntent().getExtras() != null) {
            creditList = (ArrayList<CreditCard>) getIntent().getSerializableExtra("creditList");
        }
        cardAdapter = new CardPagerAdapter(GetCardActivity.this, creditList);
        viewPager.setAdapter(cardAdapter);
        // The transformer is applied with reversed drawing order, so pages are drawn in reverse
        // order.
        viewPager.setPageTransformer(true, new CardPageTransformer());
    }

    private void applyForCard() {
        if (!Ka360Helper.checkNetworkInfo(getApplicationContext())) {
            Ka360Toast.toast(GetCardActivity.this, "网络不正常", Toast.LENGTH_LONG);
        } else {
            // The card applied for is the one at the pager's current position.
            int position = ((ViewPager) findViewById(cn.pelmevia.cardmanager.R.id.viewpager_getcard)).getCurrentItem();
            // Nothing is applied for when there is no card at the current position.
            if (cardAdapter.getCards() == null || position >= cardAdapter.getCards().size()) {
                return;
            }
            final CreditCard card = cardAdapter.getCards().get(position);
            // The card id is passed with the constant 2 to AdviserRequester; the callback decides
            // between opening the card's web page and reloading.
            new AdviserRequester(this).request(2, card.getId(), new ResultCallback() {
                @Override
                public void onResult(boolean result) {
                    if (result) {
                        Intent intent = new Intent(GetCardActivity.this, WebViewActivity.class);
                        intent.putExtra("url", card.getUrl());
                        intent.putExtra("title", card.getTitle());
                        intent.putExtra("script_body", card.getScript());
                        startActivity(intent);
                    } else {
                        Ka360Toast.toast(GetCardActivity.this, getString(R.string.close_state),Toast.LENGTH_LONG);
                        // A null type is passed, so the reload asks for the list without a card
                        // type.
                        fetchCreditList(null);
                    }
                }
            });
        }
    }


    /**
     * Loads up to 100 cards of the given type. Codes 0 and 5 are both treated as handled, but only
     * 0 updates the list. Any other code is logged as an Ka360Exception.
     */
    private void fetchCreditList(final String type) {
        if (!Ka360Helper.checkNetworkInfo(GetCardActivity.this)) {
            Ka360Toast.toast(GetCardActivity.this,
                    getResources().getString(cn.pelmevia.cardmanager.R.string.findback_modile_notNet), Toast.LENGTH_LONG);
        } else {
            final Handler handler = new Handler();
            ThreadPoolUtils.execute(new Runnable() {

                @Override
                public void run() {
                    try {
                        // This blocks on the pool thread, asking for at most 100 cards of the
                        // given type.
                        final CreditCardList clist = ApiClient.fetchCreditCardList(GetCardActivity.this, type, 100);
                        if (clist.getResultCode() == 0 || clist.getResultCode() == 5) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (clist.getResultCode() == 0) {
                                        showCreditList(clist);
                                        // The list's json is cached under "loancredit", where LoanFragment reads it.
                                        CacheUtils.save(GetCardActivity.this, "loancredit", clist.getRawJson());
                                    }
                                }
                            });
                        } else {
                            throw Ka360Exception.run(new RuntimeException());
                        }
                    } catch (Ka360Exception e) {
                        e.printStackTrace();
                    }
                }

            });
        }
    }

    /**
     * Must run on the main thread because it changes the adapter and notifies the pager;
     * fetchCreditList posts it there.
     */
    private void showCreditList(CreditCardList clist) {
        ArrayList<CreditCard> list = clist.getCreditList();
        // A new adapter is made only when none exists yet.
        if (cardAdapter == null)
            cardAdapter = new CardPagerAdapter(GetCardActivity.this, list);
        // The adapter's card list is replaced and notifyDataSetChanged is called. getItemPosition
        // returns POSITION_NONE, so pages that already exist are rebuilt from the new list.
        cardAdapter.setCards(list);
        cardAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case cn.pelmevia.cardmanager.R.id.t_left:
                finish();
                break;
            case cn.pelmevia.cardmanager.R.id.t_right:
                // The progress screen opens only when a network is available; otherwise a toast is
                // shown.
                if (!Ka360Helper.checkNetworkInfo(getApplicationContext())) {
                    Ka360Toast.toast(GetCardActivity.this, "网络不正常", Toast.LENGTH_LONG);
                } else {
                    startActivity(new Intent(GetCardActivity.this, GetCardProgressActivity.class));
                }
                break;
            case cn.pelmevia.cardmanager.R.id.but_apply:
                applyForCard();
                break;
        }

    }

    /**
     * Position 0 is the centred page and ±1 its neighbours. At 0 the scale is 0.8 with no shift.
     * At 0.5 the scale is 0.8 - 0.05 = 0.75 and the shift is -0.1 × width. At ±1 and out to ±2 the
     * scale is 0.7 and the shift is -0.2 × width × position. Past ±2 the page is made transparent
     * and its scale and shift are left as they were.
     */
    class CardPageTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View page, float position) {
            int pageWidth = page.getWidth();
            int pageHeight = page.getHeight();

            if (position <= -2) { // (-Infinity,-2]
                page.setAlpha(0);
            } else if (position <= -1) { // (-2,-1]
                page.setAlpha(1);
                page.setScaleX(0.7f);
                page.setScaleY(0.7f);
                page.setTranslationX(pageWidth * -0.2f * position);
            } else if (position <= 0) { // (-1,0]
                page.setAlpha(1);
                float scale = 0.8f + 0.1f * position;
                page.setScaleX(scale);
                page.setScaleY(scale);
                page.setTranslationX(pageWidth * -0.2f * position);
            } else if (position <= 1) { // (0,1]
                page.setAlpha(1);
                float scale = 0.8f - 0.1f * position;
                page.setScaleX(scale);
                page.setScaleY(scale);
                page.setTranslationX(pageWidth * -0.2f * position);
            } else if (position <= 2) { // (1,2]
                page.setAlpha(1);
                page.setScaleX(0.7f);
                page.setScaleY(0.7f);
                page.setTranslationX(pageWidth * -0.2f * position);
            } else { // (2,+Infinity)
                page.setAlpha(0);
            }
        }

    }

    /**
     * Pages are inflated fresh from the cards list on each instantiateItem, and every page is
     * rebuilt after a data change.
     */
    class CardPagerAdapter extends PagerAdapter {
        private Context context;
        private ArrayList<CreditCard> cards;

        public CardPagerAdapter(Context context) {
            this.context = context;
        }

        public CardPagerAdapter(Context context, ArrayList<CreditCard> list) {
            this(context);
            cards = list;
        }

        public void setCards(ArrayList<CreditCard> cards) {
            this.cards = cards;
        }

        public ArrayList<CreditCard> getCards() {
            return cards;
        }

        @Override
        public int getCount() {
            return cards == null ? 0 : cards.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every existing page be destroyed and instantiated again,
            // including its image reload, on each notifyDataSetChanged.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // No parent is given, so the inflated root's layout params are not applied; the
            // container supplies its own when the view is added.
            View v = inflater.inflate(R.layout.pager_getcard, null);

            LinearLayout llRoot = (LinearLayout) v.findViewById(R.id.ll_root);
            // Each card gets a fresh rounded background: a radius of 20 dp in pixels repeated
            // eight times, one x and one y radius for each of the four corners.
            GradientDrawable myGrad = new GradientDrawable();
            myGrad.setColor(ResourceUtils.getColor(context, R.color.common_bg));
            float density = Ka360Helper.dip2px(context, 20f);
            myGrad.setCornerRadii(new float[]{density, density, density, density, density, density, density, density});
            llRoot.setBackgroundDrawable(myGrad);

            // With no cards, the page keeps only its rounded background and no text or image.
            if (cards != null && cards.size() > 0) {
                CreditCard card = cards.get(position);

                TextView[] tvTitles = new TextView[3];
                tvTitles[0] = (TextView) v.findViewById(R.id.tv_title_0);
                tvTitles[1] = (TextView) v.findViewById(R.id.tv_title_1);
                tvTitles[2] = (TextView) v.findViewById(R.id.tv_title_2);

                TextView[] tvDescs = new TextView[3];
                tvDescs[0] = (TextView) v.findViewById(R.id.tv_desc_0);
                tvDescs[1] = (TextView) v.findViewById(R.id.tv_desc_1);
                tvDescs[2] = (TextView) v.findViewById(R.id.tv_desc_2);

                // Type 0 shows the three title and description rows, with a fixed first title. Any
                // other type hides every title and the second and third rows, putting the normal
                // description in the first row.
                if (card.getType() == 0) {
                    tvTitles[1].setVisibility(View.VISIBLE);
                    tvTitles[2].setVisibility(View.VISIBLE);
                    tvDescs[1].setVisibility(View.VISIBLE);
                    tvDescs[2].setVisibility(View.VISIBLE);

                    tvTitles[0].setText("专属特权");
                    tvDescs[0].setText(card.getDesc0());
                    tvDescs[1].setText(card.getDesc1());
                    tvDescs[2].setText(card.getDesc2());
                } else {
                    tvTitles[1].setVisibility(View.GONE);
                    tvTitles[2].setVisibility(View.GONE);
                    tvDescs[1].setVisibility(View.GONE);
                    tvDescs[2].setVisibility(View.GONE);
                    tvTitles[0].setVisibility(View.GONE);
                    tvDescs[0].setText(card.getNormalDesc());
                }

                final String image = card.getImage();
                final RoundImage iv = (RoundImage) v.findViewById(R.id.iv_getcard_pager);
                iv.setAngles(new boolean[]{true, true, false, false});
                // An empty image name loads nothing, so the image view keeps its layout default.
                if (StringUtils.isNotEmpty(image)) {
                    Glide.with(context).load(imageBaseUrl + image).into(new GlideDrawableImageViewTarget(iv) {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            // The superclass first sets the drawable, then it is replaced with a
                            // bitmap scaled to the screen width.
                            super.onResourceReady(resource, glideAnimation);
                            Bitmap bm = BitmapUtil.toBitmap(resource);
                            bm = BitmapUtil.scaleToWidth(bm, screenWidth);
                            iv.setImageBitmap(bm);

                        }
                    });
                }
            }

            // The inflated view is added and returned as the page's key, matching isViewFromObject
            // and destroyItem.
            container.addView(v);
            return v;
        }

    }
}
