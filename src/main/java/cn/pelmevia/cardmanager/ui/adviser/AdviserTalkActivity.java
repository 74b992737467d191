/*
 * Lists the user's JMessage IM conversations and keeps the list current. The activity registers as
 * a JMessage event receiver in onCreate and unregisters in onDestroy; each MessageEvent delivered
 * to onEventMainThread, and each return from request 701, reloads the whole conversation list into
 * the adapter. Leaving through the title's back button or the hardware back key sets result code
 * 704 for the caller.
 */
package cn.pelmevia.cardmanager.ui.adviser;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.ui.Ka360Activity;
import cn.pelmevia.cardmanager.view.ConversationAdapter;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.Conversation;

import java.util.List;

public class AdviserTalkActivity extends Ka360Activity implements
		View.OnClickListener {

	private ConversationAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		backgroundColor = R.color.title_bg;
		setContentView(R.layout.activity_talk_adviser);
		// Registering makes this activity receive JMessage events through onEventMainThread; it is
		// undone in onDestroy.
		JMessageClient.registerEventReceiver(this);
		initViews();
		setupEmptyState();
	}

	private void initViews() {
		findViewById(R.id.t_left).setOnClickListener(this);
		Button center = (Button) findViewById(R.id.t_center);
		center.setVisibility(View.VISIBLE);
		center.setText("顾问对话");
		ListView lv_conversation = (ListView) findViewById(R.id.listview_talk);
		List<Conversation> conversations = JMessageClient
				.getConversationList();
		adapter = new ConversationAdapter<Conversation>(this, conversations);
		lv_conversation.setAdapter(adapter);
		lv_conversation.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The adapter is told only when a finger-driven scroll starts; fling and idle
				// states are ignored.
				if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
					adapter.onTouchScroll();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
	}

	private void setupEmptyState() {
	}

	private void refreshConversations() {
		// The full list is fetched again and replaces the adapter's data rather than being merged
		// with it.
		List<Conversation> data = JMessageClient.getConversationList();
		if (adapter == null) {
			adapter = new ConversationAdapter<Conversation>(this);
		}
		adapter.setData(data);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 701:
			refreshConversations();
			break;

		default:
			break;
		}
	}

	/**
	 * Called for each incoming message on the main thread, so the adapter can be updated directly.
	 */
	public void onEventMainThread(MessageEvent event) {
		refreshConversations();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.t_left:
			setResult(704);
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering comes before the base teardown so no events arrive once the activity is
		// going away.
		JMessageClient.unRegisterEventReceiver(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press sets 704 and finishes; the base class still receives the key
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			setResult(704);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
