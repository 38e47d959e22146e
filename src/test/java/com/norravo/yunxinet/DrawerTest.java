/*
 * Drives the navigation drawer and its header in MainActivity against the server's store: the
 * daily sign-in and its points, the member tag, the unread notice count, a login-only menu item,
 * the share popup and the back-key quit dialog. Values the server returns arrive asynchronously,
 * so checks on them wait with waitFor or waitForText instead of asserting at once. Where a test
 * changes the store after an activity exists, it builds a fresh activity so the new values are
 * loaded.
 */
package com.norravo.yunxinet;

import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norravo.yunxinet.activity.LoginActivity;
import com.norravo.yunxinet.activity.MainActivity;
import com.norravo.yunxinet.util.ListSharepreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DrawerTest extends AppHarness {

    /**
     * Every header lookup goes through the drawer's first header view.
     */
    private static TextView header(MainActivity main, int id) {
        return (TextView) ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(id);
    }

    /**
     * Compares the text as a String on each poll, so styled text still matches the plain expected
     * string.
     */
    private static void waitForText(final TextView view, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(view.getText().toString());
            }
        });
    }

    @Test
    public void signingInOnceADayAddsPointsAndASecondTapShowsTheServersTips() throws Exception {
        // Starting at 10 points makes the gain from one sign-in visible, as "积分 10" turns into "积分
        // 15".
        server.store.user(ICARD).integral = 10;
        loggedIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView score = header(main, R.id.tv_score);
        TextView sign = header(main, R.id.tv_sign);
        waitForText(score, "积分 10");
        assertEquals("签到", sign.getText().toString());

        sign.performClick();
        waitForText(score, "积分 15");
        assertEquals("已签到", sign.getText().toString());
        assertEquals("签到成功,获取积分 5", toast());

        // The second tap on the same day must leave the stored integral at 15, so it only shows
        // the server's tips and adds no points.
        sign.performClick();
        waitForToast("今天已经签到过了");
        assertEquals(15, server.store.user(ICARD).integral);
    }

    @Test
    public void theMemberTagFollowsARunningMembership() throws Exception {
        loggedIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // settle lets pending work finish, so the invisible tag and the stored vip of 0 are
        // checked after the membership answer has arrived.
        settle();
        assertEquals(View.INVISIBLE, header(main, R.id.tv_header_viptag).getVisibility());
        assertEquals(0, main.getSharedPreferences("configuration", 0).getInt("vip", -1));

        // A membership ending one day from now counts as running. Only the newly built activity
        // picks it up, and it also stores vip as 1.
        server.store.user(ICARD).memberEnd = Store.now() + Store.DAY_MS;
        final MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return header(again, R.id.tv_header_viptag).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(1, again.getSharedPreferences("configuration", 0).getInt("vip", -1));
    }

    @Test
    public void unreadNoticesRetitleTheNoticeItem() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Menu item 2 is the notice entry, and its title gains the unread count in
                // parentheses.
                return ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().getItem(2).getTitle().toString().equals("公告（12）");
            }
        });
        // The notread list kept in preferences has one entry per unread notice, matching the 12 in
        // the title.
        assertEquals(12, new ListSharepreference(main).getSharedPreference("notread").size());
    }

    @Test
    public void aLoginOnlyItemAsksToLogInAndLeadsToTheLoginScreen() throws Exception {
        // There is no loggedIn call here, so the menu action for my test papers meets a logged-out
        // user.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_my_testpaper, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("登录后才有此功能，是否前往登录？", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        next(main, LoginActivity.class);
    }

    @Test
    public void shareGoesToTheWeChatSdkAndCancelClosesThePopup() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_share).performClick();
        // The popup is fetched from the application shadow because it is not part of the
        // activity's view tree.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        // Tapping the share target closes the popup before the toast reports that sharing failed.
        pop.getContentView().findViewById(R.id.tv_share_to_wx).performClick();
        assertFalse(pop.isShowing());
        assertEquals("分享失败，请确认已安装微信", toast());

        // Opening the popup again and cancelling tests the cancel path on a fresh popup.
        main.findViewById(R.id.tv_share).performClick();
        pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.tv_cancel).performClick();
        assertFalse(pop.isShowing());
    }

    @Test
    public void backAsksBeforeLeavingAndConfirmFinishes() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Calls onKeyDown directly with a back key-down event, so the activity's own handler shows
        // the dialog.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.quit_msg), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Showing the dialog does not finish the activity; only its positive button does.
        assertFalse(main.isFinishing());
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }
}
