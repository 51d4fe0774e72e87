/*
 * Online lesson screen that acts as a view over LessonOnlineManager: it registers as the manager's
 * listener and on EventBus, then either reattaches to a running lesson or configures and starts a
 * new one from Intent extras. The user's role comes from comparing the master id with the
 * signed-in account's puid and decides which controls show. Button taps go to the manager and read
 * the local user's status from LessonSession. A SessionEndEvent or the end button closes the
 * screen, and onDestroy undoes both registrations.
 */
package com.elnoren.mobile.conferencesw;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import conference.lesson.LessonMemberAdapter;
import conference.lesson.LessonSession;
import io.agora.rtc.IRtcEngineEventHandler;
import lib.core.base.activity.ActivityHelper;
import lib.core.mobile.conference.event.SessionEndEvent;

/**
 * The online lesson screen: joins the lesson its Intent describes (or, opened with fromPop while
 * one goes on, shows that one), shows the elapsed time and the members and offers the user's own
 * controls.
 */
public class LesssonOnlineActivitySw extends AppCompatActivity implements LessonOnlineManager.LessonOnlineListener, View.OnClickListener {
    private LessonOnlineManager manager;
    private TextView timeView;
    /**
     * True when this user's puid equals the master id; it decides whether mute-all shows and
     * whether the end button ends the meeting or leaves the call.
     */
    private boolean master;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityHelper.getInstance(); // follows the activities from here on, this one included
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_online);
        timeView = findViewById(R.id.tv_time);
        // One click handler serves all six controls; onClick tells them apart by view id.
        for (int id : new int[]{R.id.btn_mic, R.id.btn_camera, R.id.btn_switch_camera, R.id.btn_share_screen, R.id.btn_mute_all, R.id.btn_end}) {
            findViewById(id).setOnClickListener(this);
        }
        // Registered here and unregistered in onDestroy, so onSessionEnd can close the screen at
        // any time in between; the manager listener below is paired the same way.
        EventBus.getDefault().register(this);
        manager = LessonOnlineManager.getInstance(this);
        manager.addListener(this);
        Intent intent = getIntent();
        // Reattaches only when fromPop is set and a lesson is active; fromPop with no active
        // lesson falls through and starts a new lesson from the extras.
        boolean resume = intent.getBooleanExtra("fromPop", false) && LessonOnlineManager.isActive();
        // A resumed lesson takes its master id from the running session rather than from the
        // Intent.
        String masterId = resume ? LessonSession.getMasterId() : intent.getStringExtra("masterId");
        // TextUtils.equals treats two nulls as equal, so a missing master id only matches a null
        // puid.
        master = TextUtils.equals(masterId, AccountManager.getInstance().getAccount().getPuid());
        findViewById(R.id.btn_mute_all).setVisibility(master ? View.VISIBLE : View.GONE);
        ((Button) findViewById(R.id.btn_end)).setText(master ? R.string.course_online_end_meeting : R.string.course_online_leave);
        setupMemberList();
        if (resume) {
            // Reattaching skips all configuration below, so the running session stays as it is.
            return;
        }
        String chatId = intent.getStringExtra("chatId");
        String classId = intent.getStringExtra("classId");
        // The local uid is stored first and is 0 when the extra is missing.
        LessonSession.getSession().setLocalUid(intent.getIntExtra("uid", 0));
        // String extras are passed as they are, null where missing, and both modes default to 0.
        manager.configureSession(intent.getStringExtra("appId"), intent.getStringExtra("rtmAccount"),
                intent.getStringExtra("rtmToken"), intent.getStringExtra("rtcToken"), chatId,
                intent.getStringExtra("courseId"), intent.getStringExtra("roomId"),
                intent.getIntExtra("audioMode", 0), intent.getIntExtra("videoMode", 0), classId);
        // Defaults are a 60 s timeout, a 10 s reminder and sub type 0 when those extras are
        // absent; the sixth argument is always null here.
        manager.configureCall(masterId, intent.getStringExtra("roomName"), classId, intent.getStringExtra("masterName"),
                intent.getStringExtra("streamId"), null, intent.getIntExtra("timeoutSeconds", 60),
                intent.getIntExtra("reminderSeconds", 10), intent.getIntExtra("reportSubType", 0));
        manager.loadGroupInfo(chatId);
        // Started last, after the session and call are configured and the group info has been
        // requested.
        manager.initRtm(this);
    }

    /** The member list, with a search field that searches while it has focus or text. */
    private void setupMemberList() {
        // The adapter reports each switch between empty and non-empty, which shows or hides the
        // empty text.
        final LessonMemberAdapter adapter = new LessonMemberAdapter(this);
        final View emptyView = findViewById(R.id.tv_empty);
        adapter.setListener(new LessonMemberAdapter.EmptyStateListener() {
            @Override
            public void onEmptyStateChanged(boolean isEmtpy) {
                emptyView.setVisibility(isEmtpy ? View.VISIBLE : View.GONE);
            }
        });
        RecyclerView list = findViewById(R.id.rv_members);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        final EditText searchView = findViewById(R.id.et_search);
        searchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Search mode is on while the field has focus or holds text; e.g. leaving a field
                // that still has text keeps search mode on.
                updateSearchMode(adapter, hasFocus || searchView.length() > 0);
            }
        });
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The mode is updated before the keyword, so the adapter is already in search mode
                // when it gets the new text.
                updateSearchMode(adapter, searchView.hasFocus() || s.length() > 0);
                adapter.setSearchKeyword(s.toString());
            }
        });
    }

    private static void updateSearchMode(LessonMemberAdapter adapter, boolean mode) {
        // Both listeners report the mode on every event, so setSearchMode is only called when the
        // mode actually changes.
        if (adapter.searchMode != mode) {
            adapter.setSearchMode(mode);
        }
    }

    @Override
    public void onClick(View v) {
        // Null until the local user is known; the mic, camera and share buttons then do nothing,
        // while switch camera, mute all and end still work.
        UserStatusData me = LessonSession.getSession().getLocalUser();
        int id = v.getId();
        if (id == R.id.btn_mic && me != null) {
            // The mic button flips whatever status 2 records: present passes false, absent passes
            // true; the camera does the same with status 1.
            manager.muteLocalAudio(!me.containStatus(2));
        } else if (id == R.id.btn_camera && me != null) {
            manager.setLocalVideoMuted(!me.containStatus(1));
        } else if (id == R.id.btn_switch_camera) {
            manager.switchCamera();
        } else if (id == R.id.btn_share_screen && me != null) {
            // Status 4 present stops the media session; absent starts it.
            if (me.containStatus(4)) {
                manager.stopMediaSession();
            } else {
                manager.startMediaSession();
            }
        } else if (id == R.id.btn_mute_all) {
            manager.showMuteAllDialog(this);
        } else if (id == R.id.btn_end) {
            // The master ends the meeting and everyone else leaves the call; the screen finishes
            // right after in both cases.
            if (master) {
                manager.endMeeting();
            } else {
                manager.leaveCall();
            }
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hidden on every resume, both the first one and each return to this screen.
        manager.hideFloatView();
    }

    /**
     * ThreadMode.MAIN delivers this on the main thread whatever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSessionEnd(SessionEndEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Undoes both registrations from onCreate so neither the manager nor EventBus keeps this
        // activity after it is destroyed.
        manager.removeListener(this);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onElapsedTimeChanged(String time) {
        // The manager sends the time already formatted, and it is shown as given.
        timeView.setText(time);
    }

    /**
     * The remaining listener callbacks are accepted and ignored by this screen.
     */
    @Override
    public void onVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {
    }

    @Override
    public void onNetworkQualityChanged(int quality, boolean local) {
    }

    @Override
    public void onHeadsetConnected() {
    }

    @Override
    public void onHeadsetDisconnected() {
    }

    @Override
    public void onRemoteVideoRemoved() {
    }

    @Override
    public void onRemoteVideoAdded() {
    }

    @Override
    public void onMemberRemoved() {
    }

    @Override
    public void onMemberCountUpdated(int count) {
    }
}
