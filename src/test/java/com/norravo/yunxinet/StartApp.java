package com.norravo.yunxinet;

import android.app.Activity;
import android.app.Dialog;
import android.support.design.widget.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command, not a test: mvn -q test -Dtest=StartApp [-Dstub.port=8080]
 * Starts the app in its host and prints the screen where it lands. With stub.port it talks to the
 * stand-in server on that port through the JVM proxy setting.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        String port = System.getProperty("stub.port");
        if (port != null) {
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", port);
        }
        Activity activity = AppHarness.startApp();
        AppHarness.settle();
        System.out.println("landed on: " + activity.getClass().getName());
        if (AppHarness.toast() != null) {
            System.out.println("toast: " + AppHarness.toast());
        }
        System.out.println("screen:\n" + AppHarness.screenText(activity.getWindow().getDecorView()));
        NavigationView drawer = (NavigationView) activity.findViewById(R.id.nav_view);
        if (drawer != null) {
            String items = "";
            for (int i = 0; i < drawer.getMenu().size(); i++) {
                items += drawer.getMenu().getItem(i).getTitle() + "\n";
            }
            System.out.println("drawer:\n" + AppHarness.screenText(drawer.getHeaderView(0)) + items);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:\n" + AppHarness.screenText(dialog.getWindow().getDecorView()));
        }
    }
}
