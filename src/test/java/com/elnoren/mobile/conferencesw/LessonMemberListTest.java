/*
 * Checks the lesson screen's member list. rows idles the looper and reads the visible RecyclerView
 * rows as "uid name/role" strings, and the tests compare these after peers join, mute, search or
 * leave. Peers created by join are made to leave after each test, before LessonFixture's own
 * teardown. Several tests add UserStatusData straight to the session, built by user with short
 * sleeps in between so their times differ, to pin down the sort order, the speaking highlight and
 * the toast shown when the local member disappears.
 */
package com.elnoren.mobile.conferencesw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.study.contacts.ContactPersonInfo;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import conference.lesson.LessonMemberAdapter.MemberViewHolder;
import io.agora.rtc.IRtcEngineEventHandler.AudioVolumeInfo;
import lib.core.contacts.data.source.ContactDataSource;

/** The lesson screen's member list (a tall screen, so that every row is laid out). */
@Config(qualifiers = "h1000dp")
public class LessonMemberListTest extends LessonFixture {
    /**
     * Extra peers besides the fixture's own; leaveOthers makes each of them leave.
     */
    final List<Peer> others = new ArrayList<>();

    Peer join(int uid) throws Exception {
        Peer other = new Peer(uid);
        others.add(other);
        return other;
    }

    @After
    public void leaveOthers() {
        for (Peer other : others) other.leave();
    }

    /** The rows shown, top to bottom: "uid name/role". */
    List<String> rows() {
        // Idling first makes pending list updates bind before the rows are read. Only laid-out
        // children are seen, and the h1000dp screen makes those cover every member.
        idle();
        RecyclerView list = activity.findViewById(R.id.rv_members);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            MemberViewHolder row = (MemberViewHolder) list.getChildViewHolder(list.getChildAt(i));
            rows.add(row.status.getUid() + " " + row.nameView.getText() + "/" + row.roleView.getText());
        }
        return rows;
    }

    /**
     * Returns null when no laid-out row has this uid.
     */
    MemberViewHolder row(int uid) {
        RecyclerView list = activity.findViewById(R.id.rv_members);
        for (int i = 0; i < list.getChildCount(); i++) {
            MemberViewHolder row = (MemberViewHolder) list.getChildViewHolder(list.getChildAt(i));
            if (row.status.getUid() == uid) return row;
        }
        return null;
    }

    static void saveContact(int puid, String name) {
        ContactPersonInfo info = new ContactPersonInfo();
        info.setPuid("" + puid);
        info.setName(name);
        // Contacts saved here supply the names shown in the rows; for example, 200 shows as Ann
        // instead of its uid.
        ContactDataSource.getInstance(null).savePersonInfo(info);
    }

    @Test
    public void listsTheMembersInOrderWithTheirRolesAndNamesFromTheContacts() throws Exception {
        saveContact(PEER, "Ann");
        Peer second = join(201);
        join(202);
        open(300, "" + PEER, 1);
        // The order is self first, then the master with the Teacher role, then the others; a
        // member with no contact shows its uid as the name and an empty role.
        assertEquals(List.of("300 300/Me", "200 Ann/Teacher", "201 201/", "202 202/"), rows());
        second.engine.muteLocalAudioStream(true);
        assertEquals(List.of("300 300/Me", "200 Ann/Teacher", "202 202/", "201 201/"), rows());
        // The sleep keeps the unmute time distinct from the mute time. Once unmuted, 201 has a
        // real change time and ranks above 202, which has none.
        Thread.sleep(5);
        second.engine.muteLocalAudioStream(false);
        assertEquals(List.of("300 300/Me", "200 Ann/Teacher", "201 201/", "202 202/"), rows());
    }

    @Test
    public void searchByNameShowsTheMatchesOrTheEmptyStateAndLeavingRestoresAll() throws Exception {
        saveContact(PEER, "Ann");
        saveContact(203, "Kai Wren");
        Peer second = join(203);
        open(300, "" + PEER, 1);
        EditText search = activity.findViewById(R.id.et_search);
        View empty = activity.findViewById(R.id.tv_empty);
        // While the search box has focus and is empty, no rows show; clearing the focus brings the
        // full list back.
        search.requestFocus();
        assertEquals(List.of(), rows());
        // "n" matches Ann and Kai Wren by name, and the master keeps its Teacher role in the
        // results; user 300, whose name has no n, drops out.
        search.setText("n");
        assertEquals(List.of("200 Ann/Teacher", "203 Kai Wren/"), rows());
        second.leave();
        assertEquals(List.of("200 Ann/Teacher"), rows());
        // "9" matches nobody, so tv_empty shows; an empty query hides it again while still listing
        // no rows.
        search.setText("9");
        assertEquals(List.of(), rows());
        assertEquals(View.VISIBLE, empty.getVisibility());
        search.setText("");
        assertEquals(List.of(), rows());
        assertEquals(View.GONE, empty.getVisibility());
        search.clearFocus();
        assertEquals(List.of("300 300/Me", "200 Ann/Teacher"), rows());
    }

    @Test
    public void searchSkipsAMemberWhoseVideoCameBeforeTheirJoin() throws Exception {
        open(300, "" + PEER, 1);
        // 501 gets no LessonMember, like a member whose video arrived before their join. Searching
        // "3" must skip it and leave only 300.
        session().addUser(new UserStatusData(501, null));
        EditText search = activity.findViewById(R.id.et_search);
        search.requestFocus();
        search.setText("3");
        assertEquals(List.of("300 300/Me"), rows());
    }

    @Test
    public void aLookupForTheRowsEarlierMemberLeavesTheRowAsItIs() throws Exception {
        saveContact(PEER, "Ann");
        open(300, "" + PEER, 1);
        rows();
        MemberViewHolder row = row(300);
        // The row is bound to 200, whose name lookup is pending, and then rebound to the local
        // user. runOneTask then delivers the earlier result, which must not replace the row's name
        // 300.
        row.bind(session().getUserStatus(PEER));
        row.bind(session().getLocalUser());
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals("300", row.nameView.getText().toString());
    }

    @Test
    public void micAndCameraTapsMuteYourselfOrALowerPeer() throws Exception {
        // Here 300 is the master, so taps on 200's mic and camera send peer mute messages, while
        // taps on its own row set status bits 2 and 1 locally.
        open(300, "300", 1);
        rows();
        row(PEER).micView.performClick();
        row(PEER).cameraView.performClick();
        assertTrue(peer.received.contains("peer muteAudioPeer") && peer.received.contains("peer muteVideoPeer"));
        row(300).micView.performClick();
        row(300).cameraView.performClick();
        rows();
        assertTrue(session().getLocalUser().containStatus(2) && session().getLocalUser().containStatus(1));
        // Tapping its own camera again once it is off brings up the open-video tip dialog instead.
        row(300).cameraView.performClick();
        assertEquals(activity.getString(R.string.course_online_open_video_tip), dialogMessage());
    }

    @Test
    public void avatarOrNameOpensTheMembersProfile() throws Exception {
        saveContact(PEER, "Ann");
        open(300, "" + PEER, 1);
        rows();
        row(PEER).avatarLayout.performClick();
        // The profile intent carries the uid as the string extra puid, and a LoginInfoActivity
        // built from it shows the contact's name.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("200", intent.getStringExtra("puid"));
        LoginInfoActivity profile = Robolectric.buildActivity(LoginInfoActivity.class, intent).setup().get();
        idle();
        assertEquals("Ann", ((TextView) profile.findViewById(R.id.tv_name)).getText().toString());
        // Tapping the name opens the same profile screen as tapping the avatar.
        row(PEER).nameView.performClick();
        assertEquals(LoginInfoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sortRanksRoleSharingMicAndChangeTimesAndOnlyUnmutedSpeakersLightUp() throws Exception {
        open(300, "" + PEER, 1);
        // Each user call sleeps 2 ms, so creation times increase in declaration order. 406 gets
        // role 1, 405 gets status 2|4, and 401 and 402 get status 2. 403 and 404 start with 2 and
        // have it removed 5 ms apart, 403 first.
        UserStatusData assistant = user(406, 0), sharing = user(405, 2 | 4), firstOff = user(401, 2), laterOff = user(402, 2);
        UserStatusData earlierOn = user(403, 2), laterOn = user(404, 2);
        assistant.setRole(1);
        earlierOn.removeStatus(2);
        Thread.sleep(5);
        laterOn.removeStatus(2);
        // The users are added out of order, so the asserted order comes from the sort: role 1
        // after self and master, then 405 with bit 4, then members without bit 2 with the later
        // change first (404 before 403), then those holding bit 2 in creation order (401 before
        // 402).
        for (UserStatusData user : List.of(laterOff, earlierOn, firstOff, sharing, laterOn, assistant)) {
            session().addUser(user);
        }
        List<String> order = new ArrayList<>();
        for (String row : rows()) order.add(row.split(" ")[0]);
        assertEquals(List.of("300", "200", "406", "405", "404", "403", "401", "402"), order);

        // 404 at volume 20 lights up while 403 at 19 does not, and 401 stays dark at volume 80
        // because it still holds status bit 2.
        session().updateVolumes(new AudioVolumeInfo[]{volume(404, 20), volume(403, 19), volume(401, 80)});
        idle();
        assertNotNull(row(404).avatarLayout.getBackground());
        assertNull(row(403).avatarLayout.getBackground());
        assertNull(row(401).avatarLayout.getBackground());

        // Removing the local member from the session makes the screen show the expected toast and
        // finish.
        session().removeMember(300);
        idle();
        assertEquals("加载成员列表失败！", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aMicOnMemberWithNoChangeTimeGoesAfterOneWithARealTime() throws Exception {
        saveContact(PEER, "Ann");
        open(300, "" + PEER, 1);
        UserStatusData never = user(401, 0), unmuted = user(402, 0);
        // changeTimes is private, so reflection stores a time under key -2 for 402 alone. 401 has
        // no entry, and 402 ranks above it even though it was added later.
        Field times = UserStatusData.class.getDeclaredField("changeTimes");
        times.setAccessible(true);
        ((Map<Integer, Long>) times.get(unmuted)).put(-2, 1_700_000_000_000L);
        session().addUser(never);
        session().addUser(unmuted);
        assertEquals(List.of("300 300/Me", "200 Ann/Teacher", "402 402/", "401 401/"), rows());
    }

    /**
     * Sleeping 2 ms before building each user makes creation times strictly increase, which the
     * sort assertions rely on to order ties.
     */
    static UserStatusData user(int uid, int status) throws InterruptedException {
        Thread.sleep(2);
        UserStatusData user = new UserStatusData(uid, null);
        user.setLessonMember(new LessonMember("" + uid));
        user.appendStatus(status);
        return user;
    }

    /**
     * Builds one speaker entry for updateVolumes from a uid and a volume.
     */
    static AudioVolumeInfo volume(int uid, int volume) {
        AudioVolumeInfo info = new AudioVolumeInfo();
        info.uid = uid;
        info.volume = volume;
        return info;
    }
}
