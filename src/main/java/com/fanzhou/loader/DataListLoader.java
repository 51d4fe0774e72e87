/*
 * Loads one list page, parsed as a TDataList of the given element type. When the loader is cached,
 * fetch reads the answer text from LocalCache first, and it writes a fresh network answer back, so
 * a later load of the same url skips the network.
 */
package com.fanzhou.loader;

import android.content.Context;
import android.os.Bundle;

import com.fanzhou.to.TDataList;
import com.google.gson.reflect.TypeToken;

import app.topic.LocalCache;
import lib.util.HttpUtil;

/** Loads one page of a list (TDataList of T) from the "url" argument; a cached loader reuses the answer kept in LocalCache. */
public class DataListLoader<T> extends UrlLoader<TDataList<T>> {
    private final boolean cached;

    public DataListLoader(Context context, Bundle args, Class<T> type, boolean cached) {
        super(context, args, TypeToken.getParameterized(TDataList.class, type).getType());
        this.cached = cached;
    }

    @Override
    String fetch(String url) {
        String answer = cached ? LocalCache.getInstance().get(url) : null;
        if (answer == null) {
            answer = HttpUtil.getString(url);
            // A null answer is never cached, so a failed fetch goes to the network again next
            // time.
            if (cached && answer != null) {
                LocalCache.getInstance().put(url, answer);
            }
        }
        return answer;
    }
}
