package com.elnoren.mobile.conferencesw;

import android.app.ActivityThread;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtm.RtmChannel;
import io.agora.rtm.RtmChannelAttribute;
import io.agora.rtm.RtmChannelListener;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmFileMessage;
import io.agora.rtm.RtmImageMessage;
import io.agora.rtm.RtmMediaOperationProgress;
import io.agora.rtm.RtmMessage;
import lib.core.mobile.conference.TextMessage;

/**
 * Stand-in for the lesson's other participants (their devices can't be had here): one joins the
 * lesson's channel chat1 under its uid on the RTM and RTC stand-ins, sends channel and peer
 * messages, and records what reaches it; the start and the tests let these play the others.
 */
public class Peer extends IRtcEngineEventHandler implements RtmClientListener, RtmChannelListener {
    final List<String> received = new ArrayList<>();
    final RtmClient client;
    final RtmChannel channel;
    final RtcEngine engine;

    public Peer(int uid) throws Exception {
        client = RtmClient.createInstance(ActivityThread.currentApplication(), "app", this);
        client.login(null, "" + uid, null);
        channel = client.createChannel("chat1", this);
        channel.join(null);
        engine = RtcEngine.create(ActivityThread.currentApplication(), "app", this);
        engine.joinChannel(null, "chat1", "", uid);
    }

    void send(String text) {
        channel.sendMessage(message(text), null, null);
    }

    void sendTo(int uid, String text) {
        client.sendMessageToPeer("" + uid, message(text), null, null);
    }

    private static TextMessage message(String text) {
        TextMessage message = new TextMessage();
        message.setText(text);
        return message;
    }

    public void leave() {
        engine.leaveChannel();
        RtcEngine.destroy();
        client.logout(null);
    }

    @Override
    public void onMessageReceived(RtmMessage message, String peerId) {
        received.add("peer " + message.getText());
    }

    @Override
    public void onMessageReceived(RtmMessage message, RtmChannelMember fromMember) {
        received.add("channel " + message.getText());
    }

    @Override
    public void onMemberLeft(RtmChannelMember member) {
        received.add("left " + member.getUserId());
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
        received.add("joined " + uid);
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        received.add("offline " + uid);
    }

    @Override
    public void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed) {
        received.add("audio " + uid + " " + reason);
    }

    @Override
    public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
        received.add("video " + uid + " " + state);
    }

    @Override
    public void onConnectionStateChanged(int state, int reason) {
    }

    @Override
    public void onTokenExpired() {
    }

    @Override
    public void onPeersOnlineStatusChanged(Map<String, Integer> status) {
    }

    @Override
    public void onFileMessageReceivedFromPeer(RtmFileMessage message, String peerId) {
    }

    @Override
    public void onImageMessageReceivedFromPeer(RtmImageMessage message, String peerId) {
    }

    @Override
    public void onMediaUploadingProgress(RtmMediaOperationProgress progress, long requestId) {
    }

    @Override
    public void onMediaDownloadingProgress(RtmMediaOperationProgress progress, long requestId) {
    }

    @Override
    public void onMemberCountUpdated(int count) {
    }

    @Override
    public void onAttributesUpdated(List<RtmChannelAttribute> attributes) {
    }

    @Override
    public void onImageMessageReceived(RtmImageMessage message, RtmChannelMember fromMember) {
    }

    @Override
    public void onFileMessageReceived(RtmFileMessage message, RtmChannelMember fromMember) {
    }

    @Override
    public void onMemberJoined(RtmChannelMember member) {
    }
}
