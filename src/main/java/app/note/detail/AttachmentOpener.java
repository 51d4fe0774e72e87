/*
 * Decides what a tap on a note attachment does: voice attachments are toggled through the shared
 * VoiceHelper player, and anything else gets a toast.
 */
package app.note.detail;

import android.app.Activity;
import android.text.TextUtils;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.VoiceHelper;

import lib.common.util.ToastUtils;

/** Opens a note's attachment: a voice plays, or stops when it is the one playing; other kinds say they can't open here. */
public class AttachmentOpener {
    /**
     * The attachment type code for a voice; every other code takes the unsupported path.
     */
    private static final int TYPE_VOICE = 26;

    public static void open(Activity activity, Attachment attachment) {
        if (attachment.getAttachmentType() != TYPE_VOICE) {
            ToastUtils.show(activity, activity.getString(R.string.attachment_open_unsupported));
            return;
        }
        VoiceHelper voice = VoiceHelper.getInstance();
        Attachment current = voice.getCurrentAttachment();
        // The attachment stops only when the player is playing and its current attachment has the
        // same cid; any other state, or a different voice, starts this one.
        if (voice.getState() == VoiceHelper.STATE_PLAYING && current != null
                && TextUtils.equals(current.getCid(), attachment.getCid())) {
            voice.stop();
        } else {
            voice.play(attachment);
        }
    }
}
