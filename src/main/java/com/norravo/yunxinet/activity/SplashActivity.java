/*
 * Runs the launch screen. It sets up statistics and the WeChat API, checks for the phone state,
 * storage and location permissions, and then fetches a splash ad into flAdContainer. When the ad
 * is dismissed or none is available, jumpToMain starts CheckIsLoginThread, which calls
 * /front/islogin and either stores the invite code or clears the saved login fields. The thread
 * reports through LoginHandler on the main thread, and every result of that check ends by opening
 * MainActivity and finishing. The back key is swallowed so the flow cannot be abandoned halfway.
 */
package com.norravo.yunxinet.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;
import com.norravo.yunxinet.R;
import com.norravo.yunxinet.ad.AD;
import com.norravo.yunxinet.ad.AdvertiseUtil;
import com.norravo.yunxinet.util.ApplicationUtil;
import com.norravo.yunxinet.util.BaseLibs;
import com.norravo.yunxinet.util.NetLibs;
import com.norravo.yunxinet.util.SharedPreferencesUtil;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatReportStrategy;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own SplashADListener, so the ad callbacks below drive navigation.
 */
public class SplashActivity extends Activity implements SplashADListener {
    private ImageView welComeImg;
    private RelativeLayout rl;
    private Button skipBtn;
    private TextView dTime;
    private ImageView adImg;
    private IWXAPI api;

    private Context _mContext;
    /**
     * Message codes handled by LoginHandler: 100 and 101 come from the login check, 104 from a
     * network or parse failure, and 103 is the countdown tick.
     */
    private final int MSG_LOGIN_SUCCESS = 100;
    private final int MSG_LOGIN_FAIL = 101;
    private final int MSG_VERSION_CHECK_TIMEOUT = 102;
    private final int UPDATE_TEAY_TIME = 103;
    private final int NETWORK_DISCONNECTION = 104;

    //应用是否是第一次启动
    SharedPreferences share;
    SharedPreferences.Editor edited;
    private Boolean myIsfirst = null;

    /**
     * Passed to SplashAD on every fetch, together with posId.
     */
    private static final String appId = "YOUR_GDT_APP_ID";

    private static final String posId = "YOUR_GDT_POS_ID";
    /**
     * Label for the skip control; %d receives the remaining whole seconds in onADTick.
     */
    private static final String SKIP_TEXT = "点击跳过 %d";
    private SplashAD splashAD;
    private TextView skipView;
    private FrameLayout flAdContainer;
    private LoginHandler handler;
    private List<AD> alist;
    /**
     * Read by the countdown tick: while true the countdown continues, and when false the tick goes
     * straight to the login check.
     */
    private boolean adIsFinish = false;
    private AD mAdver = null;
    /**
     * Set to true once the login check gets code 0 or 1.
     */
    private boolean isreceive = false;
    /**
     * Seconds left on the countdown; reduced by one on each tick.
     */
    private int delayTime = 4;//广告停留时间
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#1675d1"));
        }

        // Creates the WeChat API handle and registers the app with it under the same app id
        // string.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        api.registerApp("YOUR_WX_APP_ID");

        _mContext = this;
        handler = new LoginHandler();

        welComeImg = (ImageView) this.findViewById(R.id.iv_welcome_img);
        rl = (RelativeLayout) this.findViewById(R.id.rl_show_ad);
        skipBtn = (Button) this.findViewById(R.id.ll_ad_skip_btn);
        adImg = (ImageView) this.findViewById(R.id.iv_ad_img);
        dTime = (TextView) this.findViewById(R.id.tv_time);
        ApplicationUtil.setContext(this);

        //百度统计策略
        StatService.setSendLogStrategy(this,
                SendStrategyEnum.APP_START, 1, false);

        // Skip starts the login check on its thread and closes the splash screen without waiting
        // for the result.
        skipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("----","333");
                jumpToMain();
                finish();
            }
        });
        // Reads mAdver's flag when the ad image is clicked; no other action follows.
        adImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("0".equals(mAdver.getFlag())) {
                }
            }
        });


        flAdContainer = (FrameLayout) this.findViewById(R.id.fl_new_adContainer);
        skipView = (TextView) findViewById(R.id.skip_view);

        // From Android 6.0 on, permissions are checked at runtime before the ad is fetched; older
        // versions fetch at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkAndRequestPermission();
        } else {
            // 如果是Android6.0以下的机器，默认在安装时获得了所有权限，可以直接调用SDK
            fetchSplashAD(this, flAdContainer, skipView, appId, posId, this, 0);
        }
    }

    /**
     * Debug mode turns on statistics logging and leaves exceptions uncaught. Otherwise exceptions
     * are caught automatically and reports are sent in batches every 10 minutes.
     */
    private void initMTAConfig(boolean debug) {
        if (debug) {
            StatConfig.setDebugEnable(true);
            StatConfig.setAutoExceptionCaught(false);

        } else {
            StatConfig.setDebugEnable(false);

            StatConfig.setAutoExceptionCaught(true);
            StatConfig.setStatSendStrategy(StatReportStrategy.PERIOD);

            StatConfig.setSendPeriodMinutes(10);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here, so the user cannot leave before navigation completes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Created on the main thread, so results from the login thread are handled where views can be
     * changed and activities started.
     */
    private class LoginHandler extends Handler {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_LOGIN_SUCCESS:
                    load2MainActivity();
                    break;
                case MSG_LOGIN_FAIL:
                    // Not logged in: the saved name, phone and id card are blanked, islogin and
                    // vip are reset in the configuration preferences, and MainActivity still
                    // opens. commit writes synchronously before the switch.
                    SharedPreferences pref = _mContext.getSharedPreferences("configuration", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("uname", "");
                    editor.putString("tel", "");
                    editor.putString("icard", "");
                    editor.putBoolean("islogin", false);
                    editor.putInt("vip", 0);
                    editor.commit();
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                case MSG_VERSION_CHECK_TIMEOUT:
                    skipToLoginOrMain();
                    break;
                case UPDATE_TEAY_TIME://更新停留时间
                    // Example: delayTime starts at 4, so ticks one second apart show 4, 3, 2, 1,
                    // and the fifth tick, finding 0, calls jumpToMain.
                    if (adIsFinish) {//广告请求结束
                        if (delayTime > 0) {
                            welComeImg.setVisibility(View.GONE);
                            rl.setVisibility(View.VISIBLE);
                            dTime.setText("" + delayTime);
                            handler.sendEmptyMessageDelayed(UPDATE_TEAY_TIME, 1000);
                            delayTime--;
                        } else {//时间走完直接进入主页面
                            Log.e("----","11111");
                            jumpToMain();
                        }
                    } else {//广告请求还未结束,直接进入主页面
                        Log.e("----","22222");
                        jumpToMain();
                    }
                    break;
                // A connection error shows a toast and then continues to MainActivity anyway.
                case NETWORK_DISCONNECTION:
                    Toast.makeText(_mContext, "连接错误，请稍后重试", Toast.LENGTH_SHORT).show();
                    Intent intents = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(intents);
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 检测网络并查询登录状态
     */
    private class CheckIsLoginThread extends Thread {

        @Override
        public void run() {
            // With no network the request is skipped and 104 is reported directly.
            if (BaseLibs.isNetworkAvailable(_mContext)) {
                NetLibs netLibs = new NetLibs();
                String str = netLibs.POST(_mContext, "/front/islogin", "");
                Log.e("login msg", str+"---");
                try {
                    JSONObject obj = new JSONObject(str);
                    // Code 0 clears shareid, code 1 stores val.invitecode as shareid, and any
                    // other code or an unparseable body reports 104.
                    if (obj.getInt("code") == 0) {//未登录
                        SharedPreferencesUtil spu = new SharedPreferencesUtil(
                                SplashActivity.this, "configuration",
                                MODE_PRIVATE);
                        spu.putString("shareid", "");
                        isreceive=true;
                        handler.sendEmptyMessage(MSG_LOGIN_FAIL);
                    } else if (obj.getInt("code") == 1) {//已登录
                        JSONObject valobj = obj.getJSONObject("val");
                        String shareid = valobj.getString("invitecode");

                        SharedPreferencesUtil spu = new SharedPreferencesUtil(
                                SplashActivity.this, "configuration",
                                MODE_PRIVATE);
                        spu.putString("shareid", shareid);
                        isreceive=true;
                        handler.sendEmptyMessage(MSG_LOGIN_SUCCESS);
                    }else{
                        handler.sendEmptyMessage(NETWORK_DISCONNECTION);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    Log.e("---111",e1.toString());
                    handler.sendEmptyMessage(NETWORK_DISCONNECTION);
                }
            } else {
                handler.sendEmptyMessage(NETWORK_DISCONNECTION);
            }
        }
    }

    /**
     * end is treated as seconds; appending three zeros turns it into milliseconds, so 1700 becomes
     * 1700000 before the comparison. Returns true only when the current time is strictly later. An
     * end that is not numeric throws NumberFormatException.
     */
    private boolean isDeadline(AD adver) {
        long deadLine = Long.parseLong(adver.getEnd() + "000");
        long currentLine = AdvertiseUtil.getCurrentDateMil();
        if (currentLine > deadLine) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }


    @Override
    protected void onDestroy() {
        // Drops every message queued so far, so a pending tick or navigation message does not run
        // after the screen is gone.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler.removeMessages(MSG_VERSION_CHECK_TIMEOUT);
        }
        super.onDestroy();
    }

    /**
     * Each call starts its own CheckIsLoginThread; navigation happens only when that thread's
     * message arrives.
     */
    private void jumpToMain() {
        Log.e("-----",">>>>>jump");
        CheckIsLoginThread thread = new CheckIsLoginThread();
        thread.start();
    }

    private void fetchSplashAD(Activity activity, ViewGroup adContainer, View skipContainer, String appId, String posId, SplashADListener adListener, int fetchDelay) {
        // The results of the fetch arrive through adListener, which is this activity at every
        // call, and fetchDelay is 0 each time.
        splashAD = new SplashAD(activity, adContainer, skipContainer, appId, posId, adListener, fetchDelay);
    }

    /**
     * 广告关闭后的回调方法
     */
    @Override
    public void onADDismissed() {
        // Closing the ad leads to the login check.
        jumpToMain();
    }

    /**
     * 广告加载失败的回调方法
     * @param i
     */
    @Override
    public void onNoAD(int i) {

        // The error code is ignored; with no ad the flow moves straight to the login check.
        jumpToMain();
    }

    /**
     * 广告展示的回调方法
     */
    @Override
    public void onADPresent() {
    }

    /**
     * 广告点击的回调方法
     */
    @Override
    public void onADClicked() {
    }

    /**
     * 广告倒计时的回调方法
     * @param millisUntilFinished
     */
    @Override
    public void onADTick(long millisUntilFinished) {
        // Rounds the remaining time to whole seconds; for example, 2600 ms gives 2.6, which rounds
        // to 3, and the label reads 点击跳过 3.
        skipView.setText(String.format(SKIP_TEXT, Math.round(millisUntilFinished / 1000f)));

    }

    /**
     * 跳到登录页面或主页
     */
    private void skipToLoginOrMain() {
        // Starts the countdown one second from now; later ticks reschedule themselves in
        // LoginHandler.
        handler.sendEmptyMessageDelayed(UPDATE_TEAY_TIME, 1000);
    }

    /**
     * 跳到登录页面
     */
    private void load2Login() {
        // Keeps the screen up for 2 s on a worker thread, then opens LoginActivity and finishes;
        // an interrupt skips the navigation.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                    Intent intent = new Intent(
                            SplashActivity.this,
                            LoginActivity.class);
                    startActivity(intent);
                    finish();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 跳到主页
     */
    private void load2MainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
        // Reports the pause to both the Baidu and the Tencent statistics services.
        com.tencent.stat.StatService.onPause(this);
    }


    /**
     * 判断是否获得了相应的动态权限，如获得，则拉取开屏，如没获得，则申请权限
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void checkAndRequestPermission() {
        // Collects only the permissions not yet granted, so the request asks for exactly those.
        List<String> lackedPermission = new ArrayList<String>();
        if (!(checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (!(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (!(checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        // 权限都已经有了，那么直接调用SDK
        if (lackedPermission.size() == 0) {
            fetchSplashAD(this, flAdContainer, skipView, appId, posId, this, 0);
        } else {
            // 请求所缺少的权限，在onRequestPermissionsResult中再看是否获得权限，如果获得权限就可以调用SDK，否则不要调用SDK。
            String[] requestPermissions = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissions);
            // 1024 is the request code that onRequestPermissionsResult checks.
            requestPermissions(requestPermissions, 1024);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Any denial, or a different request code, opens this app's system settings page and
        // closes the splash screen without fetching an ad.
        if (requestCode == 1024 && hasAllPermissionsGranted(grantResults)) {
            fetchSplashAD(this, flAdContainer, skipView, appId, posId, this, 0);
        } else {
            Toast.makeText(this, "应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
            finish();
        }
    }

    /**
     * Returns false at the first denied entry. An empty array counts as all granted, which is the
     * case when the request is cancelled and no results come back.
     */
    private boolean hasAllPermissionsGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }
}
