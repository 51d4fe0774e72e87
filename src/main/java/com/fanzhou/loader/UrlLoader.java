/*
 * Base of the url loaders. The constructor reads the url from the args. loadInBackground runs
 * fetch on the loader's worker thread and parses the text into the given Type. The last delivered
 * result is kept, so a restart hands it back without loading again.
 */
package com.fanzhou.loader;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.fanzhou.to.TData;

import java.lang.reflect.Type;

import lib.util.HttpUtil;

/** Loads the answer of its "url" argument off the main thread, parsed into a TData type; never null. */
abstract class UrlLoader<D extends TData<?>> extends AsyncTaskLoader<D> {
    private final String url;
    private final Type type;
    private D result;

    UrlLoader(Context context, Bundle args, Type type) {
        super(context);
        this.url = args.getString("url");
        this.type = type;
    }

    /**
     * Subclasses override this to add caching; this default always goes to the network.
     */
    String fetch(String url) {
        return HttpUtil.getString(url);
    }

    @Override
    public D loadInBackground() {
        return HttpUtil.parse(fetch(url), type);
    }

    @Override
    protected void onStartLoading() {
        // A kept result is delivered at once; only the first start, or one with no result yet,
        // triggers a load.
        if (result != null) {
            deliverResult(result);
        } else {
            forceLoad();
        }
    }

    @Override
    public void deliverResult(D data) {
        result = data;
        super.deliverResult(data);
    }
}
