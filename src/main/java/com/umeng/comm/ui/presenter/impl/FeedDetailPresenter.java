/*
 * Runs the detail screen for one FeedItem. It merges likes and comments from the local database
 * and from the server into that item's own lists, then tells the like and comment views to redraw.
 * Posting comments, clicking comment items, liking and unliking are passed to a CommentPresenter
 * and a LikePresenter that setFeedItem keeps pointed at the same item. attach must run before
 * loading so the sub-presenters get the context. mFeedItem must be non-null before any load, since
 * every callback reads its id, likes or comments.
 */
package com.umeng.comm.ui.presenter.impl;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.beans.Comment;
import com.umeng.comm.core.beans.FeedItem;
import com.umeng.comm.core.beans.Like;
import com.umeng.comm.core.listeners.Listeners.SimpleFetchListener;
import com.umeng.comm.core.nets.responses.CommentResponse;
import com.umeng.comm.core.nets.responses.LikesResponse;
import com.umeng.comm.core.utils.CommonUtils;
import com.umeng.comm.core.utils.Log;
import com.umeng.comm.core.utils.ToastMsg;
import com.umeng.comm.ui.mvpview.MvpCommentView;
import com.umeng.comm.ui.mvpview.MvpFeedDetailView;
import com.umeng.comm.ui.mvpview.MvpLikeView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Feed详情
 */
public class FeedDetailPresenter extends BaseFeedPresenter {

    MvpFeedDetailView mDetailView;
    MvpLikeView mLikeView;
    MvpCommentView mCommentView;
    FeedItem mFeedItem;
    
    CommentPresenter mCommentPresenter;
    LikePresenter mLikePresenter;

    public void setDetailView(MvpFeedDetailView detailView) {
        this.mDetailView = detailView;
    }

    public FeedDetailPresenter(Context context, MvpFeedDetailView detailView, MvpLikeView likeView,
            MvpCommentView commentView) {
        // The item starts as null here, so setFeedItem must be called before any load method runs.
        this(detailView, likeView, commentView, null);
    }

    public FeedDetailPresenter(MvpFeedDetailView detailView, final MvpLikeView likeView,
            final MvpCommentView commentView, FeedItem item) {
        mDetailView = detailView;
        mLikeView = likeView;
        mCommentView = commentView;
        mFeedItem = item;
        // CommentPresenter gets the item as it is now; setFeedItem later hands it the new one.
        mCommentPresenter = new CommentPresenter(commentView, mFeedItem);
        mLikePresenter = new LikePresenter(likeView);
        
    }

    @Override
    public void attach(Context context){
        super.attach(context);
        mCommentPresenter.attach(context);
        mLikePresenter.attach(context);
    }

    public void setFeedItem(FeedItem feedItem) {
        mFeedItem = feedItem;
        mCommentPresenter.setFeedItem(mFeedItem);
        mLikePresenter.setFeedItem(mFeedItem);
    }

    @Override
    public void loadDataFromDB() {
        loadCommentsFromDB();
        loadLikesFromDB();
    }

    @Override
    public void loadDataFromServer() {
        loadLikesFromServer();
        loadCommentsFromServer();
    }

    private void loadLikesFromDB() {
        SimpleFetchListener<List<Like>> listener = new SimpleFetchListener<List<Like>>() {

            @Override
            public void onComplete(List<Like> response) {
                // removeAll drops entries already held (by equals), so repeated loads add no
                // duplicates. For example, if the item holds 3 likes and the DB returns 5 that
                // include those 3, only 2 are appended.
                response.removeAll(mFeedItem.likes);
                mFeedItem.likes.addAll(response);
                // Null is passed because DB results carry no next-page URL.
                mLikeView.updateLikeView(null);
            }
        };
        mDatabaseAPI.getLikeDBAPI().loadLikesFromDB(mFeedItem, listener);
    }

    /**
     * 加载赞列表的数据
     */
    private void loadLikesFromServer() {
        mCommunitySDK.fetchFeedLikes(mFeedItem.id, new SimpleFetchListener<LikesResponse>() {

            @Override
            public void onComplete(LikesResponse response) {
                // On a nonzero errCode the item and the view are left unchanged.
                if (response.errCode == 0) {
                    List<Like> likes = response.result;
                    likes.removeAll(mFeedItem.likes);
                    mFeedItem.likes.addAll(likes);
                    mLikeView.updateLikeView(response.nextPageUrl);
                    // Only the likes that were new after removeAll reach saveLikesToDB, which
                    // writes nothing when that list is empty.
                    saveLikesToDB(likes);
                }
            }

        });
    }

    /**
     * 从本地的DB中加载评论列表，并将评论加入的mFeedItem的评论列表中，刷新UI
     */
    private void loadCommentsFromDB() {
        mDatabaseAPI.getCommentAPI().loadCommentsFromDB(mFeedItem.id,
                new SimpleFetchListener<List<Comment>>() {
                    @Override
                    public void onComplete(List<Comment> response) {
                        response.removeAll(mFeedItem.comments);
                        mFeedItem.comments.addAll(response);
                        // The count is derived from the list size only while it is still zero, so
                        // a count that was already set is kept.
                        if (mFeedItem.commentCount == 0) {
                            mFeedItem.commentCount = mFeedItem.comments.size();
                        }
                        // Sorting after the merge orders the comments oldest first by createTime.
                        Collections.sort(mFeedItem.comments, mComparator);
                        mCommentView.updateCommentView();
                    }
                });
    }

    protected Comparator<Comment> mComparator = new Comparator<Comment>() {
        @Override
        public int compare(Comment left, Comment right) {
            // A null on either side sorts as smaller, whatever the other value is.
            if (left == null || right == null) {
                return -1;
            }
            return left.createTime.compareTo(right.createTime);
        }
    };

    /**
     * 将mFeedItem的评论信息保存到本地的DB中
     */
    final void saveCommentsToDB(List<Comment> comments) {
        if (!CommonUtils.isListEmpty(comments)) {
            // The list is only checked for emptiness. The feed row is saved first, then the item's
            // whole comment list is written.
            mDatabaseAPI.getFeedDBAPI().saveFeedToDB(mFeedItem);
            mDatabaseAPI.getCommentAPI().saveCommentsToDB(mFeedItem);
        }
    }

    /**
     * 发表新评论
     */
    public void postComment(String content, CommUser replyUser) {
        mCommentPresenter.postComment(content, replyUser);
    }
    
    public void clickCommentItem(int position, Comment comment){
        mCommentPresenter.clickCommentItem(position, comment);
    }
    
    public void postLike(String id){
        mLikePresenter.postLike(id);
    }
    
    public void postUnlike(String id){
        mLikePresenter.postUnlike(id);
    }

    /**
     * 将mFeedItem的赞信息保存到本地的DB中
     */
    final void saveLikesToDB(List<Like> likes) {
        if (!CommonUtils.isListEmpty(likes)) {
            // Same pattern as for comments: the feed row first, then every like held by mFeedItem.
            mDatabaseAPI.getFeedDBAPI().saveFeedToDB(mFeedItem);
            mDatabaseAPI.getLikeDBAPI().saveLikesToDB(mFeedItem);
        }
    }
    
    /**
     * Set by parseNextPage from each server page and read by loadMoreComments; an empty value
     * means no further page.
     */
    String mNextPageUrl;
    
    /**
     * 加载评论列表的数据
     */
    private void loadCommentsFromServer() {
        mCommunitySDK.fetchFeedComments(mFeedItem.id, new SimpleFetchListener<CommentResponse>() {

            @Override
            public void onComplete(CommentResponse response) {
                if (response.errCode == 0) {
                    parseNextPage(response.result);
                    Log.d("", "### 评论的数量 ： " + response.result.size());
                    List<Comment> comments = response.result;
                    // comments and response.result are the same list, so after this removeAll it
                    // holds only the new comments. These are what saveCommentsToDB receives below.
                    comments.removeAll(mFeedItem.comments);
                    mFeedItem.comments.addAll(comments);
                    if (mFeedItem.commentCount == 0) {
                        mFeedItem.commentCount = mFeedItem.comments.size();
                    }
                    mCommentView.updateCommentView();
                    saveCommentsToDB(response.result);
                }
            }

        });
    }

    final void parseNextPage(List<Comment> comments) {
        if (comments.size() > 0) {
            // The next-page URL is read from the first comment of the page. An empty page stores
            // an empty string, which ends paging.
            mNextPageUrl = comments.get(0).nextPageUrl;
        } else {
            mNextPageUrl = "";
        }
    }

    /**
     * 加载更多评论
     */
    public void loadMoreComments() {
        // This is also empty before any server fetch has run, so the view is told the fetch
        // failed.
        if (TextUtils.isEmpty(mNextPageUrl)) {
            // 没有更多数据
            mCommentView.onFetchDataFailed();
            return;
        }
        mCommunitySDK.fetchNextPageData(mNextPageUrl, CommentResponse.class,
                new SimpleFetchListener<CommentResponse>() {

                    @Override
                    public void onComplete(CommentResponse response) {
                        if (response.errCode == 0) {
                            parseNextPage(response.result);
                            // Extra pages go straight to the view; they are neither merged into
                            // mFeedItem.comments nor saved to the DB.
                            mCommentView.loadMoreComment(response.result);
                        } else {
                            mCommentView.onFetchDataFailed();
                            // A toast is shown only for a server error code, not for the
                            // no-more-data case above.
                            ToastMsg.showShortMsg(mContext, "请求失败");
                        }
                    }
                });
    }
}
