/*
 * Empty implementations of both ActivityListener callbacks, to extend when only resume events or
 * only background events matter.
 */
package lib.core.base.activity;

import android.app.Activity;

/** An ActivityListener that ignores everything; subclasses override what they need. */
public class ActivityListenerAdapter implements ActivityListener {
    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }
}
