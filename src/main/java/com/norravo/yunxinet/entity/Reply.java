/*
 * Holds one reply as a mutable, serializable record. It covers the author (id, name, photo), the
 * reply target (id and name), the text, a time string, parent and topic ids, like and dislike
 * counts, a close value held as an int, and a boolean like flag. Every getter and setter passes
 * values straight through with no checks.
 */
package com.norravo.yunxinet.entity;

import java.io.Serializable;

public class Reply implements Serializable {
    private String _id;
    private String reluser;
    private String relusername;
    private String reluserphoto;
    private String replyTarget;
    private String replyTargetname;
    /**
     * isClose is an int, not a boolean, and this class gives no meaning to its values.
     */
    private int isClose;
    /**
     * The time is stored as a plain string, so no date parsing happens here.
     */
    private String addtime;
    private String content;
    private String parentid;
    private String topicid;
    /**
     * likes and dislike are independent ints. Setting one never changes the other or the isLike
     * flag.
     */
    private int likes;
    /**
     * Because the accessors are named isLike and setLike, bean-style tools report this property as
     * like, not isLike.
     */
    private boolean isLike;
    private int dislike;

    public boolean isLike() {
        return isLike;
    }

    public void setLike(boolean like) {
        isLike = like;
    }

    public String getReplyTargetname() {
        return replyTargetname;
    }

    public void setReplyTargetname(String replyTargetname) {
        this.replyTargetname = replyTargetname;
    }

    public String getTopicid() {
        return topicid;
    }

    public void setTopicid(String topicid) {
        this.topicid = topicid;
    }

    public String getParentid() {
        return parentid;
    }

    public void setParentid(String parentid) {
        this.parentid = parentid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getReluserphoto() {
        return reluserphoto;
    }

    public void setReluserphoto(String reluserphoto) {
        this.reluserphoto = reluserphoto;
    }

    public String getRelusername() {
        return relusername;
    }

    public void setRelusername(String relusername) {
        this.relusername = relusername;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getReluser() {
        return reluser;
    }

    public void setReluser(String reluser) {
        this.reluser = reluser;
    }

    public String getReplyTarget() {
        return replyTarget;
    }

    public void setReplyTarget(String replyTarget) {
        this.replyTarget = replyTarget;
    }

    public int getIsClose() {
        return isClose;
    }

    public void setIsClose(int isClose) {
        this.isClose = isClose;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public int getDislike() {
        return dislike;
    }

    public void setDislike(int dislike) {
        this.dislike = dislike;
    }
}
