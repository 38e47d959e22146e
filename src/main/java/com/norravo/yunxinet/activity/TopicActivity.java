/*
 * Shows one discussion topic: a collapsing app bar with its title and tags, a header view with the
 * body, counts and time, and under it a reply list whose items open AnswerDetailActivity. Loading
 * happens in two chained steps on worker threads. SendtopicDetail fetches the topic named by the
 * topicid extra and posts the result as what 1. After filling the header from that reply,
 * TopicHandler calls sendCommitreq, whose reply comes back as what 10 and fills replies. Both
 * replies are handled on the main thread by the same handler, and onOffsetChanged swaps the
 * toolbar title as the bar collapses.
 */
package com.norravo.yunxinet.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.norravo.yunxinet.R;
import com.norravo.yunxinet.adapter.TestAdapter;
import com.norravo.yunxinet.entity.Reply;
import com.norravo.yunxinet.entity.Topic;
import com.norravo.yunxinet.entity.TopicDetail;
import com.norravo.yunxinet.recyclerutil.HeaderAndFooterRecyclerViewAdapter;
import com.norravo.yunxinet.recyclerutil.RecyclerViewUtils;
import com.norravo.yunxinet.util.JHLog;
import com.norravo.yunxinet.util.NetLibs;
import com.norravo.yunxinet.util.ProgressDialogUtil;
import com.norravo.yunxinet.util.UrlImageGetter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicActivity extends BaseActivity implements AppBarLayout.OnOffsetChangedListener, TestAdapter.OnItemClickListener {

    private Toolbar toolbar;
    private AppBarLayout appBar;
    private LinearLayout ll_bar_content;
    private RecyclerView rlv;
    private TestAdapter adapter;
    private List<Topic> topics = new ArrayList<>();
    /**
     * Start offset sent with the reply request; nothing in this class changes it, so each request
     * starts from the first reply.
     */
    private int index = 0;
    private TopicHandler handler;
    private String topicid;
    private LinearLayout llTagContainer;
    private TextView tvSeeCount,tvCommitCount,tvTime;
    private TextView tvTitle;
    private TextView tvTopicContent;
    private HeaderAndFooterRecyclerViewAdapter hfrvAdapter;
    private ProgressDialogUtil progressDialogUtil;
    /**
     * Stays null until a topic reply with code 1 has been parsed; onOffsetChanged checks for that,
     * and onItemClick reads it.
     */
    private TopicDetail topicDetail;
    private TopicDetail.User user;
    /**
     * Reply list handed to TestAdapter; TopicHandler appends to it for each what 10 message with
     * code 1.
     */
    private List<Reply> replies=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#1675d1"));
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        progressDialogUtil = new ProgressDialogUtil(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });
        // Both request paths use topicid; if the extra is absent it is null, and string
        // concatenation turns the GET path into /front/topic/topicpage/null.
        topicid = getIntent().getStringExtra("topicid");
        handler=new TopicHandler();
        // initView must run before the request: the handler writes into the views it looks up, and
        // SendtopicDetail shows the dialog that the handler later cancels.
        initView();
        SendtopicDetail();
    }

    private void initView() {
        appBar = (AppBarLayout) findViewById(R.id.app_bar);
        appBar.addOnOffsetChangedListener(this);
        ll_bar_content = (LinearLayout) findViewById(R.id.ll_bar_content);
        rlv = (RecyclerView) findViewById(R.id.rlv_test);
        rlv.setNestedScrollingEnabled(false);
        adapter = new TestAdapter(this, replies);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        // Inflated with a null parent, so attachToRoot has no effect and the view comes back
        // unattached, ready to be set as the list header.
        View topicContentView = getLayoutInflater().inflate(R.layout.topic_content, null, true);
        tvTopicContent = (TextView) topicContentView.findViewById(R.id.tv_topic_content);
        tvCommitCount = (TextView) topicContentView.findViewById(R.id.tv_commit_count);
        tvSeeCount = (TextView) topicContentView.findViewById(R.id.tv_see_count);
        tvTime = (TextView) topicContentView.findViewById(R.id.tv_topic_detail_time);
        // TestAdapter is wrapped so a header view can sit above the replies; list positions then
        // count the header as 0, and notifications go to this wrapper.
        hfrvAdapter = new HeaderAndFooterRecyclerViewAdapter(adapter);
        rlv.setAdapter(hfrvAdapter);
        rlv.setLayoutManager(manager);
        adapter.setOnitemClickListener(this);
        RecyclerViewUtils.setHeaderView(rlv, topicContentView);
        tvTitle = (TextView) findViewById(R.id.tv_topic_title);
        llTagContainer = (LinearLayout) findViewById(R.id.ll_tag_container);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.share, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==R.id.nav_share){
            Toast.makeText(this, "分享中....", Toast.LENGTH_SHORT).show();
        }else if(item.getItemId()==R.id.nav_check){
            Toast.makeText(this, "暂无此功能....", Toast.LENGTH_SHORT).show();
        }else {
            finish();
        }
        return true;
    }
    private void SendtopicDetail() {
        // The dialog is shown on the calling thread before the request thread starts; the GET
        // result is posted as what 1.
        progressDialogUtil.setProgressDialog("加载中....");
        new Thread() {
            @Override
            public void run() {
                NetLibs netLibs = new NetLibs();
                String backStr = netLibs.GET(TopicActivity.this,"/front/topic/topicpage/" + topicid);
                JHLog.log("返回话题信息",backStr);
                Message message = Message.obtain();
                message.what = 1;
                message.obj = backStr;
                handler.sendMessage(message);
            }
        }.start();
    }
    /**
     * Called only from the handler once the topic has loaded; it posts topicid, start and length
     * and returns the reply as what 10.
     */
    private void sendCommitreq() {
        new Thread(){
            @Override
            public void run() {
                try {
                    JSONObject jsonObject=new JSONObject();
                    jsonObject.put("topicid",topicid);
                    jsonObject.put("start",index);
                    // At most 100 replies are asked for in one request, so with start 0 this is
                    // the first 100.
                    jsonObject.put("length",100);
                    JHLog.log("发送的参数", jsonObject.toString());
                    JHLog.log("url","http://www.portal.example");
                    NetLibs netLibs=new NetLibs();
                    String backStr=netLibs.POST(TopicActivity.this,"/front/topic/getreplys",jsonObject.toString());
                    JHLog.log("返回的回复信息",backStr);
                    Message message=Message.obtain();
                    message.what=10;
                    message.obj=backStr;
                    handler.sendMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                    JHLog.log("eeeee",e.toString());
                }
            }
        }.start();
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

        // Called on every layout pass: setting an unchanged title would lay the page out again, without end.
        if (appBarLayout.getTotalScrollRange() - Math.abs(verticalOffset) < 100) {
            // Before the topic has loaded, topicDetail is null and the title is left as it is
            // while collapsed.
            if (topicDetail != null && !topicDetail.getTitle().equals(toolbar.getTitle()))
                toolbar.setTitle(topicDetail.getTitle());
            ll_bar_content.setVisibility(View.GONE);
        } else {
            if (!"话题".equals(toolbar.getTitle()))
                toolbar.setTitle("话题");
            ll_bar_content.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        Log.e("----", "" + position);
        // position 0 is the topic header view
        Reply reply=replies.get(position-1);
        // The tapped reply and topicid are passed on, and the topic's content goes under the key
        // topictitle.
        Intent intent=new Intent(this, AnswerDetailActivity.class);
        intent.putExtra("reply",reply);
        intent.putExtra("topictitle",topicDetail.getContent());
        intent.putExtra("topicid",topicid);
        startActivity(intent);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        progressDialogUtil.cancelDialog();
        progressDialogUtil.setDialogNull();
    }
    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }
    /**
     * Created on the main thread in onCreate, so both kinds of message are handled there: what 1
     * carries the topic page and what 10 the replies.
     */
    private class TopicHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==1){
                // The dialog is closed before parsing, so it goes away even when the reply is
                // rejected or malformed.
                progressDialogUtil.cancelDialog();
                String data=msg.obj.toString();
                JHLog.log("rece data", data.toString());
                try {
                    JSONObject json= new JSONObject(data);
                    // Success needs code 1, with the topic under topic and its author under
                    // reluser; any other code does nothing more, so no reply request follows.
                    if(json.getInt("code") ==1){
                        JSONObject jsonObject= json.getJSONObject("topic");
                        Gson gson=new Gson();
                        topicDetail=gson.fromJson(jsonObject.toString(),TopicDetail.class);
                        user=gson.fromJson(json.getJSONObject("reluser").toString(), TopicDetail.User.class);
                        tvTitle.setText(topicDetail.getTitle());
                        // The body is HTML: Html.fromHtml asks UrlImageGetter for a drawable for
                        // each img tag, and the getter is handed the target TextView.
                        tvTopicContent.setText(Html.fromHtml(topicDetail.getContent(), new UrlImageGetter(TopicActivity.this, tvTopicContent), null));
                        tvTime.setText(topicDetail.getAddtime());
                        tvSeeCount.setText("" + topicDetail.getClickcount());
                        // Each tag becomes a white, bordered label with 15 px padding and a 20 px
                        // left margin, added to llTagContainer in list order; a null or empty tag
                        // list adds none.
                        if(topicDetail.getTag()!=null&&topicDetail.getTag().size()>0){
                            for(int i=0;i<topicDetail.getTag().size();i++){
                                TextView textView=new TextView(TopicActivity.this);
                                textView.setBackgroundResource(R.drawable.item_border);
                                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                lp.leftMargin=20;
                                lp.gravity= Gravity.CENTER;
                                textView.setPadding(15,15,15,15);
                                textView.setLayoutParams(lp);
                                textView.setText(topicDetail.getTag().get(i));
                                textView.setTextColor(Color.WHITE);
                                llTagContainer.addView(textView);
                            }
                        }
                        // Replies are requested only after topicDetail has been set, so it is
                        // already filled by the time any reply can be tapped.
                        sendCommitreq();
                    }
                } catch (JSONException e) {
                    Toast.makeText(TopicActivity.this, "数据异常", Toast.LENGTH_SHORT).show();
                    JHLog.log("exception",e.toString());
                }
            }else if(msg.what==10){
                progressDialogUtil.cancelDialog();
                String data=msg.obj.toString();
                try {
                    JSONObject json= new JSONObject(data);
                    if(json.getInt("code") ==1){
                        JSONObject jsonObject= json.getJSONObject("val");
                        // The header's comment count comes from count, not from the length of
                        // list.
                        int count=jsonObject.getInt("count");
                        tvCommitCount.setText(count+" 评论");
                        JSONArray jsonArray=jsonObject.getJSONArray("list");
                        JHLog.log("---array length", "" + jsonArray.length());
                        for(int i=0;i<jsonArray.length();i++){
                            Gson gson=new Gson();
                            // Each element is parsed by Gson from its string form and appended
                            // after any replies already in the list.
                            Reply reply=gson.fromJson(jsonArray.get(i).toString(),Reply.class);
                            replies.add(reply);
                        }
                        JHLog.log("----size",""+replies.size());
                        // notifyDataSetChanged on the wrapper makes the RecyclerView rebind every
                        // row.
                        hfrvAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    // A malformed replies reply is only printed as a stack trace: no toast is
                    // shown and the list keeps its earlier contents.
                    e.printStackTrace();
                }
            }
        }
    }
}
