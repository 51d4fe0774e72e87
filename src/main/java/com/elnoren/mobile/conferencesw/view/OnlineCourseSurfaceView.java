/*
 * The SurfaceView type a participant's video is drawn on; it adds no behaviour of its own.
 */
package com.elnoren.mobile.conferencesw.view;

import android.content.Context;
import android.view.SurfaceView;

/** The surface a lesson participant's video is drawn on. */
public class OnlineCourseSurfaceView extends SurfaceView {

    public OnlineCourseSurfaceView(Context context) {
        super(context);
    }
}
