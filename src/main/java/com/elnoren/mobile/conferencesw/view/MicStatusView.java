/*
 * Draws a lesson member's microphone icon from that member's status flags in the session and greys
 * it out, making it unclickable, when the local user may not act on it.
 */
package com.elnoren.mobile.conferencesw.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencesw.UserStatusData;

import conference.lesson.LessonSession;

/**
 * A lesson member's microphone icon: on or off as the member's status says, in the normal state
 * when the local user may act on it and greyed out otherwise.
 */
public class MicStatusView extends ImageView {

    public MicStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Normal: the tap acts; otherwise the icon is greyed and not clickable. */
    public void setNomalStaus(boolean normal) {
        setClickable(normal);
        // 0.4 alpha is the greyed look; normal restores full opacity.
        setAlpha(normal ? 1f : 0.4f);
    }

    /** Shows the microphone state (status 2 = off) of the member with this uid. */
    public void setUserId(int uid) {
        UserStatusData user = LessonSession.getSession().getUserStatus(uid);
        // A uid the session doesn't know shows as muted, the same as a member whose flag 2 is set.
        boolean off = user == null || user.containStatus(2);
        setImageResource(off ? R.mipmap.ic_online_course_no_voice_2 : R.mipmap.ic_online_course_voice_2);
    }
}
