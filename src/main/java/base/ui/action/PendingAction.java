/*
 * A single action with no arguments, carrying any state it needs itself.
 */
package base.ui.action;

/** An action kept to be run later, once its condition holds. */
public interface PendingAction {
    void run();
}
