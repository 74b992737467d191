/*
 * Binds a list of MailHandlerInfo entries to rows that show each entry's trimmed subject. The
 * first time an entry with a subject is bound, the row plays a fade on its image and a translation
 * on its text. The entry is then marked as animated, so later binds of the same entry show the row
 * without motion. The mark lives on the entry itself, not in the adapter.
 */
package cn.pelmevia.cardmanager.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.bean.MailHandlerInfo;
import cn.pelmevia.cardmanager.utils.StringUtils;

import java.util.ArrayList;

/**
 * 账单所有信息显示
 */
public class BillAll_ListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference, so count and rows follow the caller's list. The list must hold an entry
     * at every position the view asks for.
     */
    private ArrayList<MailHandlerInfo> lists;
    /**
     * Subject of the row currently being bound; empty when its entry has no subject.
     */
    private String subjectText;

    public BillAll_ListAdapter(Context context,
                               ArrayList<MailHandlerInfo> list) {
        super();
        this.context = context;
        this.lists = list;
    }

    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public Object getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses a recycled row when one is given and inflates a new one only otherwise. Views are
     * looked up again on every bind because no holder is kept.
     */
    @SuppressLint("InflateParams")
	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.billall_item, null);
        }
        LinearLayout layout = (LinearLayout) convertView
                .findViewById(R.id.linear);
        ImageView imageview = (ImageView) convertView
                .findViewById(R.id.imageview);
        TextView data = (TextView) convertView.findViewById(R.id.data);

        MailHandlerInfo info = lists.get(position);

        // A null entry or a blank subject gives an empty string, and a subject of "  Bill "
        // becomes "Bill".
        if (info != null && StringUtils.isNotEmpty(info.getSubject())) {
            subjectText = info.getSubject().trim();
        } else {
            subjectText = "";
        }

        data.setText(subjectText);
        // Runs only while the entry's animated flag is false and the subject is not empty. An
        // entry with no subject stays unmarked, so it would animate once it gains one.
        if (!info.isAnimation() && StringUtils.isNotEmpty(subjectText)) {
            AlphaAnimation an_image = new AlphaAnimation(0.5f, 1.0f);
            an_image.setDuration(500);
            // The image fades from half to full opacity over 500 ms, and fillAfter keeps it at
            // full opacity when the fade ends.
            an_image.setFillAfter(true);
            imageview.setAnimation(an_image);

            Animation an_tran = AnimationUtils.loadAnimation(context,
                    R.anim.billall_list_tran_y);
            data.startAnimation(an_tran);

            // Marking the entry is what stops the animation from replaying when the row scrolls
            // back into view.
            info.setAnimation(true);
        }
        return convertView;
    }

    private Handler mHandler = new Handler();
}
