package backend;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in backend part: the live state (a state code) of each live course, in memory. */
public class LiveEndpoints {
    private final Gson gson = new Gson();
    private final Map<String, Integer> states = new LinkedHashMap<>();

    void register(BackendServer backend) {
        backend.route("live/status", this::status);
    }

    /** Sets the state of the live course with this id. */
    public synchronized void setStatus(String liveId, int status) {
        states.put(liveId, status);
    }

    private synchronized String status(Map<String, String> params) {
        Integer status = states.get(params.get("liveId"));
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("result", status == null ? 0 : 1);
        if (status == null) {
            reply.put("errorMsg", "直播不存在");
        } else {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("status", status);
            reply.put("data", data);
        }
        return gson.toJson(reply);
    }
}
