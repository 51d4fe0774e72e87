/*
 * Opens the note detail screen through a NoteScreen helper as the note's author or as a reader,
 * taps its actions, and checks the results at the backend, in started Intents, dialogs and toasts,
 * and in the screen's own fields. Each test gets a fresh NoteScreen with a sample note, whose cid
 * most tests use. tool taps a button of the tool dialog; started and resultCid read what the
 * activity launched or returned.
 */
package app.note.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.ui.ClassTaskActivity;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.elnoren.mobile.note.ui.CreateVideoNoteActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.study.account.Account;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.ApiUrls;
import app.cache.TempDataCache;
import app.config.NoteMode;
import app.config.PageFrom;
import app.constant.NoteConstants;
import classroom.ClassroomScreen;
import lib.common.json.JsonSerializer;
import lib.util.HttpUtil;
import screencast.core.message.MessageSender;
import testing.Backend;
import testing.NoteScreen;

/** The note screen's actions on the note: delete, restore, export, edit, plans and cast. */
@RunWith(RobolectricTestRunner.class)
public class NoteActionsTest {
    /** Taps come an hour apart, so none is a fast click after another (CommonUtils.isFastClick). */
    private static long taps;
    private NoteScreen screen;
    private String cid;

    @Before
    public void setUp() throws Exception {
        screen = new NoteScreen();
        // sampleNote stores the note on the helper's backend and returns its cid, which the open
        // overloads reuse.
        cid = screen.sampleNote();
    }

    private static void as(String uid) {
        // The uid serves as both the account id and the puid.
        AccountManager.getInstance().setAccount(new Account(uid, uid, "Kai Wren"));
    }

    private NoteScreen open(String uid, Bundle args) throws Exception {
        return open(uid, cid, args);
    }

    private NoteScreen open(String uid, String noteId, Bundle args) throws Exception {
        // The account is set before opening, so the screen loads the note as that user.
        as(uid);
        args.putString("noteId", noteId);
        screen.open(args);
        // Returns only once the fragment's noteInfo is filled, so callers act on a loaded note.
        Backend.await(() -> screen.fragment.noteInfo != null);
        return screen;
    }

    /** Taps a button of the note's tool dialog (0 edit, 1 export, 2 delete). */
    private void tool(int button) {
        // The counter is static, so it keeps rising across tests: the first tap lands at 3,600,000
        // ms and the next at 7,200,000, each later than any tap before it.
        SystemClock.setCurrentTimeMillis(++taps * 3_600_000L);
        screen.fragment.missionControlAction.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, button, button);
        // Runs the work the dialog click posted before the caller checks its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String resultCid() throws InterruptedException {
        // Actions that close the screen return the note's cid in the result Intent under noteCid.
        Backend.await(() -> screen.activity.isFinishing());
        return shadowOf(screen.activity).getResultIntent().getStringExtra("noteCid");
    }

    private Intent started() {
        // getNextStartedActivity removes the Intent it returns, so each call yields the next
        // started one, or null when none is left.
        return shadowOf(screen.activity).getNextStartedActivity();
    }

    @After
    public void tearDown() {
        // Runs after each test, even one that failed.
        screen.stop();
    }

    @Test
    public void deleteAfterConfirmMovesTheNoteToTheRecycleBinAndRestoreBringsItBack() throws Exception {
        open(NoteScreen.AUTHOR, new Bundle());
        // Button 2 is delete; the positive button of its confirm dialog carries the deletion out.
        tool(2);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        // The screen closes with the deleted cid as its result.
        assertEquals(cid, resultCid());
        as(NoteScreen.READER);
        // The detail request is made as a reader, and its answer must carry the deleted-note
        // message.
        assertTrue(HttpUtil.getString(ApiUrls.getNoteDetailUrl(null, cid)).contains("笔记已删除"));

        Bundle recycle = new Bundle();
        // Recycle mode is what makes the right-hand action restore the note.
        recycle.putInt(NoteConstants.KEY_PAGE_MODE, NoteConstants.PAGE_MODE_RECYCLE);
        open(NoteScreen.AUTHOR, recycle).fragment.rightActionView.performClick();
        assertEquals(cid, resultCid());
        as(NoteScreen.READER);
        // After the restore, the reader's detail request succeeds with result 1.
        assertTrue(HttpUtil.getString(ApiUrls.getNoteDetailUrl(null, cid)).contains("\"result\":1"));
    }

    @Test
    public void deletingAnothersNoteShowsTheRefusalAndKeepsTheScreenOpen() throws Exception {
        open(NoteScreen.READER, new Bundle());
        tool(2);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        // The confirm still runs; the refusal arrives as a toast saying only the author may delete
        // the note.
        Backend.await(() -> "只有作者可以删除笔记".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.activity.isFinishing());
    }

    @Test
    public void exportSavesTheNoteAsAFileInTheUsersCloudDisk() throws Exception {
        // A reader may export, and the file goes to that reader's own cloud disk.
        open(NoteScreen.READER, new Bundle());
        tool(1);
        Backend.await(() -> !screen.backend.cloudDisk.files(NoteScreen.READER).isEmpty());
        // the exported file is the user's own: saved with its puid blanked
        assertEquals("", screen.backend.cloudDisk.files(NoteScreen.READER).get(0).get("puid"));
        // The file name is the note's title, Limits, with .docx added.
        assertEquals("Limits.docx", screen.backend.cloudDisk.files(NoteScreen.READER).get(0).get("name"));
    }

    @Test
    public void editOpensTheEditorWithTheNoteAndAVideoNoteInTheVideoEditor() throws Exception {
        open(NoteScreen.AUTHOR, new Bundle());
        // Button 0 is edit; it starts the editor instead of closing the screen.
        tool(0);
        Intent editor = started();
        assertEquals(CreateNoteActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(cid, editor.getStringExtra("noteId"));
        // given only the id, the editor loads the note
        ViewGroup fields = (ViewGroup) ((ViewGroup) Robolectric.buildActivity(CreateNoteActivity.class, editor).setup().get()
                .findViewById(android.R.id.content)).getChildAt(0);
        // The editor's first content child holds the title field at index 0 and the body at index
        // 1, both filled once its own load completes.
        Backend.await(() -> "Limits".equals(((EditText) fields.getChildAt(0)).getText().toString()));
        assertTrue(((EditText) fields.getChildAt(1)).getText().toString().startsWith("Limits come first"));

        // An attachment of type 40 with a note video makes v1 a video note.
        screen.backend.note.addNote("{cid:'v1',createrId:'" + NoteScreen.AUTHOR + "',title:'Clip',editorData:{id:'v1',"
                + "content:'<p>clip</p>'},attachment:[{attachmentType:40,cid:'a2',att_noteVideo:{objectId2:'o1'}}]}");
        open(NoteScreen.AUTHOR, "v1", new Bundle());
        tool(0);
        assertEquals(CreateVideoNoteActivity.class.getName(), started().getComponent().getClassName());
        // The video editor's note is handed over in TempDataCache under the key note.
        assertEquals("v1", TempDataCache.getInstance().<Note>take("note").getCid());
    }

    @Test
    public void aCooperativeNoteShowsItsDraftHintWhichOpensTheDraftInTheEditor() throws Exception {
        // Draft d1 is added before the published note c1, which points at it through draftCid with
        // category 1.
        screen.backend.note.addNote("{cid:'d1',editorData:{content:'draft text'},content:'draft text'}");
        screen.backend.note.addNote("{cid:'c1',createrId:'" + NoteScreen.AUTHOR + "',category:1,draftCid:'d1',"
                + "editorData:{content:'published'}}");
        open(NoteScreen.READER, "c1", new Bundle());
        View hint = screen.fragment.draftNoticeView;
        // The hint becomes visible asynchronously, hence the wait.
        Backend.await(() -> hint.getVisibility() == View.VISIBLE);
        hint.performClick();
        // peek leaves the Intent queued, so started takes it next.
        Backend.await(() -> shadowOf(screen.activity).peekNextStartedActivity() != null);
        assertTrue(started().getBooleanExtra("isCooperateNote", false));
        // The cached note carries the draft's content, not the published text.
        assertEquals("draft text", TempDataCache.getInstance().<Note>take("note").getEditorData().getContent());
    }

    private Bundle plan(String key, String id, int mode) {
        Bundle args = new Bundle();
        args.putString(key, id);
        args.putInt(NoteConstants.KEY_PAGE_MODE, mode);
        // plan sets the author account itself because these tests call screen.open directly
        // instead of open, which would also wait for noteInfo.
        as(NoteScreen.AUTHOR);
        return args;
    }

    @Test
    public void aTeachPlanShowsOpensItsClassPageAndAfterAChangeAsksBeforeLeavingForTheClassTask() throws Exception {
        screen.backend.note.addTeachPlan("c9", "u1", "{title:'Plan one',content:'<p>steps</p>',puid:'1002'}");
        Bundle args = plan("uuid", "u1", NoteConstants.MODE_TEACH_PLAN);
        args.putString("courseId", "c9");
        args.putString("classId", "k3");
        NoteDetailFragment fragment = screen.open(args).fragment;
        // With screen.open called directly, the wait is on the title text instead.
        Backend.await(() -> "Plan one".contentEquals(fragment.titleView.getText()));
        // its author may delete and edit it (0 on the page's header)
        assertTrue(JsonSerializer.getInstance().toJson(fragment.headInfo).contains("\"hasDelete\":0,\"hasEdit\":0"));

        // The right action opens a web viewer whose page at the backend names class k3.
        fragment.rightActionView.performClick();
        WebViewerParams params = (WebViewerParams) started().getSerializableExtra("webViewerParams");
        assertTrue(HttpUtil.getString(params.getUrl()).contains("班级 k3"));

        // Delivers a saveContent message with new content for u1, as the web page would, so the
        // plan counts as changed.
        screen.page("saveContent", "<p>more steps</p>", "u1");
        screen.activity.onBackPressed();
        // With a change pending, back shows a confirm dialog instead of closing.
        assertFalse(screen.activity.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        // Confirming starts the class task for class k3.
        Intent task = started();
        assertEquals(ClassTaskActivity.class.getName(), task.getComponent().getClassName());
        assertEquals("k3", task.getStringExtra("classId"));
    }

    @Test
    public void aLessonPlanCastToTheClassroomScreenSwitchesTabsThereUntilThePageCloses() throws Exception {
        ClassroomScreen room = ClassroomScreen.start();
        // screenUrl is read only when a socket opens, so it is set before the screen sends
        // anything.
        MessageSender.screenUrl = room.url();
        screen.backend.note.addLessonPlan("{id:7,name:'Lesson seven',teachPlanContent:'<p>sums</p>',createUid:1002}");
        // Lesson plan 7 is opened in cast mode, with teach as its source.
        Bundle args = plan("teachPlanId", "7", NoteMode.MODE_SCREEN_CAST);
        args.putInt("from", PageFrom.TYPE_TEACH);
        NoteDetailFragment fragment = screen.open(args).fragment;
        Backend.await(() -> "Lesson seven".contentEquals(fragment.titleView.getText()));
        // Reports the web page as loaded before the wait on the cast.
        screen.pageLoaded();
        // The cast is on when the room shows plan 7, the plan's rows are laid out and the cast
        // manager's status is 1.
        Backend.await(() -> "7".equals(room.plan()) && fragment.lessonPlanLayout.getChildCount() > 0
                && ClassCastScreenManager.getInstance().getStatus() == 1);
        assertEquals(View.VISIBLE, fragment.screenCastController.getVisibility());

        ((ViewGroup) fragment.lessonPlanLayout.getChildAt(0)).getChildAt(2).performClick();
        // Clicking child 2 of the first row must switch the room's tab for plan 7 to 2.
        Backend.await(() -> Integer.valueOf(2).equals(room.tab("7")));
        // Destroying the activity controller closes the page, after which the room shows no plan.
        screen.controller.destroy();
        Backend.await(() -> room.plan() == null);
        room.stop();
    }

    @Test
    public void theCastBarShowsNothingCastTillTheClassroomScreenCastsTheNoteWithItsPptPagesAndStops() throws Exception {
        ClassroomScreen room = ClassroomScreen.start();
        MessageSender.screenUrl = room.url();
        ClassCastScreenManager.getInstance().setCastState(0); // nothing cast before the note opens
        // The backend holds PPT data for the sample note, page 3.
        screen.backend.note.setPptActiveData(cid, "[{page:3}]");
        NoteDetailFragment fragment = open(NoteScreen.READER, new Bundle()).fragment;
        assertEquals(View.VISIBLE, fragment.screenCastController.getVisibility());
        // The bar shows the not-cast label until a cast starts.
        assertEquals("未投屏", fragment.screenCastController.getText().toString());
        fragment.screenCastController.performClick();
        Backend.await(() -> {
            // Each round advances the main looper by 100 ms, so delayed posts run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Done once the web view has been handed the backend's data through setPptActiveData,
            // rewritten as JSON with a quoted key.
            return "setPptActiveData(\"[{\\\"page\\\":3}]\")".equals(shadowOf(fragment.webView).getLastEvaluatedJavascript());
        });
        // The label has switched to the casting text.
        assertEquals("投屏中", fragment.screenCastController.getText().toString());
        // A second tap stops the cast: castState returns to 0 and the label goes back to not cast.
        fragment.screenCastController.performClick();
        Backend.await(() -> fragment.castState == 0);
        assertEquals("未投屏", fragment.screenCastController.getText().toString());
        room.stop();
    }
}
