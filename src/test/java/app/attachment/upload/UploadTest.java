/*
 * Uploads a recorded voice attachment through VoiceUploadManager against a local backend. One
 * listener registered with both media centers records the upload events, and the test checks their
 * order and the bytes that arrived. The Page listener turns each callback into a string in a list
 * that the assertion compares as a whole.
 */
package app.attachment.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.UploadAttachment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import app.constants.UploadConstants;
import app.core.mobile.media.player.MediaListenerCenter;
import app.core.mobile.media.player.MediaStateCenter;
import backend.BackendServer;
import e.f.a.a.a.AttachmentUploadManager;
import testing.Backend;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    @Test
    public void recordedVoiceIsSentInChunksAndEveryStepReachesTheRegisteredPage() throws Exception {
        BackendServer backend = Backend.start();
        Application app = RuntimeEnvironment.getApplication();
        byte[] voice = new byte[100_000];
        // The fixed seed 7 makes the 100,000 bytes identical on every run.
        new Random(7).nextBytes(voice);
        File file = File.createTempFile("voice", ".amr");
        Files.write(file.toPath(), voice);
        // Attachment type 26 with att_voice local_Path pointing at the temporary file gives a
        // voice attachment; its cid v1 is the key backend.upload.file looks up.
        Attachment attachment = Attachment.getAttachmentsFromJson("[{\"attachmentType\":26,\"cid\":\"v1\","
                + "\"att_voice\":{\"local_Path\":\"" + file.getAbsolutePath() + "\"}}]").get(0);
        Page page = new Page();
        // Registered with both centers before the upload starts, so no early event is missed.
        MediaListenerCenter.getInstance(app).register(page);
        MediaStateCenter.getInstance(app).register(page);
        try {
            VoiceUploadManager.getInstance(app).upload(attachment, "editor-1", UploadConstants.SOURCE_NOTE);
            // Waits for the finish event tagged with the upload id editor-1 passed to upload.
            Backend.await(() -> page.events.contains("finish editor-1"));

            // The two progress steps mean two chunks: 65,536 bytes first, then the remaining
            // 34,464 of the 100,000.
            assertEquals(List.of("attachment editor-1", "waiting editor-1", "start editor-1",
                    "progress 65536/100000", "progress 100000/100000", "finish editor-1"), page.events);
            // The backend must hold exactly the bytes written to the file.
            assertArrayEquals(voice, backend.upload.file("v1"));
        } finally {
            // Unregistering in finally stops the shared centers from calling this page in later
            // tests, even after a failure.
            MediaListenerCenter.getInstance(app).unregister(page);
            MediaStateCenter.getInstance(app).unregister(page);
            backend.stop();
        }
    }

    private static class Page implements AttachmentUploadManager.UploadListener {
        final List<String> events = new ArrayList<>();

        public void onUploadWaiting(UploadAttachment attachment) {
            events.add("waiting " + attachment.getId());
        }

        public void onUploadStart(UploadAttachment attachment) {
            events.add("start " + attachment.getId());
        }

        /**
         * Progress lines carry sizes only, not the id, so the expected list spells them out as
         * numbers.
         */
        public void onUploadProgress(UploadAttachment attachment, int totalSize, int transferredSize) {
            events.add("progress " + transferredSize + "/" + totalSize);
        }

        public void onUploadFinish(UploadAttachment attachment) {
            events.add("finish " + attachment.getId());
        }

        public void onUploadAttachment(UploadAttachment attachment) {
            events.add("attachment " + attachment.getId());
        }
    }
}
