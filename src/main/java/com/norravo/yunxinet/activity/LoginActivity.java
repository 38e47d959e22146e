/*
 * Signs the user in with account and password. A tap checks both fields, disables the button and
 * posts them from a background thread; LoginHandler gets the reply on the main thread and enables
 * the button again. On code 1 it stores the user's details in the "configuration" preferences,
 * opens MainActivity and closes itself, otherwise it shows the server's tips or a connection
 * error.
 */
package com.norravo.yunxinet.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.norravo.yunxinet.R;
import com.norravo.yunxinet.util.JHLog;
import com.norravo.yunxinet.util.NetLibs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录：账号(icard) + 密码，成功后写入 "configuration" 并回到主页
 */
public class LoginActivity extends BaseActivity {
    private static final int LOGIN = 1;
    private EditText etIcard;
    private EditText etPassword;
    private Button btnLogin;
    private LoginHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Status bar colouring needs API 21, and the translucent flag must be cleared for the
        // colour to show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#1675d1"));
        }
        // Built on the main thread in onCreate, so handleMessage runs there and may touch the
        // views.
        handler = new LoginHandler();
        etIcard = (EditText) findViewById(R.id.et_icard);
        etPassword = (EditText) findViewById(R.id.et_password);
        btnLogin = (Button) findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String icard = etIcard.getText().toString();
                String password = etPassword.getText().toString();
                if (TextUtils.isEmpty(icard) || TextUtils.isEmpty(password)) {
                    Toast.makeText(LoginActivity.this, "请输入账号和密码", Toast.LENGTH_SHORT).show();
                } else {
                    // Disabled until the reply is handled, so a second tap can't send another
                    // login meanwhile.
                    btnLogin.setEnabled(false);
                    loginReq(icard, password);
                }
            }
        });
    }

    private void loginReq(final String icard, final String password) {
        new Thread() {
            @Override
            public void run() {
                try {
                    JSONObject object = new JSONObject();
                    object.put("icard", icard);
                    object.put("password", password);
                    // The returned string is handed to the main thread unchanged as message.obj.
                    String backStr = new NetLibs().POST(LoginActivity.this, "/front/login", object.toString());
                    Message message = Message.obtain();
                    message.what = LOGIN;
                    message.obj = backStr;
                    handler.sendMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private class LoginHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == LOGIN) {
                // Re-enabled before parsing, so the user can retry whatever the reply holds.
                btnLogin.setEnabled(true);
                String data = msg.obj.toString();
                JHLog.log("login", data);
                try {
                    JSONObject object = new JSONObject(data);
                    if (object.getInt("code") == 1) {
                        // If any of the four fields is missing, getString throws before commit, so
                        // nothing is saved and the connection error shows.
                        JSONObject val = object.getJSONObject("val");
                        SharedPreferences.Editor editor = getSharedPreferences("configuration", MODE_PRIVATE).edit();
                        editor.putString("uname", val.getString("uname"));
                        editor.putString("tel", val.getString("tel"));
                        editor.putString("icard", val.getString("icard"));
                        // The server's invitecode is stored under the key "shareid".
                        editor.putString("shareid", val.getString("invitecode"));
                        editor.putBoolean("islogin", true);
                        // commit writes synchronously, so the values are stored before
                        // MainActivity is started.
                        editor.commit();
                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                        // Finishing drops the login screen from the back stack, so back from
                        // MainActivity does not return here.
                        finish();
                    } else {
                        // A code other than 1 keeps the user here with the server's tips shown.
                        Toast.makeText(LoginActivity.this, object.getString("tips"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(LoginActivity.this, "连接错误，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
