/*
 * Holds an advertisement's flag and end time, both as strings, with getters only.
 */
package com.norravo.yunxinet.ad;

/**
 * 广告信息
 */
public class AD {
    private String flag;
    private String end; // 结束时间，单位秒

    public String getFlag() {
        return flag;
    }

    public String getEnd() {
        return end;
    }
}
