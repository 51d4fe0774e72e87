/*
 * Loads a single-object answer by giving UrlLoader the runtime Type TData of T, so the parser
 * fills data with a T rather than a generic map.
 */
package com.fanzhou.loader;

import android.content.Context;
import android.os.Bundle;

import com.fanzhou.to.TData;
import com.google.gson.reflect.TypeToken;

/** Loads a TData answer whose data is one T from the "url" argument. */
public class DepDataLoader<T> extends UrlLoader<TData<T>> {

    public DepDataLoader(Context context, Bundle args, Class<T> type) {
        super(context, args, TypeToken.getParameterized(TData.class, type).getType());
    }
}
