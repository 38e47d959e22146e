package com.norravo.yunxinet.entity;

import java.util.List;

/**
 * One news or notice item. isNew is not part of the reply: the list screen sets it for unread
 * notices.
 */
public class NoticeAndNews {
    private String _id;
    private String title;
    private String createtime;
    private String cont;
    private List<String> post;
    private transient boolean isNew;

    public String get_id() {
        return _id;
    }

    public String getTitle() {
        return title;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getCont() {
        return cont;
    }

    public List<String> getPost() {
        return post;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }
}
