/*
 * A WebView that records where each touch went down, tracks page load progress through its own
 * WebChromeClient, and holds a DragTouchHelper set from outside; touch events still reach WebView
 * after the down point is stored.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import app.note.helper.DragTouchHelper;

/** The web view that shows a note's body; it keeps where it was last touched and whether a page loads. */
public class NoteDetailWebView extends WebView {
    private float lastDownX;
    private float lastDownY;
    private boolean loading;
    private DragTouchHelper noteDragTouchHelper;

    public NoteDetailWebView(Context context) {
        this(context, null);
    }

    public NoteDetailWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A client set later by a caller replaces this one, and isBusy then stops updating.
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // False before any page loads, and again once progress reaches 100.
                loading = progress < 100;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // View coordinates, recorded only on ACTION_DOWN, so they keep their value through the
            // move and after the up.
            lastDownX = event.getX();
            lastDownY = event.getY();
        }
        return super.onTouchEvent(event);
    }

    /** How far from the left edge the last touch went down. */
    public float getLastDownX() {
        return lastDownX;
    }

    /** How far from the top edge the last touch went down. */
    public float getLastDownY() {
        return lastDownY;
    }

    /** True while a page is still loading. */
    public boolean isBusy() {
        return loading;
    }

    /** Scrolls the page to x, y (view pixels). */
    public void scrollContentTo(int x, int y) {
        // Sets an absolute offset, not a step from the current one.
        scrollTo(x, y);
    }

    /** The reply list's footer, told how far the list has scrolled. */
    public DragTouchHelper getNoteDragTouchHelper() {
        // Null until setNoteDragTouchHelper is called.
        return noteDragTouchHelper;
    }

    public void setNoteDragTouchHelper(DragTouchHelper helper) {
        noteDragTouchHelper = helper;
    }
}
