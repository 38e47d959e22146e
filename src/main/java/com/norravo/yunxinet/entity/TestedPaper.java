/*
 * Holds the result of one completed paper as a serializable record. It has ids and job fields, a
 * papertime string, the total score, the correct rate and correct count, an etime long and a utime
 * int. The get_id/set_id pair and the getId/setId pair both read and write the same _id field.
 */
package com.norravo.yunxinet.entity;

import java.io.Serializable;

public class TestedPaper implements Serializable{

    private String _id;
    private String papertime;
    private int allscore;
    private int correctrate;
    private int corrcount;
    private String jobid;
    private String jobdirec;
    private String jobtype;
    /**
     * etime is a long and utime is an int; this class neither converts between them nor checks
     * their units.
     */
    private long etime;
    private int utime;

    public int getCorrcount() {
        return corrcount;
    }

    public void setCorrcount(int corrcount) {
        this.corrcount = corrcount;
    }

    public String getPapertime() {
        return papertime;
    }

    public void setPapertime(String papertime) {
        this.papertime = papertime;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public int getCorrectrate() {
        return correctrate;
    }

    public void setCorrectrate(int correctrate) {
        this.correctrate = correctrate;
    }

    /**
     * A second accessor pair for _id: a value set through setId is returned by get_id, and a value
     * set through set_id is returned by getId.
     */
    public String getId() {
        return _id;
    }

    public void setId(String id) {
        this._id = id;
    }

    public String getJobid() {
        return jobid;
    }

    public void setJobid(String jobid) {
        this.jobid = jobid;
    }

    public String getJobdirec() {
        return jobdirec;
    }

    public void setJobdirec(String jobdirec) {
        this.jobdirec = jobdirec;
    }

    public String getJobtype() {
        return jobtype;
    }

    public void setJobtype(String jobtype) {
        this.jobtype = jobtype;
    }

    public long getEtime() {
        return etime;
    }

    public void setEtime(long etime) {
        this.etime = etime;
    }

    public int getUtime() {
        return utime;
    }

    public void setUtime(int utime) {
        this.utime = utime;
    }

    public int getAllscore() {
        return allscore;
    }

    public void setAllscore(int allscore) {
        this.allscore = allscore;
    }

    /**
     * The text includes id, the job fields, etime, utime and allscore only; papertime, correctrate
     * and corrcount are left out.
     */
    @Override
    public String toString() {
        return "TestedPaper{" +
                "id='" + _id + '\'' +
                ", jobid='" + jobid + '\'' +
                ", jobdirec='" + jobdirec + '\'' +
                ", jobtype='" + jobtype + '\'' +
                ", etime=" + etime +
                ", utime=" + utime +
                ", allscore=" + allscore +
                '}';
    }
}
