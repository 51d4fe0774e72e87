/*
 * Tests of the screens the note detail opens, each built straight from an intent with Robolectric.
 * A plain FragmentActivity serves as the launcher, and its started intents are read back as the
 * input for the next screen. child() reaches views by position under the content root, so the
 * tests depend on each screen's view order. The read-count test starts its own backend and records
 * two readers by fetching the note detail as each account, before ReadCountFragment lists them.
 */
package app.note.detail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.Account;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import app.ApiUrls;
import app.cache.TempDataCache;
import backend.BackendServer;
import base.ui.ActivityLauncher;
import base.ui.FragmentContainerActivity;
import lib.util.HttpUtil;
import testing.Backend;

/** The screens the note detail opens, with the extras it gives them. */
@RunWith(RobolectricTestRunner.class)
public class OpenedScreensTest {
    /**
     * JUnit makes a new instance per test, so every test gets a fresh host.
     */
    private final FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private Intent started() {
        return shadowOf(host).getNextStartedActivity();
    }

    private static View child(Activity activity, int index) {
        // Takes the first child of the content frame, then its child at index: views are reached
        // by position, not by id.
        return ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(index);
    }

    @Test
    public void editorTakesTheCachedNoteAndHandsBackTheEditedOne() {
        Note note = new Note();
        note.setCid("n1");
        note.setTitle("Plan");
        // The editor reads the note to edit from TempDataCache under "note"; editorName becomes
        // its title.
        TempDataCache.getInstance().put("note", note);
        CreateNoteActivity editor = open(CreateNoteActivity.class, new Intent().putExtra("editorName", "Maths"));
        assertEquals("Maths", editor.getTitle());
        // Child 0 holds the title, child 1 the body and child 2 saves.
        assertEquals("Plan", ((EditText) child(editor, 0)).getText().toString());
        ((EditText) child(editor, 1)).setText("body");
        child(editor, 2).performClick();

        Note edited = shadowOf(editor).getResultIntent().getParcelableExtra("note");
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // The result keeps the cid and takes the new body as content.
        assertEquals("n1 body", edited.getCid() + " " + edited.getContent());
    }

    @Test
    public void imageViewerAndFriendValidationHandBackTheirResults() {
        Fragment fragment = new Fragment();
        // commitNow attaches the fragment at once, so startForResult can start through the host.
        host.getSupportFragmentManager().beginTransaction().add(fragment, "f").commitNow();
        List<TopicImage> images = Arrays.asList(new TopicImage(), new TopicImage());
        TopicImageViewerActivity.startForResult(fragment, images, 1, true, 65315);
        // Only the low 16 bits are compared, since the support FragmentActivity packs the
        // fragment's index into the upper bits of the request code.
        assertEquals(65315, shadowOf(host).peekNextStartedActivityForResult().requestCode & 0xffff);
        TopicImageViewerActivity viewer = open(TopicImageViewerActivity.class, started());
        // Index 1 of two images gives the 1-based title "2/2".
        assertEquals("2/2", viewer.getTitle());
        child(viewer, 1).performClick();
        // Child 1 hands back the whole image list, both images.
        assertEquals(2, ((List<?>) shadowOf(viewer).getResultIntent().getSerializableExtra("editImageList")).size());

        ValidateFriendActivity.startForResult(host, 65446, "u2", true);
        ValidateFriendActivity validate = open(ValidateFriendActivity.class, started());
        child(validate, 1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(validate).getResultCode());
        // Confirming hands back the uid the screen was started with.
        assertEquals("u2", shadowOf(validate).getResultIntent().getStringExtra("uid"));
    }

    @Test
    public void pagesShowWhatTheyWereGiven() throws Exception {
        WebViewerParams params = new WebViewerParams();
        params.setUrl("http://127.0.0.1/course/7");
        WebAppViewerActivity web = open(WebAppViewerActivity.class, new Intent().putExtra("webViewerParams", params));
        WebView page = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        // The page loads exactly the URL from the params.
        assertEquals("http://127.0.0.1/course/7", shadowOf(page).getLastLoadedUrl());

        BackendServer backend = Backend.start();
        backend.note.addNote("{cid:'n1',createrId:'1'}");
        for (Account reader : Arrays.asList(new Account("1", "1", "Ann"), new Account("2", "2", "Bo"))) {
            // Fetching the detail as each account records both as readers on the backend.
            AccountManager.getInstance().setAccount(reader);
            HttpUtil.getString(ApiUrls.getNoteDetailUrl(host, "n1"));
        }
        Bundle args = new Bundle();
        args.putString("noteId", "n1");
        // readCount is handed in as an argument, and the header shows it.
        args.putInt("readCount", 2);
        ViewGroup readers = (ViewGroup) child(open(FragmentContainerActivity.class,
                ActivityLauncher.intent(host, ReadCountFragment.class, args)), 0);
        ListView list = (ListView) readers.getChildAt(1);
        // The list fills asynchronously; the backend stops only after both readers arrived.
        Backend.await(() -> list.getCount() == 2);
        backend.stop();
        assertEquals("2人已读", ((TextView) readers.getChildAt(0)).getText().toString());
        // The second entry is the second reader.
        assertEquals("Bo", list.getItemAtPosition(1));
    }
}
