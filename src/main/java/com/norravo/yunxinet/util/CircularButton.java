/*
 * A Button whose background is one GradientDrawable, created and set in the constructor. Each
 * setter changes that same drawable in place: its shape, corner radius, fill and border.
 */
package com.norravo.yunxinet.util;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.Button;

/**
 * 圆形/圆角按钮，背景为 GradientDrawable
 */
public class CircularButton extends Button {
    private GradientDrawable background;

    public CircularButton(Context context) {
        super(context);
        background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        setBackgroundDrawable(background);
    }

    // 1 为圆形，其它为矩形
    public void setShape(int shape) {
        background.setShape(shape == 1 ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
    }

    // 矩形是否为圆角
    public void setFillet(boolean fillet) {
        // The radius is 10dp converted to pixels, so a density of 2 gives 20px. A radius of 0
        // gives square corners.
        background.setCornerRadius(fillet ? 10 * getResources().getDisplayMetrics().density : 0);
    }

    public void setBackColor(int color) {
        background.setColor(color);
    }

    public void setBorder(int color) {
        // The border width is 2 raw pixels and is not scaled by density.
        background.setStroke(2, color);
    }

    public void setTextColori(int color) {
        setTextColor(color);
    }
}
