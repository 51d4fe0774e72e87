/*
 * Drives the app's main screens under Robolectric as one JUnit run. A local backend server is
 * started and set as the API base URL, then the lesson, forward and note flows run in turn, each
 * setting its own account in the shared AccountManager before opening its activity. Each flow lets
 * the main looper run until the screen settles, then prints its visible texts and saves a PNG
 * through show.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencesw.LesssonOnlineActivitySw;
import com.elnoren.mobile.conferencesw.Peer;
import com.elnoren.mobile.forward.ForwardActivity;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.Account;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.note.data.NoteRepository;
import app.note.detail.NoteDetailFragment;
import backend.BackendServer;
import base.ui.ActivityLauncher;
import base.ui.FragmentContainerActivity;
import conference.lesson.LessonSession;
import lib.common.json.JsonSerializer;
import lib.core.classroom.config.ApiConfig;
import lib.core.contacts.data.source.ContactDataSource;

/**
 * The app's start in its host: Robolectric runs the app, the backend stand-in serves it on
 * loopback, each screen is opened with sample Intent extras, and what it shows is printed (and
 * saved as target/screens/NAME.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * The h1000dp qualifier makes the screen 1000 dp tall, so lists lay out more rows before the
     * pictures are taken.
     */
    @Test
    @Config(qualifiers = "h1000dp")
    public void start() throws Exception {
        BackendServer backend = BackendServer.start();
        // Set before any activity opens, so every request the screens make goes to this server.
        ApiConfig.baseUrl = backend.url();
        System.out.println("backend stand-in at " + backend.url());
        lesson(backend);
        forward(backend);
        note(backend);
        backend.stop();
    }

    private void forward(BackendServer backend) throws Exception {
        // Forward runs as user 1001, whose two collect folders are added next so the folder dialog
        // has rows to list.
        AccountManager.getInstance().setAccount(new Account("1001", "1001", "Ann Lee"));
        backend.collect.addFolder("1001", "Maths");
        backend.collect.addFolder("1001", "Reading list");
        Intent intent = new Intent().putExtra("resource", new Resource("book-42", "Calculus notes"));
        // setup() takes the activity through create, start and resume before returning it.
        ForwardActivity activity = Robolectric.buildActivity(ForwardActivity.class, intent).setup().get();
        show("forward", activity.getWindow().getDecorView());
        // await keeps idling the main looper until some dialog has been shown.
        await(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        show("forward-folders", dialog.getWindow().getDecorView());
        // Picks the row at position 1 of the dialog's list; the activity then finishes with the
        // forwarded copy in its result Intent.
        shadowOf(dialog.getListView()).performItemClick(1);
        await(activity::isFinishing);
        Resource copy = shadowOf(activity).getResultIntent().getParcelableExtra("resource");
        System.out.println("[forward] forwarded copy " + copy.getId() + " of " + copy.getKey() + " in folder " + copy.getFolderId());
        // The same resource is forwarded a second time by a new activity, and the outcome is read
        // from the latest toast.
        activity = Robolectric.buildActivity(ForwardActivity.class, intent).setup().get();
        await(() -> ShadowToast.getLatestToast() != null);
        System.out.println("[forward again] toast: " + ShadowToast.getTextOfLatestToast());
    }

    private void lesson(BackendServer backend) throws Exception {
        // Class c1, with chat chat1, course1 and master 200, is registered on the backend before
        // the activity asks for it.
        backend.lesson.addClass("c1", "chat1", "Class 1", "course1", "200");
        backend.lesson.addGroup("chat1", 0);
        ContactPersonInfo contact = new ContactPersonInfo();
        contact.setPuid("201");
        contact.setName("Ann Lee");
        // A contact for puid 201 is saved in the local contact store before the screen opens.
        ContactDataSource.getInstance(null).savePersonInfo(contact);
        // Two peers, 201 and 202, are kept until the end of the flow, where both leave.
        Peer ann = new Peer(201);
        Peer bob = new Peer(202);
        // The teacher account's puid 200 matches the masterId extra passed below.
        AccountManager.getInstance().setAccount(new Account("u200", "200", "Teacher"));
        Intent intent = new Intent().putExtra("appId", "app").putExtra("chatId", "chat1")
                .putExtra("courseId", "course1").putExtra("roomId", "room1").putExtra("classId", "c1")
                .putExtra("masterId", "200").putExtra("uid", 200).putExtra("audioMode", 1).putExtra("videoMode", 1)
                .putExtra("roomName", "Class 1");
        LesssonOnlineActivitySw activity = Robolectric.buildActivity(LesssonOnlineActivitySw.class, intent).setup().get();
        RecyclerView members = activity.findViewById(R.id.rv_members);
        // Waits for at least three member rows before taking the first picture.
        await(() -> members.getChildCount() >= 3);
        show("lesson", activity.getWindow().getDecorView());
        EditText search = activity.findViewById(R.id.et_search);
        // The search box gets focus before its text is set; typing Ann must narrow the list to one
        // row.
        search.requestFocus();
        search.setText("Ann");
        await(() -> members.getChildCount() == 1);
        show("lesson-search", activity.getWindow().getDecorView());
        // Clearing the text and the focus ends the search before screen sharing is tried.
        search.setText("");
        search.clearFocus();
        System.setProperty("robolectric.bindRealServices", "true"); // the system's part of binding
        activity.findViewById(R.id.btn_share_screen).performClick();
        // Status 4 on the local user is what the printed sharing line reports; the first click
        // must set it and the second must clear it.
        await(() -> LessonSession.getSession().getLocalUser().containStatus(4));
        show("lesson-sharing", activity.getWindow().getDecorView());
        System.out.println("[lesson] sharing the screen: " + LessonSession.getSession().getLocalUser().containStatus(4));
        activity.findViewById(R.id.btn_share_screen).performClick();
        await(() -> !LessonSession.getSession().getLocalUser().containStatus(4));
        System.out.println("[lesson] sharing the screen: " + LessonSession.getSession().getLocalUser().containStatus(4));
        // End is pressed as the master; isFinishing is printed, not asserted.
        activity.findViewById(R.id.btn_end).performClick();
        System.out.println("[lesson] ended by the master; finishing: " + activity.isFinishing());
        ann.leave();
        bob.leave();
    }

    /**
     * The note screen as the app opens it (ActivityLauncher → FragmentContainerActivity): a note of
     * the backend by its id, with two pages of replies, a picture and an attachment; a note that is
     * only on this device; and once with no id.
     */
    private void note(BackendServer backend) throws Exception {
        // The note flow runs as user 1001 reading a note written by user 1002.
        AccountManager.getInstance().setAccount(new Account("1001", "1001", "Ann Lee"));
        backend.note.addNotebook("1002", "{cid:'b1',name:'Maths'}");
        // The note JSON embeds an image served by the backend at a.png and one attachment of type
        // 1; addNote returns the note's cid.
        String cid = backend.note.addNote("{createrId:'1002',createrPuid:'1002',createrName:'Kai Wren',notebookCid:'b1',"
                + "title:'Limits',content:'A limit is the value a function approaches.<img src=\\\"" + backend.url()
                + "a.png\\\">Series come next.',attachment:[{attachmentType:1,cid:'a1'}]}");
        // Adds 25 replies from users 2001 to 2025, enough for the list to need a second page.
        for (int i = 1; i <= 25; i++) {
            backend.note.addReply(cid, "" + (2000 + i), "Reader " + i, "Reply number " + i, 0);
        }
        backend.note.addReward(cid, "2002", "Lena Fox", "5");
        FragmentContainerActivity activity = openNote(cid);
        RecyclerView replies = activity.findViewById(R.id.rv_comment);
        // Waits until the reply list has an adapter with more than 20 rows.
        await(() -> replies.getAdapter() != null && replies.getAdapter().getItemCount() > 20);
        show("note", activity.getWindow().getDecorView());
        activity.findViewById(R.id.btnPraise).performClick();
        System.out.println("[note] praised; count shown: " + ((TextView) activity.findViewById(R.id.tv_praise_count)).getText());
        // Scrolling to the last row is what loads the next page, which the count passing 30
        // confirms.
        replies.scrollToPosition(replies.getAdapter().getItemCount() - 1);
        await(() -> replies.getAdapter().getItemCount() > 30);
        System.out.println("[note] at the end of the list the second page loaded: " + replies.getAdapter().getItemCount() + " rows");

        Note local = JsonSerializer.getInstance().fromJson("{updateTime:"
                + new GregorianCalendar(2026, Calendar.MARCH, 14, 9, 5).getTimeInMillis() + "}", Note.class);
        local.setCid("local-1");
        local.setTitle("Draft on this phone");
        local.setContent("Written offline, not sent yet.");
        // Edit status 3 marks the note as not yet uploaded.
        local.setEditStatus(3);
        // Saved through the same repository the note screen reads, then opened by its cid local-1.
        NoteRepository.getInstance(activity).saveNote(local);
        activity = openNote("local-1");
        show("note-local", activity.getWindow().getDecorView());

        // A null noteId is put in the Bundle as is; the resulting toast and whether the activity
        // is finishing are printed.
        activity = openNote(null);
        System.out.println("[note without id] toast: " + ShadowToast.getTextOfLatestToast() + "; closing: " + activity.isFinishing());
    }

    private static FragmentContainerActivity openNote(String noteId) {
        Bundle args = new Bundle();
        args.putString("noteId", noteId);
        // setup() takes the container through resume, so the fragment has already started when
        // this returns.
        return Robolectric.buildActivity(FragmentContainerActivity.class,
                ActivityLauncher.intent(RuntimeEnvironment.getApplication(), NoteDetailFragment.class, args)).setup().get();
    }

    /** Lets the main looper run until the condition holds (at most 5 seconds). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // The condition is tested before the first sleep, so one that already holds returns at
        // once; otherwise it is checked every 10 ms and fails with AssertionError after 5000 ms.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            // Idling runs whatever was posted to the main looper since the last check; without it,
            // posted results would never reach the screen.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Prints the visible texts of a screen and saves a picture of it. */
    static void show(String name, View root) {
        List<String> texts = new ArrayList<>();
        // Texts are gathered before drawing, so they are printed even when the picture fails.
        collect(root, texts);
        System.out.println("[" + name + "] " + String.join(" | ", texts));
        try {
            // Width is exactly 1080 px and height at most 1920 px, so a short screen yields a
            // short picture.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
            // Height is at least 1 because createBitmap rejects a zero dimension.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File("target/screens/" + name + ".png");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (Throwable e) {
            // Any failure, even an Error from native graphics, only drops the picture, and the run
            // goes on.
            System.out.println("(no picture: " + e + ")");
        }
    }

    private static void collect(View view, List<String> texts) {
        // An invisible or gone view hides its whole subtree, so none of its texts are collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Texts are added depth-first, a parent before its children, and empty ones are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
