/*
 * Wraps a Runnable so NoteCommentAdapter's sort switch can start the host's reply-order change
 * without knowing the host.
 */
package app.note.detail;

/** The reply list's sort switch: asks the list's host to toggle the reply order. */
public class ReplyAdapterCallback {
    private final Runnable toggleOrder;

    /** toggleOrder toggles the host's reply order; null leaves the switch without effect. */
    public ReplyAdapterCallback(Runnable toggleOrder) {
        this.toggleOrder = toggleOrder;
    }

    public void toggleOrder() {
        // With a null Runnable, taps on the switch do nothing.
        if (toggleOrder != null) {
            toggleOrder.run();
        }
    }
}
