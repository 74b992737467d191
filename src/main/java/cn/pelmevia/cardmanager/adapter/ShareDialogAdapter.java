/*
 * Fills each position with a freshly inflated image_dialog_share view, whose image is the drawable
 * that Ka360Helper resolves from that position's name in shares.
 */
package cn.pelmevia.cardmanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.R;

/**
 * 分享对话框的图标适配器，shares 为分享图标的资源名称数组。
 */
public class ShareDialogAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater layoutInflater;
	private String[] shares;

	public ShareDialogAdapter(Context context, String[] shares) {
		this.shares = shares;
		this.context = context;
		this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// One icon per name, so the count is the length of the array.
		return shares.length;
	}

	@Override
	public Object getItem(int position) {
		return shares[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call, and convertView is not reused.
		View view = layoutInflater.inflate(R.layout.image_dialog_share, null);
		ImageView image_item = (ImageView) view.findViewById(R.id.image_item);
		// The image is set only when the array is non-null and not empty.
		if(shares != null && shares.length > 0){
			image_item.setImageResource(Ka360Helper.getDrawable(context, shares[position]));
		}
		return view;
	}

}
