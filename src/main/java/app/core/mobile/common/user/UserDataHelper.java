/*
 * Opens a private SharedPreferences file named "user_data_" plus the uid, so each uid has its own
 * file. Each getInstance call builds a new wrapper on the application context.
 */
package app.core.mobile.common.user;

import android.content.Context;
import android.content.SharedPreferences;

/** One user's own data on this device, kept apart from other users'. */
public class UserDataHelper {
    private final SharedPreferences preferences;

    private UserDataHelper(Context context, String uid) {
        // A null uid gives the file name "user_data_null".
        preferences = context.getSharedPreferences("user_data_" + uid, Context.MODE_PRIVATE);
    }

    public static UserDataHelper getInstance(Context context, String uid) {
        return new UserDataHelper(context.getApplicationContext(), uid);
    }
}
