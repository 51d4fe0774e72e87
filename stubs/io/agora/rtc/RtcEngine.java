package io.agora.rtc;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import io.agora.rtc.video.BeautyOptions;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

/**
 * Stand-in for the RTC SDK's engine (the SDK and its media cloud can't be had here; no audio or
 * video flows). Engines of this process join channels by name; each keeps its role, its audio
 * mute and video state, and tells the other engines in its channel of users joining, going
 * offline, muting audio, turning video on/off, their count and their network quality. Events run
 * on the caller's thread.
 */
public class RtcEngine {
    private static final int REMOTE_STATE_STOPPED = 0;
    private static final int REMOTE_STATE_DECODING = 2;
    private static final int REASON_REMOTE_MUTED = 5;
    private static final int REASON_REMOTE_UNMUTED = 6;
    private static final int REASON_REMOTE_OFFLINE = 7;
    private static final int ERR_INVALID_ARGUMENT = -2;
    private static final int ERR_NOT_INITIALIZED = -7;
    private static final int ERR_JOIN_CHANNEL_REJECTED = -17;
    private static final List<RtcEngine> engines = new ArrayList<>();

    private final IRtcEngineEventHandler handler;
    private String channel;
    private int uid;
    private int role = 2;
    private boolean audioMuted;
    private boolean videoEnabled;
    private boolean destroyed;
    private String token;
    private VideoEncoderConfiguration encoderConfiguration;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        if (appId == null || appId.isEmpty() || handler == null) {
            throw new Exception("invalid app id");
        }
        RtcEngine engine = new RtcEngine(handler);
        synchronized (engines) {
            engines.add(engine);
        }
        return engine;
    }

    /** Releases the engines of this process that are in no channel. */
    public static void destroy() {
        // Engines still in a channel survive this call here, and several may exist at once; the
        // SDK's destroy releases its one engine whatever its state.
        synchronized (engines) {
            for (RtcEngine engine : new ArrayList<>(engines)) {
                if (engine.channel == null) {
                    engine.destroyed = true;
                    engines.remove(engine);
                }
            }
        }
    }

    public int setLogFile(String path) {
        return 0;
    }

    public int setChannelProfile(int profile) {
        return 0;
    }

    public int enableAudio() {
        return 0;
    }

    public int enableVideo() {
        videoEnabled = true;
        return 0;
    }

    public int enableAudioVolumeIndication(int interval, int smooth, boolean reportVad) {
        return 0;
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        encoderConfiguration = config;
        return 0;
    }

    public int setClientRole(int role) {
        this.role = role;
        return 0;
    }

    public int setAudioProfile(int profile, int scenario) {
        return 0;
    }

    public int joinChannel(String token, String channelName, String optionalInfo, int uid) {
        if (destroyed) {
            return ERR_NOT_INITIALIZED;
        }
        if (channelName == null || channelName.isEmpty()) {
            return ERR_INVALID_ARGUMENT;
        }
        if (channel != null) {
            return ERR_JOIN_CHANNEL_REJECTED;
        }
        this.token = token;
        this.channel = channelName;
        this.uid = uid;
        // The SDK reports success later on its own thread; here this and the others' onUserJoined
        // run at once on the caller's thread.
        handler.onJoinChannelSuccess(channelName, uid, 0);
        for (RtcEngine other : others()) {
            other.tellJoined(this);
            tellJoined(other);
        }
        reportStats();
        return 0;
    }

    /**
     * Role is not consulted: in the SDK's live broadcasting profile an audience member raises no
     * onUserJoined for others, while here every joiner does.
     */
    private void tellJoined(RtcEngine user) {
        handler.onUserJoined(user.uid, 0);
        if (user.videoEnabled) {
            handler.onRemoteVideoStateChanged(user.uid, REMOTE_STATE_DECODING, REASON_REMOTE_UNMUTED, 0);
        }
        if (user.audioMuted) {
            handler.onRemoteAudioStateChanged(user.uid, REMOTE_STATE_STOPPED, REASON_REMOTE_MUTED, 0);
        }
    }

    public int leaveChannel() {
        if (channel == null) {
            return 0;
        }
        List<RtcEngine> others = others();
        // The leaving engine's own handler gets no onLeaveChannel here, which the SDK raises.
        channel = null;
        for (RtcEngine other : others) {
            if (videoEnabled) {
                other.handler.onRemoteVideoStateChanged(uid, REMOTE_STATE_STOPPED, REASON_REMOTE_OFFLINE, 0);
            }
            other.handler.onUserOffline(uid, 0);
            other.reportStats();
        }
        return 0;
    }

    public int renewToken(String token) {
        this.token = token;
        return 0;
    }

    /**
     * The canvas is ignored and 0 returned, so no view ever shows video.
     */
    public int setupLocalVideo(VideoCanvas canvas) {
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        return 0;
    }

    public int startPreview() {
        return 0;
    }

    public int stopPreview() {
        return 0;
    }

    public int switchCamera() {
        return videoEnabled ? 0 : ERR_NOT_INITIALIZED;
    }

    public int setBeautyEffectOptions(boolean enabled, BeautyOptions options) {
        return 0;
    }

    public int enableLocalVideo(boolean enabled) {
        if (destroyed) {
            return ERR_NOT_INITIALIZED;
        }
        videoEnabled = enabled;
        for (RtcEngine other : others()) {
            other.handler.onRemoteVideoStateChanged(uid, enabled ? REMOTE_STATE_DECODING : REMOTE_STATE_STOPPED,
                    enabled ? REASON_REMOTE_UNMUTED : REASON_REMOTE_MUTED, 0);
        }
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        if (destroyed) {
            return ERR_NOT_INITIALIZED;
        }
        audioMuted = muted;
        for (RtcEngine other : others()) {
            other.handler.onRemoteAudioStateChanged(uid, muted ? REMOTE_STATE_STOPPED : REMOTE_STATE_DECODING,
                    muted ? REASON_REMOTE_MUTED : REASON_REMOTE_UNMUTED, 0);
        }
        return 0;
    }

    /** The network stands in here: this user's link quality, reported to itself as uid 0 and to the channel. */
    public void setNetworkQuality(int txQuality, int rxQuality) {
        handler.onNetworkQuality(0, txQuality, rxQuality);
        for (RtcEngine other : others()) {
            other.handler.onNetworkQuality(uid, txQuality, rxQuality);
        }
    }

    /**
     * Stats go out only on join and leave here; the SDK raises onRtcStats every two seconds while
     * in a channel.
     */
    private void reportStats() {
        List<RtcEngine> others = others();
        IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
        stats.users = others.size() + 1;
        handler.onRtcStats(stats);
        for (RtcEngine other : others) {
            IRtcEngineEventHandler.RtcStats otherStats = new IRtcEngineEventHandler.RtcStats();
            otherStats.users = stats.users;
            other.handler.onRtcStats(otherStats);
        }
    }

    private List<RtcEngine> others() {
        List<RtcEngine> result = new ArrayList<>();
        synchronized (engines) {
            for (RtcEngine engine : engines) {
                if (engine != this && channel != null && channel.equals(engine.channel)) {
                    result.add(engine);
                }
            }
        }
        return result;
    }
}
