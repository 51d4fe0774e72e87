/*
 * Holds a cloud file's URL, which has only a getter, and a screenshot, which has only a setter.
 */
package com.elnoren.mobile.clouddisk;

/**
 * A file held in the cloud disk.
 */
public class CloudObject {
    private String screenshot;
    private String url;

    /** Where the file can be fetched. */
    public String getUrl() {
        return url;
    }

    public void setScreenshot(String screenshot) {
        this.screenshot = screenshot;
    }
}
