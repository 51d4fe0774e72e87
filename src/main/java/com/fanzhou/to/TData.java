package com.fanzhou.to;

/** A backend reply: result 1 on success, with its data. */
public class TData<T> {
    private int result;
    private T data;

    public int getResult() {
        return result;
    }

    public T getData() {
        return data;
    }
}
