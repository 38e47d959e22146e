package com.norravo.yunxinet.entity;

import java.io.Serializable;

/**
 * One topic collection; passed from AddTopicActivity to EditorActivity as an extra.
 */
public class TopicColl implements Serializable {
    private String _id;
    private String title;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
