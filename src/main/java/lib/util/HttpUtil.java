/*
 * Fetches a URL's body as UTF-8 text and turns a JSON answer into a TData object. When the answer
 * is missing or can't be read, it builds an empty instance of the requested type that carries an
 * error message.
 */
package lib.util;

import com.fanzhou.to.TData;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import lib.common.json.JsonSerializer;

/** Reads backend URLs, and parses their answers into TData. */
public class HttpUtil {

    /** The body of a GET of url, or null when there is no answer. */
    public static String getString(String url) {
        try {
            // HTTP error statuses make getInputStream throw an IOException, so they also end in
            // null.
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /** The answer as the given TData type; no answer, or one that can't be read, is result 0 with an error message. */
    @SuppressWarnings("unchecked")
    public static <D extends TData<?>> D parse(String answer, Type type) {
        // The connection message stays for a null answer and for one the serializer maps to null;
        // only a thrown parse error swaps in the parse message.
        String error = "网络连接失败，请稍后重试";
        if (answer != null) {
            try {
                D data = JsonSerializer.getInstance().fromJson(answer, type);
                if (data != null) {
                    return data;
                }
            } catch (RuntimeException e) {
                error = "数据解析失败";
            }
        }
        try {
            // The raw class of type (TData itself for a parameterized TData<X>) must have a
            // no-argument constructor; otherwise the call fails with IllegalArgumentException.
            D failed = (D) TypeToken.get(type).getRawType().getDeclaredConstructor().newInstance();
            failed.setErrorMsg(error);
            return failed;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(type + " is no TData", e);
        }
    }
}
