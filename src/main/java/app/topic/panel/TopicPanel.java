/*
 * The panel's state is simply its view's visibility: show and hide set VISIBLE or GONE and then
 * tell the callback, while isHidden reads the view back, so visibility set anywhere else counts
 * too.
 */
package app.topic.panel;

import android.view.View;

/**
 * A panel shown over a topic's page (the reply editor): shows and hides its view and tells its
 * PanelCallback. A back press hides the panel unless the callback lets the page itself go back.
 */
public class TopicPanel {

    /** The page the panel is shown over. */
    public interface PanelCallback {
        void onStateChanged(boolean hidden);

        /** Whether a back press may go back past the shown panel. */
        boolean canGoBack();
    }

    private final View view;
    private final PanelCallback callback;

    public TopicPanel(View view, PanelCallback callback) {
        this.view = view;
        this.callback = callback;
    }

    public void show() {
        setHidden(false);
    }

    public void hide() {
        setHidden(true);
    }

    public boolean isHidden() {
        return view.getVisibility() != View.VISIBLE;
    }

    /** Returns true when the page may go back; otherwise the panel hides and took the press. */
    public boolean onBackPressed() {
        // A hidden panel, or a callback that allows going back, returns true and leaves the panel
        // as it is. A null callback never allows it, so a shown panel is hidden and false is
        // returned.
        if (isHidden() || callback != null && callback.canGoBack()) {
            return true;
        }
        hide();
        return false;
    }

    private void setHidden(boolean hidden) {
        view.setVisibility(hidden ? View.GONE : View.VISIBLE);
        if (callback != null) {
            callback.onStateChanged(hidden);
        }
    }
}
