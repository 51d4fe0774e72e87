/*
 * Robolectric tests that drive the note detail screen through a NoteScreen and its backend,
 * covering opening a note, paging and sorting its replies, locating a reply and praising. After
 * each action a test calls until(), which alternates short real sleeps with advancing the main
 * looper's clock until the screen's texts or the fragment's items reach an expected state.
 * replies() flattens the fragment's TopicReply items into a comma list of numbers, so paging and
 * sort order compare as plain strings. replyHeader() scrolls so the reply header row is bound
 * before its views are read. start makes a fresh screen and sample note before every test, and
 * stop ends the screen after it.
 */
package app.note.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteDetailHeader;
import com.elnoren.mobile.note.NoteInfo;
import com.fanzhou.to.TData;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.ApiUrls;
import app.constant.NoteConstants;
import app.note.data.NoteRepository;
import lib.util.HttpUtil;
import testing.NoteScreen;

/** The note screen opening a note, listing its replies and praising. */
@RunWith(RobolectricTestRunner.class)
public class NoteOpenAndRepliesTest {
    /**
     * The first twenty reply numbers in ascending order, which is the first page of the sample
     * note. The tests show the sample has 25 replies, so page two holds 21 to 25.
     */
    private static final String PAGE_1 = "1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20";
    /**
     * Rebuilt before every test by start, so no test sees another's screen or backend state.
     */
    private NoteScreen screen;
    /**
     * The id sampleNote returns; tests pass it to backend calls and compare it with what the
     * fragment holds.
     */
    private String cid;

    @Before
    public void start() throws Exception {
        screen = new NoteScreen();
        cid = screen.sampleNote();
    }

    @After
    public void stop() {
        // Runs after every test, failed ones included, because JUnit always runs @After methods.
        screen.stop();
    }

    /** Lets the backend answer and the main looper, its clock included, run until the condition holds. */
    private void until(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each round, so one that already holds returns at once.
        // Otherwise there are at most 400 rounds of 10 ms real sleep, which lets backend threads
        // answer, plus 50 ms of looper time, which runs delayed posts: about 4 s real and 20 s
        // simulated.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // The condition is checked once more so a timeout fails with the visible texts and the
        // held replies in the message.
        assertTrue("timed out: " + screen.texts() + " " + replies(), condition.getAsBoolean());
    }

    private boolean shows(String text) {
        // Matches a whole text exactly, not a substring, so partial titles don't count.
        return screen.texts().contains(text);
    }

    private static Bundle note(String noteId) {
        Bundle args = new Bundle();
        args.putString("noteId", noteId);
        return args;
    }

    private void open(Bundle args, Intent intent) {
        screen.open(args, intent);
    }

    /** The sample note, open with its first page of replies. */
    private void openSample() throws InterruptedException {
        screen.open(cid);
        until(() -> replies().startsWith(PAGE_1));
    }

    /** The contents of the replies the list holds, without "reply ". */
    private String replies() {
        StringBuilder contents = new StringBuilder();
        // until may call this before the fragment or its items exist; the result is then "", which
        // no startsWith check with a number accepts.
        if (screen.fragment != null && screen.fragment.items != null) {
            for (Object item : screen.fragment.items) {
                if (item instanceof TopicReply) {
                    // A comma goes only between entries, and headers and other non-reply items are
                    // skipped. Items [header, "reply 1", "reply 2"] give "1,2".
                    contents.append(contents.length() > 0 ? "," : "").append(((TopicReply) item).getContent().replace("reply ", ""));
                }
            }
        }
        return contents.toString();
    }

    private int replyHeaderIndex() {
        List<?> items = screen.fragment.items;
        for (int i = 0; i < items.size(); i++) {
            // Only a header of type 1 counts here, and the tests treat it as the reply header; -1
            // comes back when there is none, as for a note kept only on the device.
            if (items.get(i) instanceof NoteDetailHeader && ((NoteDetailHeader) items.get(i)).getType() == 1) {
                return i;
            }
        }
        return -1;
    }

    private void scrollTo(int position) throws InterruptedException {
        screen.list().scrollToPosition(position);
        until(() -> true);
        // Three hundred ms of looper time lets the scroll's layout pass run, so the view holder at
        // the position exists before callers look it up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private void scrollToEnd() throws InterruptedException {
        // Scrolling to the last adapter position is what makes the screen ask for the next page,
        // as the paging tests show.
        scrollTo(screen.list().getAdapter().getItemCount() - 1);
    }

    /** Scrolls the list to the reply header and gives the text of one of its views ("" when hidden). */
    private String replyHeader(int id) throws InterruptedException {
        // Adapter positions run one ahead of indexes in items. praisesAReplyAndTakesItBack reads
        // the first reply, at items index header+1, at position header+2.
        int position = replyHeaderIndex() + 1;
        scrollTo(position);
        // findViewHolderForAdapterPosition gives null for a row that isn't laid out, which is why
        // the scroll comes first.
        View row = screen.list().findViewHolderForAdapterPosition(position).itemView;
        TextView view = row.findViewById(id);
        // Both the row and the view must be visible. Otherwise "" comes back, so a test can assert
        // that a header part is hidden by comparing with an empty string.
        return row.getVisibility() == View.VISIBLE && view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    private void toggleOrder(String first) throws InterruptedException {
        // Reading the header first scrolls its row into place, so the sort view exists and the
        // activity can find it by id.
        replyHeader(R.id.note_comment_sort);
        screen.activity.findViewById(R.id.note_comment_sort).performClick();
        // The trailing comma keeps a prefix of a longer number from matching: "10,11" does not
        // start with "1,".
        until(() -> replies().startsWith(first + ","));
    }

    // Opening a note

    @Test
    public void opensANoteFromTheServer() throws Exception {
        openSample();
        List<String> texts = screen.texts();
        // Checks the title, the notebook source line and the opening of the body text.
        assertTrue(texts.toString(), texts.containsAll(List.of("Limits", "来自 Maths", "Limits come first")));
        // Only the author and separator are fixed; the time that follows depends on when the
        // sample was made.
        assertTrue(texts.toString(), texts.toString().contains("Kai Wren · "));
        // Position 6 brings the rest of the body and the attachment count row into view.
        scrollTo(6);
        assertTrue(screen.texts().toString(), screen.texts().containsAll(List.of("then series", "附件 1 个")));
    }

    private static void saveOnDevice(String cid, int editStatus) {
        // updateTime is set through Gson from a JSON literal holding the millis of a fixed local
        // time, which the test later expects formatted as " · 2025-03-14 09:05 · ".
        Note note = new Gson().fromJson("{updateTime:" + new GregorianCalendar(2025, Calendar.MARCH, 14, 9, 5).getTimeInMillis() + "}", Note.class);
        note.setCid(cid);
        note.setTitle("Draft");
        note.setContent("written offline");
        // The tests use 3 for a note that exists only on the device and 0 for one the server can't
        // give, each shown from this saved copy.
        note.setEditStatus(editStatus);
        NoteRepository.getInstance(RuntimeEnvironment.getApplication()).saveNote(note);
    }

    @Test
    public void opensANoteOnlyOnTheDeviceWithoutReplies() throws Exception {
        // d1 is only in the device repository, so the screen must build everything from the saved
        // note.
        saveOnDevice("d1", 3);
        screen.open("d1");
        until(() -> shows("Draft") && shows("written offline"));
        assertTrue(screen.texts().toString(), screen.texts().toString().contains(" · 2025-03-14 09:05 · "));
        // A note kept only on the device gets no reply header and no bottom bar.
        assertEquals(-1, replyHeaderIndex());
        assertEquals(View.GONE, screen.activity.findViewById(com.fanzhou.R.id.bottomBar).getVisibility());
    }

    @Test
    public void withNoIdTellsAndCloses() throws Exception {
        // With no noteId the toast and the finishing state are already set when open returns, so
        // there is no waiting.
        screen.open(new Bundle());
        assertEquals("获取笔记正文失败", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.activity.isFinishing());
    }

    @Test
    public void aServerErrorShowsTheReloadViewThatLoadsAgain() throws Exception {
        // n9 is not on the backend yet, so loading fails, a toast shows and the reload view
        // appears.
        screen.open("n9");
        View reload = screen.activity.findViewById(R.id.viewReload);
        until(() -> "笔记不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, reload.getVisibility());

        // Adding n9 now makes the reload click succeed, which hides the reload view.
        screen.backend.note.addNote("{cid:'n9',createrId:'" + NoteScreen.AUTHOR + "',title:'Found'}");
        reload.performClick();
        until(() -> shows("Found"));
        assertEquals(View.GONE, reload.getVisibility());
    }

    @Test
    public void aSuccessWithoutANoteIsAFailedLoadThatKeepsTheNoteShown() throws Exception {
        openSample();
        // Result 1 with no data set: the callback is called directly, and the note already shown
        // must not be replaced.
        TData<NoteInfo> empty = new TData<>();
        empty.setResult(1);
        screen.fragment.new NoteLoaderCallbacks().onLoadFinished(null, empty);
        assertEquals(cid, screen.fragment.noteInfo.getCid());
    }

    @Test
    public void aNoteTheServerFailsIsShownFromTheDeviceWhenItHasIt() throws Exception {
        // d2 exists only on the device with status 0; the server has no such note, yet the screen
        // shows the saved copy and no reload view.
        saveOnDevice("d2", 0);
        screen.open("d2");
        until(() -> shows("Draft") && shows("written offline"));
        assertEquals(View.GONE, screen.activity.findViewById(R.id.viewReload).getVisibility());
    }

    @Test
    public void pullingDownReloadsTheNoteAndItsReplies() throws Exception {
        openSample();
        // Loading page two first means the list holds two pages before the pull.
        scrollToEnd();
        until(() -> replies().endsWith(",25"));
        // Re-adding the sample's cid with a new title and a 26th reply lets both the note and the
        // reply count prove a reload.
        screen.backend.note.addNote("{cid:'n1',createrId:'" + NoteScreen.AUTHOR + "',notebookCid:'b1',title:'Series'}");
        screen.backend.note.addReply(cid, "2300", "Dee", "reply 26", 0);
        // the note page as it shows the body at the top of the list
        screen.fragment.webView.setMinimumHeight(100);
        scrollTo(0);
        View layout = screen.activity.findViewById(R.id.refresh_layout);
        // A synthetic down, move and up at x 10, from y 100 to y 600 over 20 ms, is a pull-down
        // gesture on refresh_layout.
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 600, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 600, 0));
        // the first page again, in place of the two held
        until(() -> shows("Series") && replies().equals(PAGE_1));
        // 26 in the header shows the replies were fetched again, while the list holds only the
        // first page.
        assertEquals("评论 26", replyHeader(R.id.note_comment_replies));
    }

    // Replies

    @Test
    public void repliesComeByPagesOfTwentyAndTheNextAtTheEnd() throws Exception {
        openSample();
        assertEquals(PAGE_1, replies());
        scrollToEnd();
        // The second page adds only 21 to 25, the last five of the 25.
        until(() -> replies().equals(PAGE_1 + ",21,22,23,24,25"));
    }

    @Test
    public void theSortSwitchTogglesTheOrder() throws Exception {
        openSample();
        // The sort label for ascending order, read before any toggle.
        assertEquals("正序", replyHeader(R.id.note_comment_sort));
        toggleOrder("25");
        // Descending order starts from the newest reply and shows a page of twenty, 25 down to 6.
        assertEquals("25,24,23,22,21,20,19,18,17,16,15,14,13,12,11,10,9,8,7,6", replies());
        assertEquals("倒序", replyHeader(R.id.note_comment_sort));
        toggleOrder("1");
        assertEquals(PAGE_1, replies());
        assertEquals("正序", replyHeader(R.id.note_comment_sort));
    }

    @Test
    public void withAllRepliesHeldTheOtherOrderReversesThem() throws Exception {
        openSample();
        scrollToEnd();
        until(() -> replies().endsWith(",25"));
        toggleOrder("25");
        // With all 25 held the descending list holds all of them, not just a page of twenty.
        assertEquals("25,24,23,22,21,20,19,18,17,16,15,14,13,12,11,10,9,8,7,6,5,4,3,2,1", replies());
    }

    @Test
    public void repliesOfOneTimeKeepTheOrderTheyCameInEitherWay() throws Exception {
        openSample();
        toggleOrder("25");
        // The fragment's own list is cleared and refilled, so the static sort call works on two
        // replies with the same create_time of 5 while descending order is set.
        List<TopicReply> held = screen.fragment.replies;
        held.clear();
        held.add(new Gson().fromJson("{content:'reply a',create_time:5}", TopicReply.class));
        held.add(new Gson().fromJson("{content:'reply b',create_time:5}", TopicReply.class));
        NoteDetailFragment.callSortTopicReplies(screen.fragment);
        // The sort is expected to be stable: equal times keep "reply a" before "reply b".
        assertEquals("reply a", held.get(0).getContent());
    }

    @Test
    public void afterALaterPageTheOtherOrderStartsFromItsFirstPage() throws Exception {
        // Twenty more replies, 26 to 45, make 45 in all, so two pages end at 40 and the newest is
        // 45.
        for (int i = 26; i <= 45; i++) {
            screen.backend.note.addReply(cid, "" + (2000 + i), "Reader " + i, "reply " + i, 0);
        }
        openSample();
        scrollToEnd();
        until(() -> replies().endsWith(",40"));
        toggleOrder("45");
        assertEquals("45,44,43,42,41,40,39,38,37,36,35,34,33,32,31,30,29,28,27,26", replies());
    }

    /** Opened from a reply notice to locate the reply with this id (the sample's replies are 1001-1025). */
    private void openAt(int replyId) throws InterruptedException {
        // The from argument sets locate mode, while the reply id travels as an intent extra rather
        // than in the args.
        Bundle args = note(cid);
        args.putInt("from", NoteConstants.FROM_REPLY_LOCATE);
        open(args, new Intent().putExtra("replyId", replyId));
    }

    @Test
    public void locatesAReply() throws Exception {
        openAt(1016);
        until(() -> shows("reply 16"));
        // No toast means the reply was found without any message.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void locatesAReplyOnALaterPageFromThatPage() throws Exception {
        openAt(1022);
        until(() -> shows("reply 22"));
        // Reply 1022 sits on page two, so only that page, 21 to 25, is loaded.
        assertEquals("21,22,23,24,25", replies());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        // rlLoadAll replaces the located page with the list from its first page.
        screen.activity.findViewById(R.id.rlLoadAll).performClick();
        until(() -> replies().startsWith(PAGE_1));
    }

    @Test
    public void theReplyHeaderCountsRepliesAndNamesRewards() throws Exception {
        for (String name : new String[]{"Cy", "Di", "Ed", "Fa"}) {
            // User ids are 2200 plus the char code of each name's initial. With four rewards the
            // header names the first three and the total.
            screen.backend.note.addReward(cid, "" + (2200 + name.charAt(0)), name, "5");
        }
        openSample();
        assertEquals("评论 25", replyHeader(R.id.note_comment_replies));
        // the reward list comes by a request of its own
        until(() -> shows("Cy、Di、Ed等 共4人打赏"));
        assertEquals("Cy、Di、Ed等 共4人打赏", replyHeader(R.id.note_comment_reward));
    }

    // Praise

    private int praisesOnServer() {
        try {
            // Reads praise_count from the backend's detail JSON, so the tests check the server as
            // well as the screen.
            return new JSONObject(HttpUtil.getString(ApiUrls.getNoteDetailUrl(null, cid))).getJSONObject("data").getInt("praise_count");
        } catch (Exception e) {
            // Any parse or request failure becomes an AssertionError, so the test fails instead of
            // raising a checked exception.
            throw new AssertionError(e);
        }
    }

    @Test
    public void praisesTheNoteAndTakesItBack() throws Exception {
        openSample();
        TextView count = screen.activity.findViewById(R.id.tv_praise_count);
        View button = screen.activity.findViewById(R.id.btnPraise);
        // The sample note starts with one praise.
        assertEquals("1", count.getText().toString());
        button.performClick();
        // the button is off while the praise is sent
        until(() -> count.getText().toString().equals("2") && button.isEnabled());
        assertEquals(2, praisesOnServer());
        button.performClick();
        until(() -> count.getText().toString().equals("1") && button.isEnabled());
        assertEquals(1, praisesOnServer());
    }

    @Test
    public void thePraiseRowAndReplyHeaderShowWhileTheNoteHasPraiseUsersOrReplies() throws Exception {
        // p1 has no replies and no praise, so the praise row and the reply header both start
        // hidden.
        screen.backend.note.addNote("{cid:'p1',createrId:'" + NoteScreen.AUTHOR + "',title:'Quiet'}");
        screen.open("p1");
        until(() -> shows("Quiet"));
        assertEquals("", replyHeader(R.id.note_comment_praise));
        View button = screen.activity.findViewById(R.id.btnPraise);
        button.performClick();
        until(() -> button.isEnabled());
        assertEquals("Ann Lee 等1人觉得很赞", replyHeader(R.id.note_comment_praise));
        // Once the note has a praising user, the reply header shows even with zero replies.
        assertEquals("评论 0", replyHeader(R.id.note_comment_replies));
        button.performClick();
        until(() -> button.isEnabled());
        // Taking the praise back hides the header again, since no praise users or replies remain.
        assertEquals("", replyHeader(R.id.note_comment_replies));
    }

    /** The praises of the first reply: as its row shows them and as the stand-in counts them. */
    private String replyPraise() throws Exception {
        // Fetches the first page of twenty from the backend to get the first reply's praiseCount.
        JSONArray list = new JSONObject(HttpUtil.getString(ApiUrls.getNoteReplyListUrl(null, cid, 1, 20, 0, 0)))
                .getJSONObject("data").getJSONArray("list");
        // Joins the row text and the server count with a space. The row shows the bare word at
        // zero, so "赞 0" is no praise on either side and "赞 1 1" is one on both.
        return ((TextView) screen.activity.findViewById(R.id.note_reply_item_praise)).getText() + " "
                + list.getJSONObject(0).getInt("praiseCount");
    }

    @Test
    public void praisesAReplyAndTakesItBack() throws Exception {
        openSample();
        // Header index + 2 is the first reply's row, given the one-position offset described at
        // replyHeader.
        scrollTo(replyHeaderIndex() + 2);
        assertEquals("赞 0", replyPraise());
        // A second of looper time passes before each click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.activity.findViewById(R.id.note_reply_item_praise).performClick();
        // The loading view going away marks the end of the praise request.
        until(() -> screen.activity.findViewById(R.id.viewLoading).getVisibility() == View.GONE);
        assertEquals("赞 1 1", replyPraise());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.activity.findViewById(R.id.note_reply_item_praise).performClick();
        until(() -> screen.activity.findViewById(R.id.viewLoading).getVisibility() == View.GONE);
        assertEquals("赞 0", replyPraise());
        // The list must still hold replies after both requests.
        assertFalse(replies().isEmpty());
    }
}
