package com.norravo.yunxinet.entity;

/**
 * One interest of the interest grid; isselect is toggled by the user before it is sent back.
 */
public class Intereset {
    private String _id;
    private String title;
    private boolean isselect;

    public String get_id() {
        return _id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isselect() {
        return isselect;
    }

    public void setIsselect(boolean isselect) {
        this.isselect = isselect;
    }
}
