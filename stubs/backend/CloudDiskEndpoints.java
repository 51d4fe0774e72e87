package backend;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in backend part: the users' cloud disks, in memory. A saved file gets an object id, by
 * which it is loaded again as a cloud object (a note's video is one).
 */
public class CloudDiskEndpoints {
    private final Gson gson = new Gson();
    private final AtomicInteger ids = new AtomicInteger();
    private final Map<String, List<Map<String, Object>>> disks = new LinkedHashMap<>();

    void register(BackendServer backend) {
        backend.route("clouddisk/save", this::save);
        backend.route("clouddisk/object", this::object);
    }

    /** Saves a file (its fields) into a user's cloud disk; returns its object id. */
    public synchronized String addFile(String puid, Map<String, Object> file) {
        Map<String, Object> saved = new LinkedHashMap<>(file);
        saved.put("objectId", "o" + ids.incrementAndGet());
        disks.computeIfAbsent(puid, k -> new ArrayList<>()).add(saved);
        return (String) saved.get("objectId");
    }

    /** The files in a user's cloud disk, oldest first. */
    public synchronized List<Map<String, Object>> files(String puid) {
        return new ArrayList<>(disks.getOrDefault(puid, new ArrayList<>()));
    }

    @SuppressWarnings("unchecked")
    private synchronized String save(Map<String, String> params) {
        String puid = params.get("puid");
        Map<String, Object> file = gson.fromJson(params.get("file"), Map.class);
        if (puid == null || puid.isEmpty() || file == null) {
            return reply(0, "没有要保存的文件", null);
        }
        String objectId = addFile(puid, file);
        return reply(1, null, object(objectId));
    }

    private synchronized String object(Map<String, String> params) {
        Map<String, Object> file = object(params.get("objectId"));
        return file == null ? reply(0, "文件不存在", null) : reply(1, null, file);
    }

    private Map<String, Object> object(String objectId) {
        for (List<Map<String, Object>> files : disks.values()) {
            for (Map<String, Object> file : files) {
                if (file.get("objectId").equals(objectId)) {
                    return file;
                }
            }
        }
        return null;
    }

    private String reply(int result, String errorMsg, Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("result", result);
        reply.put("errorMsg", errorMsg);
        reply.put("data", data);
        return gson.toJson(reply);
    }
}
