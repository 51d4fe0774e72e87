/*
 * Immutable carrier of an item id, an item type and a read count. All three are final and set only
 * by the constructor.
 */
package app.note.event;

/** Posted (sticky) on EventBus with the new read count of an item; type 2 is a note, by its cid. */
public class DynamicReadCountEvent {
    private final String id;
    private final int type;
    private final int readCount;

    public DynamicReadCountEvent(String id, int type, int readCount) {
        this.id = id;
        this.type = type;
        this.readCount = readCount;
    }

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getReadCount() {
        return readCount;
    }
}
