/*
 * Searches topics by keyword and lists them; tapping a row opens TopicActivity with that topic's
 * id. A tap on search posts the key from a background thread, and SearchHandler, on the main
 * thread, rebuilds the topics list that the adapter shows.
 */
package com.norravo.yunxinet.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.norravo.yunxinet.R;
import com.norravo.yunxinet.adapter.TopicAdapter;
import com.norravo.yunxinet.entity.Topic;
import com.norravo.yunxinet.util.JHLog;
import com.norravo.yunxinet.util.NetLibs;
import com.norravo.yunxinet.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 话题搜索：按关键字搜索话题，点击打开话题
 */
public class SearchActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private static final int SEARCH = 1;
    private EditText etKey;
    private XListView xlvSearch;
    private TopicAdapter adapter;
    /**
     * The same list object the adapter shows; SearchHandler refills it in place, so the adapter
     * never needs a new list.
     */
    private List<Topic> topics = new ArrayList<>();
    private SearchHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Status bar colouring needs API 21, with the translucent flag cleared first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#1675d1"));
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Created on the main thread, so search replies are handled where the list may be changed.
        handler = new SearchHandler();
        etKey = (EditText) findViewById(R.id.et_topic_key);
        xlvSearch = (XListView) findViewById(R.id.xlv_search);
        // With both pulls off, the list changes only when a search reply arrives.
        xlvSearch.setPullLoadEnable(false);
        xlvSearch.setPullRefreshEnable(false);
        adapter = new TopicAdapter(this, topics);
        xlvSearch.setAdapter(adapter);
        xlvSearch.setOnItemClickListener(this);
        TextView tvSearch = (TextView) findViewById(R.id.tv_topic_search);
        tvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String key = etKey.getText().toString();
                // Only an empty key is refused; spaces are sent as they are.
                if (TextUtils.isEmpty(key)) {
                    Toast.makeText(SearchActivity.this, "请输入关键字", Toast.LENGTH_SHORT).show();
                } else {
                    searchReq(key);
                }
            }
        });
    }

    private void searchReq(final String key) {
        new Thread() {
            @Override
            public void run() {
                try {
                    JSONObject object = new JSONObject();
                    object.put("key", key);
                    // Each tap starts its own request, and whichever reply is handled last sets
                    // the list.
                    String backStr = new NetLibs().POST(SearchActivity.this, "/front/topic/search", object.toString());
                    Message message = Message.obtain();
                    message.what = SEARCH;
                    message.obj = backStr;
                    handler.sendMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position 0 is the list header
        Intent intent = new Intent(this, TopicActivity.class);
        // Tapping the first result, at position 1, opens topics.get(0).
        intent.putExtra("topicid", topics.get(position - 1).get_id());
        startActivity(intent);
    }

    /**
     * Any menu item, the up arrow included, closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }

    private class SearchHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SEARCH) {
                String data = msg.obj.toString();
                JHLog.log("topic search", data);
                try {
                    JSONObject object = new JSONObject(data);
                    // A code other than 1 leaves the list as it was and shows nothing.
                    if (object.getInt("code") == 1) {
                        // Cleared before refilling so results of an earlier search don't stay in
                        // the list.
                        topics.clear();
                        JSONArray jsonArray = object.getJSONArray("val");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Gson fills each Topic by field name from the item's JSON text.
                            topics.add(new Gson().fromJson(jsonArray.getJSONObject(i).toString(), Topic.class));
                        }
                        adapter.notifyDataSetChanged();
                        // An empty val array still clears the list, then shows the no-results
                        // toast.
                        if (topics.size() == 0) {
                            Toast.makeText(SearchActivity.this, "暂时没有相关话题", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    // An unreadable reply or a missing field shows the connection error.
                    e.printStackTrace();
                    Toast.makeText(SearchActivity.this, "连接错误，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
