package io.agora.rtm;

/** Stand-in for the RTM SDK's send options (kept as set; messages here are only delivered live). */
public class SendMessageOptions {
    public boolean enableOfflineMessaging;
    public boolean enableHistoricalMessaging;
}
