/*
 * Shows a list of Favorable offers, each with a title, bank name, type, area, and a title image
 * loaded in the background by AsyncImageLoader. A single state flag decides whether the type and
 * area lines appear on every row. A missing bank name or area falls back to a string resource, and
 * a missing image path falls back to a placeholder. The image view's tag holds the URL the row is
 * waiting for, so a load that finishes after the row is rebound is dropped.
 */
package cn.pelmevia.cardmanager.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.bean.Favorable;
import cn.pelmevia.cardmanager.utils.AsyncImageLoader;
import cn.pelmevia.cardmanager.utils.StringUtils;

import java.util.List;

/**
 * 立即查看的list的adapter
 *
 */
public class DiscountAdapter extends BaseAdapter {

    private List<Favorable> mNetable = null;

    private LayoutInflater mInflater = null;

    /**
     * One loader is built from the adapter's context and shared by all rows.
     */
    private AsyncImageLoader ail = null;

    private Context context;

    /**
     * Defaults to false, so type and area stay hidden until setState(true) is called.
     */
    private boolean state;

    public DiscountAdapter(Context context, List<Favorable> netables) {
        this.mInflater = LayoutInflater.from(context);
        this.mNetable = netables;
        this.ail = new AsyncImageLoader(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        return mNetable.size();
    }

    @Override
    public Object getItem(int position) {
        return mNetable.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_discount, null);
            viewHolder = new ViewHolder();
            viewHolder.title_image = (ImageView) convertView.findViewById(R.id.title_image);
            viewHolder.textView_title = (TextView) convertView.findViewById(R.id.textView_title);
            viewHolder.card_name = (TextView) convertView.findViewById(R.id.card_name);

            viewHolder.card_type = (TextView) convertView.findViewById(R.id.card_type);
            viewHolder.area_name = (TextView) convertView.findViewById(R.id.area_name);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Visibility is set in both branches because a recycled row may still carry the other
        // setting.
        if (state) {
            viewHolder.card_type.setVisibility(View.VISIBLE);
            viewHolder.area_name.setVisibility(View.VISIBLE);
        } else {
            viewHolder.card_type.setVisibility(View.GONE);
            viewHolder.area_name.setVisibility(View.GONE);
        }

        Favorable xlter = mNetable.get(position);
        // A final copy is needed for use in the image callback; the image view's tag holds the
        // URL so that a late load does not land on a recycled row.
        final ViewHolder holder = viewHolder;

        viewHolder.textView_title.setText(xlter.getActivity_title());

        // An empty bank name shows the discount_explain_china_yinliang string instead.
        if (!StringUtils.isNotEmpty(xlter.getBank_name())) {
            viewHolder.card_name.setText(context.getResources().getString(R.string.discount_explain_china_yinliang));
        } else {
            viewHolder.card_name.setText(xlter.getBank_name());
        }

        viewHolder.card_type.setText(xlter.getActivity_type());

        // The area falls back to discount_area when bc_name is empty or the literal "0". For
        // example, a bc_name of "0" shows the resource text, not "0".
        if (TextUtils.isEmpty(xlter.getBc_name()) || xlter.getBc_name().equals("0")) {
            viewHolder.area_name.setText(context.getResources().getString(R.string.discount_area));
        } else {
            viewHolder.area_name.setText(xlter.getBc_name());
        }

        if (!StringUtils.isNotEmpty(xlter.getActivity_title_url())) {
            // Clearing the tag makes any pending load for this view's earlier URL fail the
            // equality check in its callback, so the placeholder stays.
            viewHolder.title_image.setTag(null);
            viewHolder.title_image.setImageResource(R.drawable.favorable_360_backgroup);
        } else {

            final String imageUrl = "http://www.cardhost.example" + xlter.getActivity_title_url();
            holder.title_image.setTag(imageUrl);
            // The placeholder is set at once so a recycled row does not keep the previous row's
            // image while the new one loads.
            holder.title_image.setImageResource(R.drawable.favorable_360_backgroup);
            ail.loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback() {
                @Override
                public void imageLoaded(Drawable imageDrawable) {
                    // The URL is compared with the tag at the moment the load finishes. If the row
                    // was rebound to another URL in the meantime, the drawable is discarded.
                    if (imageUrl.equals(holder.title_image.getTag())) {
                        holder.title_image.setImageDrawable(imageDrawable);
                    }
                }
            });
        }
        return convertView;
    }

    static class ViewHolder {
        // 图片信息
        ImageView title_image;

        TextView textView_title;

        TextView card_name;

        TextView card_type;

        TextView area_name;

    }

    public boolean isState() {
        return state;
    }

    /**
     * A change applies only to rows bound afterwards. Rows already on screen update only after
     * notifyDataSetChanged.
     */
    public void setState(boolean state) {
        this.state = state;
    }

}
