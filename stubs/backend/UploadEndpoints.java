package backend;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in backend part for attachment uploads, in memory: each attachment's recorded file, sent
 * in chunks that must follow one another (a chunk at offset 0 starts the file again).
 */
public class UploadEndpoints {
    private final Gson gson = new Gson();
    private final Map<String, ByteArrayOutputStream> files = new HashMap<>();

    void register(BackendServer backend) {
        backend.route("upload/chunk", this::chunk);
    }

    /** The bytes received of the attachment's file, or null. */
    public synchronized byte[] file(String cid) {
        ByteArrayOutputStream file = files.get(cid);
        return file == null ? null : file.toByteArray();
    }

    private synchronized String chunk(Map<String, String> params) {
        String cid = params.get("cid");
        long offset = Long.parseLong(params.get("offset"));
        if (offset == 0) {
            files.put(cid, new ByteArrayOutputStream());
        }
        ByteArrayOutputStream file = files.get(cid);
        if (file == null || file.size() != offset) {
            return gson.toJson(Map.of("result", 0, "errorMsg", "offset " + offset + " does not follow the bytes received"));
        }
        file.writeBytes(Base64.getDecoder().decode(params.get("data")));
        return gson.toJson(Map.of("result", 1, "data", file.size()));
    }
}
