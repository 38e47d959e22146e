/*
 * Shows the replies to one topic and lets the user post a new reply or answer an existing one.
 * onCreate reads the topic id from the intent and calls Sendreq, which posts to
 * /front/topic/getreplys on a worker thread. replyReq posts a new reply to /front/topic/replytopic
 * in the same way. Both threads pass the raw response string to ReplyHandler as message 10 or 55,
 * so all parsing and list changes run on the main thread. The replies list is shared with
 * ReplyAdapter, and currReply, set by onReply, decides whether the next send is placed under that
 * row or at top level.
 */
package com.norravo.yunxinet.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.norravo.yunxinet.R;
import com.norravo.yunxinet.adapter.ReplyAdapter;
import com.norravo.yunxinet.entity.Reply;
import com.norravo.yunxinet.entity.TopicDetail;
import com.norravo.yunxinet.util.EscapeUnescape;
import com.norravo.yunxinet.util.JHLog;
import com.norravo.yunxinet.util.NetLibs;
import com.norravo.yunxinet.util.ProgressDialogUtil;
import com.norravo.yunxinet.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the adapter's OnreplyListener, so onReply receives the Reply chosen in a
 * row.
 */
public class ReplyAyctivity extends BaseActivity implements XListView.IXListViewListener, ReplyAdapter.OnreplyListener {

    private EditText etInput;
    private ImageView ivSend;
    /**
     * Given to the adapter and used by both worker threads to hand their responses back to the
     * main thread.
     */
    private ReplyHandler handler;
    /**
     * Topic id from the launching intent; it is sent with every load and stamped on every new
     * reply.
     */
    private String topicid;
    private XListView xlvReply;
    private ReplyAdapter adapter;
    /**
     * Sent as start in Sendreq; nothing here changes it from 0, so every load begins at the first
     * reply.
     */
    private int index=0;
    /**
     * Backing list handed to ReplyAdapter; it is changed only inside ReplyHandler, each time
     * followed by notifyDataSetChanged.
     */
    private List<Reply> replies=new ArrayList<>();
    /**
     * Reply being answered; null makes the next send a top-level reply. It is cleared only after a
     * successful post, so a failed post keeps the same target.
     */
    private Reply currReply;
    private TopicDetail.User user;
    /**
     * Shows the loading dialog during Sendreq and is released in onDestroy.
     */
    private ProgressDialogUtil progressDialogUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply);
        // From Lollipop on, the status bar is drawn opaque in the app's blue instead of
        // translucent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#1675d1"));
        }

        progressDialogUtil=new ProgressDialogUtil(this);

        ActionBar actionBar=getSupportActionBar();
        // Shows the up arrow; onOptionsItemSelected closes the screen for it.
        actionBar.setDisplayHomeAsUpEnabled(true);

        topicid=getIntent().getStringExtra("topicid");
        user=(TopicDetail.User)getIntent().getSerializableExtra("user");

        handler=new ReplyHandler();

        xlvReply=(XListView)findViewById(R.id.xlv_reply);
        xlvReply.setAdapter(adapter);
        // Only pull-up loading is enabled; pull-down refresh stays off.
        xlvReply.setPullLoadEnable(true);
        xlvReply.setPullRefreshEnable(false);
        xlvReply.setXListViewListener(this);

        // The adapter shares the replies list and the handler, then is set as the list's adapter.
        adapter=new ReplyAdapter(this,replies,handler);
        adapter.setOnReplyListener(this);
        xlvReply.setAdapter(adapter);

        initView();

        // Loads replies as soon as the views exist; the dialog stays up until message 10 arrives.
        Sendreq();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, the up arrow included, closes the screen.
        finish();
        return true;
    }

    //初始化控件
    private void initView(){
        etInput=(EditText)findViewById(R.id.et_reply);
        ivSend=(ImageView)findViewById(R.id.iv_send);

        ivSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("-----","onclick");
                String input=etInput.getText().toString();
                // Empty input is ignored. Otherwise a local Reply is built with 0 likes and 刚刚 as
                // its time, but only topic, parent, target and content are sent.
                if(!TextUtils.isEmpty(input)){
                    Reply replys=new Reply();
                    replys.setContent(input);
                    replys.setLikes(0);
                    replys.setAddtime("刚刚");
                    // When answering a row, the new reply takes that row's _id as parent and its
                    // author as target.
                    if(currReply!=null){
                        JHLog.log("-----","不是空的");
                        replys.setParentid(currReply.get_id());
                        replys.setReplyTarget(currReply.getReluser());
                        replys.setReplyTargetname(currReply.getRelusername());
                    }else{
                        JHLog.log("-----","是空的");
                        // A top-level reply puts the string 0 in parent, target and target name.
                        replys.setParentid("0");
                        replys.setReplyTarget("0");
                        replys.setReplyTargetname("0");
                    }
                    replys.setTopicid(topicid);

                    replyReq(replys);

                    // The field is cleared as soon as the request is queued, before the server
                    // answers.
                    etInput.setText("");

                }
            }
        });
    }

    /**
     * Posts one reply on a new thread, with the content escaped by EscapeUnescape, and forwards
     * the raw response as message 55. A JSONException while building the body is only logged, so
     * no message is sent and the UI is not updated.
     */
    private void replyReq(final Reply reply){
        new Thread() {
            @Override
            public void run() {
                try {
                    JSONObject paramjson = new JSONObject();
                    paramjson.put("topicid", reply.getTopicid());
                    paramjson.put("parentid",reply.getParentid());
                    paramjson.put("replyTarget",reply.getReplyTarget());
                    paramjson.put("content",EscapeUnescape.escape(reply.getContent()));

                    JHLog.log("发送的参数", paramjson.toString());
                    // This string is only logged; the request itself goes through NetLibs.POST
                    // with a relative path.
                    String url = "http://www.sample-site.example";
                    JHLog.log("url", url);
                    NetLibs Netlibs = new NetLibs();
                    String backStr = Netlibs.POST(ReplyAyctivity.this,"/front/topic/replytopic", paramjson.toString());
                    JHLog.log("返回的回复信息", backStr);
                    Message msg = Message.obtain();
                    msg.what = 55;
                    msg.obj = backStr;
                    handler.sendMessage(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                    JHLog.log("eeeee",e.toString());
                }
            }
        }.start();
    }


    /**
     * Shows the loading dialog, then fetches up to 100 replies starting at index on a worker
     * thread and posts the raw response as message 10. Each call appends to replies, so a caller
     * that wants a fresh list must clear it first, as the 55 branch does.
     */
    private void Sendreq() {
        progressDialogUtil.setProgressDialog("加载中....");
        new Thread() {
            @Override
            public void run() {
                try {
                    JSONObject paramjson = new JSONObject();
                    paramjson.put("topicid", topicid);
                    paramjson.put("start",index);
                    paramjson.put("length",100);
                    JHLog.log("发送的参数", paramjson.toString());
                    String url = "http://www.sample-site.example";
                    JHLog.log("url", url);
                    NetLibs Netlibs = new NetLibs();
                    String backStr = Netlibs.POST(ReplyAyctivity.this,"/front/topic/getreplys", paramjson.toString());
                    JHLog.log("返回的回复信息", backStr);
                    Message msg = Message.obtain();
                    msg.what = 10;
                    msg.obj = backStr;
                    handler.sendMessage(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                    JHLog.log("eeeee",e.toString());
                }
            }
        }.start();
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    /**
     * The adapter calls this with the row to answer. It stores the row as currReply and focuses
     * the input with the soft keyboard, so the next send goes under that row.
     */
    @Override
    public void onReply(Reply reply) {
        Log.e("-----","回复item de消息");
        currReply=reply;
        etInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(etInput, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Created on the main thread in onCreate, so its messages run there. It dispatches on what: 10
     * carries a reply list, 55 a post result and 222 a like result.
     */
    public class ReplyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // The dialog closes at once, but stopLoadMore and the refresh wait 1 s. The rows that
            // the loop below appends are notified at once as well.
            if(msg.what==10){
                progressDialogUtil.cancelDialog();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        xlvReply.stopLoadMore();
                        adapter.notifyDataSetChanged();
                    }
                }, 1000);
                String result=msg.obj.toString();
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    int code=jsonObject.getInt("code");
                    // Only code 1 adds rows; any other code leaves the list as it is, apart from
                    // the delayed refresh.
                    if(code==1){
                        JSONObject val=jsonObject.getJSONObject("val");
                        JSONArray array=val.getJSONArray("list");
                        Log.e("---array length", ""+array.length());
                        for (int i=0;i<array.length();i++){
                            Gson gson=new Gson();
                            // Gson maps each element of val.list onto a Reply; for example, a list
                            // of 3 objects appends 3 rows after any rows already present.
                            Reply reply= gson.fromJson(array.get(i).toString(),Reply.class);
                            replies.add(reply);
                        }
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else if(msg.what==55){//回复
                String result=msg.obj.toString();

                Log.e("回复",result);
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    int code=jsonObject.getInt("code");
                    // On success the list is emptied and reloaded, so the new reply shows with the
                    // server's fields instead of the local Reply. currReply is reset so the next
                    // send is top-level.
                    if(code==1){
                        Toast.makeText(ReplyAyctivity.this,"评论成功",Toast.LENGTH_SHORT).show();
                        replies.clear();
                        adapter.notifyDataSetChanged();
                        Sendreq();
                        currReply=null;
                    }else{
                        Toast.makeText(ReplyAyctivity.this,"评论失败",Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A response that is not valid JSON is reported as a failure.
                    Toast.makeText(ReplyAyctivity.this,"评论失败",Toast.LENGTH_SHORT).show();
                }
            }else if(msg.what==222){
                String result=msg.obj.toString();
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    int code=jsonObject.getInt("code");
                    // Code 0 means the like was already given, so the count is left unchanged.
                    if(code==0){
                        Toast.makeText(ReplyAyctivity.this, "你已经点过赞了", Toast.LENGTH_SHORT).show();
                        adapter.notifyDataSetChanged();
                    }else if(code==1){
                        //arg1 为数据在集合中的位置，点赞数自增后存入bean
                        int likecount=replies.get(msg.arg1).getLikes();
                        // msg.arg1 must be a valid index into replies, for example 0 to 9 for ten
                        // rows, or get throws.
                        likecount=likecount+1;
                        replies.get(msg.arg1).setLikes(likecount);
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the dialog helper once the activity is torn down.
        progressDialogUtil.setDialogNull();
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Pause and resume are reported as a pair to Baidu statistics for page tracking.
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }
}
