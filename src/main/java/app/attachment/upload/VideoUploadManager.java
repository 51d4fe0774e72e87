/*
 * Gives the base AttachmentUploadManager one lazily created, shared uploader for video
 * attachments, and tells it which local file of an attachment to upload: the video's file path.
 */
package app.attachment.upload;

import android.content.Context;

import com.elnoren.mobile.attachment.Attachment;

import e.f.a.a.a.AttachmentUploadManager;

/** Uploads the recorded file of video attachments. */
public class VideoUploadManager extends AttachmentUploadManager {
    private static VideoUploadManager instance;

    private VideoUploadManager(Context context) {
        super(context);
    }

    /**
     * Synchronized, so two threads cannot each build an instance. Only the first caller's context
     * reaches the constructor; later contexts are ignored.
     */
    public static synchronized VideoUploadManager getInstance(Context context) {
        if (instance == null) {
            instance = new VideoUploadManager(context);
        }
        return instance;
    }

    @Override
    protected String path(Attachment attachment) {
        // Null when the attachment has no video part, so the base class gets no path for it.
        return attachment.getAtt_video() == null ? null : attachment.getAtt_video().getFile_path();
    }
}
