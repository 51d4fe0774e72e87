/*
 * Drives the whole note detail screen through NoteScreen, which serves the backend and opens the
 * fragment. Each test waits until the note is loaded and its page has run JavaScript. It then acts
 * as the page would, by calling page callbacks with attachment JSON, or taps rows in the native
 * list, or posts EventBus events. Outcomes are read from the page's last evaluated script, from
 * started intents, from media-player shadows and from the texts shown. Taps are repeated because
 * the fragment drops one that comes within 500 ms of the list moving.
 */
package app.note.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.attachment.VoiceHelper;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.ui.ShareNoteListActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.study.account.Account;
import com.elnoren.study.account.AccountManager;

import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.core.mobile.note.event.NotePraiseEvent;
import app.note.data.NoteRepository;
import app.note.data.NotebookRepository;
import app.note.event.DynamicReadCountEvent;
import app.note.event.NoteChangedEvent;
import app.note.event.NoteDeletedEvent;
import base.ui.FragmentContainerActivity;
import testing.Backend;
import testing.NoteScreen;

/** The note screen's media (voice, video, uploads, images, links) and the events it follows. */
@RunWith(RobolectricTestRunner.class)
public class NoteMediaAndEventsTest {
    /**
     * A new screen and sample note per test; stop() in tearDown shuts its backend.
     */
    private NoteScreen screen;
    private String cid;

    @Before
    public void setUp() throws Exception {
        screen = new NoteScreen();
        cid = screen.sampleNote();
    }

    @After
    public void tearDown() {
        screen.stop();
    }

    /**
     * Each poll advances the main looper by 100 ms of virtual time. Waiting for js() as well as
     * noteInfo means the page has also been asked for its attachments.
     */
    private NoteDetailFragment open(String noteId) throws InterruptedException {
        NoteDetailFragment fragment = screen.open(noteId).fragment;
        // loaded: the note is held and the page asked for its attachments
        Backend.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return fragment.noteInfo != null && js() != null;
        });
        return fragment;
    }

    /** All the texts shown, the list laid out at its full height. */
    private String shown() {
        // A 20000 px layout binds every row, so texts from rows far down are included.
        screen.list().layout(0, 0, 1080, 20000);
        return String.join("|", screen.texts());
    }

    /** Taps an attachment of the page till the tap is taken: one within 500 ms of the list moving is dropped. */
    private void tapAttachment(String json, BooleanSupplier taken) throws Exception {
        // At most three taps. Before each, the last click time must be over 600 ms old, a margin
        // past the 500 ms window. After each, the looper is idled every 10 ms for up to 2 s of
        // real time until the tap shows.
        for (int tries = 0; tries < 3 && !taken.getAsBoolean(); tries++) {
            Backend.await(() -> System.currentTimeMillis() - screen.fragment.lastClickTime > 600);
            screen.page("onAttachmentClick", json, 0);
            for (long end = System.currentTimeMillis() + 2000; !taken.getAsBoolean() && System.currentTimeMillis() < end; ) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        assertTrue("the tap was not taken", taken.getAsBoolean());
    }

    private String js() {
        // Null until the web view has evaluated any script.
        return shadowOf(screen.fragment.webView).getLastEvaluatedJavascript();
    }

    private Intent started() {
        // Robolectric removes the intent it returns, so each call gives the next start in order.
        return shadowOf(screen.activity).getNextStartedActivity();
    }

    /** The list's views of a type, in list order. */
    private <T extends View> List<T> rows(Class<T> type) {
        List<T> views = new ArrayList<>();
        // Lays the list out first, so every row exists before the tree is walked.
        shown();
        collect(screen.list(), type, views);
        return views;
    }

    /**
     * Depth-first, parent before children, so matches come out in on-screen order.
     */
    private static <T extends View> void collect(View view, Class<T> type, List<T> views) {
        if (type.isInstance(view)) {
            views.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), type, views);
        }
    }

    @Test
    public void aVoiceTappedOnThePagePlaysAndThePageFollowsThePlayer() throws Exception {
        // Registers a 3000 ms clip for this path so the shadow player can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/voice/n.amr"), new ShadowMediaPlayer.MediaInfo(3000, 0));
        open(cid);
        // Type 26 is a voice attachment. The page is told to play it by cid, then to reset it once
        // the player stops.
        tapAttachment("{attachmentType:26,cid:'v9',att_voice:{local_Path:'/voice/n.amr'}}",
                () -> VoiceHelper.getInstance().getState() == VoiceHelper.STATE_PLAYING);
        assertEquals("playVoice(\"v9\")", js());
        VoiceHelper.getInstance().stop();
        assertEquals("resetVoice(\"v9\")", js());
    }

    @Test
    public void aNoteVideoTappedOnThePagePlaysFromTheCloudDisk() throws Exception {
        // The cloud-disk file holds the video URL, and the attachment refers to it only by
        // objectId2.
        String object = screen.backend.cloudDisk.addFile(NoteScreen.AUTHOR, Map.of("url", "http://127.0.0.1/clip.mp4"));
        NoteDetailFragment fragment = open(cid);
        tapAttachment("{attachmentType:40,cid:'a2',att_noteVideo:{objectId2:'" + object + "'}}",
                () -> fragment.videoView.getVisibility() == View.VISIBLE);
        assertEquals("http://127.0.0.1/clip.mp4", shadowOf(fragment.videoView).getVideoURIString());
    }

    @Test
    public void aVoiceRecordedOnThePageIsUploadedAndThePageToldWhenItIsDone() throws Exception {
        // An editable note (it has editorData), so the page may upload into it.
        screen.backend.note.addNote("{cid:'e1',createrId:'" + NoteScreen.AUTHOR + "',editorData:{id:'ed1',content:'x'}}");
        File file = File.createTempFile("voice", ".amr");
        Files.write(file.toPath(), new byte[100_000]);
        open("e1");
        screen.page("uploadAttachment", "{attachmentType:26,cid:'r1',att_voice:{local_Path:'" + file + "',fileLength:100000}}");
        // Waits until the page is handed the saved attachment. The upload must hold all 100000
        // bytes, and the script must not pass the local path back.
        Backend.await(() -> String.valueOf(js()).startsWith("saveAttachment("));
        assertEquals(100_000, screen.backend.upload.file("r1").length);
        assertFalse(js().contains("local_Path"));
    }

    @Test
    public void aVoiceLeftWithANoteOfTheDeviceIsMeasuredByAPlayerThatIsThenReleased() throws Exception {
        File file = File.createTempFile("voice", ".amr");
        Files.write(file.toPath(), new byte[100]);
        // 65400 ms is the duration the measuring player will read for this file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(65400, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Note note = new Note();
        note.setCid("d3");
        // The note is saved only on the device with a pending voice attachment. Opening it makes
        // the fragment build players to read the duration, and each one must end in END, that is
        // released.
        note.setEditStatus(3);
        note.setTempAttachment_str("{attachmentType:26,att_voice:{local_Path:'" + file + "'}}");
        NoteRepository.getInstance(RuntimeEnvironment.getApplication()).saveNote(note);
        screen.open("d3");
        Backend.await(() -> screen.fragment.noteInfo != null);
        assertFalse(players.isEmpty());
        for (ShadowMediaPlayer player : players) {
            assertEquals(ShadowMediaPlayer.State.END, player.getState());
        }
    }

    @Test
    public void aNoteImageTappedOpensTheViewerOnTheNotesImagesAtThatImage() throws Exception {
        screen.backend.note.addNote("{cid:'i1',createrId:'" + NoteScreen.AUTHOR + "',title:'Pics',content:'one"
                + "<img src=\"http://127.0.0.1/1.png\">two<img src=\"http://127.0.0.1/2.png\">three'}");
        open("i1");
        List<ImageView> images = rows(ImageView.class);
        images.get(images.size() - 1).performClick();
        Intent viewer = started();
        assertEquals(TopicImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra("position", -1));
        assertEquals("http://127.0.0.1/2.png", ((List<TopicImage>) viewer.getSerializableExtra("images")).get(1).getImgUrl());
    }

    @Test
    public void aLinkInAReplyOpensInTheWebViewer() throws Exception {
        screen.backend.note.addNote("{cid:'l1',createrId:'" + NoteScreen.AUTHOR + "',title:'Links',content:'x'}");
        screen.backend.note.addReply("l1", "2001", "Reader", "see https://example.org/a", 0);
        open("l1");
        for (TextView text : rows(TextView.class)) {
            if (text.getText() instanceof Spanned) {
                // Every clickable span in every text is tapped; the only one expected to start
                // anything is the reply's link.
                for (ClickableSpan span : ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)) {
                    span.onClick(text);
                }
            }
        }
        WebViewerParams params = (WebViewerParams) started().getSerializableExtra("webViewerParams");
        assertEquals("https://example.org/a", params.getUrl());
    }

    @Test
    public void eventsFromElsewhereShowOnTheNoteAndItsDeletionClosesIt() throws Exception {
        NoteDetailFragment fragment = open(cid);
        PraiseUser user = new PraiseUser();
        user.setUname("Bo");
        EventBus bus = EventBus.getDefault();
        // The read count 7 and a praise by one user with a count of 2 must both show in the note's
        // texts.
        bus.post(new DynamicReadCountEvent(cid, 2, 7));
        bus.post(new NotePraiseEvent(cid, 2, 2, Collections.singletonList(user)));
        // saved in the note store by whoever changed it, then told
        Note changed = NoteInfo.convertFromNote(fragment.noteInfo);
        changed.setTitle("Limits, revised");
        changed.setContent("Limits, then series");
        NoteRepository.getInstance(RuntimeEnvironment.getApplication()).saveNote(changed);
        bus.post(new NoteChangedEvent(changed, false));
        Backend.await(() -> shown().contains("Limits, revised") && shown().contains("Limits, then series"));
        assertTrue(shown().contains("阅读 7"));
        assertTrue(shown().contains("Bo 等2人觉得很赞"));

        Note other = new Note();
        other.setCid("n9");
        // A deletion of another note leaves the screen open; only the shown note's deletion
        // finishes the activity.
        bus.post(new NoteDeletedEvent(other));
        assertFalse(screen.activity.isFinishing());
        bus.post(new NoteDeletedEvent(fragment.noteInfo));
        assertTrue(screen.activity.isFinishing());
    }

    @Test
    public void theTitleOpensTheSharedListOfAnothersNotebookOrTheOwnersNotebook() throws Exception {
        // A second non-private note in the same notebook is what the reader's shared list must
        // show.
        screen.backend.note.addNote("{cid:'n2',createrId:'" + NoteScreen.AUTHOR + "',notebookCid:'b1',title:'Series',openedState:1}");
        open(cid).titleView.performClick();
        Intent list = started();
        assertEquals(ShareNoteListActivity.class.getName(), list.getComponent().getClassName());
        // The list title joins the notebook name with its author in parentheses.
        assertEquals("Maths(Kai Wren)", list.getStringExtra("noteBookName"));
        // the reader sees the notebook's notes that are not private
        ListView notes = (ListView) ((ViewGroup) ((ViewGroup) Robolectric.buildActivity(ShareNoteListActivity.class, list).setup().get()
                .findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        Backend.await(() -> notes.getAdapter() != null);
        assertEquals(1, notes.getAdapter().getCount());
        assertEquals("Series", notes.getAdapter().getItem(0));

        // With the notebook stored locally and the author signed in, the title opens the notebook
        // fragment in a container activity instead.
        NotebookRepository.getInstance(RuntimeEnvironment.getApplication()).saveNotebook(new Gson().fromJson("{cid:'b1'}", NoteBook.class));
        AccountManager.getInstance().setAccount(new Account(NoteScreen.AUTHOR, NoteScreen.AUTHOR, "Kai Wren"));
        open(cid).titleView.performClick();
        assertEquals(NoteBookFragment.class.getName(), started().getStringExtra(FragmentContainerActivity.EXTRA_FRAGMENT));
    }
}
