/*
 * execute asks onPreExecute on the calling thread, marks the loader running, runs doInBackground
 * on AsyncTask's shared pool, and posts onPostExecute to the main looper, clearing running just
 * before that call. A subclass refuses a start by returning false from onPreExecute, for example
 * while isRunning is true.
 */
package com.android.common.content;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

/**
 * A background task like AsyncTask, but onPreExecute may refuse to start it (for example while a
 * run is still going); doInBackground runs on the shared pool, onPostExecute on the main thread.
 */
public abstract class AsyncLoader<Params, Progress, Result> {
    /**
     * Written by execute's thread and by the main thread and read from any thread, hence volatile.
     */
    private volatile boolean running;

    /** Whether to run; called on the caller's thread before anything starts. */
    public boolean onPreExecute() {
        return true;
    }

    @SuppressWarnings("unchecked")
    public abstract Result doInBackground(Params... params);

    public void onPostExecute(Result result) {
    }

    public boolean isRunning() {
        return running;
    }

    @SafeVarargs
    public final void execute(final Params... params) {
        if (!onPreExecute()) {
            return;
        }
        running = true;
        final Handler main = new Handler(Looper.getMainLooper());
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            final Result result = doInBackground(params);
            main.post(() -> {
                // running is cleared before onPostExecute, so an execute started from inside it is
                // not refused as still running.
                running = false;
                onPostExecute(result);
            });
        });
    }
}
