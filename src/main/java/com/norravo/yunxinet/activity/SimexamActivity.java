/*
 * Runs one question set as a swipeable pager, in either of two modes chosen by the "from" extra: 1
 * is practice, where the set arrives in the intent and "换一换" fetches a fresh one, and any other
 * value is a timed mock exam, loaded by paper id and handed in through a confirm dialog or when
 * the countdown reaches zero. Worker threads do all network calls and post their raw replies to
 * mHandler, which parses them on the main thread. For a new set, the handler builds one
 * QuestoinItem fragment per question, the numbered button grid and the section caption. _mnownum
 * and _moldnum carry the current and previous page into checkBtn and SetQuesTypeComment. The
 * fragments report each judged answer back through checkCorrectError, which updates the shared
 * correct and wrong counters.
 */
package com.norravo.yunxinet.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.EdgeEffect;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.norravo.util.mark.Mark;
import com.norravo.yunxinet.R;
import com.norravo.yunxinet.adapter.QuesItemAdapter;
import com.norravo.yunxinet.entity.Papers;
import com.norravo.yunxinet.fragment.QuestoinItem;
import com.norravo.yunxinet.util.BannerAd;
import com.norravo.yunxinet.util.BaseLibs;
import com.norravo.yunxinet.util.CircularButton;
import com.norravo.yunxinet.util.JHLog;
import com.norravo.yunxinet.util.NetLibs;
import com.norravo.yunxinet.util.ProgressDialogUtil;
import com.norravo.yunxinet.util.SharedPreferencesUtil;
import com.qq.e.ads.banner.AbstractBannerADListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SimexamActivity extends BaseActivity implements QuestoinItem.CallBackInterface {
    /**
     * What codes for mHandler: PAPERINFO carries a question-set reply, SUBMITPAPER carries the
     * hand-in result, and the report reply uses the literal code 999.
     */
    private static final int PAPERINFO = 2000;
    private static final int SUBMITPAPER = 2001;
    private LinearLayout _mQuesNumsBtn;
    private Button _msubmitpaperBtn;
    private TextView _mtimer;
    private LinearLayout _mll;
    private LinearLayout ll;
    private TextView _mNumsBtnText;
    /**
     * Page shown now, counted from 0 once a set has loaded; onPageSelected moves the old value
     * into _moldnum so checkBtn can restyle the button that was just left.
     */
    private int _mnownum = 1;
    private int _moldnum = 0;
    /**
     * Seconds left on the countdown; stays at 7200 until a paper supplies papertime minutes, and
     * submitPaperThread sets it to -1.
     */
    private int examtime = 60 * 120;//考试时间
    private int allTime = 0;
    /**
     * Tallies of judged answers for the loaded set; reset on every PAPERINFO load and raised by
     * checkCorrectError.
     */
    private int _mCorrectCount = 0;
    private int _mErrorCount = 0;
    /**
     * Scratch running total for SetQuesTypeComment; it is set back to 0 at the end of each call.
     */
    private int allcount = 0;
    private TextView correctView;
    private TextView errorView;

    private Context _mContext;
    private String _mpaperid;
    private TextView _mquestiontitle;
    private TextView _msimexamjobname;
    private Papers _mPapers;
    String jdirecid;
    String jobid;
    String jtypeid;
    private NetBroadReceiver receiver;
    /**
     * Page index, starting at 0, kept in step by onPageSelected; the error report sends it plus
     * one as the question number.
     */
    private int index = 0;

    private QuesItemAdapter mQuesItemAdapter;
    private ViewPager mViewPager;
    /**
     * Pulled by reflection from the ViewPager's private fields; an unfinished rightEdge while
     * scrolling means the user is dragging past the last page.
     */
    private EdgeEffect leftEdge;
    private EdgeEffect rightEdge;
    private ProgressDialogUtil progressDialogUtil;

    private BannerAd bannerAd;
    private FrameLayout flBannerContainer;
    /**
     * 1 selects practice mode (teal colours, no visible timer, "换一换" button, new sets on demand);
     * every other value is exam mode.
     */
    private int from = 0;
    private ActionBar actionBar;
    private Toolbar toolbar;
    private String title;
    private View view;
    private FloatingActionButton fab;
    /**
     * Keeps the end-of-set prompt from stacking. Both practice dialog buttons set it back to true,
     * and exam mode never resets it, so its toast appears once per activity.
     */
    private boolean isFirst = true;
    private boolean isLoadFirst = true;

    private RelativeLayout rlSecondTitle;
    private LinearLayout llBottomContainer;
    private boolean isFirstad;// 是否首次显示广告

    /**
     * 1 means ads are skipped; read from the "configuration" preferences, where a missing key
     * counts as 0 and gets the banner.
     */
    private int vip; // 是否为vip用户

    private TextView tvNetError; // 网络出错

    private TextView tvCheck;
    /**
     * Lets SetQuesTypeComment change banner and caption visibility only until the first section
     * start matches in a call; the call sets it back to true at its end.
     */
    private boolean isDid = true;
    /**
     * Picks the practice endpoint in createPaperThread: 1 random, 2 not yet done, 3 wrong-answer
     * collection, 4 error-prone; it is only read from the intent in practice mode.
     */
    private int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simexam);
        // Read first because the status bar colour, the toolbar set-up and the loading path below
        // all branch on it.
        from = getIntent().getIntExtra("from", 0);

        vip = new SharedPreferencesUtil(this, "configuration", MODE_PRIVATE).getInt("vip", 0);

        // 设置沉浸状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (from == 1) {
                window.setStatusBarColor(Color.parseColor("#009688"));
            } else {
                window.setStatusBarColor(Color.parseColor("#1675d1"));
            }
        }
        Log.e("vip>>>>>>>", "_____" + vip);
        flBannerContainer = (FrameLayout) findViewById(R.id.fl_bannerad_container);

        _mContext = this;
        // Registered here and unregistered in onDestroy. Broadcasts are handled on the main thread
        // only after onCreate returns, so tvNetError, assigned further down, is set by then.
        receiver = new NetBroadReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("netsuccess");
        filter.addAction("neterror");
        _mContext.registerReceiver(receiver, filter);

        correctView = (TextView) findViewById(R.id.checkCorrectCount);
        errorView = (TextView) findViewById(R.id.checkErrorCount);

        isFirstad = getIntent().getBooleanExtra("isfirst", false);

        // Practice mode routes the JSON passed in "data" through mHandler as PAPERINFO, so the
        // same parser handles it as a fetched set. sendMessage only queues it, and parsing waits
        // until the views below have been looked up.
        if (from == 1) {
            jtypeid = getIntent().getStringExtra("jtypeid");
            jobid = getIntent().getStringExtra("jobid");
            jdirecid = getIntent().getStringExtra("jdirecid");
            type = getIntent().getIntExtra("type", 0);
            title = getIntent().getStringExtra("title");
            String data = getIntent().getStringExtra("data");
            Message message = Message.obtain();
            message.obj = data;
            message.what = PAPERINFO;
            mHandler.sendMessage(message);

            toolbar = (Toolbar) findViewById(R.id.toolbar);

            setSupportActionBar(toolbar);
            actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            JHLog.log("----->>>>>>", title);
            actionBar.setTitle(title);
        } else {
            title = "模拟考试";
            // Exam mode fetches the paper named by the "val" extra on a worker thread; its reply
            // also arrives as PAPERINFO.
            _mpaperid = getIntent().getStringExtra("val");
            getPapersThread testPaperThread = new getPapersThread();
            testPaperThread.start();
        }

        Log.e("isfirst------------", "" + isFirstad);

        // 如果为非会员，则显示广告
        if (vip != 1) {
            bannerAd = new BannerAd(this);
            bannerAd.initAndShowBannerAd(flBannerContainer);
            // When no ad is available, the banner space is hidden and the section caption is shown
            // in its place.
            bannerAd.setBannerListener(new AbstractBannerADListener() {
                @Override
                public void onNoAD(int i) {
                    flBannerContainer.setVisibility(View.INVISIBLE);
                    _mquestiontitle.setVisibility(View.VISIBLE);
                }

                @Override
                public void onADReceiv() {
                }
            });
        }


        _mquestiontitle = (TextView) findViewById(R.id.questiontitle);
        _msimexamjobname = (TextView) findViewById(R.id.simexamjobname);
        // In practice mode the job name sits in the toolbar at a fixed 400 px width, aligned
        // right.
        if (from == 1) {
            Toolbar.LayoutParams lp = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            lp.width = 400;
            _msimexamjobname.setLayoutParams(lp);
            _msimexamjobname.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }

        _mtimer = (TextView) findViewById(R.id.timer_text);
        Toolbar.LayoutParams lp = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        _mtimer.setLayoutParams(lp);

        // The countdown below runs in both modes; practice mode only hides the text, and the zero
        // case never submits there.
        if (from == 1) {
            _mtimer.setVisibility(View.INVISIBLE);
        } else {
            _mtimer.setVisibility(View.VISIBLE);
        }

        _mll = (LinearLayout) findViewById(R.id.optoinrArea);
        ll = (LinearLayout) findViewById(R.id.ll_container);
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 阻止其父布局点击事件的触发
            }
        });
        // Starts the one-second countdown before any paper has loaded, so it ticks down the
        // 7200-second default until PAPERINFO replaces examtime.
        handler.postDelayed(runnable, 1000);


        /**
         *  handle submit paper
         */
        _msubmitpaperBtn = (Button) findViewById(R.id.submitPaper_button);
        if (from == 1) {
            _msubmitpaperBtn.setText("换一换");
        } else {
            _msubmitpaperBtn.setText("交卷");
        }
        // With no network only a toast shows. Otherwise practice mode fetches a replacement set
        // behind a progress dialog, which PAPERINFO dismisses, and exam mode asks for confirmation
        // before handing in.
        _msubmitpaperBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!BaseLibs.isNetworkAvailable(_mContext)) {
                    Toast.makeText(_mContext, "网络错误，请稍后重试", Toast.LENGTH_SHORT).show();
                } else {
                    if (from == 1) {
                        progressDialogUtil = new ProgressDialogUtil(SimexamActivity.this);
                        progressDialogUtil.setProgressDialog("正在为你重新获取试题.....");
                        Thread thread = new createPaperThread(jtypeid, jobid, jdirecid);
                        thread.start();
                    } else {
                        SubmitPaperDialog();
                    }
                }
            }
        });

        tvNetError = (TextView) findViewById(R.id.tv_neterror);

        _mNumsBtnText = (TextView) findViewById(R.id.numsbtntext);
        _mQuesNumsBtn = (LinearLayout) findViewById(R.id.quesnums_button);
        _mQuesNumsBtn.setClickable(true);
        // Toggles the question-number sheet between expanded and collapsed; with hiding disabled
        // it cannot be swiped fully away.
        _mQuesNumsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BottomSheetBehavior behavior = BottomSheetBehavior.from(SimexamActivity.this.findViewById(R.id.simexam_bottom_sheet));
                // 切换模式
                // 设置是否可以下滑退出
                behavior.setHideable(false);
                if (behavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                } else {
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });

        view = findViewById(R.id.simexamjobname);
        ViewTreeObserver vto = view.getViewTreeObserver();
        // Runs after the first layout pass and removes itself, so it fires once per activity. The
        // "times" counter in "testtimes" lets the guide overlay appear while it is at most 3,
        // which is four launches (0 to 3).
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                SimexamActivity.this.view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                SharedPreferences sharedPreferences = getSharedPreferences("testtimes", MODE_PRIVATE);
                int times = sharedPreferences.getInt("times", 0);
                JHLog.log("---times", times + "");
                if (times <= 3) {
                    addMark();
                    times++;
                    sharedPreferences.edit().putInt("times", times).commit();
                }
            }
        });

        fab = (FloatingActionButton) findViewById(R.id.fab_jubao);
        // Opens a report dialog with free text. On confirm, a worker thread POSTs the current
        // question number (index + 1) and the text, and the reply comes back as message 999.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SimexamActivity.this);
                final EditText editText = new EditText(SimexamActivity.this);
                editText.setOnClickListener(new View.OnClickListener() {
                    // On Lollipop and later, tapping the input moves the bottom sheet up by the
                    // status bar height, which is 0 if that lookup fails.
                    @Override
                    public void onClick(View v) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            Log.e("----", "-----get focus");
                            View bottomSheet = findViewById(R.id.simexam_bottom_sheet);
                            bottomSheet.setTranslationY(-getStatusBarHeight());
                        }
                    }
                });
                editText.setHint("请在这里输入要举报的内容");
                editText.setHintTextColor(Color.parseColor("#d4d4d4"));
                final Dialog dialog = builder.setView(editText)
                        .setNegativeButton("取消", null)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String con = editText.getText().toString();
                                if (TextUtils.isEmpty("con")) {
                                    con = "";
                                }

                                final String finalCon = con;
                                new Thread() {
                                    @Override
                                    public void run() {
                                        JSONObject object = new JSONObject();
                                        try {
                                            object.put("nowid", index + 1);
                                            object.put("text", finalCon);
                                            String backstr = new NetLibs().POST(SimexamActivity.this, "/front/practice/reportques", object.toString());
                                            Message message = Message.obtain();
                                            message.what = 999;
                                            message.obj = backstr;
                                            mHandler.sendMessage(message);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }.start();
                            }
                        }).setTitle("错误举报").create();
                dialog.show();
            }
        });

        rlSecondTitle = (RelativeLayout) findViewById(R.id.rl_second_title);
        llBottomContainer = (LinearLayout) findViewById(R.id.ll_bottom_container);
        // Practice mode swaps the toolbar, the second title bar and the bottom bar to the teal
        // scheme that matches its status bar colour.
        if (from == 1) {
            toolbar.setBackgroundColor(Color.parseColor("#009688"));
            rlSecondTitle.setBackgroundColor(Color.parseColor("#4bb2a4"));
            llBottomContainer.setBackgroundColor(Color.parseColor("#4bb2a4"));
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, the Up arrow included, just closes the screen without handing in.
        finish();
        return true;
    }

    /**
     * Reads the status bar height through reflection on the internal dimen class; any failure is
     * logged and 0 is returned.
     */
    private int getStatusBarHeight() {
        Class<?> c = null;
        Object obj = null;
        Field field = null;
        int x = 0, sbar = 0;
        try {
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            x = Integer.parseInt(field.get(obj).toString());
            sbar = getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return sbar;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the countdown so it stops posting itself after the screen is gone; replies still
        // in flight from worker threads are not cancelled.
        unregisterReceiver(receiver);
        handler.removeCallbacks(runnable);
    }

    /**
     * Shows a chain of guide overlays, each one after the previous is tapped: centre, report,
     * open-exercise, then the change guide in practice mode or the hand-in guide in exam mode. The
     * last tap sets "isfirstexer" to 1, so later launches stop after the centre overlay.
     */
    private void addMark() {
        Mark _mMark = new Mark(this).addLayout(R.layout.mark_simexam_center);
        _mMark.setOnClickCallback(new Mark.OnClickCallback() {
            @Override
            public void onClick() {
                SharedPreferencesUtil shared = new SharedPreferencesUtil(SimexamActivity.this, "testtimes",
                        Context.MODE_PRIVATE);
                if (shared.getInt("isfirstexer", 0) == 0) {
                    Mark jubaoGuideMark = new Mark(SimexamActivity.this).addLayout(R.layout.mark_jubao_guide);
                    jubaoGuideMark.setOnClickCallback(new Mark.OnClickCallback() {
                        @Override
                        public void onClick() {
                            Mark openExerGuideMark = new Mark(SimexamActivity.this).addLayout(R.layout.mark_openexer_guide);
                            openExerGuideMark.setOnClickCallback(new Mark.OnClickCallback() {
                                @Override
                                public void onClick() {
                                    Mark guideMark;
                                    if (from == 1) {
                                        guideMark = new Mark(SimexamActivity.this).addLayout(R.layout.mark_change_guide);
                                    } else {
                                        guideMark = new Mark(SimexamActivity.this).addLayout(R.layout.mark_jiaojuan_guide);
                                    }

                                    guideMark.setOnClickCallback(new Mark.OnClickCallback() {
                                        @Override
                                        public void onClick() {
                                            new SharedPreferencesUtil(SimexamActivity.this, "testtimes",
                                                    Context.MODE_PRIVATE).putInt(
                                                    "isfirstexer", 1);
                                        }
                                    });
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * 交卷对话框
     */
    private void SubmitPaperDialog() {
        // Also used by the exam-mode back key; confirming starts submitPaperThread, and cancelling
        // just closes the dialog.
        View view = getLayoutInflater().inflate(R.layout.layout_ad, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_ad);
        imageView.setImageResource(R.drawable.jiaojuan);

        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.msg_submit_papers))
                .setView(view)
                .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {//设置确定按钮
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new submitPaperThread().start();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                }).create();
        alertDialog.show();


    }


    /**
     * 根据当前题号获取该题的题目类型
     */
    private void SetQuesTypeComment() {
        // Finds the current question's section by adding up the per-type counts in order; the
        // first section whose running total exceeds _mnownum holds it. Example: sections of 10 and
        // 20 with _mnownum 12 give 10 (less than 13, skip) and then 30 (accepted), so the second
        // section is used.
        String quesComment = "";
        int i = 0;
        for (; i < _mPapers.getQtypecount().size(); i++) {
            allcount += _mPapers.getQtypecount().get(i).getCount();
            JHLog.log("-----", "_mnownum:" + _mnownum + "--allcount " + allcount);

            // For non-VIP users, the caption replaces the banner on question 0 and on each
            // question whose index equals a running total, which is the first question of a later
            // section. With sections of 10 and 20, index 10 matches at the first total and isDid
            // freezes that state; every other index shows the banner.
            if (vip != 1) {
                if (isDid) {
                    if (_mnownum == 0 || _mnownum == allcount) {
                        isDid = false;
                        flBannerContainer.setVisibility(View.INVISIBLE);
                        _mquestiontitle.setVisibility(View.VISIBLE);
                    } else {
                        flBannerContainer.setVisibility(View.VISIBLE);
                        _mquestiontitle.setVisibility(View.INVISIBLE);
                    }
                }
            }

            if (allcount < _mnownum + 1) {
                continue;
            } else {
                Log.e("-------->>", "执行了");
                Papers.QTypeCount item = _mPapers.getQtypecount().get(i);
                // The label comes from the question's own type code, while the count and score
                // come from the matched section; an unknown code, or no matching section, leaves
                // the caption empty.
                switch (_mPapers.getQuestions().get(_mnownum).getType()) {
                    case "1":// 判断题
                        // Practice mode omits the per-question score from every caption.
                        if (from == 1) {
                            quesComment = "判断题（判断下列各题对错，并选择正确答案，共" + item.getCount() + "题。)";
                        } else {
                            quesComment = "判断题（判断下列各题对错，并选择正确答案，共" + item.getCount() + "题，每小题" + item.getScore() + "分。）";
                        }
                        break;
                    case "2":// 单选题
                        if (from == 1) {
                            quesComment = "单选题（下列选项中只有一项正确，选择正确的答案，共" + item.getCount() + "题。)";
                        } else {
                            quesComment = "单选题（下列选项中只有一项正确，选择正确的答案，共" + item.getCount() + "题，每小题" + item.getScore() + "分。）";
                        }
                        break;
                    case "3":// 多选题
                        if (from == 1) {
                            quesComment = "多选题（下列选项中至少两项以上正确答案，选择正确的答案，少选、多选、错选不得分，共" + item.getCount() + "题。)";
                        } else {
                            quesComment = "多选题（下列选项中至少两项以上正确答案，选择正确的答案，少选、多选、错选不得分，共" + item.getCount() + "题，每小题" + item.getScore() + "分。）";
                        }
                        break;
                    case "4":// 简答题
                        if (from == 1) {
                            quesComment = "简答题（共" + item.getCount() + "题。)";
                        } else {
                            quesComment = "简答题（共" + item.getCount() + "题，每小题" + item.getScore() + "分。）";
                        }
                        break;
                    case "5":// 论述题
                        if (from == 1) {
                            quesComment = "论述题（共" + item.getCount() + "题。";
                        } else {
                            quesComment = "论述题（共" + item.getCount() + "题，每小题" + item.getScore() + "分。）";
                        }
                        break;
                }
                break;
            }
        }
        // Resets the scratch fields so the next page change starts counting from zero with banner
        // switching allowed again.
        isDid = true;
        allcount = 0;
        _mquestiontitle.setText(quesComment);
    }


    /**
     * 这个函数用来制造页码
     */
    public void quesnums() {
        // Rebuilds the jump grid from scratch so a replacement set does not add a second grid.
        // Buttons go WEIGHT to a row, so 30 questions give four full rows of 7 and a fifth row of
        // 2.
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.quesnums);

        mainLayout.removeAllViews();

        LinearLayout rowLayout = null;
        LinearLayout columnLinearLayout = null;

        for (int i = 0; i < Integer.valueOf(_mPapers.getAllcount()); i++) {
            if (i % WEIGHT == 0) {
                rowLayout = new LinearLayout(this);
                rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                mainLayout.addView(rowLayout);
            }
            columnLinearLayout = (LinearLayout) crateNumsBtn(WEIGHT, i);
            rowLayout.addView(columnLinearLayout);
        }
    }

    /**
     * Builds one square grid cell sized from the screen width. On a 1080-pixel screen, 1080 / 7 =
     * 154, minus 40 gives a 114 px square, and the 20 px margins bring it back to about 154 per
     * cell.
     */
    public View crateNumsBtn(int weight, int index) {
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        int W = getWindowManager().getDefaultDisplay().getWidth();

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(W / weight - 40, W / weight - 40);

        linearLayout.setLayoutParams(lp);
        lp.setMargins(20, 20, 20, 20);

        linearLayout.setGravity(Gravity.CENTER);


        final CircularButton cbtn = new CircularButton(this);
        cbtn.setTextSize(14);

        cbtn.setShape(1);
        cbtn.setFillet(true);
        // checkBtn finds each button by this id (99000 plus its 0-based index), so the two must
        // keep the same offset.
        cbtn.setId(99000 + index);
        cbtn.setBackColor(Color.parseColor("#fafafa"));
        cbtn.setBorder(Color.parseColor("#9e9e9e"));
        cbtn.setText(Integer.toString(index + 1));

        cbtn.setLayoutParams(lp);
        cbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turns the shown 1-based number back into a page index, then triggers the numbers
                // bar's click handler, which collapses the open sheet.
                int checkindex = Integer.valueOf(cbtn.getText().toString()) - 1;
                mViewPager.setCurrentItem(checkindex);
                _mQuesNumsBtn.callOnClick();
            }
        });

        linearLayout.addView(cbtn);

        return linearLayout;
    }


    @Override
    public void onBackPressed() {
        // In exam mode, the back key asks to hand in instead of leaving; practice mode simply
        // finishes.
        if (from != 1) {
            SubmitPaperDialog();
        } else {
            finish();
        }

    }


/**
 * Handler functions Define
 */


    private Handler mHandler = new Handler() {

        // Runs on the main thread and does every UI update for replies that worker threads post.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case PAPERINFO: {
                    // Closes any progress dialog half a second later, whichever action opened it.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialogUtil != null) {
                                progressDialogUtil.cancelDialog();
                            }
                        }
                    }, 500);
                    String data = msg.obj.toString();
                    try {
                        JSONObject object = new JSONObject(data);
                        // Code 1 rebuilds the whole screen for the new set; code 0 shows the
                        // server's tips; other codes change nothing; unparsable text shows a
                        // generic error toast.
                        if (object.getInt("code") == 1) {
                            Gson gson = new Gson();
                            _mPapers = null;

                            _mPapers = gson.fromJson(object.getJSONObject("val").toString(), Papers.class);

                            // Each fragment gets its position, its question and the mode as
                            // arguments, and the adapter serves them to the pager in list order.
                            List<Fragment> fragments = new ArrayList<Fragment>();
                            for (int i = 0; i < _mPapers.getQuestions().size(); i++) {
                                Papers.QuesItem item = _mPapers.getQuestions().get(i);
                                QuestoinItem questoinItem = new QuestoinItem();
                                Bundle bundle = new Bundle();
                                bundle.putInt("index", i);
                                bundle.putSerializable("item", item);
                                bundle.putInt("from", from);
                                questoinItem.setArguments(bundle);
                                fragments.add(questoinItem);
                            }

                            mQuesItemAdapter = new QuesItemAdapter(getSupportFragmentManager(), fragments);
                            mViewPager = (ViewPager) findViewById(R.id.quesitem);
                            mViewPager.setOffscreenPageLimit(0);
                            mViewPager.setAdapter(mQuesItemAdapter);

                            try {
                                // 通过反射获取ViewPager左右边缘效果
                                Field leftEdgeField = mViewPager.getClass().getDeclaredField("mLeftEdge");
                                Field rightEdgeField = mViewPager.getClass().getDeclaredField("mRightEdge");
                                // getDeclaredField throws instead of returning null, so a missing
                                // field ends in the catch; the edge fields then stay null and the
                                // end-of-set prompt does not appear.
                                if (leftEdgeField != null && rightEdgeField != null) {
                                    leftEdgeField.setAccessible(true);
                                    rightEdgeField.setAccessible(true);

                                    leftEdge = (EdgeEffect) leftEdgeField.get(mViewPager);
                                    rightEdge = (EdgeEffect) rightEdgeField.get(mViewPager);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(SimexamActivity.this, "error", Toast.LENGTH_SHORT).show();
                            }

                            // The same pager object is reused when a set is replaced, so old
                            // listeners are cleared before a new one is added.
                            mViewPager.clearOnPageChangeListeners();
                            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                @Override
                                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                                    // 当页面滚动时，将弹出的题号面板关闭
                                    closeBottomSheetBehavior();
                                }

                                @Override
                                public void onPageSelected(int position) {
                                    // On a page change: finish the multi-choice entry on the new
                                    // page's fragment through SubmitMulti, move the current index
                                    // into _moldnum, then refresh the caption and the button
                                    // colours.
                                    index = position;
                                    QuestoinItem questoinItem = (QuestoinItem) mQuesItemAdapter.getItem(position);
                                    questoinItem.SubmitMulti();
                                    _moldnum = _mnownum;
                                    _mnownum = position;
                                    JHLog.log("----after", _mnownum + "");
                                    SetQuesTypeComment();
                                    checkBtn();
                                }

                                @Override
                                public void onPageScrollStateChanged(int state) {

                                    // 最后一页请求右侧滚动提示的弹框
                                    if (rightEdge != null && !rightEdge.isFinished()) {
                                        if (isFirst) {
                                            isFirst = false;
                                            if (from == 1) { // 练习模式下可以更换题目
                                                AlertDialog dialog = new AlertDialog.Builder(_mContext)
                                                        .setMessage("已经达到最后一题，是否需要换一换？")
                                                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                isFirst = true;
                                                            }
                                                        }).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                                progressDialogUtil = new ProgressDialogUtil(SimexamActivity.this);
                                                                progressDialogUtil.setProgressDialog("正在为你重新获取试题.....");
                                                                Thread thread = new createPaperThread(jtypeid, jobid, jdirecid);
                                                                thread.start();
                                                                isFirst = true;
                                                            }
                                                        }).create();
                                                dialog.setCanceledOnTouchOutside(false);
                                                dialog.show();
                                            } else {
                                                Toast.makeText(SimexamActivity.this, "已经是最后一道题了", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }

                                }
                            });


                            // A new set starts with empty tallies and the progress shown as 0 over
                            // the total.
                            _mCorrectCount = 0;
                            _mErrorCount = 0;
                            correctView.setText(_mCorrectCount + "");
                            errorView.setText(_mErrorCount + "");

                            // Replaces the initial _mnownum of 1, and a swapped paper's old pages,
                            // with the pager's actual page.
                            _moldnum = _mnownum = mViewPager.getCurrentItem();
                            // papertime is in minutes; for example 90 gives 5400 seconds, and the
                            // running countdown continues from that value.
                            examtime = _mPapers.getPapertime() * 60;
                            allTime = _mPapers.getPapertime();
                            _msimexamjobname.setText(_mPapers.getJobid() + "(" + _mPapers.getJobdirec() + ")");
                            // Progress shows judged answers over the total question count, for
                            // example "3/50".
                            _mNumsBtnText.setText((_mCorrectCount + _mErrorCount) + "/" + _mPapers.getAllcount());
                            quesnums();
                            // Runs after quesnums, because checkBtn finds buttons by id. With old
                            // and new both at the current page, the blue style applied last wins.
                            checkBtn();

                            SetQuesTypeComment();
                        } else if (object.getInt("code") == 0) {
                            String toast = object.getString("tips") + ",请重新选择";
                            Toast.makeText(SimexamActivity.this, toast, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(SimexamActivity.this, "error", Toast.LENGTH_SHORT).show();
                    }

                }
                break;

                case SUBMITPAPER: {
                    // submitPaperThread sends its reply in the bundle under "recvData", not in
                    // obj.
                    String json = msg.getData().getString("recvData");
                    JHLog.log("json", json);

                    // The toast is shown, but parsing still runs; this text is not JSON, so the
                    // exception below also shows that the paper was not handed in.
                    if (json.equals("system err")) {
                        Toast.makeText(SimexamActivity.this, "服务器连接错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                    }
                    try {
                        JSONObject obj1 = new JSONObject(json);
                        // The "val" field is itself a JSON string and is parsed a second time.
                        JSONObject obj = new JSONObject(obj1.getString("val"));

                        final String usertime = Integer.toString(obj.getInt("utime"));

                        final String message = "试卷种类：" + obj.getString("jobtype") + "-" + obj.getString("jobid") + "-" + obj.getString("jobdirec") + "\n模拟得分：" + obj.getInt("allscore") + "\n模拟用时：" +
                                usertime + "\n正确题量：" + obj.getInt("corrcount") + "\n错误题量：" + obj.getInt("errcount") + "\n正确比例：" + obj.getDouble("correctrate") + "%";

                        // PaperEndActivity receives the paper id, a summary text and the total
                        // score; this screen then finishes.
                        final Intent intent = new Intent();
                        intent.setClass(_mContext, PaperEndActivity.class);
                        intent.putExtra("paperid", _mpaperid);
                        intent.putExtra("results", message);
                        intent.putExtra("correct", obj.getInt("allscore"));

                        SimexamActivity.this.startActivity(intent);
                        SimexamActivity.this.finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(SimexamActivity.this, "交卷失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    }

                }
                break;
                case 999: {
                    // Report reply: code 1 and code -1 both show the server's tips, other codes
                    // show a generic failure, and unparsable text is only logged.
                    String rdata = msg.obj.toString();
                    JHLog.log("rdata", rdata);
                    try {
                        JSONObject object = new JSONObject(rdata);
                        if (object.getInt("code") == 1) {
                            String res = object.getString("tips");
                            Toast.makeText(SimexamActivity.this, res, Toast.LENGTH_SHORT).show();
                        } else if (object.getInt("code") == -1) {
                            String res = object.getString("tips");
                            Toast.makeText(SimexamActivity.this, res, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(SimexamActivity.this, "举报失败", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    @Override
    public void checkCorrectError(boolean answerstatus) {
        if (answerstatus) {
            _mCorrectCount++;
        } else {
            _mErrorCount++;
        }
        correctView.setText(Integer.toString(_mCorrectCount));
        errorView.setText(Integer.toString(_mErrorCount));
        _mNumsBtnText.setText((_mCorrectCount + _mErrorCount) + "/" + _mPapers.getAllcount());
    }

    @Override
    public void closeBottomSheetBehavior() {
        BottomSheetBehavior behavior = BottomSheetBehavior.from(SimexamActivity.this.findViewById(R.id.simexam_bottom_sheet));
        // 切换模式
        // 设置是否可以下滑退出
        behavior.setHideable(false);
        if (behavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }


    /**
     * Restyles the button just left by its answer state: teal when answered and the answer string
     * equals refanswer exactly, pink when answered otherwise, grey when unanswered. It then marks
     * the current button blue, and that order lets blue win when both indexes are the same.
     */
    public void checkBtn() {
        CircularButton btn;
        if (_mPapers.getQuestions().get(_moldnum).getIsanswer()) {
            Papers.QuesItem item = _mPapers.getQuestions().get(_moldnum);
            if (item.getAnswer().compareTo(item.getRefanswer()) == 0) {
                btn = (CircularButton) findViewById(_moldnum + 99000);
                btn.setBackColor(Color.parseColor("#e0f2f1"));
                btn.setBorder(Color.parseColor("#009688"));
                btn.setTextColori(Color.parseColor("#009688"));
            } else {
                btn = (CircularButton) findViewById(_moldnum + 99000);
                btn.setBackColor(Color.parseColor("#fce4ec"));
                btn.setBorder(Color.parseColor("#e91e63"));
                btn.setTextColori(Color.parseColor("#e91e63"));
            }
        } else {
            btn = (CircularButton) findViewById(_moldnum + 99000);
            btn.setBackColor(Color.parseColor("#fafafa"));
            btn.setBorder(Color.parseColor("#9e9e9e"));
            btn.setTextColori(Color.parseColor("#000000"));
        }

        btn = (CircularButton) findViewById(_mnownum + 99000);
        btn.setBackColor(Color.parseColor("#2196f3"));
        btn.setBorder(Color.parseColor("#2196f3"));
        btn.setTextColori(Color.parseColor("#ffffff"));
    }

    //paper submit task
    class submitPaperThread extends Thread {

        @Override
        public void run() {
            String url = "/front/practiceend";
            String backstr = new NetLibs().GET(_mContext, url);
            JHLog.log("jiaojuan backstr", backstr);
            String json_backstr = backstr;
            examtime = -1;
            android.os.Message message = new android.os.Message();
            message.what = SUBMITPAPER;
            Bundle bundle = new Bundle();
            bundle.putString("recvData", json_backstr);
            message.setData(bundle);
            mHandler.sendMessage(message);
        }
    }


    //exam countdown runnable
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // At zero, exam mode hands in automatically; in both modes the runnable stops posting
            // itself.
            if (examtime == 0) {
                if (from != 1) {
                    new submitPaperThread().start();
                }

            } else {
                // Decrements, then shows minutes and seconds; for example 125 becomes 124, shown
                // as "剩余 2分钟4秒".
                examtime--;
                int m, s;
                m = examtime / 60;
                s = examtime % 60;
                _mtimer.setText("剩余 " + m + "分钟" + s + "秒");
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Shows an image dialog whose only button fetches a new set; if that button has not been
     * pressed when the 3-second timer fires, the dialog closes itself and the same fetch starts.
     */
    private void setAdDialog() {
        View view = getLayoutInflater().inflate(R.layout.layout_ad, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_ad);
        imageView.setImageResource(R.drawable.exit);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        final AlertDialog alertDialog = builder
                .setView(view)
                .setNegativeButton("继续", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Marks the button as pressed so the 3-second timer skips its own fetch;
                        // another runnable clears the flag after 2.1 seconds.
                        isClick = true;
                        Thread thread = new createPaperThread(jtypeid, jobid, jdirecid);
                        thread.start();
                        progressDialogUtil = new ProgressDialogUtil(SimexamActivity.this);
                        progressDialogUtil.setProgressDialog("加载中，请稍后....");
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isClick = false;
                            }
                        }, 2100);
                    }
                }).create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();


        Button button = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        button.setTextSize(20);
        button.setGravity(Gravity.CENTER_HORIZONTAL);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isClick == false) {
                    alertDialog.dismiss();
                    progressDialogUtil = new ProgressDialogUtil(SimexamActivity.this);
                    progressDialogUtil.setProgressDialog("加载中，请稍后....");
                    Thread thread = new createPaperThread(jtypeid, jobid, jdirecid);
                    thread.start();
                }
            }
        }, 3000);
    }

    /**
     * Shared by the setAdDialog callbacks to tell whether the user has already started the fetch.
     */
    private boolean isClick = false;

    /**
     * Fetches the exam paper named by _mpaperid and posts the raw reply as PAPERINFO.
     */
    private class getPapersThread extends Thread {
        @Override
        public void run() {
            String backStr = new NetLibs().GET(SimexamActivity.this, "/front/practice/" + _mpaperid);
            Message message = Message.obtain();
            message.what = PAPERINFO;
            message.obj = backStr;
            mHandler.sendMessage(message);
        }
    }

    /**
     * Builds a new practice set. The endpoint comes from the activity's type field when the thread
     * is constructed, and a type outside 1 to 4 leaves _murl null.
     */
    class createPaperThread extends Thread {
        private String _mJobType;
        private String _mJobs;
        private String _mJobDirec;
        private String _murl;
        public createPaperThread(String jtype, String jobs, String jdirec) {
            this._mJobType = jtype;
            this._mJobs = jobs;
            this._mJobDirec = jdirec;
            switch (type) {
                case 1://随机
                    _murl = "/front/questions/random";
                    break;
                case 2://未做的
                    _murl = "/front/questions/notdo";
                    break;
                case 3://错题集
                    _murl = "/front/questions/errcoll";
                    break;
                case 4://易错点
                    _murl = "/front/questions/errprone";
                    break;
            }
        }
        @Override
        public void run() {
            // Request body with the job type, job name and direction taken from the practice
            // intent; the reply goes to PAPERINFO like any other set.
            JSONObject obj = new JSONObject();
            try {
                obj.put("type", _mJobType);
                obj.put("jobname", _mJobs);
                obj.put("direc", _mJobDirec);
                String backstr = new NetLibs().POST(_mContext, _murl, obj.toString());
                Log.e("-----back", backstr + "---");
                Message message = Message.obtain();
                message.obj = backstr;
                message.what = PAPERINFO;
                mHandler.sendMessage(message);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    private class NetBroadReceiver extends BroadcastReceiver {
        /**
         * Shows the network-error banner on the "neterror" broadcast and hides it on "netsuccess";
         * other actions are ignored.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            JHLog.log("---", intent.getAction().toString());
            if (intent.getAction().equals("netsuccess")) {
                JHLog.log("---", "success");
                tvNetError.setVisibility(View.GONE);
            } else if (intent.getAction().equals("neterror")) {
                tvNetError.setVisibility(View.VISIBLE);
                JHLog.log("---", "error");
            }
        }
    }


    @Override
    protected void onPause() {
        // Paired with onResume so Baidu statistics can measure time spent on this screen.
        super.onPause();
        // 百度统计
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 百度统计
        StatService.onResume(this);
    }

    /**
     * Number of jump buttons per grid row; cell width is also derived from it in crateNumsBtn.
     */
    static final int WEIGHT = 7;
}
