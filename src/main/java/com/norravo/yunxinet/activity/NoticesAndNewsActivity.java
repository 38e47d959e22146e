/*
 * Shows a paged list of news (Intent extra "from" 1) or notices (from 2) loaded from the server.
 * sendReq fetches the page named by url on a background thread and hands the raw reply to
 * NoticeHandler. The handler parses each entry with Gson, appends it to notices (the list the
 * adapter draws from) and refreshes the list. Reaching the bottom calls onLoadMore, which moves
 * Index on and fetches the next page the same way. For notices, ids stored under the "notread"
 * preference key mark entries as new; tapping such an entry clears the mark locally and on the
 * server before the content screen opens.
 */
package com.norravo.yunxinet.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.norravo.yunxinet.R;
import com.norravo.yunxinet.adapter.NewsAndNoticeAdapter;
import com.norravo.yunxinet.entity.NoticeAndNews;
import com.norravo.yunxinet.util.JHLog;
import com.norravo.yunxinet.util.ListSharepreference;
import com.norravo.yunxinet.util.NetLibs;
import com.norravo.yunxinet.util.ProgressDialogUtil;
import com.norravo.yunxinet.util.SharedPreferencesUtil;
import com.norravo.yunxinet.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻公告列表填充
 */

public class NoticesAndNewsActivity extends BaseActivity implements XListView.IXListViewListener,AdapterView.OnItemClickListener {
    /**
     * Page number appended to the list URLs. It starts at 0 and is increased in onLoadMore, and
     * set back when a page fails.
     */
    private XListView xListView;
    private NoticeHandler mHandler;
    private NewsAndNoticeAdapter adapter;
    /**
     * Shared with the adapter: the handler appends to this same list and never replaces it, so
     * notifyDataSetChanged is enough to show each new page.
     */
    private List<NoticeAndNews> notices = new ArrayList<NoticeAndNews>();
    private int Index = 0;
    /**
     * Built once at construction while Index is still 0, so these two always name the first page;
     * onLoadMore builds the later page URLs itself.
     */
    private String noticeurl = "/front/notice/list/"+Index;
    private String newsurl = "/front/news/list/"+Index;
    /**
     * Path of the page to fetch next; it stays empty unless the launching Intent passes from 1 or
     * 2.
     */
    private String url = "";
    /**
     * 1 selects news and 2 selects notices; read from the Intent extra "from", which defaults to
     * 0.
     */
    private int from = 0 ;
    private ProgressDialogUtil progressDialogUtil;
    private SharedPreferencesUtil sharedPreferencesUtil;

    /**
     * Ids of unread notices; loaded only when from is 2, and the handler reads it only in that
     * case too.
     */
    private List<String> notread;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notices);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            // Colored status bar
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#1675d1"));
        }
        sharedPreferencesUtil = new SharedPreferencesUtil(this,"read", Context.MODE_PRIVATE);
        progressDialogUtil = new ProgressDialogUtil(this);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Created on the main thread, so the replies it receives, and the list updates they cause,
        // run on the main thread.
        mHandler = new NoticeHandler();
        from = getIntent().getIntExtra("from", 0);
        xListView = (XListView) findViewById(R.id.xlv_notice);
        xListView.setPullLoadEnable(true);
        // Pull-to-refresh is off and only loading more at the bottom is used, so onRefresh just
        // stops the indicators.
        xListView.setPullRefreshEnable(false);
        adapter = new NewsAndNoticeAdapter(this, notices);
        xListView.setAdapter(adapter);
        xListView.setXListViewListener(this);
        xListView.setOnItemClickListener(this);

        if (from == 1) {
            url = newsurl;
            actionBar.setTitle("新闻");
        } else if (from == 2) {
            url = noticeurl;
            actionBar.setTitle("公告");
            notread = new ListSharepreference(this).getSharedPreference("notread");
        }
        // NoticeHandler closes this dialog once the first reply is handled: 1000 ms later on
        // success, or at once on a parse error.
        progressDialogUtil.setProgressDialog("加载中,请稍后......");
        sendReq();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }
    /**
     * 发送请求
     */
    private void sendReq() {
        // The network call runs off the main thread; its reply string goes to mHandler with what
        // 1, the only code the handler acts on.
        new Thread() {
            public void run() {
                NetLibs netLibs = new NetLibs();
                String backStr = netLibs.GET(NoticesAndNewsActivity.this, url);
                JHLog.log("返回的参数", backStr);
                Message message = Message.obtain();
                message.what = 1;
                message.obj = backStr;
                mHandler.sendMessage(message);
            }
        }.start();
    }

    @Override
    public void onRefresh() {
        onLoad();
    }

    @Override
    public void onLoadMore() {
        JHLog.log("-----","load more");
        // Example: with from 1 and Index 0, the first call here raises Index to 1 and fetches
        // /front/news/list/1.
        Index++;
        if(from==1){
            url="/front/news/list/"+Index;
        }else if(from==2){
            url="/front/notice/list/"+Index;
        }
        sendReq();
    }
    /**
     * 结束刷新和加载更多
     */
    private void onLoad() {
        JHLog.log("onload","--------------");
        xListView.stopRefresh();
        xListView.stopLoadMore();
        xListView.setRefreshTime("刚刚");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        JHLog.log("position", position + "");
        // The clicked position is one higher than the entry's index, so position 1 reads
        // notices.get(0).
        final NoticeAndNews noticeAndNews = notices.get(position - 1);
        // For notices, every tap is reported to clickme, whether or not the entry is new; the
        // reply is not read.
        if (from == 2) {

            new Thread() {
                public void run() {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("id", noticeAndNews.get_id());
                        NetLibs netLibs = new NetLibs();
                        netLibs.POST(NoticesAndNewsActivity.this, "/front/notice/clickme", jsonObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
        // Only the first open of a new entry runs this. The flag is cleared so the adapter redraws
        // the row as read, and the id is dropped from the stored notread list, which is then
        // written back whole.
        if (noticeAndNews.isNew()) {
            noticeAndNews.setNew(false);
            adapter.notifyDataSetChanged();

                // Read fresh from preferences rather than from the notread field, so the field
                // still holds the id for as long as this activity lives.
                List<String> bdata = new ListSharepreference(this).getSharedPreference("notread");
                JHLog.log("click id", noticeAndNews.get_id());
                if (bdata.contains(noticeAndNews.get_id())) {
                    JHLog.log("---bdata", bdata + "");
                    bdata.remove(noticeAndNews.get_id());
                    JHLog.log("---data", bdata + "---" + bdata.size());
                }
            JHLog.log("after data", bdata.size() + "");
            new ListSharepreference(this).setSharedPreference("notread", bdata);

            // A separate POST tells the server the notice was read; a failure here only prints a
            // stack trace.
            new Thread() {
                public void run() {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("id", noticeAndNews.get_id());
                        NetLibs netLibs = new NetLibs();
                        netLibs.POST(NoticesAndNewsActivity.this, "/front/notice/setnotice", jsonObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
        // The content screen receives the entry's body text and the same from value.
        Intent intent = new Intent(NoticesAndNewsActivity.this, NewsAndNoticeContentActivity.class);
        intent.putExtra("content", noticeAndNews.getCont());
        intent.putExtra("from", from);
        startActivity(intent);

    }
    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking for Baidu Mobile Statistics, paired with the call in onPause.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    private class NoticeHandler extends Handler{

        @Override
        public void handleMessage(Message msg) {
           if(msg.what==1){
               String data = msg.obj.toString();
               JHLog.log("rece data",data.toString());
               try {
                   JSONObject jo = new JSONObject(data);
                   // A reply with no data array still refreshes the list and closes the loaders,
                   // so an empty last page ends loading quietly.
                   if(!jo.isNull("data")){
                       JSONArray ja = jo.getJSONArray("data");
                       List<NoticeAndNews> newNotices = new ArrayList<NoticeAndNews>();
                       if(ja.length()>0){
                           for (int i = 0;i<ja.length();i++){
                               Gson gson = new Gson();
                               NoticeAndNews nan = gson.fromJson(ja.getJSONObject(i).toString(),NoticeAndNews.class);
                               JHLog.log("_id", nan.get_id());
                               if(from==2){
                                   // An entry is marked new when its id appears in the notread
                                   // list loaded in onCreate.
                                   if(notread.contains(nan.get_id())){
                                       nan.setNew(true);
                                   }
                               }
                               notices.add(nan);

                           }

                       }
                   }
                   adapter.notifyDataSetChanged();
                   // The loading footer is stopped and the dialog closed only 1000 ms later.
                   mHandler.postDelayed(new Runnable() {
                       @Override
                       public void run() {
                           adapter.notifyDataSetChanged();
                           xListView.stopLoadMore();
                           progressDialogUtil.cancelDialog();
                       }
                   },1000);
               } catch (JSONException e) {
                   e.printStackTrace();
                   // Entries parsed before the failing one stay in notices and are shown; the failed
                   // page is asked for again by the next load.
                   adapter.notifyDataSetChanged();
                   xListView.stopLoadMore();
                   Index--;
                   progressDialogUtil.cancelDialog();
                   Toast.makeText(NoticesAndNewsActivity.this,"数据错误,请稍后再试",Toast.LENGTH_SHORT).show();
               }
           }
        }
    }


}
