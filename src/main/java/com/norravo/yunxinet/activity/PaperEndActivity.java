/*
 * Reads a paper id, an int score and a result text from the launching intent, logs the id, and
 * shows the score (0 when absent, suffixed with 分) and the result in two text views.
 */
package com.norravo.yunxinet.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.norravo.yunxinet.R;

public class PaperEndActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paper_end);
        String paperid=getIntent().getStringExtra("paperid");
        Log.e("paperid",paperid);
        ((TextView) findViewById(R.id.tv_correct)).setText(getIntent().getIntExtra("correct", 0) + "分");
        ((TextView) findViewById(R.id.tv_results)).setText(getIntent().getStringExtra("results"));
    }
}
