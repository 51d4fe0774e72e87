/*
 * Receives how a cast request ended: a state, a cancellation, or an error message.
 */
package cast.callback;

/** The classroom screen's answer to a cast request. */
public interface CastCallback {
    /** The cast state the screen answered: 1 cast, 0 given back, 2 held by another. */
    void onResult(int state);

    /** A newer request took this one's place. */
    void onCancel();

    void onError(String message);
}
