/*
 * Drives LesssonOnlineActivitySw end to end on top of LessonFixture. Each test opens the screen as
 * user 300, with either itself or peer 200 as master, and checks what the peer receives, what the
 * backend records, which dialog shows and whether the activity finishes. Tests that switch sides
 * call manager().leaveCall before opening again, so the second open starts a fresh call.
 * Backend-side effects are polled with Backend.await, while local UI effects are flushed with idle
 * or idleFor.
 */
package com.elnoren.mobile.conferencesw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.login.ui.LoginInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import io.agora.rtc.RtcEngine;
import testing.Backend;

public class LessonOnlineActivityTest extends LessonFixture {

    @Test
    public void joiningShowsMembersWithMasterAndStartsTheCall() throws Exception {
        // With 200 as master, the session holds both members with 200 in role 2, and the peer has
        // seen 300 join.
        open(300, "" + PEER, 1);
        assertEquals(2, session().getMembers().size());
        assertEquals(2, session().getUserStatus(PEER).getRole());
        assertTrue(peer.received.contains("joined 300"));
        // One second of looper time makes the timer read 00:01; the backend call state for chat1
        // reaching 1 is polled rather than read once.
        idleFor(1);
        assertEquals("00:01", ((TextView) activity.findViewById(R.id.tv_time)).getText().toString());
        Backend.await(() -> Integer.valueOf(1).equals(backend.lesson.callState("chat1")));
    }

    @Test
    public void theCallIsJoinedWithTheRtcTokenNotTheRtmAccount() throws Exception {
        open(300, "" + PEER, 1);
        // The engine's private token field is read by reflection to show it holds the rtcToken
        // extra rather than the rtmAccount value 300.
        Field token = RtcEngine.class.getDeclaredField("token");
        token.setAccessible(true);
        assertEquals("rtc-token", token.get(manager().getEngine()));
    }

    @Test
    public void failingToStartShowsTheDialogAndCloses() {
        // An empty appId makes initialisation fail; the dialog's positive button then finishes the
        // activity.
        appId = "";
        open(300, "" + PEER, 1);
        assertEquals(activity.getString(R.string.course_online_init_failed), dialogMessage());
        clickDialog();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ownControlsMuteSwitchAndFollowTheHeadsetAndTheEarpiece() throws Exception {
        open(300, "" + PEER, 1);
        // The list is created after open, so only events from this point on are captured.
        List<String> seen = record();
        activity.findViewById(R.id.btn_switch_camera).performClick();
        assertEquals(activity.getString(R.string.course_online_switch_back_camera), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.btn_mic).performClick();
        activity.findViewById(R.id.btn_camera).performClick();
        idle();
        assertTrue(session().getLocalUser().containStatus(2) && session().getLocalUser().containStatus(1));
        // Turning the camera off is announced on the channel as a mediaOperate message with op 0
        // and type video.
        assertTrue(peer.received.contains("channel {\"mediaOperate\":{\"op\":0,\"type\":\"video\"}}"));
        // After a pause and resume with no headset the wake lock is held; after the headset-plug
        // broadcast with state 1, the listener hears "headset" and the next resume leaves the lock
        // released.
        controller.pause().resume();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        idle();
        assertEquals(List.of("headset"), seen);
        controller.pause().resume();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void peerMutingYouShowsTheDialogAndMutes() throws Exception {
        open(300, "" + PEER, 1);
        // A muteAudioPeer message sent to 300 shows the muted dialog, sets status 2 locally, and
        // tells the peer through both an "audio 300 5" event and a channel mediaOperate message.
        peer.sendTo(300, "muteAudioPeer");
        idle();
        assertEquals(activity.getString(R.string.course_online_voice_been_muted), dialogMessage());
        assertTrue(session().getLocalUser().containStatus(2));
        assertTrue(peer.received.contains("audio 300 5"));
        assertTrue(peer.received.contains("channel {\"mediaOperate\":{\"op\":0,\"type\":\"audio\"}}"));
    }

    @Test
    public void masterMutesAllAndStudentsMuteThemselves() throws Exception {
        open(300, "300", 1);
        // As master, mute-all sends muteAudioAll to the channel only after the confirmation dialog
        // is clicked.
        activity.findViewById(R.id.btn_mute_all).performClick();
        clickDialog();
        assertTrue(peer.received.contains("channel muteAudioAll"));

        manager().leaveCall();
        open(300, "" + PEER, 1);
        // As a student, a muteAudioAll broadcast shows the same muted dialog and sets status 2
        // locally.
        peer.send("muteAudioAll");
        idle();
        assertEquals(activity.getString(R.string.course_online_voice_been_muted), dialogMessage());
        assertTrue(session().getLocalUser().containStatus(2));
    }

    @Test
    public void kickInAFlaggedGroupGoesThroughTheBackendAndClosesThePeersLesson() throws Exception {
        // chat1 is registered as a group with flag 1, and its group info is awaited before the
        // kick.
        backend.lesson.addGroup("chat1", 1);
        open(300, "300", 1);
        Backend.await(() -> lib.core.mobile.group.helper.GroupManager.getGroupInfo("chat1") != null);
        manager().kickMember(PEER);
        Backend.await(() -> peer.received.contains("peer kickPeer"));
        // The kick is recorded on the backend as 200 removed from room1, and the peer receives
        // kickPeer.
        assertTrue(backend.lesson.removed("room1").contains("" + PEER));

        manager().leaveCall();
        open(300, "" + PEER, 1);
        // As a student, a kickPeer message shows the removed dialog; confirming it finishes the
        // activity and leaves the manager inactive.
        peer.sendTo(300, "kickPeer");
        idle();
        assertEquals(activity.getString(R.string.course_online_has_been_removed_from_class), dialogMessage());
        clickDialog();
        assertTrue(activity.isFinishing());
        assertFalse(LessonOnlineManager.isActive());
    }

    @Test
    public void settingAnAssistantTellsTheChannelAndTheAssistantSeesWhoDidIt() throws Exception {
        open(300, "300", 1);
        // refreshTeachers with true and with false both reload 200 as role 1; the role is reset to
        // 0 in between so each await sees a fresh change.
        manager().refreshTeachers(true);
        Backend.await(() -> session().getUserStatus(PEER).getRole() == 1);
        session().getUserStatus(PEER).setRole(0);
        manager().refreshTeachers(false);
        Backend.await(() -> session().getUserStatus(PEER).getRole() == 1);
        session().getUserStatus(PEER).setRole(0);
        // setAssistant sends setTeacher to the channel with op 1, the member 200 and the operator
        // 300, marks 200 as an assistant for course1 on the backend and sets role 1 locally; false
        // undoes the backend mark and the role.
        manager().setAssistant("" + PEER, true);
        Backend.await(() -> peer.received.contains("channel {\"setTeacher\":{\"op\":1,\"memberPuid\":\"200\",\"operator\":\"300\"}}"));
        assertTrue(backend.lesson.isAssistant("course1", "" + PEER));
        assertEquals(1, session().getUserStatus(PEER).getRole());
        manager().setAssistant("" + PEER, false);
        Backend.await(() -> !backend.lesson.isAssistant("course1", "" + PEER) && session().getUserStatus(PEER).getRole() == 0);

        manager().leaveCall();
        com.elnoren.study.contacts.ContactPersonInfo operator = new com.elnoren.study.contacts.ContactPersonInfo();
        operator.setPuid("" + PEER);
        operator.setName("Ann");
        // Saving 200 as contact Ann lets the received setTeacher message name the operator in the
        // dialog.
        lib.core.contacts.data.source.ContactDataSource.getInstance(activity).savePersonInfo(operator);
        open(300, "" + PEER, 1);
        peer.send("{\"setTeacher\":{\"op\":1,\"memberPuid\":\"300\",\"operator\":\"200\"}}");
        idle();
        assertEquals("Ann" + activity.getString(R.string.course_online_has_been_set_assistant), dialogMessage());
        assertEquals(1, session().getLocalUser().getRole());
        // Being made assistant also caches class c1 with course course1.
        Backend.await(() -> lib.core.mobile.clazz.cache.ClazzCache.getInstance(activity).get("c1") != null);
        assertEquals("course1", lib.core.mobile.clazz.cache.ClazzCache.getInstance(activity).get("c1").course.id);
    }

    @Test
    public void masterEndingTheMeetingEndsItForEveryone() throws Exception {
        open(300, "300", 1);
        // As master, end broadcasts master_endMeeting, goes offline and finishes, and the
        // backend's member count for room1 and call state for chat1 both reach 0.
        activity.findViewById(R.id.btn_end).performClick();
        assertTrue(peer.received.contains("channel master_endMeeting"));
        assertTrue(peer.received.contains("offline 300"));
        assertTrue(activity.isFinishing());
        Backend.await(() -> Integer.valueOf(0).equals(backend.lesson.memberCount("room1"))
                && Integer.valueOf(0).equals(backend.lesson.callState("chat1")));

        open(300, "" + PEER, 1);
        // As a student, master_endMeeting shows the finished dialog, and the screen closes by
        // itself within 3 seconds of looper time.
        peer.send("master_endMeeting");
        idle();
        assertEquals(activity.getString(R.string.course_online_has_finished), dialogMessage());
        idleFor(3);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingReleasesTheCallAndTheSession() throws Exception {
        open(300, "" + PEER, 1);
        // A non-master pressing end leaves the call: the peer sees left and offline, the manager
        // goes inactive and the session empties.
        activity.findViewById(R.id.btn_end).performClick();
        assertTrue(peer.received.contains("left 300"));
        assertTrue(peer.received.contains("offline 300"));
        assertFalse(LessonOnlineManager.isActive());
        assertEquals(0, session().getMembers().size());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void stoppingMidCallShowsTheFloatingWindowThatReopensTheLesson() throws Exception {
        open(300, "" + PEER, 1);
        // Stopping mid-call posts one notification and attaches floatView; clicking it starts the
        // lesson activity again and sets floatView to null.
        controller.pause().stop();
        idle();
        assertEquals(1, shadowOf((android.app.NotificationManager) activity.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).size());
        assertTrue(manager().floatView.isAttachedToWindow());
        manager().floatView.performClick();
        assertEquals(LesssonOnlineActivitySw.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(null, manager().floatView);
    }

    @Test
    public void aProfileOverTheLessonShowsNoFloatingWindowAndTheLessonBackInFrontHidesIt() throws Exception {
        open(300, "" + PEER, 1);
        // With a profile in front, stopping the lesson must not show floatView. Once the lesson is
        // stopped alone the view appears, and bringing the lesson back removes it.
        ActivityController<LoginInfoActivity> profile = Robolectric.buildActivity(LoginInfoActivity.class).setup();
        controller.pause().stop();
        profile.pause();
        controller.restart().resume();
        profile.stop();
        assertNull(manager().floatView);
        controller.pause().stop();
        idle();
        assertTrue(manager().floatView.isAttachedToWindow());
        controller.restart().resume();
        assertNull(manager().floatView);
    }

    @Test
    public void loggingInElsewhereEndsTheLessonHere() throws Exception {
        open(300, "" + PEER, 1);
        // A second Peer with uid 300 joins as the same user and brings up the device-conflict
        // dialog; confirming it finishes the activity.
        Peer elsewhere = new Peer(300);
        idle();
        assertEquals(activity.getString(R.string.course_online_devices_conflict_tip), dialogMessage());
        clickDialog();
        assertTrue(activity.isFinishing());
        elsewhere.leave();
    }
}
