package lib.core.mobile.conference.event;

/** Posted on the EventBus when the online lesson has ended and its screen should close. */
public class SessionEndEvent {
}
