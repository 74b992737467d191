/*
 * Lists Backup groups, each row showing the group name, a resource string and the card count, plus
 * an expandable remark. One selectedPosition, shared by all rows, records which row's remark is
 * open. Tapping bztv toggles it and redraws the whole list, so at most one remark shows at a time.
 * When state is true, tapping the remark opens RemarkActivity for a result; when state is false,
 * remark taps do nothing. getP and setP let the host read or restore the open row.
 */
package cn.pelmevia.cardmanager.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.bean.Backup;
import cn.pelmevia.cardmanager.ui.account.RemarkActivity;
import cn.pelmevia.cardmanager.utils.StringUtils;

import java.util.List;

public class CloundGroupAdapter extends BaseAdapter {

    private List<Backup> backups;

    private LayoutInflater layoutInflater;

    /**
     * -1 means no row is expanded. Any other value is a row position, compared with the position
     * passed to getView.
     */
    private int selectedPosition = -1;// 选中的位置

    private Activity context;

    private boolean state = false;

    public CloundGroupAdapter(Activity context, List<Backup> backups, boolean state) {
        this.backups = backups;
        this.context = context;
        this.state = state;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return backups.size();
    }

    @Override
    public Object getItem(int position) {
        return backups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = layoutInflater.inflate(R.layout.item_grouplist, null);
            viewHolder.mytv = (TextView) view.findViewById(R.id.mytv);
            viewHolder.bztv = (TextView) view.findViewById(R.id.bztv);
            viewHolder.image_remark = (ImageView) view.findViewById(R.id.image_remark);
            viewHolder.tv_remark = (TextView) view.findViewById(R.id.tv_remark);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // A one-item list gets the top background, because position 0 is checked before the last
        // position.
        if (position == 0) {
            view.setBackgroundResource(R.drawable.set_top_c);
        } else if (position == backups.size() - 1) {
            view.setBackgroundResource(R.drawable.set_bottom_c);
        } else {
            view.setBackgroundResource(R.drawable.set_mid_c);
        }

        final Backup backup = backups.get(position);
        // The text is the group name, then the copy_ka string, then the card count, joined with no
        // spaces.
        viewHolder.mytv.setText(backup.getUddg_name() + context.getResources().getString(R.string.copy_ka)
                + backup.getCard_size());
        viewHolder.tv_remark.setText(backup.getUddg_descr());

        // bztv can be tapped only when the group name is non-empty, so a group with no name cannot
        // open its remark.
        if (!StringUtils.isNotEmpty(backup.getUddg_name())) {
            viewHolder.bztv.setEnabled(false);
        } else {
            viewHolder.bztv.setEnabled(true);
        }

        if (selectedPosition == position) {
            viewHolder.tv_remark.setVisibility(View.VISIBLE);
            viewHolder.image_remark.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tv_remark.setVisibility(View.GONE);
            viewHolder.image_remark.setVisibility(View.GONE);
        }

        // Listeners are set on every bind rather than once per inflation. The row's position and
        // Backup change when the view is recycled, and each closure captures the current ones.
        viewHolder.bztv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the open row closes it by setting -1, while tapping another row moves
                // the selection. For example, with row 2 open, tapping row 5 sets 5, and row 2
                // collapses on the redraw.
                if (selectedPosition == position) {
                    selectedPosition = -1;
                } else {
                    selectedPosition = position;
                }
                notifyDataSetChanged();
            }
        });

        viewHolder.tv_remark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state) {
                    Intent intent = new Intent(context, RemarkActivity.class);
                    intent.putExtra("uddg_id", backup.getUddg_id());
                    intent.putExtra("uddg_descr", backup.getUddg_descr());
                    intent.putExtra("position", position);
                    // The result reaches the hosting activity's onActivityResult with request code
                    // 120. The position extra tells it which row the remark belongs to.
                    context.startActivityForResult(intent, 120);
                }
            }
        });
        return view;
    }

    public int getP() {
        return selectedPosition;
    }

    public void setP(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    class ViewHolder {
        private TextView mytv;
        private TextView bztv;
        private ImageView image_remark;
        private TextView tv_remark;
    }

}
