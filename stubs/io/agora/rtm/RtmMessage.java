package io.agora.rtm;

/** Stand-in for the RTM SDK's message: the app's own message class says what text it carries. */
public abstract class RtmMessage {
    public abstract String getText();
}
