/*
 * Writes and reads one fixed UTF-8 file in the app's files folder, and each call rebuilds the
 * file's path.
 */
package lib.util;

import android.app.ActivityThread;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import lib.core.base.log.LogUtil;

/** The file that holds the content of the note being edited: the web view's content is written there and the note store reads it back. */
public class FileUtils {

    private static File contentFile() {
        return new File(ActivityThread.currentApplication().getFilesDir(), "note_content.html");
    }

    public static void writeFile(String content) {
        try {
            // Files.write creates the file or truncates it, so each write replaces the whole
            // content; a failure is only logged, never thrown to the caller.
            Files.write(contentFile().toPath(), content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            LogUtil.log("FileUtils", "note content not written: " + e);
        }
    }

    /** The content last written, or null when there is none. */
    public static String readFile() {
        try {
            // A missing or unreadable file raises IOException, which becomes null here.
            return new String(Files.readAllBytes(contentFile().toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }
}
