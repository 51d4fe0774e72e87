/*
 * Single-method interface; implementers receive the new state as an int.
 */
package screencast.core;

/** Told when the cast state of the bound note changes. */
public interface ScreenCastStateListener {
    void onStateChanged(int state);
}
