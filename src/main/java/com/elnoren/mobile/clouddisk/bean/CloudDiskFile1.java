package com.elnoren.mobile.clouddisk.bean;

/**
 * A file in a user's cloud disk.
 */
public class CloudDiskFile1 {
    private String puid;

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }
}
