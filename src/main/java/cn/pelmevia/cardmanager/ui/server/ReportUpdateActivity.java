/*
 * Runs the screen where the user picks bill sources to update (SMS, saved mail accounts and online
 * bank accounts) and then hands that choice to the bill screen. Bank accounts load on a worker
 * thread. Each bank row then walks a numeric state machine: log in (with saved details or through
 * the bank's login page), fetch a code image, send the typed code, and wait for the login result.
 * Worker tasks and push messages report back by row index and session id, and post their UI work
 * to a handler that also holds the per-row timeouts; a push whose session id no longer matches its
 * row is ignored. The report button works once SMS is checked, a mail account is clicked or a bank
 * login succeeds. Leaving by back or data sources releases open bank sessions, while reporting
 * releases only the sessions it does not pass on.
 */
package cn.pelmevia.cardmanager.ui.server;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.pelmevia.cardmanager.Ka360Exception;
import cn.pelmevia.cardmanager.UserSession;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.Ka360Toast;
import cn.pelmevia.cardmanager.adapter.EmailAdapter;
import cn.pelmevia.cardmanager.db.BankManager;
import cn.pelmevia.cardmanager.listener.PushListener;
import cn.pelmevia.cardmanager.model.AccountTaskResult;
import cn.pelmevia.cardmanager.model.BankBill;
import cn.pelmevia.cardmanager.model.BankCardInfo;
import cn.pelmevia.cardmanager.model.BaseMessage;
import cn.pelmevia.cardmanager.bean.BillEmail;
import cn.pelmevia.cardmanager.model.ErrorMessage;
import cn.pelmevia.cardmanager.model.LoginResponse;
import cn.pelmevia.cardmanager.model.PushMessage;
import cn.pelmevia.cardmanager.ui.BillAllNewActivity;
import cn.pelmevia.cardmanager.ui.Ka360Activity;
import cn.pelmevia.cardmanager.net.ApiClient;
import cn.pelmevia.cardmanager.ui.home.EbankLoginActivity;
import cn.pelmevia.cardmanager.ui.home.ReportFlowShowActivity;
import cn.pelmevia.cardmanager.utils.L;
import cn.pelmevia.cardmanager.utils.ResourceUtils;
import cn.pelmevia.cardmanager.utils.StringUtils;
import cn.pelmevia.cardmanager.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Clicks on the top bar, the report button and the controls inside each bank row all come to
 * onClick, which tells them apart by view id; the bank row controls carry their row position as
 * tag.
 */
public class ReportUpdateActivity extends Ka360Activity implements OnClickListener, PushListener {

    private EmailAdapter emailAdapter;
    private ListView emailListView;

    ListView ebankListView;
    EbankAdapter ebankAdapter;
    CheckBox mySmsCheckBox;
    
    /**
     * One entry per bank account, in list order. Its position is the index that every task,
     * timeout and push uses to find it. The list is cleared and refilled on each load, and worker
     * threads read it and write session ids into it.
     */
    List<BankBill> ebankEntries = new ArrayList<BankBill>();
    
    ScrollView scrollView;
    
    private Button mReportButton;
    
    LinearLayout serverErrorLayout;
    
    TextView ebankHint;
    TextView serverErrorText;
    
    private TextView emailHint;
    private TextView emailTv;

    /**
     * Mail accounts from the local store; may be null. submitReport pairs it by position with the
     * adapter's checked states.
     */
    List<BillEmail> emails;
    
    ImageView reloading;
    
	
	/**
	 * The numbers getView acts on: 0 shows the row's spinner, and 3 makes getView fetch a fresh
	 * code image and move the row to 0. The other states (-1, 1, 2 and 4 to 7) are used as bare
	 * numbers.
	 */
	private static final int STATE_IDLE = 0;
	private static final int STATE_LOADING = 1;
	private static final int STATE_DONE = 2;

	private static final int STATE_FAILED = 3;
	

	/**
	 * How long a row may wait for a session or a code image: 200000 ms, 200 seconds, before
	 * VerifyTimeoutTask fails it.
	 */
	private static final int CODE_TIMEOUT_MS = 200000;
	
	/**
	 * How long the login result may take after a typed code is sent: 120000 ms, 120 seconds.
	 */
	private static final int IDENTIFY_TIMEOUT_MS = 120000;
	
	
	/**
	 * hasWy is set by a successful bank login (push 9) and hasMail by a click in the mail list.
	 * Together with the SMS box they decide whether the report button works, and message 2 clears
	 * both.
	 */
	boolean hasWy = false;
	boolean hasMail = false;
	
	
	/**
	 * While true, onPushMessage drops every result, so a late task cannot change entries after the
	 * user has chosen to leave. onResume sets it back to false.
	 */
	boolean leaving = false;
	
	/**
	 * Handles the redraw and reload messages and also runs every row timeout, so removing a
	 * timeout's Runnable from here is how that timeout is cancelled.
	 */
	Handler handler = new ReportUpdateHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_update);	
		// The one-time hint only reads and sets a preference, so it can appear before the views
		// are wired.
		showReadHint();
		
		
		// Until the flag is set, the flow screen opens first; its result comes back through
		// onActivityResult, where RESULT_CANCELED also closes this screen.
		if(!UserSession.isEnabled(this, "reportFlowShown")){
			Intent intent = new Intent();
			intent.setClass(this, ReportFlowShowActivity.class);
			startActivityForResult(intent, 120);
		}
		
		
		// set top bar
        Button b = (Button) findViewById(R.id.t_left);
        Button b1 = (Button) findViewById(R.id.t_center);
        Button b2 = (Button) findViewById(R.id.t_right);
        b.setVisibility(View.VISIBLE);
        b1.setVisibility(View.VISIBLE);
        b2.setVisibility(View.VISIBLE);
        b.setOnClickListener(this);
        b2.setOnClickListener(this);
        b1.setText(R.string.report_update);
        b2.setText(R.string.data_source);
        b2.setTextColor(getResources().getColor(R.color.white));
        
        ebankHint = (TextView) findViewById(R.id.update_ebank_hint);
        emailHint = (TextView) findViewById(R.id.update_email_hint);
        
        serverErrorText = (TextView) findViewById(R.id.server_error_tv);
        emailTv = (TextView) findViewById(R.id.add_email_tv);
        requestTextView = (TextView) findViewById(R.id.server_error_hint_request);
        reloading = (ImageView) findViewById(R.id.reloading);
        // This spinner runs while the bank accounts load; LoadUpdateBanksTask stops and hides it.
        Animation am = AnimationUtils.loadAnimation(this, R.anim.rotate_self);
		reloading.startAnimation(am);
        
        
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        
		scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        
        
        serverErrorLayout = (LinearLayout) findViewById(R.id.server_error_ll);
        
        ebankListView = (ListView) findViewById(R.id.ebank_listview);
        emailListView = (ListView) findViewById(R.id.email_listview);
        
        
        // The listener shared by both lists does nothing on scroll.
        OnScrollListener listener = new OnScrollListener(){

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
        	
        };
        
        ebankListView.setOnScrollListener(listener);
        emailListView.setOnScrollListener(listener);
        
        mReportButton = (Button)this.findViewById(R.id.report_update_bt);
        // The report button starts gray and unclickable; setConfirmEnabled is the only place that
        // makes it clickable again.
        mReportButton.setBackgroundColor(getResources().getColor(R.color.huei_false_down));
		mReportButton.setClickable(false);
		mReportButton.setOnClickListener(this);
		mReportButton.setClickable(false);
        
        
        mySmsCheckBox = (CheckBox)this.findViewById(R.id.msg_cb);
        
        mySmsCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Any one source is enough, so unchecking SMS leaves the button on while a bank
				// login or a mail choice still stands.
				setConfirmEnabled(isChecked || hasWy || hasMail);
			}});
		
		ScrollView mysc = (ScrollView)findViewById(R.id.scroll_view);
		mysc.smoothScrollTo(0, 0);
		
		
		// Mail accounts come from local storage and show at once, before the bank accounts arrive
		// from the network.
		loadEmailAccounts();
		
				
        // 加载待更新的信息
		runTask(this);
	}

	/**
	 * Shows either the mail list with its hint, or the add-mail text when there are no accounts
	 * (null counts as none). The adapter is built even for a null list. Clicking an item marks
	 * mail as a source and enables reporting, and nothing here turns that off again. Message 2
	 * calls this again to reload.
	 */
	final void loadEmailAccounts() {
		emails = BankManager.getInstance(this).getBillEmails();
		
		if(emails != null && emails.size() > 0){
        	emailListView.setVisibility(View.VISIBLE);
        	emailHint.setVisibility(View.VISIBLE);
        	emailTv.setVisibility(View.GONE);
        }else{
        	emailListView.setVisibility(View.GONE);
        	emailHint.setVisibility(View.GONE);
        	emailTv.setVisibility(View.VISIBLE);
        }
        
        emailAdapter = new EmailAdapter(getApplicationContext(), emails, new OnClickListener(){

			@Override
			public void onClick(View v) {
				hasMail = true;
				setConfirmEnabled(true);				
			}});
        
        emailListView.setAdapter(emailAdapter);
	}
	
	TextView requestTextView;
	
	/**
	 * Starts the bank account load on the thread pool. The Handler made here belongs to the
	 * calling thread, which is where the task posts its UI work; every caller here runs on the UI
	 * thread.
	 */
	private void runTask(Activity activity) {
		final Handler handler = new Handler();
		
		ThreadPoolUtils.execute(new LoadUpdateBanksTask(this, handler));
	}
	
	@Override
	public void onClick(View v) {
		
		boolean loading;
		switch (v.getId()) {
		// The retry link appears only after a failed load. It restores the waiting text and
		// spinner and then loads again.
		case R.id.server_error_hint_request:
			serverErrorText.setText(R.string.data_request_hint);
			requestTextView.setVisibility(View.GONE);
			reloading.setVisibility(View.VISIBLE);
			Animation am = AnimationUtils.loadAnimation(this, R.anim.rotate_self);
			reloading.startAnimation(am);
			
			runTask(this);
			break;
		case R.id.t_right:
			// If any row is still loading (a session or an image on its way), the user must
			// confirm first; target 1 makes the dialog open the data sources.
			loading = false;
			
			for(Iterator<BankBill> it=ebankEntries.iterator();it.hasNext();){
        		if(it.next().isLoading()){
        			loading = true;
        			break;
        		}
			}
			if(loading){
				showCancelUpdateDialog(getResources().getString(R.string.cancel_report_update), 1);
			}else{
				// leaving stops late pushes from changing rows while the other screen is open;
				// onResume clears it on return.
				leaving = true;
				refreshAccounts(-1);
				for(int i = 0; i < ebankEntries.size(); i++){
					cancelTimeout(i);
				}
				startActivityForResult(new Intent(this, DataSourceManagerActivity.class), 1300);
			}
			                                                                        
			break;

		case R.id.t_left:
			// Top-bar back makes the same choice as the hardware back key in dispatchKeyEvent.
			loading = false;
			
			for(Iterator<BankBill> it=ebankEntries.iterator();it.hasNext();){
        		if(it.next().isLoading()){
        			loading = true;
        			break;
        		}
			}
			
			if(loading){
				showCancelUpdateDialog(getResources().getString(R.string.cancel_report_update), 2);
			}else{
				refreshAccounts(-1);
				if(ebankEntries != null){
					for(int i=0; i<ebankEntries.size(); i++){
						cancelTimeout(i);
					}
				}
				// RESULT_FIRST_USER tells the caller that the user backed out of this screen.
				setResult(Activity.RESULT_FIRST_USER);
				finish();				
			}
			break;
			

        // A new code image is wanted. The old timeout is replaced by a fresh 200 s one, and state
        // 3 makes the next getView move the row to 0 and start RefreshVerifyCodeTask.
        case R.id.refresh_vertify_code:
        	
			int index0 = (Integer) v.getTag();
			
			cancelTimeout(index0);
			
			scheduleTimeout(ResourceUtils.getString(this, R.string.ebank_web_refcode), index0, CODE_TIMEOUT_MS);
			
        	ebankEntries.get(index0).setCode(null);
        	
        	ebankEntries.get(index0).setState(STATE_FAILED);
        	
        	ebankAdapter.notifyDataSetChanged();
    		
			break;
			
        // Sends the typed code. It is trimmed and must be 4 to 8 letters or digits: "ab12 " passes
        // as "ab12", while "ab1" and "ab-12" get the format toast.
        case R.id.findback_ensure:
			final int index1 = (Integer) v.getTag();
			final String yzmContent = ebankEntries.get(index1).getInputCode();
			if(yzmContent == null || "".equals(yzmContent.trim())){
				Ka360Toast.toast(this, ResourceUtils.getString(this, R.string.findback_yzm_input));
			}else{
			   if(yzmContent.trim().matches("[a-zA-Z0-9]{4,8}")){
			      // A failure of this task is posted to the UI handler, so it can only run after
			      // this click returns. By then the new 120 s timeout exists, and FailTask cancels
			      // it.
			      requestVerifyCode(yzmContent.trim(), index1);
			      cancelTimeout(index1);
			      scheduleTimeout(ResourceUtils.getString(this, R.string.identify_code_overtime), index1, IDENTIFY_TIMEOUT_MS );
		          // State 4 makes getView hide the keyboard, show the verifying spinner and move
		          // the row to 5.
		          ebankEntries.get(index1).setState(4);
		          ebankAdapter.notifyDataSetChanged();
			   }else{
				   Ka360Toast.toast(this, ResourceUtils.getString(this, R.string.findback_yzm_regex));
			   }
			  
			}
			break;
		// Starts a login for this row. A nonzero code type logs in with saved details in
		// SubmitCodeTask under a 200 s timeout. Code type 0 opens the bank's login page through
		// IdentifyCodeTask, and no timeout runs until that page returns a session.
		case R.id.get_identify_code:
			
			int index2 = (Integer) v.getTag();
			
			if(ebankEntries.get(index2).getCodeType() != 0){
				ebankEntries.get(index2).setLoading(true);
				submitCode(ebankEntries.get(index2).getUrlInfo(), index2 );
				scheduleTimeout(ResourceUtils.getString(this, R.string.ebank_web_refcode), index2, CODE_TIMEOUT_MS);
			}else{
				requestIdentifyCode(index2);
			}
			
			// On both paths the row shows the spinner (state 0) and counts as active, which makes
			// the report button ask before reporting.
			ebankEntries.get(index2).setCode(null);
			
			ebankEntries.get(index2).setState(STATE_IDLE);
			
			ebankEntries.get(index2).setActive(true);
			
			ebankAdapter.notifyDataSetChanged();
			
			break;
		case R.id.report_update_bt:

			// Here "active" is checked, not "loading" as on the back and leave paths. An active entry
			// asks before reporting.
			boolean isLoading = false;
			for(BankBill entry : ebankEntries){
				if(entry.isActive()){
					isLoading = true;
					break;
				}
			}
			
			if(isLoading){
				showReturnDialog(getResources().getString(R.string.cancel_report_refresh));
			}else{
				submitReport();
			}
			break;
		}
	}
	
	
	/**
	 * Stops all timeouts and opens the bill screen with the chosen sources. Only entries whose
	 * progress is 0, 1 or 2 (logged in) are passed on, with the image and timeout stripped before they go into
	 * the Intent. Entries with any other progress get their session released instead.
	 */
	final void submitReport() {
		// Set first so that pushes are ignored from here on, until onResume.
		leaving = true;
		for(int i = 0; i<ebankEntries.size(); i++){
			cancelTimeout(i);
		}
		Intent intent = new Intent(this, BillAllNewActivity.class);
		if(mySmsCheckBox.isChecked()){
			intent.putExtra("hasSms", true);
		}
		if(hasMail){
			intent.putExtra("hasMail", true);
			// The checked states line up with emails by position, and only the checked accounts go
			// into the list.
			boolean[] states = emailAdapter.getCheckedStates();
			List<BillEmail> emailAccounts = new ArrayList<BillEmail>();
			for(int i=0; i<emails.size(); i++){
				if(states[i]){
					emailAccounts.add(emails.get(i));
				}
			}
			intent.putExtra("billEmails", (ArrayList<BillEmail>) emailAccounts);
		}
		if(hasWy){
			intent.putExtra("hasWy", true);
			
			List<BankBill> listBanks = new ArrayList<BankBill>();
			
			for(int i = 0; i < ebankEntries.size(); i++){
				BankBill bean = ebankEntries.get(i);
				if(bean.getProgress() == 0 || bean.getProgress() == 1 || bean.getProgress() == 2){
					bean.setImage(null);
					bean.setTimeoutTask(null);
					listBanks.add(bean);
				}else{
					// With an index, refreshAccounts releases that one session whatever the row's
					// state.
					refreshAccounts(i);
				}
			}
			
		    intent.putExtra("listBanks", (ArrayList<BankBill>) listBanks);
		}
		// Request code 120. The result comes back through onActivityResult, which looks only at
		// the result code: OK or 200 reloads the sources, and RESULT_CANCELED closes this screen.
		startActivityForResult(intent, 120);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		leaving = false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on the result code, not the request code, so the same code from any screen
		// started here has the same effect. OK and 200 post message 2, which resets the sources
		// and reloads; RESULT_CANCELED closes this screen with the same result.
		switch(resultCode){
		case Activity.RESULT_OK:
			Message message = Message.obtain();
			message.what = 2;
			handler.sendMessage(message);
			break;
		case Activity.RESULT_CANCELED:
			setResult(Activity.RESULT_CANCELED);
			finish();
			break;
		// The login page returns a query string such as "ref=2&sessionId=abc". ref is the row
		// index that IdentifyCodeTask put into the page URL, and sessionId is the new session.
		case Activity.RESULT_FIRST_USER:
			if(data != null && data.getExtras() != null ){
			String urlInfo = data.getStringExtra("urlInfo");
			
			if(StringUtils.isNotEmpty(urlInfo)){
		    Map<String,String> mapParams = parseQuery(urlInfo);
		     try{
		    	int index = Integer.parseInt(mapParams.get("ref"));
		    	String sessionId = mapParams.get("sessionId");
		    	
		    	// With a session, the row waits for the code-ready push under a 200 s timeout.
		    	// Without one, it goes back to -1 and stops being active.
		    	if(StringUtils.isNotEmpty(sessionId)){
		    		ebankEntries.get(index).setSessionId(sessionId);
		    		scheduleTimeout(ResourceUtils.getString(this, R.string.ebank_web_refcode), index, CODE_TIMEOUT_MS);
				    ebankEntries.get(index).setLoading(true);
				    ebankEntries.get(index).setActive(true);
				    ebankEntries.get(index).setState(STATE_IDLE);
				    handler.sendEmptyMessage(1);
		    	}else{
		    		ebankEntries.get(index).setState(-1);
		    		ebankEntries.get(index).setActive(false);
				    
				    handler.sendEmptyMessage(1);
		    	}
		    	
		    	
		     }catch(Exception e){
		    	 L.D(e.getMessage());
		     }
		    }
			}
			
			break;
		case 200:
			message = Message.obtain();
			message.what = 2;
			handler.sendMessage(message);
			break;
		}
	}

	
	/**
	 * Splits on & and then on =, so "ref=2&sessionId=abc" gives {ref=2, sessionId=abc}. A later
	 * duplicate key wins, and text after a second = in one pair is dropped. A pair with no = or
	 * with an empty value, such as "sessionId=", makes the whole call return null.
	 */
	private Map<String,String> parseQuery(String query){
	     try{	  
	    	 String[] params = query.split("\\&");
	    	 Map<String,String> mapParams = new HashMap<String,String>();
	    	 for(int i=0;i<params.length;i++){
	    		 String[] pairs = params[i].split("\\=");  
	    		 mapParams.put(pairs[0], pairs[1]);
	    	 }
	    	 return mapParams;
	    	}catch(Exception e){
	    		L.D(e.getMessage());
	    	}
	    	return null;
	}
	
    private void submitCode(String urlInfo, int index){
    	ThreadPoolUtils.execute(new SubmitCodeTask(this, urlInfo, index));
    }
   
    /**
     * Releases bank sessions through RefreshAccountsTask. With an index, that row's session is
     * sent whatever its state. With -1, every row that has a session and a state other than -1 is
     * sent. No task starts when nothing is collected, and rows keep their session ids here.
     */
    private void refreshAccounts(int index) {

    	List<String> sessionIds = new ArrayList<String>();
    	
    	if(index != -1){
    		String session = ebankEntries.get(index).getSessionId();
        	if(session != null){
        		sessionIds.add(session);
        	}    		
    	}else{
            for (int i = 0; ebankEntries != null && i < ebankEntries.size(); i++) {
    		
    			BankBill entry = ebankEntries.get(i);
    			
    			if(entry.getState() != -1 && entry.getSessionId() != null){
    				sessionIds.add(entry.getSessionId());
    			}
               
            }
    	}

        if (sessionIds != null && sessionIds.size() > 0) {
            ThreadPoolUtils.execute(new RefreshAccountsTask(this, sessionIds));
        }
	}
    
	/**
	 * Draws one row per entry of ebankEntries. getView also moves some states on, so a redraw is
	 * itself a step of the row state machine.
	 */
	class EbankAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		public EbankAdapter(Context ctx) {
			super();
			mInflater = LayoutInflater.from(ctx);
		}

		@Override
		public int getCount() {
			return ebankEntries.size();
		}

		/**
		 * Get the data item associated with the specified position in the data
		 * set.
		 * 
		 * @param position
		 *            Position of the item whose data we want within the adapter's
		 *            data set.
		 * @return The data at the specified position.
		 */
		@Override
		public Object getItem(int position) {
			return ebankEntries.get(position);
		}

		/**
		 * Get the row id associated with the specified position in the list.
		 * 
		 * @param position
		 *            The position of the item within the adapter's data set whose
		 *            row id we want.
		 * @return The id of the item at the specified position.
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Get a View that displays the data at the specified position in the data
		 * set. You can either create a View manually or inflate it from an XML
		 * layout file. When the View is inflated, the parent View (GridView,
		 * ListView...) will apply layout parameters defined in the XML file.
		 * 
		 * @param position
		 *            The position of the item within the adapter's data set of the
		 *            item whose view we want.
		 * @param convertView
		 *            The old view to reuse, if possible. Note: You should check
		 *            that this view is non-null and of an appropriate type before
		 *            using. If it is not possible to convert this view to display
		 *            the correct data, this method can create a new view.
		 * @param parent
		 *            The parent that this view will eventually be attached to
		 * @return A View corresponding to the data at the specified position.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			View focus = getCurrentFocus();
			if (focus != null) {
				focus.clearFocus();
			}

			// convertView is never reused: each call inflates a fresh row, so the text watcher
			// added below is the only one on its input.
			View layout = mInflater.inflate(R.layout.item_ebank, parent, false);
			
			final LinearLayout ebankItemShow = (LinearLayout) layout.findViewById(R.id.ebank_item_show);
			final LinearLayout ebankItemHidden = (LinearLayout) layout.findViewById(R.id.ebank_item_hidden);
			
			
			final TextView bankName = (TextView) layout.findViewById(R.id.bank_name);
			TextView accountName = (TextView) layout.findViewById(R.id.account_name);
			Button vertifyCode = (Button) layout.findViewById(R.id.get_identify_code);
			final ImageView vertifyCodeWaiting = (ImageView) layout.findViewById(R.id.vertify_code_waiting);
			final ImageView vertifyCodeImg = (ImageView) layout.findViewById(R.id.vertify_code_img);
			final ImageView refreshVertifyCode = (ImageView) layout.findViewById(R.id.refresh_vertify_code);
			
 			Button ensure = (Button) layout.findViewById(R.id.findback_ensure);
 			final EditText editTextOfVerifyCode = (EditText) layout.findViewById(R.id.verify_code_text);
 			
 			 ImageView tabIcon = (ImageView) layout.findViewById(R.id.tab_iv);
			
			
 			// onClick reads these tags back to find the entry behind the pressed control.
 			refreshVertifyCode.setTag(position);
 			ensure.setTag(position);
 			vertifyCode.setTag(position);
 			editTextOfVerifyCode.setTag(position);

			BankBill bankBill = ebankEntries.get(position);
			
			int bid = bankBill.getBankId();
			bankName.setText(BankManager.getInstance(ReportUpdateActivity.this).getBank(bid).getName());
			String cardNum = ebankEntries.get(position).getCardNumber();
    		// Keeps the first and last four characters, so "6222021234567890" becomes
    		// "6222***7890". The number must have at least four characters.
    		int len = cardNum.length();	
    		cardNum = cardNum.substring(0, 4) + "***" + cardNum.substring(len - 4, len);
    		accountName.setText(cardNum);
    		
    		if(bankBill.getCardType() == 0) {
				tabIcon.setImageResource(R.drawable.tab_jjk);
			} else {
				tabIcon.setImageResource(R.drawable.tab_xyk);
			}
			
    		// The button text follows the same code type test that onClick uses to choose the
    		// login path.
    		if(ebankEntries.get(position).getCodeType() == 0){
    			vertifyCode.setText(R.string.ebank_repeat_vertify);
    		}else{
    			vertifyCode.setText(R.string.get_verify_code);
    		}
    		
			
			// the row's look follows the entry's state; some states move on to the next one once shown
			switch (bankBill.getState()) {
        	case 0:
        		vertifyCodeWaiting.setBackgroundResource(R.drawable.loading);
        		
        		vertifyCodeWaiting.setVisibility(View.VISIBLE);
        		vertifyCode.setVisibility(View.GONE);
        		final Animation rotate = (Animation) AnimationUtils.loadAnimation(ReportUpdateActivity.this, R.anim.rotate_self);
        		vertifyCodeWaiting.startAnimation(rotate);
        		
        		break;
        	// 1 means a code image has arrived. The row slides to the input panel once and moves
        	// to 2, so later redraws skip the animation.
        	case 1:
        		ebankEntries.get(position).setState(2);
        		animateSwitch(ebankItemShow, ebankItemHidden, true);
        		vertifyCodeImg.setImageBitmap(ebankEntries.get(position).getImage());
        		editTextOfVerifyCode.setText("");
        		break;
        	// The text watcher saved this input on the entry. It is put back because every redraw
        	// builds a new EditText, and the cursor goes to its end.
        	case 2:
        		if(bankBill.getInputCode() != null){
        			editTextOfVerifyCode.setText(bankBill.getInputCode());
        			CharSequence text = editTextOfVerifyCode.getText();
        			// keep the cursor at the end of the restored input
        			if(text instanceof Spannable){
        				Selection.setSelection((Spannable) text, text.length());
        			}
        		}
        		vertifyCodeImg.setImageBitmap(ebankEntries.get(position).getImage());
        		ebankItemHidden.setVisibility(View.VISIBLE);
        		ebankItemShow.setVisibility(View.GONE);
        		break;
        	// 3 asks for a new image. The row returns to 0 and shows the spinner while
        	// RefreshVerifyCodeTask runs, and the old image and input are dropped.
        	case 3:
        		ebankEntries.get(position).setState(STATE_IDLE);
        		refreshVerifyCode(position);
        		ebankEntries.get(position).setImage(null);
        		editTextOfVerifyCode.setText("");
        		animateSwitch(ebankItemShow, ebankItemHidden, false);
        		
				vertifyCodeWaiting.setVisibility(View.VISIBLE);
				vertifyCode.setVisibility(View.GONE);
				final Animation amf = (Animation) AnimationUtils.loadAnimation(ReportUpdateActivity.this, R.anim.rotate_self);
				vertifyCodeWaiting.startAnimation(amf);
        		
        		break;
        	// 4 is set right after a code is sent. It is drawn once, with the keyboard hidden and
        	// a slide back, and moves to 5, which keeps the verifying look on later redraws.
        	case 4:
        		ebankEntries.get(position).setState(5);

        		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        		imm.hideSoftInputFromWindow(editTextOfVerifyCode.getWindowToken(), 0);
        		ebankEntries.get(position).setImage(null);
        		animateSwitch(ebankItemShow, ebankItemHidden, false);
        		
				vertifyCodeWaiting.setVisibility(View.VISIBLE);
				vertifyCode.setVisibility(View.GONE);
				final Animation am = (Animation) AnimationUtils.loadAnimation(ReportUpdateActivity.this, R.anim.rotate_self);
				vertifyCodeWaiting.startAnimation(am);
				
				bankName.setText(R.string.code_vertifying);
				tabIcon.setVisibility(View.GONE);
				accountName.setText("");
        		break;
        	case 5:
        		vertifyCodeWaiting.setVisibility(View.VISIBLE);
				vertifyCode.setVisibility(View.GONE);
				final Animation amr = (Animation) AnimationUtils.loadAnimation(ReportUpdateActivity.this, R.anim.rotate_self);
				vertifyCodeWaiting.startAnimation(amr);
				
				bankName.setText(R.string.code_vertifying);
				tabIcon.setVisibility(View.GONE);
				accountName.setText("");
        		break;
        		
        	// 6 is a successful login from push 9. The success mark appears with one slide back,
        	// and 7 then keeps it without animation.
        	case 6:
        		ebankEntries.get(position).setState(7);
        		animateSwitch(ebankItemShow, ebankItemHidden, false);
        		
        		vertifyCodeWaiting.setVisibility(View.VISIBLE);
				vertifyCode.setVisibility(View.GONE);
				vertifyCodeWaiting.setBackgroundResource(R.drawable.ebank_login_success);
        		break;
        	case 7:
        		vertifyCodeWaiting.setVisibility(View.VISIBLE);
				vertifyCode.setVisibility(View.GONE);
				vertifyCodeWaiting.setBackgroundResource(R.drawable.ebank_login_success);
        		break;
			}
			
				
				// Added after the switch so that the setText calls above cannot overwrite the
				// saved input. Every edit is stored on the entry, where case 2 restores it.
				editTextOfVerifyCode.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {						
					}

					@Override
					public void afterTextChanged(Editable s) {
						ebankEntries.get(position).setInputCode(editTextOfVerifyCode.getText().toString());
					}
				});
			
			
			 
			 // All row buttons go to the activity's onClick, which tells them apart by id and
			 // reads the row from the tag.
			 vertifyCode.setOnClickListener(ReportUpdateActivity.this);
			 ensure.setOnClickListener(ReportUpdateActivity.this);
			 refreshVertifyCode.setOnClickListener(ReportUpdateActivity.this);
			 

			return layout;
		}

		/**
		 * Slides between the row's two panels. With animShow, the visible panel slides out and the
		 * hidden one slides in; otherwise the reverse happens. Visibility is swapped only when the
		 * in-animation ends.
		 */
		private void animateSwitch(final LinearLayout show, final LinearLayout hidden, final boolean animShow) {
			Animation aOut = AnimationUtils.loadAnimation(ReportUpdateActivity.this, R.anim.ebank_translate_out);
			Animation aIn = AnimationUtils.loadAnimation(ReportUpdateActivity.this, R.anim.ebank_translate_in);
			
			if(animShow){
				show.startAnimation(aOut);
				hidden.startAnimation(aIn);
			}else{
				show.startAnimation(aIn);
				hidden.startAnimation(aOut);
			}
			
			aIn.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if(animShow){
						show.setVisibility(View.GONE);
						hidden.setVisibility(View.VISIBLE);
					}else{
						hidden.setVisibility(View.GONE);
						show.setVisibility(View.VISIBLE);
					}
				}
			});
		}

	}
	
	/**
	 * Reached from push 8 with code 0. VerifyResultTask fetches the image without asking for a new
	 * one, and posts to a Handler made on the calling thread.
	 */
	private void handleVerifyResult(PushMessage message) {

		Handler handler = new Handler();
		
		int index = message.getIndex();
		
		ThreadPoolUtils.execute(new VerifyResultTask(this, index, handler));	
	}
	
	/**
	 * Fetches a new image (refresh true) for the row; getView calls this from state 3.
	 */
	private void refreshVerifyCode(int index) {
		ThreadPoolUtils.execute(new RefreshVerifyCodeTask(this, index));
	}
	
	private void requestVerifyCode(String code, int index) {
		ThreadPoolUtils.execute(new VerifyCodeTask(this, index, code));
	}
	
	private void requestIdentifyCode(int index) {
		ThreadPoolUtils.execute(new IdentifyCodeTask(this, index));
	}

/**
 * Switches the report button between gray and unclickable, and the active background and
 * clickable.
 */
private void setConfirmEnabled(boolean enabled) {

		if (enabled) {
			mReportButton.setBackgroundResource(R.drawable.login_background_c);
		    mReportButton.setClickable(true);
    }else{
    	mReportButton.setBackgroundResource(R.color.huei_false_down);
    	mReportButton.setClickable(false);
    }
		
}
	
	/**
	 * Asks before leaving while a row is loading. The dialog is shown before its window content is
	 * set, so the custom layout replaces the built-in one. The ok button only closes it. The other
	 * button releases every session and drops all timeouts, then finishes for target 2 or opens
	 * the data sources for any other target.
	 */
	private void showCancelUpdateDialog(String msg, final int target) {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_exit);
		TextView mytxt = (TextView) window.findViewById(R.id.mytxt);//设置内容显示
		mytxt.setText(msg);
		Button cancleBtn = (Button) window.findViewById(R.id.cancle_btn);//取消
		Button okBtn = (Button) window.findViewById(R.id.ok_btn);//确定
		
		okBtn.setText("继续准备");
		cancleBtn.setText("放弃");
		
		okBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {

				dialog.cancel();
			}		
		});
		cancleBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.cancel();
				leaving = true;
				refreshAccounts(-1);
				
				for(int i = 0; i<ebankEntries.size(); i++){	
					cancelTimeout(i);
				}
				
			if(target == 2){
				setResult(Activity.RESULT_FIRST_USER);
				finish();
			}else{
				startActivityForResult(new Intent(ReportUpdateActivity.this, DataSourceManagerActivity.class), 1300);
			}
				
			}	
		});
		
	}
	
	/**
	 * Asks before reporting while entries are still busy. Confirming releases the sessions of
	 * entries not logged in and then reports with what is ready.
	 */
	private void showReturnDialog(String msg) {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_exit);
		TextView mytxt = (TextView) window.findViewById(R.id.mytxt);//设置内容显示
		mytxt.setText(msg);
		Button cancleBtn = (Button) window.findViewById(R.id.cancle_btn);//取消
		Button okBtn = (Button) window.findViewById(R.id.ok_btn);//确定
		
		okBtn.setText("返回确认");
		cancleBtn.setText("继续更新");
		
		okBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				dialog.cancel();
				leaving = true;
				
				for(int i = 0; i < ebankEntries.size(); i++){
					int state = ebankEntries.get(i).getState();
					// Rows at -1 are idle or failed, and 6 and 7 are logged in. All other rows
					// have their session released before submitReport, which then also releases
					// rows whose progress is not 0, 1 or 2.
					if(state != -1 && state != 6 && state != 7){
						refreshAccounts(i);
					}
				}
				submitReport();
			}
			
		});
		
		cancleBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}

	/**
	 * Runs on the activity handler when a row has waited too long. It releases the row's session,
	 * returns the row to -1 with no image and no loading, redraws, and shows the given message.
	 * The row's active flag is not touched.
	 */
	private class VerifyTimeoutTask implements Runnable {
		
		private String errorMessage;
		private int index;
		
		public VerifyTimeoutTask(String errorMessage, int index) {
			super();
			this.errorMessage = errorMessage;
			this.index = index;
		}

		@Override
		public void run() {
			refreshAccounts(index);

			ebankEntries.get(index).setLoading(false);
			ebankEntries.get(index).setState(-1);
			ebankEntries.get(index).setImage(null);
			
			Message message = Message.obtain();
    		message.what = 1;
    		handler.sendMessage(message);
    		
    		showErrorDialog(errorMessage);    			
		}
	}
	
	
	/**
	 * Removes the row's pending timeout, if there is one. The Runnable stays stored on the entry,
	 * and removing one that is no longer queued does nothing.
	 */
	final void cancelTimeout(int index) {
		Runnable task = ebankEntries.get(index).getTimeoutTask();
		if (task != null) {
			handler.removeCallbacks(task);
		}
	}
	
	/**
	 * Stores the new timeout on the row and queues it. Call cancelTimeout first if the row may
	 * already have one: only the stored Runnable can be removed, so a replaced one would still
	 * fire.
	 */
	final void scheduleTimeout(String message, int index, long delay) {
		Runnable task = new VerifyTimeoutTask(message, index);
		ebankEntries.get(index).setTimeoutTask(task);
		handler.postDelayed(task, delay);
	}
	
	
	/**
	 * Shows a one-button dialog with the message. Any exception while building it is logged, and
	 * then no dialog appears.
	 */
	private void showErrorDialog(String msg) {
		try {
			
			final AlertDialog dialog = new AlertDialog.Builder(this).create();
			dialog.show();
			dialog.setCanceledOnTouchOutside(false);
			Window window = dialog.getWindow();// 获取窗口
			window.setContentView(R.layout.dialog_confirm);
			Button bt_action = (Button) window.findViewById(R.id.ok_btn);// 确认
			bt_action.setText(R.string.login_ebank_fail_kit);
			TextView mytxt = (TextView) window.findViewById(R.id.mytxt);
			mytxt.setText(msg);
			bt_action.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {					
					dialog.cancel();
				}
			});
		}catch(Exception e){
			L.D(e.getMessage());
		}
	}
	
	
	/** 第一次进入的时候调用这个*/
	@SuppressLint("ClickableViewAccessibility")
    private void showReadHint() {
		// Shown while the preference is not 1, and set to 1 right after showing, so it appears
		// only once for as long as the preference is kept. Touching the hint closes it, and
		// returning false lets the touch carry on.
		if (UserSession.getPrefInt(this, "UPDATEREAD") != 1) {
			final Dialog mDialog = new Dialog(this, R.style.dialog);
		    mDialog.setContentView(R.layout.dialog_readupdate);
		    mDialog.setCanceledOnTouchOutside(false);
		    RelativeLayout hintLayout = (RelativeLayout)mDialog.getWindow().findViewById(R.id.hint_ll);
		    hintLayout.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					mDialog.dismiss();
					return false;
				}
			});
		    mDialog.show();
		    UserSession.setPrefInt(this, "UPDATEREAD", 1);
		}
	}

	/**
	 * Bank task results arrive here by tag. Each case finds its row by the message index and acts
	 * only while the row still holds the same session id, so results for a released or replaced
	 * session are dropped. A wrong message type or a bad index is logged and ignored.
	 */
	@Override
	public void onPushMessage(int taskTag, BaseMessage taskMsg) {
		if (leaving) {
			return;
		}

		switch (taskTag) {
		// 8 means the code is ready or the login failed. Success fetches the image; failure shows
		// the error, clears the row's session and stops the row.
		case 8:
			try {
				PushMessage pm = (PushMessage) taskMsg;
				int index = pm.getIndex();
				final String sid = ebankEntries.get(index).getSessionId();
				if (sid != null && sid.equals(pm.getSessionId())) {
					cancelTimeout(pm.getIndex());
					
					if (pm.getCode() == 0) {
						
						handleVerifyResult(pm);
						
					} else {
						showErrorDialog(ResourceUtils.getString(this, R.string.ebank_web_refcode));
						ebankEntries.get(index).setState(-1);
						
						ebankEntries.get(index).setSessionId(null);
						ebankEntries.get(index).setLoading(false);
						ebankEntries.get(index).setActive(false);
						   
						Message message = Message.obtain();
						message.what = 1;
						handler.sendMessage(message);
					}
				}
			} catch (Exception e) {
				L.D(e.getMessage());
			}
			break;
			
		// 9 is the result of the typed code. Success marks banks as a report source, enables the
		// button and sets progress 0 for submitReport, while failure releases the session. Both
		// outcomes end the row's active state.
		case 9:
			
			try {
				LoginResponse resp = (LoginResponse) taskMsg;
				int index = resp.getIndex();
				final String sid = ebankEntries.get(index).getSessionId();
				if (sid != null && sid.equals(resp.getSessionId())) {
					
					cancelTimeout(index);
					
					if (resp.getCode() == 0) {
						hasWy = true;
						setConfirmEnabled(true);
						ebankEntries.get(index).setState(6);
						ebankEntries.get(index).setProgress(0);
						
					} else {
						refreshAccounts(index);
						
						showErrorDialog(((LoginResponse) taskMsg).getMessage());
						ebankEntries.get(index).setState(-1);
						ebankEntries.get(index).setLoading(false);
					}
					ebankEntries.get(index).setActive(false);
					
					Message message = Message.obtain();
					message.what = 1;
					handler.sendMessage(message);
					
				}
			} catch (Exception e) {
				L.D(e.getMessage());
			}
			
			break;
		// 10 is recorded only as progress: 1 for code 0, otherwise 2. Nothing is redrawn. Progress
		// 0 to 2 is what submitReport passes on.
		case 10:
			try {
				AccountTaskResult result = (AccountTaskResult) taskMsg;
				
				int index = result.getIndex();
				final String sid = ebankEntries.get(index).getSessionId();
				if (sid != null && sid.equals(result.getSessionId())) {
					if (result.getCode() == 0) {
						ebankEntries.get(index).setProgress(1);
					} else {
						ebankEntries.get(index).setProgress(2);
					}
				}
			} catch (Exception e) {
				L.D(e.getMessage());
			}
						
			break;			
		// 11 is a bank-side error. The row's session is released, the row stops, and the identify
		// error is shown.
		case 11:
			try {
				ErrorMessage result = (ErrorMessage) taskMsg;
				int index = result.getIndex();
				final String sid = ebankEntries.get(index).getSessionId();
				if (sid != null && sid.equals(result.getSessionId())) {
					refreshAccounts(index);
					ebankEntries.get(index).setState(-1);
					ebankEntries.get(index).setActive(false);
		    		
		    		showErrorDialog(ResourceUtils.getString(this, R.string.ebank_identify_error));
		    		
		    		Message msg = Message.obtain();
		    		msg.what = 1;
		    		handler.sendMessage(msg);
				}
			} catch (Exception e) {
				L.D(e.getMessage());
			}
			break;
			
		default:
			break;			
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		
	    // Acts only on back key down, with the same choice as top-bar back; the event still goes
	    // on to super afterwards.
	    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
	    		
	    		boolean loading = false;
	        	
	        	for(Iterator<BankBill> it=ebankEntries.iterator();it.hasNext();){
	        		if(it.next().isLoading()){
	        			loading = true;
	        			break;
	        		}
	        	}
	        	
	        	if(loading){
	        		showCancelUpdateDialog(getResources().getString(R.string.cancel_report_update), 2);
	        	}else{
	        		refreshAccounts(-1);
					for(int i=0; i<ebankEntries.size(); i++){
						cancelTimeout(i);
					}
					setResult(Activity.RESULT_FIRST_USER);
					finish();				
	        	}
	        	overridePendingTransition(R.anim.tran_pre_in, R.anim.tran_pre_out);
	    }
	    return super.dispatchKeyEvent(event);
	}
	/**
	 * Every finish, including the cancel from onActivityResult, also drops the pending row
	 * timeouts so that none fires after the screen closes.
	 */
	@Override
	public void finish() {
		super.finish();
		for(int i=0; i<ebankEntries.size(); i++){
			cancelTimeout(i);
		}
	}

	/**
	 * 界面线程的消息: 1 重画网银列表; 2 更新账单回来后重新载入数据源
	 */
	static class ReportUpdateHandler extends Handler {
		private final ReportUpdateActivity activity;

		ReportUpdateHandler(ReportUpdateActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The adapter exists only after the first successful load.
				if (activity.ebankAdapter != null) {
					activity.ebankAdapter.notifyDataSetChanged();
				}
				break;
			case 2:
				// Back from the bill screen: the sources reset, the button follows the SMS box,
				// and the mail and bank accounts load again.
				activity.hasWy = false;
				activity.hasMail = false;
				activity.setConfirmEnabled(activity.mySmsCheckBox.isChecked());
				activity.loadEmailAccounts();
				activity.serverErrorLayout.setVisibility(View.VISIBLE);
				activity.runTask(activity);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 后台取用户的网银账户, 回到界面线程列出(每行先是"获取验证码"); 取不到时显示服务器异常与重试
	 */
	static class LoadUpdateBanksTask implements Runnable {
		private final ReportUpdateActivity activity;
		private final Handler handler;

		LoadUpdateBanksTask(ReportUpdateActivity activity, Handler handler) {
			this.activity = activity;
			this.handler = handler;
		}

		@Override
		public void run() {
			// list stays null if the request throws. The UI step treats null as a server error and
			// an empty list as having no bank accounts.
			List<BankBill> list = null;
			try {
				list = ApiClient.ebankAccounts(activity);
			} catch (Ka360Exception e) {
				L.E(e.getMessage());
			}
			final List<BankBill> accounts = list;
			handler.post(new Runnable() {
				@Override
				public void run() {
					activity.reloading.clearAnimation();
					activity.reloading.setVisibility(View.GONE);
					if (accounts == null) {
						activity.serverErrorText.setText(R.string.server_error_hint);
						activity.requestTextView.setVisibility(View.VISIBLE);
						activity.requestTextView.setOnClickListener(activity);
						return;
					}
					activity.serverErrorLayout.setVisibility(View.GONE);
					// Every account starts at -1, and the adapter is rebuilt so the rows match the
					// new list.
					activity.ebankEntries.clear();
					for (BankBill account : accounts) {
						account.setState(-1);
						activity.ebankEntries.add(account);
					}
					activity.ebankHint.setVisibility(accounts.isEmpty() ? View.GONE : View.VISIBLE);
					activity.ebankAdapter = activity.new EbankAdapter(activity);
					activity.ebankListView.setAdapter(activity.ebankAdapter);
				}
			});
		}
	}

	/**
	 * 用服务器保存的登录信息重新登录这个网银账户; 得到的会话等验证码就绪的推送
	 */
	static class SubmitCodeTask implements Runnable {
		private final ReportUpdateActivity activity;
		private final String urlInfo;
		private final int index;

		SubmitCodeTask(ReportUpdateActivity activity, String urlInfo, int index) {
			this.activity = activity;
			this.urlInfo = urlInfo;
			this.index = index;
		}

		@Override
		public void run() {
			String sessionId = null;
			try {
				sessionId = ApiClient.ebankLogin(activity, urlInfo, index);
			} catch (Ka360Exception e) {
				L.E(e.getMessage());
			}
			// The session id is written to the row from this worker thread, and pushes for the row
			// are matched against it. A null id fails the row on the UI handler.
			activity.ebankEntries.get(index).setSessionId(sessionId);
			if (sessionId == null) {
				activity.handler.post(new FailTask(activity, index, R.string.ebank_web_refcode));
			}
		}
	}

	/**
	 * 一个网银账户失败: 停掉它的超时, 标为失败, 重画并提示
	 */
	static class FailTask implements Runnable {
		private final ReportUpdateActivity activity;
		private final int index;
		/**
		 * message is a string resource id.
		 */
		private final int message;

		FailTask(ReportUpdateActivity activity, int index, int message) {
			this.activity = activity;
			this.index = index;
			this.message = message;
		}

		@Override
		public void run() {
			activity.cancelTimeout(index);
			BankBill entry = activity.ebankEntries.get(index);
			entry.setState(-1);
			entry.setLoading(false);
			entry.setActive(false);
			entry.setImage(null);
			activity.handler.sendEmptyMessage(1);
			activity.showErrorDialog(ResourceUtils.getString(activity, message));
		}
	}

	/**
	 * 验证码已就绪(或要换一个新的): 取验证码图片, 回到界面线程显示在这一行(状态 1)
	 */
	static class RefreshVerifyCodeTask implements Runnable {
		final ReportUpdateActivity activity;
		final int index;
		/**
		 * refresh goes to the code request: true here, false in VerifyResultTask. handler is where
		 * results are posted; it defaults to the activity handler.
		 */
		boolean refresh = true;
		Handler handler;

		RefreshVerifyCodeTask(ReportUpdateActivity activity, int index) {
			this.activity = activity;
			this.index = index;
			this.handler = activity.handler;
		}

		@Override
		public void run() {
			Bitmap image = null;
			try {
				image = ApiClient.ebankCode(activity, activity.ebankEntries.get(index).getSessionId(), refresh);
			} catch (Ka360Exception e) {
				L.E(e.getMessage());
			}
			final Bitmap code = image;
			if (code == null) {
				handler.post(new FailTask(activity, index, R.string.ebank_web_refcode_fail));
				return;
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					// No timeout runs while the user types; sending the code or asking for a new
					// image starts one again.
					activity.cancelTimeout(index);
					BankBill entry = activity.ebankEntries.get(index);
					entry.setImage(code);
					entry.setLoading(false);
					entry.setState(1);
					activity.handler.sendEmptyMessage(1);
				}
			});
		}
	}

	/**
	 * 推送说验证码已就绪: 取验证码图片
	 */
	static class VerifyResultTask extends RefreshVerifyCodeTask {
		VerifyResultTask(ReportUpdateActivity activity, int index, Handler handler) {
			super(activity, index);
			this.refresh = false;
			this.handler = handler;
		}
	}

	/**
	 * 把输入的验证码交给银行; 登录结果由推送 9 告知
	 */
	static class VerifyCodeTask implements Runnable {
		private final ReportUpdateActivity activity;
		private final int index;
		private final String code;

		VerifyCodeTask(ReportUpdateActivity activity, int index, String code) {
			this.activity = activity;
			this.index = index;
			this.code = code;
		}

		@Override
		public void run() {
			// Starts at -1 so that a request that throws counts as a nonzero result and fails the
			// row.
			int result = -1;
			try {
				result = ApiClient.ebankVerify(activity, activity.ebankEntries.get(index).getSessionId(), code).getResult();
			} catch (Ka360Exception e) {
				L.E(e.getMessage());
			}
			if (result != 0) {
				activity.handler.post(new FailTask(activity, index, R.string.ebank_identify_error));
			}
		}
	}

	/**
	 * 没有保存登录信息的网银账户: 打开这家银行的网银登录页重新登录(带着行号 ref, 登录后带回会话)
	 */
	static class IdentifyCodeTask implements Runnable {
		private final ReportUpdateActivity activity;
		private final int index;

		IdentifyCodeTask(ReportUpdateActivity activity, int index) {
			this.activity = activity;
			this.index = index;
		}

		@Override
		public void run() {
			final BankBill entry = activity.ebankEntries.get(index);
			BankCardInfo found = null;
			try {
				// Scans the whole bank list, so if several banks share the id, the last one is
				// used.
				for (BankCardInfo bank : ApiClient.ebankList(activity)) {
					if (bank.getBankId() == entry.getBankId()) {
						found = bank;
					}
				}
			} catch (Ka360Exception e) {
				L.E(e.getMessage());
			}
			if (found == null) {
				activity.handler.post(new FailTask(activity, index, R.string.ebank_web_refcode));
				return;
			}
			final BankCardInfo bank = found;
			activity.handler.post(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(activity, EbankLoginActivity.class);
					// ref is the row index; onActivityResult reads a ref from the returned urlInfo
					// to find the row.
					intent.putExtra("url", bank.getUrl() + "&userId=" + UserSession.getUserId(activity) + "&ref=" + index);
					intent.putExtra("title", bank.getBankName());
					intent.putExtra("bank_id", bank.getBankId());
					intent.putExtra("ref", index);
					intent.putExtra("requestFlag", 1);
					// Request code 1200; onActivityResult goes by the result code only.
					activity.startActivityForResult(intent, 1200);
				}
			});
		}
	}

	/**
	 * 结束这些网银会话
	 */
	static class RefreshAccountsTask implements Runnable {
		private final ReportUpdateActivity activity;
		private final List<String> sessionIds;

		RefreshAccountsTask(ReportUpdateActivity activity, List<String> sessionIds) {
			this.activity = activity;
			this.sessionIds = sessionIds;
		}

		@Override
		public void run() {
			try {
				// Failures are only logged, and rows keep their session ids either way.
				ApiClient.ebankCancel(activity, sessionIds);
			} catch (Ka360Exception e) {
				L.E(e.getMessage());
			}
		}
	}
}
