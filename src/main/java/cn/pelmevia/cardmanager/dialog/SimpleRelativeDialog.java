/*
 * A RelativeLayout overlay, not a Dialog, that holds a ListView and is added to a given parent
 * RelativeLayout when shown and removed when hidden. show adds the overlay, gives the list focus
 * and slides the list down from 480 px above its place; hidden slides it back up and removes the
 * overlay when that animation ends. While the overlay is showing, a tap on its background, the
 * list losing focus or the back key each call hidden. setAdapter must be called before show,
 * because it stores the CloseDialogState that show and hidden both call to report true and false.
 */
package cn.pelmevia.cardmanager.dialog;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.R;

public abstract class SimpleRelativeDialog extends RelativeLayout {

    private CloseDialogState closeDialogState;
    /**
     * Set to true at the start of show and to false at the start of hidden, so a tap or focus loss
     * during the closing slide does not start another hide.
     */
    private boolean isShow = false;
    protected DialogListView mListView;
    protected RelativeLayout mParent;

    public boolean isShow(){
        return isShow;
    }

    public SimpleRelativeDialog(RelativeLayout parent){
        super(parent.getContext());

        this.mParent = parent;
        Context mContext = parent.getContext();
        mListView = new DialogListView(mContext);
        mListView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        mListView.setCacheColorHint(0);
        mListView.setDivider(mContext.getResources().getDrawable(R.color.common_bg));
        mListView.setDividerHeight(3);
        mListView.setVerticalFadingEdgeEnabled(false);
        mListView.setScrollbarFadingEnabled(true);
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setFocusableInTouchMode(true);
        // The overlay fills the parent, so its background click listener catches taps anywhere
        // outside the list.
        setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT));
        setBackgroundColor(mContext.getResources().getColor(R.color.transColor));
        setGravity(Gravity.TOP);
        setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if(isShow){
                    hidden();
                }
            }
        });
        this.addView(mListView);
    }

    public void setAdapter(BaseAdapter adapter,CloseDialogState state){
        mListView.setAdapter(adapter);
        Ka360Helper.setListViewHeightBasedOnChildren(mListView);
        this.closeDialogState = state;
    }

    public void show(){
        //先把视图添加到界面上
        isShow = true;
        // show must not run again until hidden's animation has removed the overlay, because
        // ViewGroup.addView rejects a child that already has a parent.
        mParent.addView(this);
        // Focus goes to the list so its onFocusChanged can hide the overlay when focus moves away
        // and its onKeyDown can receive the back key.
        mListView.requestFocus();
        mListView.setFocusable(true);
        mListView.setLongClickable(true);
        mListView.setFocusableInTouchMode(true);

        // The list starts 480 px above its final top and slides down in 500 ms.
        TranslateAnimation nta = new TranslateAnimation(0, 0, -480, 0);
        nta.setDuration(500);
        mListView.startAnimation(nta);
        closeDialogState.showState(true);
    }

    public void hidden(){
        isShow = false;
        TranslateAnimation nta = new TranslateAnimation(0, 0, 0, -480);
        nta.setDuration(500);
        nta.setAnimationListener(new Animation.AnimationListener(){

            @Override
            public void onAnimationEnd(Animation animation) {
                //釋放掉此View
                mParent.removeView(SimpleRelativeDialog.this);
                // Reported only after the overlay has left the parent, so the listener sees it
                // already removed.
                closeDialogState.showState(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationStart(Animation animation) {}
        });

        mListView.startAnimation(nta);
    }

    public interface CloseDialogState{
        public void showState(boolean isShow);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener){
        mListView.setOnItemClickListener(listener);
    }

    public class DialogListView extends ListView{

        public DialogListView(Context context) {
            super(context);
        }

        @Override
        protected void onFocusChanged(boolean gainFocus, int direction,
                Rect previouslyFocusedRect) {
            // The isShow check stops a second hide while one is already running; the super call
            // still runs so the ListView's own focus handling is kept.
            if(isShow && !gainFocus){
                hidden();
            }
            super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            if(keyCode == KeyEvent.KEYCODE_BACK && isShow){
                hidden();
                // Returning true uses up the back key, so the Activity does not also handle it
                // while the overlay closes.
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }
    }
}
