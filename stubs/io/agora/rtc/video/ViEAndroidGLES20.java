package io.agora.rtc.video;

import android.content.Context;

/** Stand-in for the RTC SDK's GL renderer check: the stand-in renders nothing, so any surface will do. */
public class ViEAndroidGLES20 {
    /**
     * Always true in this stub, unlike the SDK, which checks the device for OpenGL ES 2.0.
     */
    public static boolean IsSupported(Context context) {
        return true;
    }
}
