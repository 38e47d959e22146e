/*
 * Tests VipCenterActivity reached through MainActivity's navigation drawer. open returns once the
 * three membership items and the state text are shown, and the tests then read the offer texts and
 * try an exchange. With no points, the exchange must show the shortage toast, grant nothing and
 * leave the points at zero. With 300 points, the second item costs 250, so exchanging it must
 * leave 50 and show a 90-day membership.
 */
package com.norravo.yunxinet;

import android.support.design.widget.NavigationView;
import android.view.ViewGroup;

import com.norravo.yunxinet.activity.MainActivity;
import com.norravo.yunxinet.activity.VipCenterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import static com.norravo.yunxinet.ExamTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class VipCenterTest extends AppHarness {

    private static VipCenterActivity open() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_vip_center, 0);
        final VipCenterActivity vip = next(main, VipCenterActivity.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // open returns only once both the items and the state text are filled, so callers
                // can read them straight away.
                return ((ViewGroup) vip.findViewById(R.id.vip_content_container)).getChildCount() == 3
                        && !text(vip, R.id.tv_vip_state).isEmpty();
            }
        });
        return vip;
    }

    /**
     * Compares only the start of the toast, for messages that carry more text after it, such as
     * the success toast with its end date.
     */
    private static void waitForToastStarting(final String start) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The null check comes first because there may be no toast yet when the condition
                // is checked.
                return toast() != null && toast().startsWith(start);
            }
        });
    }

    @Test
    public void withTooFewPointsTheExchangeShowsTheServersTipsAndGivesNothing() throws Exception {
        loggedIn();
        VipCenterActivity vip = open();
        ViewGroup items = (ViewGroup) vip.findViewById(R.id.vip_content_container);
        assertEquals("月度会员", text(items.getChildAt(0), R.id.tv_item_vip));
        assertEquals("年度会员", text(items.getChildAt(2), R.id.tv_item_vip));
        assertEquals("开通 30 天会员", text(vip, R.id.tv_first_title));
        assertEquals("需要积分：100", text(vip, R.id.tv_second_title));
        assertEquals("\n1、未做题练习\n2、易错题练习\n3、免广告", text(vip, R.id.tv_detail_content));
        assertEquals("现有积分：0", text(vip, R.id.tv_curr_score));
        assertEquals("还未开通会员", text(vip, R.id.tv_vip_state));

        vip.findViewById(R.id.tv_open).performClick();
        waitForToast("积分不足！请查看积分获取公告");
        // A memberEnd of 0 in the store means no membership was granted.
        assertEquals(0, server.store.user(ICARD).memberEnd);
        assertEquals("现有积分：0", text(vip, R.id.tv_curr_score));
    }

    @Test
    public void enoughPointsBuyTheChosenMembership() throws Exception {
        // The points are set in the store before logging in, so the page shows 300 from its first
        // load.
        server.store.user(ICARD).integral = 300;
        loggedIn();
        final VipCenterActivity vip = open();
        ((ViewGroup) vip.findViewById(R.id.vip_content_container)).getChildAt(1).performClick();
        assertEquals("需要积分：250", text(vip, R.id.tv_second_title));
        vip.findViewById(R.id.tv_open).performClick();
        waitForToastStarting("兑换成功");
        // 300 − 250 = 50: the price is taken from the points, and the page shows the new total.
        assertEquals("现有积分：50", text(vip, R.id.tv_curr_score));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the start of the state text is checked: 90 days, followed by a line break.
                return text(vip, R.id.tv_vip_state).startsWith("已经开通会员:90天\n");
            }
        });
        assertTrue(server.store.user(ICARD).memberEnd > 0);
    }
}
