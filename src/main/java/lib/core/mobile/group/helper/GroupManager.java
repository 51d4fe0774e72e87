/*
 * Keeps a process-wide map from group id to GroupInfo, filled by loadGroupInfo from the backend's
 * group/info answer. The request goes through RequestFactory with no parser, so the body arrives
 * as raw text that is parsed here. The result reaches the caller through
 * AsyncCallback.onPostExecute on the main thread.
 */
package lib.core.mobile.group.helper;

import com.hyphenate.chat.EMGroup;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import lib.common.task.AsyncCallback;
import lib.core.base.net.RequestFactory;
import lib.core.mobile.group.model.GroupInfo;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;

/** The chat groups known on the device, loaded from the backend when missing. */
public class GroupManager {
    /**
     * Guarded by the class lock, both in getGroupInfo and in the response callback.
     */
    private static final Map<String, GroupInfo> groups = new HashMap<>();

    interface GroupApi {
        @GET("group/info")
        Call<String> fetchGroup(@Query("groupId") String groupId);
    }

    public static synchronized GroupInfo getGroupInfo(String gid) {
        return groups.get(gid);
    }

    /** Loads the group and hands its EMGroup (null if it can't be had) to callback.onPostExecute. */
    public static void loadGroupInfo(final String gid, boolean cacheOnly, final AsyncCallback callback) {
        // With cacheOnly no request is made; the callback gets null at once, on the caller's
        // thread.
        if (cacheOnly) {
            callback.onPostExecute(null);
            return;
        }
        RequestFactory.create().service(GroupApi.class).fetchGroup(gid).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                EMGroup group = null;
                try {
                    // Any failure here, such as a null body from an error status or a missing
                    // groupId, is logged and leaves group null, so the callback still runs exactly
                    // once.
                    JSONObject data = new JSONObject(response.body()).getJSONObject("data");
                    group = new EMGroup(data.getString("groupId"), data.optString("extension"));
                    synchronized (GroupManager.class) {
                        groups.put(gid, new GroupInfo(gid, GroupHelper.flagOf(group)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callback.onPostExecute(group);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                callback.onPostExecute(null);
            }
        });
    }
}
