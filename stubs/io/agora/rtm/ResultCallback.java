package io.agora.rtm;

/** Stand-in for the RTM SDK's ResultCallback. */
public interface ResultCallback<T> {
    void onSuccess(T responseInfo);

    void onFailure(ErrorInfo errorInfo);
}
