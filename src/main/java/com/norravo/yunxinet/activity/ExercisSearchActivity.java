/*
 * Searches a question bank either by typed keyword or by photo, and shows each matching question
 * as a read-only card with its answer marked. A photo search runs in three steps: camera capture
 * into a MediaStore row, cropping in PictureActivity, then upload to a text-recognition endpoint
 * whose recognized text becomes the keyword for a normal search. Every network call runs on its
 * own worker thread and posts the raw response to SearchHandler, which picks a branch by
 * message.what and updates views on the main thread. The activity's fields hold the state these
 * steps share: the current keywords, the current progress dialog, the pending photo URI and the
 * remaining search count. The remaining count is requested on create and again after every search
 * reply.
 */
package com.norravo.yunxinet.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.norravo.yunxinet.R;
import com.norravo.yunxinet.entity.SearchQues;
import com.norravo.yunxinet.util.BaseLibs;
import com.norravo.yunxinet.util.Idiutils;
import com.norravo.yunxinet.util.ImgStrFromHtml;
import com.norravo.yunxinet.util.JHLog;
import com.norravo.yunxinet.util.NetLibs;
import com.norravo.yunxinet.util.ProgressDialogUtil;
import com.norravo.yunxinet.util.UploadUtil;
import com.norravo.yunxinet.util.UriToFile;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result cards are inflated per question type and appended to llContainer; each card's report link
 * opens a dialog that posts a complaint for that question.
 */
public class ExercisSearchActivity extends BaseActivity {

    private EditText etSearch;
    private LinearLayout llContainer;
    private ImageView ivCroped;
    /**
     * Hidden, with rlCon shown in its place, once a photo upload starts or a search reply with
     * code 1 arrives; the swap is never reversed here.
     */
    private LinearLayout llCon;
    private RelativeLayout rlCon;
    /**
     * MediaStore row the camera writes into; created by getTakePickIntent, deleted if the capture
     * is cancelled, and saved across recreation because the camera app may cause this activity to
     * be destroyed.
     */
    private Uri photoUri;
    private EditText etSearchFirst;
    private TextView tvSearchFirst;
    private String imgPath;
    /**
     * Replaced with a new dialog at the start of every search or upload, and cancelled by
     * addQuestion or by SearchHandler when the reply is handled.
     */
    private ProgressDialogUtil progressDialogUtil;
    private FloatingActionButton fab;
    /**
     * Used both to test whether an option holds an img tag and to strip every img tag from
     * question and option HTML once their URLs are extracted.
     */
    String regEx_img = "<img[^>]*?src=(.*?)[^>]*?>";//匹配图片的正则

    /**
     * Request code for the camera intent; onActivityResult matches it both to delete the row on
     * cancel and to move on to cropping on success.
     */
    private static final int REQUEST_CODE_CAPTURE_CAMEIA = 1022;
    private static int REQUEST_CAMERA = 1;
    /**
     * Created by openCamera, but the capture itself is written to the MediaStore URI in photoUri,
     * not into this directory.
     */
    private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
    private String mFilePath;
    /**
     * Built in onCreate, so it is bound to the main thread's looper and worker threads can hand
     * responses to it for view updates.
     */
    private SearchHandler handler;
    private TextView tv;
    private TextView ivSearch;
    private ImageView ivTakePic;
    private ImageView ivTakePicFirst;
    /**
     * Last search term, set before every typed search and from the recognized text of a photo;
     * setTitleImg highlights it in red in each question title.
     */
    private String keywords="";
    /**
     * Starts at 1000 so the floating button works before the count reply arrives; only the
     * floating button checks it, and a value of 0 blocks the photo search there.
     */
    private int lostnumber =1000;//剩余搜索次数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_exercis);
        // Restores the pending capture URI so onActivityResult can still find the photo if the
        // activity was recreated while the camera app was in front.
        if (savedInstanceState != null) {
            photoUri = savedInstanceState.getParcelable("photoUri");
        }
        // On Lollipop and later, the translucent flag has to be cleared and bar-background drawing
        // enabled, or setStatusBarColor has no effect.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#1675d1"));
        }
        mFilePath = Environment.getExternalStorageDirectory().getPath();
        mFilePath = mFilePath + "/temp.png";
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // Shows the up arrow; onOptionsItemSelected closes the activity for any menu item, which
        // includes this arrow.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Must be created before initView and sendSearchtimesReq, since their worker threads post
        // to it.
        handler = new SearchHandler();
        initView();
        sendSearchtimesReq();//进来先请求次数
    }

    private void initView() {
        rlCon = (RelativeLayout) findViewById(R.id.rl_toolbar_con);
        llCon = (LinearLayout) findViewById(R.id.ll_con);
        ivCroped = (ImageView) findViewById(R.id.iv_croped);
        tv = (TextView) findViewById(R.id.tv);
        etSearch = (EditText) findViewById(R.id.et_search);
        ivSearch = (TextView) findViewById(R.id.tv_search);
        llContainer = (LinearLayout) findViewById(R.id.ll_search_exer_container);
        // The typed-search entry points all follow the same order: empty input shows a toast; no
        // network shows a toast; otherwise the progress dialog is shown, keywords is recorded and
        // the request starts. Only this listener clears the field afterwards.
        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String input = etSearch.getText().toString();
                if(!TextUtils.isEmpty(input)){
                    if (BaseLibs.isNetworkAvailable(ExercisSearchActivity.this)) {
                        progressDialogUtil = new ProgressDialogUtil(ExercisSearchActivity.this);
                        progressDialogUtil.setProgressDialog("搜索中，请稍后....");
                        keywords=input;
                        sendSearchReq(input);
                        etSearch.setText("");
                    } else {
                        Toast.makeText(ExercisSearchActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(ExercisSearchActivity.this, "请输入关键字", Toast.LENGTH_SHORT).show();
                }
            }
        });
        //键盘搜索按钮监听
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean res = false;
                // Only the keyboard's search action is handled and consumed by returning true;
                // other editor actions return false so the default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Log.e("---", "搜索操作执行");
                    final String input = etSearch.getText().toString();
                    if (!TextUtils.isEmpty(input)) {
                        if (BaseLibs.isNetworkAvailable(ExercisSearchActivity.this)) {
                            progressDialogUtil = new ProgressDialogUtil(ExercisSearchActivity.this);
                            progressDialogUtil.setProgressDialog("搜索中，请稍后....");
                            keywords=input;
                            sendSearchReq(input);
                        } else {
                            Toast.makeText(ExercisSearchActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(ExercisSearchActivity.this, "请输入关键字", Toast.LENGTH_SHORT).show();
                    }
                    res = true;
                }
                return res;
            }
        });
        ivTakePic=(ImageView) findViewById(R.id.iv_take_pic);
        ivTakePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCamera();
            }
        });

        tvSearchFirst = (TextView) findViewById(R.id.tv_search_first);
        ivTakePicFirst = (ImageView) findViewById(R.id.iv_take_pic_first);
        etSearchFirst = (EditText)findViewById(R.id.et_exerSe_first);
        // Same search flow for the first search panel's field, but the typed text is left in
        // place.
        tvSearchFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String input = etSearchFirst.getText().toString();
                if(!TextUtils.isEmpty(input)){
                    if (BaseLibs.isNetworkAvailable(ExercisSearchActivity.this)) {
                        progressDialogUtil = new ProgressDialogUtil(ExercisSearchActivity.this);
                        progressDialogUtil.setProgressDialog("搜索中，请稍后....");
                        keywords=input;
                        sendSearchReq(input);
                    } else {
                        Toast.makeText(ExercisSearchActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(ExercisSearchActivity.this, "请输入关键字", Toast.LENGTH_SHORT).show();
                }
            }
        });
        ivTakePicFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCamera();
            }
        });
        fab = (FloatingActionButton) findViewById(R.id.fab);
        // Unlike the two camera icons, this button refuses to open the camera once the server has
        // reported zero searches left.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(lostnumber==0){
                    Toast.makeText(ExercisSearchActivity.this,"今天您的搜索次数已经用完了，请明天再试",Toast.LENGTH_SHORT).show();
                }else{
                    openCamera();
                }
            }
        });
    }


    protected void openCamera() {
        try {
            PHOTO_DIR.mkdirs();
            // On Marshmallow and later, a missing camera permission triggers the system request
            // and returns without starting the camera; onRequestPermissionsResult only logs, so
            // the user has to tap again after granting.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //检查当前Activity是否有相机的权限
                int haspermission = checkSelfPermission(Manifest.permission.CAMERA);
                if(haspermission!=PackageManager.PERMISSION_GRANTED){
                    //申请权限
                    requestPermissions(new String[] { Manifest.permission.CAMERA }, REQUEST_CODE_ASK_PERMISSIONS);
                    return;
                }
            }

            // Building the intent also inserts the MediaStore row and stores its URI in photoUri.
            Intent intent = getTakePickIntent();
            startActivityForResult(intent, REQUEST_CODE_CAPTURE_CAMEIA);
        } catch (ActivityNotFoundException e) {
            Log.e("---",e.toString());
        }
    }
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; an
     * instance field declared after use is legal because it is read only at run time.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The camera permission result is only logged; granting it does not resume the capture.
        switch (requestCode)
        {
            case REQUEST_CODE_ASK_PERMISSIONS:{
                JHLog.log("----", ">>>>>>>>>>");
                break;
            }
            default:
                break;
        }
    }

    /**
     * Inserts an image row titled "Mpicture" into external MediaStore and passes its URI as
     * EXTRA_OUTPUT, so the camera app writes the full-size picture there instead of returning a
     * thumbnail in the result intent.
     */
    public Intent getTakePickIntent() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        String filename = "Mpicture";
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE,filename);
        Uri photouri =  getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,values);
        photoUri = photouri;
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        return intent;
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate; without it a recreated activity would have a null
        // photoUri when the camera returns.
        outState.putParcelable("photoUri", photoUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled capture leaves an empty MediaStore row behind, so it is deleted here.
        if (resultCode == RESULT_CANCELED && requestCode == REQUEST_CODE_CAPTURE_CAMEIA) {
            getContentResolver().delete(photoUri, null, null);
        }
        // A successful capture is handed to PictureActivity as a URI string; 888 is the request
        // code the crop branch below waits for.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CAPTURE_CAMEIA) {
            Log.e(">>>>>", "------------" + mFilePath);
            Intent intent = new Intent(ExercisSearchActivity.this, PictureActivity.class);
            intent.putExtra("uri", photoUri.toString());
            startActivityForResult(intent, 888);
        }
        // PictureActivity reports a finished crop with result code 777 and a "uri" extra holding
        // the cropped image.
        if (requestCode == 888 && resultCode == 777) {
            etSearch.setText("");
            Log.e(">>>>", "-----------");
            // The previous preview is hidden until the server returns the processed image in the
            // 1555 branch of SearchHandler.
            ivCroped.setVisibility(View.INVISIBLE);
            String uri = data.getStringExtra("uri");
            JHLog.log("uri", "2222" + uri);
            Uri cropedUri = Uri.parse(uri);
            // The upload needs a file, so the content URI is resolved to a real file path first.
            String filepath = UriToFile.getRealFilePathByUri(this, cropedUri);
            final File file = new File(filepath);
            llCon.setVisibility(View.GONE);
            rlCon.setVisibility(View.VISIBLE);
            progressDialogUtil = new ProgressDialogUtil(ExercisSearchActivity.this);
            progressDialogUtil.setProgressDialog("搜索中，请稍后....");
            // The upload runs off the main thread because Android forbids network calls there; its
            // raw response goes to SearchHandler as message 1555.
            new Thread() {
                @Override
                public void run() {
                    Log.e("---",">>>>>");
                    String data = UploadUtil.uploadFile(file, "http://ocr.quizsite.example:13906/fupload/recog");
                    Message message = Message.obtain();
                    message.what = 1555;
                    message.obj = data;
                    handler.sendMessage(message);
                }
            }.start();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the up arrow, simply closes this screen.
        finish();
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // StatService's onPause and onResume calls are paired so the statistics library can record
        // the time spent on this page.
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        StatService.onResume(this);
    }
    /**
     * 通过关键字请求题目
     *
     * @param key
     */
    private void sendSearchReq(final String key) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // The search body is a JSON object with the single field "key", e.g.
                    // {"key":"photosynthesis"}.
                    JSONObject object = new JSONObject();
                    object.put("key", key);
                    String backStr = new NetLibs().POST(ExercisSearchActivity.this, "/front/questions/search", object.toString());
                    JHLog.log("返回的参数", backStr);
                    Message message = Message.obtain();
                    // Message 1 is handled by SearchHandler's result branch, which parses the list
                    // and renders the cards.
                    message.what = 1;
                    message.obj = backStr;
                    handler.sendMessage(message);

                } catch (JSONException e) {
                    e.printStackTrace();
                    JHLog.log("eeeee", e.toString());
                }
            }
        }.start();
    }

    /**
     * Fetches today's remaining search count with an empty body; it is called on create and again
     * from SearchHandler after each search reply, so the shown count follows each search.
     */
    private void sendSearchtimesReq(){
        new Thread(){
            @Override
            public void run() {

                String backStr = new NetLibs().POST(ExercisSearchActivity.this, "/front/questions/getleftcount", "" );
                JHLog.log("返回的参数", backStr);
                Message message = Message.obtain();
                // 78456 routes the reply to the branch that updates tv and lostnumber.
                message.what = 78456;
                message.obj = backStr;
                handler.sendMessage(message);

            }
        }.start();
    }
    /**
     * 向容器中添加题目
     *
     * @param questions
     */
    private void addQuestion(List<SearchQues> questions) {
        // The question number shown is the position in the server list plus one, so skipped types
        // leave gaps: types "2","9","1" are shown as questions 1 and 3.
        for (int i = 0; i < questions.size(); i++) {
            String type = questions.get(i).getType();
            // "1" builds a true/false card, "2" a single-choice card and "3" a multiple-choice
            // card; any other type is silently skipped.
            switch (type) {
                case "1":
                    addJudQue(questions.get(i), (i + 1));
                    break;
                case "2":
                    addSingleQue(questions.get(i), (i + 1));
                    break;
                case "3":
                    addMutil(questions.get(i), (i + 1));
                    break;
                default:
                    break;
            }
        }
        // Closes the dialog opened when the search started; SearchHandler calls cancelDialog again
        // right after, which covers the same dialog.
        if (progressDialogUtil != null) {
            progressDialogUtil.cancelDialog();
        }
    }




    //添加判断题
    private void addJudQue(final SearchQues question,int quenum) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_judge, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.tvtitle);
        RadioButton rbTrue = (RadioButton) view.findViewById(R.id.rb_true);
        RadioButton rbFalse = (RadioButton) view.findViewById(R.id.rb_false);
        TextView tvJuBao = (TextView) view.findViewById(R.id.tv_jubao);
        tvJuBao.setVisibility(View.VISIBLE);
        tvJuBao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Jubao(question.get_id(),question.getQuestion());
            }
        });
        // Only an answer of exactly "T" marks the true button; any other value, including an empty
        // one, marks false. This check runs before the empty answer is replaced below.
        if ("T".equals(question.getAnswer())) {
            rbTrue.setChecked(true);
        } else {
            rbFalse.setChecked(true);
        }
        TextView textView = (TextView) view.findViewById(R.id.tv_answer);
        if(TextUtils.isEmpty(question.getAnswer())){
            // Replaces an empty answer on the shared question object with a "not answered" label,
            // so later reads of getAnswer see the label instead.
            question.setAnswer("未作答");
        }
        textView.setText("正确答案：" + question.getAnswer());
        LinearLayout ivLin = (LinearLayout) view.findViewById(R.id.ll_ivcontainer);
        String msg = quenum + "、(判断)";
        //设置题目中的图片与文字
        setTitleImg(question.getQuestion(), ivLin, tvTitle,msg);
        llContainer.addView(view);
    }
    //添加单选题
    private void addSingleQue(final SearchQues question,int quenum) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_single, null);
        TextView tvJubao = (TextView) view.findViewById(R.id.tv_jubao);
        tvJubao.setVisibility(View.VISIBLE);
        tvJubao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Jubao(question.get_id(),question.getQuestion());
            }
        });
        TextView tvTitle = (TextView) view.findViewById(R.id.tvtitle);

        TextView textView = (TextView) view.findViewById(R.id.tv_answer);
        if(TextUtils.isEmpty(question.getAnswer())){
            question.setAnswer("未作答");
        }
        textView.setText("正确答案：" + question.getAnswer());
        LinearLayout ivLin = (LinearLayout) view.findViewById(R.id.ll_ivcontainer);
        String msg = quenum + "、(单选)";
        //设置题目中的图片与文字
        setTitleImg(question.getQuestion(), ivLin, tvTitle,msg);
        RadioGroup group = (RadioGroup) view.findViewById(R.id.rg_choice_container);
        // Options are one string separated by "|"; split takes a regex, so the bar is escaped. For
        // example "cat|dog" gives "A、cat" and "B、dog".
        String[] list = question.getOptions().split("\\|");

        for (int i = 0; i < list.length; i++) {
            String itemNum = "";
            // The letters run A to G for the first seven options; later options get an empty
            // letter.
            switch (i) {
                case 0:
                    itemNum = "A";
                    break;
                case 1:
                    itemNum = "B";
                    break;
                case 2:
                    itemNum = "C";
                    break;
                case 3:
                    itemNum = "D";
                    break;
                case 4:
                    itemNum = "E";
                    break;
                case 5:
                    itemNum = "F";
                    break;
                case 6:
                    itemNum = "G";
                    break;
                default:
                    break;
            }
            final RadioButton tmpBtn = (RadioButton) LayoutInflater.from(this).inflate(R.layout.radiobutton, null);
            // Each inflated button gets a generated id, because RadioGroup tracks its checked
            // child by id and buttons inflated from the same layout would otherwise share one.
            tmpBtn.setId(Idiutils.generateViewId());
            String itemAnswer = list[i];
            if (ImgStrFromHtml.isContain(itemAnswer, regEx_img)) {
                //1、先将相对的图片地址补全为完整地址
                itemAnswer = itemAnswer.replace(" src=\"", " src=\"http://www.quizsite.example");
                final List<String> imgs = ImgStrFromHtml.getImgStr(itemAnswer);
                // Only the first image of an option is loaded; when the bitmap arrives
                // asynchronously it is drawn below the option text as a bottom compound drawable
                // sized to its intrinsic bounds.
                Glide.with(this).load(imgs.get(0)).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        Drawable drawable = new BitmapDrawable(resource);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        tmpBtn.setCompoundDrawables(null, null, null, drawable);
                        JHLog.log("id", ">>>>>" + tmpBtn.getId());
                    }
                });

                // After the URL is taken, the img tags and opening paragraph tags are removed so
                // only the option text is shown.
                itemAnswer = itemAnswer.replaceAll(regEx_img, "");
                if (itemAnswer.contains("<p>")) {
                    itemAnswer = itemAnswer.replace("<p>", "");
                }
            }
            // The correct option is marked by exact letter match, so a single-choice answer such
            // as "B" checks only the second button.
            if (itemNum.equals(question.getAnswer())) {
                tmpBtn.setChecked(true);
            }
            tmpBtn.setTextColor(Color.BLACK);
            tmpBtn.setText(itemNum + "、" + itemAnswer);
            // Buttons are made non-clickable, so the card is display-only and the marked answer
            // cannot be changed.
            tmpBtn.setClickable(false);
            tmpBtn.setWidth(1000);
            tmpBtn.setTextSize(18);
            group.addView(tmpBtn);
        }
        llContainer.addView(view);
    }
    //添加多选题目
    private void addMutil(final SearchQues question,int quenum) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_mutilchoice, null);
        TextView tvJubao = (TextView) view.findViewById(R.id.tv_jubao);
        tvJubao.setVisibility(View.VISIBLE);
        tvJubao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Jubao(question.get_id(),question.getQuestion());
            }
        });
        TextView tvTitle = (TextView) view.findViewById(R.id.tvtitle);
        TextView textView = (TextView) view.findViewById(R.id.tv_answer);
        if(TextUtils.isEmpty(question.getAnswer())){
            question.setAnswer("未作答");
        }
        textView.setText("正确答案：" + question.getAnswer());
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.ll_choice_container);
        LinearLayout ivLin = (LinearLayout) view.findViewById(R.id.ll_ivcontainer);
        String msg = quenum + "、(多选)";
        //设置题目中的图片与文字
        setTitleImg(question.getQuestion(), ivLin, tvTitle,msg);
        String[] list = question.getOptions().split("\\|");
        for (int i = 0; i < list.length; i++) {
            String itemNum = "";
            switch (i) {
                case 0:
                    itemNum = "A";
                    break;
                case 1:
                    itemNum = "B";
                    break;
                case 2:
                    itemNum = "C";
                    break;
                case 3:
                    itemNum = "D";
                    break;
                case 4:
                    itemNum = "E";
                    break;
                case 5:
                    itemNum = "F";
                    break;
                case 6:
                    itemNum = "G";
                    break;
                default:
                    break;
            }
            // Each checkbox is inflated separately and given a generated id, so the views do not
            // share the layout's id.
            final CheckBox checkBox = (CheckBox) LayoutInflater.from(this).inflate(R.layout.layout_checkbox, null);
            checkBox.setId(Idiutils.generateViewId());
            String itemchoice = list[i];
            if (ImgStrFromHtml.isContain(itemchoice, regEx_img)) {
                //1、先将相对的图片地址补全为完整地址
                itemchoice = itemchoice.replace(" src=\"", " src=\"http://www.quizsite.example");
                final List<String> imgs = ImgStrFromHtml.getImgStr(itemchoice);
                Glide.with(this).load(imgs.get(0)).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        Drawable drawable = new BitmapDrawable(resource);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        checkBox.setCompoundDrawables(null, null, null, drawable);
                        JHLog.log("id", ">>>>>" + checkBox.getId());
                    }
                });

                itemchoice = itemchoice.replaceAll(regEx_img, "");
                if (itemchoice.contains("<p>")) {
                    itemchoice = itemchoice.replace("<p>", "");
                }

            }
            // An option is checked when its letter appears anywhere in the answer, so "ACD" checks
            // the first, third and fourth boxes.
            if (!TextUtils.isEmpty(question.getAnswer()) && question.getAnswer().contains(itemNum)) {
                checkBox.setChecked(true);
            }
            checkBox.setTextColor(Color.BLACK);
            checkBox.setText(itemNum + "、" + itemchoice);
            checkBox.setWidth(1000);
            checkBox.setTextSize(18);
            checkBox.setClickable(false);
            linearLayout.addView(checkBox);
        }
        llContainer.addView(view);

    }

    //设置题目标题
    private void setTitleImg(final String que, LinearLayout linearLayout, TextView textView,String msg) {
        //1、先将相对的图片地址补全为完整地址
        String s = que.replace(" src=\"", " src=\"http://www.quizsite.example");
        List<String> imgs = ImgStrFromHtml.getImgStr(s);
        // One ImageView with 20px top and side margins is added per image; the container is only
        // made visible when at least one image exists.
        for (int i = 0; i < imgs.size(); i++) {
            ImageView iv = (ImageView) LayoutInflater.from(this).inflate(R.layout.item_imageview, null);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = 20;
            layoutParams.rightMargin = 20;
            layoutParams.leftMargin = 20;
            iv.setLayoutParams(layoutParams);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            Glide.with(this).load(imgs.get(i)).asBitmap().into(iv);
            linearLayout.setVisibility(View.VISIBLE);
            linearLayout.addView(iv);
        }
        // With the images extracted, their tags are stripped along with every "|" and opening
        // paragraph tag; replace removes all occurrences, so the contains checks only skip
        // needless work.
        String s1 = s.replaceAll(regEx_img, "");
        if (s1.contains("|")) {
            s1 = s1.replace("|", "");
        }
        if (s1.contains("<p>")) {
            s1 = s1.replace("<p>", "");
        }
        // Every occurrence of the search term is wrapped in a red font tag. For example, with
        // keywords "cell" and text "<p>cell wall", a judge card titled "1、(判断)" renders as
        // "1、(判断)" followed by a red "cell" and " wall".
        if(s1.contains(keywords)){
            s1 = s1.replace(keywords,"<font color='#ef5350'>"+keywords+"</font>");
        }
        // The number and type prefix is put before the HTML so both go through Html.fromHtml,
        // which renders the font tag and the remaining markup.
        textView.setText(Html.fromHtml(msg + s1));
    }

    //错误举报
    private void Jubao(final String id, final String ques){
        // The dialog holds a single EditText; the cancel button only closes it, and the confirm
        // button sends the report.
        AlertDialog.Builder builder= new AlertDialog.Builder(this);
        final EditText editText= new EditText(this);
        editText.setHint("请在这里输入要举报的内容");
        editText.setHintTextColor(Color.parseColor("#d4d4d4"));
        Dialog dialog=builder.setView(editText)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String con=editText.getText().toString();
                        if(TextUtils.isEmpty("con")){
                            con="";
                        }
                        final String finalCon = con;
                        new Thread(){
                            @Override
                            public void run() {
                                // The report body carries the question id, the raw question HTML
                                // and the typed text; the reply comes back as message 999.
                                JSONObject object =new JSONObject();
                                try {
                                    object.put("quesid",id);
                                    object.put("question",ques);
                                    object.put("text", finalCon);
                                    String backstr=new NetLibs().POST(ExercisSearchActivity.this,"/front/questions/report",object.toString());
                                    Message message=Message.obtain();
                                    message.what=999;
                                    message.obj=backstr;
                                    handler.sendMessage(message);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                    }
                }).setTitle("错误举报").create();
        dialog.show();

    }
    /**
     * Runs on the main thread, so every branch may touch views; each branch parses the raw string
     * a worker thread sent, keyed by message.what.
     */
    private class SearchHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                String data = msg.obj.toString();
                // The remaining count is refreshed before parsing, so it updates whether the
                // search succeeded or not.
                sendSearchtimesReq();
                try {
                    JSONObject object = new JSONObject(data);
                    //1 表示有题目，0没有
                    if (object.getInt("code") == 1) {
                        llCon.setVisibility(View.GONE);
                        rlCon.setVisibility(View.VISIBLE);
                        // Old cards are only removed when the server reports code 1; on any other
                        // outcome the previous results stay on screen.
                        llContainer.removeAllViews();
                        JSONObject object1 = object.getJSONObject("val");
                        // Each element of val.list is mapped to a SearchQues by Gson, one object
                        // at a time, and the whole list is rendered in server order.
                        JSONArray jsonArray = object1.getJSONArray("list");
                        if (jsonArray.length() > 0) {
                            List<SearchQues> searchQuess = new ArrayList<SearchQues>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                Gson gson = new Gson();
                                SearchQues searchQues = gson.fromJson(jsonArray.getJSONObject(i).toString(), SearchQues.class);
                                searchQuess.add(searchQues);
                            }
                            addQuestion(searchQuess);
                            if (progressDialogUtil != null) {
                                progressDialogUtil.cancelDialog();
                            }
                        } else {
                            Toast.makeText(ExercisSearchActivity.this, "暂时没有相关的习题", Toast.LENGTH_SHORT).show();
                            progressDialogUtil.cancelDialog();
                        }
                    } else {
                        // For a code other than 1, the server's own "tips" text is shown as the
                        // message.
                        Toast.makeText(ExercisSearchActivity.this, object.getString("tips"), Toast.LENGTH_SHORT).show();
                        progressDialogUtil.cancelDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not the expected JSON is reported to the user the same way
                    // as an empty result.
                    Toast.makeText(ExercisSearchActivity.this, "暂时没有相关的习题", Toast.LENGTH_SHORT).show();
                    progressDialogUtil.cancelDialog();
                }

            }else if(msg.what==999){
                String rdata = msg.obj.toString();
                JHLog.log("rdata", rdata);
                try {
                    JSONObject object=new JSONObject(rdata);
                    // Codes 1 and -1 both show the server's "tips" text; any other code shows a
                    // generic "report failed" toast; unparseable replies are only printed.
                    if(object.getInt("code")==1){
                        String res=object.getString("tips");
                        Toast.makeText(ExercisSearchActivity.this,res,Toast.LENGTH_SHORT).show();
                    }else if(object.getInt("code")==-1){
                        //-1报错
                        String res=object.getString("tips");
                        Toast.makeText(ExercisSearchActivity.this,res,Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(ExercisSearchActivity.this,"举报失败",Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else if(msg.what==1555){
                String data = msg.obj.toString();
              Log.e("data",data);
                try {
                    JSONObject object = new JSONObject(data);
                    if(object.getInt("code")==1){
                        // On success, "val" holds the recognized text and "img" a path on the
                        // recognition host for the processed image, which is shown in ivCroped.
                        keywords = object.getString("val");
                        String imgpath = object.getString("img");
                        Glide.with(ExercisSearchActivity.this).load("http://ocr.quizsite.example:13906"+imgpath).asBitmap()
                                .skipMemoryCache(true)
                                .into(ivCroped);
                        ivCroped.setVisibility(View.VISIBLE);
                        Log.e("---","请求下一个");
                        // The recognized text starts an ordinary keyword search; the progress
                        // dialog opened for the upload stays up until the search reply closes it.
                        sendSearchReq(keywords);
                    }else{
                        if (progressDialogUtil != null) {
                            progressDialogUtil.cancelDialog();
                        }
                        Toast.makeText(ExercisSearchActivity.this,"图片无法识别，请重试",Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (progressDialogUtil != null) {
                        progressDialogUtil.cancelDialog();
                    }
                    Toast.makeText(ExercisSearchActivity.this,"图片无法识别，请重试",Toast.LENGTH_SHORT).show();
                }


            }else if(msg.what==78456){
                String data =msg.obj.toString();
                JHLog.log(">>>>>>data",data+"");
                try {
                    JSONObject jsonObject=new JSONObject(data);
                    // Only a code of 1 updates the count; otherwise lostnumber keeps its previous
                    // value, which is 1000 if no count has arrived yet.
                    if(jsonObject.getInt("code")==1){
                        int number = jsonObject.getInt("val");
                        JHLog.log(">>>>>>", number+"");
                        if(number>0){
                            tv.setText("今天剩余的搜索次数："+number);
                        }else{
                            tv.setText("今天的搜索次数已经用完了，请明天再试！");
                        }
                        // A value of 0 stored here is what makes the floating button refuse to
                        // open the camera.
                        lostnumber=number;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Reads the status bar height by reflection: the internal dimen class gives the resource id
     * for "status_bar_height", which is then turned into pixels; any failure is printed and 0 is
     * returned.
     */
    private int getStatusBarHeight() {
        int sbar = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            sbar = getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return sbar;
    }

}
