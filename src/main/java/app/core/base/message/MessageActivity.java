/*
 * An activity holding a list of reply receivers. When a new Intent with a "reply" extra reaches
 * it, each receiver gets the Intent's whole extras Bundle through restoreState. Receivers stay
 * referenced until they are removed.
 */
package app.core.base.message;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import app.reply.ReplyListener;

/**
 * An activity that passes the reply messages reaching it (an Intent with a "reply" extra, delivered
 * to the running screen) on to its message receivers.
 */
public class MessageActivity extends AppCompatActivity {
    private final List<ReplyListener> receivers = new ArrayList<>();

    public void addMessageReceiver(ReplyListener receiver) {
        // Null and duplicate receivers are ignored, so each receiver gets each message once.
        if (receiver != null && !receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    public void removeMessageReceiver(ReplyListener receiver) {
        receivers.remove(receiver);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An Intent without the extra goes only to super.
        if (intent.hasExtra("reply")) {
            // Iterates over a copy, so a receiver may add or remove receivers from inside
            // restoreState without ConcurrentModificationException.
            for (ReplyListener receiver : new ArrayList<>(receivers)) {
                receiver.restoreState(intent.getExtras());
            }
        }
    }
}
