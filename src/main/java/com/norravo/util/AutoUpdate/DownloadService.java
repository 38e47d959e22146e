/*
 * Downloads an APK from the URL in the start intent and then opens the package installer.
 * onStartCommand sets up a notification and a progress dialog, then starts the copy on background
 * threads. mdownApkRunnable streams the response into cloudstudy.apk on external storage and posts
 * codes to mHandler, which updates the notification, closes the dialog, installs the file or
 * reports failure.
 */
package com.norravo.util.AutoUpdate;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.norravo.yunxinet.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadService extends Service {
    public static final String INTENT_URL = "url";

    private static final int NOTIFY_ID = 0;

    private static final String savePath = UpdateInformation.downloadDir;
    private static final String saveFileName = savePath + "cloudstudy.apk";

    private ProgressDialog progressDialog;

    private String apkUrl;
    private String notify_name = "apk正在下载...";
    Notification.Builder mNotification;
    private NotificationManager mNotificationManager;

    private Context mContext = this;

    /**
     * Percent downloaded, recomputed after each read and reset to 0 on every start command.
     */
    private int progress;
    /**
     * Loop flag that is cleared before each download and set at end of stream to stop copying.
     */
    boolean canceled;

    private Thread downLoadThread;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent.hasExtra(INTENT_URL)) {
            apkUrl = (String) intent.getExtras().get(INTENT_URL);
            Log.e("url", apkUrl);
        }
        progress = 0;
        setUpNotification();


        progressDialog = new ProgressDialog(DownloadService.this);
        progressDialog.setMessage("正在下载更新中，请稍等....");
        // Style 0 is ProgressDialog.STYLE_SPINNER, an indeterminate spinner, so the percentage
        // appears only in the notification.
        progressDialog.setProgressStyle(0);
        progressDialog.setCanceledOnTouchOutside(false);
        // A service has no activity window, so the dialog uses the system-alert window type to be
        // displayable.
        progressDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // Network I/O must stay off the main thread, and this thread only clears canceled and
        // starts the download thread.
        new Thread() {
            public void run() {
                startDownload();
            }
        }.start();

        return START_NOT_STICKY;
    }

    private void startDownload() {
        canceled = false;
        downloadApk();

    }

    //安装應用的程式
    private void installApk() {

        String file = Environment.getExternalStorageDirectory().getPath()
                + "/cloudstudy/downloads" + "/" + "cloudstudy" + ".apk";

        File apkfile = new File(file);
        if (apkfile.exists()) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
                    "application/vnd.android.package-archive");
            mContext.startActivity(i);
            // Ends the whole app process once the installer has been launched.
            System.exit(0);
        }
    }

    /**
     * Built during construction on the main thread, so the no-argument Handler binds to the main
     * looper and each case below runs there, where dialog, notification and toast work belongs.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Code 0 means the stream ended, so the notification and dialog go away before
                // installing.
                case 0:
                    mNotificationManager.cancel(NOTIFY_ID);
                    if (progressDialog != null) progressDialog.cancel();
                    installApk();
                    break;

                case 1:
                    int rate = msg.arg1;
                    // Example: a rate of 42 sets the bar to 42 of 100, while a rate of 100 or more
                    // shows the finished text, removes the notification and stops the service.
                    if (rate < 100) {
                        mNotification.setContentText("文件下载中...");
                        mNotification.setProgress(100, rate, false);
                        mNotificationManager.notify(NOTIFY_ID, mNotification.build());
                    } else {
                        mNotification.setContentText("文件已下载完毕")
                                .setProgress(0, 0, false);
                        mNotificationManager.notify(NOTIFY_ID, mNotification.build());
                        mNotificationManager.cancel(NOTIFY_ID);
                        stopSelf();
                    }
                    break;
                case 2:
                    mNotificationManager.cancel(NOTIFY_ID);
                    break;
                // Code 3 comes from the catch block: the dialog closes, the notification becomes
                // dismissible with a failure text, and the service stops.
                case 3:
                    if (progressDialog != null) progressDialog.cancel();
                    mNotification.setContentText("下载失败")
                            .setProgress(0, 0, false);
                    mNotification.setOngoing(false);
                    mNotificationManager.notify(NOTIFY_ID, mNotification.build());
                    Toast.makeText(DownloadService.this, "下载失败", Toast.LENGTH_SHORT).show();
                    stopSelf();
            }
        }

        ;
    };

    /**
     * Last percentage posted to the handler, used to throttle progress messages and not reset
     * between downloads.
     */
    private int lastRate = 0;

    private void downloadApk() {
        downLoadThread = new Thread(mdownApkRunnable);
        downLoadThread.start();
    }

    private InputStream is = null;
    private FileOutputStream fos = null;
    private Runnable mdownApkRunnable = new Runnable() {
        public void run() {
            try {
                // A null or malformed apkUrl throws here and is reported as code 3 by the catch
                // block.
                URL url = new URL(apkUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                int length = connection.getContentLength();
                is = connection.getInputStream();

                File genFile = Environment.getExternalStorageDirectory();
                String apkPath = genFile.getPath() + "/cloudstudy/downloads";

                File fileDirectory = new File(apkPath);
                if (!fileDirectory.exists()) {
                    fileDirectory.mkdirs();
                }
                File ApkFile = new File(fileDirectory, "cloudstudy" + ".apk");
                ApkFile.createNewFile();
                Log.e("file path", ApkFile.getPath().toString());
                fos = new FileOutputStream(ApkFile);

                int count = 0;
                byte buf[] = new byte[1024];

                // Reads at most 1024 bytes per call, and at end of stream read returns -1, which
                // posts code 0 and ends the loop before any write.
                do {
                    int numread = is.read(buf);
                    count += numread;
                    // Example: with length 4096, after two full reads count is 2048, so (2048 /
                    // 4096) * 100 gives 50.
                    progress = (int) (((float) count / length) * 100);
                    Message msg = mHandler.obtainMessage();
                    msg.what = 1;
                    msg.arg1 = progress;
                    // Posts only when the percentage has risen at least one point since the last
                    // post, so the handler gets at most one message per percentage step instead of
                    // one per chunk.
                    if (progress >= (lastRate + 1)) {
                        mHandler.sendMessage(msg);
                        lastRate = progress;
                    }
                    if (numread <= 0) {
                        mHandler.sendEmptyMessage(0);
                        canceled = true;
                        break;
                    }
                    fos.write(buf, 0, numread);
                } while (!canceled);
                fos.close();
                is.close();
            } catch (Exception e) {
                Log.e("download exception", e.toString());
                Message msg = mHandler.obtainMessage();
                msg.what = 3;
                mHandler.sendMessage(msg);
                e.printStackTrace();
            } finally {
                try {
                    if (fos != null) fos.close();
                    is.close();
                    if (is != null) is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private void setUpNotification() {
        CharSequence tickerText = "开始下载";
        long when = System.currentTimeMillis();
        mNotification = new Notification.Builder(mContext).setContentText(tickerText).setOngoing(true).setSmallIcon(R.mipmap.ic_launcher);
    }
}
