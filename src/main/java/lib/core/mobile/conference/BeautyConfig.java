/*
 * Process-wide static settings, shared by every screen that reads or changes them; the filter is
 * off by default.
 */
package lib.core.mobile.conference;

import io.agora.rtc.video.BeautyOptions;

/** Whether the video beauty filter is on, and its settings. */
public class BeautyConfig {
    public static boolean beautyEnabled = false;
    public static BeautyOptions beautyOptions = new BeautyOptions();
}
