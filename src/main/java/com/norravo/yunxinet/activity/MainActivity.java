/*
 * Runs the app's home screen: a navigation drawer, a two-page ViewPager with swappable tab icons,
 * a bottom share sheet for WeChat, and a first-run chain of guide overlays. Network calls (version
 * check, unread notices, sign-in state, member info, daily sign) each run on their own worker
 * thread. Each posts its raw reply string to one UpdateHandler under a distinct `what` code. The
 * handler parses the JSON on the main thread and updates the views or the "configuration"
 * preferences. Login state is read from the "islogin" preference at each click, so a feature that
 * needs login shows a login prompt instead.
 */
package com.norravo.yunxinet.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.norravo.util.AutoUpdate.DownloadService;
import com.norravo.util.mark.Mark;
import com.norravo.util.mark.MarkBase;
import com.norravo.yunxinet.R;
import com.norravo.yunxinet.adapter.SectionsPagerAdapter;
import com.norravo.yunxinet.entity.Vipcontent;
import com.norravo.yunxinet.fragment.IntersetFragment;
import com.norravo.yunxinet.fragment.QuestionsFragment;
import com.norravo.yunxinet.fragment.TopicFragment;
import com.norravo.yunxinet.util.JHLog;
import com.norravo.yunxinet.util.ListSharepreference;
import com.norravo.yunxinet.util.BaseLibs;
import com.norravo.yunxinet.util.NetLibs;
import com.norravo.yunxinet.util.SharedPreferencesUtil;
import com.norravo.yunxinet.util.WeixinShare;
import com.norravo.yunxinet.view.CircleImageView;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for drawer menu items, pager page changes and the clicks on the two tab
 * icons and the search icon; other views get anonymous listeners in onCreate.
 */
public class MainActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        ViewPager.OnPageChangeListener, View.OnClickListener {
	
    /**
     * Page list for the pager: index 0 is QuestionsFragment, index 1 starts as IntersetFragment
     * and may be replaced by a TopicFragment when the "replacefragment" broadcast arrives.
     */
    private List<Fragment> fragments;
    private ViewPager mViewPager;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * Set to this activity in onCreate; used as the context for dialogs and intents built inside
     * inner classes.
     */
    private Context _mContext;
	private TextView _mUname;
	private TextView _mTel;
    private TextView tvSetting;
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
     */
    private MainBroadcastReceiver receiver;
    
    
   
    private ImageView iv1;
    private ImageView iv2;
    private DrawerLayout drawer;


    /**
     * Created in onCreate on the main thread, so its handleMessage runs there; worker threads only
     * send it messages and never touch views themselves.
     */
    private UpdateHandler handler;
    /**
     * The "configuration" preferences; holds "islogin", "uname", "icard" and, via other writers,
     * "shareid" and "vip".
     */
    private SharedPreferences sp;

	private NavigationView navigationView;
	
	/**
	 * Replaced by a new window on every showPop call; onKeyDown checks it for null because it
	 * stays null until the first share.
	 */
	private PopupWindow pop;
	
	/**
	 * WeChat API handle created and registered in onCreate; every WeixinShare built in showPop
	 * receives it.
	 */
	private IWXAPI api;
	
	private String sharedescs = "知学平台致力于打造最全面、最专业的集教育、就业于一体的综合性职业平台，为了更好的服务用户。";
	/**
	 * Base page shared to WeChat; showPop appends "/" plus the stored share id when one exists.
	 */
	private String shareurl = "http://www.learnhub.example/front/index";
	private ImageView ivSearch;
	private ImageView ivExerSearch;
	/**
	 * Member badge in the drawer header; shown or hidden by the GETINFO reply.
	 */
	private TextView VipTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Builds every view and listener, starts the background checks and, on the first launch
        // only, the guide overlays; user data is loaded later in onResume.
        super.onCreate(savedInstanceState);
        // On Lollipop and later, clears the translucent status flag and lets the window paint the
        // status bar, which is required before setStatusBarColor has any effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#1675d1"));
        }
        setContentView(R.layout.activity_main);

        //注册到微信
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // Registration must happen before WeixinShare uses api to send a share.
        api.registerApp("YOUR_WECHAT_APP_ID");
        
        //注册广播
        receiver = new MainBroadcastReceiver();
        // Only the "replacefragment" action is accepted; MainBroadcastReceiver checks the same
        // string again.
        IntentFilter filter = new IntentFilter();
        filter.addAction("replacefragment");
        registerReceiver(receiver, filter);
        
        //handler
        handler = new UpdateHandler();

        

        _mContext = this;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");

        setSupportActionBar(toolbar);
        
        //重写界面元素
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        iv1 = (ImageView) findViewById(R.id.iv_1);
        iv2 = (ImageView) findViewById(R.id.iv_2);
        // The tab icons start hidden; the grow/shrink animations below still set their page-0
        // scale (iv1 enlarged, iv2 normal) so that the state is correct if they are shown later.
        iv1.setVisibility(View.GONE);
        iv2.setVisibility(View.GONE);
        iv1.setOnClickListener(this);
        iv2.setOnClickListener(this);
        scaleAnimationToBig(iv1);
        scaleAnimToSmall(iv2);
        ivSearch = (ImageView) findViewById(R.id.iv_topic_search);
        ivSearch.setOnClickListener(this);
        ivExerSearch = (ImageView) findViewById(R.id.iv_exer_search);
        // sp is assigned further down in onCreate, which is safe because this listener reads it
        // only on a click, after onCreate has finished.
        ivExerSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!sp.getBoolean("islogin",false)) {
                    setLoginDialog();
                } else {
                    Intent intent = new Intent(MainActivity.this,ExercisSearchActivity.class);
                    startActivity(intent);
                }
            }
        });


        // Looks up the same view already stored in the drawer field; the share listener below uses
        // this final local copy.
        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        //1.创建主界面的fragments
        fragments = new ArrayList<>();

        // Order fixes the page indexes that onPageSelected, onClick and the receiver rely on: 0 is
        // the questions page, 1 is the swappable page.
        fragments.add(new QuestionsFragment());
        fragments.add(new IntersetFragment());

        //2.设置页面
        mViewPager = (ViewPager) findViewById(R.id.container);
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        mViewPager.addOnPageChangeListener(this);

        // Must be assigned before the header code below, which reads the login flag immediately
        // rather than on a click.
        sp = getSharedPreferences("configuration", MODE_PRIVATE);
        
        //获取用户头象和名字
        View headerLayout = navigationView.inflateHeaderView(R.layout.nav_header_main);        //加载头layoutView
        VipTag = (TextView) headerLayout.findViewById(R.id.tv_header_viptag);
        _mUname = (TextView) headerLayout.findViewById(R.id.nav_uname);                  //找到用户名控件
        // A logged-out user sees a prompt in place of the name; "uname" falls back to an empty
        // string if it is missing.
        if (!sp.getBoolean("islogin", false)) {
            _mUname.setText("未登录，点击登录");
        } else {
            _mUname.setText(sp.getString("uname", ""));
        }
        // Tapping the name only acts when logged out: it opens LoginActivity and finishes this
        // activity, so after login the home screen is built again from scratch.
        _mUname.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!sp.getBoolean("islogin",false)) {
					Intent intent = new Intent(MainActivity.this,LoginActivity.class);
		    		startActivity(intent);
		    		MainActivity.this.finish();
				}
			}
		});
        _mTel = (TextView) headerLayout.findViewById(R.id.nav_tel);                      //找到用户手机号控件


        // Shows the stored "icard" value, or an empty text when the key is absent.
        _mTel.setText(sp.getString("icard", ""));

        //积分
        tvScore = (TextView) headerLayout.findViewById(R.id.tv_score);
        tvSign = (TextView) headerLayout.findViewById(R.id.tv_sign);
        // The sign button is hidden but keeps its space when logged out; its text is set later
        // from the PERSONALINFO reply.
        if (!sp.getBoolean("islogin", false)) {
            tvSign.setVisibility(View.INVISIBLE);
        }
        //设置签到
        tvSign.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Sign();
			}
		});
        CircleImageView civPhoto = (CircleImageView) headerLayout.findViewById(R.id.imageView_header);
        civPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
        tvSetting = (TextView) findViewById(R.id.tv_setting);
        tvSetting.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, SettingActivity.class);
                startActivity(intent);
            }
        });

        TextView tvExit = (TextView) findViewById(R.id.tv_exit);
        tvExit.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
                exit();
            }
        });

        TextView tvShare = (TextView) findViewById(R.id.tv_share);
        tvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the bottom share sheet, then closes the drawer so that the sheet is not
                // covered by it.
                showPop();
                drawer.closeDrawer(Gravity.START);
            }
        });

        //检查版本更新
        new Thread(new CheckServerVersion()).start();


        /**
         * page mark
         */

        new NotreadThread().start();

        // The version check and unread-notice threads started above report back through handler.
        // The "isfirstmain" counter in the "testtimes" preferences then decides whether the guide
        // overlays run.
        SharedPreferencesUtil mSharedPreferenceslUtil = new SharedPreferencesUtil(this, "testtimes", 0);
        int firstintomain = mSharedPreferenceslUtil.getInt("isfirstmain", 0);
        // 0 means the guides have not been completed yet; any other value skips them.
        if (firstintomain == 0) {
            final MarkBase markBase = new MarkBase();
            ViewGroup viewGroup = (ViewGroup) findViewById(R.id.main_viewgroup);
            markBase.setRootView(viewGroup, 1);
            final Mark mark = new Mark(this, markBase).addLayout(R.layout.mark_share_guide);
            // Each overlay is created only in the click callback of the previous one, so the
            // guides appear one at a time in a fixed order: share, test search, cb, job, then
            // exercise.
            mark.setOnClickCallback(new Mark.OnClickCallback() {
                @Override
                public void onClick() {
                    final Mark mark7 = new Mark(MainActivity.this, markBase).addLayout(R.layout.mark_testsearch_guide);
                    mark7.setOnClickCallback(new Mark.OnClickCallback() {
                        @Override
                        public void onClick() {
                            final Mark mark1 = new Mark(MainActivity.this, markBase).addLayout(R.layout.mark_cb_guide);
                            mark1.setOnClickCallback(new Mark.OnClickCallback() {
                                @Override
                                public void onClick() {
                                    final Mark mark2 = new Mark(MainActivity.this).addLayout(R.layout.mark_job_guide);
                                    mark2.setOnClickCallback(new Mark.OnClickCallback() {
                                        @Override
                                        public void onClick() {
                                            new Mark(MainActivity.this).addLayout(R.layout.mark_exercise_guide);
                                            // The flag is written only when the last overlay is
                                            // created, so a user who leaves partway through sees
                                            // the whole chain again on the next launch.
                                            SharedPreferencesUtil mSharedPreferenceslUtil = new SharedPreferencesUtil(MainActivity.this, "testtimes", 0);
                                            mSharedPreferenceslUtil.putInt("isfirstmain", 1);
                                        }
                                    });
                                }
                            });
                        }
                    });
                }
            });
        }
    }

    /**
     * viewpage 滑动监听
     *
     * @param position
     * @param positionOffset
     * @param positionOffsetPixels
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    //放大的icon图标
    private void scaleAnimationToBig(View scaleView) {
        // Scales from 1x to 1.5x about the view's centre over 200 ms.
        ScaleAnimation scaleAnim = new ScaleAnimation(1, 1.5f, 1, 1.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim.setDuration(200);
        // Fill-after keeps the view at its final scale, which is how the selected tab stays
        // enlarged after the animation ends.
        scaleAnim.setFillAfter(true);
        scaleView.startAnimation(scaleAnim);
    }

    //缩小的icon图标
    private void scaleAnimToSmall(View scaleView) {
        // The reverse of scaleAnimationToBig: 1.5x back to 1x about the centre, also held at the
        // end.
        ScaleAnimation scaleAnim = new ScaleAnimation(1.5f, 1, 1.5f, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim.setDuration(200);
        scaleAnim.setFillAfter(true);
        scaleView.startAnimation(scaleAnim);
    }

    /**
     * page选中事件
     *
     * @param position
     */
    @Override
    public void onPageSelected(int position) {
        // Runs for swipes and for setCurrentItem calls, so the icon state here must match the icon
        // state that onClick sets for the same page.
        JHLog.log("---", position + "");
        // Page 0 turns the top-right icon into a share button and shows exercise search; any other
        // page turns it into a search button and hides exercise search. onClick's iv_topic_search
        // case follows the same split.
        if (position == 0) {
            ivSearch.setImageResource(R.drawable.ic_share_white_24dp);
            iv1.setImageResource(R.drawable.ic_school_white_24dp);
            iv2.setImageResource(R.drawable.ic_question_answer_grey_500_24dp);
            scaleAnimationToBig(iv1);
            scaleAnimToSmall(iv2);
            ivExerSearch.setVisibility(View.VISIBLE);
        } else {
            ivExerSearch.setVisibility(View.INVISIBLE);
            ivSearch.setImageResource(R.drawable.ic_search_white_24dp);
            iv1.setImageResource(R.drawable.ic_school_grey_500_24dp);
            iv2.setImageResource(R.drawable.ic_question_answer_white_24dp);
            scaleAnimationToBig(iv2);
            scaleAnimToSmall(iv1);
        }
    }

    /**
     * Called when the scroll state changes. Useful for discovering when the user
     * begins dragging, when the pager is automatically settling to the current page,
     * or when it is fully stopped/idle.
     *
     * @param state The new scroll state.
     * @see android.support.v4.view.ViewPager#SCROLL_STATE_IDLE
     * @see android.support.v4.view.ViewPager#SCROLL_STATE_DRAGGING
     * @see android.support.v4.view.ViewPager#SCROLL_STATE_SETTLING
     */
    @Override
    public void onPageScrollStateChanged(int state) {

    }


    /**
     * 点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // The tab icons only change the page when it is not already current, so tapping the active
        // tab does nothing.
        switch (v.getId()) {
            case R.id.iv_1:
                if (mViewPager.getCurrentItem() != 0) {
                    iv1.setImageResource(R.drawable.ic_school_white_24dp);
                    iv2.setImageResource(R.drawable.ic_question_answer_grey_500_24dp);
                    scaleAnimationToBig(iv1);
                    scaleAnimToSmall(iv2);
                    mViewPager.setCurrentItem(0);
                }
                break;
            case R.id.iv_2:
                if (mViewPager.getCurrentItem() != 1) {

                    iv1.setImageResource(R.drawable.ic_school_grey_500_24dp);
                    iv2.setImageResource(R.drawable.ic_question_answer_white_24dp);
                    scaleAnimationToBig(iv2);
                    scaleAnimToSmall(iv1);
                    mViewPager.setCurrentItem(1);
                }
                break;
            case R.id.iv_topic_search:
                // The same icon means share on page 0 and search on page 1, matching the image
                // that onPageSelected sets.
                if (mViewPager.getCurrentItem() == 0) {
                	showPop();
                } else {
                    Intent intent = new Intent(this, SearchActivity.class);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * The message codes are used only to route replies inside UpdateHandler; they just need to be
     * distinct from each other and from the version check's code 1.
     */
    private static final int PERSONALINFO = 777;
    private void getSignInfo() {
		new Thread() {
			@Override
			public void run() {
				// The POST runs on a new thread, and the reply string is passed to the main thread
				// in the message; the handler then fills in the score and sign button.
				String backstr = new NetLibs().POST(MainActivity.this,"/front/integral/getsign", "");
				Message message = Message.obtain();
				message.what = PERSONALINFO;
				message.obj = backstr;
				handler.sendMessage(message);
			}
		}.start();
    }
    
    private static final int SIGN = 7894678;
    /**
     * Posts the daily sign request; a successful reply makes the handler call getSignInfo, which
     * shows the points gained.
     */
    private void Sign() {
		new Thread() {
			@Override
			public void run() {
				String backstr = new NetLibs().POST(MainActivity.this,"/front/integral/sign", "");
				Message message = Message.obtain();
				message.what = SIGN;
				message.obj = backstr;
				handler.sendMessage(message);
			}
		}.start();
    }
    
    private static final int GETINFO = 7485;
    /**
     * Fetches the member record; the GETINFO branch reads autoMember from it to set the VIP badge
     * and the "vip" preference.
     */
    private void getInfo() {
		new Thread() {
			@Override
			public void run() {
				String backstr = new NetLibs().POST(MainActivity.this,"/front/personal/getmember", "");
				Message message = Message.obtain();
				message.what = GETINFO;
				message.obj = backstr;
				handler.sendMessage(message);
			}
		}.start();
    }
    
    
    private static final int GETSHAREID = 456783;
    /**
     * Posts to the judgetype endpoint; the GETSHAREID branch of the handler receives the reply.
     */
    private void getShareid() {
		new Thread() {
			@Override
			public void run() {
				String backstr = new NetLibs().POST(MainActivity.this,"/front/page/judgetype", "");
				Message message = Message.obtain();
				message.what = GETSHAREID;
				message.obj = backstr;
				handler.sendMessage(message);
			}
		}.start();
    }


    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // An open drawer takes the back press first; only when it is closed does the default back
        // handling run.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 菜单栏点击事件监听
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Test papers, VIP centre and exercise search need login and show setLoginDialog
        // otherwise; news and notices open for everyone.
        switch (id) {
            case R.id.nav_my_testpaper:
            	if (sp.getBoolean("islogin", false)) {
	                Intent intent = new Intent(_mContext, TestedPaperActivity.class);
	                startActivity(intent);
            	} else {
            		setLoginDialog();
				}
                break;
            case R.id.nav_news:
                Intent intent1 = new Intent(this, NoticesAndNewsActivity.class);
                // News and notices share one activity and are told apart by the "from" extra: 1
                // for news, 2 for notices.
                intent1.putExtra("from", 1);
                startActivity(intent1);
                break;
            case R.id.nav_notice:
                Intent intent2 = new Intent(this, NoticesAndNewsActivity.class);
                intent2.putExtra("from", 2);
                startActivity(intent2);
                break;
            case R.id.nav_vip_center:
                // The early break skips the intent but still reaches the drawer close below.
                if (!sp.getBoolean("islogin", false)) {
                    setLoginDialog();
                    break;
                }
    			Intent intent3 = new Intent(this,VipCenterActivity.class);
    			startActivity(intent3);
                break;
            case R.id.nav_exersearch:
                if (!sp.getBoolean("islogin",false)) {
                    setLoginDialog();
                } else {
                    Intent cbsearch = new Intent(this,ExercisSearchActivity.class);
                    startActivity(cbsearch);
                }
                break;
            default:
                break;
        }
        // The drawer is closed whatever was tapped, and true marks the item as handled.
        drawer.closeDrawer(Gravity.START);
        return true;
    }


    private void setLoginDialog() {
    	// The prompt cannot be dismissed by touching outside it; "不登录" just closes it, and "去登录"
    	// opens the login screen.
    	AlertDialog alertDialog = new AlertDialog.Builder(this)
        .setMessage("登录后才有此功能，是否前往登录？")
        .setNegativeButton("不登录", null)
        .setPositiveButton("去登录", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int whichButton) {
                  Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                  // CLEAR_TASK together with NEW_TASK removes every activity in the current task,
                  // this one included, so that login starts a fresh task.
                  intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                  intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  startActivity(intent);
                 
              }
          }).create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * 退出事件
     */
    private void exit() {

        //带广告的退出
        LayoutInflater inflater = getLayoutInflater();
        // The exit prompt shows a fixed image under its message; cancel only closes the dialog.
        final View layout = inflater.inflate(R.layout.layout_ad, null);
        ImageView ivAd = (ImageView) layout.findViewById(R.id.iv_ad);
        ivAd.setImageResource(R.drawable.exit);

        new AlertDialog.Builder(this)
                .setMessage(R.string.quit_msg)
                .setView(layout)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Confirming finishes this activity; any other activity still in the task
                        // is left as it is.
                        MainActivity.this.finish();
                    }
                })
                .show();
    }

    /*
     * 获取当前程序的版本号
     */
    public String getVersion() {
        //获取packagemanager的实例
        String version = "";
        // Reads the installed versionName; on any exception it returns an empty string, and that
        // empty string is what the update check then compares against.
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            version = packInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver call in onCreate.
        unregisterReceiver(receiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with StatService.onResume in onResume so that the statistics library can time
        // each visit to this screen.
        StatService.onPause(this);
    }

    /**
     * Swaps page 1 for a TopicFragment and moves the pager there.
     */
    private class MainBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            //从主题界面更换到提问界面
            if (intent.getAction().equals("replacefragment")) {
                JHLog.log("---------", "收到广播");
                // Replaces index 1 in the list handed to the adapter, so the list stays at two
                // pages even if the broadcast arrives more than once.
                fragments.remove(1);
                fragments.add(new TopicFragment());
                mViewPager.setCurrentItem(1);
                mSectionsPagerAdapter.notifyDataSetChanged();
            }
        }
    }

    /*
    异步监听版本更新的线程
     */
    private class CheckServerVersion implements Runnable {

        @Override
        public void run() {
            NetLibs netLibs = new NetLibs();
            // Fetches "/version.json" on this worker thread; the raw string is handed to the
            // handler, which parses it.
            String str = netLibs.GET(MainActivity.this._mContext, "/version.json");
            JHLog.log("---- app gengxin", str);
            Message msg = Message.obtain();
            msg.obj = str;
            // Code 1 is the version-check reply that the first branch of UpdateHandler waits for.
            msg.what = 1;
            handler.sendMessage(msg);
        }
    }
  
    /**
     * Asks the server for unread notices; the NOTEREAD branch updates the drawer's notice title
     * and stores the ids.
     */
    private class NotreadThread extends Thread {
    	@Override
    	public void run() {
    		JSONObject requestBean = new JSONObject();
            try {
                // Requests the first page of up to 100 notices, starting at index 0.
                requestBean.put("index", 0);
                requestBean.put("length", 100);
                String backstr = new NetLibs().POST(MainActivity.this,"/front/notice/comperaNotice", requestBean.toString());
                Message message = Message.obtain();
                message.what = NOTEREAD;
                message.obj = backstr;
                handler.sendMessage(message);
            } catch (JSONException e) {
                e.printStackTrace();
            }
    	}
    }
    
    private static final int NOTEREAD = 555; //查询未读公告消息，在首页显示目前有几条公告
    /**
     * Every network reply arrives here on the main thread and is routed by `what`. In each branch
     * a JSONException is logged and the rest of that branch is skipped. A reply whose "code" is
     * not 1 leaves the UI unchanged, except in the SIGN branch, which shows the server's "tips".
     */
    private class UpdateHandler extends Handler {
    	@Override
		public void handleMessage(Message msg) {
			// Version check. A code-1 reply carries an "android" object with "val" (the server
			// version), "eidition" (release notes), "uptype" and "name".
			if(msg.what == 1) {
				String str = msg.obj.toString();
                JHLog.log("str", str);

                try {
                    JSONObject obj = new JSONObject(str);

                    if (obj.getInt("code") == 1) {
                        JSONObject object = obj.getJSONObject("android");
                        String val = object.getString("val");
                        String desc = object.getString("eidition");
                        // A "|" in the notes becomes a line break, so "fixes|speedup" is shown on
                        // two lines.
                        if (desc.contains("|"))
                            desc = desc.replace("|", "\n");
                        // Builds the dialog body: a 2-pixel gray line with a 30-pixel top margin,
                        // then the notes, then another 2-pixel gray line.
                        LinearLayout linearLayout = new LinearLayout(MainActivity.this);
                        linearLayout.setOrientation(LinearLayout.VERTICAL);

                        //上引线
                        TextView view = new TextView(MainActivity.this);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        lp.topMargin = 30;
                        view.setHeight(2);
                        view.setLayoutParams(lp);
                        view.setBackgroundColor(Color.GRAY);

                        TextView view2 = new TextView(MainActivity.this);
                        view2.setHeight(2);
                        view2.setBackgroundColor(Color.GRAY);

                        TextView textView = new TextView(MainActivity.this);
                        if (!TextUtils.isEmpty(desc))
                            textView.setText(desc);
                        // The notes box is fixed at 15 lines and scrolls through the movement
                        // method when the text is longer.
                        textView.setLines(15);
                        textView.setTextSize(15);
                        textView.setPadding(20, 20, 20, 10);
                        textView.setMovementMethod(ScrollingMovementMethod.getInstance());

                        linearLayout.addView(view);
                        linearLayout.addView(textView);
                        linearLayout.addView(view2);

                        JHLog.log("version", getVersion());
                        // A prompt is shown only when compareVersion of the server value against
                        // the installed versionName is positive; otherwise nothing is shown.
                        if (BaseLibs.compareVersion(val, getVersion()) > 0) {
                            //弹窗更新
                            String uptype = object.getString("uptype");
                            final String appname = object.getString("name");
                            // With "upforce" the dialog's cancel just closes it; confirm starts
                            // DownloadService with a URL built from the base download path plus
                            // "name".
                            if (uptype.equals("upforce")) {
                                JHLog.log("-----", "非强制更新");
                                AlertDialog.Builder builder = new AlertDialog.Builder(_mContext);
                                builder.setTitle("检测有新版本，是否需要更新？")
                                        .setView(linearLayout)
                                        .setNegativeButton(R.string.cancel, null)
                                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                String dl = "http://www.learnhub.example/downloads/android/" + appname;
                                                Intent service = new Intent(_mContext, DownloadService.class);
                                                service.putExtra("url", dl);
                                                startService(service);
                                            }
                                        }).create().show();
                            } else if (uptype.equals("force")) {
                                // With "force" the cancel button finishes this activity, and an
                                // outside touch cannot dismiss the dialog; confirm starts the same
                                // download as above.
                                JHLog.log("-----", "强制更新");
                                AlertDialog.Builder builder = new AlertDialog.Builder(_mContext);
                                AlertDialog alertDialog = builder.setTitle("检测有新版本，是否需要更新？")
                                        .setView(linearLayout)
                                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                MainActivity.this.finish();
                                            }
                                        })
                                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                String dl = "http://www.learnhub.example/downloads/android/" + appname;
                                                Intent service = new Intent(_mContext, DownloadService.class);
                                                service.putExtra("url", dl);
                                                startService(service);
                                            }
                                        }).create();
                                alertDialog.setCanceledOnTouchOutside(false);
                                alertDialog.show();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    JHLog.log("--", e.toString());
                }
			} else if (msg.what == NOTEREAD) {
				// The server's "count" sets the drawer title, and the id list under val.val is
				// saved as "notread" so that onResume can restore the count.
				String data = msg.obj.toString();
				JHLog.log("note read data", data);
				List<String> notread = new ArrayList<>();
				try {
					JSONObject object = new JSONObject(data);
					if (object.getInt("code")==1) {
						JSONObject jsonObject = object.getJSONObject("val");
						int notreadcount = jsonObject.getInt("count");
						JHLog.log("notread count", notreadcount+"");
						if (notreadcount > 0) {
							// Menu item index 2 is the notice entry; a count of 3 turns its title
							// into "公告（3）", and 0 or less restores the plain title.
							navigationView.getMenu().getItem(2).setTitle("公告（" + notreadcount + "）");
						} else {
							navigationView.getMenu().getItem(2).setTitle("公告");
						}
						JSONArray jsonArray = jsonObject.getJSONArray("val");
						for (int i = 0; i < jsonArray.length(); i++) {
							notread.add(jsonArray.getString(i));
						}
						// Overwrites the stored list with this reply's ids, so its size is what
						// onResume later shows.
						new ListSharepreference(MainActivity.this).setSharedPreference("notread", notread);
					}
					
				
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			} else if (msg.what == PERSONALINFO) {
				// Sign-info reply: "integral" is the point total and "btn" equal to 1 marks today
				// as already signed.
				String backstr = msg.obj.toString();
				JHLog.log("signinfo", backstr);
				try {
					JSONObject object = new JSONObject(backstr);

					if (object.getInt("code") == 1) {
						JSONObject jsonObject = object.getJSONObject("val");
						int score = jsonObject.getInt("integral");
						int signtype = jsonObject.getInt("btn");
						tvScore.setText("积分 " + score);
						if (signtype == 1) {
							tvSign.setText("已签到");
						} else {
							tvSign.setText("签到");
						}
						// The toast needs a known previous total, a rise and a sign just made. For
						// example, lastScore 120 and score 130 with isSign true shows a gain of 10
						// and clears the flag. When lastScore is still 0, no toast appears and
						// isSign stays set.
						if (lastScore!=0 && (score-lastScore)>0 && isSign) {
							Toast.makeText(MainActivity.this,"签到成功,获取积分 "+(score-lastScore), Toast.LENGTH_LONG).show();
							isSign = false;
						}
						// Every code-1 reply updates lastScore, including the one from onResume,
						// so the next comparison has a baseline.
						lastScore = score;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == SIGN) {
				String backstr = msg.obj.toString();
				JHLog.log("sign", backstr);
				try {
					JSONObject jsonObject = new JSONObject(backstr);
					if (jsonObject.getInt("code") == 1) {
						// getSignInfo only posts its reply later on this same thread, so isSign is
						// already true when the PERSONALINFO branch reads it.
						getSignInfo();
						isSign = true;
					} else if (jsonObject.getInt("code") == -1) {
						// Codes -1 and 0 both show the server's "tips" text as a short toast.
						Toast.makeText(MainActivity.this, jsonObject.getString("tips"), Toast.LENGTH_SHORT).show();
					} else if (jsonObject.getInt("code") == 0) {
						Toast.makeText(MainActivity.this, jsonObject.getString("tips"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == GETINFO) {
				String data = msg.obj.toString();
				try {
					JSONObject object = new JSONObject(data);
					if (object.getInt("code") == 1) {
						Gson gson = new Gson();
						// Only the "user" object is mapped with Gson; autoMember equal to 1 shows
						// the badge and stores "vip" as 1, and any other value hides it and stores
						// 0.
						Vipcontent.User user = gson.fromJson(object.getJSONObject("user").toString(), Vipcontent.User.class);
						if (user.getAutoMember() == 1) {
							VipTag.setVisibility(View.VISIBLE);
							new SharedPreferencesUtil(MainActivity.this, "configuration", 0).putInt("vip", 1);
						} else {
							VipTag.setVisibility(View.INVISIBLE);
							new SharedPreferencesUtil(MainActivity.this, "configuration", 0).putInt("vip", 0);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == GETSHAREID) {
				String data = msg.obj.toString();
				try {
					// This branch parses the reply and keeps nothing from it.
					new JSONObject(data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
    }
    /**
     * Header views for the point total and the sign button; both are assigned in onCreate from the
     * drawer header.
     */
    private TextView tvScore;
    private TextView tvSign;
    /**
     * The point total from the previous sign-info reply; it starts at 0.
     */
    private int lastScore;
    /**
     * Set when a sign request succeeds and cleared once the gain toast has been shown.
     */
    private boolean isSign = false;

    @Override
    protected void onResume() {
    	// Each resume refreshes sign state and member info from the server, so changes made on
    	// other screens show up on return.
    	super.onResume();
    	StatService.onResume(this);
    	getSignInfo();
    	getInfo();
    	JHLog.log("----", new ListSharepreference(this).getSharedPreference("notread").toString());
    	// Restores the notice title from the last saved "notread" list, since the NOTEREAD reply
    	// may not have arrived yet; two saved ids give "公告（2）".
    	int size = new ListSharepreference(this).getSharedPreference("notread").size();
    	JHLog.log("ssssss", size+"");
		if (size > 0) {
			navigationView.getMenu().getItem(2).setTitle("公告（"+size+"）");
		} else {
			navigationView.getMenu().getItem(2).setTitle("公告");
		}
  
    }
    
    private void showPop() {                                          //封装popupwindow   底部弹出
    	// A logged-out user is warned but still gets the share sheet.
    	if (!sp.getBoolean("islogin",false)) {
    		Toast.makeText(this, "未登录分享将不会为你获取积分，请登录", Toast.LENGTH_SHORT).show();
		}
    	View view = getLayoutInflater().inflate(R.layout.item_bottom_pop, null);
		
    	ImageView tvShareToWx = (ImageView) view.findViewById(R.id.tv_share_to_wx);
    	tvShareToWx.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The share id is read at the moment of the click, so a value saved after the
				// sheet opened is still used.
				String share = new SharedPreferencesUtil(MainActivity.this, "configuration", 0).getString("shareid", "");
				Log.e("share","------"+share);
				pop.dismiss();
		    	WeixinShare weixinShare = new WeixinShare(MainActivity.this,api);
		    	if (TextUtils.isEmpty(share)) {
					// The last argument is 1 for the wx button and 2 for the friend button;
					// WeixinShare decides what each number selects.
					weixinShare.Share(shareurl, "知学平台",sharedescs,1);
				} else {
					weixinShare.Share(shareurl+"/"+share, "知学平台",sharedescs,1);
				}
			}
		});
    	ImageView ivShowFriend = (ImageView) view.findViewById(R.id.tv_share_to_friend);
    	ivShowFriend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String share = new SharedPreferencesUtil(MainActivity.this, "configuration", 0).getString("shareid", "");
				Log.e("share","------"+share);
				pop.dismiss();
		    	WeixinShare weixinShare = new WeixinShare(MainActivity.this,api);
		    	if (TextUtils.isEmpty(share)) {
					weixinShare.Share(shareurl, "知学平台",sharedescs,2);
				} else {
					weixinShare.Share(shareurl+"/"+share, "知学平台",sharedescs,2);
				}
			}
		});
    	TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
    	tvCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
    	// A new full-width window is built each time and stored in pop, so dismiss and onKeyDown
    	// always act on the latest one.
    	pop = new PopupWindow(view,LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
	    pop.setFocusable(true);
		// Gives the window a background; older platform versions need one before an outside touch
		// or back press will dismiss a PopupWindow.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setTouchable(true);
		pop.setAnimationStyle(R.style.mypopwindow_anim_style);
		pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);		
	}
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the drawer first, then an open share sheet, and otherwise shows the
		// exit prompt. The key is consumed in every case, so it never leaves the screen directly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (drawer.isDrawerOpen(GravityCompat.START)) {
				drawer.closeDrawer(GravityCompat.START);
			} else if (pop != null && pop.isShowing()) {
				pop.dismiss();
			} else {
				exit();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
