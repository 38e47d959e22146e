/*
 * Exercises the question search screen against the server's store: the daily search allowance
 * counting down, the empty-keyword check, results with their answers, the highlighted keyword and
 * pictures, the no-result tips and the exhausted allowance. Each search is confirmed by waiting
 * for the remaining-count label, which changes only once the server has answered, so the results
 * container is read after that.
 */
package com.norravo.yunxinet;

import android.support.design.widget.NavigationView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norravo.yunxinet.activity.ExercisSearchActivity;
import com.norravo.yunxinet.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubserver.Store;

import static com.norravo.yunxinet.ExamTest.text;
import static org.junit.Assert.assertEquals;

public class ExerciseSearchTest extends AppHarness {

    /**
     * The toast shadow is reset first, so waitForToast cannot match the same tips left over from
     * an earlier search.
     */
    static void searchFor(ExercisSearchActivity search, String key, final String tips) throws Exception {
        ShadowToast.reset();
        ((EditText) search.findViewById(R.id.et_search)).setText(key);
        search.findViewById(R.id.tv_search).performClick();
        waitForToast(tips);
    }

    @Test
    public void aKeywordListsTheQuestionsWithTheirAnswersAndTheKeywordMarked() throws Exception {
        loggedIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_exersearch, 0);
        // Both the drawer item and the toolbar search icon lead to ExercisSearchActivity, and the
        // test works on the screen opened second.
        next(main, ExercisSearchActivity.class);
        main.findViewById(R.id.iv_exer_search).performClick();
        final ExercisSearchActivity search = next(main, ExercisSearchActivity.class);
        waitForText(search, R.id.tv, "今天剩余的搜索次数：5");

        // An empty keyword is refused with a toast and uses no search, since the first real search
        // brings the count from 5 to 4.
        search.findViewById(R.id.tv_search_first).performClick();
        assertEquals("请输入关键字", toast());

        ((EditText) search.findViewById(R.id.et_exerSe_first)).setText("TCP");
        search.findViewById(R.id.tv_search_first).performClick();
        final ViewGroup results = (ViewGroup) search.findViewById(R.id.ll_search_exer_container);
        waitForText(search, R.id.tv, "今天剩余的搜索次数：4");
        assertEquals(View.VISIBLE, search.findViewById(R.id.rl_toolbar_con).getVisibility());
        assertEquals(3, results.getChildCount());
        assertEquals("正确答案：" + server.store.question("q101").refanswer, text(results.getChildAt(0), R.id.tv_answer));
        Spanned title = (Spanned) ((TextView) results.getChildAt(0).findViewById(R.id.tvtitle)).getText();
        // The title's first colour span covers exactly the keyword and is drawn in 0xffef5350.
        ForegroundColorSpan mark = title.getSpans(0, title.length(), ForegroundColorSpan.class)[0];
        assertEquals("TCP", title.subSequence(title.getSpanStart(mark), title.getSpanEnd(mark)).toString());
        assertEquals(0xffef5350, mark.getForegroundColor());

        ((EditText) search.findViewById(R.id.et_search)).setText("拓扑");
        search.findViewById(R.id.tv_search).performClick();
        waitForText(search, R.id.tv, "今天剩余的搜索次数：3");
        assertEquals(1, results.getChildCount());
        ViewGroup pictures = (ViewGroup) results.getChildAt(0).findViewById(R.id.ll_ivcontainer);
        assertEquals(View.VISIBLE, pictures.getVisibility());
        assertEquals(1, pictures.getChildCount());
        // The title is trimmed before comparing, so whitespace around it in the view does not
        // matter.
        assertEquals("1、(单选)下图所示的网络拓扑属于哪种结构？", text(results.getChildAt(0), R.id.tvtitle).trim());

        // This search finds nothing but still uses a search, which is why the next label reads 1
        // rather than 2.
        searchFor(search, "没有这样的题", "暂时没有相关的习题");

        // With a null reference answer, the answer line shows "未作答" after its prefix.
        server.store.question("q101").refanswer = null;
        ((EditText) search.findViewById(R.id.et_search)).setText("TCP");
        search.findViewById(R.id.tv_search).performClick();
        waitForText(search, R.id.tv, "今天剩余的搜索次数：1");
        assertEquals("正确答案：未作答", text(results.getChildAt(0), R.id.tv_answer));

        Store.User user = server.store.user(ICARD);
        // Setting the user's count to the daily limit makes the next search refused, with a toast
        // and the label switched to the exhausted message.
        user.searchCount = Store.SEARCHES_PER_DAY;
        searchFor(search, "TCP", "今天的搜索次数已经用完了，请明天再试");
        waitForText(search, R.id.tv, "今天的搜索次数已经用完了，请明天再试！");
    }
}
