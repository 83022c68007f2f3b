package com.norvotia.bbc.common;

/**
 * One answer choice of a quiz question, with the question's correct answer kept beside it so the
 * choice can be checked on its own.
 */
public class AnswerItem {

    private final String title;
    private final String correct;
    private boolean checked;

    public AnswerItem(String title, String correct) {
        this.title = title;
        this.correct = correct;
    }

    public String getTitle() {
        return title;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * True when this choice is the correct answer.
     */
    public boolean compare() {
        return title != null && title.equals(correct);
    }
}
