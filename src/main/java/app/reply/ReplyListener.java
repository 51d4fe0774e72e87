/*
 * Callback a reply page uses when it closes, to hand back the reply written or null.
 */
package app.reply;

import android.os.Bundle;

/** Told when a reply page closes: the Bundle holds the reply written ("reply"), or is null. */
public interface ReplyListener {
    void restoreState(Bundle savedInstanceState);
}
