/*
 * An immutable envelope: an int type, which is a MsgType ordinal, and a body of any object, such
 * as a map or a TeachPlanBody. Since onMessage compares incoming types against ordinals,
 * reordering the MsgType constants changes what every number means between app and screen.
 */
package com.elnoren.study.screencast.websocket.message;

/** One message between the app and the classroom screen: its type (a MsgType's ordinal) and body. */
public class NoticeBody {
    /** The kinds of message; each travels as its ordinal. */
    public enum MsgType {
        /** A cast request ({state}: the sender's last cast state), answered with {state}. */
        CAST_REQUEST,
        /** A cast command (courseId, classId, teachingPlanId, uid, opt "1" show / "0" end). */
        CAST_COMMAND,
        /** The screen's cast state for this connection ({state}). */
        CAST_STATE,
        /** A teaching plan notice (TeachPlanBody). */
        TEACH_PLAN
    }

    private final int type;
    private final Object body;

    public NoticeBody(int type, Object body) {
        this.type = type;
        this.body = body;
    }
}
