/*
 * Shares the screen into an RTC channel as its own participant. onBind reads the token, channel,
 * uid, app id and encoder settings from the binding Intent and creates the engine, and it returns
 * the binder only if that succeeds, so every binder call finds an engine. startSharing joins the
 * channel and stopSharing leaves it, with the sharing flag keeping repeated calls harmless. Engine
 * errors, failed joins and stops are broadcast to every registered remote callback.
 */
package com.elnoren.mobile.conferencesw.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import app.mobile.screenshare.IScreenSharingService;
import app.mobile.screenshare.ScreenSharingCallback;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoEncoderConfiguration;

/**
 * Shares the screen into the lesson's RTC channel as its own participant (the uid it is bound
 * with), with the encoder settings it is bound with. Started and stopped through its binder.
 */
public class ScreenSharingService extends Service {
    /**
     * Holds callbacks from other processes and drops those whose process has died.
     */
    private final RemoteCallbackList<ScreenSharingCallback> callbacks = new RemoteCallbackList<>();
    private RtcEngine engine;
    private String accessToken;
    private String channel;
    private int uid;
    private VideoEncoderConfiguration encoderConfiguration;
    /**
     * Stays true from a successful join until stopSharing runs, and makes a second start or stop
     * return early.
     */
    private boolean sharing;

    private final IRtcEngineEventHandler eventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onError(int error) {
            notifyError(error);
        }
    };

    private final IScreenSharingService.Stub binder = new IScreenSharingService.Stub() {
        @Override
        public void registerCallback(ScreenSharingCallback callback) {
            callbacks.register(callback);
        }

        @Override
        public void unregisterCallback(ScreenSharingCallback callback) {
            callbacks.unregister(callback);
        }

        @Override
        public void startSharing() {
            if (sharing) {
                return;
            }
            // The profile, role, video and encoder configuration are all applied before
            // joinChannel, so the stream goes out with these settings from the start.
            engine.setChannelProfile(1);
            engine.setClientRole(1);
            engine.enableVideo();
            engine.setVideoEncoderConfiguration(encoderConfiguration);
            int result = engine.joinChannel(accessToken, channel, "", uid);
            // A negative result is broadcast as an error and sharing stays false, so a later
            // startSharing tries again.
            if (result < 0) {
                notifyError(result);
            } else {
                sharing = true;
            }
        }

        @Override
        public void stopSharing() {
            if (!sharing) {
                return;
            }
            // Cleared before leaving, so a stop that runs again during the broadcast returns
            // early.
            sharing = false;
            engine.leaveChannel();
            // beginBroadcast must be paired with finishBroadcast. A client that throws
            // RemoteException is logged and the loop goes on to the rest.
            int count = callbacks.beginBroadcast();
            for (int i = 0; i < count; i++) {
                try {
                    callbacks.getBroadcastItem(i).onStopped();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            callbacks.finishBroadcast();
        }

        @Override
        public void renewToken(String token) {
            // Passes the new token to the engine of the current join.
            engine.renewToken(token);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Settings are read again on every bind. Missing int extras become 0; for example, no
        // "width" gives a width of 0.
        accessToken = intent.getStringExtra("access_token");
        channel = intent.getStringExtra("channel");
        uid = intent.getIntExtra("uid", 0);
        encoderConfiguration = new VideoEncoderConfiguration(
                new VideoEncoderConfiguration.VideoDimensions(intent.getIntExtra("width", 0), intent.getIntExtra("height", 0)),
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15, intent.getIntExtra("bit_rate", 0),
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT);
        // The "frame_rate" extra replaces the 15 fps frame rate only when it is present.
        encoderConfiguration.frameRate = intent.getIntExtra("frame_rate", encoderConfiguration.frameRate);
        // Picks the orientation mode whose value equals the extra. When none matches, including
        // when the extra is absent, fixed portrait stays in force.
        for (VideoEncoderConfiguration.ORIENTATION_MODE mode : VideoEncoderConfiguration.ORIENTATION_MODE.values()) {
            if (mode.getValue() == intent.getIntExtra("orientation_mode", -1)) {
                encoderConfiguration.orientationMode = mode;
            }
        }
        try {
            engine = RtcEngine.create(this, intent.getStringExtra("app_id"), eventHandler);
        } catch (Exception e) {
            e.printStackTrace();
            // Returning null gives the client no binder, so sharing can't be started without an
            // engine.
            return null;
        }
        return binder;
    }

    @Override
    public void onDestroy() {
        if (engine != null) {
            // Leaves any joined channel before the engine is destroyed.
            engine.leaveChannel();
            RtcEngine.destroy();
        }
        super.onDestroy();
    }

    private void notifyError(int error) {
        int count = callbacks.beginBroadcast();
        for (int i = 0; i < count; i++) {
            try {
                callbacks.getBroadcastItem(i).onError(error);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        callbacks.finishBroadcast();
    }
}
