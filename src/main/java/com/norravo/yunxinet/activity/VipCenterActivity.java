/*
 * Shows a membership center: on creation two background POST requests start, one for the
 * exchangeable membership options plus the user's points and one for the current membership
 * status. Each worker thread hands its raw response string to a Handler on the main thread, tagged
 * with a message code. The handler parses the JSON, builds one tab per option, fills the
 * description panel and updates the status text. Tapping a tab stores its type in currType; the
 * open button sends that type to the exchange endpoint, and a successful exchange asks for the
 * membership status again.
 */
package com.norravo.yunxinet.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.norravo.yunxinet.R;
import com.norravo.yunxinet.entity.Vipcontent;
import com.norravo.yunxinet.util.JHLog;
import com.norravo.yunxinet.util.NetLibs;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for clicks on the open button and implements the WeChat SDK event handler interface,
 * whose two callbacks here only write a log line.
 */
public class VipCenterActivity extends BaseActivity implements View.OnClickListener, IWXAPIEventHandler {

    private TextView tvContent, tvOPen, tvCurrScore, tvVipState;
    private FrameLayout fl_content_container;
    private LinearLayout llItemContainer;

    /**
     * Created in onCreate before either request starts, because the worker threads post their
     * results to it.
     */
    private VipHandler handler;

    private static final int THUMB_SIZE = 150;
    /**
     * Codes that tell handleMessage which request a response belongs to; they only need to be
     * distinct from each other.
     */
    private static final int VIPDETAIL = 7777;
    private static final int GETVIP = 8888;
    private static final int GETINFO = 7485;

    private int mTargetScene = 1;

    /**
     * Filled from the getintegral response in server order, so entry i matches the i-th tab added
     * to llItemContainer; entries are appended and never cleared.
     */
    List<Vipcontent> vipcontentList = new ArrayList<>();

    /**
     * Set from the getintegral response's "user" object before addDataToView runs, which reads its
     * integral.
     */
    private Vipcontent.User user;

    /**
     * Type sent by the open button: 0 until the options load, then the first option's type, then
     * the type of whichever tab was tapped last.
     */
    private int currType = 0;
    private int curritem = 0;

    /**
     * Index of the tab tapped last; only the tab click listener writes it.
     */
    private int lastIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_center);

        //设置状态栏颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#1675d1"));
        }


        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final ActionBar actionBar = getSupportActionBar();

        // The toolbar was just installed as the support action bar, so the bar is non-null here;
        // taps on the up arrow reach onOptionsItemSelected.
        actionBar.setDisplayHomeAsUpEnabled(true);

        actionBar.setTitle("会员中心");


        handler = new VipHandler();
        // Views are bound before the requests start so the handler can write to them; the two
        // requests run at the same time and may answer in either order.
        initView();

        getDetailReq();
        getInfo();

    }


    private void initView() {
        tvOPen = (TextView) findViewById(R.id.tv_open);
        tvOPen.setOnClickListener(this);
        tvCurrScore = (TextView) findViewById(R.id.tv_curr_score);
        tvVipState = (TextView) findViewById(R.id.tv_vip_state);
        llItemContainer = (LinearLayout) findViewById(R.id.vip_content_container);
        fl_content_container = (FrameLayout) findViewById(R.id.fl_content_container);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the up arrow, closes the screen.
        finish();
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_open:
                // Sends the stored type; tapping before the options have loaded sends 0.
                getVip(currType);
                break;

        }
    }

    private String buildTransaction(final String type) {
        // Appends the current milliseconds to the type, e.g. "img" at 123456 ms gives "img123456";
        // a null type gives just the milliseconds.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private void setTranslateAnimToRightOut(View view) {
        // RELATIVE_TO_PARENT 1.0 is one full parent width, so this slides the view from its place
        // to one width right over 200 ms; the next three methods do the same in the other
        // directions.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        animation.setDuration(200);
        view.startAnimation(animation);
    }

    private void setTranslateAnimToLeftOut(View view) {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        animation.setDuration(200);
        view.startAnimation(animation);
    }

    private void setTranslateAnimToLeftIn(View view) {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        animation.setDuration(200);
        view.startAnimation(animation);
    }

    private void setTranslateAnimToRightIn(View view) {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        animation.setDuration(200);
        view.startAnimation(animation);
    }

    private void getDetailReq() {
        // Network calls must not run on the main thread, so the POST happens here and only the raw
        // response string travels back through the handler.
        new Thread() {
            public void run() {
                NetLibs netLibs = new NetLibs();
                // Sends an empty body; handleMessage calls toString on whatever string comes back.
                String backstr = netLibs.POST(VipCenterActivity.this, "/front/personal/getintegral", "");
                Message message = Message.obtain();
                message.what = VIPDETAIL;
                message.obj = backstr;
                handler.sendMessage(message);
            }
        }.start();
    }

    private void getVip(final int type) {
        new Thread() {
            public void run() {
                JSONObject jsonObject = new JSONObject();
                try {
                    // The exchange body is {"type": n}, where n is the option type chosen by the
                    // user.
                    jsonObject.put("type", type);

                    NetLibs netLibs = new NetLibs();
                    String backstr = netLibs.POST(VipCenterActivity.this, "/front/integral/exchange", jsonObject.toString());
                    Message message = Message.obtain();
                    message.what = GETVIP;
                    message.obj = backstr;
                    handler.sendMessage(message);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }.start();
    }

    private void getInfo() {
        new Thread() {
            @Override
            public void run() {
                NetLibs netLibs = new NetLibs();
                // Also called again after a successful exchange, to refresh the membership status.
                String backstr = netLibs.POST(VipCenterActivity.this, "/front/personal/getmember", "");
                Message message = Message.obtain();
                message.what = GETINFO;
                message.obj = backstr;
                handler.sendMessage(message);
            }
        }.start();
    }


    @Override
    public void onReq(BaseReq baseReq) {
        Log.e("-----", ">>>>>>>>>");
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.e("-----", ">>>>>>>>>2222222222");
    }

    private void addDataToView() {
        // Needs user to be set already; VIPDETAIL parses it before calling this method.
        tvCurrScore.setText("现有积分：" + user.getIntegral());
        for (int i = 0; i < vipcontentList.size(); i++) {
            // Inflated with no parent, so the layout params are set explicitly further down.
            View view = getLayoutInflater().inflate(R.layout.item_vip_content, null);
            TextView tvItem = (TextView) view.findViewById(R.id.tv_item_vip);
            final View viewLine = view.findViewById(R.id.view_line);
            tvItem.setText(vipcontentList.get(i).getTitle());
            // Copy of the loop index that the click listener captures, since i keeps changing.
            final int finalI = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The option type is a string on the entity and is parsed here; a non-numeric
                    // value throws NumberFormatException.
                    currType = Integer.parseInt(vipcontentList.get(finalI).getType());
                    // Hides every child tagged "showview" in every tab, then shows only this tab's
                    // line, so exactly one tab looks selected; each child of the container is cast
                    // to ViewGroup.
                    for (int x = 0; x < llItemContainer.getChildCount(); x++) {
                        ViewGroup viewGroup = (ViewGroup) llItemContainer.getChildAt(x);
                        for (int y = 0; y < viewGroup.getChildCount(); y++) {
                            View view1 = viewGroup.getChildAt(y);
                            if (view1.getTag() != null) {
                                if (view1.getTag().toString().equals("showview")) {
                                    view1.setVisibility(View.INVISIBLE);
                                }

                            }
                        }
                    }
                    viewLine.setVisibility(View.VISIBLE);
                    // setContent already clears the frame and adds the new panel; removing all and
                    // adding it again leaves that panel as the only child.
                    View addView = setContent(vipcontentList.get(finalI));

                    fl_content_container.getChildAt(0);
                    fl_content_container.removeAllViews();
                    fl_content_container.addView(addView);

                    lastIndex = finalI;

                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A weight of 1 on every tab makes them split the container's space equally along its
            // orientation.
            lp.weight = 1.0f;
            view.setLayoutParams(lp);
            llItemContainer.addView(view);
        }
        // Default selection when at least one tab exists: the first tab's child at index 1 is
        // shown as its line, its description fills the panel and its type becomes currType.
        if (llItemContainer.getChildCount() > 0) {
            ViewGroup viewGroup = (ViewGroup) llItemContainer.getChildAt(0);
            viewGroup.getChildAt(1).setVisibility(View.VISIBLE);
            String con = "";
            for (int m = 0; m < vipcontentList.get(0).getCont().size(); m++) {
                con += "\n" + (m + 1) + "、" + vipcontentList.get(0).getCont().get(m);
            }
            setContent(vipcontentList.get(0));

            currType = Integer.parseInt(vipcontentList.get(0).getType());
        }

    }

    /**
     * Builds the description panel and adds it to the frame before returning it. The list items
     * become numbered lines, e.g. ["a", "b"] gives "\n1、a\n2、b" with a leading newline.
     */
    private View setContent(Vipcontent vipcontent) {

        fl_content_container.removeAllViews();

        View view = getLayoutInflater().inflate(R.layout.item_desc_content, null);

        TextView tvTitle1 = (TextView) view.findViewById(R.id.tv_first_title);
        TextView tvTitle2 = (TextView) view.findViewById(R.id.tv_second_title);
        TextView tvTitle3 = (TextView) view.findViewById(R.id.tv_detail_content);

        tvTitle1.setText(vipcontent.getDescript());
        tvTitle2.setText("需要积分：" + vipcontent.getPrice());
        String con = "";
        for (int m = 0; m < vipcontent.getCont().size(); m++) {
            con += "\n" + (m + 1) + "、" + vipcontent.getCont().get(m);
        }
        tvTitle3.setText(con);
        fl_content_container.addView(view);

        return view;
    }

    /**
     * Created on the main thread, so this no-argument Handler runs handleMessage there and may
     * touch views.
     */
    private class VipHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case VIPDETAIL:
                    String data = msg.obj.toString();
                    Log.e("---->>", data);
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        // Only code 1 fills the screen; any other code is ignored without a
                        // message.
                        if (jsonObject.getInt("code") == 1) {

                            JSONArray jsonArray = jsonObject.getJSONArray("integral");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                Gson gson = new Gson();
                                // Each array element is mapped to one Vipcontent, keeping the
                                // server order that the tabs rely on.
                                Vipcontent vipcontent = gson.fromJson(jsonArray.getJSONObject(i).toString(), Vipcontent.class);
                                vipcontentList.add(vipcontent);
                            }
                            Gson gson = new Gson();
                            user = gson.fromJson(jsonObject.getJSONObject("user").toString(), Vipcontent.User.class);

                            addDataToView();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        JHLog.log(">>>>>>>>>>", e.toString());
                        Toast.makeText(VipCenterActivity.this, "连接错误，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                    break;

                case GETVIP:
                    String datas = msg.obj.toString();
                    try {
                        JSONObject jsonObject1 = new JSONObject(datas);
                        if (jsonObject1.getInt("code") == 1) {
                            String score = jsonObject1.getString("val");
                            // Replaces the points text with the raw "val" string, without the
                            // prefix used in addDataToView.
                            tvCurrScore.setText(score);
                            getInfo();
                            Toast.makeText(VipCenterActivity.this, "" + jsonObject1.getString("tips"), Toast.LENGTH_SHORT).show();

                        } else if (jsonObject1.getInt("code") == -1) {
                            Toast.makeText(VipCenterActivity.this, jsonObject1.getString("tips") + "！请查看积分获取公告", Toast.LENGTH_LONG).show();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(VipCenterActivity.this, "连接错误，请稍后重试", Toast.LENGTH_SHORT).show();
                    }

                    break;

                case GETINFO:
                    String str = msg.obj.toString();
                    JHLog.log("----->>>>>", str);
                    try {
                        JSONObject jsonObject1 = new JSONObject(str);
                        if (jsonObject1.getInt("code") == 1) {
                            Gson gson = new Gson();
                            // This local user shadows the field, so the field keeps the value
                            // parsed from getintegral.
                            Vipcontent.User user = gson.fromJson(jsonObject1.getJSONObject("user").toString(), Vipcontent.User.class);
                            // Only when autoMember is 1 are the dates read, from the first
                            // memberlist entry; an empty list leaves the status text as it was.
                            if (user.getAutoMember() == 1) {
                                JSONObject memberObject = jsonObject1.getJSONObject("member");
                                JSONArray memberArray = memberObject.getJSONArray("memberlist");
                                if (memberArray.length() > 0) {
                                    JSONObject memberObj = memberArray.getJSONObject(0);
                                    String stime = memberObj.getString("starttime");
                                    String etime = memberObj.getString("endtime");
                                    try {
                                        // Times are read as epoch milliseconds. Division by
                                        // 86400000 truncates to whole days, e.g. start 0 and end
                                        // 129600000 (1.5 days) give 1.
                                        long sta = Long.parseLong(stime);
                                        long ent = Long.parseLong(etime);
                                        int dua = (int) (((ent - sta) / 1) / (1000 * 60 * 60 * 24));
                                        // Formats with the device's default locale and time zone.
                                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                                        String fsta = format.format(new Date(sta));
                                        String fent = format.format(new Date(ent));
                                        tvVipState.setText("已经开通会员:" + dua + "天\n" + fsta + "  至  " + fent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }

                            } else {
                                tvVipState.setText("还未开通会员");
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(VipCenterActivity.this, "连接错误，请稍后重试", Toast.LENGTH_SHORT).show();

                    }


                    break;

            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause and resume are forwarded as a pair so the statistics library can time the visit to
        // this screen.
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }
}
