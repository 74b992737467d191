/*
 * Shows instant-messaging conversations from JMessageClient and opens the adviser type screen. The
 * conversation list is reloaded into the adapter whenever the fragment resumes or is shown again
 * after being hidden. A click on the find button checks the network first, then loads the adviser
 * types and, for a stored user id, the account info on a ThreadPoolUtils thread. It hands both
 * back through a Handler made on the click, which starts AdviserMoreActivity with them as extras.
 * The refresh and scroll methods use the list and adapter built in onCreateView, so they must not
 * run before it.
 */
package cn.pelmevia.cardmanager.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.Conversation;
import cn.pelmevia.cardmanager.Ka360Exception;
import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.Ka360Toast;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.UserSession;
import cn.pelmevia.cardmanager.model.AccountInfo2;
import cn.pelmevia.cardmanager.model.AdviserListResult;
import cn.pelmevia.cardmanager.net.ApiClient;
import cn.pelmevia.cardmanager.ui.Ka360Fragment;
import cn.pelmevia.cardmanager.ui.adviser.AdviserMoreActivity;
import cn.pelmevia.cardmanager.utils.ThreadPoolUtils;
import cn.pelmevia.cardmanager.view.ConversationAdapter;

/**
 * 顾问标签页: "找顾问"打开理财师类型(AdviserMoreActivity, 带服务器的类型和用户的信贷资料);
 * 下面是即时通讯里与顾问的会话, 对方名称和未读条数, 点一个打开聊天; 标签页显示或回到主界面时刷新
 */
public class AdviserFragment extends Ka360Fragment implements View.OnClickListener {

	private ListView listView;
	private ConversationAdapter<Conversation> adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates and wires the view only once; later calls return the same rootView with its
		// listener and adapter already set, instead of building a second adapter.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_adviser, container, false);
			rootView.findViewById(R.id.but_find_adviser).setOnClickListener(this);
			listView = (ListView) rootView.findViewById(R.id.listview_talk);
			// When the adapter reports no conversations, the list shows the no-data view in place
			// of rows.
			listView.setEmptyView(rootView.findViewById(R.id.nodata_lt_tv));
			adapter = new ConversationAdapter<Conversation>(getActivity());
			listView.setAdapter(adapter);
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume runs after onCreateView in the fragment lifecycle, so the adapter exists here.
		refreshConversations();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// A fragment shown again by a show transaction gets onHiddenChanged but no onResume, so
		// without this the list would stay as it was when hidden.
		if (!hidden) {
			refreshConversations();
		}
	}

	public void refreshConversations() {
		// Swaps in the full current conversation list and redraws, so an emptied list also shows
		// the empty view.
		adapter.setData(JMessageClient.getConversationList());
		adapter.notifyDataSetChanged();
	}

	public void scrollToTop() {
		listView.setSelection(0);
	}

	/** 找顾问: 取理财师类型和(已登录时)用户的信贷资料, 打开类型表 */
	@Override
	public void onClick(View v) {
		// Without a network only a toast appears and no request is made.
		if (!Ka360Helper.checkNetworkInfo(getActivity())) {
			Ka360Toast.toast(getActivity(), getString(R.string.findback_modile_notNet));
			return;
		}
		// The Handler is created on the click's thread, the main thread, so the posted Runnable
		// runs there, where starting an activity is allowed; the Context is taken now because
		// getActivity() can be null once the work finishes.
		final Handler handler = new Handler();
		final Context context = getActivity();
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				try {
					final AdviserListResult types = ApiClient.getAdviserTypes(context, null, 10);
					// With no stored user id the account request is skipped and the extra is null.
					final AccountInfo2 account = TextUtils.isEmpty(UserSession.getUserId(context)) ? null
							: ApiClient.getAccountInfo(context);
					handler.post(new Runnable() {
						@Override
						public void run() {
							// If the fragment was detached while loading, getActivity() is null
							// and nothing is opened.
							if (getActivity() == null) {
								return;
							}
							Intent intent = new Intent(getActivity(), AdviserMoreActivity.class);
							intent.putExtra("adviserTypeList", types.getAdviserTypes());
							intent.putExtra("accountInfo", account);
							startActivity(intent);
						}
					});
				} catch (Ka360Exception e) {
					// A failed request only prints the stack trace; no screen opens and no message
					// is shown.
					e.printStackTrace();
				}
			}
		});
	}
}
