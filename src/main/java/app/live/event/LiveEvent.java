package app.live.event;

/** Posted on EventBus to open a live broadcast. */
public class LiveEvent {
}
