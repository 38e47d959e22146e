/*
 * Loads images for Html.fromHtml. getDrawable returns an empty placeholder right away and starts a
 * Glide load. When the bitmap arrives, the loaded drawable is put into the placeholder and both
 * get the scaled bounds. The TextView's text is then set again so it lays out and draws the image.
 * Sources starting with "/" are prefixed with Constants.url. Each call creates its own placeholder
 * and load.
 */
package com.norravo.yunxinet.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Html.fromHtml 的图片加载：先返回一个空的占位 Drawable，Glide 取到图片后填入并刷新 TextView
 */
public class UrlImageGetter implements Html.ImageGetter {
    private Context context;
    private TextView textView;

    public UrlImageGetter(Context context, TextView textView) {
        this.context = context;
        this.textView = textView;
    }

    @Override
    public Drawable getDrawable(String source) {
        // Until the bitmap arrives, the placeholder draws nothing and has empty bounds, so the
        // image takes no space in the text.
        final UrlDrawable urlDrawable = new UrlDrawable();
        String url = source;
        if (source != null && source.startsWith("/")) {
            // "/img/a.png" becomes Constants.url followed by "/img/a.png"; no slash is added or
            // removed.
            url = Constants.url + source; // 相对地址补全
        }
        Glide.with(context).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                int width = resource.getWidth();
                int height = resource.getHeight();
                // 比 TextView 宽的图片按比例缩小到 TextView 的宽度
                int maxWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
                // Before layout the width is 0, and the bitmap keeps its own size.
                if (maxWidth > 0 && width > maxWidth) {
                    height = height * maxWidth / width;
                    width = maxWidth;
                }
                Drawable drawable = new BitmapDrawable(context.getResources(), resource);
                // Both bounds are set: the outer ones size the space in the layout, and the inner
                // ones size the drawn bitmap.
                drawable.setBounds(0, 0, width, height);
                urlDrawable.drawable = drawable;
                urlDrawable.setBounds(0, 0, width, height);
                // 重新设置文字，使布局按图片的新尺寸排版
                textView.setText(textView.getText());
            }
        });
        return urlDrawable;
    }

    private static class UrlDrawable extends Drawable {
        Drawable drawable;

        @Override
        public void draw(Canvas canvas) {
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            // Reported as translucent because the placeholder is empty until loaded.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
