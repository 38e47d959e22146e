/*
 * Steps through MainActivity's first-run guides: three overlays added one at a time to the main
 * view group, then two to the content view, with each tap on the top overlay replacing it by the
 * next. A second activity shows none of them, so the app remembers that they were seen.
 */
package com.norravo.yunxinet;

import android.view.ViewGroup;
import android.widget.TextView;

import com.norravo.yunxinet.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class FirstRunGuideTest extends AppHarness {

    /**
     * The guide overlay is the last child, drawn above the page's own view.
     */
    private static ViewGroup top(ViewGroup root) {
        return (ViewGroup) root.getChildAt(root.getChildCount() - 1);
    }

    @Test
    public void theGuidesShowOnceEachTapShowingTheNext() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup page = (ViewGroup) main.findViewById(R.id.main_viewgroup);
        ViewGroup content = (ViewGroup) main.findViewById(android.R.id.content);
        String[] onPage = {"点击右上角，分享给好友", "点击右上角搜索，查找习题", "点击左上角，打开侧边菜单"};
        for (String text : onPage) {
            // While a guide is showing, the parent holds its own child plus exactly one overlay.
            assertEquals(2, page.getChildCount());
            assertEquals(text, ((TextView) top(page).getChildAt(0)).getText().toString());
            top(page).performClick();
        }
        String[] onContent = {"在这里选择工种，开始模拟考试", "选好工种后，可以随机练习、错题练习"};
        for (String text : onContent) {
            assertEquals(2, content.getChildCount());
            assertEquals(text, ((TextView) top(content).getChildAt(0)).getText().toString());
            top(content).performClick();
        }
        assertEquals(1, page.getChildCount());
        assertEquals(1, content.getChildCount());

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(1, ((ViewGroup) again.findViewById(R.id.main_viewgroup)).getChildCount());
        assertEquals(1, ((ViewGroup) again.findViewById(android.R.id.content)).getChildCount());
    }
}
