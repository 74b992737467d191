/*
 * Shows a wealth summary made of three tab views (bank account, Yu'e Bao, Alipay), built once and
 * filled from a WealthDetail. Each time the view is created, the cached detail is read on a pool
 * thread and shown. Then, on the main thread, signed-out users get a null summary, while signed-in
 * users with a network connection get a fresh detail fetched, cached and shown. Handlers created
 * on the calling thread carry results back, so the tab views are only touched inside posted
 * runnables. A 10000 result with RESULT_OK reruns the whole load.
 */
package cn.pelmevia.cardmanager.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.model.WealthTabItem;
import cn.pelmevia.cardmanager.model.WealthDetail;
import cn.pelmevia.cardmanager.UserSession;
import cn.pelmevia.cardmanager.Ka360Exception;
import cn.pelmevia.cardmanager.net.ApiClient;
import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.util.CacheUtils;
import cn.pelmevia.cardmanager.utils.L;
import cn.pelmevia.cardmanager.utils.ResourceUtils;
import cn.pelmevia.cardmanager.utils.ThreadPoolUtils;
import cn.pelmevia.cardmanager.ui.Ka360Fragment;
import cn.pelmevia.cardmanager.view.BankTabView;
import cn.pelmevia.cardmanager.view.FinanceTabView;
import cn.pelmevia.cardmanager.view.PayTabView;
import cn.pelmevia.cardmanager.view.WealthTabView;

import java.util.ArrayList;

/**
 * 财富
 *
 */
public class WealthFragment extends Ka360Fragment {
	/**
	 * Filled only on first inflation because rootView is kept; list order is display order and
	 * update order.
	 */
	private ArrayList<WealthTabView> wealthTabs = new ArrayList<WealthTabView>();
	
	public WealthFragment() {
		super();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (null == rootView) {
			rootView = inflater.inflate(R.layout.fragment_wealth, container, false);
			
			TextView tv_wealth = (TextView) rootView.findViewById(R.id.tv_wealth);
			LinearLayout ll_tab_wealth = (LinearLayout) rootView.findViewById(R.id.ll_tab_wealth);
			
			Drawable wProDraw = this.getResources().getDrawable(R.drawable.wealth_prompt);
		    // setCompoundDrawables draws nothing unless the drawable already has bounds, so the
		    // drawable's minimum size is set first.
		    wProDraw.setBounds(0, 0, wProDraw.getMinimumWidth(), wProDraw.getMinimumHeight());
		    tv_wealth.setCompoundDrawables(wProDraw, null, null, null);
		    tv_wealth.setText("您当前账务良好,请继续保持");
			
			//添加银行对应的view
			WealthTabItem bankItem =new WealthTabItem(R.drawable.bank_tab_wealth,"银行账户","Bank Account",ResourceUtils.getColor(getActivity(), R.color.sharese),ResourceUtils.getColor(getActivity(), R.color.wealth_bank_1));
			BankTabView bankTabView =new BankTabView(getActivity(), bankItem);
			wealthTabs.add(bankTabView);
			
			//添加理财对应的view 
			WealthTabItem financeItem =new WealthTabItem(R.drawable.finance_tab_wealth,"余额宝","YU E BAO",ResourceUtils.getColor(getActivity(), R.color.sharese),ResourceUtils.getColor(getActivity(), R.color.wealth_finance_1));
			FinanceTabView financeView =new FinanceTabView(getActivity(), financeItem);
			wealthTabs.add(financeView);
			
			//添加支付对应的view 
			WealthTabItem payItem =new WealthTabItem(R.drawable.pay_tab_wealth,"支付宝","ALIPAY",ResourceUtils.getColor(getActivity(), R.color.sharese),ResourceUtils.getColor(getActivity(), R.color.wealth_pay_1));
			PayTabView payView =new PayTabView(getActivity(), payItem);
			wealthTabs.add(payView);
			
			// Each tab's view is added to the layout before its init() runs.
			for (int i = 0; i < wealthTabs.size(); i++) {
				WealthTabView wealthTab = wealthTabs.get(i);
				View v =wealthTabs.get(i).getContentView();
				ll_tab_wealth.addView(v);
				wealthTab.init();
			}
		}
		
		// This call sits outside the inflation check, so every onCreateView reloads the data, even
		// when the kept view is reused.
		loadWealthDataFromCache();
		
		Ka360Helper.recordPage(getActivity(), Ka360Helper.PageType.Wealth);
		return rootView;
	}
	
	private void loadWealthDataFromCache() {
		// new Handler() binds to the calling thread's Looper, the main thread here, so posted
		// runnables can update views.
		final Handler handler = new Handler(); 
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				try {
					final WealthDetail wealthBean = (WealthDetail) CacheUtils.read(getActivity(), "WealthNewBean");
					// A null read means nothing was cached, so nothing is posted here and only the
					// finally step runs.
					if(wealthBean != null){
						handler.post(new Runnable() {
							@Override
							public void run() {
								for (int i = 0; i < wealthTabs.size(); i++) {
									wealthTabs.get(i).showWealth(wealthBean);
								}
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally{
					// The finally step runs whether the cache read returned data, returned null or
					// threw, so the sign-in check always follows.
					handler.post(new Runnable() {
						@Override
						public void run() {
							// An empty user id gives each tab a null summary; signed in but
							// offline leaves the cached figures on screen.
							if (TextUtils.isEmpty(UserSession
									.getUserId(getActivity()))) {
								for (int i = 0; i < wealthTabs.size(); i++) {
									wealthTabs.get(i).showSummary((WealthDetail)null);
								}
							} else if (Ka360Helper.checkNetworkInfo(getActivity())) {
								loadWealthDataFromNetwork(getActivity());
							}
						}
					});
				}
			}
		});
	}
	private void loadWealthDataFromNetwork(final Context context) {
		final Handler handler = new Handler();
		ThreadPoolUtils.execute(new Runnable() {
			WealthDetail bankWealthBean = null;
			WealthDetail wealthBeanNew = null;
			@Override
			public void run() {
				try {
					bankWealthBean = ApiClient.requestWealthDetail(context);
					wealthBeanNew = ApiClient.requestWealthDetail(context);
					L.D("wealth", "result:"+wealthBeanNew.getResultCode());
					// Only result code 0 is saved, under the same key loadWealthDataFromCache
					// reads, so the next load shows it first.
					if(wealthBeanNew.getResultCode() == 0){
						CacheUtils.save(context.getApplicationContext(), "WealthNewBean", wealthBeanNew);
					}
				} catch (Ka360Exception e) {
					e.printStackTrace();
				} finally{
					// Posted from finally, so the tabs always receive wealthBeanNew, which is
					// still null if the request threw before assigning it.
					handler.post(new Runnable() {
						@Override
						public void run() {
							for (int i = 0; i < wealthTabs.size(); i++) {
								wealthTabs.get(i).showWealth(wealthBeanNew);
							}
						}
					});
				}
			}
		});
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		case 10000:
			if(resultCode == android.app.Activity.RESULT_OK){
				loadWealthDataFromCache();
			}
			break;
		default:
			break;
		}
	}
}
