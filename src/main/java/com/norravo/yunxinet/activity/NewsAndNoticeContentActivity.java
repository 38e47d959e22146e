/*
 * Shows one news item or notice whose HTML arrives in the "content" extra, with images loaded
 * through UrlImageGetter; the up arrow or any menu item closes it.
 */
package com.norravo.yunxinet.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.norravo.yunxinet.R;
import com.norravo.yunxinet.util.UrlImageGetter;

/**
 * 新闻/公告内容：from 1 新闻，2 公告；content 为 html
 */
public class NewsAndNoticeContentActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_content);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#1675d1"));
        }
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Only from equal to 2 gives 公告; a missing extra defaults to 1, and any other value, 3 for
        // one, shows 新闻.
        actionBar.setTitle(getIntent().getIntExtra("from", 1) == 2 ? "公告" : "新闻");
        TextView tvContent = (TextView) findViewById(R.id.tv_content);
        String content = getIntent().getStringExtra("content");
        // Html.fromHtml asks UrlImageGetter for each img source; with a null tag handler, unknown
        // tags get no special handling.
        tvContent.setText(Html.fromHtml(content, new UrlImageGetter(this, tvContent), null));
    }

    /**
     * Any menu item closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }
}
