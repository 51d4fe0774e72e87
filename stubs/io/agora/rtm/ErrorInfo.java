package io.agora.rtm;

/** Stand-in for the RTM SDK's ErrorInfo: the code of a failed call. */
public class ErrorInfo {
    private final int errorCode;

    public ErrorInfo(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
