package io.agora.rtc;

/** Stand-in for the RTC SDK's event handler (no registry serves the SDK): every event, no-op by default. */
public abstract class IRtcEngineEventHandler {
    /**
     * RtcStats here holds only users; the SDK's class also carries counters such as txBytes,
     * rxBytes and totalDuration.
     */
    public static class RtcStats {
        public int users;
    }

    public static class RemoteAudioStats {
    }

    public static class RemoteVideoStats {
        public int uid;
    }

    public static class AudioVolumeInfo {
        public int uid;
        public int volume;
    }

    public void onError(int error) {
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
    }

    public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
    }

    public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onUserOffline(int uid, int reason) {
    }

    public void onRtcStats(RtcStats stats) {
    }

    public void onRemoteAudioStats(RemoteAudioStats stats) {
    }

    public void onAudioRouteChanged(int routing) {
    }

    public void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed) {
    }

    public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
    }

    public void onActiveSpeaker(int uid) {
    }

    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
    }

    public void onConnectionStateChanged(int state, int reason) {
    }

    public void onFirstLocalAudioFrame(int elapsed) {
    }

    public void onNetworkTypeChanged(int type) {
    }

    public void onRemoteVideoStats(RemoteVideoStats stats) {
    }
}
