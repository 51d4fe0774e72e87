/*
 * Holds one lesson participant's state: the uid and view its video is drawn on, a role, and a bit
 * set of status flags with the time each flag was last set and cleared. appendStatus and
 * removeStatus change a bit only when it actually changes, and they stamp the time that
 * getStatusChangeTime reads back. Only audio volume updates are pushed to observers of
 * getLiveDataStatus. Changes to status, role and video stats notify nobody.
 */
package com.elnoren.mobile.conferencesw;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.view.SurfaceView;

import java.util.HashMap;
import java.util.Map;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * One lesson participant: uid (the puid as a number), video view, role (2 = master, 1 = teacher
 * or assistant, 0 = student) and status flags (1 = camera off, 2 = mic off, 4 = sharing the
 * screen) with the time each flag was last set and cleared.
 */
public class UserStatusData {
    public int mUid;
    public SurfaceView mView;
    private int status;
    private int role;
    /**
     * Fixed when the object is constructed, whichever constructor runs, and never changed
     * afterwards.
     */
    private final long joinTime = System.currentTimeMillis();
    /**
     * Set times are stored under the flag and clear times under its negative. For example,
     * appendStatus(2) stores under key 2 and a later removeStatus(2) stores under key -2, so each
     * flag keeps one time for each direction.
     */
    private final Map<Integer, Long> changeTimes = new HashMap<>();
    private LessonMember lessonMember;
    private IRtcEngineEventHandler.AudioVolumeInfo audioVolumeInfo;
    private IRtcEngineEventHandler.RemoteVideoStats videoStats;
    /**
     * Every post carries this same object, so observers read the current fields rather than a
     * snapshot.
     */
    private final MutableLiveData<UserStatusData> liveDataStatus = new MutableLiveData<>();

    public UserStatusData() {
    }

    public UserStatusData(int uid, SurfaceView view) {
        this.mUid = uid;
        this.mView = view;
    }

    public int getUid() {
        return mUid;
    }

    public void setUid(int uid) {
        this.mUid = uid;
    }

    public String getPuid() {
        // The uid as a decimal string: uid 1234 gives "1234".
        return "" + mUid;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public boolean containStatus(int flag) {
        return (status & flag) != 0;
    }

    /**
     * Appending a flag that is already present changes nothing, so the stored set time stays that
     * of the first append. With status 0, appendStatus(2) makes status 2 and stamps key 2.
     */
    public void appendStatus(int flag) {
        if (!containStatus(flag)) {
            status |= flag;
            changeTimes.put(flag, System.currentTimeMillis());
        }
    }

    /**
     * Only a flag that is present is cleared and stamped. Removing an absent flag leaves the
     * earlier clear time in place.
     */
    public void removeStatus(int flag) {
        if (containStatus(flag)) {
            status &= ~flag;
            changeTimes.put(-flag, System.currentTimeMillis());
        }
    }

    /** When the flag was last set (set = true) or cleared (set = false); 0 if never. */
    public long getStatusChangeTime(int flag, boolean set) {
        Long time = changeTimes.get(set ? flag : -flag);
        return time == null ? 0 : time;
    }

    public long getJoinTime() {
        return joinTime;
    }

    public LessonMember getLessonMember() {
        return lessonMember;
    }

    public void setLessonMember(LessonMember lessonMember) {
        this.lessonMember = lessonMember;
    }

    public IRtcEngineEventHandler.AudioVolumeInfo getAudioVolumeInfo() {
        return audioVolumeInfo;
    }

    public void setAudioVolumeInfo(IRtcEngineEventHandler.AudioVolumeInfo audioVolumeInfo) {
        this.audioVolumeInfo = audioVolumeInfo;
        // postValue may be called from any thread; observers receive the value on the main thread.
        liveDataStatus.postValue(this);
    }

    public void setVideoStats(IRtcEngineEventHandler.RemoteVideoStats videoStats) {
        this.videoStats = videoStats;
    }

    public LiveData<UserStatusData> getLiveDataStatus() {
        return liveDataStatus;
    }
}
