/*
 * Checks the server for a newer Android build and offers to download it. onCreate shows the
 * installed versionName, starts UpdateThread to GET /version.json and shows a progress dialog. The
 * result comes back to UpdateHandler on the main thread as a message with what 1. The handler
 * compares the server version with the installed one and shows either the release notes and the
 * update button or a no-update text. The button starts DownloadService with a URL that ends in the
 * file name taken from that reply.
 */
package com.norravo.yunxinet.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.norravo.util.AutoUpdate.DownloadService;
import com.norravo.yunxinet.R;
import com.norravo.yunxinet.util.JHLog;
import com.norravo.yunxinet.util.BaseLibs;
import com.norravo.yunxinet.util.NetLibs;
import com.norravo.yunxinet.util.ProgressDialogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateActivity extends BaseActivity {
    private TextView tvCheckUpdate;
    private TextView tvcurrVersion;
    private TextView tvVersioninfo;
    private UpdateHandler handler;
    private Button btnUpdate;
    /**
     * Set only when the server version is newer, which is the same branch that shows btnUpdate;
     * the download URL is built from it.
     */
    private String appname;
    private ProgressDialogUtil progressDialogUtil;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#1675d1"));
        }
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        handler=new UpdateHandler();
        initView();
        new UpdateThread().start();
        progressDialogUtil = new ProgressDialogUtil(this);
        progressDialogUtil.setProgressDialog("正在检测中，请稍后...");
    }

    private void initView() {
        tvCheckUpdate= (TextView) findViewById(R.id.tv_check_update);
        tvCheckUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        tvcurrVersion= (TextView) findViewById(R.id.tv_curr_version);
        String version=getVersion();
        tvcurrVersion.setText("当前版本号："+version);
        tvVersioninfo= (TextView) findViewById(R.id.tv_newversion);
        btnUpdate= (Button) findViewById(R.id.btn_update);
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The file name from version.json is appended to a fixed download base, so the URL
                // is complete only after a newer version has been found.
                String dl="http://www.portal.example/downloads/android/"+appname;
                Intent updateIntent =new Intent(UpdateActivity.this,DownloadService.class);
                updateIntent.putExtra("url", dl);
                // The download runs in DownloadService, which receives the URL as its url extra;
                // this screen does nothing more on click.
                startService(updateIntent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }

    /**
     * Reads the versionName of this app's own package; any exception, such as
     * NameNotFoundException, gives an empty string, which the label and the comparison then use.
     */
    public String getVersion() {
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            String version = info.versionName;
            return version;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
    /**
     * Runs the blocking GET off the main thread and forwards the raw reply once, as what 1.
     */
    private class UpdateThread extends Thread {
        @Override
        public void run() {
            NetLibs netLibs = new NetLibs();
            String str = netLibs.GET(UpdateActivity.this,"/version.json");
            JHLog.log("---- app gengxin", str);
            Message msg = Message.obtain();
            msg.obj = str;
            msg.what = 1;
            handler.sendMessage(msg);
        }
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
    private class UpdateHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Only what 1 is handled; any other value is ignored.
            switch (msg.what){
                case 1:
                    progressDialogUtil.cancelDialog();
                    String  str=msg.obj.toString();
                    JHLog.log("str", str);
                    try {
                        JSONObject obj=new JSONObject(str);
                        // Expects code 1 and an android object holding val, uptype, name and
                        // eidition; any other code shows the no-new-version text and hides the
                        // button.
                        if(obj.getInt("code")==1){
                            JSONObject object=obj.getJSONObject("android");
                            String val=object.getString("val");
                            JHLog.log("version",getVersion());
                            // A positive compareVersion result takes the update branch; an equal
                            // or older server version shows the already-latest text.
                            if(BaseLibs.compareVersion(val, getVersion())>0){
                                // The uptype value is discarded, but getString still throws if the
                                // key is missing, which sends the whole reply to the catch branch.
                                object.getString("uptype");
                                appname=object.getString("name");
                                String versioninfo=object.getString("eidition");
                                // The notes use | as a line separator, so Fixes|Speed is shown as
                                // two lines.
                                if(versioninfo.contains("|")){
                                    versioninfo=versioninfo.replace("|","\n");
                                }
                                tvVersioninfo.setText(versioninfo);
                                btnUpdate.setVisibility(View.VISIBLE);
                            }else{
                                tvVersioninfo.setText("当前已经是最新版本！");
                                btnUpdate.setVisibility(View.GONE);
                            }
                        }else{
                            tvVersioninfo.setText("没有检测到新版本！");
                            btnUpdate.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        JHLog.log("--",e.toString());
                        tvVersioninfo.setText("没有检测到新版本！");
                        btnUpdate.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }
}
