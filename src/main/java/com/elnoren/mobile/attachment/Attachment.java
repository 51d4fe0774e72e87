/*
 * Serializable envelope for one attachment: a type code, a cid and one typed part per kind, with
 * the other parts left null. Lists of attachments are read from JSON through the shared
 * JsonSerializer, which fills the private fields by their names.
 */
package com.elnoren.mobile.attachment;

import com.elnoren.mobile.chat.AttChatCourse;
import com.google.gson.reflect.TypeToken;
import lib.common.json.JsonSerializer;

import java.io.Serializable;
import java.util.List;

/**
 * An attachment of a note or reply. attachmentType tells which typed part is filled, e.g. voice
 * (26), video (29) or chat course (15). It is Serializable (not Parcelable, so that
 * Intent.putExtra takes it unambiguously) and so travels whole inside notes and replies.
 */
public class Attachment implements Serializable {
    private int attachmentType;
    private String cid;
    private AttVoice att_voice;
    private AttVideo att_video;
    private AttNoteVideo att_noteVideo;
    private AttChatCourse att_chat_course;

    public int getAttachmentType() {
        return attachmentType;
    }

    public String getCid() {
        return cid;
    }

    public AttVoice getAtt_voice() {
        return att_voice;
    }

    public AttVideo getAtt_video() {
        return att_video;
    }

    public AttNoteVideo getAtt_noteVideo() {
        return att_noteVideo;
    }

    public AttChatCourse getAtt_chat_course() {
        return att_chat_course;
    }

    /** Reads a JSON array of attachments; a malformed one throws Gson's JsonParseException. */
    public static List<Attachment> getAttachmentsFromJson(String json) {
        // The anonymous TypeToken subclass keeps the List<Attachment> element type at runtime, so
        // each element is built as an Attachment rather than a generic map.
        return JsonSerializer.getInstance().fromJson(json, new TypeToken<List<Attachment>>() {
        }.getType());
    }
}
