/*
 * Lets the user publish a topic with a title and content into the topic collection passed in as
 * the "topiccoll" extra. A tap on publish checks both fields, then a background thread posts the
 * JSON request and hands the reply string to EditorHandler, which runs on the main thread. Code 1
 * shows success and closes the screen, any other code shows the server's tips, and an unreadable
 * reply shows a connection error.
 */
package com.norravo.yunxinet.activity;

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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norravo.yunxinet.R;
import com.norravo.yunxinet.entity.TopicColl;
import com.norravo.yunxinet.util.EscapeUnescape;
import com.norravo.yunxinet.util.JHLog;
import com.norravo.yunxinet.util.NetLibs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在选定的话题集中发布话题：标题 + 内容
 */
public class EditorActivity extends BaseActivity {
    private static final int ADDTOPIC = 1;
    private TopicColl topicColl;
    private EditText etTitle;
    private EditText etContent;
    private EditorHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);
        // setStatusBarColor exists from API 21; the translucent flag is cleared and system-bar
        // drawing enabled so the colour is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#1675d1"));
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Created on the main thread, so its messages are handled on the main looper, where the
        // toasts and finish may run.
        handler = new EditorHandler();
        topicColl = (TopicColl) getIntent().getSerializableExtra("topiccoll");
        TextView tvColl = (TextView) findViewById(R.id.tv_coll);
        tvColl.setText("话题集：" + topicColl.getTitle());
        etTitle = (EditText) findViewById(R.id.et_title);
        etContent = (EditText) findViewById(R.id.et_content);
        TextView tvPublish = (TextView) findViewById(R.id.tv_publish);
        tvPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = etTitle.getText().toString();
                String content = etContent.getText().toString();
                // TextUtils.isEmpty is true only for null or zero length, so a title made of
                // spaces is accepted.
                if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
                    Toast.makeText(EditorActivity.this, "请输入标题和内容", Toast.LENGTH_SHORT).show();
                } else {
                    addTopicReq(title, content);
                }
            }
        });
    }

    private void addTopicReq(final String title, final String content) {
        // The request runs off the main thread; each tap starts its own thread and request.
        new Thread() {
            @Override
            public void run() {
                try {
                    JSONObject object = new JSONObject();
                    object.put("collid", topicColl.get_id());
                    object.put("title", title);
                    // Only the content goes through EscapeUnescape.escape; the title is sent as
                    // typed.
                    object.put("content", EscapeUnescape.escape(content));
                    String backStr = new NetLibs().POST(EditorActivity.this, "/front/topic/addtopic", object.toString());
                    Message message = Message.obtain();
                    message.what = ADDTOPIC;
                    message.obj = backStr;
                    handler.sendMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Every menu item, the up arrow included, just closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }

    private class EditorHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == ADDTOPIC) {
                String data = msg.obj.toString();
                JHLog.log("addtopic", data);
                try {
                    JSONObject object = new JSONObject(data);
                    // A reply without an int "code" throws here and lands in the catch, so it
                    // reads as a connection error.
                    if (object.getInt("code") == 1) {
                        Toast.makeText(EditorActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(EditorActivity.this, object.getString("tips"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(EditorActivity.this, "连接错误，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
