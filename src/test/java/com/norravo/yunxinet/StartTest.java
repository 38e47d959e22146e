/*
 * Robolectric tests of the app's start. Whatever startApp lands on must be MainActivity, both with
 * the server stopped, where the connection-error toast is expected, and on a normal start. On a
 * normal start, a login stored in the "configuration" preferences is expected to be wiped and the
 * practice page filled with category, job and direction names.
 */
package com.norravo.yunxinet;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Spinner;

import com.norravo.yunxinet.activity.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppHarness {

    @Test
    public void withTheServerDownTheStartFallsBackToMainWithItsToast() throws Exception {
        server.stop();
        Activity landed = startApp();
        assertEquals(MainActivity.class, landed.getClass());
        assertEquals("连接错误，请稍后重试", toast());
    }

    @Test
    public void loggedOutStartClearsTheUserAndFillsThePracticePage() throws Exception {
        SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("configuration", Context.MODE_PRIVATE);
        // The user is seeded with commit so the values are written before the app starts. Each key
        // is then expected back as empty, false or zero, and the defaults passed to the getters
        // are the opposite values, so a key that was simply removed would also fail.
        sp.edit().putString("uname", "旧用户").putString("icard", "x").putBoolean("islogin", true).putInt("vip", 1).commit();

        final Activity landed = startApp();
        assertEquals(MainActivity.class, landed.getClass());
        assertEquals("", sp.getString("uname", null));
        assertEquals("", sp.getString("icard", null));
        assertFalse(sp.getBoolean("islogin", true));
        assertEquals(0, sp.getInt("vip", 1));

        // The screen text is read only once the job spinner holds at least one entry, so the check
        // does not run against a page whose lists are still empty.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((Spinner) landed.findViewById(R.id.sp_job_do)).getCount() > 0;
            }
        });
        String screen = screenText(landed.findViewById(R.id.container));
        assertTrue(screen, screen.contains("计算机技术与软件") && screen.contains("网络管理员") && screen.contains("网络基础"));
    }
}
