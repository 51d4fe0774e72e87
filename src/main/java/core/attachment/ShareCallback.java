/*
 * Requests from the note page arrive through these methods on the main thread, except
 * getLiveStatus, which the page calls directly and waits on.
 */
package core.attachment;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.live.LiveStatus;

/** What the note page asks of its screen, passed on by the page's bridge, AttachmentHelper. */
public interface ShareCallback {
    void onAttachmentClick(Attachment attachment, int videoTime);

    void uploadAttachment(Attachment attachment);

    LiveStatus getLiveStatus(Attachment attachment);

    void onStatusResult(String json);

    void saveContent(String content, String cid);

    void loadPptActiveData(int totalTime, String resId);
}
