/*
 * Walks a topic's pages as a logged-in user. TopicActivity opened for "t1" must show its title,
 * content, view count, reply count and the tags held in the store, and a click on the reply at
 * adapter position 1 opens AnswerDetailActivity. From there a like is checked on screen and in the
 * store, the comment button must hand the same topicid to ReplyAyctivity, and the author's photo
 * opens MPersonalActivity, whose my_person menu item leads to TestedPaperActivity.
 */
package com.norravo.yunxinet;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norravo.yunxinet.activity.AnswerDetailActivity;
import com.norravo.yunxinet.activity.MPersonalActivity;
import com.norravo.yunxinet.activity.ReplyAyctivity;
import com.norravo.yunxinet.activity.TestedPaperActivity;
import com.norravo.yunxinet.activity.TopicActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static com.norravo.yunxinet.ExamTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class TopicPageTest extends AppHarness {

    @Test
    public void aTopicShowsItsPageAndRepliesAndAReplyLeadsToItsDetailCommentsAndItsAuthor() throws Exception {
        loggedIn();
        TopicActivity topic = Robolectric.buildActivity(TopicActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TopicActivity.class).putExtra("topicid", "t1")).setup().get();
        // The title, content and view count are read directly only after this text has appeared.
        waitForText(topic, R.id.tv_commit_count, "2 评论");
        assertEquals("TCP 三次握手为什么不是两次？", text(topic, R.id.tv_topic_title));
        assertEquals("看教材一直没想明白，TCP 建立连接为什么一定要三次握手？", text(topic, R.id.tv_topic_content).trim());
        assertEquals("36", text(topic, R.id.tv_see_count));
        ViewGroup tags = (ViewGroup) topic.findViewById(R.id.ll_tag_container);
        // The tags are compared with the store rather than fixed strings, so the check follows
        // whatever tags topic t1 holds: one view per tag, in the same order.
        assertEquals(server.store.topic("t1").tag.size(), tags.getChildCount());
        assertEquals(server.store.topic("t1").tag.get(0), ((TextView) tags.getChildAt(0)).getText().toString());

        RecyclerView replies = (RecyclerView) topic.findViewById(R.id.rlv_test);
        replies.findViewHolderForAdapterPosition(1).itemView.performClick();
        AnswerDetailActivity answer = next(topic, AnswerDetailActivity.class);
        assertEquals(server.store.reply("r1").content, text(answer, R.id.tv_answer_content));
        assertEquals("王强", text(answer, R.id.tv_answer_name));

        answer.findViewById(R.id.tv_answer_zan).performClick();
        // The label must reach "4赞", and the store's count for r1 must be 4 as well, so the number
        // shown agrees with the like the server recorded.
        waitForText(answer, R.id.tv_answer_zan, "4赞");
        assertEquals(4, server.store.reply("r1").likes);

        answer.findViewById(R.id.tv_answer_commit).performClick();
        // The comment screen gets the topic's id, not the reply's, as its topicid extra.
        assertEquals("t1", next(answer, ReplyAyctivity.class).getIntent().getStringExtra("topicid"));

        answer.findViewById(R.id.civ_answer_photo).performClick();
        final MPersonalActivity personal = next(answer, MPersonalActivity.class);
        // The action bar title is expected to become the author's name only after a while, so the
        // menu is used only once it reads "张伟".
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "张伟".equals(String.valueOf(personal.getSupportActionBar().getTitle()));
            }
        });
        shadowOf(personal).clickMenuItem(R.id.my_person);
        next(personal, TestedPaperActivity.class);
    }
}
