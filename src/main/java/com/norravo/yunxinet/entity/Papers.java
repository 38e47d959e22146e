/*
 * Describes a test paper: its identifier, an int time value, a total-count string, the job fields
 * it belongs to, a breakdown by question type, an array of source strings and the list of
 * questions. QTypeCount is one row of the breakdown, pairing a type label with a question count
 * and a score. The score is kept as text and turned into an int only when read. QuesItem holds one
 * question with its options and reference answer, plus the user's answer state, which starts as an
 * empty answer and an unanswered flag.
 */
package com.norravo.yunxinet.entity;

import java.io.Serializable;
import java.util.List;

public class Papers {
    private String _id;
    /**
     * papertime is an int here, while TestedPaper keeps its own papertime as a String.
     */
    private int papertime;
    /**
     * allcount is kept as text, and nothing in this class parses it.
     */
    private String allcount;
    private String jobdirec;
    private String jobid;
    private String jobtype;

    public List<QTypeCount> getQtypecount() {
        return qtypecount;
    }

    public void setQtypecount(List<QTypeCount> qtypecount) {
        this.qtypecount = qtypecount;
    }

    private List<QTypeCount> qtypecount;
    private String[] quessource;
    private List<QuesItem> questions;

    public List<QuesItem> getQuestions() {
        return questions;
    }

    public void setQuestions(List<QuesItem> questions) {
        this.questions = questions;
    }

    public String getJobtype() {
        return jobtype;
    }
    public void setJobtype(String jobtype) {
        this.jobtype = jobtype;
    }
    public String getAllcount() {
        return allcount;
    }

    public void setAllcount(String allcount) {
        this.allcount = allcount;
    }


    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public int getPapertime() {
        return papertime;
    }

    public void setPapertime(int papertime) {
        this.papertime = papertime;
    }

    public String getJobdirec() {
        return jobdirec;
    }

    public void setJobdirec(String jobdirec) {
        this.jobdirec = jobdirec;
    }

    public String getJobid() {
        return jobid;
    }

    public void setJobid(String jobid) {
        this.jobid = jobid;
    }

    public String[] getQuessource() {
        return quessource;
    }

    public void setQuessource(String[] quessource) {
        this.quessource = quessource;
    }


    /**
     * A single breakdown row: count is held as an int, while score stays a string until getScore
     * converts it.
     */
    public static class QTypeCount {

        private String qtype;
        private int count;
        private String score;

        public String getQtype() {
            return qtype;
        }

        public void setQtype(String qtype) {
            this.qtype = qtype;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        /**
         * Parses the stored text on every call with Integer.valueOf and unboxes the result, so "5"
         * gives 5. A null score or a non-numeric one such as "5.5" throws NumberFormatException.
         */
        public int getScore() {
            return Integer.valueOf(score);
        }

        public void setScore(String score) {
            this.score = score;
        }
    }

    /**
     * Implements Serializable, unlike Papers and QTypeCount, so a single question can go through
     * Java serialization but a whole Papers object cannot.
     */
    public static class QuesItem implements Serializable {
        private String _id;
        private String type;
        private String ques;
        private String refanswer;
        private String options;
        /**
         * These defaults mark a new question as unanswered, so getAnswer returns "" rather than
         * null before setAnswer is called.
         */
        private String answer = "";
        private boolean isanswer = false;

        public String get_id() {
            return _id;
        }

        public void set_id(String id) {
            this._id = id;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getQues() {
            return ques;
        }

        public void setQues(String ques) {
            this.ques = ques;
        }

        public String getRefanswer() {
            return refanswer;
        }

        public void setRefanswer(String refanswer) {
            this.refanswer = refanswer;
        }

        public String getOptions() {
            return options;
        }

        public void setOptions(String options) {
            this.options = options;
        }

        public String getAnswer() {
            return answer;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        /**
         * Reads only the flag. setAnswer leaves it unchanged, so code that records an answer has
         * to set both.
         */
        public boolean getIsanswer() {
            return isanswer;
        }

        public void setIsanswer(boolean isanswer) {
            this.isanswer = isanswer;
        }
    }
}
