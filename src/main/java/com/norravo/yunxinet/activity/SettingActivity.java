/*
 * Shows the app's version name in the update row and opens UpdateActivity when it is tapped; the
 * up arrow or any menu item closes the screen.
 */
package com.norravo.yunxinet.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.norravo.yunxinet.R;

/**
 * 设置：检查更新（显示当前版本）
 */
public class SettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Colouring the status bar needs API 21, with the translucent flag cleared first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#1675d1"));
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView tvUpdate = (TextView) findViewById(R.id.tv_setting_update);
        // Stays empty if the package can't be found, so the row then ends after 当前版本：.
        String version = "";
        try {
            // Flags 0 is enough, as only versionName is read.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The spaces keep the version apart from the label.
        tvUpdate.setText("检查更新    当前版本：" + version);
        tvUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this, UpdateActivity.class));
            }
        });
    }

    /**
     * Every menu item finishes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }
}
