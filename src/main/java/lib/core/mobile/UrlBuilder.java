/*
 * Builds complete backend URLs from ApiConfig.baseUrl, for service methods that take a @Url
 * argument.
 */
package lib.core.mobile;

import android.content.Context;
import android.net.Uri;

import com.elnoren.study.account.AccountManager;

import lib.core.classroom.config.ApiConfig;

/** Builds the backend URLs that are handed around whole. */
public class UrlBuilder {

    /** A class's info as the signed-in user sees it. */
    public static String buildClazzUrl(Context context, String classId) {
        // Query values are percent-encoded; for example, classId "a b" becomes classId=a%20b.
        return Uri.parse(ApiConfig.baseUrl + "clazz/info").buildUpon()
                .appendQueryParameter("classId", classId)
                .appendQueryParameter("puid", AccountManager.getInstance().getAccount().getPuid())
                .build().toString();
    }
}
