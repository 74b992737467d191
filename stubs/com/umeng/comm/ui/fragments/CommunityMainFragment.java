package com.umeng.comm.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.comm.core.beans.FeedItem;
import com.umeng.comm.core.impl.CommunityFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Umeng community SDK's main screen (not served by any registry): its back
 * button (which closes the activity) and the community's feeds, or a line saying there are none.
 */
public class CommunityMainFragment extends Fragment {

	private int backButtonVisibility = View.VISIBLE;

	public void setBackButtonVisibility(int visibility) {
		backButtonVisibility = visibility;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		Button back = new Button(getActivity());
		back.setText("返回");
		back.setVisibility(backButtonVisibility);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		root.addView(back, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		List<String> texts = new ArrayList<String>();
		for (FeedItem feed : CommunityFactory.getCommSDK(getActivity()).feeds("")) {
			texts.add(feed.creator.name + ": " + feed.text);
		}
		TextView empty = new TextView(getActivity());
		empty.setText("社区里还没有动态");
		empty.setGravity(Gravity.CENTER);
		empty.setPadding(0, 48, 0, 48);
		ListView list = new ListView(getActivity());
		list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, texts));
		list.setEmptyView(empty);
		root.addView(empty, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return root;
	}
}
