/*
 * Checks that ShareHelper, once given attachments, asks the backend for the state of live courses
 * and tells its callback about each live course that has a state.
 */
package core.share;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.elnoren.mobile.attachment.Attachment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import lib.common.json.JsonSerializer;
import testing.Backend;

@RunWith(RobolectricTestRunner.class)
public class ShareHelperTest {

    @Test
    public void liveCoursesGetTheirStateFromTheBackend() throws Exception {
        BackendServer backend = Backend.start();
        // Only live "7" has a status on the backend.
        backend.live.setStatus("7", 1);
        List<String> told = new ArrayList<>();
        ShareHelper helper = new ShareHelper(Robolectric.buildActivity(Activity.class).setup().get());
        helper.setCallback((code, status) -> told.add(code + JsonSerializer.getInstance().toJson(status)));
        // Of the three attachments, b has a different atype and c a live id with no status; only
        // a, with atype 41 and id 7, is expected, with status 1.
        helper.setAttachments(Attachment.getAttachmentsFromJson("[{cid:'a',att_chat_course:{atype:41,aid:7}},"
                + "{cid:'b',att_chat_course:{atype:2,aid:7}},{cid:'c',att_chat_course:{atype:41,aid:8}}]"));
        // await runs the main looper until the first report arrives, and the backend is stopped
        // only after that.
        Backend.await(() -> !told.isEmpty());
        backend.stop();
        assertEquals("[a{\"status\":1}]", told.toString());
    }
}
