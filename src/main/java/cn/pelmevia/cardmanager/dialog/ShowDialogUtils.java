/*
 * Shows a list of strings in a panel that slides up from the bottom of the screen, and slides it
 * back down before the dialog is really dismissed. showCommonListDialog stores the strings,
 * inflates the layout, fills the ListView through PopAdapter and starts a 500 ms slide-up. It also
 * sets screenHeight, which closeDialog reuses for the slide-down, so it must run before any close.
 * Every close path goes through closeDialog: a tap on the root view, the dismiss listener and the
 * overridden dismiss. When its animation ends it calls the real Dialog.dismiss and then the
 * optional CloseDialogListener.
 */
package cn.pelmevia.cardmanager.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.R;

/**
 * 弹出框类
 */
public class ShowDialogUtils extends Dialog {
	private Context context;
	private ListView listview;
	/**
	 * Items shown by PopAdapter, assigned in showCommonListDialog; the adapter reads its length
	 * for both the row count and the last-row check.
	 */
	private String[] strs = null;
	private Display display;
	/**
	 * Slide distance in pixels for both animations, taken from the default display's height.
	 */
	private int screenHeight;
	private TranslateAnimation translateAnimation;
	private TranslateAnimation translateAnimationoff;
	/**
	 * Only set by the two-argument constructor; when null, closeDialog just dismisses.
	 */
	private CloseDialogListener closeDialogListener;
	private View stopView ;

	public ShowDialogUtils(Context context) {
		super(context, R.style.transDialog);
		this.context = context;
	}

	public ShowDialogUtils(Context context,CloseDialogListener closeDialogListener) {
		super(context, R.style.transDialog);
		this.context = context;
		this.closeDialogListener = closeDialogListener;
	}

	/**显示提示框*/
	public void showCommonListDialog(final String[] parentStr,final Context context,final AdapterView.OnItemClickListener onItemClickListener) {
		// The context is cast to Activity for its WindowManager and inflater, so any other Context
		// type throws ClassCastException. Window features are requested below before
		// setContentView, as Android requires, so this method is meant to run once per dialog
		// instance.
		strs = parentStr;
		WindowManager windowManager = ((Activity) context).getWindowManager();
		display = windowManager.getDefaultDisplay();
		screenHeight = display.getHeight();
		
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		stopView = ((Activity) context).getLayoutInflater().inflate(R.layout.listview_dialog_utils, null);
		listview = (ListView) stopView.findViewById(R.id.listview);
		listview.setAdapter(new PopAdapter());
		Ka360Helper.setListViewHeightBasedOnChildren(listview);
		
		// Starts the list screenHeight pixels below its resting place and moves it up to offset 0.
		translateAnimation = new TranslateAnimation(0,0,screenHeight,0);
        
		setContentView(stopView, new ViewGroup.LayoutParams(display.getWidth(),ViewGroup.LayoutParams.WRAP_CONTENT));
		translateAnimation.setDuration(500);
		show();
		//显示提示框
		listview.startAnimation(translateAnimation);
		//关闭提示框监听
		setOnDismissListener(onDismissListener);
		//列表点击事件
		listview.setOnItemClickListener(onItemClickListener);
		//点击列表以外地方关闭
		stopView.setOnClickListener(onClickListener);
	}
	
	/**  监听*/
	private DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
			closeDialog();
		}
	};
	
	/**
	 * 单击事件
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			closeDialog();
		}
	};
	
	/**
	 * 关闭提示框
	 */
	public void closeDialog(){
		// Each call builds a new slide-down from offset 0 to screenHeight over 500 ms; the dialog
		// stays visible until the animation ends.
		translateAnimationoff = new TranslateAnimation(0,0,0,screenHeight);
        translateAnimationoff.setDuration(500);
        translateAnimationoff.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {
			}
			@Override
			public void onAnimationEnd(Animation arg0) {
				// The real dismiss runs before the listener, so the listener sees the dialog
				// already gone.
				myDismiss();
				if(closeDialogListener != null){
					closeDialogListener.closeDialog();
				}
				
			}
		});
        listview.startAnimation(translateAnimationoff);
	}
	/**
	 * Routes callers' dismiss through the slide-down animation instead of closing at once.
	 */
	@Override
	public void dismiss() {
		closeDialog();
	}
	/**
	 * Reaches Dialog.dismiss directly, skipping the override above.
	 */
	private void myDismiss() {
		super.dismiss();
	}
	private final class PopAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return strs.length;
		}

		@Override
		public Object getItem(int position) {
			return strs[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewholder = null;
			// A new row is inflated once and its TextView cached in the tag; a recycled row reuses
			// it.
			if (convertView == null) {
				viewholder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_homemenuview, null);
				viewholder.groupItem = (TextView) convertView
						.findViewById(R.id.textViews);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}
			viewholder.groupItem.setText(strs[position]);
			// The background follows the row's place: with three items, rows 0, 1 and 2 get top,
			// mid and bottom. A single item matches position 0 first and gets the top background.
			if(position == 0){
				convertView.setBackgroundResource(R.drawable.set_top_c);
			}else if(position == strs.length-1){
				convertView.setBackgroundResource(R.drawable.set_bottom_c);
			}else{
				convertView.setBackgroundResource(R.drawable.set_mid_c);
			}
			return convertView;
		}
	}

	private class ViewHolder {
		TextView groupItem;
	}
	
	public interface CloseDialogListener {
		void closeDialog();
	}

}
