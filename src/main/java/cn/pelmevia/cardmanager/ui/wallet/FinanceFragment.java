/*
 * Shows the user's fund accounts as a list with a delete mode and "new" badges. initViews fills
 * the list from the "finance" cache on a pool thread, then posts refreshList after a short pause.
 * reloadData fetches the list through ApiClient and applies it on the thread that created its
 * Handler. That step marks accounts not already listed as new in the "WALLET_NEW_FLAG2" cache and
 * saves the list back to "finance". A long press sets selectedIndex, which the Adapter uses to
 * draw the delete mode. The delete listener confirms, deletes the account remotely and locally,
 * then calls reloadData.
 */
package cn.pelmevia.cardmanager.ui.wallet;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.Ka360Toast;
import cn.pelmevia.cardmanager.Ka360Exception;
import cn.pelmevia.cardmanager.UserSession;
import cn.pelmevia.cardmanager.model.FundResult;
import cn.pelmevia.cardmanager.model.FinanceAccount;
import cn.pelmevia.cardmanager.adapter.BaseListAdapter;
import cn.pelmevia.cardmanager.db.CardDatabase;
import cn.pelmevia.cardmanager.net.ApiClient;
import cn.pelmevia.cardmanager.util.CacheUtils;
import cn.pelmevia.cardmanager.utils.DateUtils;
import cn.pelmevia.cardmanager.utils.ResourceUtils;
import cn.pelmevia.cardmanager.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.List;

public class FinanceFragment extends PagerBaseFragment {

	/**
	 * This list is handed to the Adapter in initListView. Loads replace its contents in place
	 * rather than reassigning the field.
	 */
	private List<FinanceAccount> items = new ArrayList<FinanceAccount>();
	private Adapter adapter;
	
	@Override
	public void initListView() {
		adapter = new Adapter(getActivity(), items);
		listView.setAdapter(adapter);
	}

	@Override
	public void onItemLongPressed(int position) {
		this.setSelectedIndex(position);
		adapter.notifyDataSetChanged();
		
		if(position==-1){
			listView.setBackgroundDrawable(null);
		}else{
			listView.setBackgroundResource(R.color.shade);
		}
	}

	@Override
	public void onItemSelected(int position) {
		FinanceAccount act = items.get(position);
		// The cache holds the IDs of accounts still flagged as new. Opening an account drops its
		// ID. The adapter only redraws when an ID was actually removed, but the list is saved back
		// either way.
		List<String> flags = (List<String>) CacheUtils.read(getActivity(), "WALLET_NEW_FLAG2");
		if(flags==null){
			flags = new ArrayList<String>();
		}
		
		boolean changed = false;
		if(flags.contains(act.getAccountId())){
			changed = flags.remove(act.getAccountId());
		}
		
		if(changed){
			adapter.setNewFlags(flags);
			adapter.notifyDataSetChanged();
		}
		CacheUtils.save(getActivity(), "WALLET_NEW_FLAG2", flags);

		Intent intent = new Intent(getActivity(), BalanceActivity2.class);
		intent.putExtra("accountType", 2);
		intent.putExtra("finance", act);
		getActivity().startActivity(intent);
	}

	@Override
	public void reloadData() {
		final Handler uiHandler = new Handler();
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				try {
					String token = UserSession.getUserId(getActivity());
					// With no token the list is cleared on the UI thread and no request is
					// made. The finally block still posts reloadRunnable, which shows the empty
					// layout.
					if (TextUtils.isEmpty(token)) {
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								items.clear();
							}
						});
						return;
					}
					// The network call runs on the pool thread. Its result is only read inside the
					// posted runnable.
					final FundResult fundResult = ApiClient.getFundList(getActivity());
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							// A non-zero code leaves items and both caches untouched. Only
							// reloadRunnable then runs.
							if (fundResult.getCode() == 0) {
								List<String> flags =null; 
								if(getActivity()!=null){
									flags = (List<String>) CacheUtils.read(getActivity(), "WALLET_NEW_FLAG2");
								}
								if(flags==null){
									flags = new ArrayList<String>();
								}
								ArrayList<String> updateflag = new ArrayList<String>();
								// An account counts as new when items does not contain it, using
								// FinanceAccount's equals. For example, with items [A] and a reply
								// of [A, B], updateflag becomes [B] and flags gains B once.
								for (int i = 0; i < fundResult.getFunds().size(); i++) {
									FinanceAccount tmp = (FinanceAccount) fundResult.getFunds().get(i);
									if (!items.contains(tmp)) {
										updateflag.add(tmp.getAccountId());
										if(!flags.contains(tmp.getAccountId())){
											flags.add(tmp.getAccountId());
										}
									}
								}
								// getActivity can be null if the fragment detached before this
								// runnable ran, so each cache call is guarded.
								if (updateflag.size() > 0 && getActivity() != null) {
									markFlagsRead(updateflag);
								}
								if (getActivity() != null)
									CacheUtils.save(getActivity(), "WALLET_NEW_FLAG2", flags);
								items.clear();
								items.addAll(fundResult.getFunds());
								adapter.setNewFlags(flags);
								// Passing -1 resets the selection and notifies the adapter, which
								// is what redraws the rows just added.
								onItemLongPressed(-1);
								if (getActivity() != null)
									CacheUtils.save(getActivity(), "finance", items);
							}
						}
					});
				} catch (Ka360Exception e) {
					e.printStackTrace();
				} finally {
					// This runs even after an Ka360Exception, so the pull-to-refresh indicator is
					// always completed. The post may run before the success runnable posted above,
					// since both go to the same handler queue in order: the success runnable
					// first, then this one.
					refreshing = false;
					uiHandler.post(reloadRunnable);
				}
			}
		});
	}
	
	private Runnable reloadRunnable = new Runnable() {
		
		@Override
		public void run() {
			pullToRefreshListView.onRefreshComplete();
			onItemLongPressed(-1);
			showNoDataLayout(R.drawable.nodata_fund, R.string.nodata_fund,
					items.size() == 0 ? View.VISIBLE
							: View.GONE);
		}
	};

	/**
	 * refreshing is raised here and only lowered in reloadData's finally block.
	 */
	@Override
	public   void  initViews (){
		refreshing = true;
		final Handler uiHandler = new Handler();
		ThreadPoolUtils.execute(new Runnable() {
			
			@Override
			public void run() {
				try {
					final List<FinanceAccount> cacheItems = (List<FinanceAccount>) CacheUtils.read(getActivity(), "finance");
					if(cacheItems!=null){
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								items.clear();
								items.addAll(cacheItems);
								adapter.notifyDataSetChanged();
							}
						});
					}
					// Both posts share the handler queue, so the cached rows are shown before
					// refreshList runs.
					Thread.sleep(650);
					uiHandler.post(new Runnable() {
						
						@Override
						public void run() {
							refreshList();
						}
					});
					
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Records the current time under each new account's ID as the preference key.
	 */
	private void markFlagsRead(ArrayList<String> updateflag) {
		for (int i = 0; i < updateflag.size(); i++) {
			String account = updateflag.get(i);
			UserSession.putValue(getActivity().getApplicationContext(), account, DateUtils.longTime());
		}
	}

	@Override
	public int findAccountIndex(String accountId) {
		for(int i = 0; i < items.size(); i++){
			if(accountId.equals(items.get(i).getAccountId())){
				return i;
			}
		}
		return -1;
	}
	
	class Adapter extends BaseListAdapter<FinanceAccount>{
		
		public Adapter(Context context, List<FinanceAccount> items) {
			super(context, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_wallet_finance, null);
				holder.accountType = (TextView) convertView.findViewById(R.id.tv_accountType);
				holder.userName = (TextView) convertView.findViewById(R.id.tv_username);
				holder.deleteIcon = (ImageView) convertView.findViewById(R.id.iv_deleter_card);
				holder.bagLayout = (FrameLayout) convertView.findViewById(R.id.bag_fl);
				holder.newIcon = (ImageView) convertView.findViewById(R.id.iv_new_account);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			FinanceAccount act = dataList.get(position);

			// In delete mode, the selected row shows the delete icon and every other row shows the
			// bag overlay. Listeners and visibility are reset on each call because row views are
			// recycled.
			if(selectedIndex>-1){//进入删除模式
				if(position==selectedIndex){
					holder.bagLayout.setVisibility(View.GONE);
					convertView.setBackgroundResource(0);
					holder.deleteIcon.setVisibility(View.VISIBLE);
					holder.deleteIcon.setOnClickListener(deleteListener);
				}else{
					holder.bagLayout.setVisibility(View.VISIBLE);
					convertView.setBackgroundResource(0);
					holder.deleteIcon.setVisibility(View.GONE);
					holder.deleteIcon.setOnClickListener(null);
				}
			}else{//非删除模式
				holder.bagLayout.setVisibility(View.GONE);
				convertView.setBackgroundResource(R.color.common_bg);
				holder.deleteIcon.setVisibility(View.GONE);
				holder.deleteIcon.setOnClickListener(null);
			}
			
			holder.accountType.setText(ResourceUtils.getString(context, R.string.alifund));
			holder.userName.setText(act.getUserName());
			
			// The days count and its suffix appear only when the value is positive. They are
			// looked up on each call rather than kept in the holder.
			if(act.getDays() > 0){
				convertView.findViewById(R.id.tv_days_postfix_item_finance).setVisibility(View.VISIBLE);
				TextView tvDays_item_finance = (TextView)convertView.findViewById(R.id.tv_days_item_finance);
				tvDays_item_finance.setVisibility(View.VISIBLE);
				tvDays_item_finance.setText(String.valueOf(act.getDays()));
			}else{
				convertView.findViewById(R.id.tv_days_postfix_item_finance).setVisibility(View.GONE);
				convertView.findViewById(R.id.tv_days_item_finance).setVisibility(View.GONE);
			}
			holder.newIcon.setVisibility(View.GONE);
			// The new badge needs the account to be flagged and its days below 1. It is cleared
			// first so recycled rows do not keep it.
			if (newFlags != null && newFlags.size() > 0 && newFlags.contains(act.getAccountId())) {
				if(act.getDays()<1){
					holder.newIcon.setVisibility(View.VISIBLE);
				}else{
					holder.newIcon.setVisibility(View.GONE);
				}
			}

			return convertView;
		}
		
		private class ViewHolder {
			private TextView accountType;
			private TextView userName;
			private ImageView deleteIcon;
			private FrameLayout bagLayout;
			private ImageView newIcon;
		}
		
		/**
		 * One listener serves every row. It deletes the item at selectedIndex, not the row that
		 * was clicked.
		 */
		private View.OnClickListener deleteListener = new View.OnClickListener(){
			AlertDialog dialog;
			@Override
			public void onClick(View arg0) {
				if(selectedIndex>-1){
					FinanceAccount act = dataList.get(selectedIndex);
					// The dialog is shown first, then delete mode is left. The account itself is
					// captured in act for the confirm button.
					this.showDeleteDialog(act);
					onItemLongPressed(-1);
				}
			}
			
			private void showDeleteDialog(final FinanceAccount act) {
				// One dialog is created and reused. Its content view and button listeners are set
				// again on each show, so they target the current account.
				if (dialog == null) {
					dialog = new AlertDialog.Builder(context).create();
				}
				dialog.show();
				dialog.setCanceledOnTouchOutside(false);
				Window window = dialog.getWindow();
				window.setContentView(R.layout.dialog_for_delete_card);
				TextView title = (TextView) window.findViewById(R.id.tv_title_delete_card);
				TextView sure = (TextView) window.findViewById(R.id.tv_sure_dialog);
				final ImageView close = (ImageView) window.findViewById(R.id.iv_close_delete_card);
				title.setText("删除(" + act.getUserName() + ")余额宝？");
				sure.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						deleteItem(act);
					}
				});
				close.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}
			
			// The database row is removed only when the server returns code 0. The dialog is still
			// dismissed and the list reloaded on other codes, and the toast appears only after a
			// real deletion. If a Ka360Exception is thrown, nothing is posted and the dialog stays
			// open.
			final void deleteItem(final FinanceAccount act) {
				final Handler handler = new Handler();
				ThreadPoolUtils.execute(new Runnable() {
					boolean deleted = false;
					@Override
					public void run() {
						try {
							if (ApiClient.deleteFund(context, act.getAccountId(), String.valueOf(act.getAccountType())).getCode() == 0) {
								CardDatabase db = CardDatabase.getInstance(context);
								db.deleteAccount(act.getAccountId());
								deleted = true;
							}
							handler.post(new Runnable() {
								@Override
								public void run() {
									if (dialog != null)
										dialog.dismiss();
									
									reloadData();
									if (deleted) {
										Ka360Toast.toast(context,
												ResourceUtils.getString(context, R.string.delete_success));
									}
								}
							});
						} catch (Ka360Exception e) {
							e.printStackTrace();
						}
					}
				});
			};
		};
	}
	
	@Override
	protected int findAccountPosition(String actId) {
		if(actId!=null){
			int cnt = items.size();
			FinanceAccount act;
			for(int i=0;i<cnt;i++){
				act = items.get(i);
				if(actId.equals(act.getAccountId())){
					return i;
				}
			}
		}
		return -1;
	}
}
