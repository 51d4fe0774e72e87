package widget.keyboard;

/** Told when the soft keyboard shows or hides. */
public interface KeyboardListener {
    /** visibility: View.VISIBLE when the keyboard shows, View.GONE when it hides. */
    void onKeyboardChanged(int visibility);
}
