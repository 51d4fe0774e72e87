/*
 * Starts and stops screen sharing from the lesson screen's share button, with Robolectric binding
 * the real sharing service, and checks what the peer sees. The share joins the call under the
 * session's focus uid, announces video and sets status 4 on the local user. A second click ends it
 * with an offline message and a stopped callback.
 */
package com.elnoren.mobile.conferencesw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elnoren.mobile.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import conference.lesson.ScreenShareManager;

/** Robolectric binds the real ScreenSharingService, as the system would. */
public class ScreenShareTest extends LessonFixture {

    /**
     * Set before each test and cleared after, so tests in other classes run with Robolectric's
     * default of not binding real services.
     */
    @Before
    public void bindRealServices() {
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @After
    public void stopBindingRealServices() {
        System.clearProperty("robolectric.bindRealServices");
    }

    @Test
    public void sharingJoinsTheCallAsTheScreenUidAndStoppingEndsIt() throws Exception {
        open(300, "" + PEER, 1);
        // The focus uid is read before sharing, because the share joins the call under that uid.
        int screenUid = session().focusUid;
        activity.findViewById(R.id.btn_share_screen).performClick();
        idle();
        assertTrue(peer.received.contains("joined " + screenUid));
        assertTrue(peer.received.contains("video " + screenUid + " 2"));
        assertTrue(session().getLocalUser().containStatus(4));
        assertEquals(screenUid, session().getScreenUser().getUid());
        // Starting the media session again while sharing must not join the screen uid a second
        // time: the peer's log holds exactly one join.
        manager().startMediaSession();
        idle();
        assertEquals(1, peer.received.stream().filter(("joined " + screenUid)::equals).count());

        List<String> events = new ArrayList<>();
        // The callback is set just before stopping, so events holds only what stopping reports,
        // and no error entry is allowed.
        ScreenShareManager.getInstance().setCallback(new ScreenShareManager.ScreenShareCallback() {
            @Override
            public void onStopped() {
                events.add("stopped");
            }

            @Override
            public void onError(int error) {
                events.add("error " + error);
            }
        });
        activity.findViewById(R.id.btn_share_screen).performClick();
        idle();
        assertEquals(List.of("stopped"), events);
        assertTrue(peer.received.contains("offline " + screenUid));
        assertFalse(session().getLocalUser().containStatus(4));
        assertEquals(null, session().getScreenUser());
    }
}
