/*
 * A single callback that passes on a new int position.
 */
package common.listener;

/** Told when the position a list or pager stands at changes. */
public interface PositionListener {
    void onPositionChanged(int position);
}
