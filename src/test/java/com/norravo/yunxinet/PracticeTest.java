/*
 * Tests the practice modes started from the practice page. These are random practice with its
 * refresh button and the pull past the last page, the dropping of a reply that arrives after its
 * page is removed, mistake practice fed by a wrong answer, and the member-only untried and
 * often-wrong modes. Answers go through shared helpers, and results are read back from the screen
 * counters and the server's store. One test swaps in an edge effect shadow so the pager reacts to
 * overscroll as a device would.
 */
package com.norravo.yunxinet;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.EdgeEffect;

import com.norravo.yunxinet.activity.MainActivity;
import com.norravo.yunxinet.activity.SimexamActivity;
import com.norravo.yunxinet.activity.VipCenterActivity;
import com.norravo.yunxinet.fragment.QuestionsFragment;
import com.norravo.yunxinet.fragment.QuestoinItem;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEdgeEffect;

import java.util.concurrent.Callable;

import stubserver.Store;

import static com.norravo.yunxinet.ExamTest.answer;
import static com.norravo.yunxinet.ExamTest.item;
import static com.norravo.yunxinet.ExamTest.memberPracticePage;
import static com.norravo.yunxinet.ExamTest.page;
import static com.norravo.yunxinet.ExamTest.practicePage;
import static com.norravo.yunxinet.ExamTest.tap;
import static com.norravo.yunxinet.TopicTest.topicPage;
import static com.norravo.yunxinet.ExamTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PracticeTest extends AppHarness {

    /** A device that draws edge effects (Robolectric's own EdgeEffect shadow turns them off, as with animations off). */
    @Implements(EdgeEffect.class)
    public static class GlowingEdgeEffect extends ShadowEdgeEffect {
        @Implementation
        @Override
        protected int getCurrentEdgeEffectBehavior() {
            return 0;
        }
    }

    /** A finger pulling the pager to the left, past its last page. */
    private static void pullPastTheEnd(ViewPager pager) {
        long t = SystemClock.uptimeMillis();
        // The finger goes down at 80% of the width, moves left six times by 10% at 20 ms steps,
        // and is released 60% to the left; on a 480-pixel pager it travels from 384 to 96 within
        // 140 ms.
        float x = pager.getWidth() * 0.8f, y = pager.getHeight() / 2f;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 6; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x - i * pager.getWidth() * 0.1f, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 140, MotionEvent.ACTION_UP, x - 0.6f * pager.getWidth(), y, 0));
    }

    @Test
    @Config(shadows = GlowingEdgeEffect.class)
    public void randomPracticeAnswersAndFetchesANewSetWithTheButtonAndAtTheLastPage() throws Exception {
        MainActivity main = practicePage();
        tap(main, R.id.tv_suiji_practice);
        SimexamActivity practice = next(main, SimexamActivity.class);
        assertEquals("换一换", text(practice, R.id.submitPaper_button));
        assertEquals("随机练习", practice.getSupportActionBar().getTitle().toString());
        QuestoinItem first = page(practice, 0);
        answer(first, true);
        // One correct answer shows 1 on the correct counter; the refresh button then fetches a new
        // set and resets the counter to 0.
        assertEquals("1", text(practice, R.id.checkCorrectCount));

        practice.findViewById(R.id.submitPaper_button).performClick();
        waitForText(practice, R.id.checkCorrectCount, "0");

        answer(page(practice, 0), false);
        assertEquals("1", text(practice, R.id.checkErrorCount));
        ViewPager pager = (ViewPager) practice.findViewById(R.id.quesitem);
        // Moves to the last page without animation, passing through the page before it.
        pager.setCurrentItem(pager.getAdapter().getCount() - 2, false);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        pullPastTheEnd(pager);
        // Overscrolling the last page must ask whether to fetch a new set.
        assertEquals("已经达到最后一题，是否需要换一换？", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
        // Only two questions are left in the bank, so the new set has two and the counter shows
        // 0/2.
        server.store.questions.subList(2, server.store.questions.size()).clear();
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitForText(practice, R.id.checkErrorCount, "0");
        assertEquals("0/2", text(practice, R.id.numsbtntext));
    }

    @Test
    public void aPracticeReplyAfterThePageIsGoneIsDropped() throws Exception {
        MainActivity main = practicePage();
        tap(main, R.id.tv_suiji_practice);
        // The practice page's fragment is removed while the random practice request is still out,
        // so its reply must not open the practice screen.
        main.getSupportFragmentManager().beginTransaction().remove(topicPage(main, QuestionsFragment.class)).commitNow();
        settle();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void wrongAnswersComeBackInMistakePractice() throws Exception {
        loggedIn();
        MainActivity main = practicePage();
        tap(main, R.id.tv_error_pra);
        // With no wrong answers yet, mistake practice only shows a toast.
        waitForToast("暂无错题,请重新选择");

        tap(main, R.id.tv_suiji_practice);
        SimexamActivity practice = next(main, SimexamActivity.class);
        final String wrongId = item(page(practice, 0)).get_id();
        answer(page(practice, 0), false);
        // The server must record the wrong answer before mistake practice can list it.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Store.Answers a = server.store.user(ICARD).history.get(wrongId);
                return a != null && a.wrong == 1;
            }
        });

        tap(main, R.id.tv_error_pra);
        SimexamActivity mistakes = next(main, SimexamActivity.class);
        assertEquals("错题练习", mistakes.getSupportActionBar().getTitle().toString());
        assertEquals(wrongId, item(page(mistakes, 0)).get_id());
        assertEquals("0/1", text(mistakes, R.id.numsbtntext));
    }

    @Test
    public void untriedAndOftenWrongPracticeNeedARunningMembership() throws Exception {
        loggedIn();
        MainActivity main = practicePage();
        tap(main, R.id.tv_notdid_pra);
        // Without a membership the untried mode offers a free membership, and accepting it opens
        // the member centre.
        assertEquals("免费兑换会员，开启未做题练习", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        next(main, VipCenterActivity.class);

        // q101 is recorded as answered with F, so untried practice leaves it out (the bank size
        // minus one) and often-wrong practice lists only q101.
        server.store.record(server.store.user(ICARD), server.store.question("q101"), "F");
        main = memberPracticePage(this);
        tap(main, R.id.tv_notdid_pra);
        SimexamActivity untried = next(main, SimexamActivity.class);
        assertEquals("未做题练习", untried.getSupportActionBar().getTitle().toString());
        assertEquals("0/" + (server.store.bank("c1", "j1", "d1").size() - 1), text(untried, R.id.numsbtntext));

        tap(main, R.id.tv_easy_error_pra);
        SimexamActivity often = next(main, SimexamActivity.class);
        assertEquals("易错题练习", often.getSupportActionBar().getTitle().toString());
        assertEquals("q101", item(page(often, 0)).get_id());
        assertTrue(text(often, R.id.numsbtntext).equals("0/1"));
    }

}
