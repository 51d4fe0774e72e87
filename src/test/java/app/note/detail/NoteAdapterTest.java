/*
 * Checks the reply editor fragment against a loopback HTTP server that answers the add-reply path
 * with a reply built from the posted form. setUp signs an account in, starts the server and points
 * ApiConfig.baseUrl at it. open() then builds the editor with a note id and an optional parent
 * reply, and attaches it to an activity. Sent fields collect in sent and listener results in
 * results, so each test can assert on both after the editor acts.
 */
package app.note.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.study.account.Account;
import com.elnoren.study.account.AccountManager;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.topic.draft.ReplyDraftStore;
import lib.common.json.JsonSerializer;
import lib.core.classroom.config.ApiConfig;
import testing.Backend;

@RunWith(RobolectricTestRunner.class)
public class NoteAdapterTest {
    private HttpServer server;
    /**
     * Form fields of the latest add-reply request, URL-decoded; written on the server's thread and
     * read only after Backend.await has seen a result.
     */
    private final Map<String, String> sent = new HashMap<>();
    /**
     * Bundles handed to the reply listener in call order; a back press adds null instead of a
     * bundle.
     */
    private final List<Bundle> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The account's first value is what the request must carry as uid ("u1").
        AccountManager.getInstance().setAccount(new Account("u1", "p1", "Ann"));
        // The backend's add-reply answer: the reply made from what was sent.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/note/reply/add", exchange -> {
            // Each form pair is split on the first '=' only (limit 2), so a value that itself
            // contains '=' stays whole.
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                sent.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("id", 9);
            // parent_id is echoed from the posted parentId, so the listener's reply shows which
            // parent the editor chose.
            reply.addProperty("parent_id", Integer.parseInt(sent.get("parentId")));
            reply.addProperty("content", sent.get("content"));
            // The reply is wrapped as data beside result 1.
            byte[] body = ("{\"result\":1,\"data\":" + reply + "}").getBytes(StandardCharsets.UTF_8);
            // Passing the exact body length makes the response fixed-length, so closing the
            // exchange ends it cleanly.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The port is the one the system picked for port 0, and the trailing slash lets endpoint
        // paths be appended directly.
        ApiConfig.baseUrl = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * parentReply may be null for a reply to the note itself. commitNow attaches the fragment
     * synchronously, so getView() is non-null once this returns.
     */
    private NoteAdapter open(TopicReply parentReply) {
        Bundle args = new Bundle();
        args.putString("noteCid", "c1");
        args.putParcelable("parentReply", parentReply);
        NoteAdapter editor = NoteAdapter.newInstance(args);
        editor.setReplyListener(results::add);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, editor).commitNow();
        return editor;
    }

    private static EditText input(NoteAdapter editor) {
        return editor.getView().findViewById(R.id.reply_editor_input);
    }

    @Test
    public void replyToASecondLevelReplyGoesUnderItsReplyAndReachesTheListener() throws Exception {
        // Reply 7 sits under reply 3, so the request must carry parentId 3 as the thread root and
        // replyToId 7 as the reply being answered.
        TopicReply target = JsonSerializer.getInstance().fromJson("{\"id\":7,\"parent_id\":3}", TopicReply.class);
        NoteAdapter editor = open(target);
        input(editor).setText("Agreed");
        editor.getView().findViewById(R.id.reply_editor_send).performClick();
        // The send runs off the test thread; this waits until the listener has been called.
        Backend.await(() -> !results.isEmpty());

        assertEquals("c1", sent.get("cid"));
        assertEquals("u1", sent.get("uid"));
        assertEquals("3", sent.get("parentId"));
        assertEquals("7", sent.get("replyToId"));
        TopicReply reply = results.get(0).getParcelable("reply");
        assertEquals("Agreed", reply.getContent());
        assertEquals(3, reply.getParent_id());
    }

    @Test
    public void backClosesTheEditorAndKeepsTheTextAsTheNotesDraft() {
        NoteAdapter editor = open(null);
        input(editor).setText("half a thought");

        // Back is handled by closing with a null result, not by keeping the editor. The text is
        // saved as a draft keyed by "note_" plus the note id, and a fresh editor for the same note
        // starts with it.
        assertFalse(editor.onBackPressed());
        assertNull(results.get(0));
        Map<String, String> draft = new ReplyDraftStore(editor.getContext()).getDraft("note_c1");
        assertEquals("half a thought", draft.get("replyContent"));
        assertEquals("half a thought", input(open(null)).getText().toString());
    }
}
