package com.norravo.yunxinet.entity;

/**
 * One question of a finished paper, with the user's answer and the reference answer.
 */
public class Question {
    private String type;
    private String ques;
    private String options;
    private String answer;
    private String refanswer;

    public String getType() {
        return type;
    }

    public String getQues() {
        return ques;
    }

    public String getOptions() {
        return options;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getRefanswer() {
        return refanswer;
    }
}
