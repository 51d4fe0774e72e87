/*
 * Registers two observers with the shared NoteChangeNotifier and checks which notifications each
 * one records, and in what order.
 */
package app.note;

import static org.junit.Assert.assertEquals;

import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.note.NoteInfo;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class NoteChangeNotifierTest {

    /**
     * Each observer writes its name and the event into the one told list, so the order across
     * observers shows in the assertion.
     */
    private static NoteChangeNotifier.NoteObserver observer(String name, List<String> told) {
        return new NoteChangeNotifier.NoteObserver() {
            @Override
            public void onNoteChanged(NoteInfo note, NotifyFrom from) {
                told.add(name + " changed " + note.getCid());
            }

            @Override
            public void onSyncStateChanged(boolean syncing, NotifyFrom from, NoteInfo note) {
                told.add(name + " syncing " + syncing);
            }
        };
    }

    @Test
    public void registeredObserversAreToldUntilUnregistered() {
        List<String> told = new ArrayList<>();
        NoteChangeNotifier.NoteObserver a = observer("a", told);
        NoteChangeNotifier.NoteObserver b = observer("b", told);
        NoteChangeNotifier notifier = NoteChangeNotifier.getInstance();
        notifier.registerObserver(a);
        notifier.registerObserver(b);
        // Registering a a second time must not make it hear each event twice.
        notifier.registerObserver(a);
        NoteInfo note = new NoteInfo();
        note.setCid("n1");

        notifier.notifySyncState(true, NotifyFrom.TOPICBODY, note);
        notifier.notifyNoteChanged(note, NotifyFrom.TOPICBODY);
        notifier.unregisterObserver(a);
        notifier.notifySyncState(false, NotifyFrom.TOPICBODY, note);
        // b is unregistered too, so the singleton keeps no observer from this test.
        notifier.unregisterObserver(b);

        // Observers are told in registration order, and after a is removed only b hears the false
        // sync state.
        assertEquals(List.of("a syncing true", "b syncing true", "a changed n1", "b changed n1", "b syncing false"), told);
    }
}
