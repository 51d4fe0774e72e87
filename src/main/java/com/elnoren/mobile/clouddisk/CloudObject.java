package com.elnoren.mobile.clouddisk;

/**
 * A file held in the cloud disk.
 */
public class CloudObject {
    private String screenshot;

    public void setScreenshot(String screenshot) {
        this.screenshot = screenshot;
    }
}
