/*
 * Creates one NoteDetailWebView together with the view, adds it full width and as tall as its
 * content, and hands that same instance out through getNoteWebView.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.widget.FrameLayout;

/** The head of the note screen's list: the note's body in its web view. */
public class NoteDetailHeaderView extends FrameLayout {
    private final NoteDetailWebView webView;

    public NoteDetailHeaderView(Context context) {
        super(context);
        webView = new NoteDetailWebView(context);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public NoteDetailWebView getNoteWebView() {
        return webView;
    }
}
