/*
 * Shows the picture at the "uri" extra and lets the user accept or reject it. Confirm crops a
 * tenth off every side, saves the rest as PNG in the cache directory and returns that file's uri
 * with result code 777; cancel returns RESULT_CANCELED. The bitmap decoded in onCreate is shared
 * with the confirm handler.
 */
package com.norravo.yunxinet.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norravo.yunxinet.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 拍照后的图片：确定 保留图片中间部分并写入文件，以 777 返回文件 uri；取消 直接返回
 */
public class PictureActivity extends BaseActivity {
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#1675d1"));
        }
        ImageView ivPicture = (ImageView) findViewById(R.id.iv_picture);
        try {
            // A uri that can't be opened throws FileNotFoundException, an IOException, so bitmap
            // stays null and confirm shows the retry toast; decodeStream also gives null for data
            // it can't decode.
            InputStream in = getContentResolver().openInputStream(Uri.parse(getIntent().getStringExtra("uri")));
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
            ivPicture.setImageBitmap(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
        TextView tvConfirm = (TextView) findViewById(R.id.tv_confirm);
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bitmap == null) {
                    Toast.makeText(PictureActivity.this, "图片无法识别，请重试", Toast.LENGTH_SHORT).show();
                    return;
                }
                // 保留中间部分，四边各裁去十分之一
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                // For 1000x800 this starts at (100, 80) and keeps 800x640; with integer division x
                // + width never exceeds w, e.g. w = 15 gives x = 1 and width = 12.
                Bitmap croped = Bitmap.createBitmap(bitmap, w / 10, h / 10, w - w / 5, h - h / 5);
                // The fixed name means each confirm overwrites the previous crop.
                File file = new File(getCacheDir(), "croped.png");
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    // PNG is lossless, so the quality value 100 is ignored.
                    croped.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                    Intent intent = new Intent();
                    intent.putExtra("uri", Uri.fromFile(file).toString());
                    // The result code is 777, not RESULT_OK.
                    setResult(777, intent);
                    finish();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(PictureActivity.this, "图片保存失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
        TextView tvCancel = (TextView) findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }
}
