/*
 * Holds one found question's id, type, text, options and answer as strings.
 */
package com.norravo.yunxinet.entity;

/**
 * One question found by the exercise search, with its answer.
 */
public class SearchQues {
    private String _id;
    private String type;
    private String question;
    private String options;
    private String answer;

    public String get_id() {
        return _id;
    }

    public String getType() {
        return type;
    }

    public String getQuestion() {
        return question;
    }

    public String getOptions() {
        return options;
    }

    public String getAnswer() {
        return answer;
    }

    /**
     * The answer is the only field that can be replaced after the object is filled.
     */
    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
