/*
 * Covers logging in from the drawer header, failed logins and a session cookie that has expired.
 * The configuration preferences carry what survives a restart: the login flag, the user name, the
 * share id and the cookie.
 */
package com.norravo.yunxinet;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.design.widget.NavigationView;
import android.widget.TextView;

import com.norravo.yunxinet.activity.LoginActivity;
import com.norravo.yunxinet.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AppHarness {

    @Test
    public void logInFromTheDrawerHeaderAndStayLoggedInOnTheNextStart() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView uname = (TextView) ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.nav_uname);
        assertEquals("未登录，点击登录", uname.getText().toString());
        uname.performClick();
        next(main, LoginActivity.class);

        // A successful login finishes LoginActivity and opens a new MainActivity whose header
        // shows the user's name and card number.
        LoginActivity login = logIn(ICARD, PASSWORD);
        assertTrue(login.isFinishing());
        MainActivity after = next(login, MainActivity.class);
        NavigationView nav = (NavigationView) after.findViewById(R.id.nav_view);
        assertEquals("张伟", ((TextView) nav.getHeaderView(0).findViewById(R.id.nav_uname)).getText().toString());
        assertEquals(ICARD, ((TextView) nav.getHeaderView(0).findViewById(R.id.nav_tel)).getText().toString());
        SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("configuration", Context.MODE_PRIVATE);
        assertEquals("INV0001", sp.getString("shareid", ""));

        // startApp opens MainActivity and islogin is still true, so the login lasts until the next
        // start.
        assertEquals(MainActivity.class, startApp().getClass());
        assertTrue(sp.getBoolean("islogin", false));
        assertEquals("张伟", sp.getString("uname", ""));
    }

    @Test
    public void aWrongPasswordShowsTheServersTipsAndAnEmptyFieldSendsNothing() throws Exception {
        LoginActivity login = logIn(ICARD, "");
        assertEquals("请输入账号和密码", toast());
        // settle lets any pending request run, so an empty session list shows nothing was sent.
        settle();
        assertTrue(server.store.sessions.isEmpty());

        login = logIn(ICARD, "wrong");
        assertEquals("账号或密码错误", toast());
        assertFalse(login.isFinishing());
    }

    @Test
    public void aSessionCookiePastItsLifetimeIsDroppedSoTheStartIsLoggedOut() throws Exception {
        logIn(ICARD, PASSWORD);
        SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("configuration", Context.MODE_PRIVATE);
        String cookie = sp.getString("cookie", "");
        // The cookie is stored with its path and a numeric expiry.
        assertTrue(cookie, cookie.matches("jhsid=\\d{13}.*; Path=/; expires=\\d+"));
        // Rewriting the expiry to 1 and committing at once makes the next start see a cookie long
        // past its lifetime.
        sp.edit().putString("cookie", cookie.replaceAll("expires=\\d+", "expires=1")).commit();

        startApp();
        assertFalse(sp.getBoolean("islogin", true));
        // Dropping the session also clears the stored name to an empty string.
        assertEquals("", sp.getString("uname", null));
    }
}
