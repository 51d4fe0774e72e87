/*
 * Wraps the one cloud disk file that CloudDiskService.openFile serialises and saves.
 */
package com.elnoren.mobile.clouddisk.bean;

/**
 * What the cloud disk is asked to open.
 */
public class CloudParams {
    private CloudDiskFile1 cloudDiskFile;

    public CloudDiskFile1 getCloudDiskFile() {
        return cloudDiskFile;
    }

    public void setCloudDiskFile(CloudDiskFile1 cloudDiskFile) {
        this.cloudDiskFile = cloudDiskFile;
    }
}
