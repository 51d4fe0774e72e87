/*
 * One shared instance hands out a fresh WindowManager.LayoutParams on each call, so each caller
 * can change its own copy without affecting others.
 */
package lib.core.mobile.floating;

import android.view.WindowManager;

/** The window settings a floating window starts from. */
public class FloatWindowConfig {
    private static final FloatWindowConfig INSTANCE = new FloatWindowConfig();

    public static FloatWindowConfig getInstance() {
        return INSTANCE;
    }

    public WindowManager.LayoutParams getLayoutParams() {
        return new WindowManager.LayoutParams();
    }
}
