/*
 * Holds one category record as four mutable properties: an identifier, a type name, an
 * introduction text and a list of key strings. Each property has a plain getter and setter and
 * nothing is checked.
 */
package com.norravo.yunxinet.entity;

import java.util.List;

public class CerCategory {
    private String _id;
    private String introduce;
    private List<String> keyinfo;
    private String typename;

    public String getTypename() {
        return typename;
    }

    public void setTypename(String typename) {
        this.typename = typename;
    }

    /**
     * Returns the stored list itself rather than a copy, so a caller that edits it changes this
     * object too.
     */
    public List<String> getKeyinfo() {
        return keyinfo;
    }

    public void setKeyinfo(List<String> keyinfo) {
        this.keyinfo = keyinfo;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }
}
