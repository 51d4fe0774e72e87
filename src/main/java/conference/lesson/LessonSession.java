/*
 * Holds the state of one lesson call as a lazily made singleton, which dispose drops. Members live
 * in a copy-on-write list searched by uid or by puid. Changes become visible by posting a fresh
 * copy of that list to membersLiveData, either at once through notifyChanged or batched on the
 * main thread through refreshDelayed. Status flag changes are queued on the main looper so they
 * apply in order. A screen share is told apart from a person by a high bit in its uid.
 */
package conference.lesson;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.elnoren.mobile.conferencesw.LessonMember;
import com.elnoren.mobile.conferencesw.UserStatusData;
import com.elnoren.study.contacts.ContactPersonInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtm.RtmChannelMember;
import lib.core.contacts.data.source.ContactDataSource;

/**
 * The state of the online lesson in progress: its members (as LiveData for the member list), the
 * local user, the master, the teachers, the screen share shown and the pending report count. A
 * screen share joins the call under its owner's uid with SCREEN_FLAG set; focusUid is the local
 * user's own share.
 */
public class LessonSession {
    /**
     * Bit 30 marks a screen-share uid. For example, owner 12345 shares as 12345 | 1073741824 =
     * 1073754169, and toOwnerUid masks the bit off to give 12345 back. A person's own uid must
     * stay below 2^30, or isScreenUid would take it for a share.
     */
    static final int SCREEN_FLAG = 1 << 30;
    /**
     * A local volume at or above this counts as speaking in updateVolumes.
     */
    static final int SPEAKING_VOLUME = 20;
    /**
     * Static, so it outlives a session object; dispose sets it back to 0.
     */
    public static int pendingReportCount;
    private static LessonSession session;
    /**
     * Static and shared by every session; notifyRoleChanged reads it and dispose empties it.
     */
    private static final List<String> teacherIds = new CopyOnWriteArrayList<>();

    public int localUid;
    /**
     * Set by setLocalUid to the local uid with SCREEN_FLAG added.
     */
    public int focusUid;
    private String masterId;
    private final List<UserStatusData> members = new CopyOnWriteArrayList<>();
    private UserStatusData screenUser;
    private final MutableLiveData<List<UserStatusData>> membersLiveData = new MutableLiveData<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept as one instance so refreshDelayed can cancel a pending run before it posts again.
     */
    private final Runnable notifyTask = new Runnable() {
        @Override
        public void run() {
            notifyChanged();
        }
    };

    /**
     * Synchronized so that two threads never make two sessions. dispose clears the field under the
     * same class lock, so the next call starts a fresh session.
     */
    public static synchronized LessonSession getSession() {
        if (session == null) {
            session = new LessonSession();
        }
        return session;
    }

    /**
     * Gives role 0 when the uid is not a member.
     */
    public static int getUserRole(int uid) {
        UserStatusData user = getSession().getUserStatus(uid);
        return user == null ? 0 : user.getRole();
    }

    public static String getMasterId() {
        return getSession().masterId;
    }

    public static List<String> teacherIds() {
        return teacherIds;
    }

    /**
     * Compares the uid's decimal text with masterId. The result is false while masterId is null,
     * because the uid's text is never null.
     */
    public static boolean isMainUid(int uid) {
        return TextUtils.equals("" + uid, getMasterId());
    }

    public static boolean isScreenUid(int uid) {
        return (uid & SCREEN_FLAG) != 0;
    }

    public static int toOwnerUid(int uid) {
        return uid & ~SCREEN_FLAG;
    }

    public void setLocalUid(int uid) {
        localUid = uid;
        focusUid = uid | SCREEN_FLAG;
    }

    public void setMasterId(String masterId) {
        this.masterId = masterId;
    }

    /**
     * Observers get copies made by getMembers, not the live list itself.
     */
    public LiveData<List<UserStatusData>> getMembersLiveData() {
        return membersLiveData;
    }

    /**
     * A copy, so callers may iterate or change it without touching the session's list.
     */
    public List<UserStatusData> getMembers() {
        return new ArrayList<>(members);
    }

    public void notifyChanged() {
        // postValue may be called from any thread. If several posts come before the main thread
        // runs, observers see only the last one.
        membersLiveData.postValue(getMembers());
    }

    /**
     * Each call drops the pending notify and starts the delay again, so a burst of calls closer
     * together than the delay ends in a single notify.
     */
    public void refreshDelayed(long delayMillis) {
        handler.removeCallbacks(notifyTask);
        handler.postDelayed(notifyTask, delayMillis);
    }

    public void addMember(RtmChannelMember member) {
        // Member user ids are expected to be numeric; text that is not a number throws
        // NumberFormatException here.
        int uid = Integer.parseInt(member.getUserId());
        UserStatusData user = getUserStatus(uid);
        if (user == null) {
            user = new UserStatusData(uid, null);
            members.add(user);
        }
        // The name falls back to the raw user id when no contact is known. This method does not
        // notify observers; the caller publishes the change.
        ContactPersonInfo contact = ContactDataSource.getInstance(null).getPersonInfo(member.getUserId());
        user.setLessonMember(new LessonMember(contact != null ? contact.getShowName() : member.getUserId()));
    }

    public void addUser(UserStatusData user) {
        // A duplicate uid is not added again, but observers are notified either way.
        if (getUserStatus(user.getUid()) == null) {
            members.add(user);
        }
        notifyChanged();
    }

    public void removeMember(int uid) {
        UserStatusData user = getUserStatus(uid);
        if (user != null) {
            members.remove(user);
            notifyChanged();
        }
    }

    public void removeUser(int uid) {
        // The screen share is held apart from the members, so its uid is checked first; a uid that
        // matches it never removes a member.
        if (screenUser != null && screenUser.getUid() == uid) {
            screenUser = null;
            notifyChanged();
        } else {
            removeMember(uid);
        }
    }

    /**
     * Does not notify observers.
     */
    public void clearMembers() {
        members.clear();
    }

    /**
     * A linear search that returns the first member with the uid, or null.
     */
    public UserStatusData getUserStatus(int uid) {
        for (UserStatusData user : members) {
            if (user.getUid() == uid) {
                return user;
            }
        }
        return null;
    }

    public UserStatusData findUserByPuid(String puid) {
        for (UserStatusData user : members) {
            if (TextUtils.equals(user.getPuid(), puid)) {
                return user;
            }
        }
        return null;
    }

    public boolean containsUser(int uid) {
        // Also counts the screen share, which is not in members.
        return getUserStatus(uid) != null || (screenUser != null && screenUser.getUid() == uid);
    }

    /**
     * Null until setLocalUid is called and that uid is among the members.
     */
    public UserStatusData getLocalUser() {
        return getUserStatus(localUid);
    }

    public UserStatusData getScreenUser() {
        return screenUser;
    }

    public void setScreenUser(UserStatusData screenUser) {
        this.screenUser = screenUser;
    }

    /** Sets a status flag on the main thread, after what was posted there before. */
    public void addStatus(final int uid, final int flag) {
        // Posting keeps flag changes in call order with other main-thread work and lets callers on
        // any thread use this method. A uid that is not yet a member is skipped without notice.
        handler.post(new Runnable() {
            @Override
            public void run() {
                UserStatusData user = getUserStatus(uid);
                if (user != null) {
                    user.appendStatus(flag);
                    notifyChanged();
                }
            }
        });
    }

    /** Clears a status flag on the main thread, after what was posted there before. */
    public void removeStatus(final int uid, final int flag) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                UserStatusData user = getUserStatus(uid);
                if (user != null) {
                    user.removeStatus(flag);
                    notifyChanged();
                }
            }
        });
    }

    /**
     * Looks the member up by puid, not by uid; an unknown puid changes nothing and notifies no
     * one.
     */
    public void setRole(String puid, int role) {
        UserStatusData user = findUserByPuid(puid);
        if (user != null) {
            user.setRole(role);
            notifyChanged();
        }
    }

    /** Members on the teaching team get at least role 1. */
    public void notifyRoleChanged() {
        for (UserStatusData user : members) {
            // A role above 0 is left as it is, so this never lowers a role.
            if (user.getRole() < 1 && teacherIds.contains(user.getPuid())) {
                user.setRole(1);
            }
        }
        notifyChanged();
    }

    /** Speaker uid 0 is the local user; the local user speaking adds to the pending report count. */
    public void updateVolumes(IRtcEngineEventHandler.AudioVolumeInfo[] speakers) {
        if (speakers == null) {
            return;
        }
        for (IRtcEngineEventHandler.AudioVolumeInfo info : speakers) {
            // Speakers who are not members get no volume stored, but the local one is still
            // counted below.
            UserStatusData user = getUserStatus(info.uid == 0 ? localUid : info.uid);
            if (user != null) {
                user.setAudioVolumeInfo(info);
            }
            // For example, with SPEAKING_VOLUME 20, a local report at volume 35 adds one and one
            // at volume 10 adds nothing.
            if (info.uid == 0 && info.volume >= SPEAKING_VOLUME) {
                pendingReportCount++;
            }
        }
    }

    /** Forgets the members' volumes, as when everyone is muted. */
    public void clearUserData() {
        for (UserStatusData user : members) {
            user.setAudioVolumeInfo(null);
        }
    }

    public void dispose() {
        // Drops queued notifies and status changes so that none of them runs against the cleared
        // state.
        handler.removeCallbacksAndMessages(null);
        members.clear();
        screenUser = null;
        teacherIds.clear();
        pendingReportCount = 0;
        // Cleared last, under the class lock that getSession takes, so the next getSession builds
        // a new session.
        synchronized (LessonSession.class) {
            session = null;
        }
    }
}
