/*
 * Runs mock exams and practice sessions from the practice page through SimexamActivity to
 * PaperEndActivity, against the server's store and the session the app holds with it. The static
 * helpers are shared with other test classes. practicePage and memberPracticePage wait until the
 * page's lists are loaded or the membership is known, and startedExam chains login, the practice
 * page and the exam start. page finds a question fragment once its view exists, and answer taps
 * options to give a right or wrong answer. Timer tests move the main looper's clock forward with
 * idleFor instead of waiting in real time.
 */
package com.norravo.yunxinet;

import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.norravo.yunxinet.activity.MainActivity;
import com.norravo.yunxinet.activity.PaperEndActivity;
import com.norravo.yunxinet.activity.SimexamActivity;
import com.norravo.yunxinet.entity.Papers;
import com.norravo.yunxinet.fragment.QuestoinItem;
import com.qq.e.ads.banner.BannerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ExamTest extends AppHarness {

    /** MainActivity with the practice page's three lists loaded. */
    static MainActivity practicePage() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The direction spinner is the last of the three lists to fill, so a non-empty
                // count means all three are loaded.
                return ((Spinner) main.findViewById(R.id.sp_job_do)).getCount() > 0;
            }
        });
        return main;
    }

    /** The practice page of a logged-in user given a running membership, once the app knows of it. */
    static MainActivity memberPracticePage(AppHarness test) throws Exception {
        // This must be set before practicePage builds the activity, because the membership is read
        // when the page loads.
        test.server.store.user(ICARD).memberEnd = Store.now() + Store.DAY_MS;
        final MainActivity main = practicePage();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The vip flag turning to 1 shows the app has read the membership; the default of
                // 0 means it has not yet.
                return main.getSharedPreferences("configuration", 0).getInt("vip", 0) == 1;
            }
        });
        return main;
    }

    /** A logged-in user's mock exam of the first category, job and direction, its first page shown. */
    static SimexamActivity startedExam() throws Exception {
        // Without loggedIn, starting the exam asks the user to log in instead, as
        // theMockExamAsksALoggedOutUserToLogIn shows.
        loggedIn();
        MainActivity main = practicePage();
        tap(main, R.id.startsimexam_button);
        SimexamActivity exam = next(main, SimexamActivity.class);
        page(exam, 0);
        return exam;
    }

    static void tap(MainActivity main, int id) {
        // Looking the id up below R.id.container limits the search to the page content shown
        // there.
        main.findViewById(R.id.container).findViewById(id).performClick();
    }

    /** The page of question index, once its view exists. */
    static QuestoinItem page(final SimexamActivity exam, final int index) throws Exception {
        // A one-element array lets the anonymous Callable pass its match back, since the locals it
        // captures must be final.
        final QuestoinItem[] found = new QuestoinItem[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Fragment f : exam.getSupportFragmentManager().getFragments()) {
                    // The ViewPager can hold several question fragments at once. The index
                    // argument picks the one wanted, and a null view means it has not been created
                    // yet.
                    if (f instanceof QuestoinItem && f.getArguments().getInt("index") == index && f.getView() != null) {
                        found[0] = (QuestoinItem) f;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    static Papers.QuesItem item(QuestoinItem page) {
        return (Papers.QuesItem) page.getArguments().getSerializable("item");
    }

    /** Answers a judge, single or multiple question, rightly or not, by tapping its options. */
    static void answer(QuestoinItem page, boolean right) {
        // Type "3" is multiple choice: each box whose letter is in the chosen set gets ticked. The
        // other types use a single group of radio-style options.
        Papers.QuesItem item = item(page);
        ViewGroup options = (ViewGroup) page.getView().findViewById(R.id.optoinrArea);
        if (item.getType().equals("3")) {
            // For a wrong answer, the letter set has the reference's length but shares no letter
            // with it.
            String letters = right ? item.getRefanswer() : wrongLetters(item.getRefanswer());
            // last option first: the answer is stored with its letters sorted ("CA" -> "AC")
            for (int i = options.getChildCount() - 1; i >= 0; i--) {
                CompoundButton box = (CompoundButton) options.getChildAt(i);
                if (letters.contains(box.getText().toString().substring(0, 1))) {
                    box.performClick();
                }
            }
            return;
        }
        // Judge and single-choice questions keep their options in a group that is the option
        // area's first child.
        ViewGroup group = (ViewGroup) options.getChildAt(0);
        for (int i = 0; i < group.getChildCount(); i++) {
            CompoundButton option = (CompoundButton) group.getChildAt(i);
            // A judge question (type "1") has no letter in its option text, so the first option
            // stands for "T" and the second for "F". Other types take the first character of the
            // option text.
            String letter = item.getType().equals("1") ? (i == 0 ? "T" : "F") : option.getText().toString().substring(0, 1);
            // When right is false, this taps the first option that differs from the reference
            // answer, so exactly one wrong option is chosen.
            if (letter.equals(item.getRefanswer()) == right) {
                option.performClick();
                return;
            }
        }
    }

    /**
     * Walks up from 'A' and keeps each letter absent from ref until the result has ref's length.
     * For "AC" it skips A, keeps B, skips C, keeps D and returns "BD".
     */
    private static String wrongLetters(String ref) {
        String wrong = "";
        for (char c = 'A'; wrong.length() < ref.length(); c++) {
            if (ref.indexOf(c) < 0) {
                wrong += c;
            }
        }
        return wrong;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(android.app.Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Reads the solid colour of a number cell, whose view id is 99000 plus the question index. The
     * test below expects 0xffe0f2f1 after a right answer and 0xfffce4ec after a wrong one.
     */
    static int fill(SimexamActivity exam, int index) {
        return ((GradientDrawable) exam.findViewById(99000 + index).getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void aMockExamRunsFromTheChoiceToTheServersSummary() throws Exception {
        final SimexamActivity exam = startedExam();
        QuestoinItem first = page(exam, 0);
        // The pattern rejects angle brackets, so no markup may remain in the question text after
        // the number prefix.
        assertTrue(text(first.getView(), R.id.questionArea), text(first.getView(), R.id.questionArea).matches("第1题  [^<>]+"));
        assertEquals("交卷", text(exam, R.id.submitPaper_button));
        assertEquals("判断题（判断下列各题对错，并选择正确答案，共4题，每小题2分。）", text(exam, R.id.questiontitle));
        // Cell 99000 + 12 is visible, so there are 13 question cells, matching the "3/13" counter
        // later.
        assertEquals(View.VISIBLE, exam.findViewById(99000 + 12).getVisibility());

        answer(first, true);
        assertEquals("恭喜你，继续保持。", text(first.getView(), R.id.tv_2));
        assertEquals("1", text(exam, R.id.checkCorrectCount));
        // Each answer is also sent to the server, so the test waits until answer 0 appears in the
        // session the app logged in with.
        final Store.Session session = appSession();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !session.exam.answers[0].isEmpty();
            }
        });

        ((ViewPager) exam.findViewById(R.id.quesitem)).setCurrentItem(4);
        assertEquals(0xffe0f2f1, fill(exam, 0));
        QuestoinItem single = page(exam, 4);
        assertEquals("单选题（下列选项中只有一项正确，选择正确的答案，共4题，每小题3分。）", text(exam, R.id.questiontitle));
        // A wrong single-choice answer gives the other feedback line, and further down cell 4
        // takes the wrong-answer colour.
        answer(single, false);
        assertEquals("不好意思，再接再厉。", text(single.getView(), R.id.tv_2));
        ((ViewPager) exam.findViewById(R.id.quesitem)).setCurrentItem(8);
        assertEquals(0xfffce4ec, fill(exam, 4));
        answer(page(exam, 8), true);
        assertEquals("2", text(exam, R.id.checkCorrectCount));
        assertEquals("1", text(exam, R.id.checkErrorCount));
        // Three answered out of thirteen questions: two right and one wrong.
        assertEquals("3/13", text(exam, R.id.numsbtntext));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both later answers must reach the server before handing in, because the summary
                // is built from what the server holds.
                return !session.exam.answers[8].isEmpty() && !session.exam.answers[4].isEmpty();
            }
        });

        exam.findViewById(R.id.submitPaper_button).performClick();
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        PaperEndActivity end = next(exam, PaperEndActivity.class);
        // For two right answers and one wrong answer, the summary shows 6 points.
        assertEquals("6分", text(end, R.id.tv_correct));
        String results = text(end, R.id.tv_results);
        assertTrue(results, results.contains("模拟得分：6") && results.contains("正确题量：2") && results.contains("错误题量：1"));
    }

    @Test
    public void aChoiceWithNoQuestionsShowsTheServersTips() throws Exception {
        loggedIn();
        final MainActivity main = practicePage();
        ((Spinner) main.findViewById(R.id.sp_cerpattern)).setSelection(2);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Spinner direc = (Spinner) main.findViewById(R.id.sp_job_do);
                return direc.getCount() == 1 && direc.getSelectedItemPosition() == 0
                        && ((TextView) direc.getSelectedView().findViewById(R.id.coaname)).getText().toString().equals("安全管理");
            }
        });
        tap(main, R.id.startsimexam_button);
        // The toast comes after the start request is answered, so the test waits for it instead of
        // reading it at once.
        waitForToast("该工种暂无试题");
    }

    @Test
    public void theMockExamAsksALoggedOutUserToLogIn() throws Exception {
        MainActivity main = practicePage();
        tap(main, R.id.startsimexam_button);
        assertEquals("登录后才有此功能，是否前往登录？", text(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
    }

    @Test
    public void nonMembersGetTheBannerPlaceWhereTheAdStandInAnswersNoAd() throws Exception {
        MainActivity main = practicePage();
        tap(main, R.id.tv_suiji_practice);
        SimexamActivity practice = next(main, SimexamActivity.class);
        page(practice, 0);
        ViewGroup banner = (ViewGroup) practice.findViewById(R.id.fl_bannerad_container);
        assertTrue(banner.getChildAt(0) instanceof BannerView);
        // The container holds a banner view but stays invisible because no ad is delivered, while
        // the question title stays visible.
        assertEquals(View.INVISIBLE, banner.getVisibility());
        assertEquals(View.VISIBLE, practice.findViewById(R.id.questiontitle).getVisibility());

        // The same test then logs in with a running membership, and the member's practice screen
        // adds no banner view at all.
        loggedIn();
        MainActivity member = memberPracticePage(this);
        tap(member, R.id.tv_suiji_practice);
        SimexamActivity memberPractice = next(member, SimexamActivity.class);
        page(memberPractice, 0);
        assertEquals(0, ((ViewGroup) memberPractice.findViewById(R.id.fl_bannerad_container)).getChildCount());
    }

    @Test
    public void aQuestionsTextBetweenTwoPicturesIsKept() throws Exception {
        for (Store.Question q : server.store.questions) {
            // Every question gets two image tags with text between them as a prefix, to check that
            // dropping the pictures keeps that text.
            q.ques = "<img src=\"/upload/ques/topology.png\">图与<img src=\"/upload/ques/router.png\">" + q.ques;
        }
        SimexamActivity exam = startedExam();
        assertTrue(text(page(exam, 0).getView(), R.id.questionArea), text(page(exam, 0).getView(), R.id.questionArea).startsWith("第1题  图与"));
    }

    @Test
    public void aClosedExamsTimerStops() throws Exception {
        loggedIn();
        final MainActivity main = practicePage();
        tap(main, R.id.startsimexam_button);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for the intent the start button produces instead of calling next, so the
                // exam can be built with its own controller.
                return shadowOf(main).peekNextStartedActivity() != null;
            }
        });
        // Having its own ActivityController lets the test pause, stop and destroy the exam before
        // moving the clock.
        ActivityController<SimexamActivity> exam = Robolectric.buildActivity(SimexamActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        page(exam.get(), 0);
        exam.pause().stop().destroy();
        String timer = text(exam.get(), R.id.timer_text);
        // Ten seconds on the main looper would change the remaining-time text if the timer kept
        // running after destroy.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(timer, text(exam.get(), R.id.timer_text));
    }

    @Test
    public void theTimerAtZeroHandsThePaperIn() throws Exception {
        SimexamActivity exam = startedExam();
        // After 50 minutes the timer still shows minutes and seconds and no activity has started,
        // so the time limit is longer than that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(50));
        assertTrue(text(exam, R.id.timer_text), text(exam, R.id.timer_text).matches("剩余 \\d+分钟\\d+秒"));
        assertTrue(shadowOf(exam).getNextStartedActivity() == null);
        // Fifteen more minutes pass the limit, and since nothing was answered the paper is handed
        // in with 0 points.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        PaperEndActivity end = next(exam, PaperEndActivity.class);
        assertEquals("0分", text(end, R.id.tv_correct));
    }
}
