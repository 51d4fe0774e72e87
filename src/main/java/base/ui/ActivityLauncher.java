/*
 * Packs the fragment's class name and the arguments into an Intent for FragmentContainerActivity,
 * which rebuilds the fragment by name. start launches it directly, and intent serves callers that
 * launch it themselves, for example to get a result.
 */
package base.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/** Opens a fragment page in its own screen, FragmentContainerActivity, with the given arguments. */
public class ActivityLauncher {

    public static void start(Activity activity, Class<? extends Fragment> fragment, Bundle args) {
        activity.startActivity(intent(activity, fragment, args));
    }

    public static Intent intent(Context context, Class<? extends Fragment> fragment, Bundle args) {
        return new Intent(context, FragmentContainerActivity.class)
                .putExtra(FragmentContainerActivity.EXTRA_FRAGMENT, fragment.getName())
                .putExtra(FragmentContainerActivity.EXTRA_ARGS, args);
    }
}
