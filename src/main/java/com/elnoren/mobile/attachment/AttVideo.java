/*
 * Serializable holder for a video's file path and size; only the path can be changed from code.
 */
package com.elnoren.mobile.attachment;

import java.io.Serializable;

/**
 * The video part of an attachment.
 */
public class AttVideo implements Serializable {
    private String file_path;
    private long fileLength;

    public String getFile_path() {
        return file_path;
    }

    public void setFile_path(String file_path) {
        this.file_path = file_path;
    }

    public long getFileLength() {
        return fileLength;
    }
}
