package app.mobile.screenshare;

import app.mobile.screenshare.ScreenSharingCallback;

// The screen-sharing service: shares the screen into the lesson's call while started.
interface IScreenSharingService {
    void registerCallback(ScreenSharingCallback callback);
    void unregisterCallback(ScreenSharingCallback callback);
    void startSharing();
    void stopSharing();
    void renewToken(String token);
}
