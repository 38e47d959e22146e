/*
 * Holds one topic's id, title, tags, like count and reply count; SearchActivity fills it with
 * Gson, which matches the JSON keys to these field names.
 */
package com.norravo.yunxinet.entity;

import java.util.List;

/**
 * One topic row of the topic list.
 */
public class Topic {
    private String _id;
    private String title;
    private List<String> tag;
    private int likes;
    private int replycount;

    public String get_id() {
        return _id;
    }

    public String getTitle() {
        return title;
    }

    public List<String> getTag() {
        return tag;
    }

    public int getLikes() {
        return likes;
    }

    public int getReplycount() {
        return replycount;
    }
}
