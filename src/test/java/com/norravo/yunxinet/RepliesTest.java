/*
 * Tests the replies under one topic: listing the existing replies, sending a reply, sending a
 * reply to a user, and liking a reply only once. send() fills and sends the reply box and then
 * waits for the success toast. It resets toasts first, so an earlier toast can't satisfy the wait.
 */
package com.norravo.yunxinet;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.norravo.yunxinet.activity.ReplyAyctivity;
import com.norravo.yunxinet.view.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static com.norravo.yunxinet.ExamTest.text;
import static com.norravo.yunxinet.PapersTest.waitForRows;
import static org.junit.Assert.assertEquals;

public class RepliesTest extends AppHarness {

    private static void send(ReplyAyctivity reply, String text) throws Exception {
        ShadowToast.reset();
        ((EditText) reply.findViewById(R.id.et_reply)).setText(text);
        reply.findViewById(R.id.iv_send).performClick();
        waitForToast("评论成功");
    }

    @Test
    public void repliesAreListedSentAnsweredToAUserAndLikedOnce() throws Exception {
        loggedIn();
        ReplyAyctivity reply = Robolectric.buildActivity(ReplyAyctivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReplyAyctivity.class).putExtra("topicid", "t1")).setup().get();
        XListView list = (XListView) reply.findViewById(R.id.xlv_reply);
        // The two replies the store holds for topic t1 give an adapter count of 4, including
        // header and footer.
        waitForRows(list, 2);
        list.layout(0, 0, 320, 480);
        ListAdapter rows = list.getAdapter();
        assertEquals("王强 评论：", text(rows.getView(1, null, list), R.id.tv_item_reply_username));
        assertEquals("刘洋 回复 王强:", text(rows.getView(2, null, list), R.id.tv_item_reply_username));

        send(reply, "同问 100%");
        waitForRows(list, 3);
        assertEquals("同问 100%", server.store.replies.get(server.store.replies.size() - 1).content);

        // The reply button on row 1 addresses the next message to that row's author, so the
        // message is listed as a reply to them.
        rows.getView(1, null, list).findViewById(R.id.tv_item_topic_reply).performClick();
        send(reply, "谢谢");
        waitForRows(list, 4);
        String users = "";
        for (int i = 1; i <= 4; i++) {
            users += text(rows.getView(i, null, list), R.id.tv_item_reply_username) + ";";
        }
        // The order of the new rows isn't checked; the test only needs the user's plain comment
        // and the reply to both appear.
        assertEquals(true, users.contains("张伟 评论：;") && users.contains("张伟 回复 王强:;"));

        View first = rows.getView(1, null, list);
        first.findViewById(R.id.tv_item_topic_zan).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.store.reply("r1").likes == 4;
            }
        });
        // Waits for the list to rebind after the like, so the counter shows the stored value.
        settle();
        assertEquals("4", text(rows.getView(1, null, list), R.id.tv_item_topic_zan));
        rows.getView(1, null, list).findViewById(R.id.tv_item_topic_zan).performClick();
        // A second like is refused with a toast, and the stored count stays at 4.
        waitForToast("你已经点过赞了");
        assertEquals(4, server.store.reply("r1").likes);
    }
}
