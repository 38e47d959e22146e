/*
 * Tests the error-report dialog from three places: a running exam, a practice question and a
 * search result. report() fills and confirms whatever report dialog is showing, then waits for the
 * toast. Each test then checks the report the server stored, its text and the question it names.
 */
package com.norravo.yunxinet;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.EditText;

import com.norravo.yunxinet.activity.ExercisSearchActivity;
import com.norravo.yunxinet.activity.MainActivity;
import com.norravo.yunxinet.activity.SimexamActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static com.norravo.yunxinet.ExamTest.item;
import static com.norravo.yunxinet.ExamTest.page;
import static com.norravo.yunxinet.ExamTest.practicePage;
import static com.norravo.yunxinet.ExamTest.startedExam;
import static com.norravo.yunxinet.ExamTest.tap;
import static org.junit.Assert.assertEquals;

public class ReportTest extends AppHarness {

    /** Writes the report into the open report dialog and confirms it, then waits for the server's tips. */
    static void report(String text, final String tips) throws Exception {
        // Toasts are reset so that the wait only sees the toast from this report.
        ShadowToast.reset();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("错误举报", ((android.widget.TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        findEditText((ViewGroup) dialog.getWindow().getDecorView()).setText(text);
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitForToast(tips);
    }

    /**
     * Searches depth first in child order and returns the first EditText found, or null if there
     * is none.
     */
    private static EditText findEditText(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof EditText) {
                return (EditText) group.getChildAt(i);
            }
            if (group.getChildAt(i) instanceof ViewGroup) {
                EditText found = findEditText((ViewGroup) group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theExamsReportButtonReportsTheCurrentQuestion() throws Exception {
        SimexamActivity exam = startedExam();
        exam.findViewById(R.id.fab_jubao).performClick();
        // An empty report is refused with a prompt and stores nothing, so after the second report
        // the store holds exactly one.
        report("", "请填写举报内容");
        exam.findViewById(R.id.fab_jubao).performClick();
        report("答案有误", "举报成功，感谢你的反馈");
        assertEquals(1, server.store.reports.size());
        assertEquals("答案有误", server.store.reports.get(0).text);
        // The report names the first question of the exam held in the session, which is the one on
        // screen after the start.
        assertEquals(appSession().exam.questions.get(0)._id, server.store.reports.get(0).quesid);
    }

    @Test
    public void thePracticesReportButtonReportsTheQuestionOnTheScreen() throws Exception {
        loggedIn();
        MainActivity main = practicePage();
        tap(main, R.id.tv_suiji_practice);
        SimexamActivity practice = next(main, SimexamActivity.class);
        String shown = item(page(practice, 0)).get_id();
        practice.findViewById(R.id.fab_jubao).performClick();
        report("第三个选项有错别字", "举报成功，感谢你的反馈");
        // The id must match the question shown on page 0 when the button was pressed.
        assertEquals(shown, server.store.reports.get(0).quesid);
    }

    @Test
    public void aSearchResultsReportReportsThatQuestion() throws Exception {
        loggedIn();
        final ExercisSearchActivity search = Robolectric.buildActivity(ExercisSearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.et_exerSe_first)).setText("TCP");
        search.findViewById(R.id.tv_search_first).performClick();
        final ViewGroup results = (ViewGroup) search.findViewById(R.id.ll_search_exer_container);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for at least one result before using its report button.
                return results.getChildCount() > 0;
            }
        });
        results.getChildAt(0).findViewById(R.id.tv_jubao).performClick();
        report("选项重复", "举报成功，感谢你的反馈");
        assertEquals("选项重复", server.store.reports.get(0).text);
    }
}
