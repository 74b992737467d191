/*
 * Bottom-anchored dialog that inflates the layout resource given to its constructor into a
 * full-width view, slides it up from below the screen on show and back down on close. The screen
 * height read in the constructor sets the slide distance. Both dismiss and the dismiss listener
 * call closeDialog, whose animation end performs the real dismissal through myDismiss and then
 * calls an optional CloseDialogListener. Subclasses can reach the inflated view, the context and
 * the height through protected fields.
 */
package cn.pelmevia.cardmanager.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import cn.pelmevia.cardmanager.R;

public class SimpleDialog extends Dialog {

    protected View view;
    protected Context mContext;
    private CloseDialogListener closeDialogListener;
    protected int height;

    public SimpleDialog(Activity context, int resource) {
        super(context, R.style.SimpleDialog);
        mContext = context;

        Window window = this.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = 1024;
        layoutParams.height = 1024;
        // Bottom gravity keeps the view at the lower screen edge, where the upward slide ends.
        this.getWindow().setGravity(Gravity.BOTTOM);

        view = context.getLayoutInflater().inflate(resource, null);

        Display display = getWindow().getWindowManager().getDefaultDisplay();
        height = display.getHeight();

        // The content is as wide as the display and as tall as the inflated layout needs.
        addContentView(view, new ViewGroup.LayoutParams(display.getWidth(),
                ViewGroup.LayoutParams.WRAP_CONTENT));
        this.setOnDismissListener(onDismissListener);
        // A touch outside cancels the dialog, which ends in dismiss and so in the slide-down.
        this.setCanceledOnTouchOutside(true);
    }

    @Override
    public void show() {
        super.show();
        // Starts after super.show so the view is attached; with height = 1920 it rises 1920 px in
        // 500 ms.
        TranslateAnimation ta = new TranslateAnimation(0, 0, height, 0);
        ta.setDuration(500);
        view.startAnimation(ta);
    }

    private OnDismissListener onDismissListener = new OnDismissListener(){

        @Override
        public void onDismiss(DialogInterface arg0) {
            closeDialog();
        }
    };

    public void closeDialog(){
        TranslateAnimation tm = new TranslateAnimation(0, 0, 0, height);
        tm.setDuration(500);
        tm.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // Bypasses the overridden dismiss, which would start the closing animation again.
                myDismiss();
                if(closeDialogListener != null){
                    closeDialogListener.closeDialog();
                }
            }
        });

        view.startAnimation(tm);
    }

    @Override
    public void dismiss() {
        closeDialog();
    }

    private void myDismiss(){
        super.dismiss();
    }

    public CloseDialogListener getCloseDialogListener() {
        return closeDialogListener;
    }

    public void setCloseDialogListener(CloseDialogListener closeDialogListener) {
        this.closeDialogListener = closeDialogListener;
    }

    public interface CloseDialogListener{
        public void closeDialog();
    }
}
