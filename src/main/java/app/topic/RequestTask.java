/*
 * start runs the URLs in order on the shared AsyncTask pool and parses each body as TData.
 * onPreExecute, each progress answer and the final answer go to the AsyncCallback on the main
 * thread, so setCallback must come before start.
 */
package app.topic;

import android.content.Context;
import android.os.AsyncTask;

import com.fanzhou.to.TData;

import lib.common.task.AsyncCallback;
import lib.util.HttpUtil;

/**
 * Sends requests to backend URLs one after another off the main thread. Each answer that succeeds
 * is reported as progress; the last answer, or the first that fails, reaches onPostExecute as TData.
 */
public class RequestTask extends AsyncTask<String, TData<?>, TData<?>> {
    private AsyncCallback callback;

    public RequestTask(Context context) {
    }

    public void setCallback(AsyncCallback callback) {
        this.callback = callback;
    }

    public void start(String... urls) {
        executeOnExecutor(THREAD_POOL_EXECUTOR, urls);
    }

    @Override
    protected void onPreExecute() {
        callback.onPreExecute();
    }

    @Override
    protected TData<?> doInBackground(String... urls) {
        TData<?> answer = null;
        for (String url : urls) {
            // A result other than 1 ends the loop before publishProgress, so a failed answer is
            // returned but never reported as progress; with urls A and B, a failing A means B is
            // never requested.
            answer = HttpUtil.parse(HttpUtil.getString(url), TData.class);
            if (answer.getResult() != 1) {
                break;
            }
            publishProgress(answer);
        }
        return answer;
    }

    @Override
    protected void onProgressUpdate(TData<?>... answers) {
        callback.onUpdateProgress(answers[0]);
    }

    @Override
    protected void onPostExecute(TData<?> answer) {
        callback.onPostExecute(answer);
    }
}
