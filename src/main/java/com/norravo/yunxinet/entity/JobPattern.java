/*
 * Holds one job pattern record: an identifier, a job name, an introduction, and three string lists
 * for key info, directions and types. Each property has a plain getter and setter, and nothing is
 * validated or given a default, so any field never set stays null.
 */
package com.norravo.yunxinet.entity;

import java.util.List;

public class JobPattern {

    private String _id;
    private String introduce;
    private String jobsname;
    private List<String> keyinfo;
    private List<String> directionlist;
    private List<String> typelist;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getJobsname() {
        return jobsname;
    }

    public void setJobsname(String jobsname) {
        this.jobsname = jobsname;
    }

    public List<String> getKeyinfo() {
        return keyinfo;
    }

    public void setKeyinfo(List<String> keyinfo) {
        this.keyinfo = keyinfo;
    }

    public List<String> getDirectionlist() {
        return directionlist;
    }

    /**
     * Keeps the caller's list reference unchanged; passing null clears the property.
     */
    public void setDirectionlist(List<String> directionlist) {
        this.directionlist = directionlist;
    }

    public List<String> getTypelist() {
        return typelist;
    }

    public void setTypelist(List<String> typelist) {
        this.typelist = typelist;
    }
}
