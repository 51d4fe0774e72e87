/*
 * One instance serves the whole process whatever context is passed; get and save both lock on it,
 * so threads may mix calls.
 */
package lib.core.contacts.data.source;

import android.content.Context;

import com.elnoren.study.contacts.ContactPersonInfo;

import java.util.HashMap;
import java.util.Map;

/** The contacts known on this device, by puid (kept in memory). */
public class ContactDataSource {
    private static final ContactDataSource INSTANCE = new ContactDataSource();
    private final Map<String, ContactPersonInfo> persons = new HashMap<>();

    public static ContactDataSource getInstance(Context context) {
        return INSTANCE;
    }

    public synchronized ContactPersonInfo getPersonInfo(String puid) {
        return persons.get(puid);
    }

    public synchronized void savePersonInfo(ContactPersonInfo info) {
        // Keyed by getPuid, so saving a second info with the same puid replaces the first.
        persons.put(info.getPuid(), info);
    }
}
