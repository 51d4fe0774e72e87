/*
 * A singleton holding the application context and a main-looper Handler. loadContactInfo posts the
 * lookup to the main thread's queue, so it runs on the main thread and the callback is never
 * called from inside loadContactInfo itself. The posted Runnable holds the callback until it runs.
 */
package app.mobile.contacts.data.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.study.contacts.ContactPersonInfo;

import lib.core.contacts.data.source.ContactDataSource;

/** Looks up a person's contact info in the contact source and answers later on the main thread. */
public class ContactInfoLoader {
    private static ContactInfoLoader instance;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private ContactInfoLoader(Context context) {
        // The singleton keeps the application context, so it does not hold on to the activity that
        // first asked.
        this.context = context.getApplicationContext();
    }

    public static synchronized ContactInfoLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ContactInfoLoader(context);
        }
        return instance;
    }

    /** onSuccess with the person whose puid is uid, onFail when the source has none. */
    public void loadContactInfo(final String uid, final ContactInfoCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // This runs on the main thread, and the data source is fetched again on each
                // lookup.
                ContactPersonInfo info = ContactDataSource.getInstance(context).getPersonInfo(uid);
                // A null from the source means no such person, and goes to onFail.
                if (info != null) {
                    callback.onSuccess(info);
                } else {
                    callback.onFail();
                }
            }
        });
    }

    public interface ContactInfoCallback {
        void onSuccess(ContactPersonInfo contactPersonInfo);

        void onFail();
    }
}
