/*
 * Builds the images folder path under the current application's files dir. The path ends in a
 * slash so a file name can be appended. The folder is not created here.
 */
package app.common.util;

import android.app.ActivityThread;

/** Where the app keeps the photos it takes: the files dir's images/ folder, which its FileProvider shares. */
public class ImagePaths {

    public static String getImageDir() {
        return ActivityThread.currentApplication().getFilesDir().getPath() + "/images/";
    }
}
