/*
 * Adapter that binds each system Message's title, creation date and content into an item_system
 * row. Row views are reused through a ViewHolder stored as the view tag.
 */
package cn.pelmevia.cardmanager.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.bean.Message;

import java.util.List;

/**
 * 系统消息列表：标题、时间、内容
 */
public class MessageSystemAdapter extends BaseAdapter {

	private Activity activity;
	private List<Message> msgs;

	public MessageSystemAdapter(Activity activity, List<Message> msgs) {
		this.activity = activity;
		this.msgs = msgs;
	}

	@Override
	public int getCount() {
		// The list is held by reference, so callers that change it must call notifyDataSetChanged.
		return msgs.size();
	}

	@Override
	public Object getItem(int position) {
		return msgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with a null parent, so the layout params on the row's root element are not
			// applied by the list.
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_system, null);
			holder.title = (TextView) convertView.findViewById(R.id.msg_title);
			holder.time = (TextView) convertView.findViewById(R.id.msg_time);
			holder.content = (TextView) convertView.findViewById(R.id.content_tv);
			convertView.setTag(holder);
		} else {
			// Recycled views already carry their holder, so the findViewById lookups run only once
			// per created row.
			holder = (ViewHolder) convertView.getTag();
		}
		Message msg = msgs.get(position);
		holder.title.setText(msg.getMsg_title());
		holder.time.setText(msg.getCreate_date());
		holder.content.setText(msg.getMsg_content());
		return convertView;
	}

	private class ViewHolder {
		TextView title;
		TextView time;
		TextView content;
	}
}
