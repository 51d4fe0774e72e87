/*
 * Scrolls a note's web view so that an attachment lying below the window comes into view, then
 * hands the attachment back to be opened.
 */
package app.note;

import android.app.Activity;
import android.webkit.WebView;

import com.elnoren.mobile.attachment.Attachment;

/** Finds the parts of a note's content in its web view. */
public class ContentHelper {

    /**
     * Brings an attachment into view: y is its top on screen; when that lies below the window the
     * web view scrolls it up. Returns the attachment, to be opened.
     */
    public static Attachment locateAttachment(WebView webView, Attachment attachment, int y, Activity activity) {
        // The decor view's height marks the window's bottom edge; e.g. y 2100 with a height of
        // 1920 scrolls by 180 pixels, and a y at or above the edge scrolls nothing.
        int bottom = activity.getWindow().getDecorView().getHeight();
        if (y > bottom) {
            webView.scrollBy(0, y - bottom);
        }
        return attachment;
    }
}
