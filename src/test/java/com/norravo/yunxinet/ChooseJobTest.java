/*
 * Checks the practice page's three chained spinners (category, job and direction) against the
 * server's store. Picking a category reloads the lists below it and refreshes the introduction
 * text and the keyword chips. chosen reads the label of a spinner's selected row, and chips joins
 * the labels in the keyword container. Tests that change the store do so before practicePage
 * builds the activity, so the first load already sees the change.
 */
package com.norravo.yunxinet;

import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.norravo.yunxinet.activity.MainActivity;

import org.junit.Test;

import java.util.concurrent.Callable;

import static com.norravo.yunxinet.ExamTest.practicePage;
import static com.norravo.yunxinet.ExamTest.tap;
import static com.norravo.yunxinet.ExamTest.text;
import static org.junit.Assert.assertEquals;

public class ChooseJobTest extends AppHarness {

    /**
     * Reads the coaname label of the row view the spinner shows as selected, so it reflects what
     * is on screen rather than the adapter item.
     */
    private static String chosen(MainActivity main, int spinner) {
        return text(((Spinner) main.findViewById(spinner)).getSelectedView(), R.id.coaname);
    }

    /**
     * Every chip is followed by ";", so chips "TCP/IP" and "路由交换" give "TCP/IP;路由交换;", and no
     * chips give an empty string.
     */
    private static String chips(MainActivity main) {
        ViewGroup chips = (ViewGroup) main.findViewById(R.id.keywords_container);
        String all = "";
        for (int i = 0; i < chips.getChildCount(); i++) {
            all += ((TextView) chips.getChildAt(i)).getText() + ";";
        }
        return all;
    }

    @Test
    public void eachChoiceLoadsTheNextListWithItsIntroductionAndKeywords() throws Exception {
        final MainActivity main = practicePage();
        // The category spinner holds three entries, matching the indices 1 and 2 selected in this
        // class.
        assertEquals(3, ((Spinner) main.findViewById(R.id.sp_cerpattern)).getCount());
        assertEquals("网络管理员", chosen(main, R.id.sp_jobpattern));
        assertEquals("网络基础", chosen(main, R.id.sp_job_do));
        assertEquals("  负责局域网的组建、维护和安全。", text(main, R.id.tv_jobintroduce));
        assertEquals("TCP/IP;路由交换;", chips(main));

        ((Spinner) main.findViewById(R.id.sp_cerpattern)).setSelection(1);
        // Selecting category 1 reloads the lists asynchronously, so the test waits for the
        // direction label to change before checking the job, introduction and chips.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "电气控制".equals(chosen(main, R.id.sp_job_do));
            }
        });
        assertEquals("维修电工", chosen(main, R.id.sp_jobpattern));
        assertEquals("  负责电气设备的安装、调试与维修。", text(main, R.id.tv_jobintroduce));
        assertEquals("电气控制;PLC;", chips(main));
    }

    @Test
    public void aCategoryWithoutKeywordsShowsItsJobsKeywords() throws Exception {
        // The second category's keyinfo is cleared, yet the chips still read "电气控制;PLC;", so the
        // keywords come from the job instead.
        server.store.categories.get(1).keyinfo = null;
        final MainActivity main = practicePage();
        ((Spinner) main.findViewById(R.id.sp_cerpattern)).setSelection(1);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "电气控制".equals(chosen(main, R.id.sp_job_do));
            }
        });
        assertEquals("电气控制;PLC;", chips(main));
    }

    @Test
    public void withAListMissingTheButtonsAskForACompleteChoice() throws Exception {
        // Removing job j3 leaves category 2 with an empty job list, which the wait below confirms
        // by a count of 0.
        server.store.jobs.remove(server.store.job("j3"));
        final MainActivity main = practicePage();
        ((Spinner) main.findViewById(R.id.sp_cerpattern)).setSelection(2);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((Spinner) main.findViewById(R.id.sp_jobpattern)).getCount() == 0;
            }
        });
        // Random practice without a complete choice ends in a toast instead of opening a new
        // screen.
        tap(main, R.id.tv_suiji_practice);
        assertEquals("请选择完整工种", toast());
    }
}
