/*
 * Drives MainActivity's second pager page. There, IntersetFragment lists four interests, and once
 * one is chosen and confirmed, TopicFragment lists matching topics in an XListView. The static
 * helpers build on each other: topicPage switches the pager and finds the fragment that has a
 * view, interests waits for the grid's four entries, and chooseNetworking selects and confirms the
 * first entry and waits for two topic rows. The tests cover storing the choice, rebuilding the
 * page, a reply that arrives after the page is gone, a failed request, writing a topic through
 * AddTopicActivity and EditorActivity, and searching topics.
 */
package com.norravo.yunxinet;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.norravo.yunxinet.activity.AddTopicActivity;
import com.norravo.yunxinet.activity.EditorActivity;
import com.norravo.yunxinet.activity.MainActivity;
import com.norravo.yunxinet.activity.SearchActivity;
import com.norravo.yunxinet.activity.TopicActivity;
import com.norravo.yunxinet.fragment.IntersetFragment;
import com.norravo.yunxinet.fragment.TopicFragment;
import com.norravo.yunxinet.view.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.concurrent.Callable;

import static com.norravo.yunxinet.ExamTest.text;
import static com.norravo.yunxinet.PapersTest.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TopicTest extends AppHarness {

    /** MainActivity turned to its second page, the interests or topic fragment shown there. */
    static <T extends Fragment> T topicPage(final MainActivity main, final Class<T> type) throws Exception {
        ((ViewPager) main.findViewById(R.id.container)).setCurrentItem(1);
        // A one-element array lets the anonymous Callable hand the fragment back out, since it can
        // only capture effectively final locals.
        final Fragment[] found = new Fragment[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Every fragment is scanned, so when several of the requested type have a view,
                // the last one in the manager's list is kept. A fragment without a view is skipped
                // because nothing can be looked up in it yet.
                for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                    if (type.isInstance(f) && f.getView() != null) {
                        found[0] = f;
                    }
                }
                return found[0] != null;
            }
        });
        return type.cast(found[0]);
    }

    static GridView interests(MainActivity main) throws Exception {
        // The wait passes only at exactly four entries, so a grid that lists the interests twice,
        // or not at all, keeps it from succeeding.
        final GridView grid = (GridView) topicPage(main, IntersetFragment.class).getView().findViewById(R.id.gv_interset);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter().getCount() == 4;
            }
        });
        return grid;
    }

    /** Chooses the first interest and confirms: the topic list takes the page. */
    static XListView chooseNetworking(MainActivity main) throws Exception {
        GridView grid = interests(main);
        // getView builds a fresh row for position 0 from the adapter, so its check mark reflects
        // the adapter's current state rather than a view on screen.
        View first = grid.getAdapter().getView(0, null, grid);
        assertEquals("网络技术", text(first, R.id.tv_item_intereset));
        assertEquals(View.GONE, first.findViewById(R.id.iv_item_checked).getVisibility());
        // The item click must flip the check mark from GONE to VISIBLE, which a newly built row
        // for the same position then shows.
        grid.performItemClick(first, 0, 0);
        assertEquals(View.VISIBLE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_item_checked).getVisibility());
        // tv_getinterset confirms the choice. After that the page must hold a TopicFragment whose
        // list reaches two rows.
        topicPage(main, IntersetFragment.class).getView().findViewById(R.id.tv_getinterset).performClick();
        XListView list = (XListView) topicPage(main, TopicFragment.class).getView().findViewById(R.id.xlv_topic);
        waitForRows(list, 2);
        return list;
    }

    @Test
    public void chosenInterestsAreStoredAndTheirTopicsListedAndLoadedAgain() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        XListView list = chooseNetworking(main);
        // The session must hold exactly one interest, "i1", the id behind the first grid entry.
        assertEquals(Arrays.asList("i1"), appSession().interests());
        ListAdapter adapter = list.getAdapter();
        // Either networking title is accepted at position 1, so the check does not depend on the
        // order of the two topics.
        View row = adapter.getView(1, null, list);
        assertTrue(text(row, R.id.tv_item_topic_title).equals("TCP 三次握手为什么不是两次？") || text(row, R.id.tv_item_topic_title).equals("子网划分怎么快速计算？"));
        assertTrue(text(row, R.id.tv_item_topic_content).startsWith("关键字:"));
        assertTrue(text(row, R.id.tv_item_topic_zan).endsWith("点赞"));
        assertTrue(text(row, R.id.tv_commit_count).endsWith("评论"));

        ((LinearLayout) adapter.getView(adapter.getCount() - 1, null, list)).getChildAt(0).performClick();
        waitForRows(list, 4);
        list.performItemClick(row, 1, 0);
        next(main, TopicActivity.class);
    }

    @Test
    public void theInterestsAreListedOnceWhenTheirPageIsMadeAgain() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        interests(main);
        IntersetFragment page = topicPage(main, IntersetFragment.class);
        // Detaching and reattaching the fragment with commitNow destroys and rebuilds its view.
        // The rebuilt grid must still list four entries, not a second copy added to the first.
        main.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        settle();
        assertEquals(4, interests(main).getAdapter().getCount());
    }

    @Test
    public void anInterestChoiceAnsweredAfterThePageIsGoneIsKept() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = interests(main);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        IntersetFragment page = topicPage(main, IntersetFragment.class);
        page.getView().findViewById(R.id.tv_getinterset).performClick();
        // The fragment is removed right after the confirm click, and the session must still end up
        // with "i1". A choice whose answer comes back after its page is gone is therefore kept.
        main.getSupportFragmentManager().beginTransaction().remove(page).commitNow();
        settle();
        assertEquals(Arrays.asList("i1"), appSession().interests());
    }

    @Test
    public void aFailedInterestChoiceShowsItsToast() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        interests(main);
        // The server is stopped only after the grid has loaded, so it is the confirm request that
        // fails and must bring the connection-error toast.
        server.stop();
        topicPage(main, IntersetFragment.class).getView().findViewById(R.id.tv_getinterset).performClick();
        waitForToast("连接错误，请稍后重试");
    }

    @Test
    public void aNewTopicIsWrittenInAChosenCollectionAndThenListedAndFound() throws Exception {
        loggedIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        XListView topics = chooseNetworking(main);
        topicPage(main, TopicFragment.class).getView().findViewById(R.id.fab).performClick();
        final AddTopicActivity add = next(main, AddTopicActivity.class);
        add.findViewById(R.id.tv_next).performClick();
        // Pressing next before a collection has been chosen must be refused with this toast.
        assertEquals("请选择一个您感兴趣的话题", toast());

        final ListView results = (ListView) add.findViewById(R.id.lv_search);
        ((SearchView) add.findViewById(R.id.searchview)).setQuery("没有这个话题集", false);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return results.getAdapter().getCount() == 1 && text(results.getAdapter().getView(0, null, results), R.id.coaname).equals("暂时没有相关话题");
            }
        });
        ((SearchView) add.findViewById(R.id.searchview)).setQuery("网", false);
        ((SearchView) add.findViewById(R.id.searchview)).setQuery("网络", false);
        results.layout(0, 0, 320, 480);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return results.getAdapter().getCount() == 1 && text(results.getAdapter().getView(0, null, results), R.id.coaname).equals("网络协议讨论");
            }
        });
        // settle lets any late answer arrive, and the list must still hold exactly one row
        // afterwards.
        settle();
        assertEquals(1, results.getAdapter().getCount());
        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
        // Choosing the result fills et_2 with the collection's title.
        assertEquals("网络协议讨论", text(add, R.id.et_2));
        add.findViewById(R.id.tv_next).performClick();

        final EditorActivity editor = next(add, EditorActivity.class);
        editor.findViewById(R.id.tv_publish).performClick();
        // Publishing with an empty title and content is refused with this toast.
        assertEquals("请输入标题和内容", toast());
        ((EditText) editor.findViewById(R.id.et_title)).setText("路由器和交换机的区别");
        ((EditText) editor.findViewById(R.id.et_content)).setText("路由器工作在网络层 & 交换机在数据链路层？");
        editor.findViewById(R.id.tv_publish).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The editor is expected to finish once publishing has succeeded. Only then are
                // the toast and the store checked.
                return editor.isFinishing();
            }
        });
        assertEquals("发布成功", toast());
        // The new topic is the store's last, and its collid must be k1, the collection chosen from
        // the search.
        stubserver.Store.Topic added = server.store.topics.get(server.store.topics.size() - 1);
        assertEquals("路由器工作在网络层 & 交换机在数据链路层？", added.content);
        assertEquals("k1", added.collid);
        // Clearing the new topic's tags in the store makes its row one with no keywords. The
        // recycling check below needs such a row to catch a reused view that keeps another row's
        // keywords.
        added.tag.clear();

        ListAdapter rows = topics.getAdapter();
        ((LinearLayout) rows.getView(rows.getCount() - 1, null, topics)).getChildAt(0).performClick();
        // Loading more brings the list to five rows, and the new title must appear among rows 3 to
        // 5.
        waitForRows(topics, 5);
        String listed = "";
        for (int i = 3; i <= 5; i++) {
            listed += text(rows.getView(i, null, topics), R.id.tv_item_topic_title) + ";";
        }
        assertTrue(listed, listed.contains("路由器和交换机的区别;"));
        // Each row built fresh must show the same content text as the same row built into the view
        // of any row j, 5 × 5 = 25 pairs. A row that left a reused view's keywords in place would
        // fail here.
        for (int i = 1; i <= 5; i++) {
            for (int j = 1; j <= 5; j++) {
                assertEquals(text(rows.getView(i, null, topics), R.id.tv_item_topic_content), text(rows.getView(i, rows.getView(j, null, topics), topics), R.id.tv_item_topic_content));
            }
        }
        // SearchActivity is built on its own, and a word from the new title must find that topic
        // at position 1.
        final SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.et_topic_key)).setText("路由器");
        search.findViewById(R.id.tv_topic_search).performClick();
        final XListView found = (XListView) search.findViewById(R.id.xlv_search);
        waitForRows(found, 1);
        assertEquals("路由器和交换机的区别", text(found.getAdapter().getView(1, null, found), R.id.tv_item_topic_title));
    }

    @Test
    public void theTopicPagesSearchButtonFindsTopicsByWordAndOpensThem() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The search button sits on the topic page, so that page is made before the click.
        topicPage(main, IntersetFragment.class);
        main.findViewById(R.id.iv_topic_search).performClick();
        SearchActivity search = next(main, SearchActivity.class);
        search.findViewById(R.id.tv_topic_search).performClick();
        // An empty key is refused with this toast.
        assertEquals("请输入关键字", toast());
        ((EditText) search.findViewById(R.id.et_topic_key)).setText("PLC");
        search.findViewById(R.id.tv_topic_search).performClick();
        XListView found = (XListView) search.findViewById(R.id.xlv_search);
        waitForRows(found, 1);
        View row = found.getAdapter().getView(1, null, found);
        assertEquals("PLC 梯形图入门有什么好的资料？", text(row, R.id.tv_item_topic_title));
        found.performItemClick(row, 1, 0);
        TopicActivity topic = next(search, TopicActivity.class);
        // Opening the result must pass its id, t2, as the topicid extra.
        assertEquals("t2", topic.getIntent().getStringExtra("topicid"));
    }
}
