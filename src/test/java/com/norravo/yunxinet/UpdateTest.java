/*
 * Checks the app's update flow against the server's version answer. The settings entry and
 * UpdateActivity show the installed version name. A newer server version shows its notes and the
 * update button, and an equal one hides the button. Versions are compared part by part, so 1.10
 * counts as newer than 1.9. The last test accepts MainActivity's version dialog, checks that
 * DownloadService is started with the apk url, then runs the service itself and compares the file
 * it writes with the served bytes.
 */
package com.norravo.yunxinet;

import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.norravo.util.AutoUpdate.DownloadService;
import com.norravo.yunxinet.activity.MainActivity;
import com.norravo.yunxinet.activity.SettingActivity;
import com.norravo.yunxinet.activity.UpdateActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpdateTest extends AppHarness {

    @Test
    public void settingsCheckForUpdatesShowsTheServersNewerVersion() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_setting).performClick();
        SettingActivity setting = next(main, SettingActivity.class);
        TextView entry = (TextView) setting.findViewById(R.id.tv_setting_update);
        assertEquals("检查更新    当前版本：1.0", entry.getText().toString());
        entry.performClick();
        UpdateActivity update = next(setting, UpdateActivity.class);
        assertEquals("当前版本号：1.0", ((TextView) update.findViewById(R.id.tv_curr_version)).getText().toString());
        waitForText(update, R.id.tv_newversion, "修复了已知问题\n新增拍照搜题功能");
        assertEquals(View.VISIBLE, update.findViewById(R.id.btn_update).getVisibility());
    }

    @Test
    public void withNoNewerVersionTheUpdateScreenSaysSo() throws Exception {
        // With the server's version equal to the installed 1.0, the up-to-date message must show
        // and the button must stay hidden.
        server.store.version.val = "1.0";
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        waitForText(update, R.id.tv_newversion, "当前已经是最新版本！");
        assertEquals(View.GONE, update.findViewById(R.id.btn_update).getVisibility());
    }

    @Test
    public void versionsAreComparedPartByPartAsNumbers() throws Exception {
        // Robolectric's mutable package info changes the installed versionName before the activity
        // is built and reads it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "1.9";
        // 1.10 against 1.9: as text, "1.10" sorts before "1.9", but as numbers the second parts
        // give 10 > 9, so an update must be offered.
        server.store.version.val = "1.10";
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        waitForText(update, R.id.tv_newversion, "修复了已知问题\n新增拍照搜题功能");
        assertEquals(View.VISIBLE, update.findViewById(R.id.btn_update).getVisibility());
    }

    @Test
    public void mainsVersionDialogDownloadsTheApkIntoExternalStorage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The dialog is waited for rather than expected at once, and only then is its positive
        // button pressed.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof AlertDialog;
            }
        });
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Robolectric only records the started service here and does not run it, so the test
        // builds and starts DownloadService itself with the same intent.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        assertEquals("http://www.learnhub.example/downloads/android/yunxinet-1.1.apk", service.getStringExtra("url"));

        // The main looper is not run from here on: its last message installs the apk and exits the process.
        assertEquals(Service.START_NOT_STICKY, Robolectric.buildService(DownloadService.class, service).create().get().onStartCommand(service, 0, 1));
        // The expected bytes come from a relative path, resolved against the working directory the
        // tests run in.
        final byte[] apk = Files.readAllBytes(Paths.get("stubs/downloads/yunxinet-1.1.apk"));
        final File file = new File(Environment.getExternalStorageDirectory(), "cloudstudy/downloads/cloudstudy.apk");
        // The file is polled every 10 ms, at most 500 times (about five seconds), until its length
        // equals the apk's. The extra 100 ms then gives the writer time before the full contents
        // are compared.
        for (int i = 0; i < 500 && !(file.length() == apk.length); i++) {
            Thread.sleep(10);
        }
        Thread.sleep(100);
        assertTrue(Arrays.equals(apk, Files.readAllBytes(file.toPath())));
    }
}
