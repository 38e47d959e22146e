/*
 * Shows a finished practice paper again, read-only, with the user's answer and the correct one
 * under each question. onCreate takes the paper id and a TestedPaper summary from the Intent,
 * starts sendReq, and fills the header from the summary. sendReq posts the id to the server on a
 * background thread. ReadPaperHandler receives the reply on the main thread, turns its val object
 * into a Paper with Gson, and passes the questions to addQuestion, which builds one view per
 * question by type. setTitleImg and the option builders prefix relative image paths with url, load
 * the images with Glide, and strip img and <p> tags from the shown text.
 */
package com.norravo.yunxinet.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.norravo.yunxinet.R;
import com.norravo.yunxinet.entity.Paper;
import com.norravo.yunxinet.entity.Question;
import com.norravo.yunxinet.entity.TestedPaper;
import com.norravo.yunxinet.util.BannerAd;
import com.norravo.yunxinet.util.Idiutils;
import com.norravo.yunxinet.util.ImgStrFromHtml;
import com.norravo.yunxinet.util.JHLog;
import com.norravo.yunxinet.util.NetLibs;
import com.norravo.yunxinet.util.ProgressDialogUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PaperEnd2Activity extends BaseActivity {

    private LinearLayout llQuestionContainer;
    private TextView tvjobDirec,tvjobType;
    private ReadPaperHandler mHandler;
    private ProgressDialogUtil progressDialogUtil;
    /**
     * Prefix put in front of each relative image src shown on this screen; the paper request
     * itself only logs it and passes NetLibs a path.
     */
    private String url = "http://www.quizhost.example";
    /**
     * Summary of the attempt sent by the caller; initView reads it without a null check, so the
     * "testpaper" extra must be present.
     */
    private TestedPaper testedPaper;

    private FrameLayout flBannerContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paper_end2);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            // Colored status bar
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#1675d1"));
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        llQuestionContainer = (LinearLayout) findViewById(R.id.ll_container);
        mHandler = new ReadPaperHandler();
        String id = getIntent().getStringExtra("paperid");
        testedPaper = (TestedPaper) getIntent().getSerializableExtra("testpaper");
        JHLog.log("id",id);
        // The request starts before progressDialogUtil is assigned. This works because the reply
        // is handled on the main thread, which cannot run the handler until onCreate has returned.
        sendReq(id);
        progressDialogUtil = new ProgressDialogUtil(this);
        progressDialogUtil.setProgressDialog("加载中，请稍后");
        initView();
    }

    private void initView() {
        tvjobDirec = (TextView) findViewById(R.id.tv_jobdirec);
        tvjobType = (TextView) findViewById(R.id.tv_jobtype);
        // Header lines: job, direction, total time and practice time on one line, then correct
        // count; the values are shown as testedPaper returns them.
        tvjobDirec.setText("工种："+testedPaper.getJobid()+"\n"+"方向："+testedPaper.getJobdirec()+"\n"+"总时长："+testedPaper.getPapertime()
                +"   "+"练习时长："+testedPaper.getUtime()+"\n"+"正确数："+testedPaper.getCorrcount());
        tvjobType.setText("类型："+testedPaper.getJobtype());
        //banner view
        flBannerContainer = (FrameLayout) this.findViewById(R.id.fl_bannerad_container);
        BannerAd bannerAd = new BannerAd(this);
        // The banner ad is placed into its own container below the header views.
        bannerAd.initAndShowBannerAd(flBannerContainer);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }

    private void sendReq(final String id) {
        new Thread() {
            public void run() {
                JHLog.log("url",url);
                NetLibs netLibs = new NetLibs();
                // The id is sent as a quoted JSON string, so id abc becomes the body "abc" with
                // the quotes.
                String backStr = netLibs.POST(PaperEnd2Activity.this, "/front/practiceend/rewindpaper", "\"" + id + "\"");
                JHLog.log("返回的参数", backStr);
                Message message = Message.obtain();
                message.what = 1;
                message.obj = backStr;
                mHandler.sendMessage(message);
            }
        }.start();
    }

    private void addQuestion(List<Question> questions) {
        // Types map as 1 judge, 2 single choice and 3 multiple choice. Other types add nothing,
        // but the number i + 1 still counts them, so types 1, 4, 2 show as questions 1 and 3. A
        // null type makes the switch throw NullPointerException, which the handler's catch turns
        // into a data error toast.
        for (int i = 0; i < questions.size(); i++) {
            String type = questions.get(i).getType();
            switch (type) {
                case "2":
                    addSingleQue(questions.get(i), i + 1);
                    break;
                case "3":
                    addMutil(questions.get(i), i + 1);
                    break;
                case "1":
                    addJudQue(questions.get(i), i + 1);
                    break;
            }
        }
        // The dialog closes only after every question view has been added.
        if(progressDialogUtil!=null)
         progressDialogUtil.cancelDialog();

    }

    private void addJudQue(Question question,int quenum) {
        View judgeView = LayoutInflater.from(this).inflate(R.layout.item_judge,null);
        TextView tvTitle = (TextView) judgeView.findViewById(R.id.tvtitle);
        TextView tvAnswer = (TextView) judgeView.findViewById(R.id.tv_answer);
        // An empty answer is replaced on the question object itself, so the answer line reads 未作答
        // instead of a blank.
        if(TextUtils.isEmpty(question.getAnswer())){
            question.setAnswer("未作答");
        }
        tvAnswer.setText("我的答案："+question.getAnswer()+","+"正确答案："+question.getRefanswer());
        LinearLayout ivLin = (LinearLayout) judgeView.findViewById(R.id.ll_ivcontainer);
        String title = quenum + "、(判断)" ;
        setTitleImg(question.getQues(),ivLin,tvTitle,title);
        llQuestionContainer.addView(judgeView);
    }

    private void addSingleQue(Question question,int quenum) {
        View singleView = LayoutInflater.from(this).inflate(R.layout.item_single,null);
        TextView tvTitle = (TextView) singleView.findViewById(R.id.tvtitle);
        TextView tvAnswer = (TextView) singleView.findViewById(R.id.tv_answer);
        if(TextUtils.isEmpty(question.getAnswer())){
            question.setAnswer("未作答");
        }
        tvAnswer.setText("我的答案："+question.getAnswer()+","+"正确答案："+question.getRefanswer());
        LinearLayout ivLin = (LinearLayout) singleView.findViewById(R.id.ll_ivcontainer);
        String title = quenum + "、(单选)" ;
        setTitleImg(question.getQues(),ivLin,tvTitle,title);
        RadioGroup rgChoiceContainer = (RadioGroup) singleView.findViewById(R.id.rg_choice_container);
        // split takes a regex, so the bar is escaped; options a|b|c give three buttons.
        String[] tmpstr = question.getOptions().split("\\|");
        for (int i = 0; i < tmpstr.length; i++) {
            String num = "";
            // Indexes 0 to 6 get letters A to G; from index 7 on num stays empty and the text
            // starts with 、 alone.
            switch (i) {
                case 0:
                    num = "A";
                    break;
                case 1:
                    num = "B";
                    break;
                case 2:
                    num = "C";
                    break;
                case 3:
                    num = "D";
                    break;
                case 4:
                    num = "E";
                    break;
                case 5:
                    num = "F";
                    break;
                case 6:
                    num = "G";
                    break;
                case 7:
                    break;
            }
            // Declared final so the Glide callback below can put the loaded image on this button.
            final RadioButton tmpBtn = (RadioButton) LayoutInflater.from(this).inflate(R.layout.radiobutton, null);
            // Each button gets a fresh id so the RadioGroup can tell its children apart.
            tmpBtn.setId(Idiutils.generateViewId());
            String s = tmpstr[i];
            // For an option holding an img tag, only its first image is loaded, and it is drawn
            // under the text when Glide delivers it; the tag and any <p> are removed from the
            // text.
            if (ImgStrFromHtml.isContain(s,regEx_img)) {
                s = s.replace(" src=\"", " src=\"" + url);
                List<String> imgs = ImgStrFromHtml.getImgStr(s);
                Glide.with(this).load(imgs.get(0)).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        Drawable drawable = new BitmapDrawable(resource);
                        drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
                        tmpBtn.setCompoundDrawables(null,null,null,drawable);
                        JHLog.log("id", ">>>>>" + tmpBtn.getId());
                    }
                });
                String tmp = s.replaceAll(regEx_img,"");
                if(tmp.contains("<p>")){
                    tmp = tmp.replace("<p>","");
                }
                s = tmp;
            }
            tmpBtn.setTextColor(Color.BLACK);
            tmpBtn.setText(num + "、" + s);
            // Disabled so the review cannot be changed; the user's choice appears only in the
            // answer line, and no button is checked.
            tmpBtn.setEnabled(false);
            // Width is given in pixels.
            tmpBtn.setWidth(1000);
            tmpBtn.setTextSize(18);
            rgChoiceContainer.addView(tmpBtn);
        }
        llQuestionContainer.addView(singleView);
    }


    private void addMutil(Question question,int quenum) {
        View multiView = LayoutInflater.from(this).inflate(R.layout.item_mutilchoice,null);
        TextView tvTitle = (TextView) multiView.findViewById(R.id.tvtitle);
        TextView tvAnswer = (TextView) multiView.findViewById(R.id.tv_answer);
        if(TextUtils.isEmpty(question.getAnswer())){
            question.setAnswer("未作答");
        }
        tvAnswer.setText("我的答案："+question.getAnswer()+","+"正确答案："+question.getRefanswer());
        LinearLayout llTopiccontainer = (LinearLayout) multiView.findViewById(R.id.ll_choice_container);
        LinearLayout ivLin = (LinearLayout) multiView.findViewById(R.id.ll_ivcontainer);
        String title = quenum + "、(多选)" ;
        setTitleImg(question.getQues(),ivLin,tvTitle,title);
        // Options are handled as in addSingleQue, but as CheckBoxes added to a plain LinearLayout
        // instead of a RadioGroup.
        String[] choices = question.getOptions().split("\\|");
        for (int i = 0; i < choices.length; i++) {
            String num = "";
            switch (i) {
                case 0:
                    num = "A";
                    break;
                case 1:
                    num = "B";
                    break;
                case 2:
                    num = "C";
                    break;
                case 3:
                    num = "D";
                    break;
                case 4:
                    num = "E";
                    break;
                case 5:
                    num = "F";
                    break;
                case 6:
                    num = "G";
                    break;
                case 7:
                    break;
            }
            final CheckBox tmpchb = (CheckBox) LayoutInflater.from(this).inflate(R.layout.layout_checkbox, null);
            tmpchb.setId(Idiutils.generateViewId());
            String itemchoice = choices[i];
            if (ImgStrFromHtml.isContain(itemchoice,regEx_img)) {
                itemchoice = itemchoice.replace(" src=\"", " src=\"" + url);
                List<String> list = ImgStrFromHtml.getImgStr(itemchoice);
                Glide.with(this).load(list.get(0)).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        Drawable drawable = new BitmapDrawable(resource);
                        drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
                        tmpchb.setCompoundDrawables(null,null,null,drawable);
                        JHLog.log("id", ">>>>>" + tmpchb.getId());
                    }
                });
                String tmpChoice = itemchoice.replaceAll(regEx_img, "");
                if(tmpChoice.contains("<p>")){
                    tmpChoice = tmpChoice.replace("<p>","");
                }
                itemchoice = tmpChoice;
            }
            tmpchb.setTextColor(Color.BLACK);
            tmpchb.setText(num + "、" + itemchoice);
            tmpchb.setWidth(1000);
            tmpchb.setTextSize(18);
            tmpchb.setEnabled(false);
            llTopiccontainer.addView(tmpchb);
        }
        llQuestionContainer.addView(multiView);
    }

    /**
     * Acts only on what 1. Code 1 adds the paper's questions; any other code closes the dialog and
     * shows the server's tips.
     */
    private class ReadPaperHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                String data = msg.obj.toString();
                JHLog.log("rece data", data.toString());
                try {
                    JSONObject jo = new JSONObject(data);
                    if (jo.getInt("code") == 1) {

                        // The paper lives under val. Gson errors and errors thrown while building
                        // the views are caught together below and shown as one data error.
                        JSONObject val = jo.getJSONObject("val");
                        Gson gson = new Gson();
                        try {
                            Paper paper = gson.fromJson(val.toString(), Paper.class);
                            addQuestion(paper.getQuestions());
                        }catch (Exception e){
                            if(progressDialogUtil != null){
                                Toast.makeText(PaperEnd2Activity.this,"数据错误，请稍后重试",Toast.LENGTH_SHORT).show();
                                progressDialogUtil.cancelDialog();
                            }
                            JHLog.log("----->",e.toString());
                        }

                    } else {
                        // For any code other than 1, tips holds the message to show; if tips is
                        // missing, getString throws and the outer catch closes the dialog without
                        // a toast.
                        progressDialogUtil.cancelDialog();
                        Toast.makeText(PaperEnd2Activity.this, jo.getString("tips"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (progressDialogUtil != null)
                        progressDialogUtil.cancelDialog();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is closed and released when the screen is destroyed.
        progressDialogUtil.cancelDialog();
        progressDialogUtil.setDialogNull();
    }

    /**
     * Matches one whole <img ...> tag, lazily up to its first >. It is used both to test options
     * for images and to delete the tags from text. Instance field initializers run at construction
     * wherever they stand, so it is set before onCreate.
     */
    String regEx_img = "<img[^>]*?src=(.*?)[^>]*?>";

    private void setTitleImg(String question, LinearLayout ivContainer, TextView tvTitle,String qNum){
        String tmp = question.replace(" src=\"", " src=\"" + url);
        List<String> imgs = ImgStrFromHtml.getImgStr(tmp);
        // Every image in the question, not just the first, gets its own ImageView; the container
        // is made visible only when at least one exists.
        for(int i = 0;i<imgs.size();i++) {
            ImageView iv = (ImageView) LayoutInflater.from(this).inflate(R.layout.item_imageview, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = 20;
            params.rightMargin = 20;
            params.leftMargin = 20;
            iv.setLayoutParams(params);
            // Set after setLayoutParams, but on the same params object the view already holds, so
            // it still applies when the view is laid out.
            params.gravity = Gravity.CENTER_HORIZONTAL;
            Glide.with(this).load(imgs.get(i)).asBitmap().into(iv);
            ivContainer.setVisibility(View.VISIBLE);
            ivContainer.addView(iv);
        }
        String tmpQues = tmp.replaceAll(regEx_img,"");
        // All bars and opening <p> tags are removed; closing </p> tags stay in the text.
        if(tmpQues.contains("|")){
            tmpQues = tmpQues.replace("|","");
        }
        if(tmpQues.contains("<p>")){
            tmpQues = tmpQues.replace("<p>","");
        }
        // The title reads as the number label followed by the stripped text, for example 1、(判断)
        // and then the question.
        tvTitle.setText(qNum + tmpQues);
    }
}
