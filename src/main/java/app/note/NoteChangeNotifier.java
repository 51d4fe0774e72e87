/*
 * Process-wide singleton that fans note changes and sync-state changes out to every registered
 * NoteObserver. Observers add and remove themselves. Each notify call walks the current list on
 * the calling thread, so observers run on whatever thread the notifier is called from.
 */
package app.note;

import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.note.NoteInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Tells the registered observers when a note changes or starts or stops syncing. */
public class NoteChangeNotifier {
    private static final NoteChangeNotifier INSTANCE = new NoteChangeNotifier();
    /**
     * Copy-on-write, so observers may register or unregister during a notification; the running
     * loop keeps iterating its own snapshot.
     */
    private final List<NoteObserver> observers = new CopyOnWriteArrayList<>();

    /** What an observer of note changes is told. */
    public interface NoteObserver {
        void onNoteChanged(NoteInfo note, NotifyFrom from);

        void onSyncStateChanged(boolean syncing, NotifyFrom from, NoteInfo note);
    }

    public static NoteChangeNotifier getInstance() {
        return INSTANCE;
    }

    public void registerObserver(NoteObserver observer) {
        // Null and duplicate observers are ignored, so each observer is called once per
        // notification.
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void unregisterObserver(NoteObserver observer) {
        observers.remove(observer);
    }

    public void notifyNoteChanged(NoteInfo note, NotifyFrom from) {
        for (NoteObserver observer : observers) {
            observer.onNoteChanged(note, from);
        }
    }

    public void notifySyncState(boolean syncing, NotifyFrom from, NoteInfo note) {
        for (NoteObserver observer : observers) {
            observer.onSyncStateChanged(syncing, from, note);
        }
    }
}
