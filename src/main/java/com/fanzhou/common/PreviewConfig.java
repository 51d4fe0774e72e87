/*
 * Holds three int switches for the image viewer, each set on its own; being Serializable, a whole
 * config can be passed on in one piece.
 */
package com.fanzhou.common;

import java.io.Serializable;

/**
 * What the image viewer offers for an image (1 = yes).
 */
public class PreviewConfig implements Serializable {
    private int edit;
    private int replace;
    private int showOpt;

    public void setEdit(int edit) {
        this.edit = edit;
    }

    public void setReplace(int replace) {
        this.replace = replace;
    }

    public void setShowOpt(int showOpt) {
        this.showOpt = showOpt;
    }
}
