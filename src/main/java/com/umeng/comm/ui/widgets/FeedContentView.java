/*
 * Renders one feed post as a view: the author's avatar and name, the publish time, the text, the
 * location, an image grid, and like, comment and forward counts. When the post forwards another
 * one, it also shows the source post in a framed block. setFeedItem stores the item in mFeedItem
 * and binds every child view from it, and every click listener reads that same field when it
 * fires. User actions go to two presenters: FeedContentPresenter handles navigation and
 * LikePresenter handles liking. Views are looked up once at construction; the image grid is
 * created lazily from a ViewStub the first time a post with images is shown.
 */
package com.umeng.comm.ui.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.beans.FeedItem;
import com.umeng.comm.core.beans.ImageItem;
import com.umeng.comm.core.beans.ShareContent;
import com.umeng.comm.core.db.ctrl.impl.DatabaseAPI;
import com.umeng.comm.core.imageloader.ImgDisplayOption;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.sdkmanager.ShareSDKManager;
import com.umeng.comm.core.utils.Log;
import com.umeng.comm.core.utils.ResFinder;
import com.umeng.comm.core.utils.TimeUtils;
import com.umeng.comm.ui.R;
import com.umeng.comm.ui.adapters.FeedImageAdapter;
import com.umeng.comm.ui.mvpview.MvpLikeView;
import com.umeng.comm.ui.presenter.impl.FeedContentPresenter;
import com.umeng.comm.ui.presenter.impl.LikePresenter;
import com.umeng.comm.ui.utils.FeedViewRender;
import com.umeng.comm.ui.utils.ViewFinder;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Feed item基本信息显示界面<br/>
 * 包括用户头像，昵称，Feed文本和图片,发布时间，点赞计数，评论计数，转发计数的显示
 */
public class FeedContentView extends RelativeLayout implements MvpLikeView {

    public ImageView mFeedTypeImgView;
    public RoundImageView mProfileImgView;
    public TextView mUserNameTv;
    public TextView mFeedTextTv;
    public TextView mTimeTv;
    public ImageView mLocationImgView;
    public TextView mLocationTv;
    /**
     * Stays null until showImageGridView inflates the stub, so every other use checks for null
     * first.
     */
    public WrapperGridView mImageGv;
    public ViewStub mImageGvViewStub;
    public RelativeLayout mForwardLayout;
    public TextView mForwardTextTv;

    public ImagePressView mShareBtn;
    public TextView mLikeCountTextView;
    public TextView mForwardCountTextView;
    public TextView mCommentCountTextView;

    /**
     * Shared by the binding code and all click listeners; it is replaced on each setFeedItem call,
     * so listeners always act on the item currently shown.
     */
    protected FeedItem mFeedItem;
    Listeners.OnItemViewClickListener<FeedItem> mItemViewClickListener;

    FeedContentPresenter mPresenter;
    LikePresenter mLikePresenter;

    /**
     * Passed along when the avatar is clicked; it is null unless setContainerClass was called.
     */
    String mContainerClzName;

    public FeedContentView(Context context) {
        this(context, null);
    }

    public FeedContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Skips presenter setup and inflation in the layout editor, so the widget can be previewed
        // without a running SDK.
        if (!isInEditMode()) {
            mPresenter = new FeedContentPresenter();
            mPresenter.attach(context);

            mLikePresenter = new LikePresenter(this);
            mLikePresenter.attach(getContext());
            mLikePresenter.setFeedItem(mFeedItem);
            // Must run before initEventHandle, because the listeners are attached to text views
            // that this call looks up.
            inflateFromXML(attrs);
            initEventHandle();
        }
    }

    public void setContainerClass(String clzName) {
        mContainerClzName = clzName;
    }

    /**
     * 设置图片区域的网格视图
     */
    private void setupImageGridView() {
        // A null image list and an empty one are treated alike: both hide the grid.
        if (mFeedItem.getImages() != null && mFeedItem.getImages().size() > 0) {
            showImageGridView();
        } else {
            hideImageGridView();
        }
    }

    public void showImageGridView() {
        mForwardLayout.setVisibility(View.VISIBLE);
        // A ViewStub starts out GONE, and setting it VISIBLE inflates the grid in its place. The
        // stub keeps the VISIBLE state afterwards, so later calls skip inflation and reuse
        // mImageGv.
        if (mImageGvViewStub.getVisibility() == View.GONE) {
            mImageGvViewStub.setVisibility(View.VISIBLE);
            mImageGv = (WrapperGridView) findViewById(ResFinder.getId("umeng_comm_msg_gridview"));
            mImageGv.hasScrollBar = true;
        }
        mImageGv.setBackgroundColor(Color.TRANSPARENT);
        mImageGv.setVisibility(View.VISIBLE);
        // A new adapter is built on every bind, so a reused view never shows the previous post's
        // images.
        FeedImageAdapter adapter = new FeedImageAdapter(getContext(), mFeedItem.getImages());
        mImageGv.setAdapter(adapter);
        mImageGv.updateColumns(3);
        mImageGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the images of whichever item is bound when the click happens.
                mPresenter.jumpToImageBrowser(mFeedItem.getImages(), position);
            }
        });
    }

    private void hideImageGridView() {
        // Nothing to hide if the stub was never inflated; the adapter is emptied so old images
        // don't stay attached.
        if (mImageGv != null) {
            mImageGv.setAdapter(new FeedImageAdapter(getContext(), new LinkedList<>()));
            mImageGv.setVisibility(View.GONE);
        }
    }

    private void inflateFromXML(AttributeSet attrs) {
        int layoutId = 0;
        TypedArray array = null;
        try {
            array = getContext().obtainStyledAttributes(attrs,
                    ResFinder.getStyleableArrts("FeedContentView"));
            // Index 0 of the styleable array is read as the detail-page flag. Without the
            // attribute it defaults to false and the normal list layout is used.
            boolean isDetails = array.getBoolean(0, false);
            // 适应Feed内容详情页面的布局和普通Feed item的布局
            layoutId = isDetails ? ResFinder
                    .getLayout("umeng_comm_feed_detail_content_layout") : ResFinder
                    .getLayout("umeng_comm_feed_content_layout");
        } finally {
            // Recycling in finally returns the TypedArray even if the lookup throws.
            if (array != null)
                array.recycle();
        }
        LayoutInflater.from(getContext()).inflate(layoutId, this);
        int feedTypeIconId = ResFinder.getId("feed_type_img_btn");
        int profileImgViewId = ResFinder.getId("user_portrait_img_btn");
        int userNameId = ResFinder.getId("umeng_comm_msg_user_name");
        int feedTextId = ResFinder.getId("umeng_comm_msg_text");
        int timeId = ResFinder.getId("umeng_comm_msg_time_tv");
        int locImgId = ResFinder.getId("umeng_comm_msg_location");
        int locTextId = ResFinder.getId("umeng_comm_msg_location_text");
        int imgGvStubId = ResFinder.getId("umeng_comm_msg_images_gv_viewstub");
        int forwardLayoutId = ResFinder.getId("forward_image_gv_layout");
        int forwardTextId = ResFinder.getId("forard_text_tv");

        ViewFinder viewFinder = new ViewFinder(this);
        mFeedTypeImgView = (ImageView) viewFinder.findViewById(feedTypeIconId);
        mProfileImgView = (RoundImageView) viewFinder.findViewById(profileImgViewId);
        mUserNameTv = (TextView) viewFinder.findViewById(userNameId);
        mFeedTextTv = (TextView) viewFinder.findViewById(feedTextId);
        mTimeTv = (TextView) viewFinder.findViewById(timeId);
        mLocationImgView = (ImageView) viewFinder.findViewById(locImgId);
        mLocationTv = (TextView) viewFinder.findViewById(locTextId);
        mImageGvViewStub = (ViewStub) viewFinder.findViewById(imgGvStubId);
        mForwardLayout = (RelativeLayout) viewFinder.findViewById(forwardLayoutId);
        mForwardTextTv = (TextView) viewFinder.findViewById(forwardTextId);

        mShareBtn = (ImagePressView) viewFinder.findViewById(ResFinder.getId("umeng_comm_dialog_btn"));
        // setCompoundDrawables draws a drawable only within its own bounds, so each icon below is
        // given the same explicit width and height before it is placed on the left of its counter.
        int tvImageHeight = (int) ResFinder.getDimen("tv_image_height");
        int tvImageWidth = (int) ResFinder.getDimen("tv_image_width");

        mLikeCountTextView = (TextView) viewFinder.findViewById(ResFinder.getId("umeng_comm_like_tv"));
        Drawable drawableTopLike = getResources().getDrawable(R.drawable.umeng_comm_like_bt);
        drawableTopLike.setBounds(0, 0, tvImageWidth, tvImageHeight);
        mLikeCountTextView.setCompoundDrawables(drawableTopLike, null, null, null);

        mForwardCountTextView = (TextView) viewFinder.findViewById(ResFinder.getId("umeng_comm_forward_tv"));
        Drawable drawableForw = getResources().getDrawable(R.drawable.umeng_comm_forward_bt);
        drawableForw.setBounds(0, 0, tvImageWidth, tvImageHeight);
        mForwardCountTextView.setCompoundDrawables(drawableForw, null, null, null);

        mCommentCountTextView = (TextView) viewFinder
                .findViewById(ResFinder.getId("umeng_comm_comment_tv"));
        Drawable drawableComm = getResources().getDrawable(R.drawable.umeng_comm_comment);
        drawableComm.setBounds(0, 0, tvImageWidth, tvImageHeight);
        mCommentCountTextView.setCompoundDrawables(drawableComm, null, null, null);

    }

    private void initEventHandle() {

        mLikeCountTextView.setOnClickListener(new Listeners.LoginOnViewClickListener() {
            @Override
            protected void doAfterLogin(View v) {
                clickAnima(mLikeCountTextView);
                mLikePresenter.setFeedItem(mFeedItem);
                // The current like state picks the request: a liked post is unliked and an unliked
                // one is liked. The presenter is given the current item first, so the request
                // targets the post shown now.
                if (mFeedItem.isLiked) {
                    mLikePresenter.postUnlike(mFeedItem.id);
                } else {
                    mLikePresenter.postLike(mFeedItem.id);
                }
            }
        });

        mForwardCountTextView.setOnClickListener(new Listeners.LoginOnViewClickListener() {

            @Override
            protected void doAfterLogin(View v) {
                clickAnima(mLikeCountTextView);
                mPresenter.gotoForwardActivity(mFeedItem);
            }
        });
    }

    /**
     * 评论和点赞的动画，文字放大效果
     */
    final void clickAnima(View view) {
        // The pivot defaults to the top-left corner, so the view grows 10% toward the right and
        // bottom over 100 ms. Without fill-after it then snaps back to full size.
        ScaleAnimation anima = new ScaleAnimation(1f, 1.1f, 1f, 1.1f);
        anima.setDuration(100);
        view.startAnimation(anima);
    }

    public void setShareActivity(final Activity activity) {
        mShareBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                shareToSns(activity);
            }
        });
    }

    final void shareToSns(Activity activity) {
        ShareContent content = new ShareContent();
        content.mText = mFeedItem.text;
        List<ImageItem> images = mFeedItem.imageUrls;
        // For a forwarded post, the image and title come from the source post, because the
        // forwarding post's own content may be only a comment.
        if (mFeedItem.sourceFeed != null) {
            images = mFeedItem.sourceFeed.imageUrls;
        }
        if (images.size() > 0) {
            content.mImageItem = images.get(0);
        } else {
            // With no images, a placeholder ImageItem with empty fields is sent rather than null.
            content.mImageItem = new ImageItem("", "", "");
        }
        content.mTargetUrl = mFeedItem.shareLink;
        // Falls back to the source post's link only when the post's own link is empty.
        if (TextUtils.isEmpty(content.mTargetUrl) && mFeedItem.sourceFeed != null) {
            content.mTargetUrl = mFeedItem.sourceFeed.shareLink;
        }
        content.mFeedId = mFeedItem.id;
        // if the feed item is forward feed item, the shared title is source feed content;
        // else feed content is shared title
        content.mTitle = (mFeedItem.sourceFeed == null) ? mFeedItem.text
                : mFeedItem.sourceFeed.text;
        ShareSDKManager.getInstance().getCurrentSDK().share(activity, content);
    }

    /**
     * mFeedItem的基本字段，如果有转发，绑定转发的数据
     */
    protected void bindFeedItemData(FeedItem feeditem) {
        // An item without an id leaves the view unchanged and still showing its previous content.
        if (TextUtils.isEmpty(feeditem.id)) {
            return;
        }
        // setBaseFeeditemInfo runs first, so the forward branch below can override it; for
        // example, it hides the location views that the base step may have shown.
        setBaseFeeditemInfo(feeditem);

        // 显示或隐藏图片网格
        setupImageGridView();

        // feed是转发的类型
        if (feeditem.sourceFeed != null) {
            setForwardViewVisibility(feeditem);
            setForwardItemData(feeditem);
        } else {
            setCommFeedViewVisibility(feeditem);
        }

        // The counts are turned into strings because TextView.setText(int) would treat a number as
        // a string resource id.
        mLikeCountTextView.setText(mFeedItem.likeCount + "");
        mCommentCountTextView.setText(mFeedItem.commentCount + "");
        mForwardCountTextView.setText(mFeedItem.forwardCount + "");
        // Re-applies the liked or unliked icon so it matches the newly bound item.
        like(mFeedItem.isLiked);
    }

    private void setCommFeedViewVisibility(FeedItem feeditem) {
        // Undoes the background, padding and forward text that setForwardViewVisibility may have
        // set when this same view last showed a forwarded post.
        mForwardLayout.setBackgroundColor(Color.TRANSPARENT);
        mForwardLayout.setPadding(0, 0, 0, 0);
        if (mImageGv != null) {
            mImageGv.setPadding(0, 0, 0, 0);
        }
        mForwardTextTv.setVisibility(View.GONE);
        mTimeTv.setVisibility(View.VISIBLE);
        mUserNameTv.setVisibility(View.VISIBLE);
        mProfileImgView.setVisibility(View.VISIBLE);
    }

    private void setForwardItemData(FeedItem feeditem) {
        atOriginFeedCreator(feeditem.sourceFeed);
        // A source post counts as deleted when its status is 2 or higher, or when it has no
        // publish time.
        if (feeditem.sourceFeed.status >= 2 || isDeleted(feeditem.sourceFeed)) {
            mForwardTextTv.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
            mForwardTextTv.setText(ResFinder.getString("umeng_comm_feed_deleted"));
            // 原始Feed被删除，隐藏ImageGridView
            if (mImageGv != null) {
                mImageGv.setVisibility(View.GONE);
            }
            // 删除转发的被删除的Feed
            deleteInvalidateFeed(feeditem.sourceFeed);
        } else {
            mForwardTextTv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            // A live source post is shown left-aligned, with its text rendered by FeedViewRender.
            FeedViewRender.parseTopicsAndFriends(mForwardTextTv, feeditem.sourceFeed);
            if (mImageGv != null) {
                mImageGv.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 如果feed是被删除或者出现异常, 则从数据库删除这条feed
     */
    protected void deleteInvalidateFeed(FeedItem feeditem) {
        DatabaseAPI.getInstance().getFeedDBAPI().deleteFeedFromDB(feeditem.id);
    }

    /**
     * 设置被转发的FeedCreator Name
     */
    protected void atOriginFeedCreator(FeedItem forwardFeedItem) {
        // Prefixes the source post's text with "@name: " and adds its creator to atFriends. For
        // example, creator "abc" with text "hi" becomes "@abc: hi".
        String feedText = forwardFeedItem.text;
        String atName = "@" + forwardFeedItem.creator.name + ": ";
        // The method changes the source item itself, so this check keeps a second bind from adding
        // the prefix and the friend twice.
        if (!feedText.contains(atName)) {
            forwardFeedItem.text = atName + feedText;
            forwardFeedItem.atFriends.add(forwardFeedItem.creator);
        }
    }

    /**
     * 判断Feed是否被删除
     */
    private boolean isDeleted(FeedItem feedItem) {
        // An empty publish time is taken as the sign of a deleted post.
        return TextUtils.isEmpty(feedItem.publishTime);
    }

    private void setForwardViewVisibility(FeedItem feeditem) {
        mForwardLayout.setVisibility(View.VISIBLE);
        mForwardLayout.setPadding(10, 10, 10, 10);
        // Clicks on either the frame or the forwarded text open the original post of the currently
        // bound item.
        mForwardLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mPresenter.clickOriginFeedItem(mFeedItem);
            }
        });
        if (mImageGv != null) {
            mImageGv.setPadding(10, 2, 10, 10);
        }
        // setBackgroundDrawable is the API-level-compatible form of setBackground.
        mForwardLayout.setBackgroundDrawable(ResFinder.getDrawable("umeng_comm_forward_bg"));
        mForwardTextTv.setVisibility(View.VISIBLE);
        mForwardTextTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mPresenter.clickOriginFeedItem(mFeedItem);
            }
        });
        // Forwarded posts never show a location, even if setBaseFeeditemInfo just made it visible.
        mLocationImgView.setVisibility(View.GONE);
        mLocationTv.setVisibility(View.GONE);
    }

    private void setBaseFeeditemInfo(FeedItem feeditem) {
        setTypeIcon(feeditem);

        setupUserIcon(mProfileImgView, feeditem.creator);
        mUserNameTv.setText(feeditem.creator.name);
        // 设置Feed发布的时间
        Date date = new Date(Long.parseLong(feeditem.publishTime));
        mTimeTv.setText(TimeUtils.format(date));

        // 设置FeedItem的文本内容
        FeedViewRender.parseTopicsAndFriends(mFeedTextTv, feeditem);
        // 设置Location相关信息
        if (TextUtils.isEmpty(feeditem.locationAddr)) {
            mLocationTv.setVisibility(View.GONE);
            mLocationImgView.setVisibility(View.GONE);
        } else {

            Log.e("", "### feed 内容 : " + feeditem.text + ", 地址 : " + feeditem.locationAddr);
            mLocationTv.setText(feeditem.locationAddr);
            mLocationTv.setVisibility(View.VISIBLE);
            mLocationImgView.setVisibility(View.VISIBLE);
        }

        // 正文内容为空的时候，则隐藏TextView控件
        if (TextUtils.isEmpty(feeditem.text)) {
            mFeedTextTv.setVisibility(View.GONE);
        } else {
            mFeedTextTv.setVisibility(View.VISIBLE);
            // 添加点击事件监听器
            mFeedTextTv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 回调完成点击事件的处理
                    mPresenter.clickFeedItem();
                }
            });
        }
    }

    /**
     * 设置FeedItem的类型Icon
     */
    private void setTypeIcon(FeedItem feeditem) {
        // Type 1 gets the announcement icon. Any other type sets the icon INVISIBLE, not GONE, so
        // the header layout keeps its space.
        if (feeditem.type == 1) { // 公告
            Drawable typeDrawable = ResFinder.getDrawable("umeng_comm_announce");
            mFeedTypeImgView.setVisibility(View.VISIBLE);
            mFeedTypeImgView.setImageDrawable(typeDrawable);
        } else {
            mFeedTypeImgView.setVisibility(View.INVISIBLE);
        }
    }

    private void setupUserIcon(NetworkImageView iconImgView, final CommUser user) {
        // With a missing user or view, nothing is set, so a reused avatar keeps its previous image
        // and listener.
        if (user == null || iconImgView == null) {
            return;
        }

        // The display option, chosen by gender, sets how the avatar image is displayed while the
        // image at iconUrl loads.
        ImgDisplayOption option = ImgDisplayOption.getOptionByGender(user.gender);
        iconImgView.setImageUrl(user.iconUrl, option);
        // 设置头像的点击事件监听器
        iconImgView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the container class name set by setContainerClass along with the user.
                mPresenter.gotoUserInfoActivity(user, mContainerClzName);
            }
        });
    }

    public void setFeedItem(FeedItem feedItem) {
        // Assigns the field before binding, because setupImageGridView and the listeners read
        // mFeedItem, not the argument.
        mFeedItem = feedItem;
        mPresenter.setFeedItem(mFeedItem);
        bindFeedItemData(mFeedItem);
    }

    public FeedItem getFeedItem() {
        return mFeedItem;
    }

    public void hideActionButtons() {
        // Hides all three counters at once; nothing in this class shows them again.
        mLikeCountTextView.setVisibility(View.GONE);
        mCommentCountTextView.setVisibility(View.GONE);
        mForwardCountTextView.setVisibility(View.GONE);
    }

    public void setOnItemViewClickListener(final int position,
            Listeners.OnItemViewClickListener<FeedItem> listener) {
        mItemViewClickListener = listener;
        // position is captured when the listener is set, so a reused view needs this method called
        // again for each new position.
        mCommentCountTextView.setOnClickListener(new Listeners.LoginOnViewClickListener() {

            @Override
            protected void doAfterLogin(View v) {
                clickAnima(mCommentCountTextView);
                // Without a listener, a comment click only plays the scale animation.
                if (mItemViewClickListener != null) {
                    mItemViewClickListener.onItemClick(position, mFeedItem);
                }
            }
        });
    }

    public void setOnUpdateListener(Listeners.OnResultListener listener) {
        // Hands the listener to the like presenter.
        mLikePresenter.setResultListener(listener);
    }

    @Override
    public void like(boolean isLiked) {
        // The icon size is looked up again on every call, so the swapped icon matches the size set
        // at inflation.
        int tvImageHeight = (int) ResFinder.getDimen("tv_image_height");
        int tvImageWidth = (int) ResFinder.getDimen("tv_image_width");

        // Writes the new state into the bound item, so the next like click sends the opposite
        // request.
        mFeedItem.isLiked = isLiked;
        Drawable drawableTopLike;
        if (mFeedItem.isLiked) {
            // The pressed drawable marks a liked post and the normal drawable an unliked one; each
            // replaces the icon that was set at inflation.
            drawableTopLike = getResources().getDrawable(R.drawable.umeng_comm_like_pressed);
        } else {
            drawableTopLike = getResources().getDrawable(R.drawable.umeng_comm_like_normal);
        }
        drawableTopLike.setBounds(0, 0, tvImageWidth, tvImageHeight);
        mLikeCountTextView.setCompoundDrawables(drawableTopLike, null, null, null);
    }

    @Override
    public void updateLikeView(String likeUser) {

    }
}
