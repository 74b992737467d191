/*
 * Despite its name, an activity that shows the user's assets on three swipeable pages (bank,
 * finance, online payment) through a ViewPager and a tab indicator. It registers with EventBus in
 * onCreate and unregisters in onDestroy. While the resumed flag is set, connection-state events
 * move the pager to the page named by the event tag and hand the event's uuid to that page.
 * Results from account screens are routed by their accountType extra to the matching page
 * fragment. The launch intent can replay such a result at once or forward the user to the
 * add-asset screen.
 */
package cn.pelmevia.cardmanager.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.bean.ConnStateBean;
import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.utils.L;
import cn.pelmevia.cardmanager.utils.ResourceUtils;
import cn.pelmevia.cardmanager.ui.Ka360FragmentActivity;
import cn.pelmevia.cardmanager.ui.wallet.AddAssetOptionActivity;
import cn.pelmevia.cardmanager.ui.wallet.BankFragment;
import cn.pelmevia.cardmanager.ui.wallet.FinanceFragment;
import cn.pelmevia.cardmanager.ui.wallet.PagerBaseFragment;
import cn.pelmevia.cardmanager.ui.wallet.PayOnlineFragment;
import cn.pelmevia.cardmanager.view.MyViewPager;
import cn.jpush.im.android.eventbus.EventBus;

import com.umeng.analytics.MobclickAgent;
import cn.pelmevia.cardmanager.view.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class WalletFragment extends Ka360FragmentActivity implements
		View.OnClickListener {

	private MyViewPager viewPager;
	private MyPagerAdapter adapter;
	/**
	 * Set true in each onResume and set false only when the add-asset screen is opened from the
	 * title bar; while false, connection events are ignored.
	 */
	private boolean resumed;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		backgroundColor = R.color.shen_hui_color;

		// requestWindowFeature must be called before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// // 设置windows风格

		setContentView(R.layout.fragment_wallet);
		initTitleBar();

		adapter = new MyPagerAdapter(getHostActivity(),
				getSupportFragmentManager());
		BankFragment bankFragment = new BankFragment();
		FinanceFragment financeFragment = new FinanceFragment();
		PayOnlineFragment payOnlineFragment = new PayOnlineFragment();
		// These calls fix the page indices: 0 bank, 1 finance, 2 payment. routeToTab,
		// onActivityResult and setBankAccount rely on these positions, and so do the titles, which
		// the adapter adds in the same order.
		adapter.addFragment(0, bankFragment);
		adapter.addFragment(1, financeFragment);
		adapter.addFragment(2, payOnlineFragment);
		viewPager = (MyViewPager) findViewById(R.id.viewpager_wallet);
		// ViewPager raises any limit below 1 to 1, so the neighbouring pages are still kept alive.
		viewPager.setOffscreenPageLimit(0);
		viewPager.setAdapter(adapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (position == 0) {
					MobclickAgent.onEvent(getHostActivity(), "钱包_银行");
				} else if (position == 1) {
					MobclickAgent.onEvent(getHostActivity(), "钱包_理财");
				} else if (position == 2) {
					MobclickAgent.onEvent(getHostActivity(), "钱包_在线支付");
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator_wallet);
		indicator.setViewPager(viewPager);
		// Types 22, 14 and 114 are replayed as if that request had just returned OK, with the
		// launch intent as result data, so onActivityResult routes them by the intent's
		// accountType extra.
		if(getIntent().getExtras() != null){
			Intent data = getIntent();
			int type = data.getIntExtra("type", -1);
			if (type == 22
					|| type == 14
					|| type == 114) {
				L.D("activity", "type:" + type);
				onActivityResult(type, RESULT_OK, data);
			}
			// The whole launch intent is reused to open AddAssetOptionActivity with request 801;
			// if that returns result 801, this activity finishes.
			if ("AddAssetOption".equals(data
					.getStringExtra("to"))) {
				data.setClass(this, AddAssetOptionActivity.class);
				startActivityForResult(data, 801);
			}
		}
		Ka360Helper.recordPage(this, Ka360Helper.PageType.Wallet);

	}

	private Activity getHostActivity() {
		return this;
	}

	private void initTitleBar() {
		findViewById(R.id.t_left).setOnClickListener(this);

		Button buttonCenter = ((Button) findViewById(R.id.t_center));
		buttonCenter.setVisibility(View.VISIBLE);
		buttonCenter.setText(R.string.wallet);

		Button buttonRight = ((Button) findViewById(R.id.t_right));
		buttonRight.setVisibility(View.VISIBLE);
		buttonRight.setBackgroundResource(R.drawable.add_wallet_p);
		buttonRight.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
	}

	/**
	 * The tag is split on "_" and its first part picks the page. Codes 120 and 105 route with
	 * checked false, 127 routes with checked true, and other codes do nothing. For example, tag
	 * "2000_x" with code 127 selects page 2 with checked true.
	 */
	public void onEventMainThread(ConnStateBean event) {
		if (resumed) {
			String tag = event.getTag();
			if (!TextUtils.isEmpty(tag)) {
				String[] tags = tag.split("_");
				String flag = tags[0];
				switch (event.getCode()) {
				case 120:
					routeToTab(flag, event, false);
					break;
				case 127:
					routeToTab(flag, event, true);
					break;
				case 105:
					routeToTab(flag, event, false);
					break;
				}
			}
		}
	}

	private void routeToTab(String flag, ConnStateBean event, boolean checked) {
		int index = 0;
		// "2000" maps to the payment page 2 and "3000" to the finance page 1; any other flag falls
		// back to the bank page 0.
		if ("2000".equals(flag)) {
			index = 2;
		} else if ("3000".equals(flag)) {
			index = 1;
		}
		routeToTabIndex(index, event, checked);
	}

	private void routeToTabIndex(int index, ConnStateBean event, boolean checked) {
		viewPager.setCurrentItem(index);
		// getItem returns the instance that instantiateItem stored, so these calls reach the
		// fragment that is actually attached.
		PagerBaseFragment f = (PagerBaseFragment) adapter.getItem(index);
		f.updatePendingUuid(event.getUuid(), checked);
		f.onRefreshFinished();
	}

	private void selectTab(int index) {
		viewPager.setCurrentItem(index);
		PagerBaseFragment f = (PagerBaseFragment) adapter.getItem(index);
		f.onRefreshFinished();
	}

	public void setBankAccount(String uuid) {
		((BankFragment) adapter.getItem(0)).selectAccount(uuid);
	}

	public void showBankAccount(String uuid) {
		((BankFragment) adapter.getItem(0)).onRefreshRequest(uuid);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.t_left:
			// Result code 600 is handed back to the caller before the activity closes.
			setResult(600);
			finish();
			break;
		case R.id.t_right:
			startActivityForResult(new Intent(this,
					AddAssetOptionActivity.class),
					601);
			// Event routing stops while the add-asset screen is in front, until onResume sets the
			// flag again.
			resumed = false;
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 5:
		case 6:
		case 14:
		case 22:
		case 50:
		case 51:
		case 52:
		case 53:
		case 114:
			// data is read without a null check, so these request codes expect a result intent.
			// accountType 0 or 3 goes to the bank page 0, 1 to the payment page 2, and 2 to the
			// finance page 1; other values do nothing. The chosen page is selected and then
			// receives the same result.
			int account_type = data
					.getIntExtra("accountType", 0);
			switch (account_type) {
			case 0:
			case 3:
				viewPager.setCurrentItem(0);
				adapter.getItem(0).onActivityResult(requestCode, resultCode,
						data);
				break;
			case 1:
				viewPager.setCurrentItem(2);
				adapter.getItem(2).onActivityResult(requestCode, resultCode,
						data);
				break;
			case 2:
				viewPager.setCurrentItem(1);
				adapter.getItem(1).onActivityResult(requestCode, resultCode,
						data);
				break;
			default:
				break;
			}
			break;
		case 601:
			// Only a result code equal to the request code 601 is acted on; any other result
			// leaves the pager as it is.
			if (resultCode == requestCode) {
				if (data != null) {
					int state = data.getIntExtra(
							"state", 0);
					
					// "state" is the added account's type (0 bank, 1 Alipay, 2 Yu'e Bao); its page
					// is selected and reloaded, whether the account came back finished or not.
					selectTab(state == 1 ? 2 : state == 2 ? 1 : 0);
				}
			}
			break;
		case 801:
			// A result equal to 801 closes this activity as well, so the user returns past it.
			if (resultCode == requestCode) {
				finish();
			}
			break;
		case 10000:
			if (resultCode == RESULT_OK) {
				// A successful 10000 result goes to every fragment the support manager holds, each
				// getting a new empty Intent rather than the original data.
				List<android.support.v4.app.Fragment> fragments = getSupportFragmentManager()
						.getFragments();
				for (android.support.v4.app.Fragment fragment : fragments) {
					fragment.onActivityResult(
							10000,
							RESULT_OK, new Intent());
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * getCount comes from the three fixed titles, so the fragment list must hold at least three
	 * entries before the pager asks for items.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {
		private Context context;
		private final List<String> titles = new ArrayList<String>();
		private ArrayList<Fragment> fragments;

		public MyPagerAdapter(Context context, FragmentManager fm) {
			super(fm);
			this.context = context;
			titles.add(ResourceUtils.getString(
					context, R.string.bank));
			titles.add(ResourceUtils.getString(
					context, R.string.financial));
			titles.add(ResourceUtils.getString(
					context, R.string.payment));

		}

		public MyPagerAdapter(Context context, FragmentManager fm,
				ArrayList<Fragment> fragments) {
			this(context, fm);
			this.context = context;
			this.fragments = fragments;
		}

		public void addFragment(int index, Fragment fragment) {
			if (fragments == null) {
				fragments = new ArrayList<Fragment>();
			}
			// A fragment already in the list is skipped; adding at an index shifts any later
			// entries right.
			if (!fragments.contains(fragment)) {
				fragments.add(index, fragment);
			}
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}

		@Override
		public int getCount() {
			return titles.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// On re-creation the FragmentManager may return a restored fragment rather than the
			// one built in onCreate; storing it keeps getItem pointing at the attached instance.
			Fragment f = (Fragment) super.instantiateItem(container, position);
			fragments.set(position, f);
			return f;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

	}
}
