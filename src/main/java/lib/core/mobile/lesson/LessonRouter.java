/*
 * Starts the online lesson activity with the fromPop extra set.
 */
package lib.core.mobile.lesson;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.conferencesw.LesssonOnlineActivitySw;

/** Opens the lesson screen again on the lesson in progress. */
public class LessonRouter {

    public static void openLesson(Context context) {
        Intent intent = new Intent(context, LesssonOnlineActivitySw.class);
        intent.putExtra("fromPop", true);
        // A context that is not an activity, such as the application, has no task to join, so the
        // new-task flag is required.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
