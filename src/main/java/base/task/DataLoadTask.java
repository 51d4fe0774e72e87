/*
 * Makes one request to the URL given at construction, ignoring execute's arguments, and parses the
 * body as TData of the given class. The callback hears onPreExecute and onPostExecute on the main
 * thread.
 */
package base.task;

import android.content.Context;
import android.os.AsyncTask;

import com.fanzhou.to.TData;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import lib.common.task.AsyncCallback;
import lib.util.HttpUtil;

/** Loads a TData answer whose data is one T from a URL off the main thread and hands it to its callback. */
public class DataLoadTask<T> extends AsyncTask<String, Void, TData<T>> {
    private final String url;
    private final Type type;
    private final AsyncCallback callback;

    public DataLoadTask(Context context, String url, Class<T> type, AsyncCallback callback) {
        this.url = url;
        // The parameterized type lets the parser fill data as a T; for example, String.class gives
        // TData<String>.
        this.type = TypeToken.getParameterized(TData.class, type).getType();
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onPreExecute();
    }

    @Override
    protected TData<T> doInBackground(String... params) {
        return HttpUtil.parse(HttpUtil.getString(url), type);
    }

    @Override
    protected void onPostExecute(TData<T> result) {
        callback.onPostExecute(result);
    }
}
