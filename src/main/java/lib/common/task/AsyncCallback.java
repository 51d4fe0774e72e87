/*
 * Lets task code report start, progress and result through one object; GroupManager reports its
 * loaded group through onPostExecute.
 */
package lib.common.task;

/** The callback of a background task; callers override only the steps they need. */
public interface AsyncCallback {
    default void onPreExecute() {
    }

    default void onPostExecute(Object result) {
    }

    default void onUpdateProgress(Object progress) {
    }
}
