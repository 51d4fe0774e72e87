package com.fanzhou.to;

/**
 * A backend answer whose data is one page of a list.
 */
public class TDataList<T> extends TData<TList<T>> {
}
