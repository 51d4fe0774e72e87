/*
 * Runs every upload on one background thread, so uploads go out one after another in the order
 * upload was called. Each file is read in 64 KiB pieces; each piece is Base64-encoded and posted
 * with its byte offset, and the next piece is read only after the backend answers result 1.
 * Listener events are posted to the main looper in the order they are raised: taken and waiting,
 * then start, then progress for each piece, then finish.
 */
package e.f.a.a.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.UploadAttachment;
import com.fanzhou.to.TData;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.core.mobile.media.player.MediaListenerCenter;
import app.core.mobile.media.player.MediaStateCenter;
import lib.common.json.JsonSerializer;
import lib.core.base.log.LogUtil;
import lib.core.base.net.RequestFactory;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Uploads recorded attachments to the backend, one at a time in the order asked, in chunks. Each
 * upload's states (taken, waiting, started, finished) go to the listeners of MediaStateCenter, its
 * progress to those of MediaListenerCenter, on the main thread. A failed upload is logged. The
 * subclasses say which file of an attachment is sent.
 */
public abstract class AttachmentUploadManager {
    /** Told of an upload's way; sizes are in bytes. */
    public interface UploadListener {
        void onUploadWaiting(UploadAttachment attachment);

        void onUploadStart(UploadAttachment attachment);

        void onUploadProgress(UploadAttachment attachment, int totalSize, int transferredSize);

        void onUploadFinish(UploadAttachment attachment);

        void onUploadAttachment(UploadAttachment attachment);
    }

    interface Service {
        @FormUrlEncoded
        @POST("upload/chunk")
        Call<String> chunk(@Field("cid") String cid, @Field("editorDataId") String editorDataId,
                           @Field("source") String source, @Field("offset") long offset, @Field("data") String data);
    }

    private interface Event {
        void tell(UploadListener listener);
    }

    /**
     * Bytes per chunk: 65536 before Base64, which makes the data field 87384 characters.
     */
    private static final int CHUNK = 64 * 1024;
    /**
     * Static and shared by all managers; every listener call runs on the main thread through it.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * A single thread makes a queue: a second upload waits until the first ends, whether it failed
     * or not.
     */
    private final ExecutorService queue = Executors.newSingleThreadExecutor();
    private final Context context;

    protected AttachmentUploadManager(Context context) {
        // The application context is kept so the manager never holds on to an activity.
        this.context = context.getApplicationContext();
    }

    /** The path of the attachment's recorded file, or null when it has none. */
    protected abstract String path(Attachment attachment);

    /** Queues the attachment's file for upload under the editor data id. */
    public void upload(Attachment attachment, String editorDataId, String source) {
        UploadAttachment upload = new UploadAttachment(editorDataId, attachment);
        MediaStateCenter states = MediaStateCenter.getInstance(context);
        // These two events are posted before the task is queued, so listeners hear them even when
        // the file later proves missing.
        tell(states, listener -> listener.onUploadAttachment(upload));
        tell(states, listener -> listener.onUploadWaiting(upload));
        queue.execute(() -> {
            try {
                send(upload, source);
            } catch (IOException | RuntimeException e) {
                LogUtil.log("upload", attachment.getCid() + " failed: " + e.getMessage());
            }
        });
    }

    private void send(UploadAttachment upload, String source) throws IOException {
        Attachment attachment = upload.getAttachment();
        String path = path(attachment);
        if (path == null) {
            // Thrown before the start event, so an attachment with no file leaves its listeners at
            // waiting.
            throw new IOException("no recorded file");
        }
        File file = new File(path);
        // Read once up front; the loop stops when offset reaches it.
        long total = file.length();
        MediaStateCenter states = MediaStateCenter.getInstance(context);
        tell(states, listener -> listener.onUploadStart(upload));
        Service service = RequestFactory.create().service(Service.class);
        byte[] buffer = new byte[CHUNK];
        long offset = 0;
        try (InputStream in = new FileInputStream(file)) {
            do {
                // read gives -1 at end of file. Clamping it to 0 means an empty file still sends
                // one empty chunk at offset 0, after which 0 < 0 ends the loop.
                int read = Math.max(in.read(buffer), 0);
                // execute blocks this background thread, so each chunk waits for the answer to the
                // one before.
                String body = service.chunk(attachment.getCid(), upload.getId(), source, offset,
                        Base64.encodeToString(buffer, 0, read, Base64.NO_WRAP)).execute().body();
                TData<Long> answer = body == null ? null : JsonSerializer.getInstance().fromJson(body,
                        new TypeToken<TData<Long>>() {}.getType());
                // Any answer other than result 1 stops the upload with the backend's error text.
                if (answer == null || answer.getResult() != 1) {
                    throw new IOException(answer == null ? "no answer" : answer.getErrorMsg());
                }
                // Advances by the bytes actually read, which can be fewer than CHUNK. Example: a
                // 150000-byte file sends 65536, 65536 and 18928 bytes at offsets 0, 65536 and
                // 131072, reporting progress 65536, 131072 and 150000.
                offset += read;
                // Copied to an effectively final local so the posted lambda captures this chunk's
                // value.
                long sent = offset;
                // Progress goes to MediaListenerCenter's listeners, while the state events go to
                // MediaStateCenter's.
                tell(MediaListenerCenter.getInstance(context), listener -> listener.onUploadProgress(upload, (int) total, (int) sent));
            } while (offset < total);
        }
        tell(states, listener -> listener.onUploadFinish(upload));
    }

    private static void tell(MediaListenerCenter center, Event event) {
        // The listener list is read on the main thread when the event runs, not when it is raised.
        MAIN.post(() -> {
            for (UploadListener listener : center.listeners()) {
                event.tell(listener);
            }
        });
    }
}
