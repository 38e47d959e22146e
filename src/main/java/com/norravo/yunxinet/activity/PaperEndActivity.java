package com.norravo.yunxinet.activity;

import android.os.Bundle;
import android.util.Log;

import com.norravo.yunxinet.R;

public class PaperEndActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paper_end);
        // Reads the "paperid" extra passed by the starting activity; here it is only logged.
        String paperid=getIntent().getStringExtra("paperid");
        Log.e("paperid",paperid);
    }
}
