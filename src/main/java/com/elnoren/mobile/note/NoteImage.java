/*
 * Extends TopicImage with a thumbnail location and a width and height, parcelled through its own
 * CREATOR.
 */
package com.elnoren.mobile.note;

import com.elnoren.mobile.group.TopicImage;

/**
 * An image block of a note's content.
 */
public class NoteImage extends TopicImage {
    /**
     * Only code in this package can call setLitimg; ContentItems sets it to the same string as the
     * image URL.
     */
    private String litimg;
    private int width;
    private int height;

    public String getLitimg() {
        return litimg;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    // An image read from a note's content is its own thumbnail (see ContentItems).
    void setLitimg(String litimg) {
        this.litimg = litimg;
    }

    public static final Creator<NoteImage> CREATOR = new Creator<>(NoteImage[]::new);
}
