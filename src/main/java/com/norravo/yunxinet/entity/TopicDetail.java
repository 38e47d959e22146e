package com.norravo.yunxinet.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One topic page: the topic itself, and in User the user who wrote it.
 */
public class TopicDetail {
    private String title;
    private String content;
    private String addtime;
    private int clickcount;
    private List<String> tag;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getAddtime() {
        return addtime;
    }

    public int getClickcount() {
        return clickcount;
    }

    public List<String> getTag() {
        return tag;
    }

    public static class User implements Serializable {
    }
}
