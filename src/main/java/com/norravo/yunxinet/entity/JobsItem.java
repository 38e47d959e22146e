/*
 * Holds one direction entry with an identifier, a direction name, an introduction and a list of
 * key strings. It can be built empty and filled through the setters, or built in one step with the
 * four-argument constructor.
 */
package com.norravo.yunxinet.entity;

import java.util.List;

public class JobsItem {
    private String _id;
    private String dirname;
    private String introduce;
    private List<String> keyinfo;

    public JobsItem() {
    }

    /**
     * Takes its arguments in field order, and the first argument fills the underscore-prefixed
     * identifier field.
     */
    public JobsItem(String id,String dirname,String introduce,List<String> keyinfo){
        this._id = id;
        this.dirname = dirname;
        this.introduce = introduce;
        this.keyinfo = keyinfo;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getDirname() {
        return dirname;
    }

    public void setDirname(String dirname) {
        this.dirname = dirname;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public List<String> getKeyinfo() {
        return keyinfo;
    }

    public void setKeyinfo(List<String> keyinfo) {
        this.keyinfo = keyinfo;
    }
}
