/*
 * Registers one broadcast receiver for headset plug intents when the first listener arrives, and
 * unregisters it when the last one leaves. The sticky intent returned at registration gives the
 * starting state. Later broadcasts update that state and notify listeners only when it actually
 * changes. All state is static and shared by every caller.
 */
package lib.core.mobile.headset;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

import lib.core.base.activity.ActivityHelper;

/** Follows the wired headset while anyone listens: whether one is plugged in, and plug changes. */
public class HeadsetMonitor {
    private static final List<HeadsetListener> listeners = new ArrayList<>();
    private static Context context;
    private static boolean connected;

    public interface HeadsetListener {
        void onHeadsetConnected();

        void onHeadsetDisconnected();
    }

    private static final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The state extra is 1 when plugged in; a missing extra counts as unplugged.
            boolean plugged = intent.getIntExtra("state", 0) == 1;
            // Repeats of the current state are dropped, so the sticky replay after registration
            // notifies nobody.
            if (plugged == connected) {
                return;
            }
            connected = plugged;
            for (HeadsetListener listener : new ArrayList<>(listeners)) {
                if (plugged) {
                    listener.onHeadsetConnected();
                } else {
                    listener.onHeadsetDisconnected();
                }
            }
        }
    };

    public static void register(HeadsetListener listener) {
        if (listeners.isEmpty()) {
            context = ActivityHelper.getInstance().getAppContext();
            // Registers on the application context, so the registration outlives any one activity.
            Intent sticky = context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
            connected = sticky != null && sticky.getIntExtra("state", 0) == 1;
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void unregister(HeadsetListener listener) {
        // The receiver is unregistered only when a known listener leaves the list empty; removing
        // an unknown listener does nothing.
        if (listeners.remove(listener) && listeners.isEmpty()) {
            context.unregisterReceiver(receiver);
        }
    }

    public static boolean isHeadsetConnected() {
        return connected;
    }
}
