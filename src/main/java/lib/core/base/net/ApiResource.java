/*
 * An immutable result holder that RequestFactory's LiveData adapter posts: first loading, then
 * either success carrying the parsed body or error carrying a message. Exactly one of isLoading,
 * isSuccess and isError is true.
 */
package lib.core.base.net;

import android.app.ActivityThread;

import lib.common.util.ToastUtils;

/** The state of one backend request: loading, then success with its data or an error. */
public class ApiResource<T> {
    private static final int LOADING = 0;
    private static final int SUCCESS = 1;
    private static final int ERROR = 2;

    private final int status;
    /**
     * Set only by success; null for loading and error.
     */
    public final T data;
    public final String message;

    private ApiResource(int status, T data, String message) {
        this.status = status;
        this.data = data;
        this.message = message;
    }

    public static <T> ApiResource<T> loading() {
        return new ApiResource<>(LOADING, null, null);
    }

    public static <T> ApiResource<T> success(T data) {
        return new ApiResource<>(SUCCESS, data, null);
    }

    public static <T> ApiResource<T> error(String message) {
        return new ApiResource<>(ERROR, null, message);
    }

    public boolean isLoading() {
        return status == LOADING;
    }

    public boolean isSuccess() {
        return status == SUCCESS;
    }

    public boolean isError() {
        return status == ERROR;
    }

    /**
     * Toasts the message on the current application context, so it needs no activity.
     */
    public void showError() {
        ToastUtils.show(ActivityThread.currentApplication(), message);
    }
}
