/*
 * Shows per-bank transfer instructions. A fixed list of name and asset-key pairs fills a drop-down
 * ListView, and the first pair sets the initial tab label and page. Tapping the tab label or its
 * container opens or closes the drop-down, and tapping the backdrop closes it. Picking a row
 * closes the drop-down, shows that bank's name in the tab and loads its HTML asset into the
 * WebView. Pages reach back into the activity only through the registered script bridge, which
 * opens an image in a zoom screen.
 */
package cn.pelmevia.cardmanager.ui.server;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.ui.Ka360Activity;
import cn.pelmevia.cardmanager.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * @函数功能: 各银行转账说明
 */
public class SoWhatTransferActivity extends Ka360Activity implements OnClickListener {
    /**
     * Base URL given to loadDataWithBaseURL, so relative style and image references inside the
     * asset HTML resolve against it rather than failing.
     */
    private static final String SERVER_RESOURCE_URL="http://www.cardapp.example/styles/"; // 设置加载资源
    
    private RelativeLayout dialog_rl;
    private TextView tab_tv;
    private LinearLayout tab_linear;
    private ImageView tab_curr;
    private WebView mWebView;
    private ListView listview;
    
    //下拉框展示和隐藏动画
    private TranslateAnimation showAnim;
    private TranslateAnimation hiddenAnim;
    private Handler mHandler = new Handler();
    /**
     * Each entry holds [0], the name shown in the tab and list rows, and [1], the asset file stem;
     * for example "b_zg" becomes "transfer/b_zg.html".
     */
    private List<String[]> datas = new ArrayList<String[]>();
    /**
     * Milliseconds shared by both slide animations and by the delay in hiddenDialog, so the panel
     * goes GONE only when the slide-out ends.
     */
    private int duration = 500;
    
    /**
     * The list is filled in the constructor, so it is ready before init reads index 0; insertion
     * order is the row order of the drop-down.
     */
    public SoWhatTransferActivity(){
        datas.add(new String[]{"中国银行","b_zg"});
        datas.add(new String[]{"农业银行","b_ny"});
        datas.add(new String[]{"工商银行","b_gs"});
        datas.add(new String[]{"建设银行","b_js"});
        datas.add(new String[]{"交通银行","b_jt"});
        datas.add(new String[]{"邮储银行","b_yc"});
        datas.add(new String[]{"中信银行","b_zx"});
        datas.add(new String[]{"光大银行","b_gd"});
        datas.add(new String[]{"浦发银行","b_pf"});
        datas.add(new String[]{"平安银行","b_pa"});
        datas.add(new String[]{"北京银行","b_bj"});
        datas.add(new String[]{"上海银行","b_sh"});
        datas.add(new String[]{"兴业银行","b_xy"});
        datas.add(new String[]{"贵阳银行","b_gy"});
    }
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.server_sowhattransfer);
		
		Button t_left = (Button)findViewById(R.id.t_left);
		t_left.setVisibility(View.VISIBLE);
		t_left.setOnClickListener(this);
		
		Button t_center = (Button)findViewById(R.id.t_center);
		t_center.setVisibility(View.VISIBLE);
		t_center.setText(R.string.transfer_sowhat);
		
		// Runs after setContentView because init looks up views from this layout.
		init();
	}
	
	@SuppressLint("JavascriptInterface")
    private void init() {
	    tab_tv = (TextView) findViewById(R.id.tab_tv);
	    tab_tv.setOnClickListener(this);
	    tab_tv.setText(datas.get(0)[0]);

	    tab_linear = (LinearLayout) findViewById(R.id.tab_linear);
	    tab_linear.setOnClickListener(this);

	    tab_curr = (ImageView) findViewById(R.id.tab_curr);

	    mWebView = (WebView) findViewById(R.id.mWebView);
	    mWebView.getSettings().setJavaScriptEnabled(true);
	    // Page script calls openImage on the object named "imgListner"; it must be registered
	    // before the first page loads.
	    mWebView.addJavascriptInterface(new JavascriptInterface(), "imgListner");   //注册点击监听
	    // Loads the first entry's page so the WebView content matches the tab label set above
	    // instead of starting blank.
	    loadWebData(datas.get(0)[1]);

	    dialog_rl = (RelativeLayout) findViewById(R.id.dialog_rl);
	    dialog_rl.setBackgroundColor(getResources().getColor(R.color.transColor));
	    dialog_rl.setOnClickListener(this);
	    // Keeps the list at the top of the panel, which is where the slide animations start and
	    // end.
	    dialog_rl.setGravity(Gravity.TOP);

	    listview = (ListView) findViewById(R.id.listview);
	    listview.setAdapter(new PopAdapter());
	    Ka360Helper.setListViewHeightBasedOnChildren(listview);
	    listview.setOnItemClickListener(itemClickListener);

	    // The Y offset runs from -480 to 0 pixels, so the list starts 480 px above its place and
	    // slides down; hiddenAnim does the reverse.
	    showAnim = new TranslateAnimation(0, 0, -480, 0);
	    hiddenAnim = new TranslateAnimation(0, 0, 0, -480);
	    showAnim.setDuration(duration);
	    hiddenAnim.setDuration(duration);
    }
	
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.t_left) {
            finish();
        } else if (v.getId() == R.id.tab_tv || v.getId() == R.id.tab_linear) {
            // The backdrop's visibility is the only open/closed state: GONE means closed, so the
            // next tap opens it.
            if (dialog_rl.getVisibility() == View.GONE) {
                showDialog();
            } else {
                hiddenDialog();
            }
        } else if (v.getId() == R.id.dialog_rl) {
            hiddenDialog();
        }
    }
    
    
    /**
     * 加载Assets中的数据
     * @param fileName 资源文件名
     */
    private void loadWebData(String fileName){
        try {
            // Builds "transfer/<stem>.html" from the key. On IOException, such as a missing asset,
            // the trace is printed and the WebView keeps its previous page.
            InputStream inputStream = getResources().getAssets().open("transfer/"+fileName+".html");
            String dataString = StringUtils.convertStreamToString(inputStream);
            // Passes null as the history URL, so no extra history entry URL is recorded for the
            // loaded data.
            mWebView.loadDataWithBaseURL(SERVER_RESOURCE_URL, dataString, "text/html", "utf-8", null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
	
    
    private void showDialog() {
        dialog_rl.setVisibility(View.VISIBLE);
        tab_tv.setTextColor(getResources().getColor(R.color.sharese));
        tab_curr.setImageResource(R.drawable.title_curr_up_kb);
        // The panel is made visible before the animation starts; otherwise the slide-in would run
        // on a hidden view.
        listview.startAnimation(showAnim);
    }

    private void hiddenDialog() {
        // Starts the slide-out first and delays hiding by the same duration; setting GONE at once
        // would cut the animation off. Two quick calls post two runnables, and both set the same
        // closed state.
        listview.startAnimation(hiddenAnim);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog_rl.setVisibility(View.GONE);
                tab_tv.setTextColor(getResources().getColor(R.color.black));
                tab_curr.setImageResource(R.drawable.title_curr_kb);
            }
        }, duration);
    }
	
    /**
     * Adapter over datas, whose getItem returns the entry's String array itself; the item listener
     * relies on that.
     */
    private final class PopAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewholder = null;
            if (convertView == null) {
                viewholder = new ViewHolder();
                convertView = LayoutInflater.from(SoWhatTransferActivity.this).inflate(R.layout.item_homemenuview, null);
                viewholder.groupItem = (TextView) convertView.findViewById(R.id.textViews);
                convertView.setTag(viewholder);
            } else {
                viewholder = (ViewHolder) convertView.getTag();
            }

            viewholder.groupItem.setText(datas.get(position)[0]);
            // Picks a background by row position. With 14 entries, row 0 gets the top shape, row
            // 13 the bottom shape and rows 1 to 12 the middle shape; a single entry would get the
            // top shape.
            if (position == 0) {
                convertView.setBackgroundResource(R.drawable.set_top_c);
            } else if (position == datas.size() - 1) {
                convertView.setBackgroundResource(R.drawable.set_bottom_c);
            } else {
                convertView.setBackgroundResource(R.drawable.set_mid_c);
            }
            return convertView;
        }
        private class ViewHolder {
            TextView groupItem;
        }
    }
    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only starts the slide-out; the label and page below change at once while the panel
            // is still moving.
            hiddenDialog();
            /**
             * string[0]名称
             * string[1]页面文件名
             */
            String[] strs = (String[]) parent.getItemAtPosition(position);
            // The array comes from PopAdapter.getItem, so it is the same datas entry that was
            // tapped.
            tab_tv.setText(strs[0]);
            
            loadWebData(strs[1]);
        }
    };
    
    /**
     * Bridge object exposed to page script; openImage passes the image source as the "img_url"
     * extra to ImageZoomDialog.
     */
    final class JavascriptInterface {
        public void openImage(String src){
            Intent intent = new Intent();
            intent.setClass(SoWhatTransferActivity.this, ImageZoomDialog.class);
            intent.putExtra("img_url", src);
            startActivity(intent);
        }
    }

}
