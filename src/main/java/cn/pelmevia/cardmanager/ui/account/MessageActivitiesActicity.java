/*
 * Lists the messages returned by the database's querySystemAll(1) and opens each one in a web view
 * screen. The list is read once in onCreate, and an empty result shows a placeholder text instead.
 * On every close, finish calls DataProvider's updateSystemState with the same 1 before the
 * activity ends.
 */
package cn.pelmevia.cardmanager.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.adapter.MessageSystemAdapter;
import cn.pelmevia.cardmanager.bean.Message;
import cn.pelmevia.cardmanager.db.DBHelper;
import cn.pelmevia.cardmanager.provider.DataProvider;
import cn.pelmevia.cardmanager.ui.Ka360Activity;
import cn.pelmevia.cardmanager.ui.WebViewActivity;
import cn.pelmevia.cardmanager.utils.ResourceUtils;

import java.util.List;

public class MessageActivitiesActicity extends Ka360Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_system);

        final DBHelper dbHelper = DBHelper.getInstance(this);

        Button t_left = (Button) findViewById(R.id.t_left);
        t_left.setVisibility(View.VISIBLE);
        t_left.setOnClickListener(this);
        Button t_center = (Button) findViewById(R.id.t_center);
        t_center.setVisibility(View.VISIBLE);
        t_center.setText(R.string.message_activity);
        ListView center_lv = (ListView) findViewById(R.id.center_lv);

        // Read once. The list is not refreshed while the screen is open, and the click handler
        // reuses it.
        final List<Message> msgs = dbHelper.querySystemAll(1);

        // In the empty case, the placeholder text is set in code before the view is made visible.
        if (msgs.size() > 0) {
            findViewById(R.id.nomsg_tv).setVisibility(View.GONE);
            MessageSystemAdapter adapter = new MessageSystemAdapter(this, msgs);
            center_lv.setAdapter(adapter);
        }else {
            TextView nomsg = (TextView)findViewById(R.id.nomsg_tv);
            nomsg.setText(getResources().getString(R.string.message_activities_nomsg));
            findViewById(R.id.nomsg_tv).setVisibility(View.VISIBLE);
        }

        // The listener is set even when the list is empty, in which case no item can be clicked.
        center_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The page URL embeds the clicked message's id. Positions map onto msgs because
                // the adapter received this same list.
                intent.putExtra(
                        "url",
                            "http://www.cardservice.example/api/message/act/"+msgs.get(position).getMsg_id()+".do"
                       );
                intent.putExtra("title", ResourceUtils.getStrResource(getApplicationContext(), R.string.message_details));
                intent.setClass(MessageActivitiesActicity.this,WebViewActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.t_left:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void finish() {
        // Runs on every close path, both the title button and system back, before the activity
        // ends.
        DataProvider.getProvider(this).updateSystemState(1);
        super.finish();
    }
}
