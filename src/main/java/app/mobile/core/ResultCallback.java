/*
 * Single-method callback through which NoteService.send hands back an answer's text, or null when
 * no answer came.
 */
package app.mobile.core;

/** The answer of an asynchronous call, as text. */
public interface ResultCallback {
    void onResult(String result);
}
