/*
 * Shows the user's Alipay accounts in a pull-to-refresh list, marks newly appeared accounts with a
 * badge, and lets a long-pressed row be deleted. initViews first fills the list from the cached
 * "payOnline" entry and, after a short delay, calls refreshList on the UI thread. reloadData
 * fetches accounts on a pool thread and posts every change to the UI thread, so the shared
 * accounts list is only changed there. The ids of new accounts are kept under the cache key
 * "WALLET_NEW_FLAG1": reloadData adds to it, and onItemSelected removes an id once its account is
 * opened.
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

import cn.pelmevia.cardmanager.Ka360Exception;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.Ka360Toast;
import cn.pelmevia.cardmanager.UserSession;
import cn.pelmevia.cardmanager.adapter.BaseListAdapter;
import cn.pelmevia.cardmanager.net.ApiClient;
import cn.pelmevia.cardmanager.model.AccountListResult;
import cn.pelmevia.cardmanager.model.AlipayAccount;
import cn.pelmevia.cardmanager.db.CardDatabase;
import cn.pelmevia.cardmanager.util.CacheUtils;
import cn.pelmevia.cardmanager.utils.DateUtils;
import cn.pelmevia.cardmanager.utils.ResourceUtils;
import cn.pelmevia.cardmanager.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.List;

public class PayOnlineFragment extends PagerBaseFragment {
	
	/**
	 * Backing list for the adapter. It is filled from the cache, then from the server, and always
	 * changed through clear plus addAll rather than replaced.
	 */
	private List<AlipayAccount> accounts = new ArrayList<AlipayAccount>();
	private PayOnlineAdapter adapter;	

	@Override
	public void initListView() {
		adapter = new PayOnlineAdapter(getActivity(), accounts);
		this.listView.setAdapter(adapter);
	}
	
	/**
	 * Passing -1 clears the selection. The refresh finally block and the delete button both do
	 * this to close the long-press menu, which also drops the shaded list background.
	 */
	@Override
	public void onItemLongPressed(int position) {
		setSelectedIndex(position);
		adapter.notifyDataSetChanged();
		if (position == -1)
			listView.setBackgroundDrawable(null);
		else			
			listView.setBackgroundResource(R.color.shade);
	}	
	
	/**
	 * Opening an account clears its "new" mark. The id is removed from the cached set, which is
	 * written back even if it did not change, and then BalanceActivity2 starts with accountType 1
	 * and the account as "payOnline".
	 */
	@Override
	public void onItemSelected(int position) {	
		AlipayAccount account = accounts.get(position);
		List<String> newIds = (List<String>) CacheUtils.read(getActivity(), "WALLET_NEW_FLAG1");
		if (newIds == null)
			newIds = new ArrayList<String>();
		
		boolean dateChanged = false;
		if (newIds.contains(account.getId())){
			// remove returns true only when the id was present, so the adapter is redrawn only
			// when a badge actually goes away.
			dateChanged = newIds.remove(account.getId());
		}
		
		if (dateChanged){
			adapter.setNewIds(newIds);
			adapter.notifyDataSetChanged();
		}		

		CacheUtils.save(getActivity(), "WALLET_NEW_FLAG1", newIds);
		
		Intent intent = new Intent(getActivity(), BalanceActivity2.class);
		intent.putExtra("accountType", 1);
		intent.putExtra("payOnline", account);
		getActivity().startActivity(intent);
	}
	
	/**
	 * 启动线程刷新list
	 */
	@Override
	public void reloadData(){
		final Handler uiHandler = new Handler();
		ThreadPoolUtils.execute(new Runnable(){
			@Override
			public void run() {
				try {
					// Without a session the list is cleared on the UI thread and nothing is
					// fetched; the finally block then shows the empty layout.
					if (TextUtils.isEmpty(UserSession.getUserId(getActivity()))){
						uiHandler.post(new Runnable(){
							@Override
							public void run() {
								accounts.clear();
								adapter.notifyDataSetChanged();
							}
						});
					}else{
						final AccountListResult result = ApiClient.getAccounts(getActivity());
						uiHandler.post(new Runnable(){
							@Override
							public void run() {
								
								// Only result code 0 changes anything. On any other code the
								// current list, cache and badges stay as they were.
								if (result.getResultCode() == 0) {
									List<String> newIds = getActivity() == null ? null : (List<String>) CacheUtils.read(getActivity(), "WALLET_NEW_FLAG1");
									if (newIds == null)
										newIds = new ArrayList<String>();
									
									ArrayList<String> removedIds = new ArrayList<String>();
									// An account counts as new when the current list does not
									// contain it, by AlipayAccount equality. Example: with current
									// [A, B] and server [A, B, C], removedIds becomes [C] and C is
									// added to newIds unless it is already there. If the list is
									// empty, every returned account counts as new.
									for (int i = 0; i < result.getAccounts().size(); i++) {
										AlipayAccount account = result.getAccounts().get(i);
										if (!accounts.contains(account)){	//表示新加的账户
											removedIds.add(account.getId());//表示需要清除的通知栏id
											if (!newIds.contains(account.getId()))	//表示需要加入缓存的新id
												newIds.add(account.getId());																	
										}
									}
									
									if (removedIds.size() > 0 && getActivity() != null){	//清除这些账户的通知
										cancelNotifications(removedIds);
									}
									
									// Contents are replaced in place, so the adapter built from
									// this same list object sees the server's accounts.
									accounts.clear();										
									accounts.addAll(result.getAccounts());
									
									//更新状态
									adapter.setNewIds(newIds);
									if (getActivity() != null) {
										// The account list is saved so that the next initViews can
										// show it before the network call finishes.
										CacheUtils.save(getActivity(), "WALLET_NEW_FLAG1", newIds);	//此处需要整个俩表缓存
										CacheUtils.save(getActivity(), "payOnline", accounts);
									}
								}							
							}				
						});
					}
				} catch (Ka360Exception e) {
					e.printStackTrace();
				} finally{
					// The flag is reset on the worker thread in every outcome, before the UI
					// cleanup runs.
					refreshing = false;
					uiHandler.post(new Runnable(){
						@Override
						public void run() {
							//关闭菜单
							onItemLongPressed(-1);
							// Call onRefreshComplete when the list has been refreshed.
	    					pullToRefreshListView.onRefreshComplete();
	    					// Always posted, even on Ka360Exception or a missing session, so the
	    					// pull-to-refresh spinner stops and the long-press menu closes.
	    					showNoDataLayout(R.drawable.nodata_pay, R.string.nodata_pay, accounts.size() == 0 ? 0 : View.GONE);
						}
					});
				}
			}
		});
	}
	
	
	@Override
	public void initViews() {
		// Marks loading as started before the cache read, so the refreshing state is set while the
		// cached list is still being read.
		refreshing = true;	//列表正在加载		
		final Handler uiHandler = new Handler();
		ThreadPoolUtils.execute(new Runnable(){
			@Override
			public void run() {
				try {
					// This reads the list that reloadData saved under "payOnline". If the read
					// returns null, the list is left unchanged.
					final List<AlipayAccount> list = (List<AlipayAccount>) CacheUtils.read(getActivity(), "payOnline");
					if (list != null){
						uiHandler.post(new Runnable(){
							@Override
							public void run() {
								accounts.clear();
								accounts.addAll(list);
								adapter.notifyDataSetChanged();
							}
						});
					}
					
					// Waits 650 ms after posting the cached list, then calls refreshList on the UI
					// thread.
					Thread.sleep(650);
					
					//加载数据后调用的操作
		    		uiHandler.post(new Runnable(){
						@Override
						public void run() {
							refreshList();
						}
		    		});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	//下拉刷新时,cancel掉布局中显示的notification
	private void cancelNotifications(ArrayList<String> removedIds) {
		//更新通知
    	for (int i = 0; i < removedIds.size(); i++) {
			// Each id's notification is removed through UserSession, stamped with the current time
			// from DateUtils.longTime.
			String id = removedIds.get(i);
			UserSession.removeNotification(getActivity().getApplicationContext(), id, DateUtils.longTime());            
    	}
	}
	
	/** ************************************************************************
	 * Adapter
	 * **************************************************************************
	 */
	class PayOnlineAdapter extends BaseListAdapter<AlipayAccount> {
		
		/**
		 * Renders one account per row and handles the delete button and confirmation dialog for
		 * the selected row.
		 */
		public PayOnlineAdapter(Context context, List<AlipayAccount> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.item_wallet_payonline, null);
				holder.accountTypeView = (TextView) convertView.findViewById(R.id.tv_accountType);
				holder.usernameView = (TextView) convertView.findViewById(R.id.tv_username);
				holder.deleteButton = (ImageView) convertView.findViewById(R.id.iv_deleter_card);
				holder.bagLayout = (FrameLayout) convertView.findViewById(R.id.bag_fl);
				holder.newBadge = (ImageView) convertView.findViewById(R.id.iv_new_account);
				convertView.setTag(holder);		
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// There are three layouts. With no selection (-1), every row uses the common_bg
			// background and hides the delete button. With row 2 selected, row 2 shows the delete
			// button and hides bagLayout, while the other rows show bagLayout. In both selected
			// cases the background is cleared.
			AlipayAccount payAccount = list.get(position);
			if (selectedIndex > -1){
				if (position == selectedIndex){
					holder.bagLayout.setVisibility(View.GONE);
					convertView.setBackgroundResource(0);
					holder.deleteButton.setVisibility(View.VISIBLE);
					holder.deleteButton.setOnClickListener(deleteListener);								
					
				}else{
					holder.bagLayout.setVisibility(View.VISIBLE);
					convertView.setBackgroundResource(0);
					holder.deleteButton.setVisibility(View.GONE);
					holder.deleteButton.setOnClickListener(null);
				}
			} else {
				holder.bagLayout.setVisibility(View.GONE);
				convertView.setBackgroundResource(R.color.common_bg);
				holder.deleteButton.setVisibility(View.GONE);
				holder.deleteButton.setOnClickListener(null);
			}			
			
			holder.accountTypeView.setText(ResourceUtils.getString(context, R.string.alipay));
			holder.usernameView.setText(payAccount.getUsername());
			// The day count and its suffix appear only when daysLeft is at least 1; otherwise both
			// views are hidden.
			if (payAccount.getDaysLeft() > 0){
				convertView.findViewById(R.id.tv_days_postfix_item_pay).setVisibility(View.VISIBLE);
				TextView tvDay = (TextView) convertView.findViewById(R.id.tv_days_item_pay);
				tvDay.setVisibility(View.VISIBLE);
				tvDay.setText(String.valueOf(payAccount.getDaysLeft()));				
			}else{
				convertView.findViewById(R.id.tv_days_postfix_item_pay).setVisibility(View.GONE);
				convertView.findViewById(R.id.tv_days_item_pay).setVisibility(View.GONE);
			}
			
			// Reset first because rows are recycled. The badge shows only for an id in newIds
			// whose daysLeft is below 1, so a row never shows both the badge and a day count.
			holder.newBadge.setVisibility(View.GONE);
			if (newIds != null && newIds.size() > 0 && newIds.contains(payAccount.getId()) && payAccount.getDaysLeft() < 1){
				holder.newBadge.setVisibility(View.VISIBLE);
			}			
			return convertView;
		}		
		
		/**
		 * One listener is shared by every row. It reads selectedIndex when clicked rather than
		 * binding to a specific row.
		 */
		private View.OnClickListener deleteListener = new View.OnClickListener() {
			// Created once and reused for later deletions, so the cancel and confirm handlers
			// always dismiss this same dialog.
			private AlertDialog dialog;
			@Override
			public void onClick(View v) {
				// 显示删除账户确认框
				if (selectedIndex > -1) {
					// The account is read before onItemLongPressed(-1) resets the selection, since
					// resetting first would lose the index.
					showDeleteDialog(list.get(selectedIndex));
					onItemLongPressed(-1);
				}
			}

			private void showDeleteDialog(final AlipayAccount account) {
				if (dialog == null)
					dialog = new AlertDialog.Builder(context).create();
				// The dialog is shown before its window content is set. Each call replaces the
				// layout and binds new click handlers for the given account.
				dialog.show();
				dialog.setCanceledOnTouchOutside(false);
				Window window = dialog.getWindow();
				window.setContentView(R.layout.dialog_for_delete_card);
				TextView tvTitle = (TextView) window.findViewById(R.id.tv_title_delete_card);
				TextView tvSure = (TextView) window.findViewById(R.id.tv_sure_dialog);
				ImageView ivCancel = (ImageView) window.findViewById(R.id.iv_close_delete_card);
				tvTitle.setText("删除(" + account.getUsername() + ")支付宝？");

				tvSure.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						deleteAccount(account);
					}
				});

				ivCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}
			
			// The Handler is built here on the calling thread so that the result can be posted
			// back to it from the pool thread.
			void deleteAccount(final AlipayAccount account) {
				final Handler handler = new Handler();	//必须写在主线程中,否则会异常:Can't create handler inside thread that has not called Looper.prepare()
				ThreadPoolUtils.execute(new Runnable() {
					// Set only when the server returns code 0 and the local database record has
					// been removed; it decides whether the success toast appears.
					boolean deleted = false;
					@Override
					public void run() {
						try {
							if (ApiClient.deleteAccount(context, account.getId(), String.valueOf(account.getAccountType())).getResultCode() == 0) {
								// 删除数据库中的账户记录
								CardDatabase.getInstance(context).removeAccount(account.getId());									
								deleted = true;
							}
							// Once the delete call returns, with any result code, the dialog is
							// dismissed and the list reloads, so a failed delete still refreshes
							// from the server.
							handler.post(new Runnable(){
								@Override
								public void run() {
									if (dialog != null)
										dialog.dismiss();
									
									//重新加载页面
						    		reloadData();
									
									if (deleted){
										Ka360Toast.toast(context, ResourceUtils.getString(context, R.string.delete_success));
									}
								}
							});
						} catch (Ka360Exception e) {
							e.printStackTrace();
						}							
					}
				});
			}
		};
		
		/**
		 * Caches a row's child views on its tag so that a recycled row skips the findViewById
		 * lookups.
		 */
		private class ViewHolder {
			private TextView accountTypeView;
			private TextView usernameView;
			private ImageView deleteButton;
			private FrameLayout bagLayout;
			private ImageView newBadge;
			
		}		
		
	}//end adapter

	@Override
	protected int findAccountPosition(String payOnlineId) {
		if (payOnlineId != null){
			int size = accounts.size();
			for (int i = 0; i < size; i++) {
				if (payOnlineId.equals(accounts.get(i).getId())){
					return i;
				}
			}
		}
		return -1;
	}

	@Override
	public int findAccountIndex(String accountId) {
		for (int i = 0; i < accounts.size(); i++) {
			if (accountId.equals(accounts.get(i).getId())){
				return i;
			}
		}
		return -1;
	}
	
}
