package com.norvotia.bbc.common;

/**
 * A plain menu row: title, subtitle and, for the lesson series, the category key that lessons
 * are stored under.
 */
public class EntryItem implements Item {

    private final String title;
    private final String subtitle;
    private final String category;

    public EntryItem(String title, String subtitle) {
        // Rows that open no series have no category.
        this(title, subtitle, "");
    }

    public EntryItem(String title, String subtitle, String category) {
        this.title = title;
        this.subtitle = subtitle;
        this.category = category;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getCategory() {
        return category;
    }

    @Override
    public boolean isSection() {
        return false;
    }
}
