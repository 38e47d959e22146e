package com.norravo.yunxinet.entity;

import java.util.List;

/**
 * One membership item of the VIP center; User holds the user's points and membership state.
 */
public class Vipcontent {
    private String title;
    private String type;
    private String descript;
    private int price;
    private List<String> cont;

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getDescript() {
        return descript;
    }

    public int getPrice() {
        return price;
    }

    public List<String> getCont() {
        return cont;
    }

    public static class User {
        private int integral;
        /**
         * 1 while a membership runs.
         */
        private int autoMember;

        public int getIntegral() {
            return integral;
        }

        public int getAutoMember() {
            return autoMember;
        }
    }
}
