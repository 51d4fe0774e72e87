/*
 * Gives the base AttachmentUploadManager one lazily created, shared uploader for voice
 * attachments, and tells it which local file of an attachment to upload: the voice's local path.
 */
package app.attachment.upload;

import android.content.Context;

import com.elnoren.mobile.attachment.Attachment;

import e.f.a.a.a.AttachmentUploadManager;

/** Uploads the recorded file of voice attachments. */
public class VoiceUploadManager extends AttachmentUploadManager {
    private static VoiceUploadManager instance;

    private VoiceUploadManager(Context context) {
        super(context);
    }

    /**
     * Synchronized, so two threads cannot each build an instance. Only the first caller's context
     * reaches the constructor; later contexts are ignored.
     */
    public static synchronized VoiceUploadManager getInstance(Context context) {
        if (instance == null) {
            instance = new VoiceUploadManager(context);
        }
        return instance;
    }

    @Override
    protected String path(Attachment attachment) {
        // Null when the attachment has no voice part, so the base class gets no path for it.
        return attachment.getAtt_voice() == null ? null : attachment.getAtt_voice().getLocal_Path();
    }
}
