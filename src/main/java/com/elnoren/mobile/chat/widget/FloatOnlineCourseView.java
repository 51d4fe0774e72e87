/*
 * A TextView set up entirely in code with a centred fixed string, opaque white text (ARGB
 * 0xFFFFFFFF) and a background drawable; it holds no state or behaviour of its own.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.elnoren.mobile.R;

/** The small floating window shown over other apps while a lesson goes on in the background. */
public class FloatOnlineCourseView extends TextView {

    public FloatOnlineCourseView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setText(R.string.course_online_float);
        setTextColor(0xFFFFFFFF);
        setBackgroundResource(R.drawable.bg_float_online_course);
    }
}
