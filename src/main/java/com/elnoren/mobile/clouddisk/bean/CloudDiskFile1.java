/*
 * Describes one cloud disk file by owner puid, resid, name and size; CloudDiskService sends the
 * whole object to the backend as JSON.
 */
package com.elnoren.mobile.clouddisk.bean;

/**
 * A file in a user's cloud disk.
 */
public class CloudDiskFile1 {
    private String puid;
    // the file itself, handed on as the backend gave it
    private String resid;
    private String name;
    private long size;

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }
}
