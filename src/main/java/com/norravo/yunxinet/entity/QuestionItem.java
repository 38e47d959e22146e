/*
 * Holds a question's answered flag, int id and number string, each set through its own setter; the
 * class offers setters only.
 */
package com.norravo.yunxinet.entity;

/**
 * Answer state of one question number.
 */
public class QuestionItem {
    private boolean answered;
    private int id;
    private String number;

    public void setAnswered(boolean answered) {
        this.answered = answered;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
