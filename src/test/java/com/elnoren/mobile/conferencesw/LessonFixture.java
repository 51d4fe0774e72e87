/*
 * Shared setup for the lesson-screen tests. Before each test it clears LessonOnlineManager's
 * static instance and wakeLock by reflection, then starts the test backend with class c1 and a
 * Peer with uid 200 in the call. After each test it leaves the call, makes the peer leave and
 * stops the backend. Subclasses call open to sign in and launch LesssonOnlineActivitySw, drive the
 * main looper with idle or idleFor, and inspect dialogs through dialogMessage and clickDialog.
 * record attaches a Recorder so a test can read network-quality and headset events as strings.
 */
package com.elnoren.mobile.conferencesw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.study.account.Account;
import com.elnoren.study.account.AccountManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import conference.lesson.LessonSession;
import io.agora.rtc.IRtcEngineEventHandler;
import testing.Backend;

/** A lesson in class c1 (chat chat1, course course1, room room1) with peer 200 already in it. */
@RunWith(RobolectricTestRunner.class)
public abstract class LessonFixture {
    /**
     * Uid of the peer already in the lesson. addClass receives it as a string, and tests pass it
     * as masterId when user 300 should not be the master.
     */
    static final int PEER = 200;
    BackendServer backend;
    /**
     * Tests may replace this before calling open; an empty value makes start-up fail in
     * failingToStartShowsTheDialogAndCloses.
     */
    String appId = "app";
    Peer peer;
    LesssonOnlineActivitySw activity;
    ActivityController<LesssonOnlineActivitySw> controller;

    @Before
    public void startLesson() throws Exception {
        // Both static fields are set to null, so each test starts with no manager or wake lock
        // left over from an earlier test.
        Field instance = LessonOnlineManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field wakeLock = LessonOnlineManager.class.getDeclaredField("wakeLock");
        wakeLock.setAccessible(true);
        wakeLock.set(null, null);
        backend = Backend.start();
        backend.lesson.addClass("c1", "chat1", "Class 1", "course1", "" + PEER);
        peer = new Peer(PEER);
    }

    @After
    public void endLesson() {
        // The call is left first, while the peer and the backend are still running.
        manager().leaveCall();
        peer.leave();
        backend.stop();
    }

    /** Opens the lesson screen as user uid, camera and mic on unless told otherwise. */
    LesssonOnlineActivitySw open(int uid, String masterId, int videoMode) {
        // For uid 300 the account is u300 / 300 / User 300, so its second field matches the
        // rtmAccount extra.
        AccountManager.getInstance().setAccount(new Account("u" + uid, "" + uid, "User " + uid));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LesssonOnlineActivitySw.class)
                .putExtra("appId", appId).putExtra("chatId", "chat1").putExtra("courseId", "course1")
                .putExtra("roomId", "room1").putExtra("classId", "c1").putExtra("masterId", masterId)
                .putExtra("uid", uid).putExtra("audioMode", 1).putExtra("videoMode", videoMode)
                .putExtra("rtmAccount", "" + uid).putExtra("rtcToken", "rtc-token");
        // setup takes the activity through create, start and resume, and idle then drains the main
        // looper so that work posted during start-up has run before the test checks anything.
        controller = Robolectric.buildActivity(LesssonOnlineActivitySw.class, intent).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /**
     * Advances the main looper's clock and runs whatever falls due; for example, idleFor(1) makes
     * the call timer read 00:01.
     */
    static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(seconds));
    }

    static LessonOnlineManager manager() {
        return LessonOnlineManager.getInstance(RuntimeEnvironment.getApplication());
    }

    static LessonSession session() {
        return LessonSession.getSession();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when no dialog has been shown or the latest one is no longer showing, so a
        // test can assert that no dialog is up; otherwise it returns the text of tv_message.
        return dialog == null || !dialog.isShowing() ? null : ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString();
    }

    static void clickDialog() {
        // Assumes a dialog has been shown; with none, this throws NullPointerException.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        idle();
    }

    /** What the manager tells its listeners: network quality and headset plugging. */
    static List<String> record() {
        // Network-quality events are stored as "quality local", for example "3 true", and a
        // headset connection as "headset"; every other callback is ignored.
        List<String> seen = new ArrayList<>();
        manager().addListener(new Recorder(seen));
        return seen;
    }

    static class Recorder implements LessonOnlineManager.LessonOnlineListener {
        final List<String> seen;

        Recorder(List<String> seen) {
            this.seen = seen;
        }

        @Override
        public void onNetworkQualityChanged(int quality, boolean local) {
            seen.add(quality + " " + local);
        }

        @Override
        public void onElapsedTimeChanged(String time) {
        }

        @Override
        public void onVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {
        }

        @Override
        public void onHeadsetConnected() {
            seen.add("headset");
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
}
