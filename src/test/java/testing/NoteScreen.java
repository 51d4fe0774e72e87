/*
 * Builds the note detail screen as the app launches it, for tests. The constructor starts the
 * backend and signs in READER. sampleNote seeds a note with replies and a praise, and open
 * launches FragmentContainerActivity with NoteDetailFragment and keeps handles to both. page and
 * pageLoaded act as the note's web page through its JavaScript bridge, and stop must be called at
 * the end to destroy every opened activity and stop the backend.
 */
package testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.study.account.Account;
import com.elnoren.study.account.AccountManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import app.note.detail.NoteDetailFragment;
import backend.BackendServer;
import base.ui.ActivityLauncher;
import base.ui.FragmentContainerActivity;

/**
 * The note screen as the app opens it (NoteDetailFragment in FragmentContainerActivity), on notes
 * seeded on the backend stand-in, read by the signed-in user READER.
 */
public final class NoteScreen {
    /**
     * READER is the signed-in viewer and AUTHOR writes the sample note, so READER is not the
     * sample note's owner.
     */
    public static final String READER = "1001";
    public static final String AUTHOR = "1002";

    /**
     * Started by the constructor and stopped by stop.
     */
    public final BackendServer backend;
    /**
     * controller, activity and fragment refer to the screen opened last; earlier ones are kept
     * only in opened.
     */
    public ActivityController<FragmentContainerActivity> controller;
    public FragmentContainerActivity activity;
    public NoteDetailFragment fragment;
    /**
     * Holds every activity opened, so stop can destroy all of them and not only the last.
     */
    private final List<ActivityController<FragmentContainerActivity>> opened = new ArrayList<>();

    public NoteScreen() throws Exception {
        backend = Backend.start();
        AccountManager.getInstance().setAccount(new Account(READER, READER, "Ann Lee"));
    }

    /**
     * The sample note "n1" by AUTHOR in the notebook Maths: text, a picture and an attachment, 25
     * replies (two pages of 20), praised by one user.
     */
    public String sampleNote() throws Exception {
        // The notebook b1 is created first so that the note's notebookCid refers to it.
        backend.note.addNotebook(AUTHOR, "{cid:'b1',name:'Maths'}");
        String cid = backend.note.addNote("{cid:'n1',createrId:'" + AUTHOR + "',createrPuid:'" + AUTHOR
                + "',createrName:'Kai Wren',notebookCid:'b1',title:'Limits',"
                + "content:'Limits come first<img src=\"http://127.0.0.1/a.png\">then series',"
                + "attachment:[{attachmentType:1,cid:'a1'}]}");
        // 25 replies by users 2001 to 2025 give a full first page of 20 and 5 replies on the
        // second.
        for (int i = 1; i <= 25; i++) {
            backend.note.addReply(cid, "" + (2000 + i), "Reader " + i, "reply " + i, 0);
        }
        // The praise request is sent while account 2100 is signed in, so the praise comes from
        // neither READER nor AUTHOR; READER is signed back in afterwards.
        AccountManager.getInstance().setAccount(new Account("2100", "2100", "Bo"));
        lib.util.HttpUtil.getString(app.ApiUrls.getPraiseNoteUrl(null, cid));
        AccountManager.getInstance().setAccount(new Account(READER, READER, "Ann Lee"));
        return cid;
    }

    /**
     * Passes the note id as the "noteId" argument.
     */
    public NoteScreen open(String noteId) {
        Bundle args = new Bundle();
        args.putString("noteId", noteId);
        return open(args);
    }

    public NoteScreen open(Bundle args) {
        return open(args, new Intent());
    }

    /** Opens the screen with the arguments, from an Intent that may carry more extras. */
    public NoteScreen open(Bundle args, Intent intent) {
        // The launcher's extras, naming the fragment and its arguments, are added to the caller's
        // intent, and setup() takes the activity through create, start and resume before the
        // fragment is looked up.
        controller = Robolectric.buildActivity(FragmentContainerActivity.class,
                intent.putExtras(ActivityLauncher.intent(RuntimeEnvironment.getApplication(), NoteDetailFragment.class, args))).setup();
        opened.add(controller);
        activity = controller.get();
        // The fragment is found in R.id.fragment_container, where the container activity placed
        // it.
        fragment = (NoteDetailFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return this;
    }

    public RecyclerView list() {
        return activity.findViewById(R.id.rv_comment);
    }

    /** The texts the screen shows now, the list's rows included. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    /**
     * Walks the view tree depth-first: a view that is not VISIBLE is skipped with all its
     * children, and a TextView counts only if it has text, so the list follows tree order.
     */
    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The note page calls the screen's bridge NoteBridge (what its script would do); the main looper runs then. */
    public void page(String function, Object... args) throws Exception {
        // The bridge is the object registered on the fragment's web view under the name
        // NoteBridge.
        Object bridge = shadowOf(fragment.webView).getJavascriptInterface("NoteBridge");
        // Every public method with that name is called with the same arguments, so an overload
        // taking other parameters would make invoke throw.
        for (Method method : bridge.getClass().getMethods()) {
            if (method.getName().equals(function)) {
                // setAccessible lets the call succeed even when the bridge's class is not public.
                method.setAccessible(true);
                method.invoke(bridge, args);
            }
        }
        // Runs the main looper so that work the bridge posted is done before the test checks the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The note page has loaded: its script says it is ready, then the web view has finished. */
    public void pageLoaded() throws Exception {
        // Calls ready through the bridge, then onPageFinished on the fragment's own WebViewClient
        // with the asset page's URL.
        page("ready");
        shadowOf(fragment.webView).getWebViewClient().onPageFinished(fragment.webView, "file:///android_asset/note.html");
    }

    /** Closes the screens opened (a screen left open still hears app-wide events) and the stand-in. */
    public void stop() {
        for (ActivityController<FragmentContainerActivity> screen : opened) {
            // Activities already destroyed by the test are skipped; the rest go through pause,
            // stop and destroy before the backend stops.
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
        backend.stop();
    }
}
