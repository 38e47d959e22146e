/*
 * Lets the user search topic collections by keyword, pick one, and pass it on to the editor
 * screen. Each change of the search text clears the list and, for non-empty text, starts a
 * background thread that posts the query to the server. The reply comes back to the UI thread as a
 * message to TopicResultHandler, which refills topicColls, the list shared with the adapter.
 * Tapping a real result stores it in chosedTopicColl, shows its title and hides the list. The next
 * button forwards the chosen topic in an Intent only when a title is shown.
 */
package com.norravo.yunxinet.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.norravo.yunxinet.R;
import com.norravo.yunxinet.adapter.InterestResAdapter;
import com.norravo.yunxinet.entity.TopicColl;
import com.norravo.yunxinet.util.JHLog;
import com.norravo.yunxinet.util.NetLibs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddTopicActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Message code that marks a search reply; the handler ignores messages with any other code.
     */
    private static final int GETTOPICS = 794587;
    private TopicResultHandler handler;
    private SearchView searchView;
    /**
     * Backing list shared with the adapter; it is changed only on the UI thread, by
     * onQueryTextChange and by the handler.
     */
    private List<TopicColl> topicColls;
    private InterestResAdapter adapter;
    private ListView lvSearchResult;
    private ContentLoadingProgressBar cpb;
    private TextView tvNext;
    private TextView tvChosed;
    /**
     * Set only in onItemClick, so it stays null until a real result is tapped.
     */
    private TopicColl chosedTopicColl;
    private ImageView ivClear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_topic);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#1675d1"));
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        topicColls = new ArrayList<>();
        // Created on the main thread, so search replies sent from worker threads are handled on
        // the UI thread, where views may be touched.
        handler = new TopicResultHandler();
        initView();
    }

    /**
     * Every menu item, including the up arrow, simply closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }

    private void initView() {
        ivClear = (ImageView) findViewById(R.id.iv_del);
        searchView = (SearchView) findViewById(R.id.searchview);
        searchView.setQueryHint("请输入话题关键字");
        searchView.setIconifiedByDefault(true);
        searchView.setFocusable(true);
        // Expands the search box at once even though it is iconified by default; together with
        // requestFocusFromTouch, the user can type right away.
        searchView.setIconified(false);
        searchView.requestFocusFromTouch();
        tvChosed = (TextView) findViewById(R.id.et_2);
        lvSearchResult = (ListView) findViewById(R.id.lv_search);
        adapter = new InterestResAdapter(AddTopicActivity.this, topicColls);
        lvSearchResult.setAdapter(adapter);
        lvSearchResult.setOnItemClickListener(this);
        tvNext = (TextView) findViewById(R.id.tv_next);
        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check uses the shown title, not chosedTopicColl; after ivClear empties the
                // title, the button refuses even though chosedTopicColl still holds the earlier
                // choice.
                if (!TextUtils.isEmpty(tvChosed.getText().toString())) {
                    Intent intent = new Intent(AddTopicActivity.this, EditorActivity.class);
                    intent.putExtra("topiccoll", chosedTopicColl);
                    startActivity(intent);
                } else {
                    Toast.makeText(AddTopicActivity.this, "请选择一个您感兴趣的话题", Toast.LENGTH_SHORT).show();
                }

            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the default behaviour, so searching is driven
                // only by text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Any query clears the list and refreshes it at once. A non-empty query then asks
                // for results, which the handler shows if the query is still the current one.
                topicColls.clear();
                adapter.notifyDataSetChanged();
                if (!TextUtils.isEmpty(newText)) {
                    sendTopicSearchReq(newText);
                }
                JHLog.log("---", newText);
                return true;
            }
        });
        ivClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears only the shown title; chosedTopicColl keeps its value.
                tvChosed.setText("");
            }
        });
        cpb = (ContentLoadingProgressBar) findViewById(R.id.cpb);
    }

    private void sendTopicSearchReq(final String text) {

        // The progress bar is shown here on the UI thread, before the worker starts; the handler
        // hides it when a matching reply arrives.
        cpb.setVisibility(View.VISIBLE);
        new Thread() {
            @Override
            public void run() {
                try {
                    JSONObject object = new JSONObject();
                    // The body asks for the first 10 matches sorted by addtime -1 and returns only
                    // the _id, title and xingqu fields.
                    object.put("key", text);
                    object.put("start", 0);
                    object.put("length", 10);
                    JSONObject sortObject = new JSONObject();
                    sortObject.put("addtime", -1);
                    object.put("sort", sortObject);
                    JSONArray jsonArray = new JSONArray();

                    jsonArray.put("_id");
                    jsonArray.put("title");
                    jsonArray.put("xingqu");
                    object.put("getfield", jsonArray);

                    JHLog.log("发送的参数", object.toString());
                    NetLibs netLibs = new NetLibs();

                    // Blocking network call, which is why this runs on a separate thread rather
                    // than the UI thread.
                    String backStr = netLibs.POST(AddTopicActivity.this, "/front/topic/topiccollectionlist", object.toString());
                    JHLog.log("返回的参数", backStr);

                    Message message = Message.obtain();
                    message.what = GETTOPICS;
                    message.obj = backStr;
                    // The query text travels in the message Bundle so the handler can compare it
                    // with what is in the search box when the reply arrives.
                    message.getData().putString("key", text);
                    handler.sendMessage(message);

                } catch (JSONException e) {
                    e.printStackTrace();
                    JHLog.log("eeeee", e.toString());
                }
            }
        }.start();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The placeholder row with _id "-1" added for empty results cannot be chosen.
        if (!topicColls.get(position).get_id().equals("-1")) {
            chosedTopicColl = topicColls.get(position);
            String itemData = chosedTopicColl.getTitle();
            tvChosed.setText(itemData);
            // The list stays hidden until the next reply, which makes it visible again.
            lvSearchResult.setVisibility(View.GONE);
        }
    }


    private class TopicResultHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            // Stale replies are dropped; for example, if the user types "ab" and then "abc", the
            // reply keyed "ab" no longer equals the query "abc" and is discarded.
            if (msg.what == GETTOPICS && msg.getData().getString("key").equals(searchView.getQuery().toString())) {
                topicColls.clear();
                String data = msg.obj.toString();
                JHLog.log("返回的话题集", data);
                cpb.setVisibility(View.INVISIBLE);
                try {
                    JSONObject object = new JSONObject(data);
                    // Only code 1 fills the list, taking the entries from val.list.
                    if (object.getInt("code") == 1) {
                        JHLog.log("----", "111111111111111");
                        JSONArray jsonArray = object.getJSONObject("val").getJSONArray("list");
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                Gson gson = new Gson();
                                // Each element is mapped to a TopicColl by Gson through its JSON
                                // text.
                                TopicColl topicColl = gson.fromJson(jsonArray.getJSONObject(i).toString(), TopicColl.class);
                                topicColls.add(topicColl);
                            }
                            adapter.notifyDataSetChanged();
                            lvSearchResult.setVisibility(View.VISIBLE);
                        } else {
                            // An empty result becomes one placeholder row, with _id "-1", which
                            // onItemClick refuses.
                            TopicColl topicColl = new TopicColl();
                            topicColl.setTitle("暂时没有相关话题");
                            topicColl.set_id("-1");
                            topicColls.add(topicColl);
                            adapter.notifyDataSetChanged();
                            lvSearchResult.setVisibility(View.VISIBLE);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("----", e.toString());
                }
            }
        }
    }
}
