/*
 * Implementations that care only about state changes leave onProgress empty, as AttachmentManager
 * does.
 */
package app.core.mobile.voice;

/** Told when the voice player starts, pauses or stops, and of its progress while it plays. */
public interface VoiceStateListener {
    void onStateChanged();

    /** Position and length of the playing voice, in milliseconds. */
    void onProgress(int max, int progress);
}
