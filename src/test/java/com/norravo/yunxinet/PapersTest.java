/*
 * Tests the list of handed-in papers and the review of one paper, with the papers created through
 * the app's own network calls. finishExams() leaves a run of finished exams in the store.
 * waitForRows() waits for a list to hold a given number of data rows and is shared with other
 * tests. The test pages the list, checks row recycling, opens the newest paper, and then checks
 * that a logged-out session is told to log in.
 */
package com.norravo.yunxinet;

import android.content.Context;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.norravo.yunxinet.activity.MainActivity;
import com.norravo.yunxinet.activity.PaperEnd2Activity;
import com.norravo.yunxinet.activity.TestedPaperActivity;
import com.norravo.yunxinet.util.NetLibs;
import com.norravo.yunxinet.view.XListView;
import com.qq.e.ads.banner.BannerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static com.norravo.yunxinet.ExamTest.practicePage;
import static com.norravo.yunxinet.ExamTest.tap;
import static com.norravo.yunxinet.ExamTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PapersTest extends AppHarness {

    /** Takes and hands in n mock exams through the app's own requests, answering the first question "T". */
    static void finishExams(int n) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < n; i++) {
            // getString throws if the reply has no val field, so a failed paper creation stops the
            // test here rather than later.
            new JSONObject(new NetLibs().POST(app, "/front/questions/createpaper", "{\"type\":\"c1\",\"jobname\":\"j1\",\"direc\":\"d1\"}")).getString("val");
            new NetLibs().POST(app, "/front/practice/submitques", "{\"sid\":1,\"answer\":\"T\"}");
            new NetLibs().GET(app, "/front/practiceend");
        }
    }

    static void waitForRows(final XListView list, final int rows) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter wraps the data with one header row and one footer row, so 10 rows
                // means a count of 12.
                return list.getAdapter().getCount() == rows + 2;
            }
        });
    }

    @Test
    public void myPapersListThePapersPageOnAndOpenTheirReview() throws Exception {
        loggedIn();
        for (stubserver.Store.Question q : server.store.questions) {
            // Every question title gets an image before the text and another after it; the review
            // must drop the images and end with the text.
            q.ques = q.ques + "<img src=\"/upload/ques/topology.png\">图与<img src=\"/upload/ques/router.png\">";
        }
        // Eleven papers make a first page of ten, plus one more loaded through the footer.
        finishExams(11);
        // Clearing one paper's direction makes rows differ in that field, so a recycled view that
        // keeps old text is caught by the loop below.
        server.store.user(ICARD).papers.get(5).paper.direc = "";
        MainActivity main = practicePage();
        tap(main, R.id.mytest_button);
        next(main, TestedPaperActivity.class);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_my_testpaper, 0);
        TestedPaperActivity papers = next(main, TestedPaperActivity.class);
        XListView list = (XListView) papers.findViewById(R.id.xListView);
        waitForRows(list, 10);
        ListAdapter adapter = list.getAdapter();
        View footer = adapter.getView(adapter.getCount() - 1, null, list);
        ((LinearLayout) footer).getChildAt(0).performClick();
        waitForRows(list, 11);

        View row = adapter.getView(1, null, list);
        assertTrue(text(row, R.id.item_tested_score).startsWith("得分："));
        for (int i = 1; i <= 11; i++) {
            // Each position is bound onto row 6's view, or onto row 1's view for position 6
            // itself, and the result must match a view bound from scratch.
            View recycled = adapter.getView(i, adapter.getView(i == 6 ? 1 : 6, null, list), list);
            assertEquals(text(adapter.getView(i, null, list), R.id.item_tested_direc), text(recycled, R.id.item_tested_direc));
        }
        list.performItemClick(row, 1, 0);
        final PaperEnd2Activity review = next(papers, PaperEnd2Activity.class);
        assertEquals("类型：计算机技术与软件", text(review, R.id.tv_jobtype));
        final ViewGroup questions = (ViewGroup) review.findViewById(R.id.ll_container);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return questions.getChildCount() == 11;
            }
        });
        java.util.List<stubserver.Store.Finished> finished = server.store.user(ICARD).papers;
        // The last finished paper is the newest, and it is the one opened from row 1.
        java.util.List<stubserver.Store.Question> newest = finished.get(finished.size() - 1).paper.questions;
        assertEquals("我的答案：T,正确答案：" + newest.get(0).refanswer, text(questions.getChildAt(0), R.id.tv_answer));
        // finishExams answered only the first question, so the second one shows as unanswered.
        assertEquals("我的答案：未作答,正确答案：" + newest.get(1).refanswer, text(questions.getChildAt(1), R.id.tv_answer));
        assertTrue(text(questions.getChildAt(0), R.id.tvtitle), text(questions.getChildAt(0), R.id.tvtitle).endsWith("图与"));
        assertTrue(((ViewGroup) review.findViewById(R.id.fl_bannerad_container)).getChildAt(0) instanceof BannerView);

        // Dropping every server session logs the user out. After that, both the review and a fresh
        // paper list must toast the login prompt without leaving a dialog showing.
        server.store.sessions.clear();
        row.findViewById(R.id.item_tested_watchpaper).performClick();
        next(papers, PaperEnd2Activity.class);
        waitForToast("请先登录");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ShadowToast.reset();
        Robolectric.buildActivity(TestedPaperActivity.class).setup();
        waitForToast("请先登录");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
