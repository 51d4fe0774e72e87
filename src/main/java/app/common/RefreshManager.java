/*
 * Holds one process-wide list of Runnables. refresh runs each of them on the calling thread, in
 * registration order. The copy-on-write list lets a listener unregister itself during refresh
 * without ConcurrentModificationException. The loop still sees the list as it was when refresh
 * began.
 */
package app.common;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Asks the screens that show note lists to reload: each registers a listener and is run on refresh. */
public class RefreshManager {
    private static final RefreshManager INSTANCE = new RefreshManager();
    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();

    public static RefreshManager getInstance() {
        return INSTANCE;
    }

    public void register(Runnable listener) {
        // A listener registered twice runs twice; unregister removes one occurrence.
        listeners.add(listener);
    }

    public void unregister(Runnable listener) {
        listeners.remove(listener);
    }

    public void refresh() {
        for (Runnable listener : listeners) {
            listener.run();
        }
    }
}
