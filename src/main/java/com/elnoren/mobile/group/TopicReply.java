/*
 * A reply to a note, with field names matching the backend's keys. It is passed between screens as
 * a Parcelable. A top-level reply carries its answers in second_data. A second-level reply carries
 * in replyTo, replyToUid, replyToPuid and replyToName whom it answers, so the answered reply's
 * name can be shown without looking it up.
 */
package com.elnoren.mobile.group;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.common.SerializedParcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A reply to a note. Replies are two levels deep: a top-level reply holds its replies in
 * second_data, and a second-level reply names whom it answers in replyTo.
 */
public class TopicReply extends SerializedParcelable {
    private int id;
    private String uuid;
    /**
     * The reply this one hangs under; it is settable so that a reply built locally can be attached
     * to its parent.
     */
    private int parent_id;
    private int top;
    /**
     * A long as sent by the backend; its unit isn't fixed here.
     */
    private long create_time;
    private int creater_id;
    private int createrPuid;
    private String creater_name;
    private String content;
    /**
     * Settable apart from content, so edited text can be held without losing the original content.
     */
    private String updateText;
    /**
     * Settable text of whom the reply mentions, kept apart from content.
     */
    private String atTo;
    private List<TopicImage> img_data;
    private ArrayList<Attachment> attachment;
    /**
     * Praise state and count are settable so a praise can be shown at once without reloading the
     * reply.
     */
    private int isPraise;
    private int praiseCount;
    /**
     * Null or empty for a second-level reply, since replies go only two levels deep.
     */
    private List<TopicReply> second_data;
    /**
     * The answered reply, stored as a whole object; it is kept next to its uid, puid and name,
     * which are set one by one.
     */
    private TopicReply replyTo;
    /**
     * Only settable here; replyToName is the only one of the three answered-user fields with a
     * getter.
     */
    private int replyToUid;
    private int replyToPuid;
    private String replyToName;

    public int getId() {
        return id;
    }

    public String getUuid() {
        return uuid;
    }

    public int getParent_id() {
        return parent_id;
    }

    public void setParent_id(int parent_id) {
        this.parent_id = parent_id;
    }

    public int getTop() {
        return top;
    }

    public long getCreate_time() {
        return create_time;
    }

    public int getCreater_id() {
        return creater_id;
    }

    public int getCreaterPuid() {
        return createrPuid;
    }

    public String getCreater_name() {
        return creater_name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUpdateText() {
        return updateText;
    }

    public void setUpdateText(String updateText) {
        this.updateText = updateText;
    }

    public String getAtTo() {
        return atTo;
    }

    public void setAtTo(String atTo) {
        this.atTo = atTo;
    }

    public List<TopicImage> getImg_data() {
        return img_data;
    }

    public void setImg_data(List<TopicImage> img_data) {
        this.img_data = img_data;
    }

    public ArrayList<Attachment> getAttachment() {
        return attachment;
    }

    public void setAttachment(ArrayList<Attachment> attachment) {
        this.attachment = attachment;
    }

    public int getIsPraise() {
        return isPraise;
    }

    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public List<TopicReply> getSecond_data() {
        return second_data;
    }

    public void setSecond_data(List<TopicReply> second_data) {
        this.second_data = second_data;
    }

    public TopicReply getReplyTo() {
        return replyTo;
    }

    public void setReplyTo(TopicReply replyTo) {
        this.replyTo = replyTo;
    }

    public void setReplyToUid(int replyToUid) {
        this.replyToUid = replyToUid;
    }

    public void setReplyToPuid(int replyToPuid) {
        this.replyToPuid = replyToPuid;
    }

    public String getReplyToName() {
        return replyToName;
    }

    public void setReplyToName(String replyToName) {
        this.replyToName = replyToName;
    }

    /**
     * The Parcelable creator needed to read replies back from a Parcel, built from the array
     * constructor.
     */
    public static final Creator<TopicReply> CREATOR = new Creator<>(TopicReply[]::new);
}
