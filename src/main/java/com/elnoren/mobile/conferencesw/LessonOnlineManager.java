package com.elnoren.mobile.conferencesw;

import android.app.Activity;
import android.app.PendingIntent;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import com.elnoren.core.widget.CustomerCountDownDialog;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.StudentClassMember;
import com.elnoren.fanya.common.model.TeacherListData;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.widget.FloatOnlineCourseView;
import com.elnoren.mobile.common.service.CommonNotificationService;
import com.elnoren.mobile.conferencesw.view.OnlineCourseSurfaceView;
import com.elnoren.mobile.fanya.CourseTeacher;
import com.elnoren.mobile.fanya.model.TeacherCourseManageResponse;
import com.elnoren.mobile.note.bean.AttWebPage;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.fanzhou.to.TData;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.chat.EMGroup;

import lib.common.json.JsonSerializer;
import lib.common.task.AsyncCallback;
import lib.common.util.ImageLoadUtils;
import lib.common.util.StringUtils;
import lib.common.util.ToastUtils;
import lib.core.base.activity.ActivityHelper;
import lib.core.base.activity.ActivityListener;
import lib.core.base.activity.ActivityListenerAdapter;
import lib.core.base.log.LogUtil;
import lib.core.base.net.ApiResource;
import lib.core.base.net.RequestFactory;
import lib.core.base.net.convert.BodyParser;
import lib.core.classroom.ClassApi;
import lib.core.classroom.config.ApiConfig;
import lib.core.classroom.teacher.TeacherApi;
import lib.core.contacts.data.source.ContactDataSource;
import lib.core.mobile.UrlBuilder;
import lib.core.mobile.clazz.cache.ClazzCache;
import lib.core.mobile.conference.BeautyConfig;
import conference.lesson.LessonSession;
import conference.lesson.ScreenShareManager;
import lib.core.mobile.conference.TextMessage;
import lib.core.mobile.conference.event.SessionEndEvent;
import lib.core.mobile.course.api.CourseApi;
import lib.core.mobile.floating.FloatWindowConfig;
import lib.core.mobile.group.helper.GroupHelper;
import lib.core.mobile.group.helper.GroupManager;
import lib.core.mobile.group.model.GroupInfo;
import lib.core.mobile.headset.HeadsetMonitor;
import lib.core.mobile.lesson.LessonRouter;
import lib.core.mobile.lesson.api.MeetingApi;
import lib.core.storage.AppDirs;
import lib.core.ui.util.ScreenUtils;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.ViEAndroidGLES20;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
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
import io.agora.rtm.SendMessageOptions;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线课堂管理器
 */
public class LessonOnlineManager {
    /**
     * Message codes for the main handler: reminderMessage drives the periodic call-event report
     * that runs while local audio is on, and timeoutMessage drives the periodic call-state report
     * that runs for the whole call.
     */
    private static int reminderMessage = 2000;
    private static int timeoutMessage = 3000;
    /**
     * Static, so one proximity wake lock is shared by every instance; the constructor creates it
     * only once, updateWakeLock acquires or releases it, and both onActivityStopped and endCall
     * release it if held.
     */
    private static PowerManager.WakeLock wakeLock;

    /**
     * Receives the result of rtmChannel.join and re-posts both outcomes to the manager's
     * main-looper handler, so the follow-up work always runs on the main thread whichever thread
     * delivered the result.
     */
    public class JoinCallback implements ResultCallback<Void> {
        private final Activity activity;
        private final LessonOnlineManager manager;

        public JoinCallback(LessonOnlineManager manager, Activity activity) {
            this.manager = manager;
            this.activity = activity;
        }

        @Override
        public void onSuccess(Void responseInfo) {
            manager.handler.post(new JoinSuccessTask(this));
        }

        @Override
        public void onFailure(ErrorInfo errorInfo) {
            manager.handler.post(new JoinFailureTask(this));
        }

        /**
         * Runs after a successful channel join; it stops if the activity that started the join is
         * already destroyed, otherwise it loads the member list first and then creates the
         * audio/video engine, so media never starts before the messaging channel is joined.
         */
        public class JoinSuccessTask implements Runnable {
            private final JoinCallback joinCallback;

            public JoinSuccessTask(JoinCallback joinCallback) {
                this.joinCallback = joinCallback;
            }

            @Override
            public void run() {
                if (ImageLoadUtils.isActivityDestroyed(joinCallback.activity)) {
                    return;
                }
                joinCallback.manager.refreshMembers();
                joinCallback.manager.initRtc(joinCallback.activity);
            }
        }

        /**
         * Failure path of the join: showInitFailedDialog leaves the call and ends the session once
         * the dialog is dismissed.
         */
        public class JoinFailureTask implements Runnable {
            private final JoinCallback joinCallback;

            public JoinFailureTask(JoinCallback joinCallback) {
                this.joinCallback = joinCallback;
            }

            @Override
            public void run() {
                joinCallback.manager.showInitFailedDialog();
            }
        }
    }

    /**
     * Set once by getInstance and never cleared here, which is why endCall resets fields one by
     * one instead of dropping the object.
     */
    private static LessonOnlineManager instance;
    private static int callSession = 1;
    /**
     * A fresh timer is created by every initRtc call and stopped by endCall; it stays null until
     * the first engine start.
     */
    private CallTimer callTimer;

    private String rtmAccount;
    private String rtmToken;
    private String rtcToken;
    private String chatId;
    public String appId;
    public String classId;
    private String courseId;//课程id
    public AttWebPage webPage;
    public String streamId;
    private String masterId;
    private String masterName;
    private int reportSubType;
    private String roomName;
    private String roomId;

    /**
     * True after startMediaSession; endCall stops screen sharing only when this is set, and
     * stopMediaSession sets it back to false.
     */
    private boolean mediaStarted = false;
    /**
     * Remembered position of the floating overlay; -1 in both means no saved position, and
     * showFloatView then computes a default near the bottom-right corner.
     */
    private int floatX = -1;
    private int floatY = -1;
    private float audioScale = 1f;
    /**
     * Chooses the kick path in requestKickMember: when true the server removal must succeed before
     * the peer is told; it is set by loadGroupInfo and cleared by resetState.
     */
    private boolean groupFlag;
    private RtcEngine rtcEngine;
    private RtmClient rtmClient;
    private RtmChannel rtmChannel;
    private ScreenShareManager mediaHelper;
    private AudioManager audioManager;

    private Context context;
    /**
     * Copy-on-write list, so listeners can be added or removed while engine and channel callbacks
     * iterate over it without a ConcurrentModificationException.
     */
    private List<LessonOnlineListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Mirrors the last value passed to setClientRole: 1 is set whenever local audio or video is
     * turned on, 2 when both are off; onRtcStats uses it to derive videoCount.
     */
    private int role = 2;
    private boolean sessionActive = false;
    /**
     * Publisher count derived from the engine stats; when it reaches maxVideoCount, turning local
     * video or audio on is refused with a toast.
     */
    private int videoCount = 0;
    private int maxVideoCount = 10000;
    /**
     * Interval in seconds of the call-state report loop; initRtc starts that loop only when the
     * value is above zero. reminderSeconds below is the interval of the call-event loop.
     */
    private int timeoutSeconds = 60;
    private int reminderSeconds = 10;
    /**
     * The small configuration (320x180, 15 fps) is applied to the camera stream in initRtc; the
     * large one (1280x720) is handed to the screen-share manager in startMediaSession.
     */
    private VideoEncoderConfiguration largeEncoderConfig;
    private VideoEncoderConfiguration smallEncoderConfig;
    /**
     * At most one message dialog is kept; showMessageDialog dismisses a still-showing one before
     * creating the next.
     */
    private CustomerDialog pendingDialog;
    /**
     * Main-looper handler that both carries UI work and runs the two report loops; each loop
     * message reschedules itself, so a loop runs until its message is removed by endCall or, for
     * the reminder loop, by muting local audio.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Call-state loop: sends state 0 and queues itself again, e.g. every 60000 ms with the
            // default 60 seconds.
            if (msg.what == timeoutMessage) {
                reportCallState(0, 0);
                handler.sendEmptyMessageDelayed(timeoutMessage, timeoutSeconds * 1000);
            } else if (msg.what == reminderMessage) {
                // Call-event loop: reports the count collected in LessonSession.pendingReportCount
                // and zeroes it so each unit is reported once; for a count of 3 it sends
                // reportCallEvent(3), for 0 it sends nothing but still reschedules.
                int increase = LessonSession.pendingReportCount;
                if (increase > 0) {
                    reportCallEvent(increase);
                }
                LessonSession.pendingReportCount = 0;
                handler.sendEmptyMessageDelayed(reminderMessage, reminderSeconds * 1000);
            }
        }
    };

    /**
     * Channel-wide events: member count, broadcast commands and member joins and leaves, all
     * mirrored into LessonSession.
     */
    private RtmChannelListener rtmChannelListener = new RtmChannelListener() {
        @Override
        public void onMemberCountUpdated(int i) {
            LogUtil.log("onlineCourse", "onMemberCountUpdated====" + i);
            for (LessonOnlineListener listener : listeners) {
                listener.onMemberCountUpdated(i);
            }
        }

        @Override
        public void onAttributesUpdated(List<RtmChannelAttribute> list) {
        }

        @Override
        public void onMessageReceived(RtmMessage message, RtmChannelMember fromMember) {
            // Ignores messages with no sender, with empty text, or sent by the local user (the
            // sender id compared with the local uid as a string).
            if (fromMember != null && !TextUtils.equals(fromMember.getUserId(), "" + LessonSession.getSession().localUid) && message != null && !TextUtils.isEmpty(message.getText())) {
                LogUtil.log("LessonOnlineManager", "onMessageReceived:" + fromMember.getUserId() + ";" + message.getText());
                String text = message.getText();
                // The mute-all command takes effect only on members whose LessonSession role is 0;
                // the dialog is posted to the main thread while the mute itself is applied right
                // away on the callback thread.
                if (TextUtils.equals(text, "muteAudioAll") && LessonSession.getUserRole(LessonSession.getSession().localUid) == 0) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showMutedDialog();
                        }
                    });
                    muteLocalAudio(true);
                } else if (TextUtils.equals(text, "master_endMeeting")) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showFinishedDialog();
                        }
                    });
                } else {
                    // Every other text is read as JSON; a "setTeacher" object wins over
                    // "mediaOperate", and text that is not JSON only has its exception printed.
                    int uid = Integer.parseInt(fromMember.getUserId());
                    try {
                        JSONObject data = new JSONObject(text);
                        JSONObject teacherJson = data.optJSONObject("setTeacher");
                        if (teacherJson != null) {
                            handleSetTeacher(teacherJson);
                        } else {
                            JSONObject mediaJson = data.optJSONObject("mediaOperate");
                            if (mediaJson != null) {
                                handleMediaOperate(uid, mediaJson);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onImageMessageReceived(RtmImageMessage rtmImageMessage, RtmChannelMember rtmChannelMember) {

        }

        @Override
        public void onFileMessageReceived(RtmFileMessage rtmFileMessage, RtmChannelMember rtmChannelMember) {

        }

        @Override
        public void onMemberJoined(RtmChannelMember rtmChannelMember) {
            LogUtil.log("onlineCourse", "onMemberJoined====" + rtmChannelMember.getUserId() + "----" + rtmChannelMember.getChannelId());
            int uid = Integer.parseInt(rtmChannelMember.getUserId());
            LessonSession.getSession().addMember(rtmChannelMember);
            LessonSession.getSession().notifyChanged();
        }

        @Override
        public void onMemberLeft(RtmChannelMember rtmChannelMember) {
            LogUtil.log("onlineCourse", "onMemberLeft====" + rtmChannelMember.getUserId() + "----" + rtmChannelMember.getChannelId());
            final int uid = Integer.parseInt(rtmChannelMember.getUserId());
            LessonSession.getSession().removeMember(uid);
            LessonSession.getSession().notifyChanged();
        }
    };
    /**
     * Client-level events: connection changes and point-to-point commands addressed to this user.
     */
    private RtmClientListener rtmClientListener = new RtmClientListener() {
        @Override
        public void onConnectionStateChanged(int state, int reason) {
            // Only connection-change reason 8 is acted on; it posts the device-conflict dialog,
            // which leaves the call and ends the session.
            if (reason == 8) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showDevicesConflictDialog();
                    }
                });
            }
        }

        @Override
        public void onMessageReceived(RtmMessage message, String peerId) {
            // Peer messages from the local uid are ignored; the four checks below are independent,
            // so one text is tested against each of them in turn.
            if(message != null && !TextUtils.equals(peerId, "" + LessonSession.getSession().localUid)) {
                LogUtil.log("LessonOnlineManager", "peer_onMessageReceived:" + peerId + ";" + message.getText());
                // A substring match routes the text to applyUserDevStatus, which parses it as JSON
                // and only prints the exception if that fails.
                if (message.getText().contains("userDevStatus")) {
                    applyUserDevStatus(message.getText(), peerId);
                }
                // Turns local video off without any dialog; setLocalVideoMuted also broadcasts the
                // new state to the channel.
                if (TextUtils.equals(message.getText(), "muteVideoPeer")) {
                    setLocalVideoMuted(true);
                }
                if (TextUtils.equals(message.getText(), "muteAudioPeer")) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showMutedDialog();
                        }
                    });
                    muteLocalAudio(true);
                }
                // The removed dialog leaves the call at once; SessionEndEvent follows when the
                // dialog is dismissed, or immediately when no activity is in front.
                if (TextUtils.equals(message.getText(), "kickPeer")) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showRemovedDialog();
                        }
                    });
                }
            }
        }

        @Override
        public void onTokenExpired() {
        }

        @Override
        public void onPeersOnlineStatusChanged(Map<String, Integer> map) {
        }

        @Override
        public void onFileMessageReceivedFromPeer(RtmFileMessage rtmFileMessage, String s) {

        }

        @Override
        public void onImageMessageReceivedFromPeer(RtmImageMessage rtmImageMessage, String s) {

        }

        @Override
        public void onMediaUploadingProgress(RtmMediaOperationProgress rtmMediaOperationProgress, long l) {

        }

        @Override
        public void onMediaDownloadingProgress(RtmMediaOperationProgress rtmMediaOperationProgress, long l) {

        }
    };

    /**
     * Callback of the screen-share manager; when sharing stops, renewToken is called with null.
     */
    private ScreenShareManager.ScreenShareCallback mediaListener = new ScreenShareManager.ScreenShareCallback() {
        @Override
        public void onStopped() {
            mediaHelper.renewToken(null);
        }

        @Override
        public void onError(int i) {
        }
    };

    /**
     * Audio/video engine events; anything that touches views or dialogs is posted to the main
     * handler, while status and count updates go straight into LessonSession.
     */
    private final IRtcEngineEventHandler rtcEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onError(final int error) {
            handler.post(new Runnable() {
                @Override
        public void run() {
                    ToastUtils.show(context, "errorcode:" + error);
                }
            });
        }

        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        }

        @Override
        public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
            LogUtil.log("onNetWorkQuality","onNetWorkQuality------txQuality====" + txQuality + "-----rxQuality===" + rxQuality);
            if (uid != 0 && uid != LessonSession.getSession().localUid) {
                if (LessonSession.getSession().containsUser(uid) && !LessonSession.isMainUid(uid)
                        && (txQuality == 4 || txQuality == 5)) {
                    for (LessonOnlineListener listener : listeners) {
                        listener.onNetworkQualityChanged(NetWorkQuality.QUALITY_POOR.ordinal(), false);
                    }
                }
                return;
            }
            // Local grading: 6 on either side is BAD, then rx quality 4 or 5 is POOR, otherwise
            // GOOD; for example tx 4 with rx 2 is reported GOOD because the local branch never
            // checks tx for 4 or 5.
            if (txQuality == 6 || rxQuality == 6) {
                for (LessonOnlineListener listener : listeners) {
                    listener.onNetworkQualityChanged(NetWorkQuality.QUALITY_BAD.ordinal(), true);
                }
                return;
            }
            if (rxQuality == 4 || rxQuality == 5) {
                for (LessonOnlineListener listener : listeners) {
                    listener.onNetworkQualityChanged(NetWorkQuality.QUALITY_POOR.ordinal(), true);
                }
                return;
            }
            for (LessonOnlineListener listener : listeners) {
                listener.onNetworkQualityChanged(NetWorkQuality.QUALITY_GOOD.ordinal(), true);
            }
        }

        @Override
        public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
        }

        @Override
        public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            // A newly joined camera user is sent this user's current video and audio flags by peer
            // message, so its mute icons start out correct; screen-share uids get nothing.
            if (LessonSession.isScreenUid(uid)) {
            } else {
                sendUserDevStatus(uid);
            }
        }

        // Screen-share streams are always removed when they go offline; camera users are removed
        // for every reason except reason 2.
        @Override
        public void onUserOffline(final int uid, int reason) {
            if (LessonSession.isScreenUid(uid)) {
                removeRemoteUi(uid);
            } else {
                if (reason != 2) {
                    LogUtil.log("onlineCourse","onUserOffline====uid" + uid + "----reason===" + reason);
                    removeRemoteUi(uid);
                }
            }
        }

        @Override
        public void onRtcStats(RtcStats rtcStats) {
            if (rtcStats != null) {
                if (role == 2) {
                    videoCount = rtcStats.users - 1;
                } else if (role == 1) {
                    videoCount = rtcStats.users;
                }
            }
        }

        @Override
        public void onRemoteAudioStats(RemoteAudioStats stats) {

        }

        @Override
        public void onAudioRouteChanged(int routing) {
            super.onAudioRouteChanged(routing);
        }

        @Override
        public void onRemoteAudioStateChanged(final int uid, int state, int reason, final int elapsed) {
            LogUtil.log("LessonOnlineManager", "onRemoteAudioStateChanged:" + uid + ";" + reason);
            if (LessonSession.isScreenUid(uid)) {
            } else {
                if (reason == 5) {
                    LessonSession.getSession().addStatus(uid, 2);
                } else if (reason == 6) {
                    LessonSession.getSession().removeStatus(uid, 2);
                }
            }
        }

        @Override
        public void onRemoteVideoStateChanged(final int uid, int state, int reason, final int elapsed) {
            final boolean isScreenShare = LessonSession.isScreenUid(uid);
            if (state == 2) {
                if (isScreenShare) {
                    setupRemoteView(uid);
                } else {
                    showRemoteVideo(uid);
                }
                // status 4 marks the owner's screen share
                if (isScreenShare) {
                    LessonSession.getSession().addStatus(LessonSession.toOwnerUid(uid), 4);
                } else {
                    LessonSession.getSession().removeStatus(uid, 1);
                }
            } else if (state == 0) {
                if (isScreenShare) {
                    LessonSession.getSession().removeUser(uid);
                    LessonSession.getSession().removeStatus(LessonSession.toOwnerUid(uid), 4);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (uid == LessonSession.getSession().focusUid) {
                                for (LessonOnlineListener listener : listeners) {
                                    listener.onRemoteVideoRemoved();
                                }
                            }
                        }
                    });
                } else {
                    LessonSession.getSession().addStatus(uid, 1);
                }
            }
        }

        @Override
        public void onActiveSpeaker(int uid) {
            super.onActiveSpeaker(uid);
        }

        @Override
        public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
            for (LessonOnlineListener listener : listeners) {
                listener.onVolumeIndication(speakers, totalVolume);
            }
            LessonSession.getSession().updateVolumes(speakers);
        }

        @Override
        public void onConnectionStateChanged(int state, int reason) {
            super.onConnectionStateChanged(state, reason);
        }

        @Override
        public void onFirstLocalAudioFrame(int elapsed) {
            super.onFirstLocalAudioFrame(elapsed);
        }

        @Override
        public void onNetworkTypeChanged(int type) {
            super.onNetworkTypeChanged(type);
        }

        @Override
        public void onRemoteVideoStats(RemoteVideoStats stats) {
            if (LessonSession.isScreenUid(stats.uid)) {
                updateVideoStats(stats);
            }
        }
    };
    /**
     * Registered by initRtm and removed by releaseRtm, so the notification and floating overlay
     * exist only while the messaging client is set up.
     */
    private ActivityListener activityListener = new ActivityListenerAdapter() {
        @Override
        public void onActivityResumed(Activity activity) {
            if (activity != null) {
                CommonNotificationService.cancelNotification(activity);
            }
            updateWakeLock();
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (rtcEngine != null && activity != null) {
                Intent intent = new Intent(context, LesssonOnlineActivitySw.class);
                intent.putExtra("fromPop", true);
                // Request code 0 with FLAG_UPDATE_CURRENT keeps a single pending intent and
                // refreshes its extras each time.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                CommonNotificationService.showNotification(activity, activity.getString(R.string.app_name_study)
                        , context.getString(R.string.course_online_operating), pendingIntent);
                showFloatView(activity);
            }
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    };
    private WindowManager windowManager;
    private WindowManager.LayoutParams floatLayoutParams;
    public FloatOnlineCourseView floatView;
    /**
     * 0 means start with camera off (initRtc mutes video when this is 0); the same rule holds for
     * initialAudioMode, and endCall resets both to 0.
     */
    private int initialVideoMode;
    private int initialAudioMode;


    /**
     * Builds the headset listener that forwards connect and disconnect to the lesson listeners; it
     * is only registered with HeadsetMonitor in initRtc and unregistered in endCall.
     */
    public LessonOnlineManager(Context context) {
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioListener = new HeadsetMonitor.HeadsetListener() {
            @Override
            public void onHeadsetConnected() {
                for (LessonOnlineListener listener : listeners) {
                    listener.onHeadsetConnected();
                }
            }

            @Override
            public void onHeadsetDisconnected() {
                for (LessonOnlineListener listener : listeners) {
                    listener.onHeadsetDisconnected();
                }
            }
        };
        // The static wake lock is created only by the first constructor call; it is acquired only
        // when updateWakeLock sees the earpiece in use.
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "studyapp:ketang");
        }
    }

    private HeadsetMonitor.HeadsetListener audioListener;

    /**
     * Lazily creates the singleton with the application context, so the long-lived manager does
     * not keep an Activity reachable.
     */
    public static LessonOnlineManager getInstance(Context context) {
        if (instance == null) {
            instance = new LessonOnlineManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * A call counts as active only once the engine exists, which happens after the messaging join
     * succeeds, not merely after login.
     */
    public static boolean isActive() {
        LessonOnlineManager manager = instance;
        return manager != null && manager.rtcEngine != null;
    }

    /**
     * Leaves the call before asking the user, so nothing keeps running behind the dialog;
     * SessionEndEvent is posted on dismiss, or immediately if no activity is in front. The
     * removed, device-conflict and finished dialogs follow the same pattern.
     */
    private void showInitFailedDialog() {
        leaveCall();
        Activity currentAty = ActivityHelper.getInstance().getCurrentActivity();
        if (currentAty != null) {
            CustomerDialog mCustomerDialog = new CustomerDialog(currentAty);
            mCustomerDialog.setMessage(currentAty.getString(R.string.course_online_init_failed));
            mCustomerDialog.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            mCustomerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    EventBus.getDefault().post(new SessionEndEvent());
                }
            });
            mCustomerDialog.show();
        } else {
            EventBus.getDefault().post(new SessionEndEvent());
        }
    }

    private void showRemovedDialog() {
        leaveCall();
        Activity currentAty = ActivityHelper.getInstance().getCurrentActivity();
        if (currentAty != null) {
            CustomerDialog mCustomerDialog = new CustomerDialog(currentAty);
            mCustomerDialog.setMessage(currentAty.getString(R.string.course_online_has_been_removed_from_class));
            mCustomerDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            mCustomerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    EventBus.getDefault().post(new SessionEndEvent());
                }
            });
            mCustomerDialog.show();
        } else {
            EventBus.getDefault().post(new SessionEndEvent());
        }
    }

    /**
     * Shown only when the local user does not yet carry status 2, the flag muteLocalAudio sets,
     * and it never ends the session.
     */
    private void showMutedDialog() {
        UserStatusData user = LessonSession.getSession().getUserStatus(LessonSession.getSession().localUid);
        if (user != null && !user.containStatus(2)) {
            Activity currentAty = ActivityHelper.getInstance().getCurrentActivity();
            if (currentAty != null) {
                CustomerDialog mCustomerDialog = new CustomerDialog(currentAty);
                mCustomerDialog.setMessage(currentAty.getString(R.string.course_online_voice_been_muted));
                mCustomerDialog.setPositiveButton(R.string.common_dialog_know, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                mCustomerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
                mCustomerDialog.show();
            }
        }
    }

    private void showDevicesConflictDialog() {
        leaveCall();
        Activity currentAty = ActivityHelper.getInstance().getCurrentActivity();
        if (currentAty != null) {
            CustomerDialog mCustomerDialog = new CustomerDialog(currentAty);
            mCustomerDialog.setMessage(currentAty.getString(R.string.course_online_devices_conflict_tip));
            mCustomerDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            mCustomerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    EventBus.getDefault().post(new SessionEndEvent());
                }
            });
            mCustomerDialog.show();
        } else {
            EventBus.getDefault().post(new SessionEndEvent());
        }
    }

    /**
     * Fetches the class with the custom parser and caches it only when it carries a course with a
     * non-empty id; failed or empty results are dropped without any message.
     */
    private void loadClazz() {
        String url = UrlBuilder.buildClazzUrl(context, classId);
        RequestFactory.create().converter(new BodyParser<Clazz>() {
            @Override
            public Clazz parse(ResponseBody body) throws IOException {
                return parseClazz(body.string());
            }
        }).baseUrl(ApiConfig.baseUrl)
                .service(ClassApi.class)
                .fetchClazz(url)
                .observeForever(new Observer<ApiResource<Clazz>>() {
                    @Override
                    public void onChanged(@Nullable ApiResource<Clazz> clazzApiResource) {
                        if (clazzApiResource.isSuccess() && clazzApiResource.data != null) {
                            Clazz clazz = clazzApiResource.data;
                            if (clazz.course != null && !TextUtils.isEmpty(clazz.course.id)) {
                                ClazzCache.getInstance(context).save(clazz);
                            }
                        }
                    }
                });
    }

    private void clearUserData() {
        LessonSession.getSession().clearUserData();
    }

    /**
     * Leaves the channel before releasing it and logs out before releasing the client, passing
     * null callbacks so results are ignored; it also detaches the activity listener that shows the
     * notification and overlay.
     */
    private void releaseRtm() {
        if (rtmChannel != null) {
            rtmChannel.leave(null);
            rtmChannel.release();
            rtmChannel = null;
        }
        if (rtmClient != null) {
            rtmClient.logout(null);
            rtmClient.release();
            rtmClient = null;
        }
        ActivityHelper.getInstance().removeListener(activityListener);
    }

    /**
     * Returns ids and tokens to empty strings and the report intervals to their defaults of 60 and
     * 10 seconds; the initial audio and video modes are reset separately in endCall.
     */
    private void resetState() {
        appId = "";
        rtmAccount = "";
        rtmToken = "";
        chatId = "";
        courseId = "";
        roomId = "";
        rtcToken = "";
        classId = "";
        roomName = "";
        masterId = "";
        webPage = null;
        streamId = "";
        masterName = "";
        groupFlag = false;
        reportSubType = 0;
        timeoutSeconds = 60;
        reminderSeconds = 10;
    }

    /**
     * Points the engine log at one file per day and account under the app's "log/agora" folder,
     * creating folder and file when missing; any failure is swallowed so logging never stops the
     * call from starting.
     */
    private void setupRtcLog() {
        if (rtcEngine == null) {
            return;
        }
        SimpleDateFormat sdfTime = new SimpleDateFormat("yyyyMMdd");
        String filePath = sdfTime.format(new Date()) + "_" + AccountManager.getInstance().getAccount().getPuid() + "_rtc.log";
        File logFile = new File(AppDirs.rootDir + File.separator + "log/agora", filePath);
        File saveFolder = logFile.getParentFile();
        try {
            if (!saveFolder.exists()) {
                saveFolder.mkdirs();
            }
            if (!logFile.exists()) {
                logFile.createNewFile();
            }
            rtcEngine.setLogFile(logFile.getPath());
        } catch (Exception ex) {

        }
    }

    /**
     * Same scheme as the engine log, with an "_rtm.log" suffix for the messaging client; it does
     * nothing before the client exists.
     */
    private void setupRtmLog() {
        if (rtmClient == null) {
            return;
        }
        SimpleDateFormat sdfTime = new SimpleDateFormat("yyyyMMdd");
        String filePath = sdfTime.format(new Date()) + "_" + AccountManager.getInstance().getAccount().getPuid() + "_rtm.log";
        File logFile = new File(AppDirs.rootDir + File.separator + "log/agora", filePath);
        File saveFolder = logFile.getParentFile();
        try {
            if (!saveFolder.exists()) {
                saveFolder.mkdirs();
            }
            if (!logFile.exists()) {
                logFile.createNewFile();
            }
            rtmClient.setLogFile(logFile.getPath());
        } catch (Exception ex) {

        }
    }

    /**
     * Same leave-then-dialog flow as the other end-of-session dialogs, but with a counting-down
     * button.
     */
    private void showFinishedDialog() {
        leaveCall();
        Activity currentAty = ActivityHelper.getInstance().getCurrentActivity();
        if (currentAty != null) {
            CustomerCountDownDialog mCustomerDialog = new CustomerCountDownDialog(currentAty);
            mCustomerDialog.setMessage(currentAty.getString(R.string.course_online_has_finished));
            mCustomerDialog.setCountDownButton(R.string.common_dialog_know,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    }, 3, 1);
            mCustomerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    EventBus.getDefault().post(new SessionEndEvent());
                }
            });
            mCustomerDialog.show();
        } else {
            EventBus.getDefault().post(new SessionEndEvent());
        }
    }

    /**
     * Removes the focused user's entry before stopping the share, so the session no longer lists
     * the screen-share user.
     */
    public void stopMediaSession() {
        if (mediaHelper == null) {
            return;
        }
        LessonSession.getSession().removeUser(LessonSession.getSession().focusUid);
        mediaHelper.stopSharing(context);
        mediaStarted = false;
    }

    /**
     * Which camera is assumed active; it starts as the front camera and flips only when
     * switchCamera reports success.
     */
    private boolean frontCamera = true;

    /**
     * Does nothing without an engine or while local video is off (status 1); a negative result
     * from the engine means failure and only shows a toast.
     */
    public void switchCamera() {
        UserStatusData user = LessonSession.getSession().getLocalUser();
        if (user != null && !user.containStatus(1)) {
            if (rtcEngine != null) {
                if (rtcEngine.switchCamera() >= 0) {
                    frontCamera = !frontCamera;
                    String msg = context.getString(R.string.course_online_switch_front_camera);
                    if (!frontCamera) {
                        msg = context.getString(R.string.course_online_switch_back_camera);
                    }
                    ToastUtils.show(context, msg);
                } else {
                    ToastUtils.show(context, context.getString(R.string.course_online_switch_failed));
                }
            }
        }
    }

    public static Clazz parseClazz(String response) {
        return parseClazzJson(response);
    }

    /**
     * Reads only the first element of the "data" array; the course comes from a list encoded as a
     * JSON string under "course.data", and the first course takes the class item's "isteacher"
     * value as its role. Empty input, a missing or empty array, or malformed JSON before the first
     * field is read all give null.
     */
    public static Clazz parseClazzJson(String response) {
        Clazz clazz = null;
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        try {
            JSONArray array = new JSONObject(response).optJSONArray("data");
            if (array != null && array.length() > 0) {
                JSONObject item = (JSONObject) array.get(0);
                clazz = new Clazz();
                clazz.id = item.optString("id");
                clazz.chatid = item.optString("chatid");
                clazz.bbsid = item.optString("bbsid");
                clazz.name = item.optString("name");
                clazz.isfiled = item.optInt("isfiled");
                int teacherRole = item.optInt("isteacher");
                JSONObject courseJson = item.optJSONObject("course");
                if (courseJson != null) {
                    List<Course> courses = JsonSerializer.getInstance().fromJson(courseJson.optString("data"),
                            new TypeToken<List<Course>>() {}.getType());
                    if (courses != null && courses.size() > 0) {
                        clazz.course = courses.get(0);
                        if (clazz.course != null) {
                            clazz.course.role = teacherRole;
                        }
                    }
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return clazz;
    }

    /**
     * Encodes the local flags as 1 for on and 0 for off; a local user with only status 1 sends
     * {"userDevStatus":{"videoStatus":0,"audioStatus":1}}, which applyUserDevStatus applies on the
     * receiving side.
     */
    private void sendUserDevStatus(int uid) {
        UserStatusData localUser = LessonSession.getSession().getUserStatus(LessonSession.getSession().localUid);
        if (localUser != null) {
            try {
                JSONObject result = new JSONObject();
                int videoStatus = localUser.containStatus(1) ? 0 : 1;
                int audioStatus = localUser.containStatus(2) ? 0 : 1;
                result.put("videoStatus", videoStatus);
                result.put("audioStatus", audioStatus);

                JSONObject devStatus = new JSONObject();
                devStatus.put("userDevStatus", result);
                sendPeerMessage(uid, devStatus.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public float getAudioScale() {
        return audioScale;
    }

    public String getRoomId() {
        return roomId;
    }

    public RtcEngine getEngine() {
        return rtcEngine;
    }

    /**
     * Clears the local user data, then broadcasts the mute-all command, which only members with
     * role 0 obey.
     */
    public void muteAllAudio() {
        clearUserData();
        sendChannelMessage("muteAudioAll");
    }

    public void refreshWakeLockState() {
        updateWakeLock();
    }

    /**
     * Saves the overlay's last position when it is attached so the next showFloatView reuses it;
     * if it was never attached the position goes back to -1, which selects the default spot.
     */
    public void hideFloatView() {
        if (floatView != null) {
            if (floatView.isAttachedToWindow()) {
                if (floatLayoutParams != null) {
                    floatX = floatLayoutParams.x;
                    floatY = floatLayoutParams.y;
                }
                windowManager.removeView(floatView);
            } else {
                floatX = -1;
                floatY = -1;
            }
            floatView = null;
        }
    }

    /**
     * Shares the screen into the same channel with the same app id and token as the camera, under
     * the session's focus uid and with the 1280x720 configuration.
     */
    public void startMediaSession() {
        if (mediaHelper == null) {
            return;
        }
        mediaHelper.startSharing(context, appId, rtcToken, chatId, LessonSession.getSession().focusUid, largeEncoderConfig);
        mediaStarted = true;
    }

    /**
     * Runs on the main thread after the messaging channel join; guest accounts leave immediately,
     * and an empty appId aborts with an exception before any engine is created.
     */
    private void initRtc(final Activity activity) {
        if (AccountManager.getInstance().isGuest()) {
            leaveCall();
            return;
        }
        if (audioListener != null) {
            HeadsetMonitor.register(audioListener);
        }
        mediaHelper = ScreenShareManager.getInstance();
        mediaHelper.setCallback(mediaListener);
        if (TextUtils.isEmpty(appId)) {
            throw new RuntimeException("NEED TO use your App ID, get your own ID at https://dashboard.agora.io/");
        }
        try {
            // If engine creation throws, the failure dialog leaves the call and the rest of the
            // setup is skipped.
            rtcEngine = RtcEngine.create(activity, appId, rtcEventHandler);
        } catch (Exception e) {
            showInitFailedDialog();
            e.printStackTrace();
            return;
        }
        // Announces the call start with state 1 and, when enabled, starts the periodic
        // state-report loop.
        reportCallState(1, 0);
        if (timeoutSeconds > 0) {
            handler.sendEmptyMessageDelayed(timeoutMessage, timeoutSeconds * 1000);
        }
        setupRtcLog();
        rtcEngine.setChannelProfile(1);
        rtcEngine.enableAudio();
        rtcEngine.enableVideo();
        // Turns on periodic volume reports, which reach listeners through onAudioVolumeIndication.
        rtcEngine.enableAudioVolumeIndication(360, 3, true);
        smallEncoderConfig = new VideoEncoderConfiguration(VideoEncoderConfiguration.VD_320x180, VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                0, VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT);
        largeEncoderConfig = new VideoEncoderConfiguration(VideoEncoderConfiguration.VD_1280x720, VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                0, VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT);
        // The camera uses the small 320x180 configuration; the large one is kept for screen
        // sharing.
        rtcEngine.setVideoEncoderConfiguration(smallEncoderConfig);
        // Joins as role 2 so nothing is published until the initial modes below turn audio or
        // video on, which switches to role 1.
        rtcEngine.setClientRole(2);
        rtcEngine.setAudioProfile(0, 1);
        joinRtcChannel(rtcToken, chatId, LessonSession.getSession().localUid);
        SurfaceView localView = createVideoView(context);
        setupLocalView(true, localView, LessonSession.getSession().localUid);
        localView.setZOrderOnTop(false);
        localView.setZOrderMediaOverlay(false);
        // An existing local entry in the session is reused with the new view, so flags set earlier
        // are kept.
        UserStatusData localUser = LessonSession.getSession().getUserStatus(LessonSession.getSession().localUid);
        if (localUser == null) {
            localUser = new UserStatusData(LessonSession.getSession().localUid, localView);
        }
        localUser.mView = localView;
        LessonSession.getSession().addUser(localUser);

        // Applying the initial modes after the join also broadcasts them to the channel and, when
        // audio comes on, starts the call-event loop.
        setLocalVideoMuted(initialVideoMode == 0);
        muteLocalAudio(initialAudioMode == 0);
        callTimer = new CallTimer();
        callTimer.start();
    }

    private void setRole(int role) {
        this.role = role;
    }

    /**
     * Returns an object with a default result on empty input, the parsed data with result 1 when
     * the server's "result" is 1, and result 0 otherwise; on any exception whatever was built so
     * far is returned.
     */
    private TeacherListData parseTeacherList(String response) {
        TeacherListData teacherList = new TeacherListData();
        if (StringUtils.isEmpty(response)) {
            return teacherList;
        }
        try {
            JSONObject jObject = new JSONObject(response);
            if (jObject.optInt("result") == 1) {
                String data = jObject.optString("data");
                teacherList = JsonSerializer.getInstance().fromJson(data, TeacherListData.class);
                teacherList.setResult(1);
            } else {
                teacherList.setResult(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return teacherList;
    }

    /**
     * Does nothing before the channel exists; messages are sent with offline delivery on and
     * history off, and the send result is ignored.
     */
    private void sendChannelMessage(String text) {
        if (rtmChannel != null) {
            SendMessageOptions options = new SendMessageOptions();
            options.enableOfflineMessaging = true;  //是否开启离线消息
            options.enableHistoricalMessaging = false;  //是否保存历史消息
            TextMessage message = new TextMessage();
            message.setText(text);
            rtmChannel.sendMessage(message, options, null);
        }
    }

    /**
     * Reports a member-count change for the room as a string; endCall sends 0 when ending for
     * everyone and -1 when the last member leaves.
     */
    private void reportMemberEvent(int increase) {
        MeetingApi.reportMember(roomId, increase + "", null);
    }

    private void reportCallEvent(int increase) {
        MeetingApi.reportCall(chatId, reportSubType, increase);
    }

    /**
     * Every state report carries the chat id, the report subtype and the master id from
     * LessonSession next to the given state and type.
     */
    private void reportCallState(int state, int type) {
        MeetingApi.reportCallState(chatId, reportSubType, LessonSession.getMasterId(), state, type);
    }

    public void setMaxVideoMembers(int maxCount) {
        this.maxVideoCount = maxCount;
    }

    public String getChatId() {
        return chatId;
    }

    private void showMessageDialog(String message) {
        Activity currentAty = ActivityHelper.getInstance().getCurrentActivity();
        if (currentAty != null) {
            if (pendingDialog != null && pendingDialog.isShowing()) {
                pendingDialog.dismiss();
                pendingDialog = null;
            }
            pendingDialog = new CustomerDialog(currentAty);
            pendingDialog.setMessage(message);
            pendingDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            pendingDialog.show();
        }
    }

    /**
     * Only one screen-share view exists at a time; while a screen user is set, further streams are
     * ignored. The share is drawn in fit mode on top of other surfaces, and listeners hear of it
     * only when its uid is the focus uid.
     */
    private void setupRemoteView(final int uid) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (rtcEngine == null) {
                    return;
                }
                if (LessonSession.getSession().getScreenUser() != null) {
                    return;
                }
                if (uid == LessonSession.getSession().focusUid) {
                    for (LessonOnlineListener listener : listeners) {
                        listener.onRemoteVideoAdded();
                    }
                }
                SurfaceView remoteView = createVideoView(context);
                remoteView.setZOrderOnTop(true);
                remoteView.setZOrderMediaOverlay(true);
                UserStatusData screenUser = new UserStatusData(uid, remoteView);
                LessonSession.getSession().setScreenUser(screenUser);
                LessonSession.getSession().notifyChanged();
                rtcEngine.setupRemoteVideo(new VideoCanvas(remoteView, VideoCanvas.RENDER_MODE_FIT, uid));
            }
        });
    }

    /**
     * A user that already has a view only loses status 1; otherwise an entry is created if needed
     * and given a new surface drawn in hidden (crop-to-fill) mode. Nothing is created once the
     * engine is gone.
     */
    private void showRemoteVideo(final int uid) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                UserStatusData target = LessonSession.getSession().getUserStatus(uid);
                if (target != null && target.mView != null) {
                    if (target.containStatus(1)) {
                        target.removeStatus(1);
                        LessonSession.getSession().notifyChanged();
                    }
                } else {
                    if (rtcEngine == null) {
                        return;
                    }
                    if (target == null) {
                        target = new UserStatusData();
                        target.setUid(uid);
                        LessonSession.getSession().addUser(target);
                        target.removeStatus(1);
                    }
                    SurfaceView remoteView = createVideoView(context);
                    remoteView.setZOrderOnTop(true);
                    remoteView.setZOrderMediaOverlay(true);
                    target.mView = remoteView;
                    rtcEngine.setupRemoteVideo(new VideoCanvas(remoteView, VideoCanvas.RENDER_MODE_HIDDEN, uid));
                }
            }
        });
    }

    /**
     * A known screen-share uid is removed and listeners hear either onRemoteVideoRemoved, if it
     * was focused, or onMemberRemoved; a camera uid is removed from the member list only if the
     * session knows it.
     */
    private void removeRemoteUi(final int uid) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (LessonSession.isScreenUid(uid) && LessonSession.getSession().containsUser(uid)) {
                    LessonSession.getSession().removeUser(uid);
                    if (uid == LessonSession.getSession().focusUid) {
                        for (LessonOnlineListener listener : listeners) {
                            listener.onRemoteVideoRemoved();
                        }
                    } else {
                        for (LessonOnlineListener listener : listeners) {
                            listener.onMemberRemoved();
                        }
                    }
                } else {
                    if (LessonSession.getSession().getUserStatus(uid) == null) {
                        return;
                    }
                    LessonSession.getSession().removeMember(uid);
                    LogUtil.log("onlineCourse","doRemoveRemoteUi====uid" + uid + "---size====" + LessonSession.getSession().getMembers().size());
                }
            }
        });
    }

    /**
     * Skips the refresh once more than 500 members are listed; on success the list is replaced
     * wholesale and the master found by puid gets role 2, and failures are ignored.
     */
    public void refreshMembers() {
        if (rtmChannel != null) {
            if (LessonSession.getSession().getMembers().size() > 500) {
                return;
            }
            rtmChannel.getMembers(new ResultCallback<List<RtmChannelMember>>() {
                @Override
                public void onSuccess(List<RtmChannelMember> members) {
                    LessonSession.getSession().clearMembers();
                    if (members != null && !members.isEmpty()) {
                        for (RtmChannelMember member : members) {
                            LessonSession.getSession().addMember(member);
                        }
                    }
                    LogUtil.log("onlineCourse", "getMembers====" + LessonSession.getSession().getMembers().size());
                    UserStatusData master = LessonSession.getSession().findUserByPuid(LessonSession.getMasterId());
                    if (master != null) {
                        master.setRole(2);
                    }
                    LessonSession.getSession().notifyChanged();
                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {
                }
            });
        }
    }

    public void kickMember(int uid) {
        requestKickMember(uid);
    }

    /**
     * In group-flag rooms the server removal must return result 1 before the peer gets "kickPeer";
     * otherwise the peer is told directly, and the kicked client leaves on its own.
     */
    private void requestKickMember(final int uid) {
        String peerId = "" + uid;
        if (groupFlag) {
            MeetingApi.removeMember(roomId, peerId, classId, new Observer<ApiResource<TData<String>>>() {
                @Override
                public void onChanged(@Nullable ApiResource<TData<String>> resource) {
                    if (!resource.isLoading()) {
                        if (resource.isSuccess()) {
                            TData<String> data = resource.data;
                            if (data != null && data.getResult() == 1) {
                                sendPeerMessage(uid, "kickPeer");
                            }
                        } else {
                            resource.showError();
                        }
                    }
                }
            });
        } else {
            sendPeerMessage(uid, "kickPeer");
        }
    }

    public void setAudioScale(float audioScale) {
        this.audioScale = audioScale;
    }

    public void addListener(LessonOnlineListener listener) {
        listeners.add(listener);
    }

    /**
     * Asks before turning the camera on; only the confirm button calls setLocalVideoMuted(false),
     * and cancel does nothing.
     */
    public void showOpenVideoTip(Context context) {
        CustomerDialog mCustomerDialog = new CustomerDialog(context);
        mCustomerDialog.setMessage(context.getString(R.string.course_online_open_video_tip));
        mCustomerDialog.setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                LessonOnlineManager.this.setLocalVideoMuted(false);
            }
        });
        mCustomerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        mCustomerDialog.show();
    }

    /**
     * Muting video drops to role 2 only when audio is already muted, so a member still talking
     * keeps publishing; unmuting is refused with a toast when videoCount has reached
     * maxVideoCount, for example 10 of 10, and otherwise switches to role 1.
     */
    public void setLocalVideoMuted(boolean muted) {
        if (rtcEngine == null) {
            return;
        }
        if (muted) {
            UserStatusData localUser = LessonSession.getSession().getLocalUser();
            if (localUser != null && localUser.containStatus(2)) {
                rtcEngine.setClientRole(2);
                setRole(2);
            }
        } else {
            if (videoCount >= maxVideoCount) {
                ToastUtils.show(context, context.getString(R.string.course_online_brocaster_limited_video));
                return;
            }
            rtcEngine.setClientRole(1);
            setRole(1);
        }
        // A negative result from the engine shows a toast and returns before the status flag or
        // the broadcast is changed.
        if (rtcEngine.enableLocalVideo(!muted) < 0) {
            ToastUtils.show(context, context.getString(R.string.control_failed));
            return;
        }
        if (muted) {
            LessonSession.getSession().addStatus(LessonSession.getSession().localUid, 1);
        } else {
            LessonSession.getSession().removeStatus(LessonSession.getSession().localUid, 1);
        }
        sendMediaOperate(muted ? 0 : 1, "video");
    }

    /**
     * Mirrors setLocalVideoMuted for audio: muting drops to role 2 only when video is already off,
     * and unmuting is capped by maxVideoCount in the same way.
     */
    public void muteLocalAudio(boolean muted) {
        if (rtcEngine == null) {
            return;
        }
        if (muted) {//mute audio
            UserStatusData localUser = LessonSession.getSession().getLocalUser();
            if (localUser != null && localUser.containStatus(1)) {
                rtcEngine.setClientRole(2);
                setRole(2);
            }
        } else {//play audio
            if ((videoCount >= maxVideoCount)) {
                ToastUtils.show(context, context.getString(R.string.course_online_brocaster_limited_voice));
                return;
            }
            rtcEngine.setClientRole(1);
            setRole(1);
        }
        if (rtcEngine.muteLocalAudioStream(muted) < 0) {
            ToastUtils.show(context, context.getString(R.string.control_failed));
            return;
        }
        // Muting stops the call-event loop and discards any pending count; unmuting sends the
        // first reminder message at once, which starts the loop.
        if (muted) {
            LessonSession.getSession().addStatus(LessonSession.getSession().localUid, 2);
            handler.removeMessages(reminderMessage);
            LessonSession.pendingReportCount = 0;
        } else {
            LessonSession.getSession().removeStatus(LessonSession.getSession().localUid, 2);
            handler.sendEmptyMessage(reminderMessage);
        }
        sendMediaOperate(muted ? 0 : 1, "audio");
    }

    /**
     * With setLocal false the preview is stopped and the view and uid are ignored, which is how
     * endCall calls it.
     */
    public void setupLocalView(boolean setLocal, SurfaceView view, int uid) {
        if (rtcEngine == null) {
            return;
        }
        if (setLocal) {
            rtcEngine.setupLocalVideo(new VideoCanvas(view, VideoCanvas.RENDER_MODE_HIDDEN, uid));
            rtcEngine.startPreview();
        } else {
            rtcEngine.stopPreview();
        }
    }

    /**
     * Creates the client, points its log, starts the login and registers the activity listener;
     * any exception thrown here shows the init-failed dialog.
     */
    public void initRtm(Activity activity) {
        try {
            rtmClient = RtmClient.createInstance(activity, appId, rtmClientListener);
            setupRtmLog();
            loginRtm(activity, rtmToken, chatId, "" + LessonSession.getSession().localUid);
            ActivityHelper.getInstance().addListener(activityListener);
        } catch (Exception e) {
            showInitFailedDialog();
            e.printStackTrace();
        }
    }

    /**
     * A successful login goes on to join the channel unless the starting activity is destroyed; a
     * failed login, or a missing client, shows the failure dialog on the main thread.
     */
    private void loginRtm(final Activity activity, String token, final String channelId, String uid) {
        if (rtmClient != null) {
            rtmClient.login(token, uid, new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void responseInfo) {
                    if (ImageLoadUtils.isActivityDestroyed(activity)) {
                        return;
                    }
                    joinRtmChannel(activity, channelId);
                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showInitFailedDialog();
                        }
                    });
                }
            });
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showInitFailedDialog();
                }
            });
        }
    }

    /**
     * Creates the channel with the channel listener and joins it; JoinCallback carries the
     * activity on to initRtc.
     */
    private void joinRtmChannel(Activity activity, String channelId) {
        if (rtmClient != null) {
            rtmChannel = rtmClient.createChannel(channelId, rtmChannelListener);
            rtmChannel.join(new JoinCallback(this, activity));
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showInitFailedDialog();
                }
            });
        }
    }

    public void disableBeauty() {
        if (rtcEngine != null) {
            rtcEngine.setBeautyEffectOptions(false, BeautyConfig.beautyOptions);
        }
    }

    public void showMuteAllDialog(Activity activity) {
        if (ImageLoadUtils.isActivityDestroyed(activity)) {
            return;
        }
        CustomerDialog mCustomerDialog = new CustomerDialog(activity);
        mCustomerDialog.setMessage(activity.getString(R.string.course_online_sure_to_mute_all));
        mCustomerDialog.setPositiveButton(R.string.course_online_mute_all_voice, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                muteAllAudio();
            }
        }).setNegativeButton(R.string.cancel, null);
        mCustomerDialog.show();
    }

    /**
     * Leaving only ends this user's part; endMeeting is the variant that can end the lesson for
     * everyone.
     */
    public void leaveCall() {
        endCall(false);
    }

    /**
     * Must run before initRtc, because the master id, report subtype and both report intervals are
     * read when the engine starts.
     */
    public void configureCall(String masterId, String roomName, String classId, String masterName,
                              String streamId, AttWebPage webPage, int timeoutSeconds, int reminderSeconds, int reportSubType) {
        this.masterId = masterId;
        LessonSession.getSession().setMasterId(masterId);
        this.roomName = roomName;
        this.classId = classId;
        this.masterName = masterName;
        this.streamId = streamId;
        this.webPage = webPage;
        this.timeoutSeconds = timeoutSeconds;
        this.reminderSeconds = reminderSeconds;
        this.reportSubType = reportSubType;
    }

    /**
     * Must run before initRtm, which needs the app id, token, chat id and local setup values
     * stored here.
     */
    public void configureSession(String appId, String rtmAccount, String rtmToken, String rtcToken, String chatId,
                                 String courseId, String roomId, int initialAudioMode, int initialVideoMode, String classId) {
        this.appId = appId;
        this.rtmAccount = rtmAccount;
        this.rtmToken = rtmToken;
        this.chatId = chatId;
        this.courseId = courseId;
        this.roomId = roomId;
        this.rtcToken = rtcToken;
        this.initialAudioMode = initialAudioMode;
        this.initialVideoMode = initialVideoMode;
        this.classId = classId;
    }

    /**
     * Marks the peer as video-off locally before sending the command, so the UI updates without
     * waiting for the peer's broadcast.
     */
    public void muteVideoPeer(int peerId) {
        UserStatusData peerData = LessonSession.getSession().getUserStatus(peerId);
        if (peerData != null && !peerData.containStatus(1)) {
            peerData.appendStatus(1);
        }
        sendPeerMessage(peerId, "muteVideoPeer");
    }

    /**
     * Only the master, matched by puid, broadcasts the end command; anyone calling this still ends
     * with all=true, which reports a member change of 0.
     */
    public void endMeeting() {
        if (TextUtils.equals(LessonSession.getMasterId(), AccountManager.getInstance().getAccount().getPuid())) {
            sendChannelMessage("master_endMeeting");
        }
        endCall(true);
    }

    /**
     * A cached group sets groupFlag at once; otherwise it is loaded asynchronously and the
     * previous value stays in effect until the result arrives.
     */
    public void loadGroupInfo(String gid) {
        GroupInfo group = GroupManager.getGroupInfo(gid);
        if (group != null) {
            groupFlag = GroupHelper.isGroupFlag(group);
        } else {
            GroupManager.loadGroupInfo(gid, false, new AsyncCallback() {
                @Override
                public void onPostExecute(Object result) {
                    if (result instanceof EMGroup) {
                        EMGroup emGroup = (EMGroup) result;
                        groupFlag = GroupHelper.isEmGroupFlag(emGroup);
                    }
                }
            });
        }
    }

    /**
     * Always cancels both report loops and sends a final state report, even without an engine; in
     * that case only messaging and the headset listener are released.
     */
    public void endCall(boolean all) {
        handler.removeMessages(timeoutMessage);
        handler.removeMessages(reminderMessage);
        reportCallState(0, 1);
        if (rtcEngine == null) {
            releaseRtm();
            HeadsetMonitor.unregister(audioListener);
            return;
        }
        sessionActive = false;
        if (audioManager.getMode() != AudioManager.MODE_NORMAL) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
        if (audioListener != null) {
            HeadsetMonitor.unregister(audioListener);
        }
        CommonNotificationService.cancelNotification(context);
        // The member change is reported when ending for all (0) or when this user is the last one
        // listed (-1); leaving a room that still lists 3 members reports nothing.
        int memberCount = LessonSession.getSession().getMembers().size();
        if (all || memberCount <= 1) {
            reportMemberEvent(all ? 0 : -1);
        }
        disableBeauty();
        setRole(2);
        floatX = -1;
        floatY = -1;
        if (callTimer != null) {
            callTimer.stop();
        }
        // Leaves the channel and stops the preview before the engine is destroyed, then clears
        // listeners so no UI hears later callbacks.
        rtcEngine.leaveChannel();
        setupLocalView(false, null, 0);
        hideFloatView();
        if (mediaStarted) {
            if (mediaHelper != null) {
                mediaHelper.stopSharing(context);
            }
        }
        listeners.clear();
        callSession = 1;
        resetState();
        // The engine field is nulled after destroy so isActive and the null checks elsewhere see
        // the call as ended.
        RtcEngine.destroy();
        rtcEngine = null;
        releaseRtm();
        LessonSession.getSession().dispose();
        initialAudioMode = 0;
        initialVideoMode = 0;
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /**
     * Marks the peer as audio-muted locally before sending the command; the peer shows its own
     * dialog and mutes itself.
     */
    public void muteAudioPeer(int peerId) {
        UserStatusData peerData = LessonSession.getSession().getUserStatus(peerId);
        if (peerData != null && !peerData.containStatus(2)) {
            peerData.appendStatus(2);
        }
        sendPeerMessage(peerId, "muteAudioPeer");
    }

    /**
     * Builds {"mediaOperate":{"op":0,"type":"audio"}} for a mute (op 1 for on); receivers apply it
     * in handleMediaOperate.
     */
    private void sendMediaOperate(int op, String type) {
        try {
            JSONObject data = new JSONObject();
            data.put("op", op);
            data.put("type", type);
            JSONObject result = new JSONObject();
            result.put("mediaOperate", data);
            sendChannelMessage(result.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void removeListener(LessonOnlineListener listener) {
        listeners.remove(listener);
    }

    /**
     * An empty token is passed as null; the beauty effect is applied after the join request.
     */
    public void joinRtcChannel(String token, String channelName, int uid) {
        rtcEngine.joinChannel(TextUtils.equals(token, "") ? null : token, channelName, "OpenVCall", uid);
        enableBeauty();
    }

    /**
     * Applies the shared beauty options only when they are enabled and an engine exists.
     */
    public void enableBeauty() {
        if (BeautyConfig.beautyEnabled && rtcEngine != null) {
            rtcEngine.setBeautyEffectOptions(true, BeautyConfig.beautyOptions);
        }
    }

    /**
     * 1 clears a flag and any other value sets it; missing keys read as 0, so an absent field
     * counts as off. An unknown uid changes nothing, but a session refresh is still scheduled
     * after 1000 ms.
     */
    private void applyUserDevStatus(String text, String peerId) {
        try {
            JSONObject data = new JSONObject(text);
            JSONObject result = data.getJSONObject("userDevStatus");
            int videoStatus = result.optInt("videoStatus");
            int audioStatus = result.optInt("audioStatus");
            int uid = Integer.parseInt(peerId);
            UserStatusData devStatus = LessonSession.getSession().getUserStatus(uid);
            if (devStatus != null) {
                if (audioStatus == 1) {
                    devStatus.removeStatus(2);
                } else {
                    devStatus.appendStatus(2);
                }
                if (videoStatus == 1) {
                    devStatus.removeStatus(1);
                } else {
                    devStatus.appendStatus(1);
                }
            }
            LessonSession.getSession().refreshDelayed(1000L);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * On a response with "status" true the channel is told the member lost assistant rights (op 0)
     * and the local role is set to 0; failures and other responses are ignored.
     */
    private void revokeAssistant(final String puid) {
        RequestFactory.create(ApiConfig.baseUrl).service(CourseApi.class).revokeAssistant(courseId, puid).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }

            @Override
            public void onResponse(Call<String> call, Response<String> body) {
                try {
                    if (body.isSuccessful()) {
                        JSONObject data = new JSONObject(body.body());
                        boolean status = data.optBoolean("status", false);
                        String msg = data.optString("msg");
                        if (status) {
                            setTeacherRole(puid, 0);
                            LessonSession.getSession().setRole(puid, 0);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Broadcasts {"setTeacher":{"op":..,"memberPuid":..,"operator":..}}, with the local puid as
     * operator; receivers apply it in handleSetTeacher.
     */
    public void setTeacherRole(String puid, int op) {
        try {
            JSONObject data = new JSONObject();
            data.put("op", op);
            data.put("memberPuid", puid);
            data.put("operator", AccountManager.getInstance().getAccount().getPuid());
            JSONObject result = new JSONObject();
            result.put("setTeacher", data);
            sendChannelMessage(result.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the custom surface view when GLES20 rendering is supported and a plain SurfaceView
     * otherwise.
     */
    public static SurfaceView createVideoView(Context context) {
        SurfaceView view = null;
        if (ViEAndroidGLES20.IsSupported(context)) {
            view = new OnlineCourseSurfaceView(context);
        } else {
            view = new SurfaceView(context);
        }
        view.setVisibility(View.VISIBLE);
        return view;
    }

    /**
     * Removes any existing overlay first, so at most one is attached; the window is neither
     * focusable nor touch-modal, so touches outside it reach other windows.
     */
    public void showFloatView(Context context) {
        hideFloatView();
        if (floatView == null) {
            floatView = new FloatOnlineCourseView(context);
        }
        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity currentActivity = ActivityHelper.getInstance().getCurrentActivity();
                if (currentActivity != null && !currentActivity.isFinishing()) {
                    LessonRouter.openLesson(currentActivity);
                } else {
                    LessonRouter.openLesson(ActivityHelper.getInstance().getAppContext());
                }
                hideFloatView();
            }
        });
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        floatLayoutParams = FloatWindowConfig.getInstance().getLayoutParams();
        if (floatLayoutParams == null) {
            floatLayoutParams = new WindowManager.LayoutParams();
        }
        // 设置window type
        floatLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        // Overlay type depends on the API level: the application overlay type from Android O
        // onwards, the system alert type before it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            floatLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        // 设置图片格式，效果为背景透明
        floatLayoutParams.format = PixelFormat.RGBA_8888;
        // 设置浮动窗口不可聚焦（实现操作除浮动窗口外的其他可见窗口的操作）
        floatLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        floatLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        // The default spot puts the 74 dp square 79 dp from the right edge and 164 dp from the
        // bottom; on a 1080 px wide screen at density 3, x is 1080 - 237 = 843.
        if (floatX < 0 && floatY < 0) {
            floatX = ScreenUtils.getScreenWidth(this.context) - ScreenUtils.dp2px(this.context, 79f);
            floatY = ScreenUtils.getScreenHeight(this.context) - ScreenUtils.dp2px(this.context, 164f);
        }
        floatLayoutParams.x = floatX;
        floatLayoutParams.y = floatY;
        floatLayoutParams.width = ScreenUtils.dp2px(context, 74f);
        floatLayoutParams.height = ScreenUtils.dp2px(context, 74f);
        windowManager.addView(floatView, floatLayoutParams);
    }

    /**
     * Peer ids are the numeric uids as strings; delivery uses offline messaging and the result is
     * only logged.
     */
    public void sendPeerMessage(int peerId, String text) {
        if (rtmClient != null) {
            SendMessageOptions options = new SendMessageOptions();
            options.enableOfflineMessaging = true;  //是否开启离线消息
            options.enableHistoricalMessaging = false;  //是否保存历史消息
            TextMessage message = new TextMessage();
            message.setText(text);
            rtmClient.sendMessageToPeer("" + peerId, message, options, new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void responseInfo) {
                    LogUtil.log("LessonOnlineManager", "sendMessageToPeer:onSuccess");
                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {
                    LogUtil.log("LessonOnlineManager", "sendMessageToPeer:onFailure");
                }
            });
        }
    }

    /**
     * Parses on the callback thread and applies on the main thread: op 1 gives role 1, anything
     * else role 0. Only the named member sees a dialog, and only for op above 0, with the
     * operator's contact name or the member puid if none is found; the class is then reloaded.
     */
    private void handleSetTeacher(JSONObject data) {
        try {
            final int op = data.getInt("op");
            final String memberPuid = data.getString("memberPuid");
            final String operator = data.getString("operator");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    LessonSession.getSession().setRole(memberPuid, op == 1 ? 1 : 0);
                    if (TextUtils.equals(memberPuid, AccountManager.getInstance().getAccount().getPuid()) && op > 0) {
                        ContactPersonInfo operatorInfo = ContactDataSource.getInstance(context).getPersonInfo(operator);
                        String name = operatorInfo != null ? operatorInfo.getShowName() : memberPuid;
                        showMessageDialog(name + context.getString(R.string.course_online_has_been_set_assistant));
                    }
                    loadClazz();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For "audio" or "video", op 0 sets flag 2 or flag 1 and any other op clears it; unknown types
     * are ignored.
     */
    private void handleMediaOperate(int uid, JSONObject data) {
        try {
            int op = data.getInt("op");
            String type = data.getString("type");
            if (TextUtils.equals(type, "audio")) {
                if (op == 0) {
                    LessonSession.getSession().addStatus(uid, 2);
                } else {
                    LessonSession.getSession().removeStatus(uid, 2);
                }
            } else if (TextUtils.equals(type, "video")) {
                if (op == 0) {
                    LessonSession.getSession().addStatus(uid, 1);
                } else {
                    LessonSession.getSession().removeStatus(uid, 1);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the course-wide team lookup or the class-level one; both rebuild LessonSession's
     * teacher id list.
     */
    public void refreshTeachers(boolean isCourse) {
        if (isCourse) {
            loadTeacherManage(courseId);
        } else {
            loadTeachers(courseId, classId);
        }
    }

    /**
     * The server "result" must be 1 for the data to be applied; failed requests go through
     * showError and loading states are skipped.
     */
    private void loadTeacherManage(String courseId) {
        RequestFactory.create().converter(new BodyParser<TeacherCourseManageResponse>() {
            @Override
            public TeacherCourseManageResponse parse(ResponseBody body) throws IOException {
                return JsonSerializer.getInstance().fromJson(body.string(), TeacherCourseManageResponse.class);
            }
        }).baseUrl(ApiConfig.baseUrl)
                .service(CourseApi.class)
                .fetchTeacherManage(courseId)
                .observeForever(new Observer<ApiResource<TeacherCourseManageResponse>>() {
                    @Override
                    public void onChanged(@Nullable ApiResource<TeacherCourseManageResponse> manageResponseApiResource) {
                        if (!manageResponseApiResource.isLoading()) {
                            if (manageResponseApiResource.isSuccess()) {
                                if (manageResponseApiResource.data != null) {
                                    if (manageResponseApiResource.data.getResult() == 1) {
                                        applyTeacherManage(manageResponseApiResource.data);
                                    }
                                }
                            } else {
                                manageResponseApiResource.showError();
                            }
                        }
                    }
                });
    }

    /**
     * Same handling as loadTeacherManage, but parsed by parseTeacherList from the class-level
     * endpoint.
     */
    private void loadTeachers(String courseId, String classId) {
        RequestFactory.create().converter(new BodyParser<TeacherListData>() {
            @Override
            public TeacherListData parse(ResponseBody body) throws IOException {
                return parseTeacherList(body.string());
            }
        })
                .baseUrl(ApiConfig.baseUrl)
                .service(TeacherApi.class)
                .fetchTeachers(courseId, classId)
                .observeForever(new Observer<ApiResource<TeacherListData>>() {
                    @Override
                    public void onChanged(@Nullable ApiResource<TeacherListData> listDataApiResource) {
                        if (!listDataApiResource.isLoading()) {
                            if (listDataApiResource.isSuccess()) {
                                if (listDataApiResource.data != null) {
                                    if (listDataApiResource.data.getResult() == 1) {
                                        applyTeacherList(listDataApiResource.data);
                                    }
                                }
                            } else {
                                listDataApiResource.showError();
                            }
                        }
                    }
                });
    }

    /**
     * Adds teacher and assistant ids without clearing the list first, skipping empty and duplicate
     * ids, then notifies role observers.
     */
    private void applyTeacherManage(TeacherCourseManageResponse response) {
        if (response.getData() != null) {
            List<CourseTeacher> teamTeacherList = response.getData().getTeamTeacherList();
            if (teamTeacherList != null && !teamTeacherList.isEmpty()) {
                for (CourseTeacher item : teamTeacherList) {
                    String uid = item.getUserId();
                    if (!TextUtils.isEmpty(uid) && !LessonSession.teacherIds().contains(uid)) {
                        LessonSession.teacherIds().add(uid);
                    }
                }
            }
            List<CourseTeacher> teamAssistantList = response.getData().getTeamAssistantList();
            if (teamAssistantList != null && !teamAssistantList.isEmpty()) {
                for (CourseTeacher item : teamAssistantList) {
                    String uid = item.getUserId();
                    if (!TextUtils.isEmpty(uid) && !LessonSession.teacherIds().contains(uid)) {
                        LessonSession.teacherIds().add(uid);
                    }
                }
            }
            LessonSession.getSession().notifyRoleChanged();
        }
    }

    /**
     * Clears the id list first, so this result replaces rather than merges, then adds teachers and
     * assistants without duplicates.
     */
    private void applyTeacherList(TeacherListData response) {
        LessonSession.teacherIds().clear();
        List<StudentClassMember> teamTeacherList = response.getTeamTeacherData();
        if (teamTeacherList != null && !teamTeacherList.isEmpty()) {
            for (StudentClassMember item : teamTeacherList) {
                String uid = item.getUserId();
                if (!TextUtils.isEmpty(uid) && !LessonSession.teacherIds().contains(uid)) {
                    LessonSession.teacherIds().add(uid);
                }
            }
        }
        List<StudentClassMember> teamAssistantList = response.getTeamAssistantData();
        if (teamAssistantList != null && !teamAssistantList.isEmpty()) {
            for (StudentClassMember item : teamAssistantList) {
                String uid = item.getUserId();
                if (!TextUtils.isEmpty(uid) && !LessonSession.teacherIds().contains(uid)) {
                    LessonSession.teacherIds().add(uid);
                }
            }
        }
        LessonSession.getSession().notifyRoleChanged();
    }

    /**
     * Needs a puid and a course id; granting also needs a class id. On server result 1 the channel
     * is told of the new assistant (op 1) and the local role becomes 1.
     */
    public void setAssistant(final String puid, boolean assistant) {
        if (TextUtils.isEmpty(puid) || TextUtils.isEmpty(courseId)) {
            return;
        }
        if (!assistant) {
            revokeAssistant(puid);
        } else {
            if (TextUtils.isEmpty(classId)) {
                return;
            }
            RequestFactory.create(ApiConfig.baseUrl)
                    .service(CourseApi.class)
                    .setAssistant(classId, courseId, "3", buildMemberInfoJson(puid))
                    .enqueue(new Callback<String>() {
                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                        }

                        @Override
                        public void onResponse(Call<String> call, Response<String> body) {
                            try {
                                if (body.isSuccessful()) {
                                    JSONObject jsonObject = new JSONObject(body.body());
                                    if (jsonObject.optInt("result") == 1) {
                                        setTeacherRole(puid, 1);
                                        LessonSession.getSession().setRole(puid, 1);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    /**
     * Wraps one member as {"memberInfo":[{...}]}; an unknown contact is sent with only its puid,
     * and an exception gives null.
     */
    private String buildMemberInfoJson(String puid) {
        try {
            ContactPersonInfo info = ContactDataSource.getInstance(context).getPersonInfo(puid);
            if (info == null) {
                info = new ContactPersonInfo();
                info.setPuid(puid);
            }
            JSONArray array = new JSONArray();
            JSONObject jsonItem = buildMemberJson(info);
            if (jsonItem != null) {
                array.put(jsonItem);
            }
            JSONObject sub = new JSONObject();
            sub.put("memberInfo", array);
            return sub.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null when the info or its puid is empty, so the caller sends an empty member array.
     */
    private JSONObject buildMemberJson(ContactPersonInfo info) {
        if (info != null && !StringUtils.isEmpty(info.getPuid())) {
            try {
                JSONObject item = new JSONObject();
                item.put("uid", info.getPuid());
                item.put("uname", info.getUname());
                item.put("name", info.getName());
                item.put("email", info.getEmail());
                item.put("phone", info.getPhone());
                return item;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Stats are stored only while an engine exists and a screen-share user is set.
     */
    private void updateVideoStats(IRtcEngineEventHandler.RemoteVideoStats stats) {
        if (rtcEngine == null) {
            return;
        }
        UserStatusData screenUser = LessonSession.getSession().getScreenUser();
        if (screenUser != null) {
            screenUser.setVideoStats(stats);
        }
    }

    // Holds the proximity wake lock only while in a call on the earpiece
    public void updateWakeLock() {
        // Released in every other case, including when no engine exists; onActivityResumed and
        // refreshWakeLockState call this to re-check.
        if (rtcEngine != null && !HeadsetMonitor.isHeadsetConnected() && !audioManager.isSpeakerphoneOn()) {
            if (wakeLock != null && !wakeLock.isHeld()) {
                wakeLock.acquire();
            }
        } else {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }

    /**
     * Some methods are called straight from engine or channel callbacks and others from runnables
     * posted to the main handler, so implementations should not assume a single thread; endCall
     * removes every listener.
     */
    public interface LessonOnlineListener {
        void onElapsedTimeChanged(String time);

        void onVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume);

        void onNetworkQualityChanged(int quality, boolean local);

        void onHeadsetConnected();

        void onHeadsetDisconnected();

        void onRemoteVideoRemoved();

        void onRemoteVideoAdded();

        void onMemberRemoved();

        void onMemberCountUpdated(int count);
    }

    /**
     * 通话开始到结束的计时器
     */
    public class CallTimer extends Handler {
        /**
         * Main-thread counter started by initRtc: the first tick comes after one second, and each
         * tick adds one second, tells listeners the formatted time and queues the next tick until
         * stop removes it.
         */
        private final int tickWhat = 0;
        private DateFormat hourFormat = null;
        private DateFormat minuteFormat = null;
        private int elapsedSeconds = 0;

        public CallTimer() {
            // Formats elapsed milliseconds as a time of day in UTC, so no local time-zone offset
            // is added to the duration.
            hourFormat = new SimpleDateFormat("HH:mm:ss");
            hourFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            minuteFormat = new SimpleDateFormat("mm:ss");
            minuteFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        public void start() {
            sendEmptyMessageDelayed(tickWhat, 1000);
        }

        public void stop() {
            removeMessages(tickWhat);
        }

        /**
         * Uses hours only from one hour up: 3725 seconds gives 3725000 ms, one hour, so
         * "01:02:05", while 125 seconds gives "02:05".
         */
        private String formatElapsed(long elapsedTime) {
            long hours = elapsedTime / 1000 / 60 / 60;
            if (hours > 0) {
                return hourFormat.format(elapsedTime);
            } else {
                return minuteFormat.format(elapsedTime);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == tickWhat) {
                elapsedSeconds += 1;
                String formatTime = formatElapsed(elapsedSeconds * 1000);
                for (LessonOnlineListener listener : listeners) {
                    listener.onElapsedTimeChanged(formatTime);
                }
                sendEmptyMessageDelayed(tickWhat, 1000);
            } else {
                super.handleMessage(msg);
            }
        }
    }

    /**
     * Listeners receive ordinal values, so the order fixes the numbers: GOOD is 0, POOR 1, BAD 2.
     */
    public enum NetWorkQuality {
        QUALITY_GOOD,
        QUALITY_POOR,
        QUALITY_BAD
    }
}
