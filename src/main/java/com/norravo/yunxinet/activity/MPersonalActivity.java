/*
 * Shows a personal page. On creation it fetches the user's info on a background thread with an
 * empty POST body. PersoninfoHandler then sets the action bar title to val.uname on the UI thread
 * when the reply code is 1. The my_person menu item opens TestedPaperActivity and closes this
 * screen, and onPause/onResume report page visits to Baidu statistics.
 */
package com.norravo.yunxinet.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.baidu.mobstat.StatService;
import com.norravo.yunxinet.R;
import com.norravo.yunxinet.util.NetLibs;

import org.json.JSONException;
import org.json.JSONObject;

public class MPersonalActivity extends BaseActivity {
    private Toolbar toolbar;
    private PersoninfoHandler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mpersonal);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#1675d1"));
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // An empty title keeps the toolbar blank until the user name arrives from the server.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The handler must exist before sendReq, because the worker thread posts its result to
        // mHandler.
        mHandler = new PersoninfoHandler();
        sendReq();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.personactionbar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.my_person) {
            Intent intent = new Intent(MPersonalActivity.this, TestedPaperActivity.class);
            startActivity(intent);
            // Finishing after starting the next screen removes this one from the back stack.
            finish();
        } else {
            finish();
        }

        return true;
    }

    private class PersoninfoHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                String result = msg.obj.toString();
                Log.e("rece data", result.toString());
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("code") == 1) {
                        // Only code 1 sets the name; any other code leaves the title empty.
                        getSupportActionBar().setTitle(object.getJSONObject("val").getString("uname"));

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void sendReq() {
        new Thread() {
            @Override
            public void run() {
                NetLibs netLibs = new NetLibs();
                // Blocking call made off the UI thread; its raw reply is handed to the handler as
                // message what 1.
                String backStr = netLibs.POST(MPersonalActivity.this, "/front/personal/getinfo", "");
                Log.e("返回的参数", backStr);
                Message message = Message.obtain();
                message.what = 1;
                message.obj = backStr;
                mHandler.sendMessage(message);
            }
        }.start();
    }

    @Override
    protected void onPause() {
        super.onPause();

        /**
         * 埋点统计上报数据到百度统计
         */
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        /**
         * 埋点统计上报数据到百度统计
         */
        StatService.onResume(this);
    }
}
