/*
 * Adapter that shows one checkbox per BillEmail and keeps the checked states in a boolean array
 * sized once in the constructor. The caller reads getCheckedStates by index, and the listener
 * hears only about boxes being checked.
 */
package cn.pelmevia.cardmanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.bean.BillEmail;

import java.util.List;

/**
 * 更新账单时可选的账单邮箱: 每行一个勾选框, 勾选时通知 listener; getCheckedStates 与 emails 下标一致
 */
public class EmailAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final List<BillEmail> emails;
	private final OnClickListener listener;
	private final boolean[] checkedStates;

	public EmailAdapter(Context context, List<BillEmail> emails, OnClickListener listener) {
		this.inflater = LayoutInflater.from(context);
		this.emails = emails;
		this.listener = listener;
		// A null list gives a zero-length array, and getCount uses this length, so the adapter
		// shows no rows instead of failing. Rows added to the list later are not shown.
		this.checkedStates = new boolean[emails == null ? 0 : emails.size()];
	}

	public boolean[] getCheckedStates() {
		return checkedStates;
	}

	@Override
	public int getCount() {
		return checkedStates.length;
	}

	@Override
	public Object getItem(int position) {
		return emails.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_email, parent, false);
		}
		final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.email_cb);
		checkBox.setText(emails.get(position).getEmail());
		// Reused row views would otherwise keep the previous row's state, so the stored state is
		// applied on every bind.
		checkBox.setChecked(checkedStates[position]);
		// A new listener is attached on each bind so that the captured position matches the
		// current row. Unchecking updates the array but does not call listener.
		checkBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				checkedStates[position] = checkBox.isChecked();
				if (checkBox.isChecked()) {
					listener.onClick(v);
				}
			}
		});
		return convertView;
	}
}
