/*
 * Sets the status bar colour, optionally replacing its alpha, and from Android 6.0 turns the
 * light-bar flag on or off so the icons contrast with the bar.
 */
package base.ui;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/** Colours a window's status bar. */
public class StatusBarHelper {

    public static void setStatusBar(Window window, int color, boolean lightBar) {
        setStatusBar(window, color, -1, lightBar);
    }

    /**
     * alpha (0..255) replaces the colour's own alpha; -1 keeps it. lightBar: the bar is light, so
     * its icons are drawn dark.
     */
    public static void setStatusBar(Window window, int color, int alpha, boolean lightBar) {
        if (alpha >= 0) {
            // Only the alpha changes; for example, colour 0xFF336699 with alpha 128 becomes
            // 0x80336699.
            color = Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            int flags = decor.getSystemUiVisibility();
            // Only the light flag changes; every other system UI flag already on the decor view is
            // kept.
            flags = lightBar ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decor.setSystemUiVisibility(flags);
        }
    }
}
