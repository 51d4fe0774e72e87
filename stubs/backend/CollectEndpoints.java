package backend;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in backend part: the users' collect folders and what they collected into them, in
 * memory.
 */
public class CollectEndpoints {
    private final Gson gson = new Gson();
    private final AtomicInteger ids = new AtomicInteger();
    private final Map<String, List<Map<String, String>>> folders = new LinkedHashMap<>();
    private final Map<String, List<Map<String, String>>> collected = new LinkedHashMap<>();

    void register(BackendServer backend) {
        backend.route("collect/state", this::state);
        backend.route("collect/folders", this::folders);
        backend.route("collect/add", this::add);
    }

    /** Gives a user a folder to collect into; returns its id. */
    public synchronized String addFolder(String uid, String name) {
        Map<String, String> folder = new LinkedHashMap<>();
        folder.put("id", "f" + ids.incrementAndGet());
        folder.put("name", name);
        folders.computeIfAbsent(uid, k -> new ArrayList<>()).add(folder);
        return folder.get("id");
    }

    private synchronized String state(Map<String, String> params) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("result", 1);
        reply.put("isCollected", false);
        for (Map<String, String> copy : collected.getOrDefault(params.get("uid"), new ArrayList<>())) {
            if (copy.get("key").equals(params.get("key"))) {
                reply.put("isCollected", true);
                reply.put("userReCollId", copy.get("id"));
                reply.put("clazzId", copy.get("folderId"));
            }
        }
        return gson.toJson(reply);
    }

    private synchronized String folders(Map<String, String> params) {
        return reply(folders.getOrDefault(params.get("uid"), new ArrayList<>()));
    }

    private synchronized String add(Map<String, String> params) {
        String uid = params.get("uid");
        boolean known = folders.getOrDefault(uid, new ArrayList<>()).stream()
                .anyMatch(folder -> folder.get("id").equals(params.get("folderId")));
        if (!known) {
            throw new IllegalArgumentException("no such folder");
        }
        Map<String, String> copy = new LinkedHashMap<>();
        copy.put("id", "r" + ids.incrementAndGet());
        copy.put("key", params.get("key"));
        copy.put("title", params.get("title"));
        copy.put("folderId", params.get("folderId"));
        collected.computeIfAbsent(uid, k -> new ArrayList<>()).add(copy);
        return reply(copy);
    }

    private String reply(Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("result", 1);
        reply.put("data", data);
        return gson.toJson(reply);
    }
}
