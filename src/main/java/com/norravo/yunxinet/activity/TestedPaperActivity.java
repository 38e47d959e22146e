/*
 * Shows a paged list of tested papers in an XListView and opens PaperEnd2Activity for the one
 * tapped. onCreate builds the list and calls sendReq, which posts the current index and a page
 * length of 10 on a worker thread. The raw reply reaches TestedPaperHandler as a message with what
 * 1. On the main thread the handler parses the papers with Gson, appends them to testedPapers,
 * which the adapter displays, and moves index on by 10. Pulling up at the end of the list calls
 * onLoadMore, which runs sendReq again for the next page.
 */
package com.norravo.yunxinet.activity;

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
import com.norravo.yunxinet.adapter.TestedPaperAdapter;
import com.norravo.yunxinet.entity.TestedPaper;
import com.norravo.yunxinet.util.JHLog;
import com.norravo.yunxinet.util.NetLibs;
import com.norravo.yunxinet.util.ProgressDialogUtil;
import com.norravo.yunxinet.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestedPaperActivity extends BaseActivity implements XListView.IXListViewListener,AdapterView.OnItemClickListener{
    private XListView mListView;
    private TestedPaperAdapter mAdapter;
    /**
     * Holds every paper loaded so far, in reply order; onItemClick maps a list position to it by
     * subtracting one.
     */
    private List<TestedPaper> testedPapers;
    private TestedPaperHandler mHandler;
    private static int refreshCnt = 0;
    private int start = 0;
    /**
     * Offset of the next page to request. It grows by 10 only after a reply with code 1, so after
     * two good pages the next request sends 20, while a rejected or malformed reply leaves it
     * unchanged and the same page is asked for again.
     */
    private int index = 0;
    private String url="http://www.portal.example";
    private ProgressDialogUtil progressDialogUtil;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_xlistview);
        // setStatusBarColor exists only from API 21. The translucent flag is cleared and the
        // bar-background flag added because the color is drawn only with that flag set; older
        // devices keep the theme's bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#1675d1"));
        }
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        testedPapers=new ArrayList<TestedPaper>();
        mHandler=new TestedPaperHandler();
        // The first page is requested here, and its reply reaches the list only through mHandler.
        sendReq();
        progressDialogUtil = new ProgressDialogUtil(this);
        progressDialogUtil.setProgressDialog("加载中，请稍后....");
        mListView = (XListView) findViewById(R.id.xListView);
        mListView.setPullLoadEnable(true);
        mAdapter = new TestedPaperAdapter(this,testedPapers);
        mListView.setAdapter(mAdapter);
        // Loading more at the bottom is on and pull-to-refresh is off, so sendReq is reached only
        // from onCreate and onLoadMore.
        mListView.setPullRefreshEnable(false);
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(this);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }
    /**
     * Ends both the header and the footer loading animations and stamps the refresh time label;
     * only onRefresh calls it.
     */
    private void onLoad() {
        JHLog.log("onload", "--------------");
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("刚刚");
    }
    @Override
    protected void onResume(){
        super.onResume();
        StatService.onResume(this);
    }
    @Override
    protected void onPause(){
        super.onPause();
        StatService.onPause(this);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        progressDialogUtil.cancelDialog();
        progressDialogUtil.setDialogNull();
    }
    @Override
    public void onRefresh() {
        JHLog.log("onRefresh", "--------------");
        onLoad();
    }

    @Override
    public void onLoadMore() {
        JHLog.log("onLoadMore", "--------------");
        sendReq();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position 0 is the list header
        TestedPaper testedPaper=testedPapers.get(position-1);
        // The id and the whole paper object both go to the next screen, under paperid and
        // testpaper; putExtra with the object compiles only if TestedPaper is Serializable or
        // Parcelable.
        Intent intent=new Intent(this,PaperEnd2Activity.class);
        intent.putExtra("paperid",testedPaper.getId());
        intent.putExtra("testpaper",testedPaper);
        startActivity(intent);
    }

    /**
     * Created in onCreate with the no-argument constructor, so it is bound to the main thread's
     * Looper and may touch views; only messages with what 1 are handled.
     */
    private class TestedPaperHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==1){
                String data=msg.obj.toString();
                JHLog.log("rece data", data.toString());
                try {
                    // Expects code 1 on success with the papers under val.data; any other code
                    // shows the reply's tips string as a toast.
                    JSONObject json= new JSONObject(data);
                    if(json.getInt("code") ==1){
                        JSONObject jsonObject= json.getJSONObject("val");
                        JSONArray jsonArray=jsonObject.getJSONArray("data");
                        for(int i=0;i<jsonArray.length();i++){
                            Gson gson=new Gson();
                            // Each array element is turned back into a string and mapped onto
                            // TestedPaper by field name.
                            TestedPaper testedPaper=gson.fromJson(jsonArray.getJSONObject(i).toString(),TestedPaper.class);
                            testedPapers.add(testedPaper);
                        }
                        mAdapter.notifyDataSetChanged();
                        // The adapter is notified at once and again one second later, when the
                        // footer loading state and the progress dialog are also closed; the
                        // runnable runs on this handler's thread.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mAdapter.notifyDataSetChanged();
                                mListView.stopLoadMore();
                                progressDialogUtil.cancelDialog();
                            }
                            },1000);
                        index=index+10;
                    }else{
                        mListView.stopLoadMore();
                        progressDialogUtil.cancelDialog();
                        Toast.makeText(TestedPaperActivity.this, json.getString("tips"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Malformed JSON or a missing key ends here: a toast is shown, the loading UI
                    // is closed and index is not advanced.
                    Toast.makeText(TestedPaperActivity.this, "数据异常", Toast.LENGTH_SHORT).show();
                    mListView.stopLoadMore();
                    progressDialogUtil.cancelDialog();
                    JHLog.log("exception",e.toString());
                }
            }
        }
    }
    private void sendReq() {
        new Thread(){
            @Override
            public void run() {
                try {
                    JSONObject jsonObject=new JSONObject();
                    // Body fields: index is the offset and length the page size of 10, with draw 0
                    // and an empty search; index is read when the thread runs, not when sendReq is
                    // called.
                    jsonObject.put("index",index);
                    jsonObject.put("length",10);
                    jsonObject.put("draw",0);
                    jsonObject.put("search","");
                    JHLog.log("发送的参数", jsonObject.toString());
                    JHLog.log("url",url);
                    NetLibs netLibs=new NetLibs();
                    // The POST blocks this worker thread, and its result string is passed on
                    // unchanged as msg.obj for the handler to parse.
                    String backStr=netLibs.POST(TestedPaperActivity.this,"/front/questions/getpapers",jsonObject.toString());
                    JHLog.log("返回的参数",backStr);
                    Message message=Message.obtain();
                    message.what=1;
                    message.obj=backStr;
                    mHandler.sendMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                    JHLog.log("eeeee",e.toString());
                }
            }
        }.start();
    }
}
