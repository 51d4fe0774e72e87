package app.core.share.callback;

/**
 * The share panel of the note screen (the places a note can be shared to).
 */
public class SharePanel {
}
