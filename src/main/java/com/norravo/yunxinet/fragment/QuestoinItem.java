/*
 * Renders one quiz question and lets the user answer it once. The question text comes from a
 * serialized Papers.QuesItem in the arguments, and its inline images are loaded into tappable
 * thumbnails. The answer control depends on the type: "1" is true/false, "2" is single choice, "3"
 * is multiple choice with checkboxes, and "4"/"5" is a text box. The first real answer does three
 * things: it stores the letter(s) on the item, shows a result panel against the reference answer,
 * reports correctness to the host activity through CallBackInterface, and posts the answer on a
 * worker thread. The item's isanswer flag is the shared state that decides whether a later change
 * resubmits, and it also locks the controls when the view is rebuilt.
 */
package com.norravo.yunxinet.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.norravo.util.logs.JHLogs;
import com.norravo.yunxinet.R;
import com.norravo.yunxinet.entity.Papers;
import com.norravo.yunxinet.entity.QuestionItem;
import com.norravo.yunxinet.util.BaseLibs;
import com.norravo.yunxinet.util.ImgStrFromHtml;
import com.norravo.yunxinet.util.JHLog;
import com.norravo.yunxinet.util.NetLibs;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint's fragment-constructor check is suppressed. All per-question state is read from the
 * arguments Bundle in onCreateView, not from constructor parameters.
 */
@SuppressLint("ValidFragment")
public class QuestoinItem extends Fragment {

    /**
     * _mll holds the answer controls and is cleared before each type's widgets are added. _ll
     * holds the result panel built by showresult.
     */
    private LinearLayout _mll, _ll;
    /**
     * The listeners write the chosen answer and the isanswer flag back into this item, so its
     * state decides whether a question is preselected, locked or submitted.
     */
    private Papers.QuesItem _mQuesItem;
    /**
     * Zero-based position. It is shown as position + 1, and it is sent as position + 1 as the sid
     * when from is not 1.
     */
    private int _mIndex;
    private TextView _mquestionarea;
    private Context _mContext;
    /**
     * Starts as the item's stored answer. For type "3" it is rebuilt letter by letter as boxes are
     * ticked; for example, ticking A then C gives "AC".
     */
    private String _manswer;
    /**
     * Set in onAttach. Every showresult(true) call goes through it.
     */
    private CallBackInterface _mCallBackInterface;
    private ScrollView scrollView;
    /**
     * The value 1 selects the practice endpoint and uses the item's own id as the sid. Any other
     * value, including 0 when the argument is missing, uses the question endpoint with index + 1.
     */
    private int from = 0;
    private FrameLayout flParent;
    /**
     * Full-size overlay of a tapped thumbnail. Its visibility (GONE or VISIBLE) is also the switch
     * that lets a thumbnail open it.
     */
    private ImageView ivShoBig;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement CallBackInterface, otherwise this cast throws
        // ClassCastException as soon as the fragment attaches.
        _mCallBackInterface = (CallBackInterface) getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("questionitem oncreate", "------------" + getId());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_quesitem, container,
                false);
        _mContext = getContext();
        Log.e("oncreate view", "-----------------");
        // getArguments() must be non-null and hold "item". Missing ints read as 0, which means
        // from 0 and the first question.
        Bundle bundle = getArguments();
        _mQuesItem = (Papers.QuesItem) bundle.getSerializable("item");
        from = bundle.getInt("from");
        Log.e("----", from + "");
        _mIndex = bundle.getInt("index");
        // Runs last because initView reads _mQuesItem, _mIndex and _mContext, which are set just
        // above.
        initView(view);
        return view;
    }

    /**
     * Builds the whole question view: thumbnails, question text, answer controls for the type, and
     * the result panel when an answer is already stored.
     */
    private void initView(View view) {
        Log.e("-----", "1 111111111111   ");
        scrollView = (ScrollView) view.findViewById(R.id.scrollview);
        ivShoBig = (ImageView) view.findViewById(R.id.iv_scale);
        flParent = (FrameLayout) view.findViewById(R.id.fl_parent);
        // Tapping the overlay hides it again. This is needed because thumbnails only open the
        // overlay while it is GONE.
        ivShoBig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ivShoBig.setVisibility(View.GONE);
            }
        });
        _mquestionarea = (TextView) view.findViewById(R.id.questionArea);
        _mll = (LinearLayout) view.findViewById(R.id.optoinrArea);
        _ll = (LinearLayout) view.findViewById(R.id.resultsArea);
        // A non-empty stored answer is what preselects controls and marks the item answered below.
        _manswer = _mQuesItem.getAnswer();

        //动态添加显示图片
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.ll_ques_container);
        String que = _mQuesItem.getQues();
        // Image sources are made absolute by prefixing the site host to every space-preceded src="
        // attribute, so Glide can load them. Each extracted source then gets its own thumbnail in
        // the question container, in the order found.
        if (ImgStrFromHtml.isContain(que, regEx_img)) {
            que = que.replace(" src=\"", " src=\"http://www.quizsite.example");
            final List<String> imgs = ImgStrFromHtml.getImgStr(que);
            for (int i = 0; i < imgs.size(); i++) {
                final ImageView iv = (ImageView) LayoutInflater.from(_mContext).inflate(R.layout.item_imageview, null);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // The margins are in pixels. The gravity is set on the same params object after
                // setLayoutParams.
                layoutParams.topMargin = 20;
                layoutParams.leftMargin = 20;
                layoutParams.rightMargin = 20;
                iv.setLayoutParams(layoutParams);
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                Glide.with(getActivity()).load(imgs.get(i)).into(iv);
                linearLayout.addView(iv);
                // Copied into a final local so each click listener loads the URL of its own
                // thumbnail.
                final int finalI = i;
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Taps are ignored while an enlarged image is already showing.
                        if (ivShoBig.getVisibility() == View.GONE) {
                            ivShoBig.setVisibility(View.VISIBLE);
                            float x = iv.getX();
                            float y = iv.getY();
                            Log.e("x", x + "");
                            Log.e("y", y + "");
                            // The pivot is the thumbnail's vertical position as a fraction of the
                            // parent frame. For example, y = 300 in a 1200 px frame gives 0.25, so
                            // the zoom grows from a quarter of the way down.
                            float scaleY = y / flParent.getHeight();
                            Log.e("s", flParent.getHeight() + "");
                            Log.e("scale y", scaleY + "");
                            Glide.with(getActivity()).load(imgs.get(finalI)).into(ivShoBig);
                            // Zooms the overlay from half size to full size over 200 ms. The
                            // horizontal pivot is the parent's centre and the vertical pivot is
                            // the fraction computed above.
                            ScaleAnimation scaleAnim = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f, Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, scaleY);
                            scaleAnim.setDuration(200);
                            ivShoBig.startAnimation(scaleAnim);
                        }

                    }
                });
            }
            //显示文字
            que = que.replaceAll(regEx_img, "");
            Log.e("que>>>", que);

            if (que.contains("|")) {
                que = que.replace("|", "");
                Log.e("---", "2222");
            }
            if (que.contains("<p>")) {
                que = que.replace("<p>", "");
                Log.e("---", "1111");
            }
            Log.e("que2>>>", que);
        }
        // Prefixes the one-based number. For example, index 0 shows "第1题  " before the text.
        _mquestionarea.setText("第" + (_mIndex + 1) + "题  " + que);

        JHLogs.e("试卷题型：" + _mQuesItem.getType());
        // Any type other than "1" to "5" adds no answer control, and only the result panel logic
        // below runs.
        switch (_mQuesItem.getType()) {
            case "1":
                _mll.removeAllViews();
                // The labels "对" and "错" map to the stored answers "T" and "F". The 1000 px width
                // makes each button span the row.
                RadioGroup group = new RadioGroup(_mContext);
                RadioButton trueBtn = new RadioButton(_mContext);

                trueBtn.setTextColor(Color.BLACK);
                trueBtn.setText("对");
                trueBtn.setWidth(1000);
                trueBtn.setTextSize(18);
                group.addView(trueBtn);
                RadioButton falseBtn = new RadioButton(_mContext);
                falseBtn.setTextColor(Color.BLACK);
                falseBtn.setText("错");
                falseBtn.setWidth(1000);
                falseBtn.setTextSize(18);
                group.addView(falseBtn);
                // Preselection runs before the listener is attached, so it never submits. Trace
                // with a stored "F": false is checked, isanswer turns true, and the true button is
                // then disabled. Trace with a stored "T" on an unanswered item: false stays
                // enabled and true is checked.
                if (_manswer.compareTo("F") == 0) {
                    falseBtn.setChecked(true);
                    _mQuesItem.setIsanswer(true);
                } else {
                    falseBtn.setChecked(false);
                    if (_mQuesItem.getIsanswer()) {
                        falseBtn.setEnabled(false);
                    }
                }

                if (_manswer.compareTo("T") == 0) {
                    trueBtn.setChecked(true);
                    _mQuesItem.setIsanswer(true);
                } else {
                    trueBtn.setChecked(false);
                    if (_mQuesItem.getIsanswer()) {
                        trueBtn.setEnabled(false);
                    }
                }

                // Every button is disabled except the chosen one. The label is mapped back to "T"
                // or "F" and stored on the item.
                group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group,
                                                 @IdRes int checkedId) {

                        for (int j = 0; j < group.getChildCount(); j++) {
                            group.getChildAt(j).setEnabled(false);
                        }

                        RadioButton tempButton = (RadioButton) group
                                .findViewById(checkedId);
                        if (tempButton.getText().toString().compareTo("对") == 0) {
                            _mQuesItem.setAnswer("T");
                        } else {
                            _mQuesItem.setAnswer("F");
                        }
                        tempButton.setEnabled(true);
                        QuestionItem item = new QuestionItem();
                        item.setAnswered(true);
                        item.setId(_mIndex - 1);
                        item.setNumber("" + _mIndex);

                        // Only the first answer reports correctness and submits. Later changes
                        // just redraw the result panel.
                        if (!_mQuesItem.getIsanswer()) {
                            showresult(true);
                            new submitNowAndGetQuesThread(_mIndex, _mQuesItem.getAnswer()).start();
                        } else {
                            showresult(false);
                        }

                        // The flag is set after showresult, so the callback and the network post
                        // happen at most once per item.
                        _mQuesItem.setIsanswer(true);
                    }
                });
                _mll.addView(group);
                break;
            case "2":
                Log.e("----", "----------------------------");
                _mll.removeAllViews();
                group = new RadioGroup(_mContext);
                // split takes a regex, so '|' is escaped. For example, "x|y|z" becomes buttons
                // "A、x", "B、y" and "C、z". Positions past the seventh get an empty letter.
                String[] list = _mQuesItem.getOptions().split("\\|");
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
                    }
                    // The button is inflated from a layout so the styled button is used. It is
                    // final so the Glide callback can set its image later.
                    final RadioButton tmpBtn = (RadioButton) LayoutInflater.from(_mContext).inflate(R.layout.radiobutton, null);
                    String itemAnswer = list[i];
                    Log.e("iiiii", i + "");
                    //判断选项
                    if (ImgStrFromHtml.isContain(itemAnswer, regEx_img)) {
                        itemAnswer = itemAnswer.replace(" src=\"", " src=\"http://www.quizsite.example");
                        Log.e("---itemAnswer", itemAnswer);
                        List<String> imgs = ImgStrFromHtml.getImgStr(itemAnswer);
                        Glide.with(getActivity()).load(imgs.get(0)).asBitmap().into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                Drawable drawable = new BitmapDrawable(resource);
                                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                tmpBtn.setCompoundDrawables(null, null, null, drawable);
                                Log.e("id", ">>>>>"+tmpBtn.getId());
                            }
                        });
                        itemAnswer = itemAnswer.replaceAll(regEx_img, "");
                        if (itemAnswer.contains("<p>")) {
                            itemAnswer = itemAnswer.replace("<p>", "");
                        }
                    }
                    tmpBtn.setTextColor(Color.BLACK);

                    tmpBtn.setText(itemNum + "、" + itemAnswer);
                    // The stored answer is compared with the letter. For example, "B" checks the
                    // second button. Once a match marks the item answered, every later
                    // non-matching button is disabled.
                    if (_manswer.compareTo(itemNum) == 0) {
                        tmpBtn.setChecked(true);
                        _mQuesItem.setIsanswer(true);
                    } else {
                        tmpBtn.setChecked(false);
                        if (_mQuesItem.getIsanswer()) {
                            tmpBtn.setEnabled(false);
                        }
                    }
                    tmpBtn.setWidth(1000);
                    tmpBtn.setTextSize(18);
                    group.addView(tmpBtn);
                    // Set on every pass of the loop. Each call replaces the previous listener, so
                    // the one from the last pass is the one that runs.
                    group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group,
                                                     @IdRes int checkedId) {
                            Log.e("checkedid", checkedId + "");
                            for (int j = 0; j < group.getChildCount(); j++) {
                                group.getChildAt(j).setEnabled(false);
                            }
                            // checkedId is -1 when the selection is cleared. In that case the
                            // stored answer is left unchanged.
                            if (checkedId != -1) {
                                RadioButton tempButton = (RadioButton) group
                                        .findViewById(checkedId);
                                // The stored answer is the first character of the label. For
                                // example, "C、..." stores "C".
                                _mQuesItem.setAnswer(tempButton.getText().toString().substring(0, 1));
                                tempButton.setEnabled(true);
                            }
                            if (!_mQuesItem.getIsanswer()) {
                                showresult(true);
                                new submitNowAndGetQuesThread(_mIndex, _mQuesItem.getAnswer()).start();
                            } else {
                                showresult(false);
                            }
                            _mQuesItem.setIsanswer(true);
                        }
                    });
                }
                _mll.addView(group);
                break;
            case "3":
                // Checkboxes go straight into _mll with no group. Every child is therefore a
                // CheckBox, which the disabling loops below rely on when they cast.
                _mll.removeAllViews();
                list = _mQuesItem.getOptions().split("\\|");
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
                    }
                    final CheckBox checkBox = (CheckBox) LayoutInflater.from(_mContext).inflate(R.layout.layout_checkbox, null);
                    String itemchoice = list[i];
                    //判断选项
                    if (ImgStrFromHtml.isContain(itemchoice, regEx_img)) {
                        // A separate copy is used so the image-stripped text becomes the label
                        // while the original string stays as it is.
                        String itemchoice2 = itemchoice.replace(" src=\"", " src=\"http://www.quizsite.example");
                        List<String> imgs = ImgStrFromHtml.getImgStr(itemchoice2);
                        Glide.with(getActivity()).load(imgs.get(0)).asBitmap().into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                Drawable drawable = new BitmapDrawable(resource);
                                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                checkBox.setCompoundDrawables(null, null, null, drawable);
                                Log.e("id", ">>>>>"+checkBox.getId());
                            }
                        });
                        itemchoice2 = itemchoice2.replaceAll(regEx_img, "");
                        if (itemchoice2.contains("<p>")) {
                            itemchoice2 = itemchoice2.replace("<p>", "");
                        }
                        checkBox.setText(itemNum + "、" + itemchoice2);
                    } else {
                        checkBox.setText(itemNum + "、" + itemchoice);
                    }

                    checkBox.setTextColor(Color.BLACK);
                    checkBox.setWidth(1000);
                    checkBox.setTextSize(18);
                    // The stored answer is searched for this letter. For example, "AC" ticks A and
                    // C. The listener is attached afterwards, so preselection does not fire it.
                    if (_manswer.indexOf(itemNum) != -1) {
                        checkBox.setChecked(true);
                        _mQuesItem.setIsanswer(true);
                    } else {
                        checkBox.setChecked(false);
                    }
                    _mll.addView(checkBox);
                    // Each tick adds the option's letter and each untick removes it. When the
                    // count of letters reaches the length of the reference answer, the boxes lock,
                    // the letters are sorted with BaseLibs.letterSort, and the result is stored.
                    // For example, with reference "ABD", ticking D, A, B leaves _manswer as "DAB"
                    // at length 3.
                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton,
                                                     boolean b) {
                            String checktext = compoundButton.getText().toString().substring(0, 1);
                            if (b) {
                                // The indexOf check keeps a letter from being added twice if the
                                // same box fires again.
                                if (_manswer.indexOf(checktext) == -1) {
                                    _manswer += checktext;
                                }
                            } else {
                                _manswer = _manswer.replace(checktext, "");
                            }
                            if (_manswer.length() == _mQuesItem.getRefanswer().length()) {
                                for (int j = 0; j < _mll.getChildCount(); j++) {
                                    CheckBox tmpcheckBox = (CheckBox) _mll.getChildAt(j);
                                    tmpcheckBox.setEnabled(false);
                                }
                                _mQuesItem.setAnswer(new BaseLibs().letterSort(_manswer));
                                if (!_mQuesItem.getIsanswer()) {
                                    showresult(true);
                                    new submitNowAndGetQuesThread(_mIndex, _mQuesItem.getAnswer()).start();
                                } else {
                                    showresult(false);
                                }
                                _mQuesItem.setIsanswer(true);
                            }
                        }
                    });
                }
                // An item that already holds any letter gets all of its boxes locked after they
                // are built.
                if (_mQuesItem.getIsanswer()) {
                    for (int j = 0; j < _mll.getChildCount(); j++) {
                        CheckBox tmpcheckBox = (CheckBox) _mll.getChildAt(j);
                        tmpcheckBox.setEnabled(false);
                    }
                }
                break;
            case "4":
            case "5":
                _mll.removeAllViews();
                // Free-text types get a plain EditText, 100 by 100 px, with the multi-line input
                // flag.
                final EditText editText = new EditText(_mContext);
                editText.setWidth(100);
                editText.setHeight(100);
                editText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                _mll.addView(editText);
                if (editText.getText() != null) {
                    QuestionItem item = new QuestionItem();
                    item.setAnswered(true);
                    item.setId(_mIndex - 1);
                    item.setNumber("" + _mIndex);
                }
                break;
        }
        // Redraws the panel for an item that already has an answer, without reporting to the
        // activity. For an empty answer it does nothing.
        showresult(false);
    }

    /**
     * Passing true reports correctness to the host activity. Passing false only redraws the panel.
     * Nothing is drawn while the item's answer is empty.
     */
    private void showresult(boolean type) {
        if (_mQuesItem.getAnswer().compareTo("") != 0) {
            // Clearing first keeps repeated calls from stacking result panels.
            _ll.removeAllViews();
            _ll.setOrientation(LinearLayout.VERTICAL);
            View view = LayoutInflater.from(_mContext).inflate(R.layout.layout_answer, null);
            ImageView imageView1 = (ImageView) view.findViewById(R.id.iv_answer);
            TextView tv_1 = (TextView) view.findViewById(R.id.tv_1);
            TextView tv_2 = (TextView) view.findViewById(R.id.tv_2);
            //动态添加显示图片
            LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.ll_answer_container);
            String answer = _mQuesItem.getRefanswer();
            // Images in the reference answer are extracted and shown the same way as the
            // question's.
            if (ImgStrFromHtml.isContain(answer, regEx_img)) {
                answer = answer.replace(" src=\"", " src=\"http://www.quizsite.example");
                List<String> imgs = ImgStrFromHtml.getImgStr(answer);
                for (int i = 0; i < imgs.size(); i++) {
                    ImageView iv = (ImageView) LayoutInflater.from(_mContext).inflate(R.layout.item_imageview, null);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.topMargin = 20;
                    layoutParams.leftMargin = 20;
                    layoutParams.rightMargin = 20;
                    iv.setLayoutParams(layoutParams);
                    layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                    Glide.with(getActivity()).load(imgs.get(i)).into(iv);
                    linearLayout.addView(iv);
                }
                //显示文字
                answer = answer.replaceAll(regEx_img, "");
                Log.e("que>>>", answer);

                if (answer.contains("|")) {
                    answer = answer.replace("|", "");
                    Log.e("---", "2222");
                }
                if (answer.contains("<p>")) {
                    answer = answer.replace("<p>", "");
                    Log.e("---", "1111");
                }
                Log.e("que2>>>", answer);
            }

            // True/false pairs are shown with the 对/错 labels. Any other answer is shown raw, for
            // example "你的选择：AC     参考答案：ABC".
            if (_mQuesItem.getAnswer().equals("T") && _mQuesItem.getRefanswer().equals("T")) {
                tv_1.setText("你的选择：对     参考答案：对");
            } else if (_mQuesItem.getAnswer().equals("F") && _mQuesItem.getRefanswer().equals("T")) {
                tv_1.setText("你的选择：错     参考答案：对");
            } else if (_mQuesItem.getAnswer().equals("T") && _mQuesItem.getRefanswer().equals("F")) {
                tv_1.setText("你的选择：对     参考答案：错");
            } else if (_mQuesItem.getAnswer().equals("F") && _mQuesItem.getRefanswer().equals("F")) {
                tv_1.setText("你的选择：错     参考答案：错");
            } else {
                String object = "你的选择：" + _mQuesItem.getAnswer() + "     参考答案：" + _mQuesItem.getRefanswer();
                tv_1.setText(object);
            }

            Log.e("---", "dis: " + _ll.getTop());
            // Correct means exact string equality with the reference. A multi-choice answer
            // therefore has to be in the same letter order, which is why the letters are sorted
            // before storing.
            if (_mQuesItem.getAnswer().compareTo(_mQuesItem.getRefanswer()) == 0) {
                tv_2.setText("恭喜你，继续保持。");
                imageView1.setImageResource(R.drawable.ic_sentiment_satisfied_teal_400_48dp);
                if (type) {
                    _mCallBackInterface.checkCorrectError(true);
                }
            } else {
                tv_2.setText("不好意思，再接再厉。");
                imageView1.setImageResource(R.drawable.ic_sentiment_dissatisfied_red_300_48dp);
                if (type) {
                    _mCallBackInterface.checkCorrectError(false);
                }
            }
            _ll.addView(view);
            _ll.clearFocus();
            // Delayed 100 ms so the newly added panel has been laid out before its top is read.
            // The scroll target is 800 px above it; for example, a top of 1500 scrolls to 700.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.smoothScrollTo(0, _ll.getTop() - 800);
                }
            }, 100);

        }
    }

    /**
     * Host-triggered submit for type "3" that does not wait for the letter count to match the
     * reference. It runs only when at least one letter has been chosen. It locks the boxes, stores
     * the sorted letters, and submits only if the item was not already answered.
     */
    public void SubmitMulti() {
        JHLog.log("----", "SubmitMulti");
        if (!TextUtils.isEmpty(_manswer)) {
            if (_mQuesItem.getType().compareTo("3") == 0) {
                for (int j = 0; j < _mll.getChildCount(); j++) {
                    CheckBox tmpcheckBox = (CheckBox) _mll.getChildAt(j);
                    tmpcheckBox.setEnabled(false);
                }
                JHLog.log("----", "SubmitMulti222222222");
                _mQuesItem.setAnswer(new BaseLibs().letterSort(_manswer));
                if (!_mQuesItem.getIsanswer()) {
                    showresult(true);
                    new submitNowAndGetQuesThread(_mIndex, _mQuesItem.getAnswer()).start();
                }
                _mQuesItem.setIsanswer(true);
            }
        }
    }

    /**
     * Must be implemented by the host activity. checkCorrectError receives the correctness of the
     * first answer to each question.
     */
    public interface CallBackInterface {
        public void checkCorrectError(boolean iscorrect);

        //隐藏答题卡
        public void closeBottomSheetBehavior();
    }

    /**
     * Posts an answer to the practice endpoint, always using the one-based position as the sid.
     */
    class submitNowAndGetQuesPraThread extends Thread {
        private int _mnownum;
        private String _manswser, url;

        public submitNowAndGetQuesPraThread(int nownum, String answer) {
            _mnownum = nownum;
            _manswser = answer;
            url = "/front/practice/submitquespra";
        }

        @Override
        public void run() {
            JSONObject obj = new JSONObject();
            try {
                // The position is zero-based, so it is sent one-based. For example, 0 becomes sid
                // 1.
                obj.put("sid", _mnownum + 1);
                obj.put("answer", _manswser);
                // The POST runs on this worker thread, so the UI thread is not held up by the
                // network call.
                String backstr = new NetLibs().POST(_mContext, url,
                        obj.toString());
                Message message = new Message();
                message.what = 1;
                Bundle bundle = new Bundle();
                bundle.putString("recvData", backstr);
                message.setData(bundle);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 提交当前答案
     */
    class submitNowAndGetQuesThread extends Thread {
        /**
         * Both fields are copied in when the thread is created, so later edits to the item's
         * answer do not change what this thread sends.
         */
        private int _mnownum, id;
        private String _manswser, url;

        public submitNowAndGetQuesThread(int nownum, String answer) {
            _mnownum = nownum;
            _manswser = answer;
            // The endpoint is chosen from the fragment's from field when the thread is created.
            if (from == 1) {
                url = "/front/practice/submitquespra";
            } else {
                url = "/front/practice/submitques";
            }
        }

        @Override
        public void run() {
            JSONObject obj = new JSONObject();
            try {
                // The practice flow identifies the question by the item's own id. The other flow
                // uses the one-based position, for example index 4 sends sid 5.
                if (from == 1) {
                    obj.put("sid", _mQuesItem.get_id());
                } else {
                    obj.put("sid", _mnownum + 1);
                }
                obj.put("answer", _manswser);
                String backstr = new NetLibs().POST(_mContext, url,
                        obj.toString());
                Message message = new Message();
                message.what = 1;
                Bundle bundle = new Bundle();
                bundle.putString("recvData", backstr);
                message.setData(bundle);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Matches an img tag lazily up to its first '>'. isContain, getImgStr callers and replaceAll
     * all use it to find and strip image markup. As a field initializer it is set before
     * onCreateView runs.
     */
    String regEx_img = "<img[^>]*?src=(.*?)[^>]*?>";

}
