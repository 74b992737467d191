/*
 * Feeds rows from a database Cursor into a side list of banks, each showing the bank name, a logo
 * resolved through Ka360Helper, and an optional marker image. The public mPosition marks the
 * selected row, and only that row's left_layout is enabled. The cursor is shared and repositioned
 * on every getView call, so its position between calls depends on which row was bound last.
 */
package cn.pelmevia.cardmanager.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.bean.BankCursor;

/**
 * 客服中心-服务商侧边栏adapter
 * 
 */
public class LeftBankAdapter extends BaseAdapter {
	/**
	 * Callers write this directly, and a change shows when rows are bound again.
	 */
	public int mPosition = 0;
    private Context context = null ;
    private LayoutInflater layoutInflater;
    private Cursor cursor;
    
	public LeftBankAdapter(Context con, Cursor c) {
		context = con;
        layoutInflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	cursor = c;
	}
	
    @Override
    public int getCount() {
    	return cursor.getCount();
    }

    @Override
    public Object getItem(int position) {
    	return cursor.moveToPosition(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
    	// The move must come first, because the BankCursor reads below take their values from the
    	// cursor's current row.
    	cursor.moveToPosition(position);
    	
        if (view == null) {
            view = layoutInflater.inflate(R.layout.item_arealeft_bank_server, null);
        }
        
        RelativeLayout left_layout = (RelativeLayout) view.findViewById(R.id.left_layout);
        TextView textview = (TextView) view.findViewById(R.id.textview);
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        ImageView areal_image = (ImageView) view.findViewById(R.id.areal_image);

        // The bank id is stored as the row's tag, so a handler can read it from the view without
        // using the cursor.
        view.setTag(Integer.valueOf(BankCursor.getBankId(cursor)));
        
        textview.setText( BankCursor.getBankName(cursor));
        icon.setBackgroundResource( Ka360Helper.getDrawable(context, BankCursor.getLogo(cursor)));
        
    	int showcard = BankCursor.getOi(cursor);
        // An oi of 0 shows the marker and 1 hides it. Any other value leaves the visibility the
        // reused view already had.
        if(showcard==0){
        	areal_image.setVisibility(View.VISIBLE);
        }else if(showcard==1){
        	areal_image.setVisibility(View.GONE);
        }
        
        // Exactly the row whose position equals mPosition is enabled, and every other bound row is
        // disabled.
        left_layout.setEnabled(mPosition == position);
        return view;
    }
    
}
