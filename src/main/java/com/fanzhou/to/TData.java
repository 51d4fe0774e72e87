/*
 * The envelope that JSON parsing fills: result is the status code, msg and errorMsg carry text,
 * and data holds a payload whose type comes from the caller's Type.
 */
package com.fanzhou.to;

/**
 * A backend answer: result 1 is success, with data; otherwise errorMsg tells why.
 */
public class TData<T> {
    private int result;
    private String msg;
    private String errorMsg;
    private T data;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
