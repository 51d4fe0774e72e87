/*
 * Serializable holder for a recorded voice: its local file path, size and duration.
 */
package com.elnoren.mobile.attachment;

import java.io.Serializable;

/**
 * The voice part of an attachment; lengths are in bytes and seconds.
 */
public class AttVoice implements Serializable {
    /**
     * VoiceHelper passes this straight to MediaPlayer.setDataSource, so it must name a readable
     * file for playback.
     */
    private String local_Path;
    private long fileLength;
    private long voiceLength;

    public String getLocal_Path() {
        return local_Path;
    }

    public void setLocal_Path(String local_Path) {
        this.local_Path = local_Path;
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public void setVoiceLength(long voiceLength) {
        this.voiceLength = voiceLength;
    }
}
