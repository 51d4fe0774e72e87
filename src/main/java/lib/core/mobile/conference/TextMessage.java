/*
 * An RtmMessage whose text lives in a local field, set with setText and returned by getText.
 */
package lib.core.mobile.conference;

import io.agora.rtm.RtmMessage;

/** A plain text signalling message. */
public class TextMessage extends RtmMessage {
    private String text;

    @Override
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
