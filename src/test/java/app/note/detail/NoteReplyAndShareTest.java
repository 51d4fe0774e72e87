/*
 * Robolectric tests of the note screen's reply editor, row actions, profile and dial links, share
 * and menus. Each test builds its own NoteScreen, opens either the sample note or a small note
 * seeded with replies, and blocks until the fragment holds replies. Rows are checked by creating
 * and binding view holders straight from the RecyclerView adapter, so a row need not be scrolled
 * into view. What was sent is checked by fetching the backend's reply list over HTTP. Started
 * activities come from the shadow activity's queue, and dialogs and popups from Robolectric's
 * shadows. tearDown stops whichever screen the test assigned.
 */
package app.note.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.forward.ForwardActivity;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.ui.GroupReportActivity;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.elnoren.mobile.note.ui.ShareNoteListActivity;
import com.elnoren.mobile.note.widget.NoteReplyItem;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import app.ApiUrls;
import app.core.mobile.note.event.NotePraiseEvent;
import lib.util.HttpUtil;
import testing.Backend;
import testing.NoteScreen;

/** The note screen's reply editor, reply actions, people and share. */
@RunWith(RobolectricTestRunner.class)
public class NoteReplyAndShareTest {
    /**
     * A content URI the tests register with a one-byte stream, so the resolver can open it as a
     * picked image.
     */
    private static final Uri PHOTO = Uri.parse("content://photos/1");
    private NoteScreen screen;
    private String cid;

    @After
    public void tearDown() {
        screen.stop();
    }

    /** The sample note n1 by another user, its first page of replies shown. */
    private void openSample() throws Exception {
        screen = new NoteScreen();
        open(cid = screen.sampleNote());
    }

    /** Note n2 with the reader's own reply "mine", then one by Bo with a phone number. */
    private int openShort() throws Exception {
        screen = new NoteScreen();
        // The author id is both createrId and createrPuid. Replies are added only after the note,
        // since they need its cid.
        cid = screen.backend.note.addNote("{cid:'n2',createrId:'" + NoteScreen.AUTHOR + "',createrPuid:'"
                + NoteScreen.AUTHOR + "',createrName:'Kai Wren',title:'Short'}");
        // A reply by the READER account, the signed-in user, shown first, so its menu offers edit
        // and delete.
        screen.backend.note.addReply(cid, NoteScreen.READER, "Ann Lee", "mine", 0);
        // Bo's id comes back to the report test, which expects it as the report's sourceId.
        int id = screen.backend.note.addReply(cid, "2001", "Bo", "call 13812345678", 0);
        open(cid);
        return id;
    }

    private void open(String noteId) throws Exception {
        screen.open(noteId);
        // Blocks until replies arrive, so each test starts with the list loaded.
        Backend.await(() -> !NoteDetailFragment.repliesOf(screen.fragment).isEmpty());
    }

    private void idle() {
        // Runs tasks already due on the main looper without advancing its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        screen.activity.findViewById(id).performClick();
        idle();
    }

    private NoteAdapter editor() {
        idle();
        // Idling first lets pending fragment transactions commit. The editor is the child fragment
        // in fl_reply, and it is null once closed.
        return (NoteAdapter) screen.fragment.getChildFragmentManager().findFragmentById(R.id.fl_reply);
    }

    private EditText input() {
        return editor().getView().findViewById(R.id.reply_editor_input);
    }

    private void send(String text) throws Exception {
        input().setText(text);
        editor().getView().findViewById(R.id.reply_editor_send).performClick();
        // Sending closes the editor, so its removal is the sign the reply went out.
        Backend.await(() -> editor() == null);
    }

    /** The picker the editor started hands back PHOTO. */
    private void pickPhoto() {
        // Registered before the result is handed back, so reading PHOTO yields one byte.
        shadowOf(screen.activity.getContentResolver()).registerInputStream(PHOTO, new ByteArrayInputStream(new byte[1]));
        Intent pick = started();
        // The picker must be the next started activity and must ask for content.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(screen.activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(PHOTO));
    }

    /** The first list row (header views aside) that matches, made and bound by the list's adapter. */
    private View row(Predicate<View> match) {
        RecyclerView.Adapter adapter = screen.list().getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Positions whose id is negative are treated as header views and skipped.
            if (adapter.getItemId(i) >= 0) {
                // A new unattached holder is bound per position, so matching never depends on what
                // is laid out.
                RecyclerView.ViewHolder holder = adapter.createViewHolder(screen.list(), adapter.getItemViewType(i));
                adapter.bindViewHolder(holder, i);
                if (match.test(holder.itemView)) {
                    return holder.itemView;
                }
            }
        }
        // Fails the test when no bound row matches.
        throw new AssertionError("no such row");
    }

    private NoteReplyItem row(String content) {
        return (NoteReplyItem) row(v -> v instanceof NoteReplyItem && content.equals(((NoteReplyItem) v).getReply().getContent()));
    }

    private String replyCount() {
        // The reply header is found as the row that has a note_comment_replies view.
        return ((TextView) row(v -> v.findViewById(R.id.note_comment_replies) != null)
                .findViewById(R.id.note_comment_replies)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private String server() throws Exception {
        // A page size of 100 gets every reply in one response.
        return HttpUtil.getString(ApiUrls.getNoteReplyListUrl(null, cid, 1, 100, 0, 0));
    }

    private Intent started() {
        // Each call takes the next started intent off the queue; it is null when there is none,
        // which the n9 test relies on.
        return shadowOf(screen.activity).getNextStartedActivity();
    }

    private void menu(NoteReplyItem row, String item) {
        row.findViewById(R.id.note_reply_item_more).performClick();
        // The latest popup is the one the more button just opened; its children are the menu
        // items.
        ViewGroup menu = (ViewGroup) latestPopup().getContentView();
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (item.equals(((TextView) menu.getChildAt(i)).getText().toString())) {
                // Clicks the first item whose text equals the label, then idles so its posted work
                // runs.
                menu.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + item);
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    // The reply editor

    @Test
    public void replyInputOpensTheEditorAndASentReplyShowsWithTheCount() throws Exception {
        openSample();
        click(R.id.etReplyText);
        assertTrue(screen.activity.findViewById(R.id.fl_reply).isShown());
        send("Nice note");

        assertTrue(server().contains("\"content\":\"Nice note\""));
        assertEquals("Ann Lee", text(row("Nice note"), R.id.note_reply_item_name));
        // The header goes from 25 to 26 once the reply is sent.
        assertEquals("评论 26", replyCount());
        assertTrue(screen.activity.findViewById(R.id.bottomBar).isShown());
    }

    @Test
    public void rowReplyActionAnswersThatReplyUnderIt() throws Exception {
        openSample();
        row("reply 3").findViewById(R.id.note_reply_item_reply).performClick();
        // The editor's hint names the reply's author, Reader 3.
        assertEquals("回复 Reader 3", input().getHint().toString());
        send("Me too");

        // Index 2 among the top-level replies is reply 3, and the answer lands in its second-level
        // list.
        TopicReply top = NoteDetailFragment.repliesOf(screen.fragment).get(2);
        assertEquals("Me too", top.getSecond_data().get(0).getContent());
        // [^}]* keeps parent_id and content inside one JSON object, so the reply must name reply
        // 3's id as its parent.
        assertTrue(server().matches(".*\"parent_id\":" + top.getId() + "[^}]*\"content\":\"Me too\".*"));
        row("Me too");
        // The header stays at 25 because an answer under a reply is not counted as a top-level
        // reply.
        assertEquals("评论 25", replyCount());
    }

    @Test
    public void rowEditActionChangesTheReply() throws Exception {
        openShort();
        menu(row("mine"), "编辑");
        // The edit action fills the input with the current content.
        assertEquals("mine", input().getText().toString());
        send("mine, edited");

        row("mine, edited");
        assertTrue(server().contains("\"content\":\"mine, edited\""));
        // The old text must be gone on the server, so the edit replaced the reply rather than
        // adding one.
        assertFalse(server().contains("\"content\":\"mine\""));
    }

    @Test
    public void photoButtonPicksAnImageThatGoesWithTheReply() throws Exception {
        openSample();
        click(R.id.btnSelectImage);
        pickPhoto();
        send("see picture");

        assertTrue(server().contains(PHOTO.toString()));
        // The sent reply's row shows exactly one image.
        assertEquals(1, ((ViewGroup) row("see picture").findViewById(R.id.note_reply_item_images)).getChildCount());
    }

    @Test
    public void closedEditorKeepsADraftThatTheBarShowsAgain() throws Exception {
        openSample();
        click(R.id.btnSelectImage);
        pickPhoto();
        input().setText("half a thought");
        // Back closes the editor without sending; the pause and resume cycle then makes the bar
        // show the kept draft.
        screen.activity.onBackPressed();
        assertNull(editor());
        screen.controller.pause().resume();
        idle();

        assertEquals("half a thought", ((TextView) screen.activity.findViewById(R.id.tv_to_edit)).getHint().toString());
        TextView count = screen.activity.findViewById(R.id.tvImageCount);
        // The draft's single picked image shows as a count on the bar.
        assertEquals("1", count.getText().toString());
        assertTrue(count.isShown());
        click(R.id.etReplyText);
        // Opening the editor again restores the text.
        assertEquals("half a thought", input().getText().toString());
    }

    // Reply actions and people

    @Test
    public void rowDeleteActionRemovesTheReply() throws Exception {
        openShort();
        menu(row("mine"), "删除");
        // Deletion is asynchronous; one reply remains in the fragment.
        Backend.await(() -> NoteDetailFragment.repliesOf(screen.fragment).size() == 1);

        assertFalse(server().contains("\"content\":\"mine\""));
        assertEquals("评论 1", replyCount());
    }

    @Test
    public void rowReportActionOpensTheReportOnThatReply() throws Exception {
        int id = openShort();
        menu(row("call 13812345678"), "举报");

        Intent report = started();
        assertEquals(GroupReportActivity.class.getName(), report.getComponent().getClassName());
        // The report screen gets a bundle under "args" with the type and the reply's id.
        assertEquals("commonReply", report.getBundleExtra("args").getString("type"));
        assertEquals(id, report.getBundleExtra("args").getLong("sourceId"));
    }

    @Test
    public void authorEntryOfTheToolDialogOpensTheAuthorsProfile() throws Exception {
        openSample();
        ((CToolbar) screen.activity.findViewById(R.id.toolbar)).getRightAction2().performClick();
        idle();
        ListView tools = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        shadowOf(tools).performItemClick(4);

        Intent profile = started();
        assertEquals(LoginInfoActivity.class.getName(), profile.getComponent().getClassName());
        // Both extras carry the author id.
        assertEquals(NoteScreen.AUTHOR, profile.getStringExtra("uid"));
        assertEquals(NoteScreen.AUTHOR, profile.getStringExtra("puid"));
    }

    @Test
    public void beforeItsNoteLoadsTheScreenLeavesPraiseEventsAndTheAuthorEntryAlone() throws Exception {
        screen = new NoteScreen();
        screen.open("n9");
        Backend.await(() -> screen.activity.findViewById(R.id.viewReload).getVisibility() == View.VISIBLE);
        // n9 never loads, so these calls come before any note. The test passes only if neither
        // throws and no activity is started.
        screen.fragment.fromNotePraisePage(new NotePraiseEvent("n9", 2, 1, Collections.emptyList()));
        ((CToolbar) screen.activity.findViewById(R.id.toolbar)).getRightAction2().performClick();
        idle();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(4);
        assertNull(started());
    }

    @Test
    public void replyAvatarOpensFriendValidation() throws Exception {
        openShort();
        row("call 13812345678").findViewById(R.id.note_reply_item_avatar).performClick();

        Intent validate = started();
        assertEquals(ValidateFriendActivity.class.getName(), validate.getComponent().getClassName());
        // The avatar sends the reply author's uid, 2001.
        assertEquals("2001", validate.getStringExtra("uid"));
    }

    @Test
    public void phoneNumberInAReplyDials() throws Exception {
        openShort();
        TextView content = row("call 13812345678").findViewById(R.id.note_reply_item_content);
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // Exactly one clickable span, over the phone number.
        assertEquals(1, links.length);
        links[0].onClick(content);

        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent carries the number as a tel: URI.
        assertEquals("tel:13812345678", dial.getData().toString());
    }

    // Share, a shared notebook and the more menu

    @Test
    public void shareButtonSharesTheNoteToChatThroughTheForwardScreen() throws Exception {
        openSample();
        assertTrue(screen.activity.findViewById(R.id.btnShare).isShown());
        click(R.id.btnShare);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The share dialog's message is the private-message share string.
        assertEquals(screen.activity.getString(R.string.pcenter_notes_share_private_message), text(dialog.getWindow().getDecorView(), R.id.tv_message));
        dialog.findViewById(R.id.btn_positive).performClick();

        Intent share = started();
        // The started intent carries the note as a Resource whose key is the note's cid.
        Resource note = share.getParcelableExtra("resource");
        assertEquals(cid, note.getKey());
        // Building ForwardActivity from that intent checks that the resource is enough to show the
        // note's title.
        ForwardActivity forward = Robolectric.buildActivity(ForwardActivity.class, share).setup().get();
        assertEquals("Limits", text(forward.getWindow().getDecorView(), R.id.tv_title));
    }

    @Test
    public void notebookOfAnotherUserOpensItsShareList() throws Exception {
        openSample();
        screen.fragment.titleView.performClick();

        Intent list = started();
        assertEquals(ShareNoteListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("b1", list.getStringExtra("noteBookCid"));
        // The share list gets the notebook cid and a name made of the notebook name and the author
        // in brackets.
        assertEquals("Maths(Kai Wren)", list.getStringExtra("noteBookName"));
    }

    @Test
    public void rightActionOpensTheMoreMenuWhoseItemsReachTheScreen() throws Exception {
        openSample();
        View more = ((CToolbar) screen.activity.findViewById(R.id.toolbar)).getRightAction();
        assertTrue(more.isShown());
        more.performClick();
        idle();
        ListView items = (ListView) latestPopup().getContentView();
        // The more popup lists 11 items; item 1 opens the editor on this note.
        assertEquals(11, items.getCount());
        shadowOf(items).performItemClick(1);
        idle();

        Intent edit = started();
        assertEquals(CreateNoteActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(cid, edit.getStringExtra("noteId"));
        // The popup is opened again for the second check, and item 0 brings up the delete notice
        // dialog.
        more.performClick();
        idle();
        shadowOf((ListView) latestPopup().getContentView()).performItemClick(0);
        idle();
        assertEquals(screen.activity.getString(R.string.notebook_without_recyclebin_delete_notice),
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_message));
    }

    // A reply to a second-level reply

    @Test
    public void replyToASecondLevelReplyGoesUnderItsTopReplyAndNamesWhomItAnswers() throws Exception {
        screen = new NoteScreen();
        cid = screen.backend.note.addNote("{cid:'n3',createrId:'" + NoteScreen.AUTHOR + "',title:'Thread'}");
        int top = screen.backend.note.addReply(cid, "2001", "Bo", "top", 0);
        // child is a second-level reply: its last argument is the top reply's id.
        screen.backend.note.addReply(cid, "2002", "Cy", "child", top);
        open(cid);
        row("child").performClick();
        // Clicking the child row opens the editor addressed to Cy, not to the top reply's author.
        assertEquals("回复 Cy", input().getHint().toString());
        send("to Cy");

        List<TopicReply> under = NoteDetailFragment.repliesOf(screen.fragment).get(0).getSecond_data();
        // The answer goes under the top reply, after child.
        assertEquals("to Cy", under.get(1).getContent());
        assertEquals("Ann Lee 回复 Cy", text(row("to Cy"), R.id.note_reply_item_name));
        // On the server the parent is the top reply, even though the answer names Cy.
        assertTrue(server().matches(".*\"parent_id\":" + top + "[^}]*\"content\":\"to Cy\".*"));
    }
}
