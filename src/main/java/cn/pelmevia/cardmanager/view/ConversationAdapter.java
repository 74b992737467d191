/*
 * getView inflates a row only for a new view, fills title and unread badge, and rebinds the click
 * handler on every call, so a recycled row always opens the conversation now at its position.
 * Every inflated row is remembered so onTouchScroll can cancel pressed state on all of them.
 */
package cn.pelmevia.cardmanager.view;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.jpush.im.android.api.model.Conversation;
import cn.pelmevia.cardmanager.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 与顾问的会话列表: 对方名称和未读条数; 点一行打开聊天界面(requestCode 701, 回来时列表刷新)
 */
public class ConversationAdapter<T extends Conversation> extends BaseAdapter {

	private Activity activity;
	private List<T> conversations = new ArrayList<T>();
	/** 已显示的行, 列表被手指拖动时取消它们的按下状态 */
	private List<View> rows = new ArrayList<View>();

	public ConversationAdapter(Activity activity) {
		this.activity = activity;
	}

	public ConversationAdapter(Activity activity, List<T> conversations) {
		this.activity = activity;
		setData(conversations);
	}

	public void setData(List<T> conversations) {
		// A null list becomes an empty one so getCount never sees null; the caller must call
		// notifyDataSetChanged to show new data.
		this.conversations = conversations == null ? new ArrayList<T>() : conversations;
	}

	/** 手指开始拖动列表: 按下的行不再算点击 */
	public void onTouchScroll() {
		for (View row : rows) {
			row.setPressed(false);
			row.cancelLongPress();
		}
	}

	@Override
	public int getCount() {
		return conversations.size();
	}

	@Override
	public Object getItem(int position) {
		return conversations.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.conversation_item, parent, false);
			// Only newly inflated views are added, so rows tracks the views the list has created,
			// not the item count.
			rows.add(convertView);
		}
		final T conversation = conversations.get(position);
		((TextView) convertView.findViewById(R.id.conversation_title_tv)).setText(conversation.getTitle());
		TextView unread = (TextView) convertView.findViewById(R.id.conversation_unread_tv);
		unread.setText(String.valueOf(conversation.getUnReadMsgCnt()));
		// With no unread messages the badge is removed from the layout instead of showing 0.
		unread.setVisibility(conversation.getUnReadMsgCnt() > 0 ? View.VISIBLE : View.GONE);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The unread count is cleared before the chat opens; the badge only changes once
				// the list is redrawn.
				conversation.resetUnreadCount();
				// 聊天界面 ui.adviser.chatting.ChatActivity, 按对方用户名打开(同 MainActivity 的通知)
				Intent intent = new Intent().setClassName(activity, "cn.pelmevia.cardmanager.ui.adviser.chatting.ChatActivity");
				intent.putExtra("targetId", conversation.getTargetId());
				activity.startActivityForResult(intent, 701);
			}
		});
		return convertView;
	}
}
