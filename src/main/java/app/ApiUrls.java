/*
 * Builds the backend request URLs. Each public method passes an endpoint path and its own query
 * pairs to url(), which prefixes ApiConfig.baseUrl, adds the signed-in account's uid, puid and
 * name, and then appends the method's pairs in order. Uri.Builder escapes every value, so callers
 * pass raw strings. The Context parameters are never read.
 */
package app;

import android.content.Context;
import android.net.Uri;

import com.elnoren.study.account.Account;
import com.elnoren.study.account.AccountManager;

import lib.core.classroom.config.ApiConfig;

/** The backend URLs the note screen loads through its loaders and tasks; each names the signed-in user. */
public class ApiUrls {

    public static String getNoteDetailUrl(Context context, String cid) {
        return url("note/detail", "cid", cid);
    }

    public static String getNoteDetailUrl(Context context, String cid, int width) {
        return url("note/detail", "cid", cid, "w", width);
    }

    /** The note that a link from elsewhere (its source) points at. */
    public static String getNoteDetailUrlBySource(Context context, String source, int width) {
        return url("note/detailBySource", "source", source, "w", width);
    }

    /** One page of a note's top-level replies with their replies; order 0 is oldest first. */
    public static String getNoteReplyListUrl(Context context, String cid, int page, int pageSize, int order, int width) {
        return url("note/replies", "cid", cid, "page", page, "pageSize", pageSize, "order", order, "w", width);
    }

    public static String getPraiseNoteUrl(Context context, String cid) {
        return url("note/praise", "cid", cid);
    }

    public static String getCancelPraiseNoteUrl(Context context, String cid) {
        return url("note/unpraise", "cid", cid);
    }

    public static String replyPraise(String uuid) {
        return url("note/reply/praise", "uuid", uuid);
    }

    public static String cancelReplyPraise(String uuid) {
        return url("note/reply/unpraise", "uuid", uuid);
    }

    public static String getDeleteReplyUrl(String uuid) {
        return url("note/reply/delete", "uuid", uuid);
    }

    /** Where a reply (by id, else by uuid) stands among the note's replies. */
    public static String getReplyCountUrl(String puid, int replyId, String uuid, String cid) {
        return url("note/reply/position", "puid", puid, "replyId", replyId, "uuid", uuid, "cid", cid);
    }

    public static String getRewardListUrl(String uid, String objectType, String receiverUid, int page, int size) {
        return url("note/rewards", "uid", uid, "objectType", objectType, "receiverUid", receiverUid, "page", page, "size", size);
    }

    public static String getTeachPlanUrl(String courseId, String uuid) {
        return url("note/teachPlan", "courseId", courseId, "uuid", uuid);
    }

    /** A web page, opened in the web viewer. */
    public static String getClassUrl(String classId) {
        return url("note/class", "classId", classId);
    }

    /** A web page, opened in the web viewer. */
    public static String getCourseUrl(String courseId) {
        return url("note/course", "courseId", courseId);
    }

    /**
     * params must come as key/value pairs, with the key at each even index read as a String and
     * the value turned into text by String.valueOf. For example, getNoteDetailUrl(context, "abc",
     * 720) yields baseUrl + "note/detail?uid=…&puid=…&name=…&cid=abc&w=720".
     */
    private static String url(String path, Object... params) {
        Uri.Builder builder = Uri.parse(ApiConfig.baseUrl + path).buildUpon();
        Account account = AccountManager.getInstance().getAccount();
        // With no account signed in, the URL carries only the method's own parameters.
        // appendQueryParameter adds rather than replaces, so getRewardListUrl (uid) and
        // getReplyCountUrl (puid) send that name twice, with the account's value first.
        if (account != null) {
            builder.appendQueryParameter("uid", account.getUid()).appendQueryParameter("puid", account.getPuid())
                    .appendQueryParameter("name", account.getName());
        }
        // The loop steps by two: params[i] is the name and params[i + 1] is its value.
        for (int i = 0; i < params.length; i += 2) {
            // A null value drops its whole pair, so a null cid leaves cid out instead of sending
            // "null". Boxed int values are never null, so they are always sent; a width of 0 gives
            // w=0.
            if (params[i + 1] != null) {
                builder.appendQueryParameter((String) params[i], String.valueOf(params[i + 1]));
            }
        }
        return builder.build().toString();
    }
}
