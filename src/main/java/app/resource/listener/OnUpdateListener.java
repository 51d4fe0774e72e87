package app.resource.listener;

/** Told when data a list shows has changed, so that it repaints. */
public interface OnUpdateListener {
    void onUpdate();
}
