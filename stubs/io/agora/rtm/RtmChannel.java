package io.agora.rtm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the RTM SDK's channel: the joined channels of this process's clients by name;
 * members joining and leaving and channel messages reach the other members' listeners.
 */
public class RtmChannel {
    /**
     * Membership lives in this process-wide map, so only clients in the same process see one
     * another, unlike the SDK, whose channels are held by its service.
     */
    private static final Map<String, List<RtmChannel>> joined = new HashMap<>();

    private final RtmClient client;
    private final String channelId;
    private final RtmChannelListener listener;
    private String memberId;

    RtmChannel(RtmClient client, String channelId, RtmChannelListener listener) {
        this.client = client;
        this.channelId = channelId;
        this.listener = listener;
    }

    public void join(ResultCallback<Void> callback) {
        List<RtmChannel> members;
        synchronized (joined) {
            if (client.userId == null || memberId != null) {
                members = null;
            } else {
                memberId = client.userId;
                members = joined.computeIfAbsent(channelId, k -> new ArrayList<>());
                members.add(this);
                members = new ArrayList<>(members);
            }
        }
        if (members == null) {
            RtmClient.fail(callback, 2);
            return;
        }
        client.channels.add(this);
        RtmClient.succeed(callback, null);
        RtmChannelMember member = new RtmChannelMember(memberId, channelId);
        for (RtmChannel other : members) {
            if (other != this) {
                other.listener.onMemberJoined(member);
            }
            other.listener.onMemberCountUpdated(members.size());
        }
    }

    public void leave(ResultCallback<Void> callback) {
        List<RtmChannel> members;
        String left = memberId;
        synchronized (joined) {
            members = joined.get(channelId);
            if (left == null || members == null) {
                members = null;
            } else {
                members.remove(this);
                members = new ArrayList<>(members);
                memberId = null;
            }
        }
        if (members == null) {
            RtmClient.fail(callback, 2);
            return;
        }
        client.channels.remove(this);
        RtmClient.succeed(callback, null);
        RtmChannelMember member = new RtmChannelMember(left, channelId);
        for (RtmChannel other : members) {
            other.listener.onMemberLeft(member);
            other.listener.onMemberCountUpdated(members.size());
        }
    }

    /**
     * Does nothing in this stub, where the SDK's release frees the channel.
     */
    public void release() {
    }

    public void getMembers(ResultCallback<List<RtmChannelMember>> callback) {
        List<RtmChannelMember> result = new ArrayList<>();
        synchronized (joined) {
            if (memberId != null) {
                for (RtmChannel member : joined.get(channelId)) {
                    result.add(new RtmChannelMember(member.memberId, channelId));
                }
            }
        }
        if (memberId == null) {
            RtmClient.fail(callback, 2);
        } else {
            RtmClient.succeed(callback, result);
        }
    }

    public void sendMessage(RtmMessage message, SendMessageOptions options, ResultCallback<Void> callback) {
        List<RtmChannel> members;
        synchronized (joined) {
            members = memberId == null ? null : new ArrayList<>(joined.get(channelId));
        }
        if (members == null) {
            RtmClient.fail(callback, 2);
            return;
        }
        RtmChannelMember from = new RtmChannelMember(memberId, channelId);
        for (RtmChannel other : members) {
            if (other != this) {
                other.listener.onMessageReceived(message, from);
            }
        }
        RtmClient.succeed(callback, null);
    }
}
