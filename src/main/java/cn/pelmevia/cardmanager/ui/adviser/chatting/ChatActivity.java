/*
 * Shows one chat conversation as plain text rows and sends new text messages. onCreate gets the
 * conversation for the targetId extra, clears its unread count and fills an ArrayAdapter with
 * message contents. Each send rebuilds that list from the conversation.
 */
package cn.pelmevia.cardmanager.ui.adviser.chatting;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.ui.Ka360Activity;

/**
 * 与一位顾问聊天(消息通知和会话列表按对方用户名 "targetId" 打开): 会话里的消息, 输入框和发送;
 * 消息经即时通讯发出, 留在会话里
 */
public class ChatActivity extends Ka360Activity implements View.OnClickListener {

	private Conversation conversation;
	private ArrayAdapter<String> adapter;
	private EditText inputEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		backgroundColor = R.color.title_bg;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		String targetId = getIntent().getStringExtra("targetId");
		conversation = Conversation.createSingleConversation(targetId);
		// Opening the chat counts as reading every message in it.
		conversation.resetUnreadCount();
		findViewById(R.id.t_left).setOnClickListener(this);
		Button center = (Button) findViewById(R.id.t_center);
		center.setVisibility(View.VISIBLE);
		center.setText(targetId);
		adapter = new ArrayAdapter<String>(this, R.layout.chat_item);
		((ListView) findViewById(R.id.listview_chat)).setAdapter(adapter);
		inputEdit = (EditText) findViewById(R.id.et_chat);
		findViewById(R.id.but_send_chat).setOnClickListener(this);
		showMessages();
	}

	private void showMessages() {
		// Cleared first, so a rebuild after sending does not duplicate earlier rows.
		adapter.clear();
		for (Message message : conversation.getAllMessage()) {
			adapter.add(message.getContent());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.t_left:
			finish();
			break;
		case R.id.but_send_chat:
			// Input that is empty after trimming sends nothing and leaves the field as it is.
			String text = inputEdit.getText().toString().trim();
			if (text.length() > 0) {
				Message message = conversation.createSendTextMessage(text);
				JMessageClient.sendMessage(message);
				inputEdit.setText("");
				// The list is rebuilt from the conversation rather than appended to locally.
				showMessages();
			}
			break;
		default:
			break;
		}
	}
}
