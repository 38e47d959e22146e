/*
 * Shows one reply to a topic, passed in through the Intent together with the topic title and id,
 * and lets the user like it, comment on the topic, or open a personal page. The reply content and
 * the topic title are rendered from HTML, with UrlImageGetter loading inline images into their
 * TextViews. A like runs a POST on a background thread and reports back through TopicHandler on
 * the UI thread, which raises the local like count when the server answers code 1. The app bar
 * offset listener hides the topic title as the bar nears collapse.
 */
package com.norravo.yunxinet.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.norravo.yunxinet.R;
import com.norravo.yunxinet.entity.Reply;
import com.norravo.yunxinet.util.JHLog;
import com.norravo.yunxinet.util.NetLibs;
import com.norravo.yunxinet.util.UrlImageGetter;
import com.norravo.yunxinet.view.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class AnswerDetailActivity extends BaseActivity implements AppBarLayout.OnOffsetChangedListener, View.OnClickListener {

    private Reply reply;
    private AppBarLayout appBar;
    private TopicHandler handler;
    private TextView tvAnswerContent;
    private TextView tvName;
    private Toolbar toolbar;
    private TextView tvCommit;
    private TextView tvUnZan;
    private TextView tvImp;
    private TextView tvTopicTitle;
    private String topicTitle;
    private String topicid;
    private TextView tvWatch;
    private CircleImageView civPhoto;
    private TextView tvZan;
    private int index=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer_detail);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#1675d1"));
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        handler = new TopicHandler();
        // The extras must be read before initView, because initView dereferences reply and
        // topicTitle.
        reply = (Reply) getIntent().getSerializableExtra("reply");
        topicTitle = getIntent().getStringExtra("topictitle");
        topicid = getIntent().getStringExtra("topicid");
        initView();
    }

    private void initView() {
        appBar = (AppBarLayout) findViewById(R.id.app_bar);
        appBar.addOnOffsetChangedListener(this);
        tvAnswerContent = (TextView) findViewById(R.id.tv_answer_content);
        tvCommit = (TextView) findViewById(R.id.tv_answer_commit);
        tvImp = (TextView) findViewById(R.id.tv_answer_imp);
        tvName = (TextView) findViewById(R.id.tv_answer_name);
        tvZan = (TextView) findViewById(R.id.tv_answer_zan);
        tvUnZan = (TextView) findViewById(R.id.tv_answer_unzan);
        tvWatch = (TextView) findViewById(R.id.tv_anwser_watch);
        tvTopicTitle = (TextView) findViewById(R.id.tv_topic_title);
        civPhoto = (CircleImageView) findViewById(R.id.civ_answer_photo);
        // The reply's photo path is appended to a fixed server prefix; if loading fails, the
        // launcher icon is shown instead.
        Glide.with(this).load("http://www.app-host.example" + reply.getReluserphoto())
                .error(R.mipmap.ic_launcher)
                .into(civPhoto);
        tvAnswerContent.setText(Html.fromHtml(reply.getContent(), new UrlImageGetter(AnswerDetailActivity.this, tvAnswerContent), null));
        tvName.setText(reply.getRelusername());
        tvTopicTitle.setText(topicTitle);

        // Replaces the plain text set just above with the HTML-rendered title.
        tvTopicTitle.setText(Html.fromHtml(topicTitle, new UrlImageGetter(AnswerDetailActivity.this, tvTopicTitle), null));
        civPhoto.setOnClickListener(this);
        tvZan.setOnClickListener(this);
        tvUnZan.setOnClickListener(this);
        tvImp.setOnClickListener(this);
        tvWatch.setOnClickListener(this);
        tvCommit.setOnClickListener(this);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Share and check only show a toast; any other item, including the up arrow, finishes the
        // screen.
        if (item.getItemId() == R.id.nav_share) {
            Toast.makeText(this, "分享中....", Toast.LENGTH_SHORT).show();
        } else if (item.getItemId() == R.id.nav_check) {
            Toast.makeText(this, "暂无此功能....", Toast.LENGTH_SHORT).show();
        } else {
            finish();
        }
        return true;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

        // Hides the title when less than 100 px of scroll remain; for example, with a range of
        // 300, an offset of -250 leaves 50 and hides it, while -150 leaves 150 and shows it.
        if (appBarLayout.getTotalScrollRange() - Math.abs(verticalOffset) < 100) {
            tvTopicTitle.setVisibility(View.GONE);
        } else {
            tvTopicTitle.setVisibility(View.VISIBLE);
        }
    }


    private class TopicHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                String data = msg.obj.toString();
                JHLog.log("rece data", data.toString());
                try {
                    JSONObject object = new JSONObject(data);
                    if (object.getInt("code") == 1) {
                        object.getJSONObject("topic");

                    }
                } catch (JSONException e) {
                    Toast.makeText(AnswerDetailActivity.this, "数据异常", Toast.LENGTH_SHORT).show();
                    JHLog.log("exception", e.toString());
                }

            } else if (msg.what == 10) {
                String result = msg.obj.toString();
                try {
                    if (new JSONObject(result).getInt("code") == 1) {
                        // The count is raised locally instead of being reloaded; for example, 4
                        // likes becomes "5赞" after one successful like.
                        reply.setLikes(reply.getLikes() + 1);
                        tvZan.setText(reply.getLikes() + "赞");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_answer_commit:
                // The reply screen receives only the topic id.
                Intent intent = new Intent(AnswerDetailActivity.this, ReplyAyctivity.class);
                intent.putExtra("topicid", topicid);
                startActivity(intent);
                break;
            case R.id.tv_answer_zan:
                // 点赞，结果由 TopicHandler 的 what 10 处理
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            JSONObject object = new JSONObject();
                            // The request names both the topic and the reply being liked.
                            object.put("id", reply.getTopicid());
                            object.put("replyid", reply.get_id());
                            Message message = Message.obtain();
                            message.what = 10;
                            message.obj = new NetLibs().POST(AnswerDetailActivity.this, "/front/topic/liketopic", object.toString());
                            handler.sendMessage(message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
                break;
            case R.id.civ_answer_photo:
                // Opens the personal screen without extras.
                Intent personalIntent=new Intent(AnswerDetailActivity.this,MPersonalActivity.class);
                startActivity(personalIntent);
                break;
        }
    }
}
