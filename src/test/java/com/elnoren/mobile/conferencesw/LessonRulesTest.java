/*
 * Exercises the lesson call's rules through the fixture's session, the local manager and a peer
 * that logs what it receives. The tests cover how the peer's media status follows its messages and
 * its engine, how the class record is parsed, which network quality reports reach the listener,
 * and how the video-member limit keeps the camera and microphone off. In every assertion status 1
 * follows the video and status 2 the audio, so a change to those flags shows up in three of the
 * tests.
 */
package com.elnoren.mobile.conferencesw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;


public class LessonRulesTest extends LessonFixture {

    @Test
    public void messagesAndRemoteStatesSetThePeersStatus() throws Exception {
        // Right after opening, the peer's received log already holds a userDevStatus message with
        // both values at 1.
        open(300, "" + PEER, 1);
        assertTrue(peer.received.contains("peer {\"userDevStatus\":{\"videoStatus\":1,\"audioStatus\":1}}"));
        // The same UserStatusData object is read after each step, so the session updates it in
        // place rather than replacing it.
        UserStatusData other = session().getUserStatus(PEER);
        peer.send("{\"mediaOperate\":{\"op\":0,\"type\":\"audio\"}}");
        peer.send("{\"mediaOperate\":{\"op\":0,\"type\":\"video\"}}");
        // A malformed message sits among the two mediaOperate messages; the assertion after idle
        // shows it is dropped without undoing them or stopping the handling.
        peer.send("{not json");
        idle();
        assertTrue(other.containStatus(2) && other.containStatus(1));
        // A userDevStatus with both values at 1 clears both flags, the reverse of op 0 above.
        peer.sendTo(300, "{\"userDevStatus\":{\"videoStatus\":1,\"audioStatus\":1}}");
        assertFalse(other.containStatus(2) || other.containStatus(1));
        // The peer's own engine muting its audio and turning off its video sets the same two
        // flags, so engine state and messages end in one status.
        peer.engine.muteLocalAudioStream(true);
        peer.engine.enableLocalVideo(false);
        idle();
        assertTrue(other.containStatus(2) && other.containStatus(1));
        // Unmuting clears only status 2; status 1 stays because video is still off.
        peer.engine.muteLocalAudioStream(false);
        idle();
        assertFalse(other.containStatus(2));
    }

    @Test
    public void parseClazzTakesTheFirstClassAndItsCourseWithTheUsersRole() {
        // Of the two classes in data only the first is taken, and its isteacher value of 1 becomes
        // the course's role.
        Clazz clazz = LessonOnlineManager.parseClazz("{\"data\":[{\"id\":\"c1\",\"chatid\":\"chat1\",\"name\":\"A\",\"isfiled\":1,"
                + "\"isteacher\":1,\"course\":{\"data\":[{\"id\":\"course1\"}]}},{\"id\":\"c2\"}]}");
        assertEquals("c1", clazz.id);
        assertEquals("chat1", clazz.chatid);
        assertEquals(1, clazz.isfiled);
        assertEquals("course1", clazz.course.id);
        assertEquals(1, clazz.course.role);
        // Empty text, an empty data array and text that is not JSON each give null instead of
        // throwing.
        assertNull(LessonOnlineManager.parseClazz(""));
        assertNull(LessonOnlineManager.parseClazz("{\"data\":[]}"));
        assertNull(LessonOnlineManager.parseClazz("not json"));
        // A class with no course object still parses, with course left null.
        assertNull(LessonOnlineManager.parseClazz("{\"data\":[{\"id\":\"c1\"}]}").course);
    }

    @Test
    public void networkQualityIsGoodPoorOrBadForYouAndPoorForOthersButTheMaster() throws Exception {
        open(300, "999", 1);
        List<String> seen = record();
        // Each of the four reports from the local engine yields an entry marked true.
        manager().getEngine().setNetworkQuality(1, 6);
        manager().getEngine().setNetworkQuality(6, 1);
        manager().getEngine().setNetworkQuality(1, 4);
        manager().getEngine().setNetworkQuality(4, 1);
        // The peer's two reports arrive before it is the master, so they add nothing; after
        // setMasterId the same kind of report yields the single entry marked false.
        peer.engine.setNetworkQuality(5, 1);
        peer.engine.setNetworkQuality(1, 5);
        session().setMasterId("" + PEER);
        peer.engine.setNetworkQuality(5, 1);
        // Seven reports give five entries: four for the local user and one for the peer once it is
        // master.
        assertEquals(List.of("2 true", "2 true", "1 true", "0 true", "1 false"), seen);
    }

    @Test
    public void cameraAndMicStayOffWhileTheVideoMembersAreAtTheLimit() throws Exception {
        // The local user starts with status 1 set, per the first assertion.
        open(300, "" + PEER, 0);
        assertTrue(session().getLocalUser().containStatus(1));
        // With the limit at one video member, turning the camera on is refused with the
        // limited-video toast, and status 1 stays.
        manager().setMaxVideoMembers(1);
        manager().setLocalVideoMuted(false);
        idle();
        assertEquals(activity.getString(R.string.course_online_brocaster_limited_video), ShadowToast.getTextOfLatestToast());
        assertTrue(session().getLocalUser().containStatus(1));
        // Under the same limit, the unmute is refused with the limited-voice toast, and status 2
        // stays set.
        manager().muteLocalAudio(true);
        manager().muteLocalAudio(false);
        idle();
        assertEquals(activity.getString(R.string.course_online_brocaster_limited_voice), ShadowToast.getTextOfLatestToast());
        assertTrue(session().getLocalUser().containStatus(2));
        // Raising the limit to two lets the camera turn on, and the peer is told with a "video 300
        // 2" message.
        manager().setMaxVideoMembers(2);
        manager().setLocalVideoMuted(false);
        idle();
        assertFalse(session().getLocalUser().containStatus(1));
        assertTrue(peer.received.contains("video 300 2"));
    }
}
