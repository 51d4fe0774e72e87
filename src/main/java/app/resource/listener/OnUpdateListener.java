/*
 * Single-method callback fired after data a view shows has been updated.
 */
package app.resource.listener;

/** Told when data that a view shows has been updated, so the view can be drawn again. */
public interface OnUpdateListener {
    void onUpdate();
}
