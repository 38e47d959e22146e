/*
 * Covers a root view with an inflated layout and removes it on the first tap anywhere on it, then
 * runs the optional callback. The root is either the Activity's content area or the one held by a
 * MarkBase. addLayout returns this, so several layers can be stacked, each removed by its own tap.
 */
package com.norravo.util.mark;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 引导层：把一个布局盖在页面上，点击任意处移除并回调
 */
public class Mark {
    private Activity activity;
    private ViewGroup rootView;
    private OnClickCallback onClickCallback;

    // 盖在 Activity 的内容区域上
    public Mark(Activity activity) {
        this.activity = activity;
        this.rootView = (ViewGroup) activity.findViewById(android.R.id.content);
    }

    // 盖在 MarkBase 指定的根布局上
    public Mark(Activity activity, MarkBase markBase) {
        this.activity = activity;
        // The MarkBase root must be set before this, since it is read only once here.
        this.rootView = markBase.getRootView();
    }

    public Mark addLayout(int layoutId) {
        // Inflating against rootView without attaching gives layout params of the root's type,
        // which are then stretched to fill it.
        final View markView = LayoutInflater.from(activity).inflate(layoutId, rootView, false);
        ViewGroup.LayoutParams lp = markView.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        markView.setClickable(true);
        markView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rootView.removeView(markView);
                // The callback is read at tap time, so it may be set after addLayout.
                if (onClickCallback != null) {
                    onClickCallback.onClick();
                }
            }
        });
        rootView.addView(markView, lp);
        return this;
    }

    public void setOnClickCallback(OnClickCallback onClickCallback) {
        this.onClickCallback = onClickCallback;
    }

    public interface OnClickCallback {
        void onClick();
    }
}
