package backend;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in backend part for users' flowers, in memory: how many flowers each user has been given. */
public class FlowerEndpoints {
    private final Gson gson = new Gson();
    private final Map<String, Integer> counts = new HashMap<>();

    void register(BackendServer backend) {
        backend.route("flower/list", this::list);
    }

    public synchronized void give(String uid, int count) {
        counts.merge(uid, count, Integer::sum);
    }

    /** The flowers of each user asked for (uids, comma-separated), by user id. */
    private synchronized String list(Map<String, String> params) {
        Map<String, Object> flowers = new LinkedHashMap<>();
        for (String uid : params.getOrDefault("uids", "").split(",")) {
            if (!uid.isEmpty()) {
                flowers.put(uid, Map.of("count", counts.getOrDefault(uid, 0)));
            }
        }
        return gson.toJson(Map.of("result", 1, "data", flowers));
    }
}
