package lib.common.task;

/** The callback of a background task; callers override only the steps they need. */
public abstract class AsyncCallback {
    public void onPreExecute() {
    }

    public void onPostExecute(Object result) {
    }

    public void onUpdateProgress(Object progress) {
    }
}
