package lib.common.util;

import android.app.Activity;
import android.content.Context;

public class ImageLoadUtils {

    /** True when the context is an activity that is finishing or gone. */
    public static boolean isActivityDestroyed(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return activity.isFinishing() || activity.isDestroyed();
        }
        return context == null;
    }
}
