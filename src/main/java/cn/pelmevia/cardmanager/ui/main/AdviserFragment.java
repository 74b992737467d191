package cn.pelmevia.cardmanager.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.Conversation;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.ui.Ka360Fragment;
import cn.pelmevia.cardmanager.view.ConversationAdapter;

/**
 * 顾问标签页: 即时通讯里与顾问的会话, 对方名称和未读条数; 点一个打开聊天; 标签页显示或回到主界面时刷新
 */
public class AdviserFragment extends Ka360Fragment {

	private ListView listView;
	private ConversationAdapter<Conversation> adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_adviser, container, false);
			listView = (ListView) rootView.findViewById(R.id.listview_talk);
			listView.setEmptyView(rootView.findViewById(R.id.nodata_lt_tv));
			adapter = new ConversationAdapter<Conversation>(getActivity());
			listView.setAdapter(adapter);
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshConversations();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			refreshConversations();
		}
	}

	public void refreshConversations() {
		adapter.setData(JMessageClient.getConversationList());
		adapter.notifyDataSetChanged();
	}

	public void scrollToTop() {
		listView.setSelection(0);
	}
}
