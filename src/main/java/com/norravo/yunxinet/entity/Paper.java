package com.norravo.yunxinet.entity;

import java.util.List;

/**
 * A finished paper as reviewed in PaperEnd2Activity.
 */
public class Paper {
    private List<Question> questions;

    public List<Question> getQuestions() {
        return questions;
    }
}
