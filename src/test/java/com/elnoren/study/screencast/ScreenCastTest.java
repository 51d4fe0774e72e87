/*
 * Checks ClassCastScreenManager on two paths. Cast status changes are delivered to listeners
 * registered per page. A teach-plan notice reaches the classroom screen only after a cast command
 * has made the cast hold the plan. MessageSender is pointed at a ClassroomScreen started for the
 * test.
 */
package com.elnoren.study.screencast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.elnoren.study.screencast.websocket.message.NoticeBody;
import com.elnoren.study.screencast.websocket.message.TeachPlanBody;
import com.elnoren.study.screencast.websocket.message.TeachPlanBody.TeachPlanType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import classroom.ClassroomScreen;
import screencast.core.ScreenCastStateListener;
import screencast.core.message.MessageSender;
import testing.Backend;

@RunWith(RobolectricTestRunner.class)
public class ScreenCastTest {
    /**
     * Each test sets cast state 0 before it relies on the status.
     */
    private final ClassCastScreenManager manager = ClassCastScreenManager.getInstance();

    @Test
    public void theCastsStatusReachesItsListenersOnceEachAndANotesMarkLeavesIt() {
        List<Integer> heard = new ArrayList<>();
        ScreenCastStateListener listener = heard::add;
        Object page = new Object();
        // The same listener is added twice for one page, yet hears each change only once.
        manager.addListener(page, listener);
        manager.addListener(page, listener);

        manager.setCastState(0);
        // With note n2 bound, a state for note n1 is not applied: the status stays 0 and the
        // listener hears nothing.
        manager.bindNote("n2", 1);
        manager.setCastState("n1", 1);
        assertEquals(0, manager.getStatus());
        manager.setCastState(2);
        // After removal the listener hears nothing more, so the state 1 set next is missing from
        // the list.
        manager.removeListener(listener);
        manager.setCastState(1);

        assertEquals(List.of(0, 2), heard);
    }

    @Test
    public void teachPlanNoticeReachesTheScreenOnceTheCastHoldsIt() throws Exception {
        ClassroomScreen screen = ClassroomScreen.start();
        MessageSender.screenUrl = screen.url();
        try {
            // This notice goes out before the cast holds plan 9, and the screen has no tab for
            // plan 9 afterwards.
            MessageSender.getInstance().send(notice(1));
            Map<String, String> command = new HashMap<>();
            command.put("teachingPlanId", "9");
            command.put("opt", "1");
            manager.setCastState(0);
            // The command asks for teaching plan 9 with opt 1; the status turns 1 once the cast
            // holds it, and the screen then knows plan 9.
            manager.sendCastCommand(command);
            Backend.await(() -> manager.getStatus() == 1);
            assertEquals("9", screen.plan());
            assertNull(screen.tab("9"));

            // Once the cast holds plan 9, the same kind of notice reaches the screen and sets tab
            // 2.
            MessageSender.getInstance().send(notice(2));
            Backend.await(() -> screen.tab("9") != null);
            assertEquals(2, (int) screen.tab("9"));
        } finally {
            // Stopped in finally, so a failed assertion does not leave the screen running.
            screen.stop();
        }
    }

    /** As the note screen builds it for a tab change. */
    private static NoticeBody notice(int tab) {
        // The tab type goes both as the body's type and as its name inside the data, with plan id
        // 9.
        TeachPlanBody body = new TeachPlanBody(TeachPlanType.CHANGE_TAB,
                new TeachPlanBody.TeachPlanData(tab, "9", TeachPlanType.CHANGE_TAB.name()));
        // The message type is the ordinal of TEACH_PLAN, so the number sent depends on the order
        // of MsgType's constants.
        return new NoticeBody(NoticeBody.MsgType.TEACH_PLAN.ordinal(), body);
    }
}
