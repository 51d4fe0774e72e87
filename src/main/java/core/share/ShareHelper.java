/*
 * Keeps a map from cid to LiveStatus, filled by one Retrofit request per live course attachment.
 * Each answer is parsed as TData of LiveStatus, stored, and told to the listener. Pending requests
 * are tracked in calls so that release can cancel them, and an answer whose call is no longer
 * tracked is dropped. Sharing to chat only starts the forward screen with the resource under
 * CollectFolderHelper's extra.
 */
package core.share;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.forward.ForwardActivity;
import com.elnoren.mobile.live.LiveStatus;
import com.elnoren.mobile.resource.Resource;
import com.fanzhou.to.TData;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import core.app.module.collect.CollectFolderHelper;
import lib.common.json.JsonSerializer;
import lib.core.base.net.RequestFactory;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Sharing on the note screen: shares a note to chat through the collect-then-forward screen, and
 * keeps the live state of the note's live-course attachments, fetched from the backend and told
 * to the ShareListener.
 */
public class ShareHelper {

    public interface ShareListener {
        void onLiveStatus(String code, LiveStatus liveStatus);
    }

    interface Api {
        @GET("live/status")
        Call<String> status(@Query("liveId") String liveId);
    }

    private final Activity activity;
    /**
     * Keyed by attachment cid; a newer answer for the same cid replaces the older one.
     */
    private final Map<String, LiveStatus> statuses = new HashMap<>();
    /**
     * Requests not yet answered; each is removed on answer or failure, and release empties the
     * list.
     */
    private final List<Call<String>> calls = new ArrayList<>();
    /**
     * May be null; answers are still stored for getLiveStatus.
     */
    private ShareListener listener;

    public ShareHelper(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(ShareListener listener) {
        this.listener = listener;
    }

    /** Fetches the live state of each live course (a chat course of type 41) among the attachments. */
    public void setAttachments(List<Attachment> attachments) {
        if (attachments == null) {
            return;
        }
        for (Attachment attachment : attachments) {
            AttChatCourse course = attachment.getAtt_chat_course();
            // The course's aid is sent as the live id, while the attachment's cid keys the answer.
            if (course != null && course.getAtype() == 41) {
                fetchLiveStatus(attachment.getCid(), String.valueOf(course.getAid()));
            }
        }
    }

    /** The last live state fetched for the attachment with this cid; null until one arrives. */
    public LiveStatus getLiveStatus(String cid) {
        return statuses.get(cid);
    }

    /** Shares to chat: the resource is collected into one of the user's folders and forwarded. */
    public void shareToChat(Resource resource) {
        activity.startActivity(new Intent(activity, ForwardActivity.class)
                .putExtra(CollectFolderHelper.EXTRA_RESOURCE, resource));
    }

    /** Stops the requests under way; nothing more reaches the listener. */
    public void release() {
        // Iterates a copy because cancelling may lead to onFailure, which removes from calls.
        for (Call<String> call : new ArrayList<>(calls)) {
            call.cancel();
        }
        calls.clear();
        // Also forgets the stored states, so getLiveStatus returns null until new fetches answer.
        statuses.clear();
    }

    private void fetchLiveStatus(final String cid, String liveId) {
        Call<String> request = RequestFactory.create().service(Api.class).status(liveId);
        calls.add(request);
        request.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // remove gives false for a call that release already dropped, so answers after
                // release never reach the map or the listener.
                if (!calls.remove(call) || !response.isSuccessful()) {
                    return;
                }
                TData<LiveStatus> data = JsonSerializer.getInstance().fromJson(response.body(),
                        new TypeToken<TData<LiveStatus>>() {
                        }.getType());
                // Only result 1 with data is stored; any other answer leaves the earlier state for
                // that cid.
                if (data.getResult() == 1 && data.getData() != null) {
                    statuses.put(cid, data.getData());
                    if (listener != null) {
                        listener.onLiveStatus(cid, data.getData());
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A failure or a cancel only stops tracking the call; no state is stored.
                calls.remove(call);
            }
        });
    }
}
