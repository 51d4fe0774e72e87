/*
 * Path of the app's private files folder, read once when the class first loads.
 */
package lib.core.storage;

import android.app.ActivityThread;

/** The app's own folders. */
public class AppDirs {
    public static final String rootDir = ActivityThread.currentApplication().getFilesDir().getPath();
}
