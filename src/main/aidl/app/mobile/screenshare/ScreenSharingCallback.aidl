package app.mobile.screenshare;

// Told by the screen-sharing service when sharing stops or fails.
interface ScreenSharingCallback {
    void onStopped();
    void onError(int error);
}
