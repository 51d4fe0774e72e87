/*
 * Both methods run on the main thread, inside ActivityHelper's lifecycle callbacks.
 */
package lib.core.base.activity;

import android.app.Activity;

/** Told by ActivityHelper when any activity of the app resumes or the last started one stops. */
public interface ActivityListener {
    void onActivityResumed(Activity activity);

    void onActivityStopped(Activity activity);
}
