/*
 * Process-wide singleton that keys the audio player's popup windows by an enum id in an EnumMap.
 */
package com.elnoren.mobile.audioplayer;

import android.widget.PopupWindow;

import java.util.EnumMap;
import java.util.Map;

/** The audio player's windows, by id; a page closes one when it gets in the way. */
public class AudioPlayerController {
    public enum WindowId {
        /** The window that switches what the player plays. */
        SWITCH_WINDOW
    }

    private static final AudioPlayerController INSTANCE = new AudioPlayerController();
    private final Map<WindowId, PopupWindow> windows = new EnumMap<>(WindowId.class);

    public static AudioPlayerController getInstance() {
        return INSTANCE;
    }

    /** Closes the window if it is open. */
    public void dismissWindow(WindowId id) {
        // The entry is removed before dismissing, so the id is forgotten even if the window was
        // already closed; an unknown id does nothing.
        PopupWindow window = windows.remove(id);
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
    }
}
