/*
 * Drives the news and notice screens from the main drawer and checks what the app shows and what
 * the server's store records. open() fires a drawer menu item and returns the list screen it
 * starts. mainWithNoticeCount() builds a fresh main screen and waits until the drawer's third item
 * shows a given title, which is how the unread notice count is read. newest() picks the item each
 * test expects in the first row and in the opened content.
 */
package com.norravo.yunxinet;

import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.norravo.yunxinet.activity.MainActivity;
import com.norravo.yunxinet.activity.NewsAndNoticeContentActivity;
import com.norravo.yunxinet.activity.NoticesAndNewsActivity;
import com.norravo.yunxinet.view.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import stubserver.Store;

import static com.norravo.yunxinet.ExamTest.text;
import static com.norravo.yunxinet.PapersTest.waitForRows;
import static org.junit.Assert.assertEquals;

public class NewsNoticesTest extends AppHarness {

    private static NoticesAndNewsActivity open(MainActivity main, int item) throws Exception {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return next(main, NoticesAndNewsActivity.class);
    }

    private static MainActivity mainWithNoticeCount(final String title) throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Index 2 is the notice item, and its title carries the unread count, for example
                // 12 in the first call.
                return ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().getItem(2).getTitle().toString().equals(title);
            }
        });
        return main;
    }

    /**
     * Only a strictly greater createtime replaces the current pick, so on a tie the earlier
     * element is kept; an empty list throws from get(0).
     */
    private static Store.Notice newest(java.util.List<Store.Notice> all) {
        Store.Notice newest = all.get(0);
        for (Store.Notice n : all) {
            if (n.createtime.compareTo(newest.createtime) > 0) {
                newest = n;
            }
        }
        return newest;
    }

    @Test
    public void newsListsPageOnAndOpenTheirContent() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NoticesAndNewsActivity news = open(main, R.id.nav_news);
        assertEquals("新闻", news.getSupportActionBar().getTitle().toString());
        XListView list = (XListView) news.findViewById(R.id.xlv_notice);
        // Ten rows means an adapter count of 12, because the header and the load-more footer are
        // counted too.
        waitForRows(list, 10);
        list.layout(0, 0, 320, 480);
        ListAdapter adapter = list.getAdapter();
        // The footer is the last adapter position, and its first child is the load-more text.
        TextView more = (TextView) ((LinearLayout) adapter.getView(adapter.getCount() - 1, null, list)).getChildAt(0);
        // With the server down the next page fails, so the app must toast an error and leave the
        // footer label unchanged. After the restart the same footer loads two more rows.
        server.stop();
        more.performClick();
        waitForToast("数据错误,请稍后再试");
        assertEquals("加载更多", more.getText().toString());
        startServer();
        more.performClick();
        waitForRows(list, 12);

        View row = adapter.getView(1, null, list);
        assertEquals(newest(server.store.news).title, text(row, R.id.tv_item_newsnotice));
        list.performItemClick(row, 1, 0);
        NewsAndNoticeContentActivity content = next(news, NewsAndNoticeContentActivity.class);
        assertEquals("新闻", content.getSupportActionBar().getTitle().toString());
        String expected = android.text.Html.fromHtml(newest(server.store.news).cont).toString().trim();
        // Html.fromHtml puts U+FFFC where an img tag stood, so those marks are dropped before
        // comparing with the stored HTML rendered the same way.
        assertEquals(expected, text(content, R.id.tv_content).replace("\uFFFC", "").trim());
    }

    @Test
    public void openingAnUnreadNoticeClearsItsMarkAndTheDrawersCountGoesDown() throws Exception {
        MainActivity main = mainWithNoticeCount("公告（12）");
        NoticesAndNewsActivity notices = open(main, R.id.nav_notice);
        assertEquals("公告", notices.getSupportActionBar().getTitle().toString());
        XListView list = (XListView) notices.findViewById(R.id.xlv_notice);
        waitForRows(list, 10);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_new).getVisibility());

        list.performItemClick(row, 1, 0);
        // The new-mark must be gone as soon as the row is clicked, checked on a freshly bound view
        // at position 1, the first data row.
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.iv_new).getVisibility());
        NewsAndNoticeContentActivity content = next(notices, NewsAndNoticeContentActivity.class);
        assertEquals("公告", content.getSupportActionBar().getTitle().toString());
        final Store.Notice opened = newest(server.store.notices);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The server must count exactly one click, and the session must list the notice as
                // read.
                return opened.clicks == 1 && appSession().readNotices().contains(opened._id);
            }
        });
        // A new main screen must show the count one lower, from 12 down to 11.
        mainWithNoticeCount("公告（11）");
    }
}
